/*
 * Creates and migrates the settings SQLite database, which holds four tables: generalsettings
 * key/value pairs, baseinfo entries numbered 1 to 36, exportinfo rows and wirelessapinfo rows.
 * Callers share one helper obtained from getInstance. For a new file, onCreate hands version 0 to
 * onUpgrade, which runs chained steps inside one transaction; each step returns the version it
 * reached, so the next check matches. The steps write rows through compiled statements that are
 * rebound and re-executed, and they use INSERT OR IGNORE so a row whose unique key already exists
 * is kept.
 */
package com.zennolor.jp.apcpbdhdcam.datamanager.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract;
import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;

public class SettingsDatabase extends SQLiteOpenHelper {

    private final static String TAG = "SettingsHelper";

    /**
     * Built lazily by getInstance and kept from then on, so it holds the Context passed on the
     * first call; contexts passed later are ignored.
     */
    private static SettingsDatabase instance = null;

    private Context context;

    /***************************************************************************
     * The database version
     **************************************************************************/
    private static final int DATABASE_VERSION = 3;

    /**
     * Only names the file and version; SQLiteOpenHelper opens or creates the file, and runs
     * onCreate or onUpgrade, when a database is first requested from the helper.
     */
    public SettingsDatabase(Context context) {
        super(context, "settings.db", null, DATABASE_VERSION);
        this.context = context;
        DataManagerLogger.logDebug(TAG, "Constructor");
        DataManagerLogger.logDebug(TAG, "Database Name    settings");
        DataManagerLogger.logDebug(TAG, "Cursor Factory   NULL");
        DataManagerLogger.logDebug(TAG, "Database Version " + DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads making the first call cannot each build their own helper.
     */
    public static synchronized SettingsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsDatabase(context);
        }
        return instance;
    }

    /***************************************************************************
     * createTables
     **************************************************************************/
    private int createTables(SQLiteDatabase db) {
        // Returns 1 so that onUpgrade's next check runs upgradeToVersion2 straight after table
        // creation.
        DataManagerLogger.logWarning(TAG, "Create databases table.");
        // key here and number in baseinfo are unique with REPLACE as the table's conflict rule,
        // but the OR IGNORE in the inserts used by this class overrides it, so existing rows win.
        db.execSQL("CREATE TABLE generalsettings ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "key TEXT UNIQUE ON CONFLICT REPLACE,"
                + "value TEXT);");

        db.execSQL("CREATE TABLE baseinfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "number INTEGER UNIQUE ON CONFLICT REPLACE,"
                + "name TEXT,"
                + "type TEXT,"
                + "version TEXT,"
                + "ipaddress TEXT,"
                + "macaddress TEXT,"
                + "ownextensionnumber INTEGER,"
                + "ownname TEXT);");

        db.execSQL("CREATE TABLE exportinfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "number1 TEXT,"
                + "number2 TEXT,"
                + "number3 TEXT,"
                + "number4 TEXT,"
                + "number5 TEXT,"
                + "number6 TEXT,"
                + "iconuri TEXT,"
                + "iconsendenabled INTEGER,"
                + "sendenabled INTEGER,"
                + "lookup_key TEXT);");

        db.execSQL("CREATE TABLE wirelessapinfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "baseindex INTEGER,"
                + "ssid TEXT,"
                + "macaddress TEXT);");

        // Default rows are written while the tables are still empty, inside the caller's
        // transaction.
        populateDefaultSettings(db);
        return 1;
    }

    /***************************************************************************
     * Binds a key and the string form of a value to the statement and runs it.
     **************************************************************************/
    private void bindSetting(SQLiteStatement stmt, String key, Object value) {
        // Binding positions 1 and 2 again replaces the previous call's values, which lets one
        // compiled statement be reused for every pair. The value is stored through toString, so a
        // null value throws before anything executes.
        DataManagerLogger.logDebug(TAG, "loadSetting");
        stmt.bindString(1, key);
        stmt.bindString(2, value.toString());
        stmt.execute();
    }

    /***************************************************************************
     * Logs and inserts a key/value pair with the given statement.
     **************************************************************************/
    private void insertSetting(SQLiteStatement stmt, String key, String value) {
        // Logs each argument, then delegates to bindSetting; against generalsettings with INSERT
        // OR IGNORE, a key already present keeps its stored value.
        DataManagerLogger.logDebug(TAG, "loadSetting");
        DataManagerLogger.logDebug(TAG, "SQLiteStatement " + stmt.toString());
        DataManagerLogger.logDebug(TAG, "String          " + key);
        DataManagerLogger.logDebug(TAG, "Object          " + value.toString());
        bindSetting(stmt, key, value);

    }

    /***************************************************************************
     * Fills baseinfo up to 36 entries and wirelessapinfo up to 360 entries.
     **************************************************************************/
    private int upgradeToVersion2(SQLiteDatabase db) {
        // Holds the wirelessapinfo row count read in the second block.
        int i = 0;
        // Get current number of entries.
        {
            SQLiteStatement stmt = null;
            try {
                int count = 0;
                Cursor cr = db.rawQuery("SELECT count(*) FROM baseinfo", null);
                // count(*) yields a single row; the guard leaves count at 0 if no cursor or row
                // comes back.
                if ((null != cr) && (0 < cr.getCount())) {
                    cr.moveToFirst();
                    count = cr.getInt(0);
                }
                final String STMT = "INSERT OR IGNORE INTO baseinfo"
                        + "(number"
                        + ",name"
                        + ",type"
                        + ",version"
                        + ",ipaddress"
                        + ",macaddress"
                        + ",ownextensionnumber"
                        + ",ownname)" + " VALUES( ?, ?, ?, ?, ?, ?, ?, ? );";
                stmt = db.compileStatement(STMT);
                // New numbers start after the current row count, which takes existing numbers to
                // be 1 to count. For example, 20 rows give numbers 21 to 36, which is 16 inserts,
                // and 36 or more rows insert nothing. Each row gets the same values as in
                // populateDefaultSettings.
                for (int no = count + 1; no <= 36; no++) {
                    stmt.bindLong(1, no);
                    stmt.bindString(2, "");
                    stmt.bindString(3, "");
                    stmt.bindString(4, "");
                    stmt.bindString(5, "");
                    stmt.bindString(6, "");
                    stmt.bindLong(7, 21);
                    stmt.bindString(8, "");
                    stmt.execute();
                }
            } finally {
                if (null != stmt) {
                    stmt.close();
                } else {
                    DataManagerLogger.logError(TAG, "upgradeToVersion2 is error.");
                }
            }

            try {
                Cursor cr = db.rawQuery("SELECT count(*) FROM wirelessapinfo", null);
                if ((null != cr) && (0 < cr.getCount())) {
                    cr.moveToFirst();
                    i = cr.getInt(0);
                }
                final String STMT = "INSERT OR IGNORE INTO wirelessapinfo"
                        + "(baseindex"
                        + ")" + " VALUES( ? );";
                // Reassigns stmt, so the finally below closes this second statement.
                stmt = db.compileStatement(STMT);
                // wirelessapinfo has no unique column, so every execute adds a row. For example,
                // 100 existing rows give 260 inserts and a total of 360.
                for (int no = i + 1; no <= 360; no++) {
                    stmt.bindLong(1, 0);
                    stmt.execute();
                }
            } finally {
                if (null != stmt) {
                    stmt.close();
                } else {
                    DataManagerLogger.logError(TAG, "loadSettings is error. stmt is null.");
                }
            }
            // Returning 2 makes onUpgrade run upgradeToVersion3 next.
            return 2;
        }
    }

    /***************************************************************************
     * Add privacy notice displayed option into generalsettings
     **************************************************************************/
    private int upgradeToVersion3(SQLiteDatabase db) {
        SQLiteStatement statement;
        statement = db.compileStatement("INSERT OR IGNORE INTO generalsettings"
                + "(key,value"
                + ") VALUES( ?, ? );");
        // Stores a default of 0; an existing privacy_notice_displayed value is left as it is.
        insertSetting(statement, "privacy_notice_displayed", "0");
        // The statement is used once, so it is closed right away.
        statement.close();
        return 3;
    }

    /***************************************************************************
     * Add Permission denied option into generalsettings
     **************************************************************************/
    private int upgradeToVersion4(SQLiteDatabase db) {
        SQLiteStatement statement;
        statement = db.compileStatement("INSERT OR IGNORE INTO generalsettings"
                + "(key,value"
                + ") VALUES( ?, ? );");
        // Same pattern as upgradeToVersion3: adds permission_denied with 0 unless the key already
        // exists.
        insertSetting(statement, "permission_denied", "0");
        statement.close();
        return 4;
    }

    /***************************************************************************
     * Inserts the default general settings, base entries and wireless AP
     * entries.
     * 
     * @param db
     *            The database that will hold the settings
     **************************************************************************/
    private void populateDefaultSettings(SQLiteDatabase db) {
        // Each block closes its statement in its own finally before stmt is reassigned for the
        // next table.
        DataManagerLogger.logDebug(TAG, "loadSettings");
        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement("INSERT OR IGNORE INTO generalsettings"
                    + "(key,value) VALUES( ?, ? );");
            // knownKeys and defaultValues are read at the same index, so defaultValues needs an
            // entry for every index of knownKeys.
            for (int i = 0; i < DataContract.SettingsContract.GeneralSettingsTable.knownKeys.size(); i++) {
                insertSetting(stmt, DataContract.SettingsContract.GeneralSettingsTable.knownKeys.get(i), DataContract.SettingsContract.GeneralSettingsTable.defaultValues.get(i));
            }
        } finally {
            if (null != stmt) {
                stmt.close();
            } else {
                DataManagerLogger.logError(TAG, "loadSettings is error. stmt is null.");
            }
        }

        try {
            final String STMT = "INSERT OR IGNORE INTO baseinfo"
                    + "(number"
                    + ",name"
                    + ",type"
                    + ",version"
                    + ",ipaddress"
                    + ",macaddress"
                    + ",ownextensionnumber"
                    + ",ownname)" + " VALUES( ?, ?, ?, ?, ?, ?, ?, ? );";
            stmt = db.compileStatement(STMT);
            // Numbers 1 to 36; every column except number and ownextensionnumber gets an empty
            // string.
            for (int i = 1; i <= 36; i++) {
                stmt.bindLong(1, i);
                stmt.bindString(2, "");
                stmt.bindString(3, "");
                stmt.bindString(4, "");
                stmt.bindString(5, "");
                stmt.bindString(6, "");
                stmt.bindLong(7, 21);
                stmt.bindString(8, "");
                stmt.execute();
            }
        } finally {
            if (null != stmt) {
                stmt.close();
            } else {
                DataManagerLogger.logError(TAG, "loadSettings is error. stmt is null.");
            }
        }

        try {
            final String STMT = "INSERT OR IGNORE INTO wirelessapinfo"
                    + "(baseindex"
                    + ")" + " VALUES( ? );";
            stmt = db.compileStatement(STMT);
            // Adds 360 rows with baseindex 0; ssid and macaddress stay NULL.
            for (int i = 1; i <= 360; i++) {
                stmt.bindLong(1, 0);
                stmt.execute();
            }
        } finally {
            if (null != stmt) {
                stmt.close();
            } else {
                DataManagerLogger.logError(TAG, "loadSettings is error. stmt is null.");
            }
        }
    }

    /***************************************************************************
     * This method will call when the database is created.
     * 
     * @param db
     *            The database to be created
     **************************************************************************/
    @Override
    public void onCreate(SQLiteDatabase db) {
        DataManagerLogger.logDebug(TAG, "onCreate");
        // Passing 0 as the old version makes onUpgrade begin with createTables, so a new install
        // goes through the same chained steps as an upgrade.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase msSQLiteDB, int oldVersion, int currentVersion) {
        DataManagerLogger.logDebug(TAG, "onUpgrade");
        DataManagerLogger.logDebug(TAG, "oldVersion     " + oldVersion);
        DataManagerLogger.logDebug(TAG, "currentVersion " + currentVersion);

        // All steps share one transaction. If any step throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back every step run in this call.
        msSQLiteDB.beginTransaction();
        try {

            // These are separate ifs rather than else-ifs, and each step returns its new version,
            // so one call falls through into later steps. For example, old version 1 runs
            // upgradeToVersion2, whose return of 2 then matches the next check.
            if (oldVersion == 0) {
                oldVersion = createTables(msSQLiteDB);
                DataManagerLogger.logInfo(TAG, "Upgrade success. [" + oldVersion + "]");
            }
            if (oldVersion == 1) {
                oldVersion = upgradeToVersion2(msSQLiteDB);
                DataManagerLogger.logInfo(TAG, "Upgrade success. [" + oldVersion + "]");
            }
            if (oldVersion == 2) {
                oldVersion = upgradeToVersion3(msSQLiteDB);
                DataManagerLogger.logInfo(TAG, "Upgrade success. [" + oldVersion + "]");
            }
            if (oldVersion == 3) {
                oldVersion = upgradeToVersion4(msSQLiteDB);
                DataManagerLogger.logInfo(TAG, "Upgrade success. [" + oldVersion + "]");
            }
            msSQLiteDB.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            DataManagerLogger.logError(TAG, "onUpgrade failed. ");
        } finally {
            msSQLiteDB.endTransaction();
        }
        // oldVersion now holds whatever the last step returned; a match with currentVersion is
        // only logged.
        if (oldVersion == currentVersion) {
            DataManagerLogger.logWarning(TAG, "upgradeVersion is currentVersion.");
            return;
        }
    }
}
