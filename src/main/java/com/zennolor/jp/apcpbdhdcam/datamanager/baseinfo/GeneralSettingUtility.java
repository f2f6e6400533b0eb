/*
 * Reads and writes single values of the general settings key/value table through a
 * ContentResolver, finding the row with key=? on the record name. The getters query the value
 * column, read the first row and convert it to an int, Uri or String, falling back to a default
 * when no row or no cursor comes back; each problem is logged through DataManagerLogger with an
 * id, the method name and the record name. The setters change the value of an existing row and
 * report true only when exactly one row changed. Most failures are logged and then rethrown as a
 * new exception, except in setUri, which returns false.
 */
package com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;

public class GeneralSettingUtility {
    /**
     * Returns the stored value parsed as a decimal int. A missing row logs 0102 and returns
     * defValue, and a null cursor logs 0103 and returns -1 whatever defValue was. A null stored
     * value logs warning 0101 and then Integer.parseInt(null) throws NumberFormatException, which
     * is logged and rethrown like any non-numeric text. Example: a stored "4" returns 4.
     */
    public static int getInt(ContentResolver resolver,
                             String recordName, int defValue)
    {
        Cursor cursor = null;
        try {
            // The query selects only the value column where key equals recordName, passed as a
            // bound argument so the name is never spliced into the SQL.
            cursor = resolver.query(
                    DataContract.SettingsContract.GeneralSettingsTable.contentUri,
                    new String[] { "value" },
                    "key=?",
                    new String[] { recordName },
                    null);
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    DataManagerLogger.logError("GeneralSettingUtility", "0102", "getInt",
                            new String[] { "recordName[" + recordName + "]" },
                            "Cursor.getCount result is 0.");
                } else {
                    // Reached only with at least one row, so moveToFirst succeeds; only the first
                    // row is read when the key matches more than one.
                    cursor.moveToFirst();
                    String str = cursor.getString(0);
                    if (str == null) {
                        DataManagerLogger.logWarning("GeneralSettingUtility", "0101", "getInt",
                                new String[] { "recordName[" + recordName + "]" },
                                "cursor.getString result is null.");
                    }
                    // parseInt accepts an optional sign and decimal digits only, so a stored
                    // "4.0", " 4" or "" throws NumberFormatException.
                    defValue = Integer.parseInt(str);
                }

                // Closed here on the normal path; with no finally, each catch below closes it on
                // its own, and the cursor is still null there when query itself threw.
                cursor.close();
            } else {
                DataManagerLogger.logError("GeneralSettingUtility", "0103", "getInt",
                        new String[] { "recordName[" + recordName + "]" },
                        "Cursor is null.");
                defValue = -1;
            }
        } catch (NumberFormatException e) {
            // NumberFormatException extends IllegalArgumentException, so this catch has to stay
            // above that one or the code does not compile; it covers both a null and a non-numeric
            // stored value.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("GeneralSettingUtility", "NumberFormatException", "getInt",
                    new String[] { "recordName[" + recordName + "]" },
                    "Cursor.getString result is null.");
            // The rethrown exception carries only the old one's toString as its message, with no
            // cause attached, so the original stack trace is lost.
            throw new NumberFormatException(e.toString());
        } catch (NullPointerException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("GeneralSettingUtility", "NullPointerException", "getInt",
                    new String[] { "recordName[" + recordName + "]" },
                    "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("GeneralSettingUtility", "IllegalArgumentException", "getInt",
                    new String[] { "recordName[" + recordName + "]" },
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("GeneralSettingUtility", "SQLiteException", "getInt",
                    new String[] { "recordName[" + recordName + "]" },
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("GeneralSettingUtility", "CursorIndexOutOfBoundsException", "getInt",
                    new String[] { "recordName[" + recordName + "]" },
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }

        // Holds the parsed value, -1 after a null cursor, or the caller's default after an empty
        // result.
        return defValue;
    }

    /**
     * getUri with a null default, so both a missing row and a null cursor return null; each catch
     * rethrows a new exception of the same type with the old text.
     */
    public static Uri getUriOrNull(ContentResolver resolver, String recordName) {
        try {
            return getUri(resolver, recordName, (Uri)null);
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
     * Returns the stored text parsed by Uri.parse, or defaultValue when there is no row or no
     * cursor. A null stored value logs warning 0101 and then ends in the NullPointerException
     * catch, which logs and rethrows.
     */
    public static Uri getUri(ContentResolver resolver, String recordName, Uri defaultValue)
    {
        Cursor cursor = null;
        Uri uri = defaultValue;
        try {
            cursor = resolver.query(
                    DataContract.SettingsContract.GeneralSettingsTable.contentUri,
                    new String[] { "value" },
                    "key=?",
                    new String[] { recordName },
                    null);
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    DataManagerLogger.logError("GeneralSettingUtility", "0102", "getUri",
                            new String[] { "recordName[" + recordName + "]" },
                            "Cursor.getCount result is 0.");
                } else {
                    cursor.moveToFirst();
                    String str = cursor.getString(0);
                    if (str == null) {
                        DataManagerLogger.logWarning("GeneralSettingUtility", "0101", "getUri",
                                new String[] { "recordName[" + recordName + "]" },
                                "cursor.getString result is null.");
                    }
                    // Uri.parse does not check the text, so any non-null value, an empty string
                    // included, becomes a Uri rather than falling back to defaultValue.
                    uri = Uri.parse(str);  // May be NullPointerException here.
                }
                cursor.close();
            } else {
                DataManagerLogger.logError("GeneralSettingUtility", "0103", "getUri",
                        new String[] { "recordName[" + recordName + "]" },
                        "Cursor is null.");
                // Unlike getInt, a null cursor here keeps the caller's default rather than forcing
                // -1.
                uri = defaultValue;
            }
        } catch (NullPointerException e) {
            if (cursor != null) {
                cursor.close();
            }
            // Note:
            //  Here, NullPointerException may occur when:
            //    1. ContentResolver is null
            //    2. Cursor.getString result is null
            DataManagerLogger.logError("GeneralSettingUtility", "NullPointerException", "getUri",
                    new String[] { "recordName[" + recordName + "]" },
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("GeneralSettingUtility", "IllegalArgumentException", "getUri",
                    new String[] { "recordName[" + recordName + "]" },
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("GeneralSettingUtility", "SQLiteException", "getUri",
                    new String[] { "recordName[" + recordName + "]" },
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("GeneralSettingUtility", "CursorIndexOutOfBoundsException", "getUri",
                    new String[] { "recordName[" + recordName + "]" },
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        return uri;  // Never NullPointerException here.
    }

    /**
     * Returns the stored text, or defValue when there is no row (logged as 0102) or no cursor
     * (logged as 0103).
     */
    public static String getString(ContentResolver resolver,
                                   String recordName, String defValue)
    {
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    DataContract.SettingsContract.GeneralSettingsTable.contentUri,
                    new String[] { "value" },
                    "key=?",
                    new String[] { recordName },
                    null);
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    DataManagerLogger.logError("GeneralSettingUtility", "0102", "getString",
                            new String[] { "recordName[" + recordName + "]" },
                            "Cursor.getCount result is 0.");
                } else {
                    cursor.moveToFirst();
                    // defValue is replaced as soon as a row exists, so a null column returns null,
                    // after warning 0101, even when the caller passed a non-null default.
                    defValue = cursor.getString(0);
                    if (defValue == null) {
                        DataManagerLogger.logWarning("GeneralSettingUtility", "0101", "getString",
                                new String[] { "recordName[" + recordName + "]" },
                                "cursor.getString result is null.");
                    }
                }
                cursor.close();
            } else {
                DataManagerLogger.logError("GeneralSettingUtility", "0103", "getString",
                        new String[] { "recordName[" + recordName + "]" },
                        "Cursor is null.");
            }
        } catch (NullPointerException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("GeneralSettingUtility", "NullPointerException", "getString",
                    new String[] { "recordName[" + recordName + "]" },
                    "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("GeneralSettingUtility", "IllegalArgumentException", "getString",
                    new String[] { "recordName[" + recordName + "]" },
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("GeneralSettingUtility", "SQLiteException", "getString",
                    new String[] { "recordName[" + recordName + "]" },
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("GeneralSettingUtility", "CursorIndexOutOfBoundsException", "getString",
                    new String[] { "recordName[" + recordName + "]" },
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }

        return defValue;
    }

    /**
     * getInt with -1 as the default, so a missing row and a null cursor both return -1 and cannot
     * be told from a stored "-1"; parse and query failures still throw.
     */
    public static int getIntWithDefault(ContentResolver resolver, String recordName) {
        try {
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
     * Writes recordVal as its decimal string, for example 5 as "5", into the value column of the
     * row whose key equals recordName.
     */
    public static boolean setInt(ContentResolver resolver, String recordName, int recordVal) {
        try {
            ContentValues values = new ContentValues();
            values.put("value",
                    String.valueOf(recordVal));
            // Only existing rows change: a key with no row updates nothing and the row is never
            // inserted.
            int rowCount = resolver.update(
                    DataContract.SettingsContract.GeneralSettingsTable.contentUri,
                    values,
                    "key=?",
                    new String[] { recordName });
            // Zero rows or more than one both return false; with more than one, every matching row
            // has already been changed.
            if (rowCount == 1) {
                return true;
            } else {
                return false;
            }
        } catch (NullPointerException e) {
            DataManagerLogger.logError("GeneralSettingUtility", "NullPointerException", "setInt",
                    new String[] { "recordName[" + recordName + "]" },
                    "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError("GeneralSettingUtility", "IllegalArgumentException", "setInt",
                    new String[]{"recordName[" + recordName + "]"},
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError("GeneralSettingUtility", "SQLiteException", "setInt",
                    new String[] { "recordName[" + recordName + "]" },
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
    }

    /**
     * URIを変更する。
     * @param resolver The ContentResolver to use
     * @param recordName The key name to update
     * @param recordVal The recordVal to writing data
     * @return True if the update succeeded, else : false
     */
    public static boolean setUri(ContentResolver resolver, String recordName, Uri recordVal) {
        try {
            ContentValues values = new ContentValues();
            // A null recordVal makes toString throw NullPointerException, which the catch turns
            // into a false return; every failure here is logged and returns false instead of
            // throwing, unlike setInt and setString.
            values.put("value", recordVal.toString());
            int rowCount = resolver.update(
                    DataContract.SettingsContract.GeneralSettingsTable.contentUri,
                    values,
                    "key=?",
                    new String[] { recordName });
            if (rowCount == 1) {
                return true;
            } else {
                return false;
            }
        } catch (NullPointerException e) {
            DataManagerLogger.logError("GeneralSettingUtility", "NullPointerException", "setUri",
                    new String[] { "recordName[" + recordName + "]" },
                    "ContentResolver is null.");
            return false;
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError("GeneralSettingUtility", "IllegalArgumentException", "setUri",
                    new String[]{"recordName[" + recordName + "]"},
                    "Projection argument of query is null.");
            return false;
        } catch (SQLiteException e) {
            DataManagerLogger.logError("GeneralSettingUtility", "SQLiteException", "setUri",
                    new String[] { "recordName[" + recordName + "]" },
                    "Column name of projection or selection is not exist.");
            return false;
        }
    }

    /**
     * Stores recordVal unchanged, null included, with the same one-row rule as setInt: true only
     * when exactly one existing row changed.
     */
    public static boolean setString(ContentResolver resolver,
                             String recordName, String recordVal)
    {
        try {
            ContentValues values = new ContentValues();
            values.put("value", recordVal);
            int rowCount = resolver.update(
                    DataContract.SettingsContract.GeneralSettingsTable.contentUri,
                    values,
                    "key=?",
                    new String[] { recordName });
            if (rowCount == 1) {
                return true;
            } else {
                return false;
            }
        } catch (NullPointerException e) {
            DataManagerLogger.logError("GeneralSettingUtility", "NullPointerException", "setString",
                    new String[] { "recordName[" + recordName + "]" },
                    "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError("GeneralSettingUtility", "IllegalArgumentException", "setString",
                    new String[]{"recordName[" + recordName + "]"},
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError("GeneralSettingUtility", "SQLiteException", "setString",
                    new String[] { "recordName[" + recordName + "]" },
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
    }

    /**
     * getString with a null default, so null comes back for a missing row, a null cursor or a null
     * stored value alike.
     */
    public static String getStringOrNull(ContentResolver resolver, String recordName) {
        try {
            return getString(resolver, recordName, (String)null);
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
}
