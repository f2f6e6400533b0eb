/*
 * Serves the cloud settings tables to ContentResolver callers. UriTarget maps each URI to a table
 * and an optional row id, and every operation runs on one writable database shared by all calls.
 * openDatabase opens that database lazily and caches it, and onCreate calls it eagerly after
 * fetching the helper singleton. insert, update and delete run in their own transaction, or join
 * one already open on the database; query runs directly.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.cloud.database.CloudSettingsContract;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class CloudSettingsDataProvider extends ContentProvider {

    /**
     * Set in onCreate; it must be non-null before openDatabase runs.
     */
    protected CloudSettingsDataHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Get database instance.
     *
     * @return database
     */
    public synchronized SQLiteDatabase openDatabase() {
        // Return if already opened.
        if(database != null) {
            return database;
        }

        database = dbHelper.getWritableDatabase();
        // Enable write ahead logging
        database.enableWriteAheadLogging();

        // Enable locking for thread-safe
        database.setLockingEnabled(true);

        return database;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        UriTarget ut;
        CameraLogger.logTrace("CloudSettingDataProvider delete uri = " + uri.toString());

        // A filter is kept only when both selection and selectionArgs are non-null. Otherwise the
        // one-argument UriTarget drops the selection and the whole table is cleared. That
        // constructor also accepts only two-segment table URIs, so an id URI without a selection
        // is rejected. Example: delete(contentUri, null, null) from CloudAccountDataUtility
        // empties the account table.
        if ((selection != null) && (selectionArgs != null)) {
            CameraLogger.logTrace("CloudSettingDataProvider delete selection = " + selection);
            for (int i = 0; i < selectionArgs.length ; i++ ) {
                CameraLogger.logTrace("CloudSettingDataProvider WhereArgs " + selectionArgs[i]);
            }
            ut = new UriTarget(uri, selection, selectionArgs);
        } else {
            CameraLogger.logTrace("CloudSettingDataProvider selection is null WhereArgs null");
            ut = new UriTarget(uri);
        }

        SQLiteDatabase db = openDatabase();
        int ret = 0;
        // When a transaction is already open on this database, the delete joins it and leaves the
        // commit to whoever opened it.
        if (db.inTransaction()) {
            ret = db.delete(ut.table, ut.selection, ut.selectionArgs);
        }
        else {
            db.beginTransaction();
            try {
                ret = db.delete(ut.table, ut.selection, ut.selectionArgs);
                // Without setTransactionSuccessful, endTransaction rolls the delete back, which is
                // what happens when the delete throws.
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
        return ret;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        CameraLogger.logTrace("CloudSettingDataProvider getType uri = " + uri.toString());
        // Every URI reports a null MIME type.
        return null;
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        UriTarget ut;

        CameraLogger.logTrace("CloudSettingDataProvider insert uri = " + uri.toString());
        // Only the column names are logged, values may hold account tokens
        CameraLogger.logTrace("CloudSettingDataProvider insert ContentValues = " + values.keySet().toString());
        // Insert accepts only two-segment table URIs; an id URI throws IllegalArgumentException.
        ut = new UriTarget(uri);

        SQLiteDatabase db = openDatabase();
        Uri ret = null;
        if(db.inTransaction()) {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that id is
            // appended to the request URI. A failure therefore returns a URI ending in /-1 rather
            // than null. Example: a first insert into .../cloudaccountinfo returns
            // .../cloudaccountinfo/1.
            ret = ContentUris.withAppendedId(uri, db.insert(ut.table, null,values));
        } else {
            db.beginTransaction();
            try {
                ret = ContentUris.withAppendedId(uri, db.insert(ut.table, null, values)) ;
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return ret;
    }


    @Override
    public boolean onCreate() {
        CameraLogger.logTrace("CloudSettingDataProvider onCreate");
        dbHelper = CloudSettingsDataHelper.getInstance(getContext());
        // Opening here runs the helper's onCreate at provider start, so the tables and default
        // settings exist before the first request.
        openDatabase();
        return true;
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        CameraLogger.logTrace("CloudSettingDataProvider query");
        CameraLogger.logTrace("CloudSettingDataProvider Uri       " + uri.toString());
        if (projection != null) {
            for ( int i = 0; i < projection.length ; i++ ) {
                CameraLogger.logTrace("CloudSettingDataProvider Select    " + projection[i]);
            }
        } else {
            CameraLogger.logTrace("CloudSettingDataProvider Select    null");
        }
        CameraLogger.logTrace("CloudSettingDataProvider Where     " + selection);
        if (selectionArgs != null) {
            for (int i = 0; i < selectionArgs.length; i++) {
                CameraLogger.logTrace("CloudSettingDataProvider WhereArgs " + selectionArgs[i]);
            }
        } else {
            CameraLogger.logTrace("CloudSettingDataProvider WhereArgs null");
        }
        CameraLogger.logTrace("CloudSettingDataProvider Sort      " + sortOrder);
        // Query accepts both table URIs and id URIs. With an id URI the selection must be empty
        // and is replaced by "_id=<id>".
        UriTarget ut = new UriTarget(uri, selection, selectionArgs);
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables(ut.table);

        // The returned cursor belongs to the caller, which must close it.
        return qBuilder.query(openDatabase(),
                projection,
                ut.selection,
                ut.selectionArgs,
                null,    /* groupBy */
                null,    /* having */
                sortOrder);
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        CameraLogger.logTrace("CloudSettingDataProvider update uri = " + uri.toString());
        // Only the column names are logged, values may hold account tokens
        CameraLogger.logTrace("CloudSettingDataProvider update ContentValues = " + values.keySet().toString());
        CameraLogger.logTrace("CloudSettingDataProvider update selection = " + selection);

        if (selectionArgs != null) {
            for (int i = 0; i < selectionArgs.length ; i++ ) {
                CameraLogger.logTrace("CloudSettingDataProvider WhereArgs " + selectionArgs[i]);
            }
        } else {
            CameraLogger.logTrace("CloudSettingDataProvider WhereArgs null");
        }
        // Update uses the same routing as query, so an id URI updates just that row.
        UriTarget ut = new UriTarget(uri, selection, selectionArgs);

        SQLiteDatabase db = openDatabase();
        int ret = 0;
        if(db.inTransaction()) {
            ret = db.update(ut.table, values, ut.selection, ut.selectionArgs);
        } else {
            db.beginTransaction();
            try {
                ret = db.update(ut.table, values, ut.selection, ut.selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return ret;
    }

    /**
     * Turns a URI into the table, selection and selection arguments used by the SQL calls. The
     * first path segment is not checked, but the second must be a name in tableNames before it is
     * used as a table identifier in SQL.
     */
    private static class UriTarget {
        public String table;
        public final String selection;
        public final String[] selectionArgs;

        UriTarget(Uri uri) {
            if (uri.getPathSegments().size() == 2) {
                this.table = uri.getPathSegments().get(1);
                if (!CloudSettingsContract.CloudSettingsTables.tableNames.contains(this.table)) {
                    CameraLogger.logError("CloudSettingDataProvider Bad table name : " + this.table);
                    throw new IllegalArgumentException("Bad table name : " + this.table);
                }
                this.selection = null;
                this.selectionArgs = null;
            }
            else {
                CameraLogger.logError("CloudSettingDataProvider Invalid URI : " + uri);
                throw new IllegalArgumentException("Invalid URI : " + uri);
            }
        }

        /**
         * Example: .../cloudsettings/cloudaccountinfo/5 has the segments cloudsettings,
         * cloudaccountinfo and 5, so the table is cloudaccountinfo and the selection is "_id=5".
         */
        UriTarget(Uri uri, String selection, String[] selectionArgs) {
            if (uri.getPathSegments().size() == 2) {
                this.table = uri.getPathSegments().get(1);
                if (!CloudSettingsContract.CloudSettingsTables.tableNames.contains(this.table)) {
                    CameraLogger.logError("CloudSettingDataProvider Bad table name : " + this.table);
                    throw new IllegalArgumentException("Bad table name : " + this.table);
                }
                this.selection = selection;
                this.selectionArgs = selectionArgs;
            }
            else if (uri.getPathSegments().size() == 3) {
                // A caller's selection cannot be combined with an id URI, since the id replaces
                // the selection.
                if (!TextUtils.isEmpty(selection)) {
                    CameraLogger.logError("CloudSettingDataProvider WHERE clause not supported : " + uri);
                    throw new UnsupportedOperationException("WHERE clause not supported : " + uri);
                }
                this.table = uri.getPathSegments().get(1);
                if (!CloudSettingsContract.CloudSettingsTables.tableNames.contains(this.table)) {
                    CameraLogger.logError("CloudSettingDataProvider Bad table name : " + this.table);
                    throw new IllegalArgumentException("Bad table name : " + this.table);
                }
                // parseId reads the last segment as a long; a non-numeric segment throws
                // NumberFormatException.
                long id = ContentUris.parseId(uri);
                this.selection = "_id=" + id;
                this.selectionArgs = null;
            }
            else {
                CameraLogger.logError("CloudSettingDataProvider Invalid URI : " + uri);
                throw new IllegalArgumentException("Invalid URI : " + uri);
            }
        }
    }
}
