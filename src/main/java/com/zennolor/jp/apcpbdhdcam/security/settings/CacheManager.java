/*
 * Keeps per-device-kind caches of string values keyed by base station id, camera number, MAC and a
 * category label, and serves them to the settings package through one eagerly built instance.
 * Reads go through getValue. On a miss it checks the WebSocket and base-station links, and when
 * both are up it sends a refresh request through ViewManager while still returning null. Writes
 * store the value, then tell ViewManager which key changed. The caches sit in one SparseArray
 * keyed by CacheCategory.deviceKind; initialize builds it, and the delete methods walk its entries
 * under the instance lock.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.util.SparseArray;

import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.cache.CacheAccessBase;
import com.zennolor.jp.apcpbdhdcam.security.cache.CacheCategory;
import com.zennolor.jp.apcpbdhdcam.security.cache.MapCache;
import com.zennolor.jp.apcpbdhdcam.security.database.HdcamerasGeneralCacheUtility;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {

    /**
     * Built at class load, so the constructor's initialize runs then and needs MyApplication to
     * already supply the application context.
     */
    private static final CacheManager instance = new CacheManager();
    /**
     * Maps deviceKind to its cache: 2 to the in-memory MapCache, 1 to the ResolverCache.
     * initialize replaces it as a whole, which is why every access goes through a method holding
     * the instance lock.
     */
    private SparseArray<CacheAccessBase> caches;

    private CacheManager() {
        initialize();
    }

    static CacheManager getInstance() {
        return instance;
    }

    /**
     * Returns null on a miss in every branch; the two link checks only decide whether a refresh is
     * sent or a warning is logged. WebSocket readiness is tested first, so with both links down
     * only the WebSocket warning appears. Example: a miss for cameraNo 2 with both links up sends
     * the refresh, and this call still returns null.
     */
    private String getValue(final String viana, final int cameraNo, final String mac, final CacheCategory key) {
        CameraLogger.logTrace("[CacheManager]getValue. [vianaId:" + viana + " cameraNo:" + cameraNo + " cameraMac:" + mac + " key:" + key + "]");
        // key.deviceKind picks the cache and key.label names the entry inside it; deviceKind must
        // be 1 or 2, the kinds registered in initialize.
        final CacheAccessBase cache = getCache(key);
        final String value = cache.get(viana, cameraNo, mac, key.label);
        if (null == value) {
            String errorMsg;
            if (!NetworkController.getInstance().isWebSocketReady()) {
                errorMsg = "[CacheManager]WebSocket not connected.";
            } else if (!NetworkController.getInstance().isBaseConnected(viana)) {
                errorMsg ="[CacheManager]BaseStation not connected.";
            } else {
                // データが無い場合は問い合わせ
                CameraLogger.logInfo("[CacheManager]Cache update. [key:" + key + "]");
                requestCacheUpdate(viana, cameraNo, key);
                errorMsg = null;
            }
            if (null != errorMsg) {
                CameraLogger.logWarn(errorMsg);
                return null;
            }
        }
        return value;
    }
    
    /**
     * The change notice carries the key and ids but not the value, so listeners must read the
     * value back; the write comes first, so the entry is stored before anyone is told.
     */
    private void putValue(final String vianaId, final int cameraNo, final String cameraMac, final CacheCategory key, final String value) {
        CameraLogger.logTrace("[CacheManager]putValue. [vianaId:" + vianaId + " cameraNo:" + cameraNo + " cameraMac:" + cameraMac + " key:" + key + " value:" + value + "]");
        final CacheAccessBase cache = getCache(key);
        cache.put(vianaId, cameraNo, cameraMac, key.label, value);
        ViewManager.getInstance().notifyInfoUpdate(key, vianaId, cameraNo, cameraMac);
    }

    /**
     * Shares the instance lock with initialize, so the lookup sees the array initialize last
     * installed. SparseArray.get gives null for a deviceKind that was never registered.
     */
    private synchronized CacheAccessBase getCache(final CacheCategory key) {
        return caches.get(key.deviceKind);
    }

    /**
     * Base-station requests (cameraNo -1) are skipped while the same request code is still pending
     * for that base station; camera requests are sent each time. The code picks the body: 30401
     * sends the camera number, so cameraNo 3 gives {"cameraNo":3}; 30402, 30413 and 30418 send no
     * body; -1 sends nothing. Any other code throws IllegalStateException, which the JSONException
     * catch does not take, so it reaches the getValue caller.
     */
    private void requestCacheUpdate(final String vianaId, final int cameraNo, final CacheCategory key) {

        if (cameraNo == -1 && NetworkController.getInstance().isRequestPending(vianaId, key.code)) {
            CameraLogger.logTrace(key.code + " exists in the request queue.");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            switch (key.code) {
                case 30401:
                    param.put("cameraNo", cameraNo);
                    break;
                case 30402:
                case 30413:
                case 30418:
                    // パラメータなし
                    param = null;
                    break;
                case -1:
                    CameraLogger.logTrace("Do not send!");
                    return;
                default:
                    throw new IllegalStateException("Fatal error. Invalid request. [reqCode:" + key.code + " key:" + key + "]");
            }

            ViewManager.getInstance().createRequestWithData(vianaId, key.code, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    String getValueWithoutMac(final String vianaId, final int cameraNo, final CacheCategory key) {
        return getValue(vianaId, cameraNo, null, key);
    }

    String getValueForBaseStation(final String vianaId, final CacheCategory key) {
        // cameraNo -1 marks a base-station-wide value and turns on the pending-request check in
        // requestCacheUpdate.
        return getValue(vianaId, -1, null, key);
    }

    /**
     * Gives every registered cache only the label, with no base station, camera or MAC. A null key
     * returns after the trace line, so the log shows null.
     */
    synchronized void deleteByCacheKey(final CacheCategory key) {
        CameraLogger.logTrace("[CacheManager]deleteByCacheKey. [CACHE_KEY:" + key + "]");
        if (null == key) {
            return;
        }
        for (int i = 0; i < caches.size(); ++i) {
            final CacheAccessBase cache = caches.get(caches.keyAt(i));
            final CacheAccessBase.CacheResult res = cache.delete(null, -1, null, key.label);
            CameraLogger.logTrace("[CacheManager]" + cache.getClass().getSimpleName() + ".delete [result:" + res + "]");
        }
    }

    /**
     * Gives each registered cache only the base station id, the ResolverCache included, unlike
     * clearOnMemoryByBs.
     */
    synchronized void deleteByBs(final String baseStationId) {
        CameraLogger.logTrace("[CacheManager]deleteByBs. [vianaId:" + baseStationId + "]");
        if (null == baseStationId) {
            return;
        }
        for (int i = 0; i < caches.size(); ++i) {
            final CacheAccessBase cache = caches.get(caches.keyAt(i));
            final CacheAccessBase.CacheResult res = cache.delete(baseStationId, -1, null, null);
            CameraLogger.logTrace("[CacheManager]" + cache.getClass().getSimpleName() + ".delete [result:" + res + "]");
        }
    }

    void putValueWithoutMac(final String vianaId, final int cameraNo, final CacheCategory key, final String value) {
        putValue(vianaId, cameraNo, null, key, value);
    }

    void putValueForBaseStation(final String vianaId, final CacheCategory key, final String value) {
        // Stores under cameraNo -1 and a null MAC, the same slot that getValueForBaseStation
        // reads.
        putValue(vianaId, -1, null, key, value);
    }

    /**
     * Builds a fresh SparseArray and drops the cache objects held before. Any deviceKind not put
     * here has no cache, and getCache returns null for it.
     */
    synchronized void initialize() {
        CameraLogger.logInfo("[CacheManager]initialize.");
        caches = new SparseArray<>();
        // CacheCategory.deviceKind をキーとする
        caches.put(2, new MapCache());
        caches.put(1, new HdcamerasGeneralCacheUtility.ResolverCache(MyApplication.getInstance().getApplicationContext()));
    }

    /**
     * 内部のデータから指定したVianaのデータを削除します。
     *
     * @param baseStationId Viana ID
     */
    synchronized void clearOnMemoryByBs(final String baseStationId) {
        CameraLogger.logTrace("[CacheManager]clearOnMemoryByBs. [vianaId:" + baseStationId + "]");
        if (null == baseStationId) {
            return;
        }
        // Only MapCache entries are cleared; the ResolverCache under deviceKind 1 is left as it
        // is.
        for (int i = 0; i < caches.size(); ++i) {
            final CacheAccessBase cache = caches.get(caches.keyAt(i));
            if (cache instanceof MapCache) {
                final CacheAccessBase.CacheResult res = cache.delete(baseStationId, -1, null, null);
                CameraLogger.logTrace("[CacheManager]" + cache.getClass().getSimpleName() + ".delete [result:" + res + "]");
            }
        }
    }

}
