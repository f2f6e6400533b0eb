/*
 * Test screen that plays three looping local demo videos beside one surface for stream 0 managed
 * through HdvcmManager. onCreate first builds the layout and surface listener in setupVideos, then
 * loads stream, session and SRTP settings from the vode_attribute preferences into HdvcmCore. The
 * AndroidVideoView wrapper reports when its render surface is ready or destroyed. Those callbacks
 * start or stop stream 0 and keep renderSurface, which onPause and onResume pass on to
 * GLSurfaceView. A tap on the stream surface switches between a fixed size with the demos playing
 * and a wrap-content size with them paused, tracked by enlarged, and pausing the activity also
 * finishes it.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.display.AndroidVideoView;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCore;
import com.zennolor.jp.apcpbdhdcam.middle.HdvcmManager;

/**
 * Android video playing test.
 */
public class VideoActivity extends Activity {

    // Android video
    private ViewGroup videoFrame = null;

    // Video rendering surface
    private SurfaceView videoSurface = null;

    // Video View
    private AndroidVideoView videoView = null;

    // Render surface
    private SurfaceView renderSurface = null;

    // Context
    Context context = this;

    /**
     * True while the stream surface is at wrap-content size and the demos are paused. onCreate
     * resets it.
     */
    private boolean enlarged = false;

    /**
     * Setup the video stream
     */
    private void setupVideos() {
        View contentView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.video_test, null, false);
        setContentView(contentView);

        videoFrame = (ViewGroup) this.findViewById(R.id.video_frame);
        videoSurface = (SurfaceView) this.findViewById(R.id.video_surface);

        final VideoView video1 = (VideoView) findViewById(R.id.demo_video1);
        // Each demo starts at once, loops by seeking to 0 when it completes, and consumes every
        // touch, so its MediaController is not shown by touch.
        video1.setMediaController(new MediaController(this));
        video1.start();
        video1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                video1.seekTo(0);
                video1.start();
            }
        });
        video1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        final VideoView video2 = (VideoView) findViewById(R.id.demo_video2);
        video2.setMediaController(new MediaController(this));
        video2.start();
        video2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                video2.seekTo(0);
                video2.start();
            }
        });
        video2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        final VideoView video3 = (VideoView) findViewById(R.id.demo_video3);
        video3.setMediaController(new MediaController(this));
        video3.start();
        video3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                video3.seekTo(0);
                video3.start();
            }
        });
        video3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Layout runs before the wrapper is created, so the stream surface is already in front of
        // the demos.
        layoutVideo();
        videoView = new AndroidVideoView(videoSurface);
        videoView.setListener(new AndroidVideoView.VideoViewListener() {
            // Render surface ready
            @Override
            public void onVideoRenderingSurfaceReady(AndroidVideoView vw, SurfaceView surface) {
                Log.d("### @PSN ###", "onVideoRenderingSurfaceReady() called. " + "surface = " + surface + ", vw = " + vw);
                renderSurface = surface;

                // Every time the surface becomes ready, audio is set to communication mode with
                // the speakerphone off, before the stream starts. The SP-Phone toggle can turn the
                // speaker on later.
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);

                // A second ready callback while stream 0 is active returns early, so startStream
                // is not called twice. The same vw is passed as both arguments.
                if (HdvcmManager.getInstance().IsMediaStreamActive(0)) {
                    Log.d("### @PSN ###", "Stream already started!");
                    return;
                }
                HdvcmManager.getInstance().startStream(0, vw, vw);
            }

            // Render surface destroyed
            @Override
            public void onVideoRenderingSurfaceDestroyed(AndroidVideoView vw) {
                Log.d("### @PSN ###", "onVideoRenderingSurfaceDestroyed() called");

                // If the manager is already gone, there is nothing to detach or stop.
                HdvcmCore hc = HdvcmManager.getHcIfManagerNotDestroyedOrNull();
                if (hc == null) {
                    return;
                }

                // The core's video window is cleared first, then stream 0 is stopped only if it is
                // still active.
                hc.setVideoWindow(null);
                if (HdvcmManager.getInstance().IsMediaStreamActive(0)) {
                    hc.StopStream(0);
                } else {
                    Log.d("### @PSN ###", "Already Stopped");
                }
            }

            // Render surface tapped
            @Override
            public void onVideoRenderingSurfaceTap(AndroidVideoView vw) {
                Log.d("### @PSN ###", "onVideoRenderingSurfaceTap() called");
            }
        });
        videoView.init();
    }

    /**
     * Release the resource
     */
    private void releaseVideo(int changingConfigurations) {
        // The wrapper is released once, because the field is nulled afterwards. System.gc then
        // only asks the VM to collect.
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        System.gc();
    }

    private void relayout(boolean isOrientationChanging) {

        layoutVideo();
    }

    // Relayout the video
    private void layoutVideo() {
        isLandscape();
        // Keeps the stream surface above its siblings in the frame, then requests a new layout
        // pass.
        videoFrame.bringChildToFront(videoSurface);
        videoFrame.requestLayout();
    }

    // Is in landscape status
    private boolean isLandscape() {
        return (getOrientation() == Configuration.ORIENTATION_LANDSCAPE);
    }

    // Get orientation
    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each delivered configuration change re-runs layoutVideo.
        relayout(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enlarged = false;
        setupVideos();

        ToggleButton toggle1 = (ToggleButton) findViewById(R.id.toggleTalk);
        toggle1.setTextOff("Receiver");
        toggle1.setTextOn("Talk");
        // Both toggles get their initial state before their listeners are attached, so no audio
        // call is made at startup.
        toggle1.setChecked(false);

        ToggleButton toggle2 = (ToggleButton) findViewById(R.id.toggleSPphone);
        toggle2.setChecked(false);
        toggle2.setTextOff("SP-Phone");
        toggle2.setTextOn("SP-Phone");

        toggle1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked ("Talk") sends audio control value 1 for index 0; unchecked ("Receiver")
                // sends 2.
                if (isChecked) {
                    HdvcmManager.getInstance().setAudioControl(0, 1);
                } else {
                    HdvcmManager.getInstance().setAudioControl(0, 2);
                }
            }

        });

        toggle2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The toggle drives the system speakerphone directly and overrides the off state
                // set when the surface became ready.
                audioManager.setSpeakerphoneOn(isChecked);
            }

        });

        HdvcmCore mHdvcmCore = HdvcmManager.getHc();
        // Every setting is stored as a string and parsed with Integer.parseInt, so a non-numeric
        // entry throws NumberFormatException inside onCreate.
        SharedPreferences preferences = getSharedPreferences("vode_attribute", MODE_PRIVATE);
        String strLocalIP = preferences.getString("local_ip", "192.168.0.10");
        String strRemoteIP = preferences.getString("remote_ip", "192.168.0.56");
        int iWidth = Integer.parseInt(preferences.getString("height", "480"));
        int iHeight = Integer.parseInt(preferences.getString("width", "640"));
        int iFrameRate = Integer.parseInt(preferences.getString("fps", "15"));
        int iBandwidth = Integer.parseInt(preferences.getString("bandwidth", "384"));
        int iRemotePt = Integer.parseInt(preferences.getString("remote_pt", "96"));
        int iPacketize = Integer.parseInt(preferences.getString("packetize", "1"));
        mHdvcmCore.setVideoStreamParam(strLocalIP, strRemoteIP, iWidth, iHeight, iFrameRate, iBandwidth, iRemotePt, iPacketize);
        // Session parameters: the two leading zeros are passed as they are, and both ports default
        // to 60000.
        mHdvcmCore.setVideoStreamSessionParam(
            0,
            0,
            Integer.parseInt(preferences.getString("local_port", "60000")), // Local port
            Integer.parseInt(preferences.getString("remote_port", "60000")) // Remote port
        );

        // The stored string is split into two parts. The low byte becomes the payload type, and
        // any bit in the next byte sets bIgnoretime. For example, "1" gives payload 1 and false,
        // while "352" (0x160) gives 0x60 = 96 and true.
        Integer iPayloadType = Integer.parseInt(preferences.getString("fps", "1")) & 0xFF;
        boolean bIgnoretime = (Integer.parseInt(preferences.getString("fps", "1")) & 0xFF00) != 0;
        // The stream target reuses the remote address, with the remote port shifted up by 2; for
        // example, 60000 becomes 60002.
        mHdvcmCore.setStreamInfo(0,
            0,
            0,
            preferences.getString("remote_ip", "192.168.0.9"), Integer.parseInt(preferences.getString("remote_port", "60000")) + 2,
            Integer.parseInt(preferences.getString("height", "480")), Integer.parseInt(preferences.getString("width", "640")),
            15, Integer.parseInt(preferences.getString("bandwidth", "384")), Integer.parseInt(preferences.getString("remote_pt",
                "96")), Integer.parseInt(preferences.getString("packetize", "1")), iPayloadType, 0, 0, 0);

        byte local_key[] = new byte[16];
        byte remote_key[] = new byte[14];
        // The lengths passed are the arrays' own sizes, 16 for the local array and 14 for the
        // remote.
        mHdvcmCore.setSrtpInfo(0, 2, bIgnoretime, (long) 0, local_key, local_key.length, remote_key,
            remote_key.length, 0xAABBCCDD);

        videoSurface.setOnTouchListener(new View.OnTouchListener() {
            private void pauseVideos() {
                ((VideoView) findViewById(R.id.demo_video1)).pause();
                ((VideoView) findViewById(R.id.demo_video2)).pause();
                ((VideoView) findViewById(R.id.demo_video3)).pause();
            }

            private void startVideos() {
                ((VideoView) findViewById(R.id.demo_video1)).start();
                ((VideoView) findViewById(R.id.demo_video2)).start();
                ((VideoView) findViewById(R.id.demo_video3)).start();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Only ACTION_UP changes anything. Other actions are still consumed, so one tap
                // toggles exactly once.
                if ((action & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
                    return true;
                }

                if (enlarged) { // 入れ替えます。
                    startVideos();
                    // LinearLayout.LayoutParams sizes are raw pixels, so shrinking back always
                    // gives 550 by 420 px, whatever the screen density.
                    videoSurface.setLayoutParams(new LinearLayout.LayoutParams(550, 420));
                    enlarged = false;
                } else {
                    pauseVideos();
                    videoSurface.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    enlarged = true;
                }

                return true; // 以後処理しない
            }
        });
    }

    // Activity destroyed
    @Override
    protected void onDestroy() {
        int changingConfiguration = this.getChangingConfigurations();
        Log.d("### @PSN ###", "onDestroy() called");

        // The changing-configuration flags are read before release, because releaseVideo takes
        // them as an argument.
        releaseVideo(changingConfiguration);

        super.onDestroy();
    }

    // Activity paused
    @Override
    protected void onPause() {
        Log.d("### @PSN ###", "onPause() called");

        // The render surface from the wrapper is cast to GLSurfaceView, so its rendering pauses
        // with the activity.
        if (renderSurface != null) {
            ((GLSurfaceView)renderSurface).onPause();
        }
        super.onPause();
        // Finishing on every pause means that leaving the screen ends it, and onDestroy then
        // releases the wrapper.
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("### @PSN ###", "onResume() called");

        // renderSurface stays null until the surface-ready callback, so an early resume only logs
        // a warning.
        if (renderSurface != null) {
            ((GLSurfaceView)renderSurface).onResume();
        } else {
            Log.w("### @PSN ###", "mVideoViewReady != null");
        }

        // Layout is redone on each resume, so the stream surface stays in front of the demos.
        layoutVideo();
    }

}
