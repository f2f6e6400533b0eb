/*
 * Exposes the security settings SQLite tables through the ContentProvider interface, with one
 * table per URI. Query, update and delete each parse their URI through UriParams, which checks the
 * table name and, for a row URI, turns the id into the WHERE clause. Insert uses the stricter
 * constructor, which accepts only a table URI. All operations share one writable database that
 * getDatabase opens on first use and keeps until shutdown. onCreate calls getDatabase, and it must
 * run before any other operation, since getDatabase depends on the dbHelper it sets.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract;
import com.zennolor.jp.hnc800.security.database.SecurityDataManagerLogger;

/**
 * Content provider over the security settings tables. Every table name taken from a URI must be in
 * SecurityDatabaseContract.SecuritySettings.tableNames before any SQL runs.
 */
public class HNC800SecuritySettingsProvider extends ContentProvider {

  // The table name is the second path segment; an optional third segment is the row id.
  private static class UriParams {
    /**
     * Set only by the constructors, and only to a name that has already passed the table-name
     * check.
     */
    public String table;
    public final String selection;
    public final String[] selectionArgs;

    /**
     * Used by insert, which targets a whole table. Any segment count other than two throws, so a
     * URI that carries a row id is refused, and selection stays null.
     */
    UriParams(Uri uri) {
      if (uri.getPathSegments().size() != 2) {
        SecurityDataManagerLogger
            .logError(HNC800SecuritySettingsProvider.class.getSimpleName(), "Invalid URI : " + uri);
        throw new IllegalArgumentException("Invalid URI : " + uri);
      }

      table = uri.getPathSegments().get(1);

      if (!SecurityDatabaseContract.SecuritySettings.tableNames.contains(table)) {
        SecurityDataManagerLogger
            .logError(HNC800SecuritySettingsProvider.class.getSimpleName(),
                      "Bad table name : " + table);
        throw new IllegalArgumentException("Bad table name : " + table);
      }
      selection = null;
      selectionArgs = null;
    }

    /**
     * Used by query, update and delete. Two segments pass the caller's selection through
     * unchanged. Three segments address a single row, so the row id replaces the selection. Any
     * other segment count throws IllegalArgumentException.
     */
    UriParams(Uri uri, String selection, String[] selectionArgs) {
      if (uri.getPathSegments().size() == 2) {
        table = uri.getPathSegments().get(1);
        if (!SecurityDatabaseContract.SecuritySettings.tableNames.contains(table)) {
          SecurityDataManagerLogger
              .logError(HNC800SecuritySettingsProvider.class.getSimpleName(),
                        "Bad table name : " + table);
          throw new IllegalArgumentException("Bad table name : " + table);
        }
        this.selection = selection;
        this.selectionArgs = selectionArgs;
      }
      else if (uri.getPathSegments().size() == 3) {
        // TextUtils.isEmpty treats null and "" alike, so both pass. Any other WHERE clause is
        // refused before the id is read. Selection args are not checked here and are replaced by
        // null.
        if (!TextUtils.isEmpty(selection)) {
          SecurityDataManagerLogger
              .logError(HNC800SecuritySettingsProvider.class.getSimpleName(),
                        "WHERE clause not supported : " + uri);
          throw new UnsupportedOperationException("WHERE clause not supported : " + uri);
        }

        table = uri.getPathSegments().get(1);
        if (!SecurityDatabaseContract.SecuritySettings.tableNames.contains(table)) {
          SecurityDataManagerLogger
              .logError(HNC800SecuritySettingsProvider.class.getSimpleName(),
                        "Bad table name : " + table);
          throw new IllegalArgumentException("Bad table name : " + table);
        }
        // ContentUris.parseId reads the last segment as a number, so id 5 gives "_id=5". A
        // non-numeric segment makes it throw NumberFormatException.
        this.selection = "_id=" + ContentUris.parseId(uri);
        this.selectionArgs = null;
      }
      else {
        SecurityDataManagerLogger
            .logError(HNC800SecuritySettingsProvider.class.getSimpleName(), "Invalid URI : " + uri);
        throw new IllegalArgumentException("Invalid URI : " + uri);
      }

    }
  }

  /**
   * Obtained in onCreate from SecuritySettingsHelper.getInstance. getDatabase dereferences it, so
   * no database call may come before onCreate.
   */
  protected SecuritySettingsHelper dbHelper;

  /**
   * Cached connection: null until the first getDatabase call, and null again after shutdown.
   */
  private SQLiteDatabase database;

  /**
   * Synchronized so that concurrent provider calls open the database only once, and later calls
   * get the cached handle. Write-ahead logging is turned on at first open so that reads can
   * proceed while a write is in progress.
   */
  public synchronized SQLiteDatabase getDatabase() {
    if (database != null) {
      return database;
    }

    database = dbHelper.getWritableDatabase();
    database.enableWriteAheadLogging();
    database.setLockingEnabled(true);
    return database;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {

    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "delete");
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "Uri       " + uri.toString());
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "Where     " + selection);
    if( null != selectionArgs){
      for(int i = 0; i < selectionArgs.length; i++){
        SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "WhereArgs " + selectionArgs[i]);
      }
    }
    else{
      SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "WhereArgs null");
    }

    int result;

    // The URI is validated before the transaction begins, so a bad URI throws without touching the
    // database.
    UriParams uriParams = new UriParams(uri, selection, selectionArgs);

    SQLiteDatabase db = getDatabase();

    // The delete is committed only because setTransactionSuccessful runs before endTransaction.
    // Ending the transaction without it would roll the delete back.
    db.beginTransaction();
    result = db.delete(
        uriParams.table,
        uriParams.selection,
        uriParams.selectionArgs);

    db.setTransactionSuccessful();
    db.endTransaction();

    // The number of rows SQLiteDatabase.delete reports as affected.
    return result;
  }

  @Override
  public String getType(Uri uri) {
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "getType");
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "Uri " + uri.toString());

    // No MIME types are declared, so every URI gets null.
    return null;
  }

  @Override
  public Uri insert(Uri uri, android.content.ContentValues values) {
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "insert");
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "Uri           " + uri.toString());
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "ContentValues " + values);

    long rowId;

    // Only a two-segment table URI is accepted. The new row id is appended to that URI, so row 7
    // yields the table URI plus "/7".
    UriParams uriParams = new UriParams(uri);

    // SQLiteDatabase.insert returns -1 when the row can't be inserted, and that value is appended
    // unchanged.
    rowId = getDatabase().insert(
        uriParams.table,
        null,
        values);

    return ContentUris.withAppendedId(uri, rowId);
  }

  @Override
  public boolean onCreate() {
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "onCreate");
    dbHelper = SecuritySettingsHelper.getInstance(getContext());
    // Opening here turns on write-ahead logging before any request arrives. Returning true reports
    // that the provider loaded.
    this.getDatabase();
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "query");
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "Uri       " + uri.toString());

    if(null != projection){
      for(int i = 0; i < projection.length; i++){
        SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "Select    " + projection[i]);
      }
    }
    else{
      SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "Select    null");
    }
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "Where     " + selection);
    if( null != selectionArgs){
      for(int i = 0; i < selectionArgs.length; i++){
        SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "WhereArgs " + selectionArgs[i]);
      }
    }
    else{
      SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "WhereArgs null");
    }
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "Sort      " + sortOrder);

    Cursor cursor;

    // Uses the same validation as update and delete, so a row URI narrows the query to that _id.
    UriParams uriParams = new UriParams(uri, selection, selectionArgs);

    // The builder is limited to the validated table, with no grouping or having. The cursor is
    // returned open, and the caller must close it.
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    queryBuilder.setTables(uriParams.table);
    cursor = queryBuilder.query(getDatabase(),
        projection,
        uriParams.selection,
        uriParams.selectionArgs,
        null,
        null,
        sortOrder);

    return cursor;
  }

  @Override
  public void shutdown() {
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "shutdown");
    if (database != null) {
      database.close();
      database = null;
    }
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "update");
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "Uri           " + uri.toString());
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "ContentValues " + values);
    SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "Where     " + selection);
    if( null != selectionArgs){
      for(int i = 0; i < selectionArgs.length; i++){
        SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "WhereArgs " + selectionArgs[i]);
      }
    }
    else{
      SecurityDataManagerLogger.logInfo(HNC800SecuritySettingsProvider.class.getSimpleName(), "WhereArgs null");
    }

    int result;

    // Rows to change come from the caller's WHERE clause for a table URI, or from the _id for a
    // row URI. Values are passed to SQLite unchanged.
    UriParams uriParams = new UriParams(uri, selection, selectionArgs);

    SQLiteDatabase db = getDatabase();

    // Uses the same commit order as delete: setTransactionSuccessful must come before
    // endTransaction.
    db.beginTransaction();
    result = db.update(
        uriParams.table,
        values,
        uriParams.selection,
        uriParams.selectionArgs);

    db.setTransactionSuccessful();
    db.endTransaction();

    return result;
  }
}
