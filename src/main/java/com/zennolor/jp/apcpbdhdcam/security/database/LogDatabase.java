package com.zennolor.jp.apcpbdhdcam.security.database;

import android.content.ContentResolver;

/**
 * The hub's logs as the screens keep them in the cache database's general cache, one key per kind of
 * log ("log" + kind).
 */
public final class LogDatabase {

    private LogDatabase() {
    }

    /**
     * Deletes the stored log of the given kind before a screen lists it afresh.
     *
     * @param notify whether observers of the cache table hear of the change
     * @return the number of rows deleted
     */
    public static int clear(ContentResolver resolver, int kind, boolean notify) {
        int deleted = resolver.delete(SecurityDatabaseContract.CacheTable.GeneralCacheTable.contentUri,
                "key=?", new String[]{"log" + kind});
        if (notify) {
            resolver.notifyChange(SecurityDatabaseContract.CacheTable.GeneralCacheTable.contentUri, null);
        }
        return deleted;
    }
}
