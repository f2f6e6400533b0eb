/*
 * Builds and migrates the local SQLite settings database through one shared SQLiteOpenHelper
 * instance. onCreate hands a new database to onUpgrade from version 0, so a fresh install and an
 * upgrade run the same chain. createTables makes the tables and seeds default rows through
 * loadSettings, then each step adds generalsettings keys, tables or columns and returns the next
 * version number, which the following if in onUpgrade tests. The whole chain runs in one
 * transaction. The last step also writes a general setting through the content resolver and sets a
 * flag on CameraSettings according to whether the database was new.
 */
package com.zennolor.jp.apcpbdhdcam.security.database.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.GeneralSettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDataLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

import java.util.ArrayList;

/**
 * Manages a local database for settings configuration data.
 */
public class SecuritySettingsHelper extends SQLiteOpenHelper {

    /**
     * String SecuritySettingsHelper.TAG tag name.
     */
    private static final String TAG = "SecuritySettingsHelper";

    /**
     * Target schema version. When it is higher than the stored version, the framework calls
     * onUpgrade. Raising it needs a matching step at the end of the chain whose return value
     * equals it, or the closing check in onUpgrade does not match.
     */
    private static final int DATABASE_VERSION = 33;
    private static final String DATABASE_NAME = "securitysettings.db";
    /**
     * Shared instance handed out by getInstance. It is created on the first call and never reset
     * by this class.
     */
    private static SecuritySettingsHelper instance;
    /**
     * Kept so step 33 can reach a content resolver. For the shared instance it is the context
     * given on the first getInstance call.
     */
    private Context context;

    /**
     * @param context the context
     * @see android.database.sqlite.SQLiteOpenHelper#SQLiteOpenHelper(android.content.Context,
     *      String, android.database.sqlite.SQLiteDatabase.CursorFactory, int)
     */
    public SecuritySettingsHelper(Context context) {
        // SQLiteOpenHelper does not open the file here. Opening it later through
        // getWritableDatabase or getReadableDatabase is what triggers onCreate or onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        SecurityDataLogger.logDebug(TAG, "Constructor");
        SecurityDataLogger.logDebug(TAG, "Database Name    securitysettings");
        SecurityDataLogger.logDebug(TAG, "Cursor Factory   NULL");
        SecurityDataLogger.logDebug(TAG, "Database Version " + DATABASE_VERSION);
    }

    /**
     * Instance.
     *
     * @param context the context
     * @return the security settings helper
     */
    public static synchronized SecuritySettingsHelper getInstance(Context context) {
        // Lazy creation under the class lock, so concurrent first callers get one instance. A
        // context passed on any later call is ignored.
        if (null == instance) {
            instance = new SecuritySettingsHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SecurityDataLogger.logDebug(TAG, "onCreate");
        // Starting from version 0 sends a new database through createTables and then every
        // migration step. That way camerainfo, baseinfo.geofence_camera_no and the later
        // generalsettings keys exist on fresh installs too.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    /**
     * Creates the six base tables, seeds them through loadSettings and returns 1, the version
     * onUpgrade tests next. camerainfo and geofence_camera_no are not made here but by steps 5 and
     * 13.
     */
    private int createTables(SQLiteDatabase db) {
        SecurityDataLogger.logWarning(TAG, "Create databases table.");
        // key is UNIQUE with ON CONFLICT REPLACE, but every insert in this class uses INSERT OR
        // IGNORE. In SQLite that statement-level clause takes precedence, so an existing key keeps
        // its stored value.
        db.execSQL("CREATE TABLE generalsettings ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "key TEXT UNIQUE ON CONFLICT REPLACE,"
                + "value TEXT"
                + ");");

        // number identifies a row and is filled 1 to 36 by insertRowsIntoBaseInfo. The DEFAULT
        // clauses only apply to inserts that omit those columns, since that helper binds every
        // column except _id.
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
                + "payment_overdue_disp INTEGER DEFAULT 0,"
                + "login_password_length INTEGER DEFAULT 0,"
                + "country_region INTEGER DEFAULT -1"
                + ");");

        // One row per base_number and state pair. With the OR IGNORE inserts used here, the
        // composite UNIQUE clause makes a repeated pair a no-op instead of replacing the stored
        // row.
        db.execSQL("CREATE TABLE deviceactioninfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "base_number INTEGER,"
                + "key TEXT,"
                + "state INTEGER,"
                + "time TEXT,"
                + "check_flag INTEGER,"
                + "device_no INTEGER,"
                + "MULTIPLE_NOTIFY INTEGER,"
                + "UNIQUE(base_number, state) ON CONFLICT REPLACE"
                + ");");

        // No unique key, so each run of the seeding loop in loadSettings appends its rows.
        db.execSQL("CREATE TABLE displayed_nodes ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "device INTEGER,"
                + "status INTEGER,"
                + "country INTEGER,"
                + "reserve INTEGER"
                + ");");

        // number carries no UNIQUE constraint, so OR IGNORE never skips a row here and each
        // reinsertRowsIntoExtDeviceInfo call appends a full set of 96.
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

        // Ten rows per extdeviceinfo number (ap_number 1 to 10), linked only by the number column;
        // no unique key here either.
        db.execSQL("CREATE TABLE extwirelessapinfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "number INTEGER,"
                + "ap_number INTEGER,"
                + "ssid TEXT,"
                + "mac_address TEXT"
                + ");");

        // Seeding runs inside createTables and therefore inside onUpgrade's transaction, so a
        // failure here also undoes the table creation.
        loadSettings(db);

        return 1;
    }

    /**
     * 遷移ロジック　Version01から02へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion2(SQLiteDatabase db) {
        // Most steps use this same OR IGNORE insert. A key already in generalsettings keeps its
        // value, so a step only supplies a default for keys that are absent.
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        // bindSetting stores the constant's toString() form, so the contract value must be
        // non-null.
        bindSetting(stmt,
                "general_country_region",
                SecurityDatabaseContract.SecuritySettings.GeneralSettingsTable.minusOneValue3);
        stmt.close();

        // onUpgrade compares this return value with the next if, so it must equal the number that
        // if tests, here 2.
        return 2;
    }

    /**
     * 遷移ロジック　Version02から03へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion3(SQLiteDatabase db) {
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        bindSetting(stmt,
                "initial_backup_bsnumber",
                SecurityDatabaseContract.SecuritySettings.GeneralSettingsTable.zeroValue5);
        stmt.close();

        return 3;
    }

    /**
     * 遷移ロジック　Version03から04へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion4(SQLiteDatabase db) {
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        // bindStringSetting only adds logging before delegating to bindSetting. The stored value
        // is the literal string "0".
        bindStringSetting(stmt,
                "camera_night_vision_tutorial_checked",
                "0");
        stmt.close();

        return 4;
    }

    /**
     * 遷移ロジック　Version04から05へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion5(SQLiteDatabase db) {
        // camerainfo is created only here, and a fresh database reaches this step as well. The
        // step assumes the table does not exist yet: CREATE TABLE without IF NOT EXISTS throws
        // otherwise, and onUpgrade's catch then rolls the whole chain back.
        db.execSQL("CREATE TABLE camerainfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "base_number INTEGER,"
                + "camera_number INTEGER,"
                + "pir_reaction_date TEXT"
                + ");");
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        bindStringSetting(stmt,
                "pir_warning_do_not_show_checked",
                "0");
        stmt.close();

        return 5;
    }

    /**
     * 遷移ロジック　Version05から06へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion6(SQLiteDatabase db) {
        // No data change at this version. The step only advances the number so the chain continues
        // to step 7.
        return 6;
    }

    /**
     * 遷移ロジック　Version06から07へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion7(SQLiteDatabase db) {
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        // One compiled statement is rebound and executed once per key. Each bind replaces the
        // previous parameter at that index.
        bindStringSetting(stmt,
                "is_time_line_mode",
                "1");
        bindStringSetting(stmt,
                "air_conditioner_notice_checked",
                "0");
        bindStringSetting(stmt,
                "is_display_dialog_eolia_notice",
                "0");
        stmt.close();

        // On a fresh database these helpers already ran from loadSettings. baseinfo then holds 36
        // rows, so nothing is added, and every deviceactioninfo pair already exists. extdeviceinfo
        // and extwirelessapinfo, having no unique key, receive another 96 and 960 rows.
        if (!insertRowsIntoBaseInfo(db)) {
            // The helpers return true or throw, so a failure reaches onUpgrade's catch as an
            // exception rather than through this branch.
            SecurityDataLogger.logError(TAG,
                    "insertRowsIntoBaseInfo is error.");
        }
        if (!reinsertRowsIntoDeviceActionInfo(db)) {
            SecurityDataLogger.logError(TAG,
                    "reinsertRowsIntoDeviceActionInfo is error.");
        }
        if (!reinsertRowsIntoExtDeviceInfo(db)) {
            SecurityDataLogger.logError(TAG,
                    "reinsertRowsIntoExtDeviceInfo is error.");
        }

        return 7;
    }

    /**
     * 遷移ロジック　Version07から08へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion8(SQLiteDatabase db) {
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        bindStringSetting(stmt,
                "sounddefaultfileread",
                "0");
        bindStringSetting(stmt,
                "mode_detection_area",
                "0");
        stmt.close();

        return 8;
    }

    /**
     * 遷移ロジック　Version08から09へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion9(SQLiteDatabase db) {
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        bindStringSetting(stmt,
                "last_initial_device_kind",
                "0");
        stmt.close();

        return 9;
    }

    /**
     * 遷移ロジック　Version09から10へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion10(SQLiteDatabase db) {
        // Version-only step; nothing changes between 9 and 10.
        return 10;
    }

    /**
     * 遷移ロジック　Version10から11へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion11(SQLiteDatabase db) {
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        bindStringSetting(stmt,
                "position_bar_detection_area",
                "0");
        bindStringSetting(stmt,
                "show_tutorial_temp",
                "0");
        bindStringSetting(stmt,
                "show_tutorial_pet_checked",
                "0");
        bindStringSetting(stmt,
                "show_tutorial_floor_checked",
                "0");
        bindStringSetting(stmt,
                "show_tutorial_shelf_checked",
                "0");
        bindStringSetting(stmt,
                "show_tutorial_entrance_checked",
                "0");
        stmt.close();

        return 11;
    }

    /**
     * 遷移ロジック　Version11から12へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion12(SQLiteDatabase db) {
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        bindStringSetting(stmt,
                "hdcameras_recording_play_mute",
                "0");

        return 12;
    }

    /**
     * 遷移ロジック　Version12から13へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion13(SQLiteDatabase db) {
        // ADD COLUMN gives every existing baseinfo row the DEFAULT 0, including the 36 seeded by
        // createTables. insertRowsIntoBaseInfo does not list this column, so rows it adds later
        // also get 0.
        db.execSQL("ALTER TABLE baseinfo"
                + " ADD COLUMN geofence_camera_no INTEGER DEFAULT 0;");

        return 13;
    }

    /**
     * 遷移ロジック　Version13から14へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion14(SQLiteDatabase db) {
        // Version-only step between 13 and 14.
        return 14;
    }

    /**
     * 遷移ロジック　Version14から15へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion15(SQLiteDatabase db) {
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        bindStringSetting(stmt,
                "base_viana_top",
                "");
        bindStringSetting(stmt,
                "camera_no_top",
                "");
        bindStringSetting(stmt,
                "pet_show_tutorial_pantilt_checked",
                "0");
        bindStringSetting(stmt,
                "wifi_on_geofence_accuracy_dont_show",
                "0");
        stmt.close();

        return 15;
    }

    /**
     * 遷移ロジック　Version15から16へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion16(SQLiteDatabase db) {
        CameraLogger.logTrace("Hmlog SecuritySettingsHelper.java on upgradeToVersion16 in.");
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        bindStringSetting(stmt,
                "access_location_dont_show",
                "0");
        stmt.close();

        return 16;
    }

    /**
     * 遷移ロジック　Version16から17へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion17(SQLiteDatabase db) {
        CameraLogger.logTrace("Hmlog SecuritySettingsHelper.java on upgradeToVersion17 in.");
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );

        bindStringSetting(stmt,
                "window_show_tutorial_rectangle_checked",
                "0");

        bindStringSetting(stmt,
                "show_tutorial_window_checked",
                "0");

        bindStringSetting(stmt,
                "recording_start_guidance",
                "0");

        bindStringSetting(stmt,
                "show_tutorial_useful_feature_checked",
                "0");

        bindStringSetting(stmt,
                "show_notification_reduction_badge_checked",
                "0");

        bindStringSetting(stmt,
                "show_tutorial_pet2_checked",
                "0");

        bindStringSetting(stmt,
                "show_tutorial_baby_checked",
                "0");

        // Stored as an empty string rather than "0", like base_viana_top and camera_no_top in step
        // 15.
        bindStringSetting(stmt,
                "base_viana_noticed_preset",
                "");

        stmt.close();

        return 17;
    }

    /**
     * 遷移ロジック　Version17から18へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion18(SQLiteDatabase db) {
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        //Ver18
        bindSetting(stmt,
                "redisplay_smartphone_log_upload_dialog",
                SecurityDatabaseContract.SecuritySettings.GeneralSettingsTable.zeroValue6);

        stmt.close();

        return 18;
    }

    /**
     * 遷移ロジック　Version18から19へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion19(SQLiteDatabase db) {
        CameraLogger.logTrace("Hmlog SecuritySettingsHelper.java on upgradeToVersion19 in.");
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        bindStringSetting(stmt,
                "setting_safety_notice",
                "0");
        stmt.close();

        return 19;
    }

    /**
     * 遷移ロジック　Version19から20へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion20(SQLiteDatabase db, int oldVersion) {
        SQLiteStatement stmt = db.compileStatement(
                "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );"
        );
        bindStringSetting(stmt,
                "protection_notice",
                "0");
        stmt.close();

        return 20;
    }

    /**
     * 遷移ロジック　Version20から30へ遷移
     * Migration logic
     *
     * @param db the db
     * @return the int
     */
    private int upgradeToVersion30(SQLiteDatabase db, int oldVersion) {
        // Moves straight from 20 to 30 with no data change. Only the starting version is logged.
        CameraLogger.logTrace("Hmlog SecuritySettingsHelper.java on upgradeToVersion30 in. Oldversion = " + oldVersion);
        return 30;
    }


    private int upgradeToVersion32(SQLiteDatabase db, int oldVersion) {
        // Version 31 has no step: 30 leads directly to 32 with no data change.
        return 32;
    }

    private int upgradeToVersion33(SQLiteDatabase db, int oldVersion) {
        // Runs on every path through the chain, fresh creation included. It writes eulaagreed as 0
        // through GeneralSettingUtility and the stored context's content resolver, not through db.
        GeneralSettingUtility.setInt(context.getContentResolver(), "eulaagreed" ,0);
        SecurityDataLogger.logInfo(TAG, "#EULA_AGREED set 0 in version 33");

        // oldVersion is the version onUpgrade started from, so 0 means onCreate just built the
        // database. A first install sets the flag false; an upgrade from, say, 32 sets it true.
        if (oldVersion == 0) {
            CameraSettings.getInstance().setFlagDR(false);
        } else {
            CameraSettings.getInstance().setFlagDR(true);
        }
        return 33;
    }


    /**
     * Binds the key and the value's string form to the statement and executes it.
     */
    private void bindSetting(SQLiteStatement stmt, String key, Object o) {
        SecurityDataLogger.logDebug(TAG, "loadSetting");
        // Position 1 takes the key and position 2 the value. o.toString() throws
        // NullPointerException on a null value before anything executes. The statement stays open
        // for the caller to rebind and close.
        stmt.bindString(1, key);
        stmt.bindString(2, o.toString());
        // With OR IGNORE, a duplicate key is skipped without raising an error.
        stmt.execute();
    }

    private void bindStringSetting(SQLiteStatement stmt, String key, String value) {
        // Logs the key and value, then delegates to bindSetting. value must be non-null, since it
        // is dereferenced in the log line below.
        CameraLogger.logTrace("Hmlog loadStringSetting in key = " + key + " value = " + value);
        SecurityDataLogger.logDebug(TAG, "loadSetting");
        SecurityDataLogger.logDebug(TAG, "SQLiteStatement " + stmt.toString());
        SecurityDataLogger.logDebug(TAG, "String          " + key);
        SecurityDataLogger.logDebug(TAG, "Object          " + value.toString());
        bindSetting(stmt, key, value);
    }

    // Binds 28 of the 29 extdeviceinfo columns; bitrate_display is left unbound.
    private void bindExtDeviceInfo(SQLiteStatement stmt, int deviceNo, int number) {
        // Positions follow the column list compiled in reinsertRowsIntoExtDeviceInfo. deviceNo
        // goes to number (1), and the number argument goes to device_kind (4), not to the number
        // column. Callers pass 1 there, so a call with deviceNo 5 writes number 5 and device_kind
        // 1.
        stmt.bindLong(1, deviceNo);
        // base_number is -2 and location_id (5) is -1 in every seeded row. The other columns get
        // empty strings or 0, except firmware_update_display (23), stored as the string "0", and
        // forwarding_place (26).
        stmt.bindLong(2, -2L);
        stmt.bindString(3, "");
        stmt.bindLong(4, number);
        stmt.bindLong(5, -1L);
        stmt.bindString(6, "");
        stmt.bindString(7, "");
        stmt.bindString(8, "");
        stmt.bindString(9, "");
        stmt.bindLong(10, 0L);
        stmt.bindString(11, "");
        stmt.bindLong(12, 0L);
        stmt.bindLong(13, 0L);
        stmt.bindLong(14, 0L);
        stmt.bindString(15, "");
        stmt.bindLong(16, 0L);
        stmt.bindLong(17, 0L);
        stmt.bindLong(18, 0L);
        stmt.bindLong(19, 0L);
        stmt.bindLong(20, 0L);
        stmt.bindLong(21, 0L);
        stmt.bindLong(22, 0L);
        stmt.bindString(23, "0");
        stmt.bindString(24, "");
        stmt.bindLong(25, 0L);
        // forwarding_place gets the fixed value 37, the same constant seeded into baseinfo.region.
        stmt.bindLong(26, 37L);
        stmt.bindString(27, "");
        stmt.bindLong(28, 0L);

        // An unbound SQLite parameter reads as NULL, so bitrate_display stays NULL in these rows.
        stmt.execute();
    }

    private void bindExtWirelessAp(SQLiteStatement stmt, int deviceNo, int apNo) {
        // number = deviceNo ties the row to an extdeviceinfo row. ap_number is the per-device
        // index, and ssid and mac_address start empty.
        stmt.bindLong(1, deviceNo);
        stmt.bindLong(2, apNo);
        stmt.bindString(3, "");
        stmt.bindString(4, "");

        stmt.execute();
    }

    /**
     * Insert rows into BaseInfo table.<br>
     * <br>
     * Inserts default rows into the baseinfo table, numbered from the current
     * row count + 1 up to 36.
     *
     * @param db SQLiteDatabase （variable）
     * @return bufferUpgrade true:Success, false:Fail
     */
    private boolean insertRowsIntoBaseInfo(SQLiteDatabase db) {
        // Declared outside the try so the finally can close whatever statement was compiled, even
        // if a bind or execute throws.
        SQLiteStatement bufferUpgrade = null;
        try {
            int counter = 0;
            // COUNT(*) gives the number of rows, not the highest number, so the loop assumes rows
            // are numbered from 1 up to the count. With 3 rows it inserts numbers 4 to 36; with 36
            // or more it inserts nothing.
            Cursor query = db.query("baseinfo",
                    new String[]{"COUNT(*)"},
                    null, null, null, null, null);
            // A null or empty cursor leaves counter at 0, which inserts numbers 1 to 36.
            if (query != null) {
                if (query.moveToFirst()) {
                    counter = query.getInt(0);
                }
                query.close();
            }

            // OR IGNORE overrides the column's ON CONFLICT REPLACE, so an existing number keeps
            // its stored row. For example, rows numbered 1, 2 and 5 give a count of 3; the loop
            // then meets 5 again and skips it.
            bufferUpgrade = db.compileStatement(
                    "INSERT OR IGNORE INTO baseinfo(number,set_registration_id,auto_login,login_password,once_logged,viana_id,region,quick_access_setting,quick_access_camera_id,telephone_name_1,telephone_name_2,telephone_name_3,telephone_name_4,telephone_name_5,certificate,mtu_setting,initial_setting_state,own_mac_address,telephone_number_1,telephone_number_2,telephone_number_3,telephone_number_4,telephone_number_5,data_interface_version,fast_reconnect,remote_address,remote_port_1,remote_port_2,remote_port_3,local_port_1,local_port_2,local_port_3,auth_version,send_auth_id,enable_functions,access_token_for_h,refresh_token_for_h,service_plan,payment_overdue_disp,login_password_length,country_region) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"
            );

            // Despite the names, these are just 0 and 1. The 1 is bound only to auto_login; the 0
            // fills every other zero-valued column.
            final long baseNumberZeroValue = 0L;
            final long serverTraslationEncrypted = 1L;

            // 36 is also the base_number range that reinsertRowsIntoDeviceActionInfo covers.
            for (int i = counter + 1; i <= 36; i++) {
                bufferUpgrade.bindLong(1, i);                                                     //number
                bufferUpgrade.bindLong(2, baseNumberZeroValue);                                             //registration_id
                bufferUpgrade.bindLong(3, serverTraslationEncrypted);                                             //自動ログイン(0 or 1)
                bufferUpgrade.bindString(4, "");                                                  //password
                bufferUpgrade.bindLong(5, baseNumberZeroValue);                                             //once_logged（初回ログイン情報済みflg(0 or 1)）
                bufferUpgrade.bindString(6, "");                                                  //viana
                // region gets the fixed value 37. service_plan and country_region get -1, matching
                // the table's own DEFAULT clauses.
                bufferUpgrade.bindLong(7, 37L);                         //region
                bufferUpgrade.bindLong(8, baseNumberZeroValue);                                             //quick_access_setting（1～3）
                bufferUpgrade.bindLong(9, baseNumberZeroValue);                                             //quick_access_camera_id
                bufferUpgrade.bindString(10, "");                                                 //telephone_name1
                bufferUpgrade.bindString(11, "");                                                 //telephone_name2
                bufferUpgrade.bindString(12, "");                                                 //telephone_name3
                bufferUpgrade.bindString(13, "");                                                 //telephone_name4
                bufferUpgrade.bindString(14, "");                                                 //telephone_name5
                bufferUpgrade.bindString(15, "");                                                 //certificate
                bufferUpgrade.bindLong(16, 1L);                                                   //mtu_setting
                bufferUpgrade.bindLong(17, baseNumberZeroValue);                                             //initial_setting_state
                bufferUpgrade.bindString(18, "");                                                 //own_mac_address
                bufferUpgrade.bindString(19, "");                                                 //telephone_number1
                bufferUpgrade.bindString(20, "");                                                 //telephone_number2
                bufferUpgrade.bindString(21, "");                                                 //telephone_number3
                bufferUpgrade.bindString(22, "");                                                 //telephone_number4
                bufferUpgrade.bindString(23, "");                                                 //telephone_number5
                bufferUpgrade.bindLong(24, 100L);                                                 //data_interface_version
                bufferUpgrade.bindLong(25, baseNumberZeroValue);                                             //fast_reconnect
                bufferUpgrade.bindString(26, "");                                                 //remote_address
                bufferUpgrade.bindLong(27, baseNumberZeroValue);                                             //remote_port_1
                bufferUpgrade.bindLong(28, baseNumberZeroValue);                                             //remote_port_2
                bufferUpgrade.bindLong(29, baseNumberZeroValue);                                             //remote_port_3
                bufferUpgrade.bindLong(30, baseNumberZeroValue);                                             //local_port_1
                bufferUpgrade.bindLong(31, baseNumberZeroValue);                                             //local_port_2
                bufferUpgrade.bindLong(32, baseNumberZeroValue);                                             //local_port_3
                bufferUpgrade.bindLong(33, baseNumberZeroValue);                                             //auth_version
                bufferUpgrade.bindLong(34, baseNumberZeroValue);                                             //send_auth_id
                bufferUpgrade.bindLong(35, baseNumberZeroValue);                                             //enable_functions
                bufferUpgrade.bindString(36, "");                                                 //access_token_for_h
                bufferUpgrade.bindString(37, "");                                                  //refresh_token_for_h
                bufferUpgrade.bindLong(38, -1L);                      //service_plan
                bufferUpgrade.bindLong(39, baseNumberZeroValue);                                             //payment_overdue_disp
                bufferUpgrade.bindLong(40, baseNumberZeroValue);                                             //login_password_length
                bufferUpgrade.bindLong(41, -1L);                      //country_region

                bufferUpgrade.execute();
            }
            // Only true is returned. Any SQLite error leaves through the finally as an exception.
            return true;
        } finally {
            if (bufferUpgrade != null) {
                bufferUpgrade.close();
            }
        }
    }

    /**
     * Re-Insert rows into DeviceActionInfo table.<br>
     * <br>
     * For every base number from 1 to 36, inserts a row for each state
     * that the deviceactioninfo table does not hold yet.
     *
     * @param db SQLiteDatabase
     * @return bufferUpgrade true:Success, false:Fail
     */
    private boolean reinsertRowsIntoDeviceActionInfo(SQLiteDatabase db) {
        SQLiteStatement bufferUpgrade = null;
        try {

            // Maps each base_number to the states it already has. Building it from one scan lets
            // the loop below skip existing pairs without a query per row.
            SparseArray<ArrayList<Integer>> baseNumberAndStateMap = new SparseArray<>();
            Cursor query = db.query("deviceactioninfo",
                    new String[]{
                            "base_number",
                            "state"
                    },
                    null, null, null, null, null);

            if (query != null) {

                // moveToFirst is false on an empty table. The map then stays empty and every pair
                // is inserted.
                if (query.moveToFirst() && query.getCount() > 0) {
                    do {
                        int base_number = query.getInt(0);
                        int state = query.getInt(1);

                        // SparseArray.get returns null for an absent key, which is how the first
                        // state seen for a base number creates its list.
                        ArrayList<Integer> stateList = baseNumberAndStateMap.get(base_number);

                        if (stateList == null) {
                            stateList = new ArrayList<>();
                            baseNumberAndStateMap.put(base_number, stateList);
                        }
                        stateList.add(state);
                    } while (query.moveToNext());
                }
                query.close();
            }

            bufferUpgrade = db.compileStatement(
                    "INSERT OR IGNORE INTO deviceactioninfo(base_number,key,state,time,check_flag,device_no,MULTIPLE_NOTIFY) VALUES( ?, ?, ?, ?, ?, ?, ?);"
            );

            final int deviceNumber = 36;
            final int zeroValue = 0;
            // Checks base numbers 1 to 36 against every entry of hiddenKeys. If base 3 already
            // holds one of those states, only the others are inserted for base 3; a base with no
            // list gets them all.
            for (int i = 1; i <= deviceNumber; i++) {
                ArrayList<Integer> stateList = baseNumberAndStateMap.get(i);
                for (int j = 0; j < SecuritySettings.DeviceActionInfoTable.hiddenKeys.size(); j++) {
                    if (stateList == null || !stateList.contains(SecuritySettings.DeviceActionInfoTable.hiddenKeys.get(j))) {
                        // i + 1l - 1l equals i, widened to long for bindLong.
                        bufferUpgrade.bindLong(1, i + 1l - 1l);
                        bufferUpgrade.bindString(2, "camera");
                        bufferUpgrade.bindLong(3, SecuritySettings.DeviceActionInfoTable.hiddenKeys.get(j));
                        bufferUpgrade.bindString(4, "");
                        bufferUpgrade.bindLong(5, 1L);
                        bufferUpgrade.bindLong(6, zeroValue);
                        bufferUpgrade.bindLong(7, zeroValue);
                        CameraLogger.logTrace("base id = " + i);
                        CameraLogger.logTrace("state = " + SecuritySettings.DeviceActionInfoTable.hiddenKeys.get(j));
                        // A duplicate pair that reached this point would still be ignored by the
                        // composite UNIQUE constraint together with OR IGNORE.
                        bufferUpgrade.execute();
                    }
                }
            }
            return true;
        } finally {
            if (bufferUpgrade != null) {
                bufferUpgrade.close();
            }
        }
    }

    /**
     * Reinsert rows into EXT_DEVICE table.<br>
     * <br>
     * Inserts 96 default extdeviceinfo rows and, for each of them,
     * 10 extwirelessapinfo rows.
     *
     * @param db SQLiteDatabase（variable）
     * @return bufferUpgrade true:Success, false:Fail
     */
    private boolean reinsertRowsIntoExtDeviceInfo(SQLiteDatabase db) {
        SQLiteStatement bufferUpgrade = null;
        SQLiteStatement extDeviceInfoUpgrade = null;

        try {
            // Two statements, one per table, are compiled once and rebound for every row.
            bufferUpgrade = db.compileStatement("INSERT OR IGNORE INTO extdeviceinfo(number,base_number,device_name,device_kind,location_id,ip_address,mac_address,viana_id,certificate,auto_login,login_password,initial_setting_state,mtu_setting,fast_reconnect,remote_address,remote_port_1,remote_port_2,remote_port_3,local_port_1,local_port_2,local_port_3,set_registration_id,firmware_update_display,user_name,list_softkey,forwarding_place,smartphone_name,device_no,bitrate_display) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            extDeviceInfoUpgrade = db.compileStatement("INSERT OR IGNORE INTO extwirelessapinfo(number,ap_number,ssid,mac_address) VALUES( ?, ?, ?, ?);");

            // deviceNo starts at 1 and rises with i, so both hold the same value on each pass. The
            // result is 96 extdeviceinfo rows numbered 1 to 96, each followed by its ten
            // extwirelessapinfo rows, 960 in all.
            int deviceNo = 1;
            for (int i = 1; i <= 96; i++) {
                bindExtDeviceInfo(bufferUpgrade, deviceNo, 1);

                for (int j = 1; j <= 10; j++) {
                    bindExtWirelessAp(extDeviceInfoUpgrade, deviceNo, j);
                }
                deviceNo++;
            }
            return true;
        } finally {
            if (null != bufferUpgrade) {
                bufferUpgrade.close();
            }
        }
    }

    /**
     * Loads the default general settings into the generalsettings table.<br>
     * Additionally, fills the baseinfo, deviceactioninfo and extdeviceinfo
     * tables and inserts the displayed_nodes rows.<br>
     *
     * @param db SQLiteDatabase
     */
    private void loadSettings(SQLiteDatabase db) {
        // Reused by both insert blocks below, each of which closes it in its own finally.
        SQLiteStatement bufferUpgrade = null;
        SecurityDataLogger.logDebug(TAG, "loadSettings");
        try {
            bufferUpgrade = db.compileStatement(
                    "INSERT OR IGNORE INTO generalsettings(key,value) VALUES( ?, ? );");
            final int minIndex = 0;
            // settingKeys and defaultValues are paired by index, so defaultValues needs at least
            // as many entries as settingKeys. Only settingKeys drives the loop.
            final int maxIndex = SecuritySettings.GeneralSettingsTable.settingKeys.size();
            int i = minIndex;
            while (i < maxIndex) {
                bindSetting(bufferUpgrade,
                        SecuritySettings.GeneralSettingsTable.settingKeys.get(i),
                        SecuritySettings.GeneralSettingsTable.defaultValues.get(i));
                i++;
            }
        } finally {
            // bufferUpgrade is null here only if compileStatement threw; that exception continues
            // after this log.
            if (null != bufferUpgrade) {
                bufferUpgrade.close();
            } else {
                SecurityDataLogger.logError(TAG, "loadSettings is error. stmt is null.");
            }
        }

        // Seeding order is generalsettings, then baseinfo, deviceactioninfo and extdeviceinfo,
        // then displayed_nodes. None of these helpers reads another table's rows, so the order
        // carries no data dependency.
        if (!insertRowsIntoBaseInfo(db)) {
            SecurityDataLogger.logError(TAG, "loadSettings is error. stmt is null.");
        }
        if (!reinsertRowsIntoDeviceActionInfo(db)) {
            SecurityDataLogger.logError(TAG, "loadSettings is error. stmt is null.");
        }
        if (!reinsertRowsIntoExtDeviceInfo(db)) {
            SecurityDataLogger.logError(TAG, "loadSettings is error. stmt is null.");
        }

        try {
            bufferUpgrade = db.compileStatement(
                    "INSERT OR IGNORE INTO displayed_nodes(device,status,country,reserve) VALUES( ?, ?, ?, ?);"
            );

            // The row count is countries times the width of flags[0]; only that width is used, and
            // no flag value is stored. With 2 countries and a width of 3, this writes devices 1, 2
            // and 3 for each country: 6 rows, all with status 0 and reserve 0.
            int countryValueNum = SecuritySettings.DisplayedNodesTable.countryValues.size();
            int deviceValueSize = SecuritySettings.DisplayedNodesTable.flags[0].length;
            for (int i = 0; i < countryValueNum; i++) {
                int countryValue = SecuritySettings.DisplayedNodesTable.countryValues.get(i);

                for (int j = 0; j < deviceValueSize; j++) {
                    // Device numbers are 1-based while j is 0-based.
                    final int deviceNumber = j + 1;

                    bufferUpgrade.bindLong(1, deviceNumber);
                    bufferUpgrade.bindLong(2, 0);
                    bufferUpgrade.bindLong(3, countryValue);
                    bufferUpgrade.bindLong(4, 0L);
                    bufferUpgrade.execute();
                }
            }
        } finally {
            if (null != bufferUpgrade) {
                bufferUpgrade.close();
            } else {
                SecurityDataLogger.logError(TAG, "loadSettings is error. stmt is null.");
            }
        }
    }

    /**
     * Walks the steps upward from oldVersion with a chain of ifs rather than a switch. Each step's
     * return value is tested by the next if, so one call can run many steps in order.
     * currentVersion does not choose the steps. Only stored versions 0 to 20, 30 and 32 enter a
     * step; any other value matches no test, and the transaction commits with nothing changed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        SecurityDataLogger.logDebug(TAG, "onUpgrade");
        SecurityDataLogger.logDebug(TAG, "oldVersion     " + oldVersion);
        SecurityDataLogger.logDebug(TAG, "currentVersion " + currentVersion);


        SecurityDataLogger.logInfo(TAG, "onUpgrade old = " + oldVersion + " currentVersion = " + currentVersion);

        // All steps share this transaction, so their SQL writes commit or roll back together.
        db.beginTransaction();

        // Holds the last version reached successfully, also after a failed step.
        int upgradeVersion = oldVersion;
        try {
            // createTables runs only for a new database. Its return of 1 lets the next if carry
            // straight on into step 2.
            if (upgradeVersion == 0) {
                upgradeVersion = createTables(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 1) {
                upgradeVersion = upgradeToVersion2(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 2) {
                upgradeVersion = upgradeToVersion3(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 3) {
                upgradeVersion = upgradeToVersion4(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 4) {
                upgradeVersion = upgradeToVersion5(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 5) {
                upgradeVersion = upgradeToVersion6(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 6) {
                upgradeVersion = upgradeToVersion7(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 7) {
                upgradeVersion = upgradeToVersion8(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 8) {
                upgradeVersion = upgradeToVersion9(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 9) {
                upgradeVersion = upgradeToVersion10(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 10) {
                upgradeVersion = upgradeToVersion11(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 11) {
                upgradeVersion = upgradeToVersion12(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 12) {
                upgradeVersion = upgradeToVersion13(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 13) {
                upgradeVersion = upgradeToVersion14(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 14) {
                upgradeVersion = upgradeToVersion15(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 15) {
                upgradeVersion = upgradeToVersion16(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 16) {
                upgradeVersion = upgradeToVersion17(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 17) {
                upgradeVersion = upgradeToVersion18(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 18) {
                upgradeVersion = upgradeToVersion19(db);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 19) {
                // Steps 20, 30, 32 and 33 also receive the starting version. Of these, only 30
                // logs it and only 33 acts on it.
                upgradeVersion = upgradeToVersion20(db, oldVersion);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }

            // The numbers jump here: 20 leads to 30, 30 to 32 and 32 to 33, matching what those
            // steps return.
            if (upgradeVersion == 20) {
                upgradeVersion = upgradeToVersion30(db, oldVersion);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }
            if (upgradeVersion == 30) {
                upgradeVersion = upgradeToVersion32(db, oldVersion);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }

            if (upgradeVersion == 32) {
                // oldVersion is passed, not upgradeVersion. So step 33 still sees 0 on a fresh
                // database, although upgradeVersion is 32 by this point.
                upgradeVersion = upgradeToVersion33(db, oldVersion);
                SecurityDataLogger.logInfo(TAG, "Upgrade success. [" + upgradeVersion + "]");
            }

            // Reached only when every step that ran returned without throwing.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is logged and not rethrown. Because setTransactionSuccessful was
            // skipped, endTransaction rolls back every step's SQL changes, and the caller sees a
            // normal return.
            e.printStackTrace();
            SecurityDataLogger.logError(TAG, "onUpgrade failed. ");
        } finally {
            db.endTransaction();
        }
        // This check only logs; SQLiteOpenHelper stores the new version itself. For example, from
        // 20 the walk runs steps 30, 32 and 33 and ends at 33, equal to DATABASE_VERSION.
        final int limitVersion = currentVersion;
        if (upgradeVersion == limitVersion) {
            SecurityDataLogger.logWarning(TAG, "upgradeVersion is currentVersion.");
        }

    }

}
