/*
 * Creates, seeds and migrates the SQLite settings database of a security device app, wrapped in a
 * process-wide SQLiteOpenHelper. On first open, onCreate builds five tables (baseinfo,
 * deviceactioninfo, displayed_nodes, extdeviceinfo, extwirelessapinfo) and loadSettings fills them
 * with default rows. On opening an older file, onUpgrade walks from the stored version up to 36
 * one step at a time, altering tables and adding rows. The private insert helpers serve both
 * paths. Each one opens its own transaction and uses INSERT OR IGNORE, so rows matching a UNIQUE
 * constraint are kept. Row defaults come from the DatabaseContract.DeviceDefaults tables and from
 * the nested DeviceActionConfigType keys.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.database.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.hnc800.security.database.DatabaseContract.DeviceDefaults.ActionNames;
import com.zennolor.jp.hnc800.security.database.DatabaseContract.DeviceDefaults.DisplayNodeDefaults;
import com.zennolor.jp.hnc800.security.database.SecurityDataManagerLogger;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper calls onCreate when no database file exists and onUpgrade when the stored
 * version is below 36. It runs either one inside its own transaction before the first
 * getWritableDatabase or getReadableDatabase call returns, so every transaction opened in this
 * class nests inside that one.
 */
public class SecuritySettingsHelper extends SQLiteOpenHelper {
	/**
	 * The single shared helper handed out by getInstance; it stays null until the first call and
	 * is then kept for the life of the process.
	 */
	private static SecuritySettingsHelper instance = null;
	/**
	 * The context given at construction; the superclass receives the same value to locate the
	 * database file.
	 */
	private Context context = null;

	/**
	 * A null CursorFactory means the default cursor is used; nothing is opened here, because
	 * opening waits until a database is first requested.
	 */
	public SecuritySettingsHelper(Context context) {
		// The version 36 must match the last step in onUpgrade. Raising it needs a new block there
		// that advances upgradeVersion to the new number, and onCreate's CREATE statements must
		// then describe that same final schema.
		super(context, "hnc800securitysettings.db", null, 36);
		this.context = context;
		SecurityDataManagerLogger.logInfo("HNC800SecuritySettingsHelper", "Constructor");
		SecurityDataManagerLogger.logInfo("HNC800SecuritySettingsHelper", "Database Name    hnc800securitysettings");
		SecurityDataManagerLogger.logInfo("HNC800SecuritySettingsHelper", "Cursor Factory   " + "NULL");
		SecurityDataManagerLogger.logInfo("HNC800SecuritySettingsHelper", "Database Version " + 36);
	}

	/**
	 * Creates the shared helper lazily; synchronized, so two threads calling at once cannot each
	 * build one. Only the first call's context is used, and later contexts are ignored.
	 */
	public static synchronized SecuritySettingsHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SecuritySettingsHelper(context);
		}
		return instance;
	}

	/**
	 * Seeds a freshly created schema in a fixed order: baseinfo rows, deviceactioninfo rows,
	 * external device rows, then displayed_nodes. A false result from a helper is only logged, so
	 * the later steps still run; an exception from any of them aborts onCreate as a whole.
	 */
	private void loadSettings(final SQLiteDatabase db) {
		SecurityDataManagerLogger.logInfo("HNC800SecuritySettingsHelper", "loadSettings");
		
		// Uses the 39-column insert because onCreate's baseinfo already has the token,
		// service_plan and payment_overdue_disp columns. The table is empty here, so countRecords
		// is 0 and numbers 1 to 36 are inserted.
		if(!insertDefaultBaseInfoWithTokens(db)) {
			DataManagerLogger.logError("HNC800SecuritySettingsHelper", "loadSettings is error. stmt is null.");
		}
		if(!insertDefaultDeviceActions(db)) {
			DataManagerLogger.logError("HNC800SecuritySettingsHelper", "loadSettings is error. stmt is null.");
		}
		if(!insertDefaultExtDevices(db)) {
			DataManagerLogger.logError("HNC800SecuritySettingsHelper", "loadSettings is error. stmt is null.");
		}
		
		db.beginTransaction();
		SQLiteStatement stmt = null;
		try {
			// displayed_nodes has no UNIQUE column besides _id, so OR IGNORE drops nothing here
			// and every country gets one row per device.
			final String NODES_INSERT_OR_IGNORE = "INSERT OR IGNORE INTO displayed_nodes(device,status,country,reserve) VALUES( ?, ?, ?, ?);";
			stmt = db.compileStatement(NODES_INSERT_OR_IGNORE);
			final int countries_size = DisplayNodeDefaults.countries.length;
			// Only the length of the first devices row is read, and device numbers are 1-based
			// positions in it, not values taken from the array. For example, with 3 entries in
			// devices[0], each country gets devices 1, 2 and 3, so a table of 10 countries gives
			// 30 rows, all with status 0 and reserve 0.
			final int devices_size = DisplayNodeDefaults.devices[0].length;
			for(int i = 0; i < countries_size; i++) {
				int country = DisplayNodeDefaults.countries[i];
				for(int j = 0; j < devices_size; j++) {
					int device = j + 1;
					int displayed = 0;
					long reserve = 0;
					stmt.bindLong(1, device);
					stmt.bindLong(2, displayed);
					stmt.bindLong(3, country);
					stmt.bindLong(4, reserve);
					stmt.execute();
				}
			}
			// Marks the batch for commit. If any execute throws, this line is skipped and
			// endTransaction rolls back every node row written by this call.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// The statement is closed only after the transaction has ended; stmt stays null only
			// when compileStatement did not complete.
			if(stmt != null)
				stmt.close();
			else
				DataManagerLogger.logError("HNC800SecuritySettingsHelper", "loadSettings is error. stmt is null.");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SecurityDataManagerLogger.logInfo("HNC800SecuritySettingsHelper", "onCreate");
		SecurityDataManagerLogger.logDebug("HNC800SecuritySettingsHelper", "Create databases table.");
		// These column lists are the final version-36 schema, and each column added by an ALTER in
		// onUpgrade appears here too, so a new install and an upgraded file end up with the same
		// columns. number is unique with REPLACE as the table's conflict action, but the seeding
		// uses INSERT OR IGNORE, whose clause takes precedence, so seeding keeps existing rows.
		db.execSQL("CREATE TABLE baseinfo ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "number INTEGER UNIQUE ON CONFLICT REPLACE,"
				+ "set_registration_id INTEGER,"
				+ "auto_login INTEGER,"
				+ "login_password TEXT,"
				+ "once_logged INTEGER,"
				+ "viana_id TEXT,"
				+ "region INTEGER,"
				+ "quick_access_setting INTEGER,"
				+ "quick_access_camera_id INTEGER,"
				+ "telephone_name_1 TEXT,"
				+ "telephone_name_2 TEXT,"
				+ "telephone_name_3 TEXT,"
				+ "telephone_name_4 TEXT,"
				+ "telephone_name_5 TEXT,"
				+ "certificate TEXT,"
				+ "mtu_setting INTEGER,"
				+ "initial_setting_state INTEGER,"
				+ "own_mac_address TEXT,"
				+ "telephone_number_1 TEXT,"
				+ "telephone_number_2 TEXT,"
				+ "telephone_number_3 TEXT,"
				+ "telephone_number_4 TEXT,"
				+ "telephone_number_5 TEXT,"
				+ "data_interface_version INTEGER,"
				+ "fast_reconnect INTEGER,"
				+ "remote_address TEXT,"
				+ "remote_port_1 INTEGER,"
				+ "remote_port_2 INTEGER,"
				+ "remote_port_3 INTEGER,"
				+ "local_port_1 INTEGER,"
				+ "local_port_2 INTEGER,"
				+ "local_port_3 INTEGER,"
				+ "auth_version INTEGER,"
				+ "send_auth_id INTEGER,"
				+ "enable_functions INTEGER,"
				+ "access_token_for_h TEXT,"
				+ "refresh_token_for_h TEXT,"
				+ "service_plan INTEGER DEFAULT -1,"
				+ "payment_overdue_disp INTEGER DEFAULT 0"
				+ ");");
		// One row per (base_number, key) pair. The table-level REPLACE applies to plain inserts
		// that collide, while the INSERT OR IGNORE seeding leaves a colliding pair untouched.
		db.execSQL("CREATE TABLE deviceactioninfo ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "base_number INTEGER,"
				+ "key TEXT,"
				+ "state INTEGER,"
				+ "time TEXT,"
				+ "check_flag INTEGER,"
				+ "device_no INTEGER,"
				+ "MULTIPLE_NOTIFY INTEGER,"
				+ "UNIQUE(base_number, key) ON CONFLICT REPLACE);");
		// One row per country and device, written by loadSettings on a fresh install and by the
		// step from 7 to 8 in onUpgrade.
		db.execSQL("CREATE TABLE displayed_nodes ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "device INTEGER,"
				+ "status INTEGER,"
				+ "country INTEGER,"
				+ "reserve INTEGER"
				+ ");");
		// Must stay identical to the CREATE in the step from 30 to 31 of onUpgrade, because files
		// that reach version 36 by upgrade get this table from there.
		db.execSQL("CREATE TABLE extdeviceinfo ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "number INTEGER,"
				+ "base_number INTEGER,"
				+ "device_name TEXT,"
				+ "device_kind INTEGER,"
				+ "location_id INTEGER,"
				+ "ip_address TEXT,"
				+ "mac_address TEXT,"
				+ "viana_id TEXT,"
				+ "certificate TEXT,"
				+ "auto_login INTEGER,"
				+ "login_password TEXT,"
				+ "initial_setting_state INTEGER,"
				+ "mtu_setting INTEGER,"
				+ "fast_reconnect INTEGER,"
				+ "remote_address TEXT,"
				+ "remote_port_1 INTEGER,"
				+ "remote_port_2 INTEGER,"
				+ "remote_port_3 INTEGER,"
				+ "local_port_1 INTEGER,"
				+ "local_port_2 INTEGER,"
				+ "local_port_3 INTEGER,"
				+ "set_registration_id INTEGER,"
				+ "firmware_update_display TEXT,"
				+ "user_name TEXT,"
				+ "list_softkey INTEGER,"
				+ "forwarding_place INTEGER,"
				+ "smartphone_name TEXT,"
				+ "device_no INTEGER,"
				+ "bitrate_display INTEGER"
				+ ");");
		// Access point slots keyed by external device number; insertDefaultExtDevices writes ten
		// per device.
		db.execSQL("CREATE TABLE extwirelessapinfo ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "number INTEGER,"
				+ "ap_number INTEGER,"
				+ "ssid TEXT,"
				+ "mac_address TEXT"
				+ ");");
		// Seeding runs only after all five tables exist, because the insert helpers write to every
		// one of them.
		loadSettings(db);
	}

	/**
	 * Migrates step by step. upgradeVersion starts at oldVersion, and each if block handles one
	 * version and then sets upgradeVersion to the next, so every later block also runs. For
	 * example, oldVersion 20 runs the blocks for 20 through 35 and ends at 36, while oldVersion 35
	 * runs only the last one. The blocks are plain ifs, not else-if; chaining them would stop
	 * after the first step. An exception in any step leaves the method, and SQLiteOpenHelper's
	 * enclosing transaction then ends without success.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
			DataManagerLogger.logDebug("HNC800SecuritySettingsHelper", "onUpgrade");
			DataManagerLogger.logDebug("HNC800SecuritySettingsHelper", "oldVersion     " + oldVersion);
			DataManagerLogger.logDebug("HNC800SecuritySettingsHelper", "currentVersion " + currentVersion);

			CameraLogger.logTrace("onUpgrade old = " + oldVersion + " currentVersion = " + currentVersion);
            
			// A working copy of the version reached so far. oldVersion itself stays unchanged
			// because the step to 11 tests it.
			int upgradeVersion = oldVersion;
			// Versions 1 to 5 need no database change: each of these blocks only logs and
			// advances, and control falls through to the step from 5 to 6.
			if(upgradeVersion == 1) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 2. -> upgrade");
				upgradeVersion = 2;
			}
			if(upgradeVersion == 2) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 3. -> upgrade");
				upgradeVersion = 3;
			}
			if(upgradeVersion == 3) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 4. -> upgrade");
				upgradeVersion = 4;
			}
			if(upgradeVersion == 4) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 5. -> upgrade");
				upgradeVersion = 5;
			}
			// Adds the five telephone_number columns, then walks every baseinfo row by _id and
			// writes an empty string into each, all inside one transaction.
			if(upgradeVersion == 5) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 6. -> upgrade");
				db.beginTransaction();
				Cursor cur = null;
				try {
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN telephone_number_1 TEXT DEFAULT '';");
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN telephone_number_2 TEXT DEFAULT '';");
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN telephone_number_3 TEXT DEFAULT '';");
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN telephone_number_4 TEXT DEFAULT '';");
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN telephone_number_5 TEXT DEFAULT '';");
					// Only _id is read, in ascending order. An empty table makes moveToFirst
					// return false, and the update loop is skipped.
					cur = db.query("baseinfo", new String[] {"_id" }, null, null, null, null, "_id ASC");
					if(cur.moveToFirst()) {
						boolean next;
						do {
							// Five empty strings for the five SET placeholders, then the row's _id
							// for WHERE; the order must follow the ? marks in the UPDATE.
							final String[] updateParams = {
									"", ""
									, "", ""
									, "", 
									String.valueOf(cur.getLong(cur.getColumnIndex("_id")))
							};
							db.execSQL(
									"UPDATE baseinfo " +
											"SET telephone_number_1 = ?, " +
											"telephone_number_2 = ?, " +
											"telephone_number_3 = ?, " +
											"telephone_number_4 = ?, " +
											"telephone_number_5 = ?  " +
											"WHERE _id = ?",
											updateParams);
							// moveToNext returns false after the last row, which ends the loop.
							next = cur.moveToNext();
						} while (next);
					}
					// Commits the new columns and the row updates together. If any UPDATE throws,
					// the ALTERs are rolled back as well, since SQLite runs them inside the
					// transaction.
					db.setTransactionSuccessful();

				} finally {
					db.endTransaction();
					DataManagerLogger.logError("HNC800SecuritySettingsHelper", "loadSettings is error. stmt is null.");
					if(cur != null)
						cur.close();
				}
				// Set after the finally block, so the version advances only when the transaction
				// block completed without throwing.
				upgradeVersion = 6;
			}
			if(upgradeVersion == 6) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 7. -> upgrade");
				db.beginTransaction();
				try {
					// SQLite accepts ADD without the COLUMN keyword. Existing rows read the
					// default 100, the same value the insert helpers bind for this column.
					db.execSQL("ALTER TABLE baseinfo ADD data_interface_version INTEGER DEFAULT 100;");

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				upgradeVersion = 7;
			}
			if(upgradeVersion == 7) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 8. -> upgrade");
				db.beginTransaction();
				try {
					// displayed_nodes does not exist before this step. It is created and seeded
					// with every country in DisplayNodeDefaults.countries, the same rows
					// loadSettings writes on a fresh install.
					db.execSQL("CREATE TABLE displayed_nodes ("
							+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ "device INTEGER,"
							+ "status INTEGER,"
							+ "country INTEGER,"
							+ "reserve INTEGER"
							+ ");");

					final String NODES_INSERT_OR_IGNORE = "INSERT OR IGNORE INTO displayed_nodes(device,status,country,reserve) VALUES( ?, ?, ?, ?);";
					final SQLiteStatement stmt = db.compileStatement(NODES_INSERT_OR_IGNORE);
					final int countries_size = DisplayNodeDefaults.countries.length;
					final int devices_size = DisplayNodeDefaults.devices[0].length;
					for(int i = 0; i < countries_size; i++) {
						int country = DisplayNodeDefaults.countries[i];
						for(int j = 0; j < devices_size; j++) {
							int device = j + 1;
							int displayed = 0;
							long reserve = 0;
							stmt.bindLong(1, device);
							stmt.bindLong(2, displayed);
							stmt.bindLong(3, country);
							stmt.bindLong(4, reserve);
							stmt.execute();
						}
					}

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				upgradeVersion = 8;
			}
			// Another version with no database change; the block only advances the chain.
			if(upgradeVersion == 8) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 9. -> upgrade");
				upgradeVersion = 9;
			}
			if(upgradeVersion == 9) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 10. -> upgrade");
				db.beginTransaction();
				try {
					// Adds eight connection columns with defaults of 0 and an empty string, then
					// writes the same values into each existing row by _id.
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN fast_reconnect INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN remote_address TEXT DEFAULT '';");
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN remote_port_1 INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN remote_port_2 INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN remote_port_3 INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN local_port_1 INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN local_port_2 INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN local_port_3 INTEGER DEFAULT 0;");
					Cursor cur = db.query("baseinfo", new String[] {"_id" }, null, null, null, null, "_id ASC");
					if(cur.moveToFirst()) {
						boolean next;
						do {
							// Nine values in placeholder order: fast_reconnect, remote_address,
							// three remote ports, three local ports, then _id for WHERE.
							final String[] updateParams = {
									String.valueOf(0), "" //fast_reconnect, remote_address
									, String.valueOf(0) //remote_port_1
									, String.valueOf(0) //remote_port_2
									, String.valueOf(0) //remote_port_3
									, String.valueOf(0), String.valueOf(0), String.valueOf(0) //local_port_1, local_port_2, local_port_3
									, String.valueOf(cur.getLong(cur.getColumnIndex("_id")))
							};
							db.execSQL(
									"UPDATE baseinfo " +
											"SET fast_reconnect = ?, " +
											"remote_address = ?, " +
											"remote_port_1 = ?, " +
											"remote_port_2 = ?, " +
											"remote_port_3 = ?, " +
											"local_port_1 = ?, " +
											"local_port_2 = ?, " +
											"local_port_3 = ?  " +
											"WHERE _id = ?",
											updateParams);
							next = cur.moveToNext();
						} while (next);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				upgradeVersion = 10;
			}
			if(upgradeVersion == 10) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 11. -> upgrade");
				// Tests the original oldVersion rather than upgradeVersion. A file that began at 7
				// or lower had displayed_nodes created and seeded with the whole countries array
				// in the step to 8 during this same run, so only files that already had the table
				// at 8, 9 or 10 need these extra countries. For example, oldVersion 9 adds the
				// rows here and oldVersion 5 skips them.
				if(oldVersion >= 8 && oldVersion <= 10) {
					db.beginTransaction();
					SQLiteStatement stmt = null;
					try {
						final String NODES_INSERT_OR_IGNORE = "INSERT OR IGNORE INTO displayed_nodes(device,status,country,reserve) VALUES( ?, ?, ?, ?);";
						stmt = db.compileStatement(NODES_INSERT_OR_IGNORE);
						final int devices_size = DisplayNodeDefaults.devices[0].length;
						// country indexes 73 to 81
						for(int i = 73; i <= 81; i++) {
							// Reads positions 73 through 81 inclusive, which is nine countries, so
							// countries must hold at least 82 entries or the access throws and the
							// upgrade fails. With 3 device entries, this adds 27 rows.
							int country = DisplayNodeDefaults.countries[i];
							for(int j = 0; j < devices_size; j++) {
								int device = j + 1;
								int displayed = 0;
								long reserve = 0;
								stmt.bindLong(1, device);
								stmt.bindLong(2, displayed);
								stmt.bindLong(3, country);
								stmt.bindLong(4, reserve);
								stmt.execute();
							}
						}

						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						if(stmt != null)
							stmt.close();
						else
							DataManagerLogger.logError("HNC800SecuritySettingsHelper", "loadSettings is error. stmt is null.");
					}
				}
				// Advances even when the oldVersion test skipped the inserts, so the chain still
				// reaches the next step.
				upgradeVersion = 11;
			}
			if(upgradeVersion == 11) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 12. -> upgrade");
				db.beginTransaction();
				SQLiteStatement stmt = null;
				try {
					// Adds one hubAlarm action row for base_number 1 only, with state 0, an empty
					// time, check_flag 1, device_no 0 and MULTIPLE_NOTIFY 0. If base 1 already has
					// that key, OR IGNORE keeps the existing row; this step touches no other base
					// number.
					final String DEVICEACTIONINFO_INSERT_OR_IGNORE = "INSERT OR IGNORE INTO deviceactioninfo(base_number,key,state,time,check_flag,device_no,MULTIPLE_NOTIFY) VALUES( ?, ?, ?, ?, ?, ?, ?);";
					stmt = db.compileStatement(DEVICEACTIONINFO_INSERT_OR_IGNORE);
					int base_number = 1;
					String device = DeviceActionConfigType.HUB_ALARM;
					int state = 0;
					String time = "";
					int check_flag = 1;
					int device_no = 0;
					int multiple_notify = 0;
					stmt.bindLong(1, base_number);
					stmt.bindString(2, device);
					stmt.bindLong(3, state);
					stmt.bindString(4, time);
					stmt.bindLong(5, check_flag);
					stmt.bindLong(6, device_no);
					stmt.bindLong(7, multiple_notify);
					stmt.execute();

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					if(stmt != null)
						stmt.close();
					else
						DataManagerLogger.logError("HNC800SecuritySettingsHelper", "loadSettings is error. stmt is null.");
				}
				upgradeVersion = 12;
			}
			if(upgradeVersion == 12) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 13. -> upgrade");
				upgradeVersion = 13;
			}
			if(upgradeVersion == 13) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 14. -> upgrade");
				db.beginTransaction();
				SQLiteStatement stmt = null;
				try {
					// Same single-row insert as the step to 12, with the sdAlert key for
					// base_number 1.
					final String DEVICEACTIONINFO_INSERT_OR_IGNORE = "INSERT OR IGNORE INTO deviceactioninfo(base_number,key,state,time,check_flag,device_no,MULTIPLE_NOTIFY) VALUES( ?, ?, ?, ?, ?, ?, ?);";
					stmt = db.compileStatement(DEVICEACTIONINFO_INSERT_OR_IGNORE);
					int base_number = 1;
					String device = DeviceActionConfigType.SD_ALERT;
					int state = 0;
					String time = "";
					int check_flag = 1;
					int device_no = 0;
					int multiple_notify = 0;
					stmt.bindLong(1, base_number);
					stmt.bindString(2, device);
					stmt.bindLong(3, state);
					stmt.bindString(4, time);
					stmt.bindLong(5, check_flag);
					stmt.bindLong(6, device_no);
					stmt.bindLong(7, multiple_notify);
					stmt.execute();

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					if(stmt != null)
						stmt.close();
					else
						DataManagerLogger.logError("HNC800SecuritySettingsHelper", "loadSettings is error. stmt is null.");
				}
				upgradeVersion = 14;
			}
			if(upgradeVersion == 14) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 15. -> upgrade");
				db.beginTransaction();
				SQLiteStatement stmt = null;
				try {
					// Same single-row insert, with the glassAlert key for base_number 1.
					final String DEVICEACTIONINFO_INSERT_OR_IGNORE = "INSERT OR IGNORE INTO deviceactioninfo(base_number,key,state,time,check_flag,device_no,MULTIPLE_NOTIFY) VALUES( ?, ?, ?, ?, ?, ?, ?);";
					stmt = db.compileStatement(DEVICEACTIONINFO_INSERT_OR_IGNORE);
					int base_number = 1;
					String device = DeviceActionConfigType.GLASS_ALERT;
					int state = 0;
					String time = "";
					int check_flag = 1;
					int device_no = 0;
					int multiple_notify = 0;
					stmt.bindLong(1, base_number);
					stmt.bindString(2, device);
					stmt.bindLong(3, state);
					stmt.bindString(4, time);
					stmt.bindLong(5, check_flag);
					stmt.bindLong(6, device_no);
					stmt.bindLong(7, multiple_notify);
					stmt.execute();

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					if(stmt != null)
						stmt.close();
					else
						DataManagerLogger.logError("HNC800SecuritySettingsHelper", "loadSettings is error. stmt is null.");
				}
				upgradeVersion = 15;
			}
			if(upgradeVersion == 15) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 16. -> upgrade");
				upgradeVersion = 16;
			}
			if(upgradeVersion == 16) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 17. -> upgrade");
				db.beginTransaction();
				try {
					// The two new columns default to 0, and each existing row is then set to 0 and
					// 0 by its _id.
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN auth_version INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN send_auth_id INTEGER DEFAULT 0;");
					Cursor cur = db.query("baseinfo", new String[]{"_id" }, null, null, null, null, "_id ASC");
					if(cur.moveToFirst()) {
						boolean next;
						do {
							final String[] updateParams = {
									String.valueOf(0), String.valueOf(0) //auth_version, send_auth_id
									, String.valueOf(cur.getLong(cur.getColumnIndex("_id")))
							};
							db.execSQL(
									"UPDATE baseinfo " +
											"SET auth_version = ?, " +
											"send_auth_id = ?  " +
											"WHERE _id = ?",
											updateParams);
							next = cur.moveToNext();
						} while (next);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				upgradeVersion = 17;
			}
			if(upgradeVersion == 17) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 18. -> upgrade");
				upgradeVersion = 18;
			}
			if(upgradeVersion == 18) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 19. -> upgrade");
				upgradeVersion = 19;
			}
			if(upgradeVersion == 19) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 20. -> upgrade");
				db.beginTransaction();
				SQLiteStatement stmt = null;
				try {
					// Same single-row insert, with the garageAlert key for base_number 1.
					final String DEVICEACTIONINFO_INSERT_OR_IGNORE = "INSERT OR IGNORE INTO deviceactioninfo(base_number,key,state,time,check_flag,device_no,MULTIPLE_NOTIFY) VALUES( ?, ?, ?, ?, ?, ?, ?);";
					stmt = db.compileStatement(DEVICEACTIONINFO_INSERT_OR_IGNORE);
					int base_number = 1;
					String device = DeviceActionConfigType.GARAGE_ALERT;
					int state = 0;
					String time = "";
					int check_flag = 1;
					int device_no = 0;
					int multiple_notify = 0;
					stmt.bindLong(1, base_number);
					stmt.bindString(2, device);
					stmt.bindLong(3, state);
					stmt.bindString(4, time);
					stmt.bindLong(5, check_flag);
					stmt.bindLong(6, device_no);
					stmt.bindLong(7, multiple_notify);
					stmt.execute();

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					if(stmt != null)
						stmt.close();
					else
						DataManagerLogger.logError("HNC800SecuritySettingsHelper", "loadSettings is error. stmt is null.");
				}
				upgradeVersion = 20;
			}
			if(upgradeVersion == 20) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 21. -> upgrade");
				db.beginTransaction();
				try {
					// Adds enable_functions with default 0 and writes 0 into every existing row.
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN enable_functions INTEGER DEFAULT 0;");
					Cursor cur = db.query("baseinfo", new String[]{"_id" }, null, null, null, null, "_id ASC");
					if(cur.moveToFirst()) {
						boolean next;
						do {
							final String[] updateParams = {
									String.valueOf(0) //enable_functions
									, String.valueOf(cur.getLong(cur.getColumnIndex("_id")))
							};
							db.execSQL(
									"UPDATE baseinfo " +
											"SET enable_functions = ?  " +
											"WHERE _id = ?",
											updateParams);
							next = cur.moveToNext();
						} while (next);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				upgradeVersion = 21;
			}
			if(upgradeVersion == 21) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 22. -> upgrade");
				// Uses the 35-column insert because at this version baseinfo still lacks
				// access_token_for_h, refresh_token_for_h, service_plan and payment_overdue_disp,
				// which later steps add; the 39-column insert would fail here. Numbers from the
				// current row count plus one up to 36 are added; for example, 1 existing row gives
				// numbers 2 to 36.
				if(!insertDefaultBaseInfo(db)) {
					DataManagerLogger.logError("HNC800SecuritySettingsHelper", "upgrade is error. stmt is null.");
				}
				// Then gives every base_number from 1 to 36 any ActionNames key it lacks,
				// including the bases just added.
				if(!insertDefaultDeviceActions(db)) {
					DataManagerLogger.logError("HNC800SecuritySettingsHelper", "upgrade is error. stmt is null.");
				}
				upgradeVersion = 22;
			}
			if(upgradeVersion == 22) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 23. -> upgrade");
				upgradeVersion = 23;
			}
			if(upgradeVersion == 23) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 24. -> upgrade");
				upgradeVersion = 24;
			}
			if(upgradeVersion == 24) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 25. -> upgrade");
				db.beginTransaction();
				try {
					// The token columns default to an empty string; existing rows are not
					// rewritten, so they read that default.
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN access_token_for_h TEXT DEFAULT '';");
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN refresh_token_for_h TEXT DEFAULT '';");
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				upgradeVersion = 25;
			}
			if(upgradeVersion == 25) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 26. -> upgrade");
				upgradeVersion = 26;
			}
			if(upgradeVersion == 26) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 27. -> upgrade");
				upgradeVersion = 27;
			}
            if(upgradeVersion == 27) {
                DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 28. -> upgrade");
                upgradeVersion = 28;
            }
			if(upgradeVersion == 28) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 29. -> upgrade");
				db.beginTransaction();
				try {
					// Existing rows read service_plan as -1, matching the default in onCreate and
					// in insertDefaultBaseInfoWithTokens.
					db.execSQL("ALTER TABLE baseinfo ADD COLUMN service_plan INTEGER DEFAULT -1;");
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				upgradeVersion = 29;
			}
			if(upgradeVersion == 29) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 30. -> upgrade");
				// Runs the action fill again, so any key in ActionNames.keys that a base number
				// from 1 to 36 lacks is added; existing pairs are left as they are.
				if(!insertDefaultDeviceActions(db)) {
					DataManagerLogger.logError("HNC800SecuritySettingsHelper", "upgrade is error. stmt is null.");
				}
				upgradeVersion = 30;
			}
            if(upgradeVersion == 30) {
                DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 31. -> upgrade");
                db.beginTransaction();
                try {
                    // Creates both external device tables with the same columns as onCreate and
                    // seeds them in one transaction, so a failure leaves neither table behind.
                    db.execSQL("CREATE TABLE extdeviceinfo ("
                            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "number INTEGER,"
                            + "base_number INTEGER,"
                            + "device_name TEXT,"
                            + "device_kind INTEGER,"
                            + "location_id INTEGER,"
                            + "ip_address TEXT,"
                            + "mac_address TEXT,"
                            + "viana_id TEXT,"
                            + "certificate TEXT,"
                            + "auto_login INTEGER,"
                            + "login_password TEXT,"
                            + "initial_setting_state INTEGER,"
                            + "mtu_setting INTEGER,"
                            + "fast_reconnect INTEGER,"
                            + "remote_address TEXT,"
                            + "remote_port_1 INTEGER,"
                            + "remote_port_2 INTEGER,"
                            + "remote_port_3 INTEGER,"
                            + "local_port_1 INTEGER,"
                            + "local_port_2 INTEGER,"
                            + "local_port_3 INTEGER,"
                            + "set_registration_id INTEGER,"
                            + "firmware_update_display TEXT,"
                            + "user_name TEXT,"
                            + "list_softkey INTEGER,"
                            + "forwarding_place INTEGER,"
                            + "smartphone_name TEXT,"
                            + "device_no INTEGER,"
                            + "bitrate_display INTEGER"
                            + ");");
                    db.execSQL("CREATE TABLE extwirelessapinfo ("
                            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "number INTEGER,"
                            + "ap_number INTEGER,"
                            + "ssid TEXT,"
                            + "mac_address TEXT"
                            + ");");
                    // insertDefaultExtDevices opens its own transaction nested in this one; with
                    // SQLiteDatabase nesting, its rows commit only when this outer block also
                    // succeeds.
                    if(!insertDefaultExtDevices(db)) {
                        DataManagerLogger.logError("HNC800SecuritySettingsHelper", "loadSettings is error. stmt is null.");
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Runs after the table-creation block has ended, as a separate transaction within
                // the upgrade.
                if(!insertDefaultDeviceActions(db)) {
                    DataManagerLogger.logError("HNC800SecuritySettingsHelper", "upgrade is error. stmt is null.");
                }
                upgradeVersion = 31;
            }
            if(upgradeVersion == 31) {
                DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 32. -> upgrade");
                upgradeVersion = 32;
            }
            if(upgradeVersion == 32) {
                DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 33. -> upgrade");
                upgradeVersion = 33;
            }
            if(upgradeVersion == 33) {
                DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 34. -> upgrade");
                db.beginTransaction();
                try {
                    // Existing rows read payment_overdue_disp as 0.
                    db.execSQL("ALTER TABLE baseinfo ADD COLUMN payment_overdue_disp INTEGER DEFAULT 0;");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                upgradeVersion = 34;
            }
            if(upgradeVersion == 34) {
                DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 35. -> upgrade");
                upgradeVersion = 35;
            }
            if(upgradeVersion == 35) {
                DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is 36. -> upgrade");
                upgradeVersion = 36;
            }
			// Logging only. If currentVersion were raised without a matching block, upgradeVersion
			// would stop at 36 and nothing would be logged here, yet SQLiteOpenHelper would still
			// record the new version.
			if(upgradeVersion == currentVersion) {
				DataManagerLogger.logWarning("HNC800SecuritySettingsHelper", "upgradeVersion is currentVersion.");
			}
	}

	/**
	 * baseinfo にまだ無い number (件数 + 1 から 36 まで) の初期データを挿入 (35 カラム)
	 */
	private boolean insertDefaultBaseInfo(SQLiteDatabase db) {
		// Runs in its own transaction, nested inside the helper's transaction when it is called
		// from onUpgrade.
		db.beginTransaction();
		SQLiteStatement stmt = null;
		try {
			// Starting at count + 1 assumes the existing rows hold numbers 1 to count; a number in
			// the range that already exists is skipped by OR IGNORE rather than replaced. With 36
			// rows the start is 37, the loop body never runs, and nothing is inserted.
			int countRecords = 0;
			// COUNT(*) returns one row even for an empty table, which gives countRecords 0; the
			// null check only guards against a missing cursor.
			Cursor cur = db.query("baseinfo", new String[] { "COUNT(*)" }, null, null, null, null, null);
			if(cur != null) {
				boolean next = cur.moveToFirst();
				if(next) {
					countRecords = cur.getInt(0);
				}
				cur.close();
			}
			// 35 columns and 35 placeholders; the bind indexes below must follow this exact column
			// order.
			final String BASEINFO_INSERT_OR_IGNORE = "INSERT OR IGNORE INTO baseinfo(number,set_registration_id,auto_login,login_password,once_logged,viana_id,region,quick_access_setting,quick_access_camera_id,telephone_name_1,telephone_name_2,telephone_name_3,telephone_name_4,telephone_name_5,certificate,mtu_setting,initial_setting_state,own_mac_address,telephone_number_1,telephone_number_2,telephone_number_3,telephone_number_4,telephone_number_5,data_interface_version,fast_reconnect,remote_address,remote_port_1,remote_port_2,remote_port_3,local_port_1,local_port_2,local_port_3,auth_version,send_auth_id,enable_functions) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			stmt = db.compileStatement(BASEINFO_INSERT_OR_IGNORE);
			for(int i = countRecords + 1; i <= 36; i++) {
				long number = i;
				long set_registration_id = 0;
				long auto_login = 1;
				String login_password = "";
				// Bound to the once_logged column; the local name differs from the column name.
				long login_password_set = 0;
				String viana_id = "";
				// The default region written for every seeded base number.
				long region = 37;
				long quick_access_setting = 0;
				long quick_access_camera_id = 0;
				String telephone_name_1 = "";
				String telephone_name_2 = "";
				String telephone_name_3 = "";
				String telephone_name_4 = "";
				String telephone_name_5 = "";
				String certificate = "";
				long mtu_setting = 1;
				long initial_setting_state = 0;
				String own_mac_address = "";
				String telephone_number_1 = "";
				String telephone_number_2 = "";
				String telephone_number_3 = "";
				String telephone_number_4 = "";
				String telephone_number_5 = "";
				// Bound to data_interface_version, with the same default of 100 as the ALTER in
				// the step to 7.
				long data_interface_nsversion = 100;
				long fast_reconnect = 0;
				String remote_address = "";
				long remote_port_1 = 0;
				long remote_port_2 = 0;
				long remote_port_3 = 0;
				long local_port_1 = 0;
				long local_port_2 = 0;
				long local_port_3 = 0;
				long auth_version = 0;
				long send_auth_id = 0;
				long enable_functions = 0;
				stmt.bindLong(1, number);
				stmt.bindLong(2, set_registration_id);	// 0
				stmt.bindLong(3, auto_login);			// 1
				stmt.bindString(4, login_password);		// ""
				stmt.bindLong(5, login_password_set);	// 0
				stmt.bindString(6, viana_id);			// ""
				stmt.bindLong(7, region);				// 37
				stmt.bindLong(8, quick_access_setting);	// 0
				stmt.bindLong(9, quick_access_camera_id);	// 0
				stmt.bindString(10, telephone_name_1);		// ""
				stmt.bindString(11, telephone_name_2);		// ""
				stmt.bindString(12, telephone_name_3);		// ""
				stmt.bindString(13, telephone_name_4);		// ""
				stmt.bindString(14, telephone_name_5);		// ""
				stmt.bindString(15, certificate);			// ""
				stmt.bindLong(16, mtu_setting);				// 1
				stmt.bindLong(17, initial_setting_state);	// 0
				stmt.bindString(18, own_mac_address);		// ""
				stmt.bindString(19, telephone_number_1);	// ""
				stmt.bindString(20, telephone_number_2);	// ""
				stmt.bindString(21, telephone_number_3);	// ""
				stmt.bindString(22, telephone_number_4);	// ""
				stmt.bindString(23, telephone_number_5);	// ""
				stmt.bindLong(24, data_interface_nsversion);// 100
				stmt.bindLong(25, fast_reconnect);			// 0
				stmt.bindString(26, remote_address);		// ""
				stmt.bindLong(27, remote_port_1);			// 0
				stmt.bindLong(28, remote_port_2);			// 0
				stmt.bindLong(29, remote_port_3);			// 0
				stmt.bindLong(30, local_port_1);			// 0
				stmt.bindLong(31, local_port_2);			// 0
				stmt.bindLong(32, local_port_3);			// 0
				stmt.bindLong(33, auth_version);			// 0
				stmt.bindLong(34, send_auth_id);			// 0
				stmt.bindLong(35, enable_functions);		// 0
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			if(stmt != null) {
				stmt.close();
			}
		}
		// Reports whether a statement was compiled. An exception above leaves the method before
		// this line, after the finally block has ended the transaction and closed any statement.
		return stmt != null;
	}

	/**
	 * 1 から 36 までの各 base_number に、まだ無い key の deviceactioninfo を挿入
	 */
	private boolean insertDefaultDeviceActions(SQLiteDatabase db) {
		// Reads every existing (base_number, key) pair into memory, then inserts each ActionNames
		// key missing for base numbers 1 to 36, all within one transaction.
		db.beginTransaction();
		SQLiteStatement stmt = null;
		try {
			// Maps a base number to the keys it already has. Pairs with base numbers outside 1 to
			// 36 are collected but never consulted.
			SparseArray<ArrayList<String>> counts = new SparseArray<ArrayList<String>>();
			Cursor cur = db.query("deviceactioninfo", new String[] { "base_number", "key", }, null,null, null, null, null);
			if(cur != null) {
				boolean next = cur.moveToFirst();
				// moveToFirst is false for an empty result, so an empty table leaves counts empty
				// and every key is inserted for every base.
				if(next && cur.getCount() > 0) {
					while (true) {
						int base_number = cur.getInt(0);
						String key = cur.getString(1);
						ArrayList<String> keys = counts.get(base_number);
						if(keys == null) {
							keys = new ArrayList<String>();
							counts.put(base_number, keys);
						}
						keys.add(key);
						next = cur.moveToNext();
						if(!next)
							break;
					}
				};
				cur.close();
			}
			final String DEVICEACTIONINFO_INSERT_OR_IGNORE = "INSERT OR IGNORE INTO deviceactioninfo(base_number,key,state,time,check_flag,device_no,MULTIPLE_NOTIFY) VALUES( ?, ?, ?, ?, ?, ?, ?);";
			stmt = db.compileStatement(DEVICEACTIONINFO_INSERT_OR_IGNORE);
			for(int i = 1; i <= 36; i++) {
				int base_number = i;
				// keys is null for a base with no rows at all, in which case no key is skipped.
				ArrayList<String> keys = counts.get(base_number);
				int keyLength = ActionNames.keys.length;
				for (int j = 0; j < keyLength; j++) {
					//重複チェック
					if(keys != null) {
						// Existing rows keep their state, time and flags. For example, if base 2
						// already has the first ActionNames key, only the remaining keys are
						// inserted for base 2. The UNIQUE(base_number, key) constraint with OR
						// IGNORE would also drop such a duplicate; this check just avoids the
						// execute call.
						if(keys.contains(ActionNames.keys[j])) {
							continue;
						}
					}
					stmt.bindLong(1, base_number);
					stmt.bindString(2, ActionNames.keys[j]);
					// Defaults for each new pair are state 0, an empty time, check_flag 1,
					// device_no 0 and MULTIPLE_NOTIFY 0, the same values as the single-key rows in
					// onUpgrade.
					stmt.bindLong(3, 0);
					stmt.bindString(4, "");
					stmt.bindLong(5, 1);
					stmt.bindLong(6, 0);
					stmt.bindLong(7, 0);
					stmt.execute();
				}
			};
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			if(stmt != null) {
				stmt.close();
			}
		}
		return stmt != null;
	}

	/**
	 * baseinfo にまだ無い number (件数 + 1 から 36 まで) の初期データを挿入 (トークン等を含む 39 カラム)
	 */
	private boolean insertDefaultBaseInfoWithTokens(SQLiteDatabase db) {
		// Same flow as insertDefaultBaseInfo, but it writes all 39 columns. It therefore needs a
		// baseinfo that has access_token_for_h, refresh_token_for_h, service_plan and
		// payment_overdue_disp, and in this class only loadSettings calls it.
		db.beginTransaction();
		SQLiteStatement stmt = null;
		try {
			int countRecords = 0;
			Cursor cur = db.query("baseinfo", new String[] { "COUNT(*)" }, null, null, null, null, null);
			if(cur != null) {
				boolean next = cur.moveToFirst();
				if(next) {
					countRecords = cur.getInt(0);
				}
				cur.close();
			}
			final String BASEINFO_INSERT_OR_IGNORE = "INSERT OR IGNORE INTO baseinfo(number,set_registration_id,auto_login,login_password,once_logged,viana_id,region,quick_access_setting,quick_access_camera_id,telephone_name_1,telephone_name_2,telephone_name_3,telephone_name_4,telephone_name_5,certificate,mtu_setting,initial_setting_state,own_mac_address,telephone_number_1,telephone_number_2,telephone_number_3,telephone_number_4,telephone_number_5,data_interface_version,fast_reconnect,remote_address,remote_port_1,remote_port_2,remote_port_3,local_port_1,local_port_2,local_port_3,auth_version,send_auth_id,enable_functions,access_token_for_h,refresh_token_for_h,service_plan,payment_overdue_disp) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			stmt = db.compileStatement(BASEINFO_INSERT_OR_IGNORE);
			// For example, countRecords 0 on a fresh table inserts numbers 1 to 36, which is 36
			// rows; 10 existing rows give numbers 11 to 36.
			for(int i = countRecords + 1; i <= 36; i++) {
				long number = i;
				long set_registration_id = 0;
				long auto_login = 1;
				String login_password = "";
				long login_password_set = 0;
				String viana_id = "";
				long region = 37;
				long quick_access_setting = 0;
				long quick_access_camera_id = 0;
				String telephone_name_1 = "";
				String telephone_name_2 = "";
				String telephone_name_3 = "";
				String telephone_name_4 = "";
				String telephone_name_5 = "";
				String certificate = "";
				long mtu_setting = 1;
				long initial_setting_state = 0;
				String own_mac_address = "";
				String telephone_number_1 = "";
				String telephone_number_2 = "";
				String telephone_number_3 = "";
				String telephone_number_4 = "";
				String telephone_number_5 = "";
				long data_interface_nsversion = 100;
				long fast_reconnect = 0;
				String remote_address = "";
				long remote_port_1 = 0;
				long remote_port_2 = 0;
				long remote_port_3 = 0;
				long local_port_1 = 0;
				long local_port_2 = 0;
				long local_port_3 = 0;
				long auth_version = 0;
				long send_auth_id = 0;
				long enable_functions = 0;
				String access_token_for_h = "";
				String refresh_token_for_h = "";
				// -1 matches the DEFAULT declared for service_plan in onCreate and in the ALTER of
				// the step to 29.
				long service_plan = -1;
				long payment_overdue_disp = 0;
				stmt.bindLong(1, number);
				stmt.bindLong(2, set_registration_id);	// 0
				stmt.bindLong(3, auto_login);			// 1
				stmt.bindString(4, login_password);		// ""
				stmt.bindLong(5, login_password_set);	// 0
				stmt.bindString(6, viana_id);			// ""
				stmt.bindLong(7, region);				// 37
				stmt.bindLong(8, quick_access_setting);	// 0
				stmt.bindLong(9, quick_access_camera_id);	// 0
				stmt.bindString(10, telephone_name_1);		// ""
				stmt.bindString(11, telephone_name_2);		// ""
				stmt.bindString(12, telephone_name_3);		// ""
				stmt.bindString(13, telephone_name_4);		// ""
				stmt.bindString(14, telephone_name_5);		// ""
				stmt.bindString(15, certificate);			// ""
				stmt.bindLong(16, mtu_setting);				// 1
				stmt.bindLong(17, initial_setting_state);	// 0
				stmt.bindString(18, own_mac_address);		// ""
				stmt.bindString(19, telephone_number_1);	// ""
				stmt.bindString(20, telephone_number_2);	// ""
				stmt.bindString(21, telephone_number_3);	// ""
				stmt.bindString(22, telephone_number_4);	// ""
				stmt.bindString(23, telephone_number_5);	// ""
				stmt.bindLong(24, data_interface_nsversion);// 100
				stmt.bindLong(25, fast_reconnect);			// 0
				stmt.bindString(26, remote_address);		// ""
				stmt.bindLong(27, remote_port_1);			// 0
				stmt.bindLong(28, remote_port_2);			// 0
				stmt.bindLong(29, remote_port_3);			// 0
				stmt.bindLong(30, local_port_1);			// 0
				stmt.bindLong(31, local_port_2);			// 0
				stmt.bindLong(32, local_port_3);			// 0
				stmt.bindLong(33, auth_version);			// 0
				stmt.bindLong(34, send_auth_id);			// 0
				stmt.bindLong(35, enable_functions);		// 0
				stmt.bindString(36, access_token_for_h);	// ""
				stmt.bindString(37, refresh_token_for_h);	// ""
				stmt.bindLong(38, service_plan);			// -1
				stmt.bindLong(39, payment_overdue_disp);    // 0
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			if(stmt != null) {
				stmt.close();
			}
		}
		// Reports whether a statement was compiled; any exception above leaves before this line.
		return stmt != null;
	}

	/**
	 * extdeviceinfo table に外部デバイスの初期データを挿入
	 */
	private boolean insertDefaultExtDevices(SQLiteDatabase db) {
        // Seeds 32 external device rows, numbered 1 to 32, and ten access point rows for each one,
        // 320 in total, all in one transaction.
        db.beginTransaction();
        SQLiteStatement extDevStmt = null;
        try {
            // Neither extdeviceinfo nor extwirelessapinfo declares a UNIQUE column besides _id, so
            // OR IGNORE skips nothing and each call appends a full set. It is called from
            // loadSettings and from the step to 31.
            final String EXTDEVICE_INSERT_OR_IGNORE = "INSERT OR IGNORE INTO extdeviceinfo(number,base_number,device_name,device_kind,location_id,ip_address,mac_address,viana_id,certificate,auto_login,login_password,initial_setting_state,mtu_setting,fast_reconnect,remote_address,remote_port_1,remote_port_2,remote_port_3,local_port_1,local_port_2,local_port_3,set_registration_id,firmware_update_display,user_name,list_softkey,forwarding_place,smartphone_name,device_no,bitrate_display) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
            extDevStmt = db.compileStatement(EXTDEVICE_INSERT_OR_IGNORE);
            final String EXTWIANA_INSERT_OR_IGNORE = "INSERT OR IGNORE INTO extwirelessapinfo(number,ap_number,ssid,mac_address) VALUES( ?, ?, ?, ?);";
            // A second statement, for extwirelessapinfo, compiled inside the same transaction and
            // passed to bindDeviceActionInfo.
            SQLiteStatement extWiAnaStmt = db.compileStatement(EXTWIANA_INSERT_OR_IGNORE);
            int extNum = 1;
            // extNum starts at 1 and rises with i, so it always equals i. It is the number written
            // to both tables, which links each access point row to its device row.
            for(int i = 1; i <= 32; i++, ++extNum) {
                // The third argument becomes device_kind, not base_number, so every seeded device
                // has device_kind 1.
                bindExtDeviceInfo(extDevStmt, extNum, 1);
                // ap_number runs from 1 to 10 for each device.
                for (int j = 1; j <= 10; j++) {
                    bindDeviceActionInfo(extWiAnaStmt, extNum, j);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if(extDevStmt != null) {
                extDevStmt.close();
            }
        }
        // Reports whether the device statement was compiled; exceptions above leave before this
        // line.
        return extDevStmt != null;
    }

    /**
     * extdeviceinfo の各カラムにデータをBindする (共通関数)
     *
     * @param stmt DBアクセス手段へのハンドル
     * @param number 外部デバイスナンバー
     * @param base_numer デバイス種別
     */
	private void bindExtDeviceInfo(SQLiteStatement stmt, int number, int base_numer) {
        // Binds one extdeviceinfo row and executes it at once. The caller reuses the compiled
        // statement, and each bind overwrites the previous row's value at the same index. Every
        // seeded row gets base_number -2 and location_id -1.
        long ext_number = number;
        long base_number = -2;
        String device_name = "";
        long device_kind = base_numer;
        long location_id = -1;
        String ip_address = "";
        String mac_address = "";
        String viana_id = "";
        String certificate = "";
        long auto_login = 0;
        String login_password = "";
        long initial_setting_state = 0;
        long mtu_setting = 0;
        long fast_reconnect = 0;
        String remote_address = "";
        long remote_port_1 = 0;
        long remote_port_2 = 0;
        long remote_port_3 = 0;
        long local_port_1 = 0;
        long local_port_2 = 0;
        long local_port_3 = 0;
        long set_registration_id = 0;
        // firmware_update_display is a TEXT column, so its default is stored as the string 0, not
        // the number.
        String firmware_update_display = "0";
        String user_name = "";
        long list_softkey = 0;
        // The same 37 as the default region bound into baseinfo.
        long forwarding_place = 37;
        String smartphone_name = "";
        long device_no = 0;
        stmt.bindLong(1,ext_number);
        stmt.bindLong(2,base_number);                   // -2
        stmt.bindString(3,device_name);                 // (空)
        stmt.bindLong(4,device_kind);
        stmt.bindLong(5,location_id);                   // -1
        stmt.bindString(6,ip_address);                  // (空)
        stmt.bindString(7,mac_address);                 // (空)
        stmt.bindString(8,viana_id);                    // (空)
        stmt.bindString(9,certificate);                 // (空)
        stmt.bindLong(10,auto_login);                   // 0
        stmt.bindString(11,login_password);             // (空)
        stmt.bindLong(12,initial_setting_state);        // 0
        stmt.bindLong(13,mtu_setting);                  // 0
        stmt.bindLong(14,fast_reconnect);               // 0
        stmt.bindString(15,remote_address);             // (空)
        stmt.bindLong(16,remote_port_1);                // 0
        stmt.bindLong(17,remote_port_2);                // 0
        stmt.bindLong(18,remote_port_3);                // 0
        stmt.bindLong(19,local_port_1);                 // 0
        stmt.bindLong(20,local_port_2);                 // 0
        stmt.bindLong(21,local_port_3);                 // 0
        stmt.bindLong(22,set_registration_id);          // 0
        stmt.bindString(23,firmware_update_display);    // "0"
        stmt.bindString(24,user_name);                  // (空)
        stmt.bindLong(25,list_softkey);                 // 0
        stmt.bindLong(26,forwarding_place);             // 37
        stmt.bindString(27,smartphone_name);            // (空)
        stmt.bindLong(28,device_no);                    // 0
        // The row is executed here, so the caller must not execute the statement again for the
        // same row.
        stmt.execute();
    }

    /**
     * extwirelessapinfo の各カラムにデータをBindする (共通関数)
     *
     * @param stmt DBアクセス手段へのハンドル
     * @param number 外部デバイスナンバー
     * @param base_numer アクセスポイントナンバー
     */
    private void bindDeviceActionInfo(SQLiteStatement stmt, int number, int base_numer) {
        // Writes one extwirelessapinfo row, not a deviceactioninfo row: the device number, the
        // ap_number, then an empty ssid and mac_address, executed immediately.
        long ext_number = number;
        long ap_number = base_numer;
        String ssid = "";
        String mac_address = "";
        stmt.bindLong(1,ext_number);
        stmt.bindLong(2,ap_number);
        stmt.bindString(3,ssid);
        stmt.bindString(4,mac_address);
        stmt.execute();
    }

    /**
     * Key strings for the deviceactioninfo key column. The single-row upgrade steps to 12, 14, 15
     * and 20 insert these for base_number 1.
     */
    private static class DeviceActionConfigType {
    	final static String SD_ALERT = "sdAlert";
    	final static String GLASS_ALERT = "glassAlert";
    	final static String HUB_ALARM = "hubAlarm";
        final static String GARAGE_ALERT = "garageAlert";
    }
}
