/*
 * Reads and writes integer settings stored as text in the general settings table, where the unique
 * key column identifies each row. Access goes through the provider at
 * GeneralSettingsTable.contentUri. getInt is getIntOrDefault with -1 as the default, and setInt
 * writes a value's decimal string into a row that already exists. Failures are logged through
 * SecurityDataLogger, with the key wrapped as "recordName[key]" and the exception name as the log
 * code. Each failure is then rethrown as a new exception of the same type built from the
 * original's text.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;

import com.zennolor.jp.apcpbdhdcam.cloud.database.CloudSettingsContract.CloudSettingsTables;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDataLogger;

public class CloudGeneralSettingsUtility {
    /**
     * Returns the parsed value for key, or -1 when the row is missing or the cursor is null, so a
     * stored -1 looks the same as a missing key. The catches only rewrap each exception from
     * getIntOrDefault with its text.
     */
    public static int getInt(ContentResolver cr, String key) {
        try {
            return getIntOrDefault(cr, key, -1);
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
     * Queries only the value column of rows whose key equals the given key. The key column is
     * UNIQUE, so at most one row matches. Example: a stored "2" returns 2, no row with a default
     * of 5 returns 5, and a stored "abc" logs and then throws NumberFormatException.
     */
    public static int getIntOrDefault(ContentResolver cr, String key, int defaultValue) {
        int ret = defaultValue;
        Cursor c = null;

        try {
            // query
            c = cr.query(CloudSettingsTables.GeneralSettingsTable.contentUri,
                    new String[]{"value"},
                    "key=?",
                    new String[]{key}, null);

            if (c != null) {
                if (c.getCount() > 0) {
                    String recordValue;

                    c.moveToFirst();

                    recordValue = c.getString(0);
                    // A null value is only logged as a warning here. Integer.parseInt(null) below
                    // then throws NumberFormatException, which the catch logs again and rethrows.
                    if (recordValue == null) {
                        String[] args = new String[1];
                        final String log = "recordName[";
                        final String logCategory = "]";
                        final String logMessage = "cursor.getString result is null.";
                        args[0] = log + key + logCategory;
                        SecurityDataLogger.logWarningWithArgs("CloudGeneralSettingsUtility",
                                "0101",
                                "getInt",
                                args,
                                logMessage);
                    }

                    ret = Integer.parseInt(recordValue);
                } else {
                    String[] args = new String[1];
                    final String log = "recordName[";
                    final String logCategory = "]";
                    final String logMessage = "Cursor.getCount result is 0.";
                    args[0] = log + key + logCategory;
                    SecurityDataLogger.logErrorWithArgs("CloudGeneralSettingsUtility",
                            "0102",
                            "getInt",
                            args,
                            logMessage);
                }

                // close
                c.close();
            } else {
                String[] args = new String[1];
                final String log = "recordName[";
                final String logCategory = "]";
                final String logMessage = "Cursor is null.";
                args[0] = log + key + logCategory;
                SecurityDataLogger.logErrorWithArgs("CloudGeneralSettingsUtility",
                        "0103",
                        "getInt",
                        args,
                        logMessage);
                // A null cursor returns -1 rather than the caller's defaultValue.
                ret = -1;
            }

        } catch (NumberFormatException e) {
            if (c != null) {
                c.close();
            }       
            String[] args = new String[1];
            final String log = "recordName[";
            final String logCategory = "]";
            // The same message is logged whether the stored value was null or simply non-numeric.
            final String logMessage = "Cursor.getString result is null.";
            args[0] = log + key + logCategory;
            SecurityDataLogger.logErrorWithArgs("CloudGeneralSettingsUtility",
                    com.zennolor.jp.apcpbdhdcam.cloud.database.CloudSettingsContract.CloudSettingsTables.GeneralSettingsTable.NUMBER_FORMAT_EXCEPTION_ERROR,
                    "getInt",
                    args,
                    logMessage);

            throw new NumberFormatException(e.toString());

        } catch (NullPointerException e) {
            if (c != null) {
                c.close();
            }       
            String[] args = new String[1];
            final String log = "recordName[";
            final String logCategory = "]";
            final String logMessage = "ContentResolver is null.";
            args[0] = log + key + logCategory;
            SecurityDataLogger.logErrorWithArgs("CloudGeneralSettingsUtility",
                    com.zennolor.jp.apcpbdhdcam.cloud.database.CloudSettingsContract.CloudSettingsTables.GeneralSettingsTable.NULL_POINTER_EXCEPTION_ERROR,
                    "getInt",
                    args,
                    logMessage);

            throw new NullPointerException(e.toString());

        } catch (IllegalArgumentException e) {
            if (c != null) {
                c.close();
            }       
            String[] args = new String[1];
            final String log = "recordName[";
            final String logCategory = "]";
            final String logMessage = "Projection argument of query is null.";
            args[0] = log + key + logCategory;
            SecurityDataLogger.logErrorWithArgs("CloudGeneralSettingsUtility",
                    com.zennolor.jp.apcpbdhdcam.cloud.database.CloudSettingsContract.CloudSettingsTables.GeneralSettingsTable.ILLEGAL_ARGUMENT_EXCEPTION_ERROR,
                    "getInt",
                    args,
                    logMessage);

            throw new IllegalArgumentException(e.toString());

        } catch (SQLiteException e) {
            if (c != null) {
                c.close();
            }       
            String[] args = new String[1];
            final String log = "recordName[";
            final String logCategory = "]";
            final String logMessage = "Column name of projection or selection is not exist.";
            args[0] = log + key + logCategory;
            SecurityDataLogger.logErrorWithArgs("CloudGeneralSettingsUtility",
                    com.zennolor.jp.apcpbdhdcam.cloud.database.CloudSettingsContract.CloudSettingsTables.GeneralSettingsTable.SQLITE_EXCEPTION_ERROR,
                    "getInt",
                    args,
                    logMessage);

            throw new SQLiteException(e.toString());

        } catch (CursorIndexOutOfBoundsException e) {
            if (c != null) {
                c.close();
            }       
            String[] args = new String[1];
            final String log = "recordName[";
            final String logCategory = "]";
            final String logMessage = "Column name of projection or selection is not exist.";
            args[0] = log + key + logCategory;
            SecurityDataLogger.logErrorWithArgs("CloudGeneralSettingsUtility",
                    com.zennolor.jp.apcpbdhdcam.cloud.database.CloudSettingsContract.CloudSettingsTables.GeneralSettingsTable.CURSOR_INDEX_OUT_OF_BOUNDS_EXCEPTION_ERROR,
                    "getInt",
                    args,
                    logMessage);

            // Unlike CloudAccountDataUtility, this method keeps CursorIndexOutOfBoundsException as
            // its own type when rethrowing.
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        return ret;
    }

    /**
     * Writes value as a decimal string to the row with the given key, and returns true only when
     * exactly one row was updated. A missing key updates zero rows and returns false, and no row
     * is inserted. The key must therefore already exist, as the helper seeds each key in
     * GeneralSettingsTable.keys. Example: setInt(cr, "recording_list_reference_device", 1) stores
     * "1".
     */
    public static boolean setInt(ContentResolver cr, String key, int value) {
        try {
            ContentValues values = new ContentValues();
            // The value is stored as text to match the TEXT value column, which getIntOrDefault
            // reads back with Integer.parseInt.
            values.put("value", String.valueOf(value));

            if (cr.update(CloudSettingsTables.GeneralSettingsTable.contentUri, values,
                    "key=?",
                    new String[]{key}) == 1) {
                return true;
            }

        } catch (NullPointerException e) {
            String[] args = new String[1];
            final String log = "recordName[";
            final String logCategory = "]";
            final String logMessage = "ContentResolver is null.";
            args[0] = log + key + logCategory;
            SecurityDataLogger.logErrorWithArgs("CloudGeneralSettingsUtility",
                    com.zennolor.jp.apcpbdhdcam.cloud.database.CloudSettingsContract.CloudSettingsTables.GeneralSettingsTable.NULL_POINTER_EXCEPTION_ERROR,
                    "setInt",
                    args,
                    logMessage);
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            String[] args = new String[1];
            final String log = "recordName[";
            final String logCategory = "]";
            final String logMessage = "Projection argument of query is null.";
            args[0] = log + key + logCategory;
            SecurityDataLogger.logErrorWithArgs("CloudGeneralSettingsUtility",
                    com.zennolor.jp.apcpbdhdcam.cloud.database.CloudSettingsContract.CloudSettingsTables.GeneralSettingsTable.ILLEGAL_ARGUMENT_EXCEPTION_ERROR,
                    "setInt",
                    args,
                    logMessage);
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            String[] args = new String[1];
            final String log = "recordName[";
            final String logCategory = "]";
            final String logMessage = "Column name of projection or selection is not exist.";
            args[0] = log + key + logCategory;
            SecurityDataLogger.logErrorWithArgs("CloudGeneralSettingsUtility",
                    com.zennolor.jp.apcpbdhdcam.cloud.database.CloudSettingsContract.CloudSettingsTables.GeneralSettingsTable.SQLITE_EXCEPTION_ERROR,
                    "setInt",
                    args,
                    logMessage);

            throw new SQLiteException(e.toString());
        }

        // Reached when the update changes a row count other than one, for example zero for an
        // unknown key.
        return false;
    }
}
