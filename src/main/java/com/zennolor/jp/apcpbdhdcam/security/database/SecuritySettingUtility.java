/*
 * Reads and writes single values in a key/value settings table reached through a ContentResolver.
 * Each record is a row whose key column names the setting and whose value column holds its text.
 * setInt stores integers as decimal strings and getInt parses them back, while getString and
 * getStringOrDefault return the text as stored. The setters only update existing rows and report
 * success only when exactly one row changed, so a key must already exist to be written. The
 * two-argument getters delegate to the versions that take a default: -1 for getInt and null for
 * getString. Failures are logged through SecurityDataLogger and rethrown as new exceptions built
 * from the original's toString text.
 */
package com.zennolor.jp.apcpbdhdcam.security.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.GeneralSettingsTable;

/**
 * The class to define helper class of access with ContentResolver to {@link SecurityDatabaseContract.SecuritySettings}.<br>
 */
public class SecuritySettingUtility {

    /**
     * Get the save info int digit data.
     *
     * @param resolver   The context ContentResolver
     * @param recordName Key name.
     * @return Integer value on success, -1 on fail.
     */
    public static int getInt(ContentResolver resolver, final String recordName) {
        // NumberFormatException is a subclass of IllegalArgumentException, so its catch must stay
        // ahead of the IllegalArgumentException catch or the code no longer compiles.
        try {
            // With -1 as the default, a missing record also yields -1, so a stored -1 cannot be
            // told apart from a missing key or a null cursor.
            return getInt(resolver, recordName, -1);
        } catch (NumberFormatException e) {
            throw new NumberFormatException(e.toString());
        } catch (NullPointerException e) {
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
    }

    /**
     * Get the save info int digit data.
     *
     * @param resolver   The context ContentResolver
     * @param recordName Key name.
     * @param defaultVal Default value.
     * @return Save information integer data on success, defaultValue if no record, -1 if the cursor is null.
     */
    public static int getInt(ContentResolver resolver, final String recordName, int defaultVal) {
        // retValue starts at the default, so the default is returned when the key has no row. A
        // null cursor instead returns -1, whatever the default.
        int retValue = defaultVal;
        Cursor cursor = null;
        try {
            // Only the value column is fetched for rows whose key equals recordName; if several
            // rows share the key, only the first one returned is read.
            cursor = resolver.query(
                    GeneralSettingsTable.contentUri,
                    new String[]{"value"},
                    "key=?",
                    new String[]{recordName},
                    null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // get the value
                    cursor.moveToFirst();
                    String value = cursor.getString(0);
                    // A NULL value is only logged as a warning here. Integer.parseInt(null) then
                    // throws NumberFormatException, which the catch below handles.
                    if (value == null) {
                        SecurityDataLogger.logWarningWithArgs("SecuritySettingUtility",
                            "0101",
                            "getInt",
                            new String[]{"recordName[" + recordName + "]"},
                            "cursor.getString result is null.");
                    }
                    // Parsing accepts an optional sign and decimal digits, e.g. "42" gives 42 and
                    // "-7" gives -7. Text such as "abc", or a number outside int range, throws
                    // NumberFormatException.
                    retValue = Integer.parseInt(value);
                } else {
                    SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                        "0102",
                        "getInt",
                        new String[]{"recordName[" + recordName + "]"},
                        "Cursor.getCount result is 0.");
                }
                cursor.close();
                return retValue;
            } else {
                SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                    "0103",
                    "getInt",
                    new String[]{"recordName[" + recordName + "]"},
                    "Cursor is null.");
                return -1;
            }
        } catch (NumberFormatException e) {
            // Each catch closes the cursor if one was obtained, because the throw skips the close
            // on the normal path. It then logs the key and rethrows.
            if (cursor != null) {
                cursor.close();
            }
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "NumberFormatException",
                "getInt",
                new String[]{"recordName[" + recordName + "]"},
                "Cursor.getString result is null.");
            throw new NumberFormatException(e.toString());
        } catch (NullPointerException e) {
            if (cursor != null) {
                cursor.close();
            }
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "NullPointerException",
                "getInt",
                new String[]{"recordName[" + recordName + "]"},
                "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (cursor != null) {
                cursor.close();
            }
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "IllegalArgumentException",
                "getInt",
                new String[]{"recordName[" + recordName + "]"},
                "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "SQLiteException",
                "getInt",
                new String[]{"recordName[" + recordName + "]"},
                "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (cursor != null) {
                cursor.close();
            }
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "CursorIndexOutOfBoundsException",
                "getInt",
                new String[]{"recordName[" + recordName + "]"},
                "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
    }

    /**
     * Set int digit data to save of SQLite.
     *
     * @param resolver   The context ContentResolver.
     * @param recordName Key name.
     * @param value      Integer data to save.
     * @return true:Normal Set, false:Set error.
     */
    public static boolean setInt(ContentResolver resolver, final String recordName, int value) {
        try {
            ContentValues values = new ContentValues();
            // The integer is stored as its decimal text, the same form getInt parses; for example,
            // 15 becomes "15".
            values.put("value", String.valueOf(value));
            // This only updates: a key with no row matches nothing and gives false rather than
            // creating the record.
            int rowCount = resolver.update(
                    GeneralSettingsTable.contentUri,
                    values,
                    "key=?",
                    new String[]{recordName});
            // Success requires exactly one changed row; zero rows, or several rows sharing the
            // key, give false.
            if (rowCount == 1) {
                return true;
            }
        } catch (NullPointerException e) {
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "NullPointerException",
                "setInt",
                new String[]{"recordName[" + recordName + "]"},
                "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "IllegalArgumentException",
                "setInt",
                new String[]{"recordName[" + recordName + "]"},
                "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "SQLiteException",
                "setInt",
                new String[]{"recordName[" + recordName + "]"},
                "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return false;
    }

    /**
     * Get saved string data of SQLite.
     *
     * @param resolver   The context ContentResolver.
     * @param recordName Record name.
     * @return String value, or null if not found.
     */
    public static String getString(ContentResolver resolver, final String recordName) {
        try {
            // With null as the default, a null result can mean a missing key, a null cursor or a
            // stored NULL.
            return getStringOrDefault(resolver, recordName, null);
        } catch (NullPointerException e) {
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
    }

    /**
     * get the string data.
     * @param resolver   The context ContentResolver
     * @param recordName Key name.
     * @param defaultVal Default value.
     * @return Stored value (possibly null) if the record exists, default value otherwise.
     */
    public static String getStringOrDefault(ContentResolver resolver, final String recordName, String defaultVal) {
        // defaultVal doubles as the result and is replaced only when a row is found. So the
        // default is returned for a missing key and also for a null cursor, unlike getInt, which
        // returns -1 for a null cursor.
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                GeneralSettingsTable.contentUri,
                new String[]{"value"},
                "key=?",
                new String[]{recordName},
                null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // get the value
                    cursor.moveToFirst();
                    String value = cursor.getString(0);
                    // A NULL stored value is logged but still replaces the default, so an existing
                    // record holding NULL returns null even when a non-null default was given.
                    if (value == null) {
                        SecurityDataLogger.logWarningWithArgs("SecuritySettingUtility",
                            "0101",
                            "getString",
                            new String[]{"recordName[" + recordName + "]"},
                            "cursor.getString result is null.");
                    }
                    defaultVal = value;
                } else {
                    SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                        "0102",
                        "getString",
                        new String[]{"recordName[" + recordName + "]"},
                        "Cursor.getCount result is 0.");
                }
                // This close covers both the found and the no-row cases; the catches below close
                // the cursor on the throwing paths.
                cursor.close();
            } else {
                SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                    "0103",
                    "getString",
                    new String[]{"recordName[" + recordName + "]"},
                    "Cursor is null.");
            }
            return defaultVal;
        } catch (NullPointerException e) {
            if (cursor != null) {
                cursor.close();
            }
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "NullPointerException",
                "getString",
                new String[]{"recordName[" + recordName + "]"},
                "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (cursor != null) {
                cursor.close();
            }
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "IllegalArgumentException",
                "getString",
                new String[]{"recordName[" + recordName + "]"},
                "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "SQLiteException",
                "getString",
                new String[]{"recordName[" + recordName + "]"},
                "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (cursor != null) {
                cursor.close();
            }
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "CursorIndexOutOfBoundsException",
                "getString",
                new String[]{"recordName[" + recordName + "]"},
                "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
    }

    /**
     * Set string data to save of DB.
     *
     * @param resolver   The context ContentResolver.
     * @param recordName Record name.
     * @param value      String data to save.
     * @return true:Normal Set, false:Set error.
     */
    public static boolean setString(ContentResolver resolver, final String recordName, final String value) {
        try {
            ContentValues values = new ContentValues();
            // ContentValues accepts a null string, so a null value is written as NULL, which
            // getString later returns as null.
            values.put("value", value);
            // As in setInt, only existing keys are changed, and success needs exactly one updated
            // row.
            int rowCount = resolver.update(
                    GeneralSettingsTable.contentUri,
                    values,
                    "key=?",
                    new String[]{recordName});
            if (rowCount == 1) {
                return true;
            }
        } catch (NullPointerException e) {
            // These catch paths have no cursor to release, so each only logs the key and rethrows.
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "NullPointerException",
                "setString",
                new String[]{"recordName[" + recordName + "]"},
                "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "IllegalArgumentException",
                "setString",
                new String[]{"recordName[" + recordName + "]"},
                "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            SecurityDataLogger.logErrorWithArgs("SecuritySettingUtility",
                "SQLiteException",
                "setString",
                new String[]{"recordName[" + recordName + "]"},
                "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return false;
    }
}
