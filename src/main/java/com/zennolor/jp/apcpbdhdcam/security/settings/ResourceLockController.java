/*
 * Tracks, per device id and resource type, whether an exclusive lock on the device is held, and
 * holds back WebSocket requests that need a lock until it is answered. requestLock classifies a
 * request by its code. Code 30417 needs the BBIC lock: while unlocked it is queued, the state
 * becomes GETTING and a 30406 request for that kind is sent; while GETTING or RELEASING it is
 * queued as well. handleResponse reads the answers to 30406 and 30407, sets the state and drains
 * the queue through RequestDispatcher, using the checked path on success and the unchecked one on
 * failure. Both entry points are synchronized on the single shared instance.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.cache.CacheAccessBase;
import com.zennolor.jp.apcpbdhdcam.security.cache.MapCache;
import com.zennolor.jp.apcpbdhdcam.security.network.RequestDispatcher;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceLockController {
    private static ResourceLockController instance = new ResourceLockController();

    /**
     * Keyed by device and lock type. Each list is FIFO, so queued requests go out in arrival
     * order. Drained queues stay in the map as empty lists.
     */
    private HashMap<LockKey, LinkedList<WebSocketData>> pendingRequests = new HashMap<>();  // 排他制御待ちキュー
    /**
     * Entries are removed per sequence number in handleResponse, and all at once when
     * removeVianaLocks leaves no queue key in pendingRequests.
     */
    private Map<Integer, Integer> retryCounts = new HashMap<>(); // seqNoごとのリトライ回数
    private LockStore lockStore = new LockStore();  // ロック状態（かけられているかどうか）

    /**
     * リソース排他対象
     **/
    private enum LockType {
        /**
         * Each code equals the constant's ordinal, and incoming kind values are mapped back with
         * fromOrdinal. Changing the order or the codes would make sent and received kinds
         * disagree.
         */
        PLAYBACK(0), BBIC(1), EVENT_LOG(2), SETTING(3);
        final int code;

        LockType(int code) {
            this.code = code;
        }

        /**
         * Searches by ordinal; any kind outside 0 to 3 gives null, which callers treat as a
         * parameter error.
         */
        public static LockType fromOrdinal(final int ordinal) {
            for (LockType type : LockType.values()) {
                if (type.ordinal() == ordinal) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * ロック状態
     **/
    private enum LockState {
        UNLOCKED, RELEASING, LOCKED, GETTING;

        /**
         * Matches the enum name exactly; null or unknown text gives null.
         */
        static LockState fromString(String value) {
            for (LockState state : LockState.values()) {
                String s = state.toString();
                if (TextUtils.equals(s, value)) {
                    return state;
                }
            }
            return null;
        }
    }

    /**
     * ロック状態を保持するキー
     **/
    private static class LockKey {
        private String viana;
        private LockType type;

        private LockKey(String viana, LockType type) {
            this.viana = viana;
            this.type = type;
        }

        private static LockKey of(String viana, LockType type) {
            return new LockKey(viana, type);
        }

        /**
         * Value equality on device id and type lets a freshly built key find the queue stored
         * under an earlier key; a null device id equals only another null id.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;

            if (o == null || getClass() != o.getClass()) return false;

            LockKey lockKey = (LockKey) o;

            return (viana != null ? viana.equals(lockKey.viana) : lockKey.viana == null)
                    && type == lockKey.type;
        }

        @Override
        public int hashCode() {
            int result = viana != null ? viana.hashCode() : 0;
            result = 31 * result + (type != null ? type.hashCode() : 0);
            return result;
        }
    }

    /**
     * ロック状態を保持するクラス
     **/
    private static class LockStore {
        /**
         * Each state is stored as the state name under the type name for the device.
         */
        CacheAccessBase store = new MapCache();

        /**
         * A missing or unrecognized stored value reads as UNLOCKED, so a device seen for the first
         * time starts unlocked.
         */
        private LockState getState(String viana, LockType type) {
            String key = type.toString();
            String value = store.get(viana, -1, null, key);

            LockState state = LockState.fromString(value);
            if (state == null) {
                state = LockState.UNLOCKED;
            }
            return state;
        }

        private void clearViana(String viana) {
            store.delete(viana, -1, null, null);
        }

        private void setState(String viana, LockType type, LockState state) {
            store.put(viana, -1, null, type.toString(), state.toString());
        }
    }


    private ResourceLockController() {
        initialize();
    }

    public static ResourceLockController getInstance() {
        return instance;
    }


    public void initialize() {
    }


    /**
     * Only LOCKED counts; GETTING and RELEASING both return false, as in the three checks below.
     */
    public boolean isPlaybackLocked(String viana) {
        return lockStore.getState(viana, LockType.PLAYBACK) == LockState.LOCKED;
    }

    public boolean isBbicLocked(String viana) {
        return lockStore.getState(viana, LockType.BBIC) == LockState.LOCKED;
    }

    public boolean isEventLogLocked(String viana) {
        return lockStore.getState(viana, LockType.EVENT_LOG) == LockState.LOCKED;
    }

    public boolean isSettingLocked(String viana) {
        return lockStore.getState(viana, LockType.SETTING) == LockState.LOCKED;
    }


    public void resetVianaState(String viana) {
        CameraLogger.logTrace("vianaId:" + viana);

        removeVianaLocks(viana);
    }

    private void clearRetryCount(int seqNo) {
        CameraLogger.logTrace("seqNo:" + seqNo);

        retryCounts.remove(seqNo);
    }

    /**
     * Creates the queue on first use and appends, so later requests for the same device and type
     * wait behind earlier ones.
     */
    private void enqueuePending(WebSocketData data, LockType type) {
        String viana = data.getDeviceId();
        CameraLogger.logTrace("vianaId:" + viana + " type:" + type +
                " seqNo:" + data.getSequenceNo() + " requestCode:" + data.getRequestCode());

        LockKey key = LockKey.of(viana, type);

        LinkedList<WebSocketData> pendingQueue = pendingRequests.get(key);
        if (pendingQueue == null) {
            pendingQueue = new LinkedList<>();
        }
        pendingQueue.add(data);
        pendingRequests.put(key, pendingQueue);
    }

    /**
     * The lock type's code is sent as kind, which handleResponse later maps back with fromOrdinal.
     * A JSON error is printed and no request is created.
     */
    private void sendExclusionRequest(String viana, LockType type) {
        CameraLogger.logTrace("vianaId:" + viana + " type:" + type.name());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("kind", type.code);
            ViewManager.getInstance().createRequestWithData(viana, 30406, jsonObject);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used after a successful lock response, so every queued request goes through the checked
     * path.
     */
    private void dispatchPending(String viana, LockType type) {
        releasePending(viana, type, true);
    }

    /**
     * Drains the whole queue for the key, not just one entry. isGranted picks
     * requestWebSocketChecked or requestWebSocketUnchecked for every request in it.
     */
    private void releasePending(String viana, LockType type, boolean isGranted) {
        CameraLogger.logTrace("vianaId:" + viana + " type:" + type.name());

        WebSocketData next;
        while ((next = pollPending(viana, type)) != null) {
            if (isGranted) {
                RequestDispatcher.getInstance().requestWebSocketChecked(next);
            } else {
                RequestDispatcher.getInstance().requestWebSocketUnchecked(next);
            }
        }
    }

    /**
     * Returns null both when no queue exists and when the queue is empty, which ends the drain
     * loop in releasePending.
     */
    private WebSocketData pollPending(String viana, LockType type) {
        final LockKey key = LockKey.of(viana, type);

        LinkedList<WebSocketData> pendingQueue = pendingRequests.get(key);
        WebSocketData next;
        if (pendingQueue != null && (next = pendingQueue.poll()) != null) {
            CameraLogger.logTrace("pending request found. vianaId:" + viana + " type:" + type +
                    " seqNo:" + next.getSequenceNo() + " requestCode:" + next.getRequestCode());

            return next;
        } else {
            CameraLogger.logTrace("pending request not found. vianaId:" + viana + " type:" + type);


            return null;
        }
    }

    /**
     * A null device id is ignored. Stored states and every type's queue for the device are
     * dropped. Retry counts are then cleared only if no queue key remains for any device, and an
     * empty but still present queue counts as a key.
     */
    private void removeVianaLocks(String viana) {
        CameraLogger.logTrace("vianaId:" + viana);

        if (viana == null) {
            return;
        }

        lockStore.clearViana(viana);

        for (LockType type : LockType.values()) {
            LockKey key = LockKey.of(viana, type);

            if (pendingRequests.remove(key) != null) {
                CameraLogger.logTrace("remove pendingQueue." + " vianaId:" + viana + " type:" + type.name());
            }
        }

        if (pendingRequests.size() == 0) {
            CameraLogger.logTrace("clear retryCount.");
            retryCounts.clear();
        }
    }

    /**
     * Returns -1 when the transport result is non-zero, the JSON is null, or it has no integer
     * result. Otherwise it returns the device's result value, which handleResponse treats as
     * success only when 0.
     */
    private int parseWebSocketResult(WebSocketMessage message) {

        int result = -1;
        int websocketResultCode = message.getWebsocketResult();

        if (websocketResultCode == 0) {
            CameraLogger.logTrace("webSocket result OK. vianaId:" + message.getDeviceId() +
                    " requestCode:" + message.getRequestCode());

            JSONObject response = message.getRequestJson();
            if (response != null) {
                try {
                    result = response.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                    CameraLogger.logTrace("webSocket response JSON \"result\" not found.");
                }
            } else {
                CameraLogger.logTrace("webSocket response JSON == null");
            }
        } else {
            CameraLogger.logTrace("webSocket result NG. vianaId:" + message.getDeviceId() +
                    " requestCode:" + message.getRequestCode() +
                    " webSocketResultCode:" + message.getWebsocketResult());
        }


        CameraLogger.logTrace("webSocket response JSON. vianaId:" + message.getDeviceId() +
                " requestCode:" + message.getRequestCode() + " result:" + result);

        return result;
    }

    /**
     * A null result tells requestLock that the request needs no lock and passes through unqueued.
     */
    private LockType resolveReturnType(WebSocketData data) {
        CameraLogger.logTrace("vianaId:" + data.getDeviceId() + " requestCode:" + data.getRequestCode());

        data.getRequestJson();
        // only request code 30417 requires the BBIC lock
        if (data.getRequestCode() != 30417) {
            CameraLogger.logTrace("vianaId:" + data.getDeviceId() + " return type:null");
            return null;
        }

        CameraLogger.logTrace("vianaId:" + data.getDeviceId() + " return type:" + LockType.BBIC.name());
        return LockType.BBIC;
    }


    /**
     * Returns true when a 30417 request is queued here (state UNLOCKED, GETTING or RELEASING), and
     * when a 30407 request finds UNLOCKED or RELEASING. Returns false in every other case:
     * parameter errors, 30002 and 30003 after the device's locks are cleared, 30406, and 30417
     * when already LOCKED.
     */
    public synchronized boolean requestLock(WebSocketData data) {
        CameraLogger.logTrace("vianaId:" + data.getDeviceId() + " requestCode:" + data.getRequestCode());

        switch (data.getRequestCode()) {
            // ロックしない
            case 30002:
            case 30003:
                // ロック解除。
                removeVianaLocks(data.getDeviceId());
                return false;
        }


        // A 30406 request only marks the type GETTING and is never queued. A null JSON, missing
        // kind or unknown kind leaves the state unchanged.
        if (data.getRequestCode() == 30406) {
            try {
                if (data.getRequestJson() != null) {
                    int kind = data.getRequestJson().getInt("kind");
                    LockType type = LockType.fromOrdinal(kind);
                    if (type != null) {
                        CameraLogger.logTrace("vianaId:" + data.getDeviceId() + " type:" + type.name());

                        lockStore.setState(data.getDeviceId(), type, LockState.GETTING);
                        return false;
                    } else {
                        CameraLogger.logTrace("exclution request parametar error. kind:" + kind + " type:" + type);

                        return false;
                    }
                } else {
                    CameraLogger.logTrace("exclution request parametar error. data.getJsonObject() return null");
                    return false;

                }
            } catch (JSONException e) {
                e.printStackTrace();
                CameraLogger.logTrace("exclution request parametar error. kind not found.");
                return false;
            }
        } else if (data.getRequestCode() == 30407) {
            try {
                if (data.getRequestJson() != null) {
                    int kind = data.getRequestJson().getInt("kind");
                    LockType type = LockType.fromOrdinal(kind);
                    if (type != null) {
                        LockState state = lockStore.getState(data.getDeviceId(), type);
                        CameraLogger.logTrace("vianaId:" + data.getDeviceId() + " type:" + type.name() + " State:" + state.name());

                        switch (state) {
                            case UNLOCKED:
                            case RELEASING:
                                return true;
                            case LOCKED:
                                lockStore.setState(data.getDeviceId(), type, LockState.RELEASING);
                                return false;
                            default:
                                return false;
                        }
                    } else {
                        CameraLogger.logTrace("exclution request parametar error. kind:" + kind + " type:" + type);

                        return false;
                    }
                } else {
                    CameraLogger.logTrace("exclution request parametar error. data.getJsonObject() return null");
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CameraLogger.logTrace("exclution request parametar error. kind not found.");
                return false;
            }
        } else {

            LockType type = resolveReturnType(data);
            if (type == null) {
                CameraLogger.logTrace("not required exclusion request. type:" + type);
                return false;
            }
            LockState state = lockStore.getState(data.getDeviceId(), type);
            CameraLogger.logTrace("vianaId:" + data.getDeviceId() + " type:" + type.name() + " State:" + state.name());

            // Example: the first 30417 for a device finds UNLOCKED, is queued, sets GETTING and
            // sends the 30406 request. A second 30417 before the answer finds GETTING and only
            // joins the queue. Once the state is LOCKED, later 30417 requests return false and are
            // not queued.
            switch (state) {
                case UNLOCKED:
                    CameraLogger.logInfo("Resource control. State:" + state.name());
                    enqueuePending(data, type);
                    lockStore.setState(data.getDeviceId(), type, LockState.GETTING);
                    sendExclusionRequest(data.getDeviceId(), type);
                    return true;
                case RELEASING:
                case GETTING:
                    CameraLogger.logInfo("Resource control. State:" + state.name());
                    enqueuePending(data, type);
                    return true;
                case LOCKED:
                default:
                    CameraLogger.logInfo("Resource control. State:" + state.name());
                    return false;
            }
        }
    }

    /**
     * Always returns false. For 30406 and 30407 the kind comes from the response data. Result 0
     * applies the requested state and sends the queue through the checked path; any other value,
     * including -1 from a failed parse, applies the opposite state and uses the unchecked path. A
     * missing kind, null response data or unknown kind leaves everything unchanged.
     */
    public synchronized boolean handleResponse(WebSocketMessage message) {
        // result解析
        int result = parseWebSocketResult(message);
        CameraLogger.logTrace("vianaId:" + message.getDeviceId() + " requestCode:" + message.getRequestCode() + " result:" + result);


        switch (message.getRequestCode()) {
            case 30406:
            case 30407:
                try {

                    int kind = message.getResponseData().getInt("kind");
                    LockType type = LockType.fromOrdinal(kind);

                    if (type != null) {
                        if (result == 0) {
                            lockStore.setState(message.getDeviceId(), type,
                                    message.getRequestCode() == 30406 ? LockState.LOCKED : LockState.UNLOCKED);
                            dispatchPending(message.getDeviceId(), type);

                        } else {
                            lockStore.setState(message.getDeviceId(), type,
                                    message.getRequestCode() == 30406 ? LockState.UNLOCKED : LockState.LOCKED);
                            releasePending(message.getDeviceId(), type, false);
                        }
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning here skips the retry-count removal at the end.
                return false;
            // Any result other than 1, including -1, resets all four lock types to UNLOCKED but
            // keeps any queued requests. The case then falls out of the switch to the retry-count
            // removal.
            case 30201:
                // ステートを初期化。
                if (result != 1) {
                    lockStore.setState(message.getDeviceId(), LockType.PLAYBACK, LockState.UNLOCKED);
                    lockStore.setState(message.getDeviceId(), LockType.BBIC, LockState.UNLOCKED);
                    lockStore.setState(message.getDeviceId(), LockType.EVENT_LOG, LockState.UNLOCKED);
                    lockStore.setState(message.getDeviceId(), LockType.SETTING, LockState.UNLOCKED);
                }
        }

        CameraLogger.logTrace("request not retry. vianaId:" + message.getDeviceId() +
                " reqeustCode:" + message.getRequestCode() +
                " result:" + result);
        // Reached for every request code except 30406 and 30407.
        clearRetryCount(message.getSequenceNo());
        return false;
    }

}
