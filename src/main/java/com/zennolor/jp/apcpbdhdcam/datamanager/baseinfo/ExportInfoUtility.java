/*
 * Wraps ContentResolver calls against the single ExportInfo content URI, so callers pass only a
 * resolver and row filters and never build the URI themselves. Rows are matched by their name
 * column through a "name=?" selection with the display name bound as an argument. Single-value
 * getters query one column and read the first matching row, and setters issue an update that
 * reports true only when exactly one row changed. Apart from the four plain pass-throughs, every
 * method catches NullPointerException, IllegalArgumentException and SQLiteException, and the
 * readers also catch CursorIndexOutOfBoundsException. Each is logged through DataManagerLogger
 * with a method label and the arguments, then rethrown as a new exception of the same type. No
 * state is kept between calls, so the methods can be called in any order.
 */
package com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.ExportInfoTable.ExportInfo;
import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * This is utility class for the provider of the ExportInfo.<br>
 * In addition to basic CRUD <br>
 * You can also use the following methods. <br>
 * allDeleteExportInfo : To delete all data of the ExportInfo table<br>
 * addExportInfo : To add data to the ExportInfo table<br>
 * deleteExportInfo : To delete data of the ExportInfo table corresponding the specified display name<br>
 * getExportInfo : To get data from ExportInfo table corresponding the specified display name<br>
 * <br>
 * getBoolean : To get Boolean data corresponding the specified display name and column name<br>
 * setBoolean : To set Boolean data corresponding the specified display name and column name<br>
 * getNumber : To get number corresponding the specified display name and index<br>
 * setNumber : To set number corresponding the specified display name and index<br>
 * getImageUri : To get image URI corresponding the specified display name<br>
 * setImageUri : To set image URI corresponding the specified display name<br>
 */
public class ExportInfoUtility {

    /**
     * Tag passed as the first argument of every DataManagerLogger call in this class, so all of
     * its log lines share it.
     */
    public static final String CLASS_LOG_TAG = "ExportInfoUtility";

    /**
     * Passes straight to ContentResolver.update on the ExportInfo URI with no catching or logging,
     * so any exception reaches the caller untouched; the result is the provider's count of changed
     * rows.
     */
    public static int update(ContentResolver contentResolver, ContentValues values, String whereClause,
                             String[] selectionArgs) {
        return contentResolver.update(DataContract.SettingsContract.ExportInfoTable.contentUri, values, whereClause,
                selectionArgs);
    }

    /**
     * Same pass-through pattern for delete; a null whereClause leaves row choice to the provider,
     * as allDeleteExportInfo does to clear the table.
     */
    public static int delete(ContentResolver contentResolver, String whereClause, String[] selectionArgs) {
        return contentResolver.delete(DataContract.SettingsContract.ExportInfoTable.contentUri, whereClause, selectionArgs);
    }

    /**
     * Pass-through query; the returned Cursor, which may be null, belongs to the caller, who must
     * close it, since nothing here closes it on any path.
     */
    public static Cursor query(ContentResolver contentResolver, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        return contentResolver.query(DataContract.SettingsContract.ExportInfoTable.contentUri, projection, selection,
                selectionArgs, sortOrder);
    }

    /**
     * Pass-through insert with no logging; returns whatever Uri the provider hands back for the
     * new row, possibly null.
     */
    public static Uri insert(ContentResolver contentResolver, ContentValues contentValues) {
        return contentResolver.insert(DataContract.SettingsContract.ExportInfoTable.contentUri, contentValues);
    }

    /**
     * To delete all data of the ExportInfo table
     *
     * @param contentResolver ContentResolver
     * @return deleteCount
     */
    public static int allDeleteExportInfo(ContentResolver contentResolver) {
        // Stays 0 only when the delete itself reports 0, because every failure throws instead of
        // returning, so a returned 0 means nothing was deleted.
        int deleteCount = 0;
        try {
            // Null selection and null arguments give no filter, so the provider is asked to remove
            // every ExportInfo row.
            deleteCount = contentResolver.delete(DataContract.SettingsContract.ExportInfoTable.contentUri, null, null);
        } catch (NullPointerException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "NullPointerException", "allDeleteExportInfo",
                    null, "ContentResolver is null.");
            // The new exception carries only e.toString() as its message and no cause, so the
            // original stack trace is lost; the log entry above is the record of where the call
            // failed. The same rethrow pattern is used in every catch block of this class.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "IllegalArgumentException", "allDeleteExportInfo",
                    null, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "SQLiteException", "allDeleteExportInfo", null,
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return deleteCount;
    }

    /**
     * To add data to the ExportInfo table
     *
     * @param contentResolver ContentResolver
     * @param info            info
     * @return uri
     */
    public static Uri addExportInfo(ContentResolver contentResolver, ExportInfo info) {
        // Null is returned only if the provider's insert yields no Uri; failures throw rather than
        // returning null.
        Uri uri = null;
        ContentValues values = null;
        try {
            values = new ContentValues();
            // Column keys are literal strings here and in the other overload, and getExportInfo
            // reads the same columns by position, so renaming or reordering a column means
            // changing all three places.
            values.put("name", info.name);
            values.put("number1", info.number1);
            values.put("number2", info.number2);
            values.put("number3", info.number3);
            values.put("number4", info.number4);
            values.put("number5", info.number5);
            values.put("number6", info.number6);
            values.put("iconuri", info.iconUri);
            // The two flags are stored as the int values held in the ExportInfo fields, which
            // getExportInfo fills from getInt, so a value other than 0 or 1 is written as given.
            values.put("iconsendenabled", Integer.valueOf(info.iconSendEnabled));
            values.put("sendenabled", Integer.valueOf(info.sendEnabled));
            // getExportInfo does not read lookup_key back, so an ExportInfo obtained from it has
            // this field unset even though it was stored here.
            values.put("lookup_key", info.lookupKey);
            uri = contentResolver.insert(DataContract.SettingsContract.ExportInfoTable.contentUri, values);
        } catch (NullPointerException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "NullPointerException", "addExportInfo", null,
                    "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "IllegalArgumentException", "addExportInfo", null,
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "SQLiteException", "addExportInfo", null,
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return uri;
    }

    /**
     * To add data to the ExportInfo table
     *
     * @param contentResolver  ContentResolver
     * @param displayName      displayName
     * @param info1            info1
     * @param info2            info2
     * @param info3            info3
     * @param info4            info4
     * @param info5            info5
     * @param info6            info6
     * @param iconUri          iconUri
     * @param iconSendEnabled  iconSendEnabled
     * @param sendEnabled      sendEnabled
     * @param lookUpKey        lookUpKey
     * @return uri
     */
    public static Uri addExportInfo(ContentResolver contentResolver, String displayName, String info1, String info2,
                                    String info3, String info4, String info5, String info6, String iconUri,
                                    boolean iconSendEnabled, boolean sendEnabled, String lookUpKey) {
        Uri uri = null;
        ContentValues values = null;
        try {
            // Same column set as the ExportInfo overload, but each value comes from its own
            // parameter, in the order number1 to number6.
            values = new ContentValues();
            values.put("name", displayName);
            values.put("number1", info1);
            values.put("number2", info2);
            values.put("number3", info3);
            values.put("number4", info4);
            values.put("number5", info5);
            values.put("number6", info6);
            values.put("iconuri", iconUri);
            // Here the flags go in as Boolean values rather than ints; how the provider stores a
            // Boolean decides what getBoolean reads back and whether the sendenabled=1 filter in
            // getValidNumberMax matches the row.
            values.put("iconsendenabled", iconSendEnabled);
            values.put("sendenabled", sendEnabled);
            values.put("lookup_key", lookUpKey);
            uri = contentResolver.insert(DataContract.SettingsContract.ExportInfoTable.contentUri, values);
        } catch (NullPointerException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "NullPointerException", "addExportInfo", null,
                    "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "IllegalArgumentException", "addExportInfo", null,
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "SQLiteException", "addExportInfo", null,
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return uri;
    }

    /**
     * To delete data of the ExportInfo table corresponding the specified display name
     *
     * @param contentResolver ContentResolver
     * @param displayName     displayName
     * @return deleteCount
     */
    public static int deleteExportInfo(ContentResolver contentResolver, String displayName) {
        // Stays 0 if no row carries the name; failures throw instead.
        int deleteCount = 0;
        try {
            // The name is bound as a selection argument and matched exactly, so every row sharing
            // the display name is removed and the returned count can exceed 1.
            deleteCount = contentResolver.delete(DataContract.SettingsContract.ExportInfoTable.contentUri,
                    "name=?", new String[]{displayName});
        } catch (NullPointerException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "NullPointerException", "deleteExportInfo",
                    new String[]{displayName}, "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "IllegalArgumentException", "deleteExportInfo",
                    new String[]{displayName}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "SQLiteException", "deleteExportInfo",
                    new String[]{displayName}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return deleteCount;
    }

    /**
     * To get data from ExportInfo table corresponding the specified display name
     *
     * @param contentResolver ContentResolver
     * @param displayName     displayName
     * @return exportInfoList
     */
    public static List<ExportInfo> getExportInfo(ContentResolver contentResolver, String displayName) {

        // Declared outside the try so each catch block can close a cursor opened before the
        // failure.
        Cursor c = null;
        // Created only once at least one row exists, so it stays null when nothing matches.
        List<ExportInfo> exportInfoList = null;
        try {
            // A null projection asks for all columns, and the loop below reads them by position:
            // name at 1 through sendenabled at 10, with position 0 skipped, so the table's column
            // order must match these indexes.
            c = contentResolver.query(DataContract.SettingsContract.ExportInfoTable.contentUri,
                    null, "name=?", new String[]{displayName},
                    null);
            // Three outcomes follow: null for a null cursor, null again when no row matches, and
            // otherwise a list with one entry per matching row; an empty list is never returned.
            if (c != null) {
                if (c.getCount() > 0) {
                    // A fresh cursor sits before its first row, so moveToFirst is needed before
                    // reading; the do-while reads that row first and stops when moveToNext returns
                    // false after the last one.
                    c.moveToFirst();
                    exportInfoList = new ArrayList<>();
                    do {
                        ExportInfo exportInfo = new ExportInfo();
                        exportInfo.name = c.getString(1);
                        exportInfo.number1 = c.getString(2);
                        exportInfo.number2 = c.getString(3);
                        exportInfo.number3 = c.getString(4);
                        exportInfo.number4 = c.getString(5);
                        exportInfo.number5 = c.getString(6);
                        exportInfo.number6 = c.getString(7);
                        exportInfo.iconUri = c.getString(8);
                        // getInt returns the stored flag unchecked; unlike getBoolean, no warning
                        // is logged for values other than 0 or 1.
                        exportInfo.iconSendEnabled = c.getInt(9);
                        exportInfo.sendEnabled = c.getInt(10);
                        exportInfoList.add(exportInfo);
                    } while (c.moveToNext());
                } else {
                    DataManagerLogger.logError(CLASS_LOG_TAG, "0102", "getExportInfo",
                            new String[]{"displayName[" + displayName + "]"}, "Cursor.getCount result is 0.");
                }
                // Closed here on both the rows and no-rows paths; the catch blocks handle closing
                // on failure paths.
                c.close();
            } else {
                DataManagerLogger.logError(CLASS_LOG_TAG, "0103", "getExportInfo",
                        new String[]{"displayName[" + displayName + "]"}, "Cursor is null.");
                // The early return needs no close because no cursor was opened.
                return null;
            }
        } catch (NullPointerException e) {
            // The cursor is non-null only if query returned before the exception, so this releases
            // a cursor whose read failed and skips the close when the query itself threw.
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "NullPointerException", "getExportInfo",
                    new String[]{"displayName[" + displayName + "]"},
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "IllegalArgumentException", "getExportInfo",
                    new String[]{"displayName[" + displayName + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "SQLiteException", "getExportInfo",
                    new String[]{"displayName[" + displayName + "]"},
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "CursorIndexOutOfBoundsException",
                    "getExportInfo", new String[]{"displayName[" + displayName + "]"},
                    "Column name of projection or selection is not exist.");
            // Rethrown with the same type so callers can tell a bad row or column index apart from
            // an SQL failure.
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        return exportInfoList;
    }

    /**
     * To get Boolean data corresponding the specified display name and column name
     *
     * @param contentResolver ContentResolver
     * @param displayName     displayName
     * @param columnName      columnName
     * @return returnValue
     */
    public static boolean getBoolean(ContentResolver contentResolver, String displayName, String columnName) {

        // Declared outside the try so the catch blocks can close it.
        Cursor c = null;
        int temp = 0;
        // Stays false for a missing row or a null cursor, as well as for a stored zero.
        boolean returnValue = false;
        try {
            // Only the requested column is fetched, so index 0 below is that column; columnName
            // goes into the projection as given, so it must name a column of the table.
            c = contentResolver.query(DataContract.SettingsContract.ExportInfoTable.contentUri,
                    new String[]{columnName},
                    "name=?", new String[]{displayName}, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    // Only the first matching row is read; further rows with the same name are
                    // ignored.
                    temp = c.getInt(0);
                    // Values other than 0 and 1 are logged as warning 0101 but still mapped below,
                    // so an unusual value never makes the read fail.
                    if (temp != 0 && temp != 1) {
                        DataManagerLogger.logWarning(CLASS_LOG_TAG, "0101", "getBoolean",
                                new String[]{"displayName[" + displayName + "]", "columnName[" + columnName + "]"},
                                "cursor.getInt result don't care range. [" + temp + "]");
                    }
                    // Any positive value counts as true, and zero or negative as false: 1 gives
                    // true, 5 gives true with a warning, -1 gives false with a warning.
                    if (temp > 0) {
                        returnValue = true;
                    }
                } else {
                    // With no matching row the method logs 0102 and returns false, the same as a
                    // stored 0, so the return value alone cannot tell a missing row from a false
                    // flag.
                    DataManagerLogger.logError(CLASS_LOG_TAG, "0102", "getBoolean",
                            new String[]{"displayName[" + displayName + "]", "columnName[" + columnName + "]"},
                            "Cursor.getCount result is 0.");
                }
                c.close();
            } else {
                // A null cursor also yields false, logged as 0103, with nothing to close.
                DataManagerLogger.logError(CLASS_LOG_TAG, "0103", "getBoolean",
                        new String[]{"displayName[" + displayName + "]", "columnName[" + columnName + "]"},
                        "Cursor is null.");
            }
        } catch (NullPointerException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "NullPointerException", "getBoolean",
                    new String[]{"displayName[" + displayName + "]", "columnName[" + columnName + "]"},
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "IllegalArgumentException", "getBoolean",
                    new String[]{"displayName[" + displayName + "]", "columnName[" + columnName + "]"},
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "SQLiteException", "getBoolean",
                    new String[]{"displayName[" + displayName + "]", "columnName[" + columnName + "]"},
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "CursorIndexOutOfBoundsException", "getBoolean",
                    new String[]{"displayName[" + displayName + "]", "columnName[" + columnName + "]"},
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        return returnValue;
    }

    /**
     * To set Boolean data corresponding the specified display name and column name
     *
     * @param contentResolver ContentResolver
     * @param displayName     displayName
     * @param columnName      columnName
     * @param value           value
     * @return result
     */
    public static boolean setBoolean(ContentResolver contentResolver, String displayName, String columnName,
                                     boolean value) {
        ContentValues valueSet = null;
        boolean result = false;
        try {
            valueSet = new ContentValues();
            // true becomes 1 and false becomes 0, the range getBoolean accepts without a warning.
            int temp = 0;
            if (value) {
                temp = 1;
            } else {
                temp = 0;
            }
            // columnName is used as the key without checking, so any column, not only the two flag
            // columns, can be given 0 or 1 this way.
            valueSet.put(columnName, temp);
            // Success means exactly one row changed: with no row of that name the result is false,
            // and with two rows sharing the name both are updated, yet the result is still false.
            if (contentResolver.update(DataContract.SettingsContract.ExportInfoTable.contentUri,
                    valueSet, "name=?",
                    new String[]{displayName}) == 1) {
                result = true;
            }
        } catch (NullPointerException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "NullPointerException", "setBoolean",
                    new String[]{"displayName[" + displayName + "]", "columnName[" + columnName + "]",
                            "value[" + value + "]"}, "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "IllegalArgumentException", "setBoolean",
                    new String[]{"displayName[" + displayName + "]", "columnName[" + columnName + "]",
                            "value[" + value + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "SQLiteException", "setBoolean",
                    new String[]{"displayName[" + displayName + "]", "columnName[" + columnName + "]",
                            "value[" + value + "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return result;
    }

    /**
     * To get number corresponding the specified display name and index
     *
     * @param contentResolver ContentResolver
     * @param number          index of the number column
     * @param displayName     displayName
     * @return returnValue
     */
    public static String getNumber(ContentResolver contentResolver, int number, String displayName) {
        Cursor c = null;
        String returnValue = null;
        try {
            // The column name is built by appending the index, so number 3 queries "number3"; the
            // table is written only with number1 to number6, so any other index names a column
            // that addExportInfo never fills.
            c = contentResolver.query(DataContract.SettingsContract.ExportInfoTable.contentUri,
                    new String[]{"number" + String.valueOf(number)},
                    "name=?", new String[]{displayName}, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    // Reads the first matching row only; a SQL NULL comes back as null and is
                    // returned after warning 0101, while an empty string is returned as is with no
                    // warning.
                    returnValue = c.getString(0);
                    if (returnValue == null) {
                        DataManagerLogger.logWarning(CLASS_LOG_TAG, "0101", "getNumber",
                                new String[]{"index[" + number + "]", "displayName[" + displayName + "]"},
                                "cursor.getString result is null.");
                    }
                } else {
                    // A missing row also returns null, so a null result can mean either a missing
                    // row or an unset number; the log code, 0101 or 0102, tells them apart.
                    DataManagerLogger.logError(CLASS_LOG_TAG, "0102", "getNumber",
                            new String[]{"index[" + number + "]", "displayName[" + displayName + "]"},
                            "Cursor.getCount result is 0.");
                }
                // Closed on both branches before returning; the catch blocks cover failure paths.
                c.close();
            } else {
                DataManagerLogger.logError(CLASS_LOG_TAG, "0103", "getNumber",
                        new String[]{"index[" + number + "]", "displayName[" + displayName + "]"},
                        "Cursor is null.");
            }
        } catch (NullPointerException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "NullPointerException", "getNumber",
                    new String[]{"index[" + number + "]", "displayName[" + displayName + "]"},
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "IllegalArgumentException", "getNumber",
                    new String[]{"index[" + number + "]", "displayName[" + displayName + "]"},
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "SQLiteException", "getNumber",
                    new String[]{"index[" + number + "]", "displayName[" + displayName + "]"},
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "CursorIndexOutOfBoundsException", "getNumber",
                    new String[]{"index[" + number + "]", "displayName[" + displayName + "]"},
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        return returnValue;
    }

    /**
     * To set number corresponding the specified display name and index
     *
     * @param contentResolver ContentResolver
     * @param index           index of the number column
     * @param displayName     displayName
     * @param number          number
     * @return true or false
     */
    public static boolean setNumber(ContentResolver contentResolver, int index, String displayName, String number) {
        ContentValues valueSet = null;
        boolean result = false;
        try {
            valueSet = new ContentValues();
            // Same key building as getNumber: index 6 writes column number6 with the given string,
            // and a null number stores NULL.
            valueSet.put("number" + index, number);
            // Same exactly-one-row rule as setBoolean: no match or a duplicated name both give
            // false.
            if (contentResolver.update(DataContract.SettingsContract.ExportInfoTable.contentUri,
                    valueSet, "name=?",
                    new String[]{displayName}) == 1) {
                result = true;
            }
        } catch (NullPointerException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "NullPointerException", "setImageUri",
                    new String[]{"index[" + index + "]", "displayName[" + displayName + "]",
                            "value[" + number + "]"}, "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "IllegalArgumentException", "setImageUri",
                    new String[]{"index[" + index + "]", "displayName[" + displayName + "]",
                            "value[" + number + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "SQLiteException", "setImageUri",
                    new String[]{"index[" + index + "]", "displayName[" + displayName + "]",
                            "value[" + number + "]"},
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return result;
    }

    /**
     * To get image URI corresponding the specified display name
     *
     * @param contentResolver ContentResolver
     * @param displayName     displayName
     * @return returnValue
     */
    public static Uri getImageUri(ContentResolver contentResolver, String displayName) {
        Cursor c = null;
        Uri returnValue = null;
        String temp = null;
        try {
            // Only the icon column is queried, so index 0 below is iconuri.
            c = contentResolver.query(DataContract.SettingsContract.ExportInfoTable.contentUri,
                    new String[]{"iconuri"},
                    "name=?", new String[]{displayName}, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    temp = c.getString(0);
                    if (temp == null) {
                        DataManagerLogger.logWarning(CLASS_LOG_TAG, "0101", "getImageUri",
                                new String[]{"displayName[" + displayName + "]"}, "cursor.getString result is null.");
                    }
                    // Uri.parse wraps the stored text without validating it, so the string saved
                    // by setImageUri comes back as a Uri of the same text.
                    returnValue = Uri.parse(temp);
                } else {
                    // With no matching row the result stays null, logged as 0102.
                    DataManagerLogger.logError(CLASS_LOG_TAG, "0102", "getImageUri",
                            new String[]{"displayName[" + displayName + "]"}, "Cursor.getCount result is 0.");
                }
                c.close();
            } else {
                // A null cursor also leaves the result null, logged as 0103.
                DataManagerLogger.logError(CLASS_LOG_TAG, "0103", "getImageUri",
                        new String[]{"displayName[" + displayName + "]"}, "Cursor is null.");
            }
        } catch (NullPointerException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "NullPointerException", "getImageUri",
                    new String[]{"displayName[" + displayName + "]"},
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "IllegalArgumentException", "getImageUri",
                    new String[]{"displayName[" + displayName + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "SQLiteException", "getImageUri",
                    new String[]{"displayName[" + displayName + "]"},
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "CursorIndexOutOfBoundsException", "getImageUri",
                    new String[]{"displayName[" + displayName + "]"},
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        return returnValue;
    }

    /**
     * To set image URI corresponding the specified display name
     *
     * @param contentResolver ContentResolver
     * @param displayName     displayName
     * @param fileUri         fileUri
     * @return true or false
     */
    public static boolean setImageUri(ContentResolver contentResolver, String displayName, Uri fileUri) {
        ContentValues values = null;
        boolean result = false;
        try {
            values = new ContentValues();
            // The text stored here is what getImageUri later passes to Uri.parse, so the two form
            // a round trip; a null fileUri makes toString throw NullPointerException, which the
            // catch below logs and rethrows.
            values.put("iconuri", fileUri.toString());
            // True only when exactly one row named displayName was updated.
            if (contentResolver.update(DataContract.SettingsContract.ExportInfoTable.contentUri,
                    values, "name=?",
                    new String[]{displayName}) == 1) {
                result = true;
            }
        } catch (NullPointerException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "NullPointerException", "setImageUri",
                    new String[]{"displayName[" + displayName + "]", "value[" + fileUri + "]"},
                    "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "IllegalArgumentException", "setImageUri",
                    new String[]{"displayName[" + displayName + "]", "value[" + fileUri + "]"},
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError(CLASS_LOG_TAG, "SQLiteException", "setImageUri",
                    new String[]{"displayName[" + displayName + "]", "value[" + fileUri + "]"},
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return result;
    }

    /**
     * To count the non-empty numbers of all send-enabled entries
     *
     * @param contentResolver ContentResolver
     * @return count, or -1 if the cursor is null
     */
    public static int getValidNumberMax(ContentResolver contentResolver) {
        // Accumulates across all matching rows; the method returns it as is, or -1 when the cursor
        // is null.
        int count = 0;
        Cursor c = null;
        try {
            // _ID is placed first so the six number columns sit at positions 1 to 6, matching the
            // loop bounds; only rows whose sendenabled equals the bound argument "1" are counted.
            c = contentResolver.query(DataContract.SettingsContract.ExportInfoTable.contentUri,
                    new String[]{BaseColumns._ID, "number1",
                            "number2",
                            "number3",
                            "number4",
                            "number5",
                            "number6"},
                    "sendenabled=?", new String[]{"1"}, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        // Each matching row adds one per number column that holds a non-empty
                        // string. Example: two rows, the first with number1 and number3 set and
                        // the rest null, the second with number2 set to "" and number4 set, end
                        // with count 3.
                        for (int i = 1; i <= 6; i++) {
                            // Both null and "" are skipped, while a string of spaces counts as
                            // set; the null test runs first so equals is never called on null.
                            if (c.getString(i) != null && !c.getString(i).equals("")) {
                                count++;
                            }
                        }
                    } while (c.moveToNext());
                } else {
                    // With no enabled rows, count stays 0, the same value returned for enabled
                    // rows that hold no numbers.
                    DataManagerLogger.logError(CLASS_LOG_TAG, "0102", "getValidNumberMax",
                            null, "Cursor.getCount result is 0.");
                }
                c.close();
            } else {
                DataManagerLogger.logError(CLASS_LOG_TAG, "0103", "getValidNumberMax",
                        null, "Cursor is null.");
                // -1 marks a null cursor, distinct from the 0 of an empty result.
                return -1;
            }
        } catch (NullPointerException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "NullPointerException", "getValidNumberMax",
                    null, "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "IllegalArgumentException", "getValidNumberMax",
                    null, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "SQLiteException", "getValidNumberMax", null,
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (c != null) {
                c.close();
            }
            DataManagerLogger.logError(CLASS_LOG_TAG, "CursorIndexOutOfBoundsException",
                    "getValidNumberMax", null, "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        // Returned only after the cursor has been closed on the normal path.
        return count;
    }
}
