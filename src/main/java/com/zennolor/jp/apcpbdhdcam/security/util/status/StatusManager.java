/*
 * Keeps one shared record of WebSocket requests still waiting for a response, the current playback
 * request, and active streams, all updated through the two listener callbacks. Each callback takes
 * the lock, clears its maps on INITIALSIZE, ignores null data, then adds an entry on REQUEST and
 * removes it on RESPONSE, keyed by kick ID or stream ID. The playback request is stored only under
 * key 0 of webSocketStreams and is set or dropped by request codes, by a failed start response, or
 * by a device notification.
 */
package com.zennolor.jp.apcpbdhdcam.security.util.status;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.util.status.SocketEvents.MessageType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusManager implements SocketEvents.Listener, SocketEvents.StreamListener {
    /**
     * Holds one stream's ID, the key under which onStreamUpdated stores and removes it; as an
     * inner class it needs an enclosing StatusManager to be created, e.g. getInstance().new
     * StreamInfo().
     */
    public class StreamInfo {
        private int streamId;

        public int getStreamId() {
            return streamId;
        }

        public void setStreamId(int streamId) {
            this.streamId = streamId;
        }
    }

    /**
     * Created when the class loads; the constructor is private, so every caller shares this one
     * instance through getInstance.
     */
    private static StatusManager instance = new StatusManager();

    /**
     * Requests sent but not yet answered, keyed by kick ID: REQUEST adds an entry, RESPONSE
     * removes it.
     */
    private Map<Integer, WebSocketData> processingWebSockets;
    /**
     * Has at most one entry, always under key 0: the request that started the current playback.
     */
    private Map<Integer, WebSocketData> webSocketStreams;
    /**
     * StreamInfo objects keyed by stream ID.
     */
    private Map<Integer, StreamInfo> streamData;

    /**
     * Count playback start and completion requests since the last reset.
     */
    private int requestCount;
    private int responseCount;
    /**
     * Request code of the last playback-related event; a completion right after a start resets
     * both counters.
     */
    private int lastCommand;
    /**
     * Guards the maps and counters during updates; being reentrant lets
     * removeProcessingUnnecessary take it again when called from inside onWebSocketUpdated.
     */
    private Lock lock;

    private StatusManager() {
        this.processingWebSockets = new HashMap<Integer, WebSocketData>();
        this.webSocketStreams = new HashMap<Integer, WebSocketData>();
        this.streamData = new HashMap<Integer, StreamInfo>();
        requestCount = 0;
        responseCount = 0;
        lock = new ReentrantLock();
    }

    public static StatusManager getInstance() {
        return instance;
    }

    /**
     * Runs after every update method once the lock has been released.
     */
    private void afterUpdate() {

    }

    /**
     * 再生中のWebSocketデータ（キー0）を返す。
     *
     * @return WebSocketData
     */
    public Map<Integer, WebSocketData> getWebSocketStreams() {
        // Returns the field itself, so callers see every later update to it.
        return this.webSocketStreams;
    }

    /**
     * WebSocket データ更新
     *
     * @param data   WebSocketData
     * @param reason MessageType
     */
    @Override
    public void onWebSocketUpdated(WebSocketData data, MessageType reason) {
        CameraLogger.logTrace("updateWebSocekt() reason=" + reason);
        lock.lock();
        try {
            // INITIALSIZE resets pending requests, playback and counters even when data is null,
            // and leaves streamData alone.
            if (reason == MessageType.INITIALSIZE) {
                this.processingWebSockets.clear();
                this.webSocketStreams.clear();
                this.requestCount = 0;
                this.responseCount = 0;
                return;
            }
            // Every later branch reads data, so a null update is dropped here; the finally block
            // still unlocks.
            if (data == null) {
                return;
            }

            // Every update with result code 1 stops here; only the cancel notification among them
            // changes state, wiping pending requests, playback and counters and recording it as
            // the last command.
            if (data.getResultCode() == 1) {
                // 30002: ID_NOTIFY_CANCEL
                if (data.getRequestCode() == 30002) {
                    CameraLogger.logTrace("StatusCore mProcessingWebSocketStreamData updated. reason=ID_NOTIFY_CANCEL.");
                    this.processingWebSockets.clear();
                    this.webSocketStreams.clear();
                    this.requestCount = 0;
                    this.responseCount = 0;
                    this.lastCommand = 30002;
                }
                return;
            }
            // For example, a REQUEST with kick ID 7 followed by a RESPONSE with kick ID 7 leaves
            // the pending map as it was; other reasons leave it untouched.
            switch (reason) {
                case REQUEST:
                    this.processingWebSockets.put(data.getKickId(), data);
                    break;
                case RESPONSE:
                    this.processingWebSockets.remove(data.getKickId());
                    break;
            }
            if (reason == MessageType.REQUEST) {
                // A start request replaces whatever sits at key 0, and a completion request
                // removes it.
                switch (data.getRequestCode()) {
                    case 30301:
                        // 再生開始
                        webSocketStreams.put(0, data);
                        requestCount++;
                        lastCommand = 30301;
                        break;
                    case 30302:
                        // 再生完了
                        webSocketStreams.remove(0);
                        responseCount++;

                        // A completion directly after a start, say requestCount 1 and
                        // responseCount 1, puts both back to 0; a completion after anything else
                        // keeps counting.
                        if (lastCommand == 30301) {
                            requestCount = 0;
                            responseCount = 0;
                        }
                        lastCommand = 30302;
                        break;
                }
            }
            if (reason == MessageType.RESPONSE) {
                switch (data.getRequestCode()) {
                    // This response drops pending completion requests; the nested call takes the
                    // same lock again, which works because it is reentrant.
                    case 30201:
                        removeProcessingUnnecessary();
                        break;
                    case 30301:
                        try {
                            // Reads result from the stored request JSON; a missing key throws
                            // JSONException, which is logged and leaves playback as it was.
                            int result = data.getRequestJson().getInt("result");
                            if (result != 0) {
                                // 再生開始に失敗したら再生情報を削除しリトライできるようにする
                                webSocketStreams.remove(0);
                                requestCount = 0;
                                responseCount = 0;
                            }
                        } catch (JSONException e) {
                            CameraLogger.logWarn("updateWebSocekt JSONException.");
                        }
                        break;
                }
            }

            // Only a device notification with result code 3 and request code 31202 whose
            // data.isNotView is 1 or 2 clears playback; any other value keeps it.
            if (reason == MessageType.DEVICE_NOTIFY) {
                if (data.getResultCode() == 3) {
                    if (data.getRequestCode() == 31202) {
                        JSONObject notifyData = data.getRequestJson();
                        if (notifyData == null) {
                            // Returning here still runs the finally block, so the lock is
                            // released.
                            return;
                        }
                        try {
                            // A missing data object or isNotView key throws JSONException, which
                            // is printed and leaves state unchanged.
                            JSONObject content = notifyData.getJSONObject("data");
                            if (content != null) {
                                int isNotView = content.getInt("isNotView");
                                if (isNotView == 1 || isNotView == 2) {
                                    webSocketStreams.remove(0);
                                    requestCount = 0;
                                    responseCount = 0;
                                    lastCommand = 31202;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } finally {
            // Unlocking in finally releases the lock on every return path above.
            lock.unlock();
            afterUpdate();
        }
    }

    /**
     * 再生ストリーム情報 データ更新
     *
     * @param data   StreamInfo
     * @param reason MessageType
     */
    @Override
    public void onStreamUpdated(StreamInfo data, MessageType reason) {
        CameraLogger.logTrace("updateStream() reason=" + reason);
        lock.lock();
        try {
            // INITIALSIZE empties streamData whether or not data is given.
            if (reason == MessageType.INITIALSIZE) {
                this.streamData.clear();
                return;
            }
            if (data == null) {
                return;
            }

            // Stream IDs are the keys, so a second REQUEST for the same ID replaces the earlier
            // StreamInfo.
            switch (reason) {
                case REQUEST:
                    this.streamData.put(data.getStreamId(), data);
                    break;
                case RESPONSE:
                    this.streamData.remove(data.getStreamId());
                    break;
            }

        } finally {
            lock.unlock();
            afterUpdate();
        }
    }

    /**
     * @return StreamInfo
     */
    public Map<Integer, StreamInfo> getStreamData() {
        return this.streamData;
    }

    public Map<Integer, WebSocketData> getProcessingWebSockets() {
        return processingWebSockets;
    }

    /**
     * Clears all three maps and both counters; lastCommand keeps its value.
     */
    public void reset() {
        this.processingWebSockets.clear();
        this.webSocketStreams.clear();
        this.streamData.clear();
        this.requestCount = 0;
        this.responseCount = 0;
    }


    /**
     * Drops every pending request whose request code is 30302, the completion code, and keeps all
     * others.
     */
    public void removeProcessingUnnecessary() {
        CameraLogger.logTrace("removeProcessingUnnecessary");
        lock.lock();
        // When nothing is pending the loop is skipped and the lock is only taken and released.
        if (this.processingWebSockets.size() > 0 && !this.processingWebSockets.entrySet().isEmpty()) {
            Iterator<Map.Entry<Integer, WebSocketData>> iterator = this.processingWebSockets.entrySet().iterator();
            CameraLogger.logTrace("removeProcessingUnnecessary size before remove " + this.processingWebSockets.size());
            afterUpdate();

            // Entries are removed through the iterator; removing them through the map during this
            // walk would throw ConcurrentModificationException.
            while (iterator.hasNext()) {
                Map.Entry<Integer, WebSocketData> entry = iterator.next();
                if (entry.getValue().getRequestCode() == 30302) {
                    CameraLogger.logTrace("removeProcessingUnnecessary kick_id " + entry.getValue().getKickId());
                    iterator.remove();
                }
            }
            CameraLogger.logTrace("removeProcessingUnnecessary size after remove " + this.processingWebSockets.size());
        }
        lock.unlock();
        afterUpdate();
    }
}
