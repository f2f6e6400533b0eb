/*
 * Runs native media stream 0 for camera video. It hands socket descriptors, stream parameters and
 * crypt keys to HdvcmCore, then starts and stops the stream through HdvcmManager using bounded
 * retry loops. The streaming and keepAliveRunning flags follow the native result. Keys reach two
 * two-slot arrays through setAuthInfo, the relay-key setters and the JSON setters, and
 * setStreamInfo2 picks one array per start by device type. A successful start can route audio to
 * the speaker, watch headset plugs, mute the mic and post two Handler tasks: a decode-rate sampler
 * and a black-screen check. In house mode 2 a stop falls back to a view-less keep-alive stream,
 * and a destroyed surface can restart that keep-alive.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCore;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.status.SocketEvents;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import com.zennolor.remotemanager.RemoteManagerJniDelegate;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Video streaming controller class
 */
public class VideoStreamController {
    /**
     * House Mode
     */
    private int houseMode = 1;
    /**
     * KEEP CONNECT FLAG
     */
    private boolean keepAliveRunning = false;
    /**
     * VIDEO PLAYING FLAG
     */
    private boolean streaming = false;
    /**
     * Stream Type
     */
    private int streamType = 0;
    /**
     * MultiView Mode
     */
    private boolean multiMode = false;
    /**
     * Primary video view holder
     */
    private VideoViewHolder primaryVideoView = null;
    /**
     * First stream video view holder
     */
    private VideoViewHolder streamVideoView = null;
    /**
     * Second stream video view holder
     */
    private VideoViewHolder streamVideoView2 = null;
    /**
     * Video Height
     */
    private int height = 480;
    /**
     * Video Width
     */
    private int width = 640;

    /**
     * Frame rate of the last startVideoWithParams call. restartVideo replays it together with the
     * audio codec, echo-cancel and stream-mode fields below, even when that start failed, because
     * they are stored before the descriptors are checked.
     */
    private int frameRate = 0;

    private int audioCodec = 0;

    private int echoCancel = 0;

    private int streamMode = 0;

    /**
     * Device type of the last startVideoWithParams call, read by the surface listener to decide on
     * keep-alive. restartVideo does not replay it: it goes through startVideo, which always passes
     * 128.
     */
    private int deviceType = 0;

    /**
     * Headset receiver registered flag
     */
    private boolean receiverRegistered = false;


    /**
     * Black screen check count
     */
    private int blackScreenCount = 0;

    /**
     * Registered only while a type 1 or 9 stream plays. On each ACTION_HEADSET_PLUG broadcast it
     * moves audio off the speaker when a headset is plugged and back onto it when one is removed.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isPlugged;
            {
                // プラグ状態の取得
                int state = intent.getIntExtra("state", 0);
                // A missing "state" extra reads as 0, so an unplug is assumed unless the broadcast
                // reports a positive state.
                if (state <= 0) {
                    isPlugged = false;
                } else {
                    isPlugged = true;
                }
                // 製品名を取得
                String name = intent.getStringExtra("name");
                // The name only feeds the log line, so null is turned into an empty string to keep
                // the concatenation free of the literal "null".
                if (null == name) {
                    name = "";
                }
                // ログ出力
                int microphone = intent.getIntExtra("microphone", 0);
                CameraLogger.logTrace("isPlugged=" + isPlugged + " name=" + name + " microphone=" + microphone);
                CameraLogger.logTrace("isSpeakerOn=" + ModelInterface.getInstance().isSpeakerOn());
            }

            // A broadcast can arrive after the stream stopped but before the receiver is
            // unregistered, so the current state is checked again here.
            if (!isStreaming()) {
                // 再生中でない
                return;
            }
            if (1 != streamType && 9 != streamType) {
                // 再生でない場合は何もしない
                return;
            }

            // During keep-alive the stream is still marked as streaming, but no playback audio is
            // routed, so plug events change nothing.
            if (isKeepAliveRunning()) {
                return;
            }

            // Each branch acts only when the speaker state disagrees with the plug state, so
            // repeated broadcasts do not toggle. Plugging in while the speaker is on calls
            // disableSpeakerphone; unplugging while it is off calls enableSpeakerphone; the other
            // two combinations do nothing.
            if (isPlugged) {
                // イヤホンがつながれている
                if (ModelInterface.getInstance().isSpeakerOn()) {
                    // スピーカがオン
                    // スピーカをオフ
                    disableSpeakerphone();
                }
            } else {
                // イヤホンがつながっていない
                if (!ModelInterface.getInstance().isSpeakerOn()) {
                    // スピーカがオフ
                    // スピーカをオン
                    enableSpeakerphone();
                }
            }
        }
    };

    /**
     * Given to every holder built by attachPrimaryView and attachStreamViews. Only a destroyed
     * surface triggers any work; ready and tap events are ignored.
     */
    private AndroidVideoView.VideoViewListener videoViewListener = new AndroidVideoView.VideoViewListener() {
        @Override
        public void onVideoRenderingSurfaceDestroyed(AndroidVideoView videoView) {
            CameraLogger.logTrace("onVideoRenderingSurfaceDestroyed");
            if (videoView == null) {
                return;
            }
            // && binds tighter than ||, so this tests two complete cases: the primary holder or
            // the first stream holder owns the destroyed view and has its destroy flag set.
            // startVideoWithParams sets that flag to the start result and stopStreamNow clears it,
            // so only a surface that is actually showing a running stream stops it. The second
            // stream holder is not checked.
            if (primaryVideoView != null && videoView.equals(primaryVideoView.getVideoView()) && primaryVideoView.isDestroyOnSurfaceDestroyed()
                || streamVideoView != null && videoView.equals(streamVideoView.getVideoView()) && streamVideoView.isDestroyOnSurfaceDestroyed()) {
                CameraLogger.logTrace("call stopVideoImpl(null, true).");
                // With isSurfaceDestroy true, stopVideoImpl leaves a running keep-alive alone and
                // otherwise fully stops without starting keep-alive itself; keep-alive is
                // restarted below instead.
                stopVideoImpl(null, true);
                NetworkController controller = NetworkController.getInstance();
                // For example, a stream started through startVideo records deviceType 128, so its
                // surface loss never restarts keep-alive. A keep-alive only follows in house mode
                // 2 for a device type other than 0 and 128.
                if (getDeviceType() != 0 && getDeviceType() != 128
                    && getHouseMode() == 2) {
                    CameraLogger.logTrace("call startVideoKeepAlive.");
                    controller.startVideoKeepAlive();
                }
            }
        }

        @Override
        public void onVideoRenderingSurfaceReady(AndroidVideoView videoView, SurfaceView surface) {
        }

        @Override
        public void onVideoRenderingSurfaceTap(AndroidVideoView videoView) {
        }
    };

    /**
     * Camera speed state used by setCameraSpeed and updateCameraSpeed. The QVGA flag selects which
     * threshold applies, and cameraSpeed -1 means no speed is known yet.
     */
    private boolean cameraQualityQvga = false;
    private int cameraSpeed = -1;
    /**
     * Last decode success rate read from GetVideoDecodeSuccessRate, on that call's scale. It
     * starts at 100 and is reset to 100 whenever the speed changes, so a fresh speed is never
     * stepped down by stale figures. Both thresholds are compared with <=.
     */
    private int decodeRate = 100;
    private int vgaThreshold = 50;
    private int qvgaThreshold = 50;
    private int speedUpdateIntervalMs = 15000;
    /**
     * new Handler() binds to the Looper of the thread that constructs this controller, so both the
     * speed sampler and the black-screen check run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Refreshes decodeRate every speedUpdateIntervalMs while a non-keep-alive stream plays and
     * reposts itself. Once either condition fails it does not repost, so the chain ends without an
     * explicit cancel. A -1 read keeps the previous rate.
     */
    private Runnable speedUpdateTask = new Runnable() {

        @Override
        public void run() {
            CameraLogger.logTrace("CameraSpeed DecodeRateUpdate");
            if (isStreaming() && !isKeepAliveRunning()) {
                int t = queryDecodeSuccessRate();
                if (-1 != t) {
                    decodeRate = t;
                    CameraLogger.logInfo("CameraSpeed GetVideoDecodeSuccessRate -> " + decodeRate);
                }
                scheduleSpeedUpdate();
            }
        }
    };

    /**
     * Key set for one media direction. setStreamInfo2 passes the fields to setAudioCrypt or
     * setVideoCrypt in the order pairingId, keyP, keyA, keyB.
     */
    private class CryptKeys {
        long pairingId;
        byte[] keyP;
        byte[] keyA;
        byte[] keyB;
    }
    /**
     * Slot 0 of each array feeds the audio crypt and slot 1 the video crypt. The secondary array
     * is used for deviceType 128 and the primary array for every other device type. Each array is
     * guarded by synchronizing on the array itself.
     */
    private final CryptKeys[] primaryCryptKeys = new CryptKeys[2];
    private final CryptKeys[] secondaryCryptKeys = new CryptKeys[2];

    /**
     * Application context
     * @return context
     */
    private Context getAppContext5() {
        return ModelInterface.getInstance().getAppContext();
    }

    private void scheduleSpeedUpdate() {
        // Removing any pending run first keeps at most one sampler posted, however often a start
        // schedules it.
        cancelSpeedUpdate();
        handler.postDelayed(speedUpdateTask, speedUpdateIntervalMs);
    }

    private void cancelSpeedUpdate() {
        handler.removeCallbacks(speedUpdateTask);
    }

    /**
     * ヘッドセットのBroadcastReceiverを登録する
     */
    private void registerHeadsetReceiver() {
        // Only stream types 1 and 9 get headset handling. The flag stops a second registration of
        // the same receiver while one is active.
        if (1 != streamType && 9 != streamType) {
            // 再生でない場合は何もしない
            return;
        }
        if (!receiverRegistered) {
            // 未登録
            // ヘッドセットの変化を取得するIntentの登録
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            getAppContext5().registerReceiver(headsetReceiver, filter);
            // 登録済を設定
            receiverRegistered = true;
        }
    }

    /**
     * ヘッドセットのBroadcastReceiverを解除する
     */
    private void unregisterHeadsetReceiver() {
        if (1 != streamType && 9 != streamType) {
            // 再生でない場合は何もしない
            return;
        }
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag gates the call.
        if (receiverRegistered) {
            // 登録済み
            // 解除
            getAppContext5().unregisterReceiver(headsetReceiver);
            // 未登録を設定
            receiverRegistered = false;
        }
    }

    /**
     * スピーカをONにする
     */
    private void enableSpeakerphone() {
        // Forcing the speaker off first resets audio mode and gain, so the steps below always
        // start from the off state.
        if (ModelInterface.getInstance().isSpeakerOn()) {
            // ONの場合は一旦OFFにする
            disableSpeakerphone();
        }
        // With a Bluetooth headset the method stops after that reset, leaving normal mode and
        // speaker off, so audio stays on the headset.
        if (ModelInterface.getInstance().isBluetoothHeadset() || ModelInterface.getInstance().isBluetoothHeadsetA2dp()) {
            // Bluetoothヘッドセット接続中の場合はスピーカON処理は行わない
            CameraLogger.logInfo("bluetooth speaker ON.");
        } else {
            // モードをMODE_IN_COMMUNICATIONに変更(VoIP用の設定)
            ModelInterface.getInstance().setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
            CameraLogger.logInfo("setAudioMode > MODE_IN_COMMUNICATION");
            // Streaming中のスピーカをONにする
            ModelInterface.getInstance().setSpeakerOnStreamRunning(true);
            // スピーカをON
            ModelInterface.getInstance().setSpeakerOn(true);
            // 再生中の場合は出力振幅を変更
            if (isStreaming() && (1 == streamType
                    || 9 == streamType)) {
                // Clears the temporary attenuation of (0, -12, -6) that disableSpeakerphone
                // applies, but only for a playing type 1 or 9 stream.
                HdvcmManager.getInstance().setTemporaryGainAttenuation(0, 0, 0);
            }
        }
    }

    /**
     * Mirror of enableSpeakerphone. Speaker off, the streaming speaker flag off, then MODE_NORMAL,
     * with attenuation applied while a type 1 or 9 stream still plays. stopVideoNoKeepAlive calls
     * it before clearing streaming so that the attenuation branch is reached.
     */
    private void disableSpeakerphone() {
        // Streaming中のスピーカをOFFにする
        ModelInterface.getInstance().setSpeakerOn(false);
        ModelInterface.getInstance().setSpeakerOnStreamRunning(false);
        // モードをMODE_NORMALに変更
        ModelInterface.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
        CameraLogger.logInfo("setAudioMode > MODE_NORMAL");
        // 再生中の場合は出力振幅を変更
        if (isStreaming() && (1 == streamType
                || 9 == streamType)) {
            HdvcmManager.getInstance().setTemporaryGainAttenuation(0, -12, -6);
        }
    }

    /**
     *Stop streaming and return state streaming
     */
    private boolean stopStreamNow() {
        // Clearing the destroy flags first stops a surface torn down during this stop from calling
        // stopVideoImpl a second time. After stopStream(0), it polls IsMediaStreamActive up to 50
        // times at 100 ms, about 5 s. Only when the stream reports inactive are streaming and
        // keepAliveRunning cleared and true returned; otherwise both flags stay as they were and
        // false is returned.
        boolean result = false;
        final ViewManager vm = ViewManager.getInstance();
        if (null != vm) {
            vm.resetViewState();
        }
        if (primaryVideoView != null) {
            primaryVideoView.setDestroyOnSurfaceDestroyed(false);
        }
        if (streamVideoView != null) {
            streamVideoView.setDestroyOnSurfaceDestroyed(false);
        }
        if (streamVideoView2 != null) {
            streamVideoView2.setDestroyOnSurfaceDestroyed(false);
        }
        final HdvcmManager hm = HdvcmManager.getInstance();
        if (null != hm) {
            hm.stopStream(0);
            for (int i = 0; i < 50; i++) {
                if (hm.IsMediaStreamActive(0)) {
                    CameraLogger.logWarn("stop NG");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    streaming = false;
                    keepAliveRunning = false;
                    result = true; // stop protocol complete
                    CameraLogger.logInfo("stop OK");
                    break;
                }
            }
            // The status change is posted whether or not the stop was confirmed.
            hm.notifyStatusChange(0, SocketEvents.MessageType.RESPONSE);
        }
        CameraLogger.logTrace("[CAMERA_LOG] result is " + result);
        return result;
    }

    /**
     * Returns null unless both slots hold keys, so setStreamInfo2 never pairs a key with an empty
     * slot. The new array is taken under the lock; the CryptKeys objects inside are shared, not
     * copied.
     */
    private CryptKeys[] getSecondaryCryptKeys() {
        synchronized (secondaryCryptKeys) {
            if (null == secondaryCryptKeys[0] || null == secondaryCryptKeys[1]) {
                return null;
            }
            return new CryptKeys[]{secondaryCryptKeys[0], secondaryCryptKeys[1]};
        }
    }

    private CryptKeys[] getPrimaryCryptKeys() {
        synchronized (primaryCryptKeys) {
            if (null == primaryCryptKeys[0] || null == primaryCryptKeys[1]) {
                return null;
            }
            return new CryptKeys[]{primaryCryptKeys[0], primaryCryptKeys[1]};
        }
    }

    /**
     * Returns -1 when the manager is missing or the call throws; callers treat -1 as "no reading".
     * The method is synchronized on this controller, so a call from the Handler thread waits while
     * a start or stop holds the lock, including during their sleep loops.
     */
    private synchronized int queryDecodeSuccessRate() {
        int result = -1;
        try {
            HdvcmManager manager = HdvcmManager.getInstance();
            if (null != manager) {
                result = manager.GetVideoDecodeSuccessRate();
            } else {
                // 無し
                CameraLogger.logErrorTrace("Decode success rate fail to get. (HdvcmManager instance is null)");
            }
        } catch (IllegalStateException e) {
            CameraLogger.logErrorTrace("Decode success rate fail to get. (HdvcmManager.getInstance() Exception)");
            e.printStackTrace();
        } catch (Exception e) {
            CameraLogger.logErrorTrace("Decode success rate fail to get.");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Status callback
     */
    public interface StatusCallback {
        void onStatusChanged2(int param);
    }

    /**
     * Completion Callback
     */
    public interface CompletionCallback {
        void onCompleted();
    }

    /**
     * Event callback
     */
    public interface EventCallback {
        void onEvent();
    }
    /**
     * Set view info
     * @param streamNo stream number
     * @param top view top position
     * @param left view left position
     * @param bottom view bottom position
     * @param right view right position
     * @param show show or hidden
     */
    public void setViewInfo(int streamNo, float top, float left, float bottom, float right, boolean show) {
        // Forwarded to the manager for stream streamNo; with no manager instance the call does
        // nothing.
        final HdvcmManager manager = HdvcmManager.getInstance();
        if (null != manager) {
            manager.setViewInfo(streamNo, top, left,bottom, right, show);
        }
    }

    /**
     * Get information view
     * @param streamNo stream number
     * @param viewInfo information view
     */
    public void getCurrentViewInfo(int streamNo, float[] viewInfo) {
        final HdvcmManager manager = HdvcmManager.getInstance();
        if (null != manager) {
            manager.getCurrentViewInfo(streamNo, viewInfo);
        }
    }

    /**
     * Reset audio crypt
     */
    public void resetAudioCrypt2() {
        // Unlike resetSrtpInfo this does no null check, so getHc() must return a core here, as it
        // must for the two notify methods below.
        final HdvcmCore core = HdvcmManager.getHc();
        core.resetAudioCrypt();
    }

    /**
     * Send notify that we are talking
     */
    public void notifyPushTalk() {
        final HdvcmCore core = HdvcmManager.getHc();
        core.NotifyPushTalk();
    }

    /**
     * Send notify that we are talking2Way
     */
    public void notify2WayTalk() {
        final HdvcmCore core = HdvcmManager.getHc();
        core.Notify2WayTalk();
    }

    /**
     * Reset Srtp information
     */
    public void resetSrtpInfo() {
        CameraLogger.logTrace("resetSrtpInfo");
        final HdvcmCore core = HdvcmManager.getHc();
        if (null == core) {
            CameraLogger.logWarn("HdvcmCore is null");
            return;
        }
        // Media type 2 with enable false and no key buffers. setSrtpInfo calls this to undo a
        // video key that was applied before the audio key failed.
        core.setSrtpInfo(0, 2, false,
                    0, null, 0, null, 0, 0);
    }

    /**
     * Notify that we are playing playback file
     */
    public void notifyNewFilePlayback() {
        final HdvcmManager hm = HdvcmManager.getInstance();
        hm.NotifyStartPlayNewFile();
    }

    /**
     * Attach primary view
     * @param videoView primary video view
     * @return video view
     */
    public VideoViewHolder attachPrimaryView(SurfaceView videoView) {
        // A null view releases and drops the current primary holder. A non-null view gets a fresh
        // holder wired to the shared surface listener; the holder it replaces is not released
        // here.
        if (videoView == null) {
            if (primaryVideoView != null) {
                primaryVideoView.release();
            }
            primaryVideoView = null;
            return null;
        }
        primaryVideoView = new VideoViewHolder(videoView, videoViewListener);
        return primaryVideoView;
    }

    /**
     * Reset state
     */
    public synchronized void resetState() {
        // 全状態リセット
        CameraLogger.logInfo("finish called");
        // The stop runs before streamType is reset, so unregisterHeadsetReceiver still sees the
        // running type 1 or 9 and actually unregisters. The view holders are dropped without
        // release.
        stopVideoNoKeepAlive();
        houseMode = 1;
        streamType = 0;
        deviceType = 0;
        multiMode = false;
        primaryVideoView = null;
        streamVideoView = null;
        streamVideoView2 = null;
    }

    /**
     * 家庭内外対応のモード指定を行う
     *
     * @param modeHouse ハウスモード
     */
    public synchronized void setHouseMode(int modeHouse) {
        CameraLogger.logTrace("changeHouseMode modeHouse=" + modeHouse);
        this.houseMode = modeHouse;
    }

    /**
     * Neither pair is stored unless both decode: Base64.decode throws IllegalArgumentException on
     * malformed input before the lock is taken. The second pair (index 1) goes to slot 0 and feeds
     * the audio crypt; the first pair goes to slot 1 and feeds video. keyP is not taken from the
     * arguments; each entry gets a new 8-byte array.
     */
    public void setAuthInfo(long paringId0, String keyA0, String keyB0, long pairingId1, String keyA1, String keyB1) {
        CameraLogger.logTrace("setAuthInfo");
        final CryptKeys ck1 = new CryptKeys();
        ck1.pairingId = pairingId1;
        ck1.keyA = Base64.decode(keyA1, Base64.DEFAULT);
        ck1.keyB = Base64.decode(keyB1, Base64.DEFAULT);
        ck1.keyP = new byte[8];
        Arrays.fill(ck1.keyP, (byte)0x00);

        final CryptKeys ck0 = new CryptKeys();
        ck0.pairingId = paringId0;
        ck0.keyA = Base64.decode(keyA0, Base64.DEFAULT);
        ck0.keyB = Base64.decode(keyB0, Base64.DEFAULT);
        ck0.keyP = new byte[8];
        Arrays.fill(ck0.keyP, (byte)0x00);

        synchronized (primaryCryptKeys) {
            primaryCryptKeys[0] = ck1;
            primaryCryptKeys[1] = ck0;
        }
    }

    /**
     * With the second view null, startVideoWithParams cannot use the stream-view branch, which
     * needs both holders ready, so only the primary view can carry a start.
     */
    public void setStreamView(VideoViewHolder videoView) {
        setStreamViews(videoView, null);
    }

    /**
     * Video View2
     *
     * @param videoView video view
     */
    public void setStreamViews(VideoViewHolder videoView, VideoViewHolder videoView2) {
        CameraLogger.logTrace("StreamVideoView is " + videoView + " + " + videoView2);
        this.streamVideoView = videoView;
        this.streamVideoView2 = videoView2;
    }

    /**
     * -1 is ignored. A speed is accepted only for a live start or while a non-keep-alive stream
     * plays. When the value changes, native decode statistics and decodeRate restart from 100. The
     * message is shown unless the old value was -1: going from -1 to 0 is silent, from 0 to 1
     * shows it. The QVGA flag is stored only when the speed was accepted.
     */
    public void setCameraSpeed(boolean isQvga, int cameraSpeed, boolean isLive) {
        CameraLogger.logTrace("setCameraSpeed cameraQuality=" + (isQvga ? "QVGA" : "VGA") + " cameraSpeed="
                + cameraSpeed + " liveStart=" + isLive);
        if (cameraSpeed == -1) {
            return;
        }

        if (isLive || (isStreaming() && !isKeepAliveRunning())) {
            if (this.cameraSpeed != cameraSpeed) {
                final HdvcmManager manager = HdvcmManager.getInstance();
                if (manager != null) {
                    manager.InitVideoDecodeSuccessRate();
                }
                decodeRate = 100;
                if (this.cameraSpeed != -1) {
                    final ViewManager vm = ViewManager.getInstance();
                    vm.showErrorResId(R.string.camera_speed_changed);
                }
            }
            this.cameraSpeed = cameraSpeed;
        } else {
            CameraLogger.logTrace("not changed");
            return;
        }
        this.cameraQualityQvga = isQvga;
    }
    /**
     * The video key is applied first, and a failure there returns before audio is touched.
     * audioMasterKey must be non-null, since length() is called on it. An empty audio key turns
     * audio SRTP off with media type 1 and counts as success. If the audio key fails,
     * resetSrtpInfo undoes the video key. The elapse-of-rollover values arrive in applySrtpKeys as
     * its ssrc argument.
     */
    public boolean setSrtpInfo(long videoKeyId, String videoMasterKey, String videoSaltKey, long videoElapseOfRollover,
                                             long audioKeyId, String audioMasterKey, String audioSaltKey, long audioElapseOfRollover) {
        // mediaType 0: video, 1: audio
        boolean result = applySrtpKeys(0, videoKeyId, videoMasterKey, videoSaltKey, videoElapseOfRollover);
        if (!result) {
            CameraLogger.logWarn("setSrtpInfo video param error");
            return false;
        }
        // result is true at this point, so after &= it simply equals the audio result.
        if (audioMasterKey.length() > 0) {
            result &= applySrtpKeys(1, audioKeyId, audioMasterKey, audioSaltKey, audioElapseOfRollover);
        } else {
            CameraLogger.logTrace("resetSrtpInfo");
            final HdvcmCore core = HdvcmManager.getHc();
            if (null == core) {
                CameraLogger.logWarn("HdvcmCore is null");
                return false;
            }
            core.setSrtpInfo(0, 1, false,
                    0, null, 0, null, 0, 0);
        }

        if (!result) {
            CameraLogger.logWarn("setSrtpInfo audio param error");
            resetSrtpInfo();
            return false;
        }
        return true;
    }

    /**
     * Restart stream video
     * @param socketManager network information
     * @return true when we success
     */
    public synchronized boolean restartVideo(UdpSocketManager socketManager) {
        // Replays the stored size, rate, codec, echo-cancel, stream mode and multi mode. Because
        // the call goes through startVideo, the device type becomes 128 whatever the previous
        // start used.
        CameraLogger.logTrace("restartVideo");
        return startVideo(socketManager, multiMode, height, width, frameRate, audioCodec, echoCancel, getStreamMode());
    }

    /**
     * Start video stream with default parameters
     * @param socketManager network socket
     * @param multiMode view mode
     * @return true when we success
     */
    public synchronized boolean startVideo(UdpSocketManager socketManager, boolean multiMode) {
        // Defaults: 480 high, 640 wide, frame rate, codec, echo cancel and stream mode all 0.
        return startVideo(socketManager, multiMode, 480, 640, 0, 0, 0, 0);
    }

    public synchronized boolean startVideo(UdpSocketManager socketManager, boolean multiMode, int height, int width, int frameRate, int audioCodec, int echoCancel, int streamMode) {
        // 128 makes setStreamInfo2 use the secondary keys and keeps the surface listener from
        // starting keep-alive.
        return startVideoWithParams(socketManager, multiMode, height, width, frameRate, audioCodec, echoCancel, streamMode, 128);
    }

    /**
     * Start video stream
     *
     * @param socketManager network socket
     * @param multiMode true when we multi view otherwise single view
     * @param height height of streaming video
     * @param width width of streaming video
     * @return true when we success
     */
    public synchronized boolean startVideoWithParams(UdpSocketManager socketManager, boolean multiMode,
            int height, int width,
            int frameRate, int audioCodec, int echoCancel, int streamMode, int deviceType) {
        // A running stream, keep-alive included, is stopped fully first so the native stream is
        // never configured while active.
        if (isStreaming()) {
            CameraLogger.logInfo("[startVideo] now playing...");
            stopVideoNoKeepAlive();
        }
        String remoteHost = null;
        int remoteVideoPort = 0;
        int remoteAudioPort = 0;

        // With no socketManager the descriptors stay -1 and the start fails at the descriptor
        // check below. The parameters are still recorded first.
        if (null != socketManager) {
            remoteHost = socketManager.getRemoteHostAddress();
            remoteVideoPort = socketManager.getVideoPort();
            remoteAudioPort = socketManager.getAudioPort();
        }
        this.multiMode = multiMode;
        this.height = height;
        this.width = width;
        this.frameRate = frameRate;
        this.audioCodec = audioCodec;
        this.echoCancel = echoCancel;
        this.streamMode = streamMode;
        this.deviceType = deviceType;

        CameraLogger.logTrace("[startVideo] RemoteVideoPort is " + remoteVideoPort + " / RemoteAudioPort is " + remoteAudioPort + " / MultiMode is " + multiMode + " / Height is " + height + " / Width is " + width +
                " / FPS is " + frameRate + " / AudioCodec is " + audioCodec + " / EchoCancel is " + echoCancel + " / StreamType is " + streamMode + " / devicetype is " + deviceType);
        // Later rules override earlier ones. House mode 1 gives 2 for multi view and 1 otherwise;
        // any other house mode gives 3 for multi view and 1 otherwise. Stream mode 1 forces 9, and
        // device type 132 forces 10 last. Example: house mode 2, multi view, stream mode 1, device
        // 132 gives 10.
        streamType = (getHouseMode() == 1) ? (multiMode ? 2 : 1) : (multiMode ? 3 : 1);
        if (getStreamMode() == 1) {
            streamType = 9;
        }
        if (this.deviceType == 132) {
            streamType = 10;
        }
        int videoFD = -1;
        int audioFD = -1;
        if (null != socketManager) {
            videoFD = socketManager.getVideoFd();
            audioFD = socketManager.getAudioFd();
        }

        // Both sockets are required here, unlike keep-alive, which may run without an audio
        // socket.
        if (videoFD < 0 || audioFD < 0) {
            // socket情報がない
            CameraLogger.logErrorTrace("invalid fd videoFD=" + videoFD + " audioFD=" + audioFD);
            return false;
        }

        // A crypt failure makes this false even though the stream info was still passed to the
        // core, and the start stops here.
        if (!setStreamInfo2(videoFD, audioFD, remoteHost, remoteAudioPort, height, width, streamType, frameRate, audioCodec, echoCancel, deviceType)) {
            CameraLogger.logErrorTrace("[startVideo] setStreamInfo() is false");
            return false;
        }

        boolean result = false;
        // The primary view wins if its surface is ready. The two stream views are used only when
        // both are ready. Otherwise result stays false and no native start is attempted.
        if (null != primaryVideoView && primaryVideoView.isSurfaceReady()) {
            // プライマリSurfaceViewが有効
            result = startStream(primaryVideoView.getVideoView(), null);
            // The destroy flag follows the start result, so only a surface showing a running
            // stream can stop it through the surface listener.
            primaryVideoView.setDestroyOnSurfaceDestroyed(result);
        } else if (null != streamVideoView && streamVideoView.isSurfaceReady()
                && null != streamVideoView2 && streamVideoView2.isSurfaceReady()) {
            // リモートSurfaceViewが有効
            result = startStream(streamVideoView.getVideoView(), streamVideoView2.getVideoView());
            streamVideoView.setDestroyOnSurfaceDestroyed(result);
            streamVideoView2.setDestroyOnSurfaceDestroyed(result);
        }

        // Types 1, 9 and 10 wait up to about 3 s for the media to become active before speaker,
        // receiver and mic are set. Type 10 also passes through the receiver registration, which
        // then does nothing because it handles only types 1 and 9.
        if (result) {
            // ストリーミング成功
            if (1 == streamType || 9 == streamType
                    || 10 == streamType) {
                waitForMediaStream();
                final ViewManager vm = ViewManager.getInstance();
                final ScreenId screenId = vm.getScreenState();
                // On these playback screens a successful start is reported to the view manager as
                // a tab event.
                if (ScreenId.HNC800_HDCAM_REC_PLAY == screenId
                        || ScreenId.HDCAMERAS_REC_PLAY == screenId || ScreenId.HDCAMERAS_REC_PLAY_FROM_LIST == screenId) {
                    vm.selectTab(UiEvent.HDCAM_START_PLAYBACK_SUCCESS);
                }

                // スピーカーON
                enableSpeakerphone();

                // Receiverを有効にする
                registerHeadsetReceiver();

                // マイクをミュート
                setMicMuted(true);
            }

            // The decode-rate sampler runs only for stream mode 0.
            if (getStreamMode() == 0) {
                // Camera Speed Update
                scheduleSpeedUpdate();
            }

            // Every successful start, of any type, restarts the black-screen count at 0 and posts
            // the first check.
            resetBlackScreenCheck();
        } else {
            // ストリーミング失敗

            // スピーカーOFF
            disableSpeakerphone();

            // マイクのミュート解除
            setMicMuted(false);
        }

        // On failure the speaker and mic are reset and the streaming flag is left as startStream
        // left it.
        return result;
    }

    /**
     * A null confirm, one without UDP relay info, or fewer than two sessions clears both key
     * arrays, not only the primary one, and returns false.
     */
    public boolean setPrimaryRelayKeys(RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm relayRequiredCfm) {
        if (relayRequiredCfm == null) {
            clearCryptKeys();
            return false;
        }
        if (relayRequiredCfm.ucHasUdpRelayInfo == 0) {
            clearCryptKeys();
            return false;
        }
        RemoteManagerJniDelegate.ST_P2PMM_UdpRelayInfo relayInfo = relayRequiredCfm.stUdpRelayInfo;
        if (relayInfo.ulSessionInfoNum < 2) {
            clearCryptKeys();
            return false;
        }
        RemoteManagerJniDelegate.ST_P2PMM_UdpRelaySessionInfo relaySessionInfo0 = relayInfo.stSessionInfo[0];
        CryptKeys ck0 = new CryptKeys();
        ck0.pairingId = relaySessionInfo0.ulPairingId;
        // The native byte arrays are cloned so that later changes to the delegate struct cannot
        // change the stored keys. keyP comes from the D key.
        ck0.keyA = relaySessionInfo0.ucPntXorKeyA.clone();
        ck0.keyB = relaySessionInfo0.ucPntXorKeyB.clone();
        ck0.keyP = relaySessionInfo0.ucPntXorKeyD.clone();

        RemoteManagerJniDelegate.ST_P2PMM_UdpRelaySessionInfo relaySessionInfo1 = relayInfo.stSessionInfo[1];
        CryptKeys ck1 = new CryptKeys();
        ck1.pairingId = relaySessionInfo1.ulPairingId;
        ck1.keyA = relaySessionInfo1.ucPntXorKeyA.clone();
        ck1.keyB = relaySessionInfo1.ucPntXorKeyB.clone();
        ck1.keyP = relaySessionInfo1.ucPntXorKeyD.clone();

        // Session 1 goes to slot 0 (audio crypt) and session 0 to slot 1 (video crypt), the same
        // crossing as setAuthInfo.
        synchronized (primaryCryptKeys) {
            primaryCryptKeys[0] = ck1;
            primaryCryptKeys[1] = ck0;
        }
        return true;
    }

    /**
     * パラメータjsonからCryptKeysを設定する
     */
    @Deprecated
    public boolean setPrimaryCryptKeysFromJson(JSONObject paramJson) {
        // Expects data.cryptArray holding key objects with pairingID, keyA, keyB and keyP. A
        // missing object or array at any level clears both key arrays. Entries past index 1 end
        // the loop. A non-object entry at index 0 or 1 leaves that slot's key set null, so false
        // is returned without clearing. Unlike the relay setters, entry 0 goes to slot 0.
        if (null == paramJson) {
            // 未設定
            clearCryptKeys();
            return false;
        }

        // data
        JSONObject data = paramJson.optJSONObject("data");
        if (null == data) {
            // 未設定
            clearCryptKeys();
            return false;
        }

        // cryptArray
        JSONArray cryptArray = data.optJSONArray("cryptArray");
        if (null == cryptArray) {
            // 未設定
            clearCryptKeys();
            return false;
        }
        CryptKeys ck0 = null;
        CryptKeys ck1 = null;
        // If one Base64 field throws, the fields after it stay null but the entry still counts as
        // set, so a partly decoded set can be stored.
        for (int i = 0; i < cryptArray.length(); i++) {
            JSONObject cryptKeysJson = cryptArray.optJSONObject(i);
            if (null == cryptKeysJson) {
                // 該当キーなし
                continue;
            }
            CryptKeys ck = null;
            if (0 == i) {
                ck = ck0 = new CryptKeys();
            } else if (1 == i) {
                ck = ck1 = new CryptKeys();
            } else {
                // ご利用序数外
                break;
            }
            if (null == ck) {
                // 初期化失敗
                continue;
            }

            // pairingID
            ck.pairingId = cryptKeysJson.optLong("pairingID");
            try {
                // keyA
                ck.keyA = Base64.decode(cryptKeysJson.optString("keyA"), Base64.DEFAULT);
                // keyB
                ck.keyB = Base64.decode(cryptKeysJson.optString("keyB"), Base64.DEFAULT);
                // keyP
                ck.keyP = Base64.decode(cryptKeysJson.optString("keyP"), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (null == ck0 || null == ck1) {
            // いずれかが未設定
            return false;
        }

        // 設定
        synchronized (primaryCryptKeys) {
            primaryCryptKeys[0] = ck0;
            primaryCryptKeys[1] = ck1;
        }
        return true;
    }


    /**
     * Attach video view and return streaming video
     *
     * @param streamView1 first video view
     * @param streamView2 second video view
     * @return both stream view holders
     */
    public VideoViewHolder[] attachStreamViews(SurfaceView streamView1, SurfaceView streamView2) {
        // A null first view releases and drops only the first holder. A null second view releases
        // and drops only the second, leaving the first as it was. Both return null. Two non-null
        // views replace both holders, without releasing the old ones.
        if (streamView1 == null) {
            if (streamVideoView != null) {
                streamVideoView.release();
            }
            streamVideoView = null;
            return null;
        }

        if (streamView2 == null) {
            if (streamVideoView2 != null) {
                streamVideoView2.release();
            }
            streamVideoView2 = null;
            return null;
        }

        streamVideoView = new VideoViewHolder(streamView1, videoViewListener);
        streamVideoView2 = new VideoViewHolder(streamView2, videoViewListener);
        return new VideoViewHolder[] { streamVideoView, streamVideoView2 };
    }

    public int getCameraSpeed() {
        CameraLogger.logTrace("getCameraSpeed -> " + cameraSpeed);
        return cameraSpeed;
    }

    /**
     * Set audio Control for snapshot Video
     *
     * @param audioControl audio control
     * @return true when we success
     */
    public synchronized boolean setAudioControl2(int audioControl) {
        CameraLogger.logTrace("setAudioControl audioControl is " + audioControl);
        final ModelInterface mi = ModelInterface.getInstance();
        // With a Bluetooth headset the result is always false, whatever the native call returns.
        // Control 1 is passed through and unmutes the mic; any other value is sent as 3 and mutes
        // it. This branch does no null check on the manager.
        if (mi.isBluetoothHeadset() || mi.isBluetoothHeadsetA2dp()) {
            CameraLogger.logTrace("setAudioControl NG. on bluetooth");
            if (audioControl == 1) {
                final HdvcmManager hm = HdvcmManager.getInstance();
                hm.setAudioControl(0, audioControl);
                setMicMuted(false);
            } else {
                final HdvcmManager hm = HdvcmManager.getInstance();
                hm.setAudioControl(0, 3);
                setMicMuted(true);
            }
            return false;
        }

        final HdvcmManager hm = HdvcmManager.getInstance();
        if (null == hm) {
            return false;
        }
        boolean result = hm.setAudioControl(0, audioControl);
        // Controls 0 and 1 enable sending: the mic is unmuted only if the native call succeeded.
        // Every other value mutes it, even when the call failed.
        if (audioControl == 0
                || audioControl == 1) {
            // 送信有効
            if (result) {
                setMicMuted(false);
            }
        } else {
            setMicMuted(true);
        }
        return result;
    }
    /**
     * Start keep-alive stream in home mode
     * @param socketManager network socket
     * @return true when we success
     */
    public boolean startVideoKeepAlive(UdpSocketManager socketManager) {
        // Returns false outside house mode 2. socketManager must be non-null, as it is
        // dereferenced right away. The descriptor check runs before the audio descriptor may be
        // dropped below, so a valid audio socket is still required even for the video-only case.
        if (getHouseMode() != 2) {
            return false;
        }
        CameraLogger.logInfo("startVideoKeepAlive");
        NetworkController controller = NetworkController.getInstance();

        String address = socketManager.getRemoteHostAddress();
        int videoFd = socketManager.getVideoFd();
        int audioFd = socketManager.getAudioFd();
        int audioPort = socketManager.getAudioPort();
        if (videoFd < 0 || audioFd < 0) {
            CameraLogger.logErrorTrace("invalid fd videoFD=" + videoFd + " audioFD=" + audioFd);
            return false;
        }
        int audio_codec = 0;
        int echo_cancel = 0;
        int stream_mode = 4;
        // Stream mode 4 is the default; during or after a UPnP connection, mode 12 is used with
        // audio codec 1 and echo cancel 1.
        if (controller.isUpnpConnecting() || controller.isUpnpConnected()) {
            // UPnP接続中または接続済みの場合はHDカメラ用KeepAliveにする
            stream_mode = 12;
            audio_codec = 1;
            echo_cancel = 1;
            CameraLogger.logInfo("[Change stream mode]Stream mode is HD Camera keep alive.");
        }

        CameraSettings settings = CameraSettings.getInstance();
        int userValue = settings.getCameraValue(settings.getUserValueKey(), settings.getSelectedCameraNumber());
        boolean validDna = settings.isCameraValid(userValue);

        int deviceType = 192;
        // When the stored camera value is not valid, device type 132 is used and -1 is sent for
        // the audio descriptor.
        if (!validDna) {
            deviceType = 132;
            audioFd = -1;
        }

        // StreamInfoを設定
        boolean result = setStreamInfo2(videoFd, audioFd, address, audioPort, 480, 640,
                stream_mode, 0, audio_codec, echo_cancel, deviceType);
        CameraLogger.logInfo("setStreamInfo is " + result);
        // The setStreamInfo2 result is only logged; the outcome depends on startStream. Null views
        // start the stream without display, which sets streaming as well as keepAliveRunning. The
        // size, type and mode fields of this controller are not updated.
        result = startStream(null, null);
        if (result) {
            keepAliveRunning = true; // 成功
        }
        return result;
    }

    /**
     * Same validation and slot crossing as setPrimaryRelayKeys, but the keys go to the secondary
     * array, which deviceType 128 starts use; any failure clears both arrays.
     */
    public boolean setSecondaryRelayKeys(RemoteManagerJniDelegate.ST_P2PMM_RelayRequiredCfm relayRequiredCfm) {
        if (relayRequiredCfm == null) {
            clearCryptKeys();
            return false;
        }
        if (relayRequiredCfm.ucHasUdpRelayInfo == 0) {
            clearCryptKeys();
            return false;
        }
        RemoteManagerJniDelegate.ST_P2PMM_UdpRelayInfo relayInfo = relayRequiredCfm.stUdpRelayInfo;
        if (relayInfo.ulSessionInfoNum < 2) {
            clearCryptKeys();
            return false;
        }
        RemoteManagerJniDelegate.ST_P2PMM_UdpRelaySessionInfo relaySessionInfo0 = relayInfo.stSessionInfo[0];
        CryptKeys ck0 = new CryptKeys();
        ck0.pairingId = relaySessionInfo0.ulPairingId;
        ck0.keyA = relaySessionInfo0.ucPntXorKeyA.clone();
        ck0.keyB = relaySessionInfo0.ucPntXorKeyB.clone();
        ck0.keyP = relaySessionInfo0.ucPntXorKeyD.clone();

        RemoteManagerJniDelegate.ST_P2PMM_UdpRelaySessionInfo relaySessionInfo1 = relayInfo.stSessionInfo[1];
        CryptKeys ck1 = new CryptKeys();
        ck1.pairingId = relaySessionInfo1.ulPairingId;
        ck1.keyA = relaySessionInfo1.ucPntXorKeyA.clone();
        ck1.keyB = relaySessionInfo1.ucPntXorKeyB.clone();
        ck1.keyP = relaySessionInfo1.ucPntXorKeyD.clone();

        if (ck0 == null || ck1 == null) {
            return false;
        }
        synchronized (secondaryCryptKeys) {
            secondaryCryptKeys[0] = ck1;
            secondaryCryptKeys[1] = ck0;
        }
        return true;
    }

    /**
     * パラメータjsonからCryptKeysを設定する
     */
    public boolean setSecondaryCryptKeysFromJson(JSONObject paramJson) {
        // Same parsing and failure rules as setPrimaryCryptKeysFromJson, writing the secondary
        // array that deviceType 128 starts use.
        if (null == paramJson) {
            // 未設定
            clearCryptKeys();
            return false;
        }

        // data
        JSONObject data = paramJson.optJSONObject("data");
        if (null == data) {
            // 未設定
            clearCryptKeys();
            return false;
        }

        // cryptArray
        JSONArray cryptArray = data.optJSONArray("cryptArray");
        if (null == cryptArray) {
            // 未設定
            clearCryptKeys();
            return false;
        }
        CryptKeys ck0 = null;
        CryptKeys ck1 = null;
        for (int i = 0; i < cryptArray.length(); i++) {
            JSONObject cryptKeysJson = cryptArray.optJSONObject(i);
            if (null == cryptKeysJson) {
                // 該当キーなし
                continue;
            }
            CryptKeys ck = null;
            if (0 == i) {
                ck = ck0 = new CryptKeys();
            } else if (1 == i) {
                ck = ck1 = new CryptKeys();
            } else {
                // ご利用序数外
                break;
            }
            if (null == ck) {
                // 初期化失敗
                continue;
            }

            // pairingID
            ck.pairingId = cryptKeysJson.optLong("pairingID");
            try {
                // keyA
                ck.keyA = Base64.decode(cryptKeysJson.optString("keyA"), Base64.DEFAULT);
                // keyB
                ck.keyB = Base64.decode(cryptKeysJson.optString("keyB"), Base64.DEFAULT);
                // keyP
                ck.keyP = Base64.decode(cryptKeysJson.optString("keyP"), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (null == ck0 || null == ck1) {
            // いずれかが未設定
            return false;
        }

        // 設定
        synchronized (secondaryCryptKeys) {
            secondaryCryptKeys[0] = ck0;
            secondaryCryptKeys[1] = ck1;
        }
        return true;
    }

    /**
     * 動画再生速度を更新
     *
     * @return 再生速度
     */
    public int updateCameraSpeed() {
        CameraLogger.logTrace("updateCameraSpeed");
        // Returns a suggested speed without storing it. Outside a non-keep-alive stream it returns
        // the current value. When decodeRate is at or below the threshold for the current quality,
        // speed 0 steps to 1 and 1 steps to 2; 2 or -1 stay. Example: VGA, decodeRate 50, speed 0
        // gives 1, since 50 <= 50.
        if (!isStreaming() || isKeepAliveRunning()) {
            return cameraSpeed;
        }
        // 画質設定積が変更されているかを判断
        if (cameraQualityQvga) {
            // QVGA(320×240)
            if (decodeRate <= qvgaThreshold) {
                if (cameraSpeed == 0) {
                    CameraLogger.logInfo("QVGA FrameRate change to Medium");
                    return 1;
                } else if (cameraSpeed == 1) {
                    CameraLogger.logInfo("QVGA FrameRate change to Low");
                    return 2;
                }
            }
        } else {
            // VGA(640×480)
            if (decodeRate <= vgaThreshold) {
                if (cameraSpeed == 0) {
                    CameraLogger.logInfo("VGA FrameRate change to Medium");
                    return 1;
                } else if (cameraSpeed == 1) {
                    CameraLogger.logInfo("VGA FrameRate change to Low");
                    return 2;
                }
            }
        }
        return cameraSpeed;
    }

    /**
     * initPacketLossRate
     */
    public void initPacketLossRate(int minimumNumberOfPackets) {
        HdvcmManager.getInstance().initVideoPacketLossRate(minimumNumberOfPackets);
    }

    /**
     * Stop video
     *
     * @param socketManager video socket manager
     * @return true when we success
     */
    public boolean stopVideo(UdpSocketManager socketManager) {
        CameraLogger.logTrace("stopVideo");
        // A stop requested by the caller, not by surface loss, so house mode 2 goes on to
        // keep-alive.
        return stopVideoImpl(socketManager, false);
    }

    /**
     * stop video
     *
     * @param socketManager video socket manager
     * @param isSurfaceDestroy true when surface is destroyed
     * @return true when we success
     */
    private synchronized boolean stopVideoImpl(UdpSocketManager socketManager, boolean isSurfaceDestroy) {
        CameraLogger.logTrace("stopVideoImpl onDestroyed=" + isSurfaceDestroy);
        // Three cases. On surface loss, a running keep-alive is kept and anything else is stopped
        // fully. In house mode 2, a running keep-alive is kept; otherwise the stream is stopped
        // and keep-alive started, which needs a non-null socketManager and returns the keep-alive
        // result. Any other mode stops fully.
        if (isSurfaceDestroy) {
            // SURFACE破棄
            if (isKeepAliveRunning()) {
                // KeepAlive中
                // 何もしない
                return true;
            }
            // KeepAlive中でない場合
            return stopVideoNoKeepAlive();
        }
        // Homeモード
        if (getHouseMode() == 2) {
            // Homeモード
            if (isKeepAliveRunning()) {
                // KeepAlive中
                // 何もしない
                return true;
            }
            // KeepAlive中でない場合
            // 全部止める
            stopVideoNoKeepAlive();
            // KeepAlive開始
            return startVideoKeepAlive(socketManager);
        }
        // その他
        return stopVideoNoKeepAlive();
    }

    /**
     * パケットロス率を取得する
     *
     * @return パケットロス率(%)
     */
    public float getVideoPacketLossRate2() {
        // No null check on the manager; the value is whatever the native layer reports.
        return HdvcmManager.getInstance().getVideoPacketLossRate();
    }

    /**
     * Black screen check task
     */
    private Runnable blackScreenTask = new Runnable() {
        // The Home branch and the AP branch use different rules. Home checks run every 1000 ms,
        // only on the two camera screens. A rate of 1 or more reports resolved and stops polling.
        // Otherwise polling goes on, and the detected event fires exactly once, when the count is
        // 4: the fifth failed check.
        @Override
        public void run() {
            CameraLogger.logTrace("BlackScreenCheck Count=" + blackScreenCount);
            if (HdcamConnectionManager.getInstance().isHomeConnected()) {
                // Home連携接続中
                final ViewManager vm = ViewManager.getInstance();
                if (vm.getScreenState() != ScreenId.HNC800_HD_CAMERA && vm.getScreenState() != ScreenId.HNC800_HDCAM_REC_PLAY) {
                    // 非対象画面
                    return;
                }

                if (!isStreaming()) {
                    return;
                }

                if (isKeepAliveRunning()) {
                    // KeepALive中の場合は特に処理を行わない
                    return;
                }

                // A failed read returns -1, which the check below counts as a black frame in both
                // branches.
                int t = queryDecodeSuccessRate();
                CameraLogger.logInfo("BlackScreenCheck(HD) GetVideoDecodeSuccessRate -> " + t);
                if (t >= 1) {
                    vm.notifyBlackScreenResolved();
                } else {
                    if (blackScreenCount == 4) {
                        vm.notifyBlackScreenDetected();
                    }
                    blackScreenCount++;
                    scheduleBlackScreenCheck();
                }
            } else {
                if (!isStreaming()) {
                    CameraLogger.logInfo("BlackScreenCheck(AP) in StopStream ");
                    return;
                }

                if (isKeepAliveRunning()) {
                    // KeepALive中の場合は特に処理を行わない
                    CameraLogger.logInfo("BlackScreenCheck(AP) in StopStream ");
                    return;
                }

                int t = queryDecodeSuccessRate();
                CameraLogger.logInfo("BlackScreenCheck(AP) GetVideoDecodeSuccessRate -> " + t);
                // The count is reported on every black check while it is at most 3600, so 3601
                // reports arrive, about 18 minutes at 300 ms. After that checks continue without
                // reporting or counting. A positive rate cancels the task and posts onEvent.
                if (t <= 0) {
                    if (blackScreenCount <= 3600) {
                        final ViewManager vm = ViewManager.getInstance();
                        if (null != vm) {
                            vm.onStatusChanged2(blackScreenCount);
                        }
                        blackScreenCount++;
                    }
                    scheduleBlackScreenCheck();
                } else {
                    // 黒画面チェック解除
                    cancelBlackScreenCheck();
                    final ViewManager vm = ViewManager.getInstance();
                    if (null != vm) {
                        vm.onEvent();
                    }
                }
            }
        }
    };

    private void resetBlackScreenCheck() {
        // The count is reset before posting so that a new stream's reports start again from 0.
        blackScreenCount = 0;
        scheduleBlackScreenCheck();
    }

    private void scheduleBlackScreenCheck() {
        // Removing the pending run first keeps at most one black-screen check posted.
        cancelBlackScreenCheck();
        if (null != handler) {
            handler.postDelayed(blackScreenTask, getBlackScreenCheckInterval());
        }
    }

    private void cancelBlackScreenCheck() {
        if (null != handler) {
            handler.removeCallbacks(blackScreenTask);
        }
    }

    private int getBlackScreenCheckInterval() {
        // The interval is read again at each post, so a change of connection type changes the
        // cadence from the next check on.
        if (HdcamConnectionManager.getInstance().isHomeConnected()) {
            // Home連携接続中
            CameraLogger.logInfo("getBlackScreenCheckInterval return BLACK_SCREEN_CHECK_HNC800_INTERVAL.");
            return 1000;
        } else {
            // AP連携接続中
            CameraLogger.logInfo("getBlackScreenCheckInterval return BLACK_SCREEN_CHECK_INTERVAL.");
            return 300;
        }
    }

    private boolean waitForMediaStream() {
        // Polls up to 30 times at 100 ms, about 3 s. The result is ignored by both callers, so a
        // stream that never becomes active only shows in the log. It blocks the calling thread; an
        // interrupt is logged and the loop goes on.
        HdvcmManager manager = HdvcmManager.getInstance();
        if (null == manager) {
            return false;
        }
        for (int i = 0; i < 30; i++) {
            if (manager.IsMediaStreamActive(0)) {
                CameraLogger.logTrace("MediaStreamActive");
                return true;
            } else {
                CameraLogger.logWarn("Waiting MediaStreamActive");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        CameraLogger.logWarn("Retry Over MediaStreamActive");
        return false;
    }

    public int getHouseMode() {
        return houseMode;
    }

    /**
     * stop video(not keep alive)
     *
     * @return true when we success
     */
    public synchronized boolean stopVideoNoKeepAlive() {
        // KeepAlive中はストリームが有効になるまで待つ
        if (isKeepAliveRunning()) {
            // A keep-alive stream may still be coming up, so the wait comes before the native
            // stop.
            waitForMediaStream();
        }
        CameraLogger.logInfo("stopVideoNoKeepAlive isPlaying=" + isStreaming());
        // A running keep-alive also sets streaming, so it is never skipped here.
        if (!isStreaming()) {
            // すでに止まっている場合
            return true;
        }
        // The receiver goes first because it acts while streaming is still true; left registered,
        // a headset broadcast could turn the speaker back on after the next step.
        unregisterHeadsetReceiver();

        // Runs while streaming is still true, so the playback attenuation is applied before the
        // stream stops.
        disableSpeakerphone();

        // マイクのミュート解除
        setMicMuted(false);

        // The black-screen check is cancelled before the stop; the speed sampler is not, and ends
        // on its own once streaming is false.
        cancelBlackScreenCheck();
        return stopStreamNow();
    }

    /**
     * HDカメラ接続中でないときストリームを停止する
     */
    public synchronized void stopStreamIfNotKeepAlive() {
        try {
            NetworkController controller = NetworkController.getInstance();
            final boolean hdcamConnected = controller.checkHdcamConnected();
            // Only the native stream is stopped: unlike stopVideoNoKeepAlive, the receiver,
            // speaker, mic and black-screen task are left as they are. If the connection check
            // throws AuthException, nothing is stopped.
            if (!hdcamConnected) {
                stopStreamNow();
            }

        } catch (ApiClient.AuthException e) {
            e.printStackTrace();
        }
    }

    public void clearCryptKeys() {
        // Each array is cleared under its own lock. With both empty, setStreamInfo2 resets audio
        // and video crypt for any device type.
        synchronized (primaryCryptKeys) {
            primaryCryptKeys[0] = null;
            primaryCryptKeys[1] = null;
        }
        synchronized (secondaryCryptKeys) {
            secondaryCryptKeys[0] = null;
            secondaryCryptKeys[1] = null;
        }
    }

    /**
     * マイクをミュート or ミュート解除する
     *
     * @param muted true:ミュートする false:ミュートを解除する
     */
    private void setMicMuted(boolean muted) {
        CameraLogger.logInfo("setMicMutedForUserNoCore > " + muted);
        // Mutes or unmutes through the manager's NoCore call, with no null check on the manager
        // instance.
        HdvcmManager.getInstance().setMicMutedNoCore(muted);
    }

    /**
     * execute setStreamInfo()
     * @param videoFd video socket file id
     * @param audioFd audio socket file id
     * @param remoteHost remote address
     * @param remoteAudioPort remote audio port
     * @param height video height
     * @param width video width
     * @param streamType stream type
     * @param frameRate frame rate
     * @param audioCodec audio codec
     * @param echoCancel echo cancel
     * @param deviceType device type
     * @return true when we success
     */
    private boolean setStreamInfo2(int videoFd, int audioFd, String remoteHost, int remoteAudioPort,
            int height, int width, int streamType, int frameRate, int audioCodec, int echoCancel, int deviceType) {
        final HdvcmCore hc = HdvcmManager.getHc();
        // Returns false without configuring anything when the core is missing.
        if (null == hc) {
            CameraLogger.logErrorTrace("hdvcmCore is null!");
            return false;
        }
        boolean result = true;
        // 使用している暗号鍵があれば、setCryptを行う。
        final CryptKeys[] cryptKeysArray = (128 == deviceType)
            ? getSecondaryCryptKeys()
            : getPrimaryCryptKeys();

        // Slot 0 sets the audio crypt and slot 1 the video crypt. For stream type 10 audio crypt
        // is reset instead and counted as success, while the video crypt is still set.
        if (null != cryptKeysArray) {
            // 暗号鍵あり
            boolean resultAudio = false;
            if (streamType == 10) {
                hc.resetAudioCrypt();
                resultAudio = true;
            } else {
                resultAudio =
                        hc.setAudioCrypt(cryptKeysArray[0].pairingId,
                                cryptKeysArray[0].keyP,
                                cryptKeysArray[0].keyA,
                                cryptKeysArray[0].keyB);
            }
            boolean resultVideo =
                    hc.setVideoCrypt(cryptKeysArray[1].pairingId,
                            cryptKeysArray[1].keyP,
                            cryptKeysArray[1].keyA,
                            cryptKeysArray[1].keyB);
            CameraLogger.logTrace("[setStreamInfo] setCrypt resultAudio=" + resultAudio + " resultVideo=" + resultVideo);
            // A crypt failure makes the method return false, but the stream info below is still
            // sent to the core.
            result = resultAudio && resultVideo;
        } else {
            // 暗号鍵なし
            CameraLogger.logTrace("[setStreamInfo] resetCrypt");
            // With no complete key set, both directions are reset and the result stays true.
            hc.resetAudioCrypt();
            hc.resetVideoCrypt();
        }

        CameraLogger.logTrace("[setStreamInfo] videoFD=" + videoFd
                + " audioFD=" + audioFd
                + " remoteAddress=" + remoteHost
                + " remoteAuidoPort=" + remoteAudioPort
                + " height=" + height
                + " width=" + width
                + " streamMode=" + streamType
                + " fps=" + frameRate
                + " audioCodec=" + audioCodec
                + " echoCancel=" + echoCancel
                + " devicetype=" + deviceType
        );
        // Camera number 0 matches the stream 0 that startStream and stopStreamNow use. The
        // constants 384, 97 and 1 are passed the same way on every call.
        hc.setStreamInfo(0/*camera no*/,
                videoFd/*video sock*/,
                audioFd/*audio sock*/,
                remoteHost/*server ip*/,
                remoteAudioPort/*audio port*/,
                height,
                width,
                frameRate,
                384,
                97,
                1,
                streamType,
                audioCodec,
                echoCancel,
                deviceType
        );
        return result;
    }

    /**
     * static hex dump
     *
     * @param bytes target buffer array
     * @param maxLength maximum number of bytes to dump
     * @return hex string
     */
    static private String bytesToHex(byte[] bytes, int maxLength) {
        // A null buffer gives an empty string.
        if (null == bytes) return "";
        final StringBuffer hexString = new StringBuffer();
        int c = maxLength;
        for (byte b : bytes) {
            // Masking after the shift drops sign extension. Example: 0xA0 is -96 as a byte, and
            // -96 >> 4 is -6, which masks to 10, giving 'a'. forDigit returns lowercase, so {0x1F,
            // 0xA0} gives "1fa0".
            hexString.append(Character.forDigit((b >> 4) & 0xF, 16));
            hexString.append(Character.forDigit((b & 0xF), 16));
            // The count check comes after the append, so maxLength 1 gives "1f" for the buffer
            // above, and any maxLength of 0 or less still emits the first byte.
            if (--c <= 0) break;
        }
        return hexString.toString();
    }

    /**
     * start video stream
     *
     * @param videoView1 first video view
     * @param videoView2 second video view
     * @return true when we success
     */
    private boolean startStream(AndroidVideoView videoView1, AndroidVideoView videoView2) {
        boolean result = false;
        final HdvcmManager hm = HdvcmManager.getInstance();
        if (null != hm) {
            // Tries up to 30 times with 100 ms sleeps, about 3 s, and sets streaming on the first
            // success. A failure does not clear streaming. Null views start the stream with no
            // display, as keep-alive does.
            for (int i = 0; i < 30; i++) {
                result = hm.startStream(0, videoView1, videoView2);
                if (result) {
                    streaming = true; // start protocol complete
                    CameraLogger.logInfo("start OK");
                    break;
                } else {
                    CameraLogger.logWarn("start NG");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        CameraLogger.logTrace("[CAMERA_LOG] result is " + result);
        return result;
    }

    /**
    * SRTP再設定
     */
    private boolean applySrtpKeys(int mediaType, long mki, String masterKey,
                                       String saltKey, long ssrc) {
        CameraLogger.logTrace("setSrtpInfoImpl");

        final byte[] master;
        final byte[] salt;
        // Empty or null strings are rejected before decoding, and malformed Base64 returns false
        // instead of throwing.
        if (TextUtils.isEmpty(masterKey) || TextUtils.isEmpty(saltKey)) {
            CameraLogger.logWarn("String is null or empty");
            return false;
        }
        try {
            master = Base64.decode(masterKey, Base64.DEFAULT);
            salt = Base64.decode(saltKey, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        if (null == master || null == salt) {
            CameraLogger.logWarn("decode error");
            return false;
        }

        final HdvcmCore core = HdvcmManager.getHc();
        if (null == core) {
            CameraLogger.logWarn("HdvcmCore is null");
            return false;
        }
        CameraLogger.logTrace(" mediaType=" + mediaType + " mki=" + mki + " ssrc=" + ssrc);
        CameraLogger.logTrace(" masterKey length=" + master.length);
        CameraLogger.logTrace(" saltKey length=" + salt.length);
        // Camera 0 and enable true, with each buffer's own length passed beside it.
        core.setSrtpInfo(0 /* CAMERA_NO */, mediaType, true,
                mki, master, master.length, salt, salt.length, ssrc);
        return true;
    }

    /**
     * Set frame rate
     * @param framerate frame rate
     */
    public void setFramerate2(int framerate) {
        HdvcmManager.getInstance().setFramerate(framerate);
    }
    /**
     * 再生中かどうか
     *
     * @return true:再生中
     */
    public boolean isStreaming() {
        return streaming;
    }

    public boolean isKeepAliveRunning() {
        return keepAliveRunning;
    }

    /**
     * 再生開始地点を取得する
     *
     * @return 再生開始地点(msec) or -1
     */
    public int getPlayStartTime() {
        HdvcmManager manager = HdvcmManager.getInstance();
        int pos = -1;
        // -1 unless stream 0 is active, so callers get -1 before a start or after a stop.
        if (manager.IsMediaStreamActive(0)) {
            HdvcmCore hc = HdvcmManager.getHc();
            pos = hc.getStreamPlayStartTimePos();
        }
        return pos;
    }

    /**
     * 現在の再生時間を取得する
     *
     * @return 再生位置(msec)
     */
    public int getPlayCurrentTime() {
        HdvcmManager manager = HdvcmManager.getInstance();
        int time = -1;
        if (manager.IsMediaStreamActive(0)) {
            HdvcmCore hc = HdvcmManager.getHc();
            time = hc.getStreamPlayCurrentTimePos();
        }
        return time;
    }

    /**
     * 再生位置を取得する
     *
     * @return 再生位置(msec)
     */
    public int getPlayPos() {
        HdvcmManager manager = HdvcmManager.getInstance();
        int time = -1;
        if (manager.IsMediaStreamActive(0)) {
            HdvcmCore hc = HdvcmManager.getHc();
            time = hc.getStreamPlayPos();
        }
        return time;
    }

    public void startStreamControl() {
        HdvcmCore hc = HdvcmManager.getHc();
        // startStreamControl and stopStreamControl differ only in the 0 or 1 passed to
        // streamControl; neither checks the core for null.
        hc.streamControl(0);
    }

    public void stopStreamControl() {
        HdvcmCore hc = HdvcmManager.getHc();
        hc.streamControl(1);
    }

    /**
     * Starts / stops the audio of stream 0.
     */
    public void startAudio() {
        HdvcmManager.getHc().sendStartAudioStream(0);
    }

    public void stopAudio() {
        HdvcmManager.getHc().sendStopAudioStream(0);
    }

    /**
     * Video bitrate step of the stream: the camera speed last applied (-1 until one is known).
     */
    public int getVideoBitrate() {
        return cameraSpeed;
    }

    /**
     * Audio bit rate and packet count: the native layer reports no audio statistics, so these say
     * -1 (not known), as the video figures do when it cannot say.
     */
    public int getAudioBitrate() {
        return -1;
    }

    public int getAudioPacketCount() {
        return -1;
    }

    /**
     * Video packets the native layer decoded on stream 0 (-1 when it cannot say).
     */
    public int getVideoPacketCount() {
        return getDecodeSuccessCount();
    }

    /**
     * Failed decode checks (black screen) counted since the last start.
     */
    public int getErrorCount() {
        return blackScreenCount;
    }

    /**
     * The stream plays in communication mode, so its volume is the voice-call stream volume; the
     * native layer then re-reads its volume configuration.
     */
    public void setAudioVolume(int volume) {
        // Android clamps the volume to the voice-call stream's range, and flag 0 changes it
        // without showing volume UI.
        AudioManager audioManager = (AudioManager) getAppContext5().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
        HdvcmManager.getInstance().UpdateVolumeConfig();
    }

    /**
     * Height over width of the last started stream (a view's height = its width * this).
     */
    public float getAspectRatio() {
        // Float division: the defaults 480 and 640 give 0.75, and a zero width gives infinity or
        // NaN rather than an exception.
        return (float) height / width;
    }

    public synchronized int getDecodeSuccessCount() {
        // Same error handling as queryDecodeSuccessRate: -1 for a missing manager or any
        // exception.
        int result = -1;
        try {
            HdvcmManager manager = HdvcmManager.getInstance();
            if (null != manager) {
                result = manager.GetVideoDecodeSuccessCount();
            } else {
                // 無し
                CameraLogger.logErrorTrace("Decode success count fail to get. (HdvcmManager instance is null)");
            }
        } catch (IllegalStateException e) {
            CameraLogger.logErrorTrace("Decode success count fail to get. (HdvcmManager.getInstance() Exception)");
            e.printStackTrace();
        } catch (Exception e) {
            CameraLogger.logErrorTrace("Decode success count fail to get.");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A live reading is preferred; if it fails, the last rate kept by the sampler, or 100 after a
     * reset, is returned.
     */
    public int getCurrentDecodeRate() {
        int t = queryDecodeSuccessRate();
        if (-1 != t) {
            return t;
        }
        return this.decodeRate;
    }

    /**
     * パケットロス判定を行う
     * @param streamNo ストリームNo.
     */
    public boolean isValidPacketReceived(int streamNo) {
        return HdvcmManager.getInstance().isReceivedValidPacket(streamNo);
    }

    public void resetCameraSpeed() {
        CameraLogger.logTrace("resetCameraSpeed");
        // Back to the unknown state, so the next accepted setCameraSpeed with a new value is
        // silent and decode statistics restart.
        cameraSpeed = -1;
        decodeRate = 100;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getStreamMode() {
        return streamMode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Updates only keyP of the stored secondary keys, copying into their existing arrays in place.
     * Both secondary slots must already hold keys whose keyP is at least as long as the decoded
     * value, or System.arraycopy throws. A shorter decoded value overwrites only the leading
     * bytes. A missing object or array at any level clears both key arrays.
     */
    public boolean updateSecondaryKeyP(JSONObject paramJson) {
        if (null == paramJson) {
            // 未設定
            clearCryptKeys();
            return false;
        }

        // data
        JSONObject data = paramJson.optJSONObject("data");
        if (null == data) {
            // 未設定
            clearCryptKeys();
            return false;
        }

        // cryptArray
        JSONArray cryptArray = data.optJSONArray("cryptArray");
        if (null == cryptArray) {
            // 未設定
            clearCryptKeys();
            return false;
        }
        CryptKeys ck0 = null;
        CryptKeys ck1 = null;
        for (int i = 0; i < cryptArray.length(); i++) {
            JSONObject cryptKeysJson = cryptArray.optJSONObject(i);
            if (null == cryptKeysJson) {
                // 該当キーなし
                continue;
            }
            CryptKeys ck = null;
            if (0 == i) {
                ck = ck0 = new CryptKeys();
            } else if (1 == i) {
                ck = ck1 = new CryptKeys();
            } else {
                // ご利用序数外
                break;
            }
            if (null == ck) {
                // 初期化失敗
                continue;
            }
            try {
                // keyP
                ck.keyP = Base64.decode(cryptKeysJson.optString("keyP"), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (null == ck0 || null == ck1) {
            // いずれかが未設定
            return false;
        }

        // 設定
        synchronized (secondaryCryptKeys) {
            // The copy is in place, so CryptKeys already returned by getSecondaryCryptKeys see the
            // new bytes too.
            System.arraycopy(ck0.keyP, 0, secondaryCryptKeys[0].keyP, 0, ck0.keyP.length);
            System.arraycopy(ck1.keyP, 0, secondaryCryptKeys[1].keyP, 0, ck1.keyP.length);
        }
        return true;
    }
}
