/*
 * Creates and seeds the SQLite file cloudsettings.db that backs the cloud settings provider. A
 * single process-wide instance comes from getInstance. On first open, Android calls onCreate,
 * which runs onUpgrade from version 0, so table creation happens only through createTables.
 * createTables builds the account and general settings tables, then loadSettings inserts a default
 * row for each setting key not yet present.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.database.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zennolor.jp.apcpbdhdcam.cloud.database.CloudSettingsContract.CloudSettingsTables;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDataLogger;

public class CloudSettingsDataHelper extends SQLiteOpenHelper {

    private Context context;

    /** Database file name */
    private static final String DB_NAME= "cloudsettings.db";

    /** DB version 1 */
    private static final int DB_VERSION_1 = 1;

    /** Current database version */
    private static final int DATABASE_VERSION = DB_VERSION_1;

    // Singleton instance
    private static CloudSettingsDataHelper instance;

    /**
     * Create instance.
     *
     * @param context Context
     */
    CloudSettingsDataHelper(Context context) {
        // SQLiteOpenHelper opens the file lazily; onCreate or onUpgrade run on the first
        // getWritableDatabase or getReadableDatabase call.
        super(context, DB_NAME, null, DATABASE_VERSION);
        CameraLogger.logTrace("CloudSetingDataHelper Database Version is " + DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Get singleton instance.
     *
     * @param context Context
     * @return instance
     */
    public static synchronized CloudSettingsDataHelper getInstance(Context context) {
        // Create singleton instance
        if (instance == null) {
            // Later calls ignore their context argument and return this first instance.
            instance = new CloudSettingsDataHelper(context);
        }
        return instance;
    }

    /**
     * Create tables.
     *
     * @param db Database
     * @return Database version
     */
    private int createTables(SQLiteDatabase db) {
        CameraLogger.logInfo("CloudSetingDataHelper Create databases table.");

        try {
            // This column order (_id, email, account id, access token, refresh token) is what the
            // positional getString calls in CloudAccountDataUtility depend on.
            db.execSQL(
                    "CREATE TABLE " + CloudSettingsTables.AccountInfoTable.TABLE_NAME + " (" +
                            "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            CloudSettingsTables.AccountInfoTable.EMAIL + " TEXT," +
                            CloudSettingsTables.AccountInfoTable.ACCOUNTID + " TEXT," +
                            CloudSettingsTables.AccountInfoTable.ACCESS_TOKEN + " TEXT," +
                            CloudSettingsTables.AccountInfoTable.REFRESH_TOKEN + " TEXT" +
                            ");"
            );

            // UNIQUE ON CONFLICT REPLACE makes a plain insert of an existing key replace that row,
            // giving it a new _id, so each key has at most one row.
            db.execSQL(
                    "CREATE TABLE " + CloudSettingsTables.GeneralSettingsTable.TABLE_NAME + " (" +
                            "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "key"
                            + " TEXT UNIQUE ON CONFLICT REPLACE," +
                            "value" + " TEXT" +
                            ");"
            );

            loadSettings(db);
        } catch (SQLException e) {
            // An SQLException is only logged. onCreate still completes and the version is still
            // returned, even when a table or the seed rows are missing.
            CameraLogger.logInfo("CloudSetingDataHelper upgradeToVersion1 SQLException : " + e.getMessage());
        }

        return DATABASE_VERSION;
    }

    /**
     * Bind setting to SQLiteStatement.
     *
     * @param stmt SQLiteStatement
     * @param key Key
     * @param value Value
     */
    private void bindSetting(SQLiteStatement stmt, String key, Object value) {
        SecurityDataLogger.logDebug("CloudSetingDataHelper ", "loadSetting");
        // Bindings are 1-based. Each call rebinds both parameters of the reused statement and
        // executes it once.
        stmt.bindString(1, key);
        stmt.bindString(2, value.toString());
        stmt.execute();
    }

    private void bindSettingWithLog( SQLiteStatement stmt, String key, String value ) {
        SecurityDataLogger.logDebug("CloudSetingDataHelper ", "loadSetting");
        SecurityDataLogger.logDebug("CloudSetingDataHelper ", "SQLiteStatement " + stmt.toString());
        SecurityDataLogger.logDebug("CloudSetingDataHelper ", "String          " + key);
        SecurityDataLogger.logDebug("CloudSetingDataHelper ", "Object          " + value.toString());
        bindSetting(stmt, key,(Object)value);
    }

    /**
     * Load settings.
     *
     * @param db Database
     */
    private void loadSettings(SQLiteDatabase db) {
        // The statement's OR IGNORE overrides the column's REPLACE conflict rule. A key that
        // already exists keeps its stored value, and only missing keys receive their default.
        SecurityDataLogger.logDebug("CloudSetingDataHelper ", "loadSettings");

        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement(
                    "INSERT OR IGNORE INTO " +
                            CloudSettingsTables.GeneralSettingsTable.TABLE_NAME +
                            "(" +
                            "key" + "," +
                            "value" +
                            ") VALUES( ?, ? );");
            // Insert the default value of each setting key
            for (int i = 0; i < CloudSettingsTables.GeneralSettingsTable.keys.size(); ++i) {
                // Indexing defaultValues with the keys loop index requires both lists to have the
                // same length.
                bindSettingWithLog(stmt,  CloudSettingsTables.GeneralSettingsTable.keys.get(i)
                        , CloudSettingsTables.GeneralSettingsTable.defaultValues.get(i));
            }
        } finally {
            // The statement is closed even when an insert throws; stmt is null only if
            // compileStatement itself failed.
            if(stmt != null) {
                stmt.close();
            } else {
                SecurityDataLogger.logError("CloudSetingDataHelper ", "loadSettings is error. stmt is null.");
            }
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CameraLogger.logTrace("CloudSetingDataHelper onCreate");
        // Passing 0 as oldVersion routes a fresh database through the oldVersion == 0 branch,
        // where the tables are created.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CameraLogger.logTrace("CloudSetingDataHelper onUpgrade");
        CameraLogger.logTrace("CloudSetingDataHelper oldVersion "  + oldVersion);
        CameraLogger.logTrace("CloudSetingDataHelper newVersion "  + newVersion);

        // Only a fresh database creates tables; opening an existing version 1 file changes
        // nothing.
        if (oldVersion == 0) {
            createTables(db);
        }
    }
}
