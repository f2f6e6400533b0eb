/*
 * Serves the security settings tables through a ContentProvider, mapping each content URI to a
 * table checked against SecuritySettings.tableNames and an optional row filter. UriSelection does
 * the URI parsing. getDatabase lazily opens one shared writable connection from the shared
 * SecuritySettingsHelper instance, and the CRUD methods run their SQLite calls on that connection.
 * delete and update always begin their own transaction, while insert and query run without one.
 * shutdown closes the connection, so the next call reopens it.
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

public class SecuritySettingsProvider extends ContentProvider {
	/**
	 * Parsed request URI: the second path segment names the table, and a third segment, when
	 * present, selects one row by _id.
	 */
	private static class UriSelection {
		public String table;
		public final String where;
		public final String[] whereArgs;

		/**
		 * Used by insert; any path that is not two segments long, or a table outside the settings
		 * list, throws IllegalArgumentException.
		 */
		UriSelection(final Uri uri) {
			if (uri.getPathSegments().size() != 2) {
				SecurityDataLogger.logError("SecuritySettingsProvider", "Invalid URI : " + uri);
				throw new IllegalArgumentException("Invalid URI : " + uri);
			}
			table = uri.getPathSegments().get(1);
			if (!SecurityDatabaseContract.SecuritySettings.tableNames.contains(table)) {
				SecurityDataLogger.logError("SecuritySettingsProvider", "Bad table name : " + table);
				throw new IllegalArgumentException("Bad table name : " + table);
			}
			this.where = null;
			this.whereArgs = null;
		}

		/**
		 * Two segments pass the caller's filter through unchanged; three segments require an empty
		 * where and build one on the row id instead; other lengths throw IllegalArgumentException.
		 * Example: a path ending in a listed table followed by 12 gives where _id=12 and null
		 * arguments.
		 */
		UriSelection(final Uri uri, final String where, final String[] whereArgs) {
			if (uri.getPathSegments().size() == 2) {
				table = uri.getPathSegments().get(1);
				if (!SecurityDatabaseContract.SecuritySettings.tableNames.contains(table)) {
					SecurityDataLogger.logError("SecuritySettingsProvider", "Bad table name : " + table);
					throw new IllegalArgumentException("Bad table name : " + table);
				}
				this.where = where;
				this.whereArgs = whereArgs;
			} else if (uri.getPathSegments().size() == 3) {
				if (!TextUtils.isEmpty(where)) {
					SecurityDataLogger.logError("SecuritySettingsProvider", "WHERE clause not supported : " + uri);
					throw new UnsupportedOperationException("WHERE clause not supported : " + uri);
				}
				table = uri.getPathSegments().get(1);
				if (!SecurityDatabaseContract.SecuritySettings.tableNames.contains(table)) {
					SecurityDataLogger.logError("SecuritySettingsProvider", "Bad table name : " + table);
					throw new IllegalArgumentException("Bad table name : " + table);
				}
				// ContentUris.parseId parses the last segment as a long, so a non-numeric id
				// throws NumberFormatException.
				this.where = "_id" + '=' + ContentUris.parseId(uri);
				this.whereArgs = null;
			} else {
				SecurityDataLogger.logError("SecuritySettingsProvider", "Invalid URI : " + uri);
				throw new IllegalArgumentException("Invalid URI : " + uri);
			}
		}
	}

	/**
	 * Set in onCreate from the helper's getInstance; getDatabase needs it before the first open.
	 */
	protected SecuritySettingsHelper settingsHelper;
	/**
	 * Connection shared by all calls, created on first use and cleared by shutdown.
	 */
	private SQLiteDatabase database;

	/**
	 * Synchronized so only one connection is opened even when requests arrive on several threads.
	 */
	public synchronized SQLiteDatabase getDatabase() {
		if (database != null) {
			return database;
		} else {
			database = settingsHelper.getWritableDatabase();
			database.enableWriteAheadLogging();
			database.setLockingEnabled(true);
			return database;
		}
	}

	@Override
	public int delete(final Uri uri, final String where, final String[] whereArgs) {
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "delete");
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "Uri       " + uri.toString());
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "Where     " + where);
		if (whereArgs != null) {
			for (int i = 0; i < whereArgs.length; i++) {
				SecurityDataLogger.logDebug("SecuritySettingsProvider", "WhereArgs " + whereArgs[i]);
			}
		} else {
			SecurityDataLogger.logDebug("SecuritySettingsProvider", "WhereArgs null");
		}
		final UriSelection selection = new UriSelection(uri, where, whereArgs);
		final SQLiteDatabase db = getDatabase();
		// Always opens a transaction here; when the calling thread already holds one, this nests
		// inside it, and the outer transaction decides the final commit.
		db.beginTransaction();
		final int RESULT = db.delete(selection.table, selection.where, selection.whereArgs);
		db.setTransactionSuccessful();
		db.endTransaction();
		return RESULT;
	}

	@Override
	public String getType(final Uri uri) {
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "getType");
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "Uri " + uri.toString());
		// Every URI reports a null MIME type.
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues contentValues) {
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "insert");
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "Uri           " + uri.toString());
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "ContentValues " + contentValues);
		// Insert needs a plain table URI; a row URI is rejected before the database is touched.
		final UriSelection selection = new UriSelection(uri);
		final SQLiteDatabase db = getDatabase();
		// Runs without an explicit transaction; SQLiteDatabase.insert returns the new row id, or
		// -1 on failure, and that number is appended to the request URI.
		return ContentUris.withAppendedId(uri, db.insert(selection.table, null, contentValues));
	}

	@Override
	public boolean onCreate() {
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "onCreate");
		settingsHelper = SecuritySettingsHelper.getInstance(getContext());

		// Opening here makes the helper create or upgrade the settings schema when the provider
		// starts.
		this.getDatabase();
		return true;

	}

	@Override
	public Cursor query(final Uri uri, final String[] columns, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "query");
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "Uri       " + uri.toString());
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				SecurityDataLogger.logDebug("SecuritySettingsProvider", "Select    " + columns[i]);
			}
		} else {
			SecurityDataLogger.logDebug("SecuritySettingsProvider", "Select    " + "null");
		}
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "Where     " + selection);
		if (selectionArgs != null) {
			for (int i = 0; i < selectionArgs.length; i++) {
				SecurityDataLogger.logDebug("SecuritySettingsProvider", "WhereArgs " + selectionArgs[i]);
			}
		} else {
			SecurityDataLogger.logDebug("SecuritySettingsProvider", "WhereArgs " + "null");
		}
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "Sort      " + sortOrder);
		// Checks the table and, for a row URI, swaps in the _id filter before building the query.
		final UriSelection uriSelection = new UriSelection(uri, selection, selectionArgs);
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(uriSelection.table);
		final SQLiteDatabase db = getDatabase();
		// Plain table query with no grouping or having; null columns mean all columns.
		final Cursor cursor = qb.query(db, columns, uriSelection.where, uriSelection.whereArgs, null, null, sortOrder);
		return cursor;
	}

	@Override
	public void shutdown() {
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "shutdown");
		if (database != null) {
			this.database.close();
			// Nulling the field lets getDatabase reopen the connection on a later request.
			this.database = null;
		}
	}

	@Override
	public int update(final Uri uri, final ContentValues contentValues, final String where, final String[] whereArgs) {
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "update");
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "Uri           " + uri.toString());
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "ContentValues " + contentValues);
		SecurityDataLogger.logDebug("SecuritySettingsProvider", "Where     " + where);
		if (whereArgs != null) {
			for (int i = 0; i < whereArgs.length; i++) {
				SecurityDataLogger.logDebug("SecuritySettingsProvider", "WhereArgs " + whereArgs[i]);
			}
		} else {
			SecurityDataLogger.logDebug("SecuritySettingsProvider", "WhereArgs null");
		}
		final UriSelection selection = new UriSelection(uri, where, whereArgs);
		final SQLiteDatabase db = getDatabase();
		// Same pattern as delete: a fresh, possibly nested transaction around the single update,
		// returning the number of rows changed.
		db.beginTransaction();
		final int RESULT = db.update(selection.table, contentValues, selection.where, selection.whereArgs);
		db.setTransactionSuccessful();
		db.endTransaction();
		return RESULT;
	}
}
