/*
 * Exposes the camera cache tables to other components as a ContentProvider, turning each content
 * URI into a table name and row filter and running the matching SQLite call. UriSelection checks
 * the URI path against the cache table name list. getDatabase lazily opens one shared writable
 * connection from CacheDatabaseHelper. insert, update and delete wrap their work in a transaction
 * unless the calling thread already has one open. shutdown closes that connection, and the next
 * request reopens it.
 */
package com.zennolor.jp.apcpbdhdcam.security.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDataLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract;

public class HdcamerasCacheProvider extends ContentProvider {
	/**
	 * Shared singleton helper set in onCreate; getDatabase depends on it being set first.
	 */
	protected CacheDatabaseHelper cacheHelper;
	/**
	 * Lazily opened connection reused by every call until shutdown clears it; guarded by
	 * getDatabase's lock.
	 */
	private SQLiteDatabase database = null;

	/**
	 * Parsed form of a request URI: the second path segment names the table, and an optional third
	 * segment picks one row by _id.
	 */
	private static class UriSelection {
		public String table;
		public final String where;
		public final String[] whereArgs;

		/**
		 * Form used by insert: the path must have exactly two segments, since an insert targets a
		 * whole table and takes no filter.
		 */
		UriSelection(final Uri uri) {
			if (uri.getPathSegments().size() != 2) {
				SecurityDataLogger.logError("HdcamerasCacheProvider", "Invalid URI : " + uri);
				throw new IllegalArgumentException("Invalid URI : " + uri);
			}
			table = uri.getPathSegments().get(1);
			if (!SecurityDatabaseContract.CacheTable.tableNames.contains(table)) {
				SecurityDataLogger.logError("HdcamerasCacheProvider", "Bad table name : " + table);
				throw new IllegalArgumentException("Bad table name : " + table);
			}
			this.where = null;
			this.whereArgs = null;
		}

		/**
		 * Two segments keep the caller's filter as given; three segments replace it with a filter
		 * on the row id, so a caller may not also pass a where clause. Example: a path ending in
		 * generalcache/7 gives table generalcache and where _id=7 with no arguments, and any
		 * whereArgs passed in are dropped.
		 */
		UriSelection(final Uri uri, final String where, final String[] whereArgs) {
			if (uri.getPathSegments().size() == 2) {
				table = uri.getPathSegments().get(1);
				if (!SecurityDatabaseContract.CacheTable.tableNames.contains(table)) {
					SecurityDataLogger.logError("HdcamerasCacheProvider", "Bad table name : " + table);
					throw new IllegalArgumentException("Bad table name : " + table);
				}
				this.where = where;
				this.whereArgs = whereArgs;
			} else if (uri.getPathSegments().size() == 3) {
				if (!TextUtils.isEmpty(where)) {
					SecurityDataLogger.logError("HdcamerasCacheProvider", "WHERE clause not supported : " + uri);
					throw new UnsupportedOperationException("WHERE clause not supported : " + uri);
				}
				table = uri.getPathSegments().get(1);
				if (!SecurityDatabaseContract.CacheTable.tableNames.contains(table)) {
					SecurityDataLogger.logError("HdcamerasCacheProvider", "Bad table name : " + table);
					throw new IllegalArgumentException("Bad table name : " + table);
				}
				// ContentUris.parseId reads the last path segment as a long and throws
				// NumberFormatException when it is not a number.
				this.where = "_id" + '=' + ContentUris.parseId(uri);
				this.whereArgs = null;
			} else {
				SecurityDataLogger.logError("HdcamerasCacheProvider", "Invalid URI : " + uri);
				throw new IllegalArgumentException("Invalid URI : " + uri);
			}
		}
	}

	/**
	 * Synchronized so concurrent callers share one connection instead of opening several;
	 * write-ahead logging lets readers run alongside a writer.
	 */
	public synchronized SQLiteDatabase getDatabase() {
		if (database != null) {
			return database;
		} else {
			database = cacheHelper.getWritableDatabase();
			database.enableWriteAheadLogging();
			database.setLockingEnabled(true);
			return database;
		}
	}

	@Override
	public int delete(final Uri uri, final String where, final String[] whereArgs) {
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "delete");
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "Uri       " + uri.toString());
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "Where     " + where);
		if (whereArgs != null) {
			for (int i = 0; i < whereArgs.length; i++) {
				SecurityDataLogger.logDebug("HdcamerasCacheProvider", "WhereArgs " + whereArgs[i]);
			}
		} else {
			SecurityDataLogger.logDebug("HdcamerasCacheProvider", "WhereArgs null");
		}
		final UriSelection selection = new UriSelection(uri, where, whereArgs);
		final SQLiteDatabase db = getDatabase();
		// inTransaction reports a transaction already open on this thread; in that case the delete
		// joins it, and the outer owner decides whether it commits.
		if (db.inTransaction()) {
			return db.delete(selection.table, selection.where, selection.whereArgs);
		} else {
			db.beginTransaction();
			int RESULT = 0;
			try {
				RESULT = db.delete(selection.table, selection.where, selection.whereArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return RESULT;
		}
	}

	@Override
	public String getType(final Uri uri) {
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "getType");
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "Uri " + uri.toString());
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues contentValues) {
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "insert");
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "Uri           " + uri.toString());
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "ContentValues " + contentValues);
		// Requires a two-segment table URI; a row URI throws IllegalArgumentException.
		final UriSelection selection = new UriSelection(uri);
		final SQLiteDatabase db = getDatabase();
		if (db.inTransaction()) {
			// SQLiteDatabase.insert returns the new row id, or -1 when the row could not be
			// inserted, and that value is appended to the request URI as given.
			return ContentUris.withAppendedId(uri, db.insert(selection.table, null, contentValues));
		} else {
			db.beginTransaction();
			Uri RESULT = null;
			try {
				RESULT = ContentUris.withAppendedId(uri, db.insert(selection.table, null, contentValues));
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return RESULT;
		}
	}

	@Override
	public boolean onCreate() {
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "onCreate");
		cacheHelper = CacheDatabaseHelper.getInstance(getContext());

		// Opens the database now, so table creation runs when the provider starts rather than on
		// the first request.
		this.getDatabase();
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] columns, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "query");
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "Uri       " + uri.toString());
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				SecurityDataLogger.logDebug("HdcamerasCacheProvider", "Select    " + columns[i]);
			}
		} else {
			SecurityDataLogger.logDebug("HdcamerasCacheProvider", "Select    " + "null");
		}
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "Where     " + selection);
		if (selectionArgs != null) {
			for (int i = 0; i < selectionArgs.length; i++) {
				SecurityDataLogger.logDebug("HdcamerasCacheProvider", "WhereArgs " + selectionArgs[i]);
			}
		} else {
			SecurityDataLogger.logDebug("HdcamerasCacheProvider", "WhereArgs " + "null");
		}
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "Sort      " + sortOrder);
		// Validates the table and folds a row id from the URI into the where clause before the
		// query is built.
		final UriSelection uriSelection = new UriSelection(uri, selection, selectionArgs);
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(uriSelection.table);
		final SQLiteDatabase db = getDatabase();
		// No GROUP BY or HAVING; a null column list selects all columns, and a null sortOrder
		// leaves the order to SQLite.
		final Cursor cursor = qb.query(db, columns, uriSelection.where, uriSelection.whereArgs, null, null, sortOrder);
		return cursor;
	}

	@Override
	public void shutdown() {
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "shutdown");
		if (database != null) {
			// Clearing the field lets a later getDatabase open a fresh connection.
			this.database.close();
			this.database = null;
		}
	}

	@Override
	public int update(final Uri uri, final ContentValues contentValues, final String where, final String[] whereArgs) {
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "update");
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "Uri           " + uri.toString());
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "ContentValues " + contentValues);
		SecurityDataLogger.logDebug("HdcamerasCacheProvider", "Where         " + where);
		if (whereArgs != null) {
			for (int i = 0; i < whereArgs.length; i++) {
				SecurityDataLogger.logDebug("HdcamerasCacheProvider", "WhereArgs " + whereArgs[i]);
			}
		} else {
			SecurityDataLogger.logDebug("HdcamerasCacheProvider", "WhereArgs null");
		}
		final UriSelection selection = new UriSelection(uri, where, whereArgs);
		final SQLiteDatabase db = getDatabase();
		// Joins a transaction the caller already holds; otherwise the update commits in its own
		// transaction, which is rolled back if it throws.
		if (db.inTransaction()) {
			return db.update(selection.table, contentValues, selection.where, selection.whereArgs);
		} else {
			db.beginTransaction();
			int RESULT = 0;
			try {
				RESULT = db.update(selection.table, contentValues, selection.where, selection.whereArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return RESULT;
		}
	}
}
