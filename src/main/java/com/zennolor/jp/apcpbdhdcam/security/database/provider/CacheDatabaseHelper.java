/*
 * Creates and versions the SQLite file cache.db behind the camera cache provider, and getInstance
 * hands out one shared helper per process. The Android framework calls onCreate for a new file and
 * onUpgrade when the stored version differs. onCreate routes into onUpgrade with old version 0, so
 * table creation has a single path. Each upgrade step runs inside one transaction.
 */
package com.zennolor.jp.apcpbdhdcam.security.database.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDataLogger;

public class CacheDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Shared helper built on the first getInstance call; later calls reuse it and ignore the
	 * Context they pass.
	 */
	private static CacheDatabaseHelper instance;
	private Context context;

	public CacheDatabaseHelper(final Context context) {
		super(context, "cache.db", null, 1);
		this.context = context;
		SecurityDataLogger.logDebug("HdcamerasCacheHelper", "Constructor");
		SecurityDataLogger.logDebug("HdcamerasCacheHelper", "Database Name    " + "cache");
		SecurityDataLogger.logDebug("HdcamerasCacheHelper", "Cursor Factory   " + "NULL");
		SecurityDataLogger.logDebug("HdcamerasCacheHelper", "Database Version " + 1);
	}

	/**
	 * Creates generalcache and reports 1 as the version reached; an SQLException is logged and
	 * swallowed, so 1 is returned even when the statement fails.
	 */
	private int createTable(final SQLiteDatabase db) {
		SecurityDataLogger.logWarning("HdcamerasCacheHelper", "Create databases table.");
		try {
			db.execSQL("CREATE TABLE generalcache (_id INTEGER PRIMARY KEY AUTOINCREMENT,viana_id TEXT,camera_no INTEGER,camera_mac TEXT,key TEXT,value TEXT);");
		} catch (SQLException sqlException) {
			SecurityDataLogger.logWarning("HdcamerasCacheHelper", "upgradeToVersion1 SQLException : " +
					sqlException.getMessage());
		}
		return 1;
	}

	public static synchronized CacheDatabaseHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new CacheDatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		SecurityDataLogger.logDebug("HdcamerasCacheHelper", "onCreate");
		// Example: a fresh file gives onUpgrade(db, 0, 1); version 0 triggers createTable, which
		// returns 1, matching newVersion.
		onUpgrade(db, 0, 1);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		SecurityDataLogger.logDebug("HdcamerasCacheHelper", "onUpgrade");
		SecurityDataLogger.logDebug("HdcamerasCacheHelper", "oldVersion     " + oldVersion);
		SecurityDataLogger.logDebug("HdcamerasCacheHelper", "newVersion " + newVersion);
		SecurityDataLogger.logInfo("HdcamerasCacheHelper", "onUpgrade old = " + oldVersion + " newVersion = " + newVersion);
		// Only a starting version of 0 has a step; any other old version leaves the schema
		// untouched and just commits the empty transaction.
		int upgradeVersion = oldVersion;
		db.beginTransaction();
		try {
			if (upgradeVersion == 0) {
				upgradeVersion = createTable(db);
				SecurityDataLogger.logInfo("HdcamerasCacheHelper", "Upgrade success. [" + upgradeVersion + "]");
			}
			db.setTransactionSuccessful();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			SecurityDataLogger.logError("HdcamerasCacheHelper", "onUpgrade failed. ");
		} finally {
			db.endTransaction();
		}
		if (upgradeVersion == newVersion) {
			SecurityDataLogger.logWarning("HdcamerasCacheHelper", "upgradeVersion is newVersion.");
		}
	}
}
