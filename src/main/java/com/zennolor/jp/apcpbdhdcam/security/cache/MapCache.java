/*
 * Keeps cache values in a HashMap whose key combines the Viana ID, camera number, camera MAC and
 * key. Storing replaces any value held under an equal combination. Loading scans for an exact
 * match on all four parts. Removing first collects every entry that matches a pattern, in which
 * null parts and camera number -1 act as wildcards, and then deletes those entries.
 */
package com.zennolor.jp.apcpbdhdcam.security.cache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * キー項目のキャッシュアクセス機能をMapで実装したクラスです。
 */
@SuppressWarnings("javadoc")
public class MapCache extends CacheAccessBase {

    private Map<CacheKey, String> entries = new HashMap<>();

    /**
     * Composite map key whose equals and hashCode both cover all four fields with null-safe
     * comparisons, so two keys built from the same arguments address the same entry.
     */
    private static class CacheKey {
        private String vianaId;
        private int cameraNo;
        private String cameraMac;
        private String key;

        private CacheKey() {
        }

        private CacheKey(String vianaId, int cameraNo, String cameraMac, String key) {
            this.vianaId = vianaId;
            this.cameraNo = cameraNo;
            this.cameraMac = cameraMac;
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            if(this == o) {
                return true;
            }

            if(o == null || getClass() != o.getClass()) {
                return false;
            }

            CacheKey cacheKey = (CacheKey)o;

            if(cameraNo != cacheKey.cameraNo) {
                return false;
            }

            if(vianaId != null ? !vianaId.equals(cacheKey.vianaId) : cacheKey.vianaId != null) {
                return false;
            }

            if(cameraMac != null ? !cameraMac.equals(cacheKey.cameraMac) : cacheKey.cameraMac != null) {
                return false;
            }

            return key != null ? key.equals(cacheKey.key) : cacheKey.key == null;

        }

        @Override
        public int hashCode() {
            int result = vianaId != null ? vianaId.hashCode() : 0;
            result = 31*result + cameraNo;
            result = 31*result + (cameraMac != null ? cameraMac.hashCode() : 0);
            result = 31*result + (key != null ? key.hashCode() : 0);
            return result;
        }
    }


    /**
     * 引数にヒットするキーを返します。
     * @return キー項目にヒットするCacheKeyを返します。ヒットするキーが0個の場合は、nullを返します。
     */
    private CacheKey findKey(String vianaId, int cameraNo, String cameraMac, String key) {

        // Linear scan using TextUtils.equals, which treats two nulls as equal, so a null argument
        // matches only a stored null; the entry found is the one a direct lookup with an equal
        // CacheKey would return.
        for(CacheKey k : entries.keySet()) {

            if(!TextUtils.equals(vianaId, k.vianaId)) {
                continue;
            }

            if(cameraNo != k.cameraNo) {
                continue;
            }

            if(!TextUtils.equals(cameraMac, k.cameraMac)) {
                continue;
            }

            if(!TextUtils.equals(key, k.key)) {
                continue;
            }

            return k;
        }

        return null;
    }

    /**
     * 引数にヒットするキーの一覧を返します。
     * それぞれ、nullを指定した場合(cameraNoは「-1」)はワイルドカード指定として扱います。
     * @return キー項目にヒットするCacheKeyの一覧を返します。ヒットするキーが0個の場合は、nullを返します。
     */
    private CacheKey[] findKeys(String vianaId, int cameraNo, String cameraMac, String key) {
        List<CacheKey> result = new ArrayList<>();

        for(CacheKey k : entries.keySet()) {

            // Only null is a wildcard here; an empty string matches only a stored empty string.
            if(vianaId != null && !TextUtils.equals(vianaId, k.vianaId)) {
                continue;
            }

            // -1 accepts every camera number; for example findKeys("A", -1, null, "k") returns
            // both (A, 2, null, k) and (A, -1, mac, k).
            if(cameraNo != -1 && cameraNo != k.cameraNo) {
                continue;
            }

            if(cameraMac != null && !TextUtils.equals(cameraMac, k.cameraMac)) {
                continue;
            }

            if(key != null && !TextUtils.equals(key, k.key)) {
                continue;
            }

            result.add(k);
        }

        if(result.isEmpty()) {
            return null;
        } else {
            return result.toArray(new CacheKey[0]);
        }
    }


    @Override
    public CacheResult store(String vianaId, int cameraNo, String cameraMac, String key, String value) {
        CacheKey newKey = new CacheKey(vianaId, cameraNo, cameraMac, key);
        // HashMap.put replaces the value under an equal key, so storing the same address twice
        // keeps one entry; the result is SUCCESS in every case.
        entries.put(newKey, value);
        return CacheResult.SUCCESS;
    }


    @Override
    public String load(String vianaId, int cameraNo, String cameraMac, String key) {
        CacheKey newKey = findKey(vianaId, cameraNo, cameraMac, key);
        if(newKey == null) {
            return null;
        } else {
            return entries.get(newKey);
        }
    }


    @Override
    public CacheResult remove(String vianaId, int cameraNo, String cameraMac, String key) {
        // Matching keys are gathered into an array before anything is removed, so the map is not
        // changed while its key set is being iterated, which would throw
        // ConcurrentModificationException.
        CacheKey[] targets = findKeys(vianaId, cameraNo, cameraMac, key);

        if(targets == null || targets.length == 0) {
            return CacheResult.NOT_FOUND;
        }

        for(CacheKey it : targets) {
            entries.remove(it);
        }

        return CacheResult.SUCCESS;
    }
}
