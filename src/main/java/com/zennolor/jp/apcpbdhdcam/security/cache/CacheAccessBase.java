/*
 * Defines a key-value cache where each entry is addressed by a Viana ID, a camera number or camera
 * MAC, and a key. The public final put, get and delete methods run one shared argument check and
 * then pass the same arguments to the abstract store, load and remove, which a subclass supplies.
 */
package com.zennolor.jp.apcpbdhdcam.security.cache;

import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

/**
 * キー項目のキャッシュアクセス機能のIFです。
 */
@SuppressWarnings("javadoc")
public abstract class CacheAccessBase {

    /**
     * メソッド実行結果です。
     */
    public enum CacheResult {
        /**
         * These are the results a store or remove can report; MapCache returns NOT_FOUND when
         * remove matches no entry.
         */
        SUCCESS,
        FAILED,
        NOT_FOUND
    }

    // 以下のメソッドを抽象メソッドとして定義する

    protected abstract CacheResult store(String vianaId, int cameraNo, String cameraMac, String key, String value);
    protected abstract String load(String vianaId, int cameraNo, String cameraMac, String key);
    protected abstract CacheResult remove(String vianaId, int cameraNo, String cameraMac, String key);


    /**
     * Throws IllegalArgumentException when a camera number other than -1 and a non-empty MAC are
     * both given. With requireKey set, an empty ID is reported before an empty key: a warning is
     * logged and false is returned.
     */
    private boolean validateArgs(String vianaId, int cameraNo, String cameraMac, String key, boolean requireKey) {
        if(cameraNo != -1 && !TextUtils.isEmpty(cameraMac)) {
            throw new IllegalArgumentException("[CacheAccessIF] cameraNo and cameraMac cannot be specified at the same time.");
        }

        String msg = null;
        if(requireKey && TextUtils.isEmpty(vianaId)) {
            msg = "[CacheAccessIF] Viana ID not set.";
        } else if(requireKey && TextUtils.isEmpty(key)) {
            msg = "[CacheAccessIF] Key not set.";
        }

        if(msg != null) {
            CameraLogger.logWarn(msg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 引数に紐づくデバイスの値を格納します。
     * @return Result
     */
    public final CacheResult put(String vianaId, int cameraNo, String cameraMac, String key, String value) {
        // The boolean from validateArgs is not read, so a missing ID or key only logs a warning
        // and store still runs.
        validateArgs(vianaId, cameraNo, cameraMac, key, true);
        return store(vianaId, cameraNo, cameraMac, key, value);
    }

    /**
     * Cache IFから引数に紐づくデバイスの値を取得します。
     * @return 格納されている値
     */
    public final String get(String vianaId, int cameraNo, String cameraMac, String key) {
        validateArgs(vianaId, cameraNo, cameraMac, key, true);
        return load(vianaId, cameraNo, cameraMac, key);
    }

    /**
     * Cache IFから引数に紐づくデバイスの値を削除します。
     * @return Result
     */
    public final CacheResult delete(String vianaId, int cameraNo, String cameraMac, String key) {
        // Passes requireKey false, so a null ID or key reaches remove, where MapCache treats it as
        // a wildcard.
        validateArgs(vianaId, cameraNo, cameraMac, key, false);
        return remove(vianaId, cameraNo, cameraMac, key);
    }
}
