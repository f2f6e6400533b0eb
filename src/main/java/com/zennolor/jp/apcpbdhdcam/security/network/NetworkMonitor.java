/*
 * Routes command traffic between the app and remote devices over a WebSocket kick channel provided
 * by RemoteManagerInterface. Outgoing WebSocketData enter a queue of at most 80 waiting items
 * through sendRequest. One RequestThread drains it, sends each item through the kick controller
 * and records it as a sent request (awaiting a response, with a timeout) or as a notify request.
 * Server kicks, kick results and status changes come back through RemoteManagerBridge to onKick,
 * onProgress and onStatus, which match them to those records by sequence number or kick id and
 * pass events to ItemListEditor and stream listeners. Timeouts and keep-alives are posted on
 * mainHandler and forwarded to a MonitorHandler thread, so initialize must run before connecting
 * or sending.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.security.util.status.SocketEvents;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusManager;
import com.zennolor.remotemanager.RemoteManagerInterface;
import com.zennolor.remotemanager.RemoteManagerInterfaceListener;
import com.zennolor.remotemanager.WssKickReqInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance, obtained through getInstance. It is both the WssKickListener that
 * receives callbacks from its own RemoteManagerBridge and the ConnectionManager2 that callers use
 * to connect and send. stateLock guards requestThread and the calls made on it from library
 * callback threads, the request thread and MonitorHandler.
 */
public class NetworkMonitor implements
        WssKickListener, ConnectionManager2 {
    private static NetworkMonitor instance = null;
    /**
     * Guards creation, use and nulling of requestThread; terminate and disconnect set it to null
     * under this lock, so every caller checks it for null inside the same synchronized block.
     */
    private final Object stateLock = new Object();
    private WssKickController wssKickController;
    /**
     * Set true only by a status-3 change in the bridge; cleared by other statuses, by terminate
     * and by disconnect. connectDevice returns early while it is true, and keep-alives are only
     * sent while it is true.
     */
    private boolean connected = false;
    private RequestThread requestThread = null;
    /**
     * Counter behind nextKickId, kept between 1 and 30001 by the wrap in that method and reset to
     * 0 by initialize.
     */
    private int kickCounter;
    /**
     * Receivers of every connection, response, notify and keep-alive event; addListener is the
     * only way entries are added.
     */
    private List<ItemListEditor> listeners = new ArrayList<ItemListEditor>();
    private MonitorHandler handler = null;
    /**
     * Created with the no-argument Handler constructor, so it posts to the Looper of whichever
     * thread first calls getInstance; timeout and keep-alive Runnables run there and only forward
     * a Message to handler.
     */
    private Handler mainHandler = new Handler();
    // SSLエラーが出たデバイスIDList
    private List<String> sslErrorDeviceIds = new ArrayList<String>();
    /**
     * Guards sslErrorDeviceIds, which holds each device id at most once: onSslError adds it and
     * removeSslError takes it out when the request thread next sends to that device.
     */
    private final Object sslErrorLock = new Object();
    /**
     * Empty until buildExtraInfo first fills it from the package manager, or with "unknown" on
     * failure; after that the lookup is skipped.
     */
    private String appVersion = "";

    /**
     * Receivers of the raw traffic stream (requests, responses, device notifies and status
     * resets); the constructor puts StatusManager in it and nothing shown adds more.
     */
    private List<SocketEvents.StreamListener> streamListeners = new ArrayList<SocketEvents.StreamListener>();

    private NetworkMonitor() {
        streamListeners.add(StatusManager.getInstance());
    }

    /**
     * インタンスを返す。
     *
     * @return
     */
    public static synchronized NetworkMonitor getInstance() {
        // The method is synchronized so two threads calling it first at the same time cannot each
        // create an instance.
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * レスポンスイベントをイベントハンドラーに通知する
     *
     * @param result
     * @param response
     */
    private void notifyResponse(int result, final WebSocketData response) {
        // Stream listeners see the response before the ItemListEditor callbacks run, all on the
        // caller's thread.
        notifyStreamListeners(response, SocketEvents.MessageType.RESPONSE);
        if (listeners != null && !listeners.isEmpty()) {
            for (ItemListEditor listener : listeners) {
                listener.onResponse(result, response);
            }
        }
    }

    /**
     * data may be null, as for the INITIALSIZE events raised on status changes, so stream
     * listeners must accept a null payload.
     */
    private void notifyStreamListeners(WebSocketData data, SocketEvents.MessageType in) {
        for (SocketEvents.StreamListener streamListener : streamListeners) {
            streamListener.onWebSocketUpdated(data, in);
        }
    }

    /*
    * WssKickReqInfoからWebSocketDataを作成する
    */
    private WebSocketData buildRequest(WssKickReqInfo info) {
        // Copies the kick id and target id and attaches the JSON payload, the binary payload or
        // both, depending on what the kick carries; onKick discards the result when no JSON was
        // attached.
        WebSocketData ret = new WebSocketData();
        ret.setKickId(info.kickId);
        ret.setDeviceId(info.targetId);
        JSONObject json = info.getJson();
        if (json != null) {
            // リクエストがJSON型
            CameraLogger.logTrace("Param Type is JSON");
            ret.setRequestJson(json);
        }
        byte[] binary = info.getAllBinary();
        if (binary != null) {
            // リクエストがBinaryType
            CameraLogger.logTrace("Param Type is BINARY");
            ret.setBinaryPayload(binary);
        }
        return ret;
    }

    private void setKickCounter(int counter) {
        synchronized (stateLock) {
            this.kickCounter = counter;
        }
    }

    /**
     * レスポンスとノーティフのハンドリング
     *
     * @param data
     */
    private void parseMessageType(WebSocketData data) {
        // Classifies an incoming message from its JSON: a "response" key sets result code 2 and a
        // "notify" key result code 3, each also supplying the request code (0 if not an int),
        // while seqNo defaults to -1. For example {"seqNo":7,"response":100} becomes sequence 7,
        // result code 2, request code 100. With neither key the result code is left unchanged, and
        // onKick then passes the message on as a notify.
        JSONObject json = data.getRequestJson();
        if (json != null) {
            // JSONからSeqNo.を抜き出す。
            int seqNo = json.optInt("seqNo", -1);
            data.setSequenceNo(seqNo);

            // requestcode設定。
            if (json.has("response")) {
                // リクエストがレスポンスのとき。
                data.setResultCode(2);
                data.setRequestCode(json.optInt("response", 0));
            } else if (json.has("notify")) {
                // リクエストがノーティフのとき。
                data.setResultCode(3);
                data.setRequestCode(json.optInt("notify", 0));
            } else {
                CameraLogger.logWarn("Unexpected data type. JSON:" + json.toString());
            }
        }
    }

    /**
     * Used by the request thread to hand a failed 30201 request back to listeners for resending
     * instead of re-queuing it itself.
     */
    private void notifyWebSocketData(WebSocketData data) {
        // WebSocketData通知
        if (listeners != null && !listeners.isEmpty()) {
            for (ItemListEditor listener : listeners) {
                listener.onWebSocketData(data);
            }
        }
    }

    /**
     * 指定されたノーティ―を処理するリスナーがいるかどうかを問い合わせる
     * @param data
     * @return いる:true, いない:false
     */
    private boolean isHandledByListeners(WebSocketData data) {
        // Returns true if any listener claims the message; the loop does not stop at the first
        // claim, so every listener's handlesNotify is still called. A true result for an in-flight
        // sent request holds back further sends to the same device in RequestQueue.poll.
        boolean ret = false;
        if (listeners != null && !listeners.isEmpty()) {
            for (ItemListEditor listener : listeners) {
                if (listener.handlesNotify(data)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Raised from onProgress whenever a kick result arrives for a known sent or notify request,
     * before its success or failure is handled.
     */
    private void notifyDeviceEvent(String deviceId) {
        if (listeners != null && !listeners.isEmpty()) {
            for (ItemListEditor listener : listeners) {
                listener.onDeviceEvent(deviceId);
            }
        }
    }

    /**
     * リクエスト送信スレッドの生成。
     */
    private void startRequestThread() {
        // Runs only under stateLock from sendRequest, and an existing thread is reused, so one
        // RequestThread serves at a time. running is set before start so the loop's first check
        // does not end the thread at once. After terminate or disconnect null the field, the next
        // send builds a fresh thread with an empty queue and empty maps.
        if (requestThread != null) {
            return;
        }
        requestThread = new RequestThread();
        requestThread.setRunning(true);
        requestThread.setPaused(false);
        requestThread.start();
        requestThread.setName("WebSocketRequestThread");
    }

    /**
     * キープアライブ用コマンド送信
     *
     * @param deviceId
     */
    private void notifyKeepAlive(String deviceId) {
        // Reached only from MonitorHandler's keep-alive message while connected; the listeners
        // decide what to send for the device.
        if (listeners != null && !listeners.isEmpty()) {
            for (ItemListEditor listener : listeners) {
                listener.onKeepAlive(deviceId);
            }
        }
    }

    /**
     * 不具合解析用のアプリ・端末情報文字列を返す
     *
     * @return
     */
    private String buildExtraInfo() {

        // The version is looked up once and cached; a failed lookup stores "unknown", which also
        // stops later lookups because the field is then non-empty. The result reads Extra info :
        // followed by app version, OS release and product, comma separated, with the model in
        // parentheses.
        if (appVersion.equals("")) {
            ModelInterface model = ModelInterface.getInstance();
            PackageManager pm = model.getAppContext().getPackageManager();

            // アプリのバージョン
            try {
                appVersion = pm.getPackageInfo(model.getAppContext()
                                .getPackageName(), 0
                ).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                CameraLogger.logTrace("get aplication version error.");
                appVersion = "unknown";
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append(" Extra info : ");
        builder.append(appVersion);
        builder.append(" , ");
        builder.append(Build.VERSION.RELEASE);
        builder.append(" , ");
        builder.append(Build.PRODUCT);
        builder.append("(");
        builder.append(Build.MODEL);
        builder.append(")");

        return builder.toString();
    }

    @Override
    public void onStatus(final int status) {
        CameraLogger.logTrace("onWssChangeStatus status = " + status);
        // ネットワーク切断時には送信待ち・応答待ちリクエスト削除
        if (status == 1) {
            // On status 1 the waiting queue and the sent and notify records are cleared, except
            // requests 30101 and 30103 (see clearPending), so later results and responses no
            // longer match them; any thread waiting on waitLock is then released.
            synchronized (stateLock) {
                if (requestThread != null) {
                    requestThread.clearPending();
                    requestThread.releaseWait();
                }
            }
        }
        // Listeners get the status only after that cleanup, so a listener that resends in reaction
        // finds the old entries already gone.
        if (listeners != null && !listeners.isEmpty()) {
            for (ItemListEditor listener : listeners) {
                listener.onStatusChanged(status);
            }
        }
    }

    /**
     * Handles the kick result for an item the request thread sent, looking the kick id up first
     * among sent requests and then among notify requests. For a sent request, a non-zero result
     * drops it, cancels its timeout and reports it on the stream, while result 0 leaves it waiting
     * for its response; both then reach onCompleted. A notify request is resolved entirely here
     * and returns without onCompleted, as does an unknown kick id. With no request thread,
     * listeners get onCompleted with a null request.
     */
    @Override
    public void onProgress(int kickId, int resultCode) {
        CameraLogger.logTrace("kickId = " + kickId);
        CameraLogger.logTrace("resultCode = " + resultCode);
        WebSocketData s = null;
        WebSocketData n = null;
        // The whole lookup and cleanup runs under stateLock, so terminate or disconnect cannot
        // null requestThread midway; the listener callbacks inside also run while the lock is
        // held.
        synchronized (stateLock) {
            if (requestThread != null) {
                s = requestThread.getSentRequest(kickId);
                if (s != null) {
                    notifyDeviceEvent(s.getDeviceId());
                    // 送信キューにあるか判定
                    if (resultCode != 0) {
                        // 送信エラー
                        requestThread.removeSentRequest(kickId);
                        // The timeout task is found by the request's sequence number, because the
                        // task holds a copy of the request.
                        requestThread.cancelTimeout(s);
                        requestThread.releaseWait();
                        s.setWebsocketResult(resultCode);
                        notifyStreamListeners(s, SocketEvents.MessageType.RESPONSE);
                    }
                } else {
                    CameraLogger.logTrace("notifydata is not callback.");
                    // 送信済みノーティフの結果処理
                    n = requestThread.getNotifyRequest(kickId);
                    if (n != null) {
                        notifyDeviceEvent(n.getDeviceId());
                        if (resultCode == 0) {
                            // ジオフェンス通知コマンドの送信成功の場合の処理
                            if (n.getRequestCode() == 30005) {
                                // ログ情報（通知コマンド受信）
                                try {
                                    JSONObject jsonObject = n.getRequestJson();
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // Expects data.inArea in the sent JSON: 1 logs Enter, any
                                    // other value logs Exit, and a missing field only prints the
                                    // JSONException.
                                    int inArea = data.getInt("inArea");
                                    String message = (inArea == 1) ? "[Success] Enter" : "[Success] Exit";
                                    LogUploadHelper.instance().logGeofenceNotice(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (listeners != null && !listeners.isEmpty()) {
                                for (ItemListEditor listener : listeners) {
                                    listener.onRequestSucceeded(n.getDeviceId());
                                    // 送信キューに一致するコマンドがあるか判定する
                                    WebSocketData cancel = listener.findCancelRequest(n, requestThread.snapshotSentRequests());
                                    if (cancel != null) {
                                        CameraLogger.logWarn("cancel reqest " + n.toString());
                                        CameraLogger.logWarn("sent cancel reqest. delete is " + cancel.toString());
                                        requestThread.cancelTimeout(cancel);
                                        requestThread.removeSentRequest(cancel.getKickId());
                                    }
                                }
                            }

                        } else {
                            // ジオフェンス通知コマンドの送信エラー
                            if (n.getRequestCode() == 30005) {
                                // retryCount counts resends already made and getSendCount is the
                                // cap. With a cap of 2, failures at counts 0 and 1 trigger
                                // onNotifyRetry, and the third failure falls through to the error
                                // handling below.
                                int retryCount = n.getRetryCount();
                                CameraLogger.logTrace("Geofence ServerError retry = " + retryCount);
                                // 送信リクエストのリトライ回数がMaxを超えていないかチェック
                                if (retryCount < n.getSendCount()) {
                                    // onNotifyRetryへ通知
                                    n.setRetryCount(retryCount + 1);
                                    for (ItemListEditor listener : listeners) {
                                        listener.onNotifyRetry(n);
                                    }
                                    // Returning here skips removeNotifyRequest, so the entry stays
                                    // under this kick id while the listeners retry it.
                                    return;
                                }
                            }
                            CameraLogger.logWarn("notifydata did not arrive.");
                            // ログ出力
                            if (n.getRequestCode() == 30005) {
                                String message = "[Error] resultCode=" + resultCode;
                                LogUploadHelper.instance().logGeofenceNotice(message);
                            }
                            // AppがBackgroundの場合はキープアライブ予約を解除し、Foregroundでキープアライブの場合は無視する
                            if (!CameraSettings.getInstance().isAppForeground()) {
                                // In the background the device's keep-alive schedule is cancelled
                                // after a failed notify. In the foreground a failed 30001 notify
                                // is dropped without onRequestFailed, and any other code falls
                                // through to onRequestFailed.
                                requestThread.removeKeepAliveTask(n.getDeviceId());
                            } else if (n.getRequestCode() == 30001) {
                                CameraLogger.logWarn("Ignore ID_NOTIFY_KEEP_ALIVE. resultCode=" + resultCode + " DeviceId=" + n.getDeviceId());
                                requestThread.removeNotifyRequest(kickId);
                                return;
                            }
                            if (listeners != null && !listeners.isEmpty()) {
                                for (ItemListEditor listener : listeners) {
                                    listener.onRequestFailed(n.getDeviceId());
                                }
                            }
                        }
                        // Reached after success and after a final failure; only the retry path and
                        // the foreground 30001 path return earlier.
                        requestThread.removeNotifyRequest(kickId);
                    }
                    return;
                }
            }
        }
        if (listeners != null && !listeners.isEmpty()) {
            for (ItemListEditor listener : listeners) {
                // s is the sent request whose result arrived, or null when no request thread
                // exists.
                listener.onCompleted(resultCode, s);
            }
        }
    }

    /**
     * Callable from any thread. Under stateLock it creates the request thread if needed, appends
     * data to the queue and clears the paused flag. If 80 items are already waiting, data is
     * dropped with only a log entry. enqueue wakes the thread through queueLock.
     */
    @Override
    public void sendRequest(WebSocketData data) {
        CameraLogger.logTrace("sendRequest requestCode = " + data.getRequestCode());
        CameraLogger.logTrace("sendRequest seqno = " + data.getSequenceNo());
        synchronized (stateLock) {
            startRequestThread();
            requestThread.enqueue(data);
            requestThread.setPaused(false);
        }
    }

    /**
     * Entry point for messages pushed by the server. A response is paired with the sent request
     * that has the same sequence number: that request's timeout is cancelled, its JSON is attached
     * as the response JSON, its entry is removed, the queue thread is woken and the response takes
     * over its kick id. Unmatched responses, and responses arriving after the request thread is
     * gone, are dropped. Every other message is passed on as a notify.
     */
    @Override
    public void onKick(WssKickReqInfo info) {
        CameraLogger.logTrace("onWssReceiveKickRequest");
        CameraLogger.logTrace("paramNum = " + info.paramNum);
        CameraLogger.logTrace("kickId = " + info.kickId);
        // WssKickReqInfoをWebSocketDataへ変換しそれぞれを登録する。
        WebSocketData data = buildRequest(info);

        // Binary-only kicks are discarded here, since classification and dispatch both read the
        // JSON.
        if (data.getRequestJson() == null) {
            CameraLogger.logError("json is null.");
            return;
        }

        // レスポンスとノーティフの判断
        parseMessageType(data);

        CameraLogger.logTrace("seqNo = " + data.getSequenceNo());
        // 取得したリクエストに対しレスポンスのものである場合
        if (data.getResultCode() == 2) {
            // 既存キューとの突き合わせ
            synchronized (stateLock) {
                if (requestThread == null) {
                    CameraLogger.logInfo("websocket was terminated.");
                    return;
                }
                WebSocketData sent = requestThread.findSentRequestBySeq(data.getSequenceNo());
                if (sent == null) {
                    CameraLogger.logInfo("recieved response unkonwn. seqno unmatch.");
                    CameraLogger.logInfo("response code = " + data.getRequestCode());
                    CameraLogger.logInfo("seq no = " + data.getSequenceNo());
                    return;
                } else {
                    CameraLogger.logTrace("request has recieved response.");
                    // A request claimed by a listener makes RequestQueue.poll hold back further
                    // sends to its device; removing its entry below and calling wakeIfQueued lets
                    // those sends go out.
                    if (isHandledByListeners(sent)) {
                        requestThread.releaseWait();
                    }
                    requestThread.cancelTimeout(sent);
                    // レスポンスに送信時要求コマンドコードをセット
                    data.setResponseJson(sent.getRequestJson());
                    requestThread.removeSentRequest(sent.getKickId());
                    requestThread.wakeIfQueued();
                    data.setKickId(sent.getKickId());
                }
            }
        }

        // 対象の送信コマンド毎キューとの突き合わせが完了されたWebSocketDataから
        // 以下のロジックが装備されているモジュールに対しイベントハンドリングを行う
        int kickId = data.getRequestJson().optInt("result", -1);
        // The int given as the first argument to the response callbacks is the JSON "result"
        // field, -1 if absent, not a kick id. Result code 2 goes out as a response; any other
        // result code, including an unclassified message, goes out as a device notify.
        if (listeners != null && !listeners.isEmpty()) {
            for (ItemListEditor listener : listeners) {
                // レスポンスノーティファイの判断
                if (data.getResultCode() == 2) {
                    notifyResponse(kickId, data);
                    listener.onResponseReceived(kickId, data);
                } else {
                    notifyStreamListeners(data, SocketEvents.MessageType.DEVICE_NOTIFY);
                    listener.onNotify(data);
                }
            }
        }
    }

    /**
     * Only the device's keep-alive schedule is cancelled; its queued and sent requests stay until
     * removeDeviceRequests is called.
     */
    @Override
    public void deregisterDevice(String deviceId) {
        CameraLogger.logTrace("deregistration deviceId = " + deviceId);
        // ペアリング解除時にはキープアライブ予約を解除
        synchronized (stateLock) {
            if (requestThread != null) {
                requestThread.cancelKeepAlive(deviceId);
            }
        }
    }

    /**
     * There is no duplicate check, so a listener added twice receives every event twice.
     */
    @Override
    public boolean addListener(ItemListEditor listener) {
        if (listeners == null) {
            listeners = new ArrayList<ItemListEditor>();
        }
        return listeners.add(listener);
    }

    /**
     * Checks only the waiting queue, matching both device id and request code; requests already
     * sent are covered by hasPendingCommand.
     */
    @Override
    public boolean hasPendingRequest(String uuid, int requestCommand) {
        synchronized (stateLock) {
            if (requestThread == null) {
                return false;
            }
            return requestThread.hasRequest(uuid, requestCommand);
        }
    }

    /**
     * While connected it returns true without contacting the server. Otherwise the bridge
     * registers itself with RemoteManagerInterface and opens the connection, and a null uuid
     * yields false. wssKickController exists only after initialize has run.
     */
    @Override
    public boolean connectDevice(String pairingId, String uuid) {
        CameraLogger.logTrace("connect deviceId = " + uuid);
        if (connected) {
            CameraLogger.logTrace("connected");
            return true;
        }
        boolean ret = wssKickController.addTargetWithKey(pairingId, uuid);
        CameraLogger.logTrace("connect is " + ret);
        return ret;
    }

    /**
     * Copies the ids in order into an array and installs them as the receive filter through the
     * bridge's addTargets, which calls wssSetReceiveFilter; an empty list passes an empty array.
     */
    @Override
    public boolean connectDevices(List<String> uuids) {
        CameraLogger.logTrace("connect device count = " + uuids.size());
        String[] targets = new String[uuids.size()];
        for (int i = 0; i < uuids.size(); i++) {
            CameraLogger.logTrace("set deviceId = " + uuids.get(i));
            targets[i] = uuids.get(i);
        }
        boolean ret = wssKickController.addTargets(targets);
        CameraLogger.logTrace("set is " + ret);
        return ret;
    }

    /**
     * The bridge is created only on the first call. Every call resets connected and the kick
     * counter and starts a new HandlerThread, replacing handler, so timeout and keep-alive
     * messages posted afterwards are handled on the new thread.
     */
    @Override
    public void initialize() {
        CameraLogger.logTrace( "initialize");
        if (wssKickController == null) {
            wssKickController = new RemoteManagerBridge();
            wssKickController.setListener(this);
        }
        connected = false;
        setKickCounter(0);

        HandlerThread monitorThread = new HandlerThread("ScheduleExec");
        monitorThread.start();
        handler = new MonitorHandler(monitorThread.getLooper());
    }

    /**
     * True while any sent or notify record exists for the device; items still waiting in the queue
     * do not count.
     */
    @Override
    public boolean hasPendingDevice(String uuid) {
        synchronized (stateLock) {
            if (requestThread == null) {
                return false;
            }
            return requestThread.hasRequestForDevice(uuid);
        }
    }

    /**
     * Checks only sentRequests, the requests still waiting for a response, for this device and
     * command code.
     */
    @Override
    public boolean hasPendingCommand(String uuid, int commandCode) {
        synchronized (stateLock) {
            if (requestThread == null) {
                return false;
            }
            return requestThread.hasSentRequest(uuid, commandCode);
        }
    }

    /**
     * Under stateLock the thread is paused and stopped, its queue, records and scheduled tasks are
     * cleared, waiters are released, and the field is nulled so the next sendRequest starts
     * afresh. The bridge's isConnected called here forwards to
     * RemoteManagerInterface.wssTerminate, and its result is ignored.
     */
    @Override
    public void terminate() {
        synchronized (stateLock) {
            CameraLogger.logTrace( "terminate");
            if (requestThread != null) {
                requestThread.setPaused(true);
                requestThread.setRunning(false);
                requestThread.reset();
                requestThread.interrupt();
                requestThread = null;
            }
            connected = false;
            wssKickController.isConnected();
        }
    }

    /**
     * The bridge's addTarget forwards to wssSecureClearSession for this uuid.
     */
    @Override
    public boolean clearSession(String uuid) {
        boolean ret = wssKickController.addTarget(uuid);
        CameraLogger.logTrace("clear is " + ret);
        return ret;
    }

    /**
     * Performs the same local teardown as terminate, but ends with the bridge's isReady, which
     * calls wssReconnect instead of wssTerminate.
     */
    @Override
    public void disconnect() {
        synchronized (stateLock) {
            CameraLogger.logTrace( "disconnect");
            if (requestThread != null) {
                requestThread.setPaused(true);
                requestThread.setRunning(false);
                requestThread.reset();
                requestThread.interrupt();
                requestThread = null;
            }
            connected = false;
            wssKickController.isReady();
        }
    }

    /**
     * Records a device id once; the scan goes through the whole list even after a match. Called by
     * the bridge when the library reports an SSL error.
     */
    @Override
    public void onSslError(String uuid) {
        CameraLogger.logTrace("Ssl Error deviceId = " + uuid);

        // 既に同一IDが登録されていない場合追加
        synchronized (sslErrorLock) {
            boolean isExist = false;
            for (String sslErrorDevice : sslErrorDeviceIds) {
                if (TextUtils.equals(sslErrorDevice, uuid)) {
                    isExist = true;
                }
            }
            if (!isExist) {
                sslErrorDeviceIds.add(uuid);
            }
        }
    }

    @Override
    public boolean isConnected() {
        CameraLogger.logTrace("connect is " + connected);
        return connected;
    }

    /**
     * リスト中のデバイスIDがSSLエラーリストにあれば、それを削除しtrueを返す。
     * リスト中のデバイスIDがエラーリストに存在しない場合、何もせずfalseを返す。
     * @return   true:一覧に存在し削除 false:一覧になかった
     */
    public boolean removeSslError(String targetId) {
        // The request thread calls this before each send, and on true it calls addTarget, which is
        // wssSecureClearSession, for that device before sending.
        synchronized (sslErrorLock) {
            String removeId = null;
            for (String sslErrorId : sslErrorDeviceIds) {
                if (TextUtils.equals(sslErrorId, targetId)) {
                    removeId = sslErrorId;
                }
            }
            if (removeId != null) {
                CameraLogger.logTrace("Ssl Error deviceId = " + targetId);
                sslErrorDeviceIds.remove(removeId);
                return true;
            }
            return false;
        }
    }

    /**
     * Performs the same cleanup onStatus does for status 1, but without releasing waiters or
     * notifying listeners.
     */
    @Override
    public void clearQueue() {
        synchronized (stateLock) {
            if (requestThread != null) {
                requestThread.clearPending();
            }
        }
    }

    /**
     * Removes the device's sent requests and their timeouts, leaving queued items, notify records
     * and keep-alives in place.
     */
    @Override
    public void removeDeviceRequests(String deviceId) {
        synchronized (stateLock) {
            if (requestThread != null) {
                requestThread.removeDeviceRequests(deviceId);
            }
        }
    }

    /**
     * Wraps once the counter exceeds 30000: at 30000 it returns 30001, and the next call resets to
     * 0 and returns 1, so ids run from 1 to 30001.
     */
    @Override
    public int nextKickId() {
        if (kickCounter > 30000) {
            kickCounter = 0;
        }
        return ++kickCounter;
    }

    /**
     * Adapter between the WssKickController interface and the RemoteManagerInterface singleton,
     * and also the library's callback listener. Each incoming callback is relayed to the
     * registered WssKickListeners, here only the enclosing NetworkMonitor. The interface method
     * names do not describe the library calls they make, so check each method's forwarding target.
     */
    private class RemoteManagerBridge implements WssKickController, RemoteManagerInterfaceListener {
        private final List<WssKickListener> kickListeners = new ArrayList<WssKickListener>();

        @Override
        public int kick(WssKickReqInfo info) {
            return RemoteManagerInterface.getInstance().wssSendKickRequest(info);
        }

        @Override
        public void setListener(WssKickListener kickListener) {
            // Remove-then-add keeps each listener in the list once and moves a re-registered one
            // to the end; null is ignored.
            if (kickListener != null) {
                kickListeners.remove(kickListener);
                kickListeners.add(kickListener);
            }
        }

        @Override
        public boolean isConnected() {
            return RemoteManagerInterface.getInstance().wssTerminate();
        }

        @Override
        public boolean addTarget(String uuid) {
            return RemoteManagerInterface.getInstance().wssSecureClearSession(uuid);
        }

        @Override
        public boolean addTargetWithKey(String pairingId, String uuid) {
            if (uuid == null) {
                return false;
            }
            RemoteManagerInterface instance = RemoteManagerInterface.getInstance();
            // The bridge registers for library callbacks on each connect attempt, before
            // wssConnect is called, so callbacks from that connection reach it.
            instance.addListener(this);
            return instance.wssConnect(pairingId, uuid);
        }

        @Override
        public boolean addTargets(String[] targets) {
            return RemoteManagerInterface.getInstance().wssSetReceiveFilter(targets);
        }

        @Override
        public boolean isReady() {
            return RemoteManagerInterface.getInstance().wssReconnect();
        }

        /**
         * The relay and Viana callbacks are required by RemoteManagerInterfaceListener but take no
         * action here.
         */
        @Override
        public void onTcpRelayConnected() {

        }

        @Override
        public void onTcpRelayDisconnected(int reasonCode) {

        }

        @Override
        public void onVianaConnectResult(int channelId, int resultCode) {

        }

        @Override
        public void onWssChangeStatus(int status) {
            // Status 3 marks the link up, and status 1 leaves the flag as it is; both push a null
            // INITIALSIZE event to the stream. Every other status marks the link down without a
            // stream event. The flag is updated before onStatus, so listeners already see the new
            // value through isConnected.
            switch(status) {
                case 3:
                    connected = true;
                    notifyStreamListeners(null, SocketEvents.MessageType.INITIALSIZE);
                    break;
                case 1:
                    notifyStreamListeners(null, SocketEvents.MessageType.INITIALSIZE);
                    break;
                default:
                    connected = false;
                    break;
            }
            for (WssKickListener listener : kickListeners) {
                listener.onStatus(status);
            }
        }

        /**
         * Server-pushed kicks go to onKick and kick results to onProgress, on the library's
         * callback thread.
         */
        @Override
        public void onWssReceiveKickRequest(WssKickReqInfo info) {
            for (WssKickListener listener : kickListeners) {
                listener.onKick(info);
            }
        }

        @Override
        public void onWssReceiveKickResponse(int kickId, int resultCode) {
            for (WssKickListener listener : kickListeners) {
                listener.onProgress(kickId, resultCode);
            }

        }

        /**
         * SSLエラーを受け取ったデバイスIDを保持し、リスナーに通知する
         * @param deviceId   SSLエラーを受け取ったデバイスのID
         */
        @Override
        public void onWssReceiveSslError(String deviceId) {
            // The device is first recorded through onSslError so the request thread clears its
            // session on the next send, and then the listeners are told.
            CameraLogger.logInfo("Receive ssl error. [" + deviceId + "]");
            onSslError(deviceId);
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            for (ItemListEditor listener : listeners) {
                listener.onSslError(deviceId);
            }
        }
    }

    /**
     * Single worker that drains RequestQueue and tracks what is in flight: sentRequests (awaiting
     * responses, keyed by kick id, in send order), notifyRequests (no response expected),
     * timeoutTasks and keepAliveTasks. sentLock guards both maps and both task lists, queueLock is
     * what the loop waits on, and RequestQueue synchronizes on itself. running and paused are
     * plain fields written from other threads.
     */
    private class RequestThread extends Thread {
        private boolean running = false;
        private boolean paused = false;
        private RequestQueue queue = new RequestQueue();
        private LinkedHashMap<Integer, WebSocketData> sentRequests = new LinkedHashMap<Integer, WebSocketData>();
        private LinkedHashMap<Integer, WebSocketData> notifyRequests = new LinkedHashMap<Integer, WebSocketData>();
        private final Object queueLock = new Object();
        private final Object sentLock = new Object();
        private final Object waitLock = new Object();
        /**
         * Shared clock object used by the loop, checkResponseTimeout and reserveKeepAlive to read
         * the wall-clock time in milliseconds.
         */
        private Time time = new Time();
        private List<TimeoutTask> timeoutTasks = new ArrayList<TimeoutTask>();
        private List<KeepAliveTask> keepAliveTasks = new ArrayList<KeepAliveTask>();

        /**
         * 送信済みリクエストを取得する。
         * @param kickId
         * @return
         */
        private WebSocketData getSentRequest(int kickId) {
            synchronized (sentLock) {
                if (sentRequests.size() == 0) {
                    return null;
                }
                return sentRequests.get(kickId);
            }
        }

        /**
         * 送信済みリクエスト登録。
         * @param kickId
         * @param data
         */
        private void putSentRequest(int kickId, WebSocketData data) {
            synchronized (sentLock) {
                sentRequests.put(kickId, data);
            }
        }

        /**
         * 送信リクエストの登録。
         *
         * @param data
         */
        private void enqueue(WebSocketData data) {
            // The item is added under the queue's own monitor, then queueLock is notified so a
            // loop waiting up to 20 s wakes at once; an item dropped because the queue is full
            // still triggers the wake.
            queue.add(data);
            synchronized (queueLock) {
                queueLock.notifyAll();
            }
        }

        private void cancelKeepAlive(String devId) {
            removeKeepAliveTask(devId);
        }

        /**
         * Stopping also wakes the loop, so it sees the flag without waiting out the 20 s wait.
         */
        private void setRunning(boolean running) {
            this.running = running;
            if (!running) {
                wakeUp();
            }
        }

        /**
         * 送信済みリクエストからseqNOでリクエストデータを取得する。
         *
         * @param seqNo
         * @return
         */
        private WebSocketData findSentRequestBySeq(int seqNo) {
            // Linear scan in send order that returns the first entry with that sequence number;
            // the second lookup by kick id returns the same object the scan found.
            synchronized (sentLock) {
                if (sentRequests.size() == 0) {
                    return null;
                }
                for (WebSocketData data : sentRequests.values()) {
                    if (data.getSequenceNo() == seqNo) {
                        int kickId = data.getKickId();
                        return sentRequests.get(kickId);
                    }
                }
            }
            return null;
        }

        /**
         * 送信中ノーティフリクエスト登録。
         *
         * @param kickId
         * @param data
         */
        private void putNotifyRequest(int kickId, WebSocketData data) {
            synchronized (sentLock) {
                notifyRequests.put(kickId, data);
            }
        }

        /**
         * Bypasses the 80-item cap of add, so a retried item always gets back in, at the head of
         * the queue.
         */
        private void enqueueFirst(WebSocketData data) {
            queue.addFirst(data);
            synchronized (queueLock) {
                queueLock.notifyAll();
            }
        }

        /**
         * Pausing wakes the loop. With items queued the loop then exits, and with an empty queue
         * it just waits again.
         */
        private void setPaused(boolean paused) {
            this.paused = paused;
            if (paused) {
                wakeUp();
            }
        }

        /**
         * 送信済みリクエスト・ノーティフ内にuuidと一致するものがあればtrueを返す
         *
         * @param uuid UUID
         * @return いる:true, いない:false
         */
        private boolean hasRequestForDevice(String uuid) {
            // Both maps are checked under one hold of sentLock, so a request cannot slip between
            // them during the check.
            synchronized (sentLock) {
                if (sentRequests.size() > 0) {
                    for (WebSocketData data : sentRequests.values()) {
                        if (TextUtils.equals(data.getDeviceId(), uuid)) {
                            CameraLogger.logTrace("hasSentQueue request = " + data.toString());
                            return true;
                        }
                    }
                }
                if (notifyRequests.size() > 0) {
                    for (WebSocketData data : notifyRequests.values()) {
                        if (TextUtils.equals(data.getDeviceId(), uuid)) {
                            CameraLogger.logTrace("hasNotifyQueue notify = " + data.toString());
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * キック要求の発行
         *
         * @param data
         * @return
         */
        private int sendKickRequest(WebSocketData data) {
            // The library request is built from the request JSON alone and aimed at the device id.
            // The library's result is returned, and the caller treats 0 as sent.
            CameraLogger.logTrace("sendKickRequest requestNo = " + data.getRequestCode());
            CameraLogger.logTrace("sendKickRequest seqNo = " + data.getSequenceNo());
            CameraLogger.logTrace("sendKickRequest json = " + data.getRequestJson().toString());

            CameraLogger.logTrace("sendKickRequest debugInfo = " + buildExtraInfo());

            // WebSocketDataからWssKickReqInfoを作成する。
            WssKickReqInfo info = WssKickReqInfo.createKickReqInfo(data.getRequestJson(), true);
            // WssKickReqInfoにターゲットをsetする。
            info.targetId = data.getDeviceId();

            // API送信。戻り値が-1の間はリトライする。
            int result = 0;
            int count = 0;
            // A result of -1 is retried every 300 ms with no upper bound. After the 100th failure,
            // about 30 s in, a reconnect is requested once through isReady and the retries
            // continue. An interrupt during a sleep only ends that sleep.
            do {
                result = wssKickController.kick(info);
                if (-1 == result) {
                    count++;
                    if (count == 100) {
                        CameraLogger.logWarn("wssSendKickRequest is time out. device id = " + info.targetId);
                        wssKickController.isReady();
                    }
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                        /* PASS */
                    }
                }
            } while (-1 == result);
            // The library assigns the kick id during the call; copying it into data lets
            // onProgress and the maps find this request later.
            data.setKickId(info.kickId);
            notifyStreamListeners(data, SocketEvents.MessageType.REQUEST);
            return result;
        }

        /**
         * Called after a response frees a device, so items that poll held back are tried again
         * without waiting out the 20 s wait.
         */
        private void wakeIfQueued() {
            if (queue == null || queue.size() == 0) {
                return;
            }
            synchronized (queueLock) {
                queueLock.notifyAll();
            }
        }

        /**
         * 送信済みリクエストから指定したIDのリクエストを除外する。
         *
         * @param kickId
         */
        private void removeSentRequest(int kickId) {
            synchronized (sentLock) {
                if (sentRequests.size() == 0) {
                    return;
                }
                sentRequests.remove(kickId);
            }
        }

        /**
         * Only the first task for the device is removed; the break right after removal keeps the
         * for-each loop from moving on over the changed list.
         */
        private void removeKeepAliveTask(String deviceId) {
            synchronized (sentLock) {
                // 呼び出し中である場合はキャンセルする
                for (KeepAliveTask task : keepAliveTasks) {
                    if (task.getDeviceId().contentEquals(deviceId)) {
                        mainHandler.removeCallbacks(task.getTask());
                        keepAliveTasks.remove(task);
                        break;
                    }
                }
            }
        }

        /**
         * 送信済みノーティフリクエストからkickIdで指定したリクエストを返す。
         *
         * @param kickId KickID
         * @return
         */
        private WebSocketData getNotifyRequest(int kickId) {
            synchronized (sentLock) {
                if (notifyRequests.size() == 0) {
                    return null;
                }
                return notifyRequests.get(kickId);
            }
        }

        /**
         * 指定IDに対して発行されたリクエストをこの送信リストから削除
         *
         * @param deviceId
         */
        private void removeDeviceRequests(String deviceId) {
            // Matches are collected under sentLock and removed afterwards, because
            // removeSentRequest and cancelTimeout take sentLock themselves and the map must not
            // change during the for-each.
            List<WebSocketData> removeList = new ArrayList<WebSocketData>();
            synchronized (sentLock) {
                if (sentRequests.size() == 0) {
                    return;
                }
                for (WebSocketData data : sentRequests.values()) {
                    if (TextUtils.equals(data.getDeviceId(), deviceId)) {
                        removeList.add(data);
                    }
                }
            }
            for (WebSocketData data : removeList) {
                CameraLogger.logTrace("delete que. kickid = " + data.getKickId());
                removeSentRequest(data.getKickId());
                cancelTimeout(data);
            }
        }

        /**
         * 送信済みリクエストがあるかどうかを返す
         */
        private boolean hasSentRequests() {
            synchronized (sentLock) {
                return !(sentRequests.size() == 0);
            }
        }

        /**
         * リクエストがレスポンスを要求するかどうかを返す
         *
         * @param data WebSocketData
         * @return true-要求する false-要求しない
         */
        private boolean expectsResponse(WebSocketData data) {
            // Outgoing data with result code 0 is tracked as a request that needs a response; any
            // other code makes it a notify record with no timeout.
            return data.getResultCode() == 0;
        }

        private void wakeUp() {
            synchronized (queueLock) {
                queueLock.notifyAll();
            }
        }

        /**
         * 送信済みノーティフリクエストから指定したIDのリクエストを除外する。
         */
        private void removeNotifyRequest(int kickId) {
            synchronized (sentLock) {
                if (notifyRequests.size() == 0) {
                    return;
                }
                notifyRequests.remove(kickId);
            }
        }

        /**
         * タイムアウト監視の登録。
         *
         * @param data
         */
        private void scheduleTimeout(WebSocketData data) {
            // The task holds a copy of data and fires after data's timeout on mainHandler's
            // thread, then hands off to MonitorHandler, which finds the live entry by sequence
            // number.
            TimeoutTask timeoutTask = new TimeoutTask();
            timeoutTask.setRequest(data);
            mainHandler.postDelayed(timeoutTask.getTask(),
                    data.getTimeoutMs());

            synchronized (sentLock) {
                timeoutTasks.add(timeoutTask);
            }
        }

        /**
         * 解放処理。
         */
        private void releaseWait() {
            // Wakes any thread waiting on waitLock; called after responses, send errors, timeouts,
            // disconnect status and resets.
            synchronized (waitLock) {
                CameraLogger.logTrace("wait end.");
                waitLock.notifyAll();
            }
        }

        /**
         * Matches on sequence number because the task holds a copy, not the original. Only the
         * first matching task is removed, and the break stops iteration once the list has changed.
         */
        private void cancelTimeout(WebSocketData data) {
            synchronized (sentLock) {
                if (timeoutTasks.size() == 0) {
                    return;
                }
                for (TimeoutTask task : timeoutTasks) {
                    if (task.getRequest().getSequenceNo() == data.getSequenceNo()) {
                        CameraLogger.logTrace("remove time out");
                        mainHandler.removeCallbacks(task.getTask());
                        timeoutTasks.remove(task);
                        break;
                    }
                }
            }
        }

        /**
         * 送信済みリクエストのスナップショットを取得する
         *
         * @return 送信済みリクエストのリスト
         */
        private List<WebSocketData> snapshotSentRequests(){
            // Returns null rather than an empty list when nothing is in flight, which poll treats
            // as no conflict. The returned list is a new copy, so it can be read after sentLock is
            // released even if the map changes.
            List<WebSocketData> ret = new ArrayList<WebSocketData>();
            synchronized (sentLock) {
                if (sentRequests.size() == 0) {
                    return null;
                }
                for (Map.Entry<Integer, WebSocketData> entry : sentRequests.entrySet()) {
                    ret.add(entry.getValue());
                }
            }
            return ret;
        }

        /**
         * Called from MonitorHandler when a timeout fires; data is the copy held by the
         * TimeoutTask, and the live entry is found by its sequence number. Below the send cap that
         * entry is re-enqueued with its retry count raised; at the cap listeners get onResponse
         * with result 4. Either way it leaves sentRequests, and a retried entry re-enters when
         * resent. With sendCount 1, the first timeout resends and the second reports 4. If the
         * response already arrived, the lookup fails and nothing happens.
         */
        private void checkResponseTimeout(WebSocketData data) {
            WebSocketData timeOut = null;
            synchronized (sentLock) {
                if (sentRequests.size() == 0) {
                    return;
                }
            }
            timeOut = findSentRequestBySeq(data.getSequenceNo());
            if (timeOut != null) {
                time.setToNow();
                // The elapsed time since sending is only logged; the retry decision depends solely
                // on the retry count.
                long interval = time.toMillis(false) - timeOut.getTimestamp();
                CameraLogger.logTrace("responseTimeOut seq no = " + data.getSequenceNo());
                CameraLogger.logTrace("responseTimeOut time out value = " + data.getTimeoutMs());
                CameraLogger.logTrace("responseTimeOut interval = " + interval);
                int retry = timeOut.getRetryCount();
                if (retry < timeOut.getSendCount()) {
                    CameraLogger.logTrace("responseTimeOut retry. max is " + timeOut.getSendCount());
                    CameraLogger.logTrace("responseTimeOut retrycount is " + retry);
                    timeOut.setRetryCount(retry + 1);
                    enqueue(timeOut);
                } else {
                    CameraLogger.logInfo("responseTimeOut time out NG.");
                    notifyResponse(4, timeOut);
                }
                removeSentRequest(timeOut.getKickId());
            }
        }

        /**
         * Schedules the device's keep-alive 20 s after data was sent: a send 5 s ago gives a 15 s
         * delay, one 25 s ago gives 0, and a timestamp in the future is clamped to a full 20 s. An
         * existing task for the device is reposted with the new delay rather than duplicated, so
         * each send to the device pushes its keep-alive back.
         */
        private void reserveKeepAlive(WebSocketData data) {
            time.setToNow();
            long passed = time.toMillis(false) - data.getTimestamp();
            if (passed < 0) {
                passed = 0;
            }
            long delay = 0;
            if (passed <= 20000L) {
                delay = 20000L - passed;
            }
            CameraLogger.logTrace("reserveKeepAlive DeviceId = " + data.getDeviceId());
            CameraLogger.logTrace("reserveKeepAlive delay = " + delay);
            if (data.getDeviceId() == null || data.getDeviceId().isEmpty()) {
                CameraLogger.logWarn("not reserved KeepAlive");
                return;
            }
            synchronized (sentLock) {
                if (keepAliveTasks.size() == 0) {
                    KeepAliveTask keepAliveTask = new KeepAliveTask();
                    keepAliveTask.setDeviceId(data.getDeviceId());
                    keepAliveTasks.add(keepAliveTask);
                    mainHandler.postDelayed(keepAliveTask.getTask(), delay);
                    return;
                }
                boolean isReserve = false;
                for (KeepAliveTask task : keepAliveTasks) {
                    if (data.getDeviceId().contentEquals(task.getDeviceId())) {
                        mainHandler.removeCallbacks(task.getTask());
                        mainHandler.postDelayed(task.getTask(), delay);
                        isReserve = true;
                    }
                }
                if (!isReserve) {
                    KeepAliveTask keepAliveTask = new KeepAliveTask();
                    keepAliveTask.setDeviceId(data.getDeviceId());
                    keepAliveTasks.add(keepAliveTask);
                    mainHandler.postDelayed(keepAliveTask.getTask(), delay);
                }
            }
        }

        /**
         * Drops queued items, both maps and every scheduled timeout and keep-alive callback, and
         * releases waiters; terminate and disconnect call it before discarding the thread
         * reference.
         */
        public void reset() {
            queue.clear();
            releaseWait();
            synchronized (sentLock) {
                sentRequests.clear();
                for (TimeoutTask task : timeoutTasks) {
                    mainHandler.removeCallbacks(task.getTask());
                }
                timeoutTasks.clear();
                for (KeepAliveTask keepAliveTask : keepAliveTasks) {
                    mainHandler.removeCallbacks(keepAliveTask.getTask());
                }
                keepAliveTasks.clear();
                notifyRequests.clear();
            }
        }

        public boolean hasRequest(String uuid, int reqCmd) {
            if (queue == null || queue.size() == 0) {
                return false;
            }
            return queue.hasRequest(uuid, reqCmd);
        }

        /**
         * 送信待ちキュー、送信済みリクエストを初期化する。
         * 30101、30103のリクエストは残す。
         */
        void clearPending() {
            // Entries with request codes 30101 and 30103 stay in both the queue and sentRequests,
            // along with their timeouts. All other queued and sent entries go, and every notify
            // record is dropped.
            queue.removeUnsupported();
            synchronized (sentLock) {
                if (sentRequests != null && sentRequests.size() != 0) {
                    Iterator<WebSocketData> it =
                            sentRequests.values().iterator();
                    while (it.hasNext()) {
                        WebSocketData data = it.next();
                        if (data.getRequestCode() == 30101
                                || data.getRequestCode() == 30103) {
                            continue;
                        }
                        it.remove();
                    }
                }
                notifyRequests.clear();
            }
        }

        /**
         * 送信済みリクエスト内にuuidとコマンドが一致するリクエストがあればtrueを返す
         *
         * @param uuid       UUID
         * @param reqCommand リクエストコマンド
         * @return いる:true, いない:false
         */
        public boolean hasSentRequest(String uuid, int reqCommand) {
            // Looks only at requests awaiting a response; both the command code and the device id
            // must match.
            synchronized (sentLock) {
                if (sentRequests != null && sentRequests.size() != 0) {
                    for (WebSocketData data : sentRequests.values()) {
                        if (data.getRequestCode() == reqCommand && TextUtils.equals(data.getDeviceId(), uuid)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public void run() {
            // Each pass first schedules a keep-alive for the previous send. It then waits if the
            // queue is empty or the last poll found nothing sendable, and otherwise sends the next
            // item unless paused, in which case the thread ends. Waits last up to 20 s or until
            // queueLock is notified, so held-back items are rechecked at least that often.
            WebSocketData oldData = null;
            // Set when poll returned null although items were queued; it forces one wait before
            // the next poll so the loop does not spin.
            boolean emptyReset = false;
            while (true) {
                if (!running) {
                    // Thread終了。
                    CameraLogger.logTrace("Thread End.");
                    break;
                }
                // 前回のリクエスト情報がNULLでない場合キープアライブ要求設定
                if (oldData != null) {
                    // Runs for the previous item whether its send succeeded or failed, and before
                    // the next wait, so the delay is measured from that item's send time.
                    reserveKeepAlive(oldData);
                    oldData = null;
                }

                if (queue.size() == 0 || (emptyReset)) {
                    // Wait実行。
                    synchronized (queueLock) {
                        try {
                            queueLock.wait(20000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    emptyReset = false;
                } else if (!paused) {
                    // RequestQueueから内容を取得。
                    WebSocketData data = queue.poll(snapshotSentRequests());
                    if (data != null) {
                        // A device that reported an SSL error has its secure session cleared once,
                        // just before the next send to it.
                        if (removeSslError(data.getDeviceId())) {
                            wssKickController.addTarget(data.getDeviceId());
                        }
                        // 取得出来た内容をAPIに渡す。
                        int kickResult = sendKickRequest(data);

                        // 送信時刻登録。
                        time.setToNow();
                        // The timestamp is taken after the send call returns, so the keep-alive
                        // delay counts from the end of the send, including any -1 retries.
                        data.setTimestamp(time.toMillis(false));
                        // ノーティフ時キープアライブ設定の為一時保持
                        oldData = data.copy();

                        if (kickResult == 0) {
                            int kickId = data.getKickId();

                            if (expectsResponse(data)) {
                                CameraLogger.logTrace("sent request kickId = " + kickId);
                                CameraLogger.logTrace("sent request seqno = " + data.getSequenceNo());
                                // Registered only when the kick was accepted; the map entry is
                                // keyed by the library's kick id, and the timeout starts now.
                                putSentRequest(kickId, data);
                                scheduleTimeout(data);
                            } else {
                                putNotifyRequest(kickId, data);
                            }

                            emptyReset = false;
                        } else {
                            // 送信失敗したので次の送信を行う。
                            CameraLogger.logError( "send request NG! ret = " + kickResult);
                            // Listeners get the library's non-zero code as the result; the item is
                            // not tracked in either map.
                            notifyResponse(kickResult, data);
                            // 30201・30005の送信失敗の場合は、送信リクエストのリトライ回数をチェックし、Maxを超えていない場合再送する
                            if (data.getRequestCode() == 30201
                                || data.getRequestCode() == 30005) {
                                int retryCount = data.getRetryCount();
                                // 送信リクエストのリトライ回数がMaxを超えていないかチェック
                                if (retryCount < data.getSendCount()) {
                                    // 送信リクエストのリトライ回数を＋１
                                    data.setRetryCount(retryCount + 1);
                                    // A 30201 request goes back to listeners through
                                    // onWebSocketData for resending, while a 30005 notify returns
                                    // to the head of the queue and is resent on the next pass.
                                    // Once the cap is reached, both are dropped.
                                    switch(data.getRequestCode()) {
                                        case 30201:
                                            notifyWebSocketData(data);
                                            break;
                                        case 30005:
                                            // キューの先頭に挿す
                                            CameraLogger.logTrace("Geofence KickError retry = " + data.getRetryCount());
                                            enqueueFirst(data);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            emptyReset = false;
                        }
                    } else {
                        // 送信可能なリクエストがないため次のループでWaitする。
                        CameraLogger.logWarn("RequestQueue is null.. ");
                        emptyReset = true;
                    }
                } else {
                    // 一時停止中はThread終了。
                    CameraLogger.logTrace("Thread End.");
                    // Paused with items waiting, the thread ends and does not start again by
                    // itself.
                    break;
                }
            }
        }

        /**
         * Pairs a copy of a request with the Runnable posted to mainHandler; because the request
         * is copied, later changes to the live request do not affect the copy, and cancelTimeout
         * finds the task by the copy's sequence number.
         */
        private class TimeoutTask {
            private WebSocketData request;
            private Runnable task = new Runnable() {
                @Override
                public void run() {
                    CameraLogger.logTrace("Request Time Out Check");
                    // Message 1 goes to MonitorHandler, which checks the timeout on its own thread
                    // under stateLock; handler must already have been set by initialize.
                    Message message = handler.obtainMessage(1, TimeoutTask.this.request);
                    handler.sendMessage(message);
                }
            };

            public Runnable getTask() {
                return task;
            }

            public void setRequest(WebSocketData request) {
                this.request = request.copy();
            }

            public WebSocketData getRequest() {
                return request;
            }
        }

        /**
         * キープアライブ通知を行うタイマータスク
         */
        private class KeepAliveTask {
            /**
             * One reusable Runnable per device: reserveKeepAlive reposts the same instance, and
             * removeCallbacks needs that same instance to cancel it.
             */
            private String deviceId;
            private Runnable task = new Runnable() {
                @Override
                public void run() {
                    CameraLogger.logTrace("send Keep Alive");
                    CameraLogger.logTrace("device id = " + deviceId);
                    // Message 2 carries the device id to MonitorHandler, which sends the
                    // keep-alive only while connected.
                    Message message = handler.obtainMessage(2, deviceId);
                    handler.sendMessage(message);
                }
            };

            public Runnable getTask() {
                return task;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getDeviceId() {
                return deviceId;
            }
        }

        /**
         * Ordered list of outgoing items guarded by its own monitor; every method is synchronized,
         * so the request thread and sendRequest callers can use it at the same time.
         */
        private class RequestQueue {
            private LinkedList<WebSocketData> items = new LinkedList<WebSocketData>();

            private synchronized int size() {
                return items.size();
            }

            /**
             * Returns the oldest item whose device has no in-flight sent request claimed by a
             * listener; held-back items keep their place. With queue A1, A2, B1 and a claimed
             * request for device A in flight, it returns B1 and keeps A1 and A2. With nothing in
             * flight the head is taken directly, and if every item is held back it returns null
             * and the loop waits.
             */
            private synchronized WebSocketData poll(List<WebSocketData> sentRequests) {
                if (items.size() == 0) {
                    return null;
                }
                if (sentRequests == null || sentRequests.isEmpty()) {
                    return items.removeFirst();
                }
                // 送信する予定のリクエストが送信中（sentRequests）のリクエストと重複しないか確認
                for (WebSocketData request : items) {
                    CameraLogger.logTrace("request. " + request.toString());
                    boolean isDeepCopy = true;
                    for (WebSocketData sent : sentRequests) {
                        CameraLogger.logTrace("sent request. " + sent.toString());
                        // UUIDが同じで送信中リクエストをリスナーが処理する場合は送信しない
                        if (TextUtils.equals(sent.getDeviceId(), request.getDeviceId()) && isHandledByListeners(sent)) {
                            isDeepCopy = false;
                        }
                    }
                    if (isDeepCopy) {
                        CameraLogger.logTrace("get request. " + request.toString());
                        items.remove(request);
                        return request;
                    }
                }
                return null;
            }

            private synchronized void add(WebSocketData data) {
                // At 80 waiting items further adds are logged and dropped, and the caller is not
                // told.
                if (items.size() >= 80) {
                    CameraLogger.logError("request que max.");
                } else {
                    items.addLast(data);
                }
            }

            /**
             * キュー内にuuidと一致するリクエストがあればtrueを返す
             *
             * @param uuid       UUID
             * @param reqCommand リクエストコマンド
             * @return
             */
            private synchronized boolean hasRequest(String uuid, int reqCommand) {
                if (size() == 0) {
                    return false;
                }
                boolean isExist = false;
                for (WebSocketData request : items) {
                    if (request.getRequestCode() == reqCommand && TextUtils.equals(request.getDeviceId(), uuid)) {
                        isExist = true;
                        break;
                    }
                }
                return isExist;
            }

            private synchronized void clear() {
                items.clear();
            }

            private synchronized void addFirst(WebSocketData data) {
                items.addFirst(data);
            }

            /**
             * Keeps only the 30101 and 30103 items, in their order; called by clearPending.
             */
            private synchronized void removeUnsupported() {
                if (size() == 0) {
                    return;
                }
                Iterator<WebSocketData> it = items.iterator();
                while (it.hasNext()) {
                    WebSocketData obj = it.next();
                    if (obj.getRequestCode() == 30101
                            || obj.getRequestCode() == 30103) {
                        continue;
                    }
                    it.remove();
                }
            }

        }
    }

    /**
     * Runs on the ScheduleExec thread started by initialize. Message 1 carries the copy of a
     * timed-out request, and message 2 carries a device id due for a keep-alive.
     */
    private class MonitorHandler extends Handler {
        private MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    CameraLogger.logTrace("RESPONSE_TIMEOUT");
                    synchronized (stateLock) {
                        // A timeout that arrives after teardown, or when nothing is in flight, is
                        // ignored; the check runs under stateLock, so the thread cannot be torn
                        // down during it.
                        if (requestThread == null || !requestThread.hasSentRequests()) {
                            return;
                        }
                        WebSocketData data = (WebSocketData) msg.obj;
                        requestThread.checkResponseTimeout(data);
                        // Removes the task that just fired from timeoutTasks, found by sequence
                        // number, so the list does not keep fired tasks.
                        requestThread.cancelTimeout(data);
                        requestThread.releaseWait();
                    }
                    break;
                case 2:
                    CameraLogger.logTrace("KEEPALIVE");
                    String deviceId = (String) msg.obj;
                    // Keep-alives that fall due while disconnected are skipped, not rescheduled;
                    // the next send to the device schedules a new one.
                    if (isConnected()) {
                        CameraLogger.logTrace("device id = " + deviceId);
                        notifyKeepAlive(deviceId);
                    }
                    break;
            }
        }
    }
}
