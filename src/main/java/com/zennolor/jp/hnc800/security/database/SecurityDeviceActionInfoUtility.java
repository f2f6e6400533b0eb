/*
 * Reads and writes rows of the device action info table through a ContentResolver, where a row is
 * addressed by base_number and key. Reads go through getSecurityDeviceActionInfo, which delegates
 * to readSecurityDeviceActionInfo to map the first matching row into a DeviceActionInfoEntry.
 * Writes either reset rows to fixed defaults (for one base number or for the whole table) or
 * overwrite one base_number/key row. Provider exceptions are logged through DataManagerLogger and
 * then rethrown as new exceptions of the same type that carry only the original's toString as
 * their message. No state is kept between calls.
 */
package com.zennolor.jp.hnc800.security.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;

import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable.DeviceActionInfoEntry;

public class SecurityDeviceActionInfoUtility {
    /**
     * Tag passed to every DataManagerLogger call in this class.
     */
    private static final String LOGGER_TAG = "HNC800SecurityDeviceActionInfoUtility";
    
    /**
     * Returns the entry for baseIndex and key, or null when no row matches or the provider returns
     * no cursor. Logging and cursor cleanup happen in readSecurityDeviceActionInfo; these catch
     * blocks only wrap each exception again in a new one of the same type, so the final message
     * embeds the message of the exception already thrown below.
     */
    public static DeviceActionInfoEntry getSecurityDeviceActionInfo(ContentResolver contentResolver, int baseIndex, String key) {
        DeviceActionInfoEntry res = null;
        try {
            // res is still null here, so the result stays null unless a row is found.
            res = readSecurityDeviceActionInfo(contentResolver, baseIndex, key, res);
        } catch (NullPointerException e) {
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        return res;
    }
    
    /**
     * Queries with no projection, so every column comes back and values are read by position:
     * indexes 1 through 7 fill baseNumber, key, state, time, checkFlag, deviceNo and
     * multipleNotify in that order, so the table's column order must match, and index 0 is never
     * read. The res argument is returned unchanged when nothing matches, so passing null yields
     * null for a missing row.
     */
    public static DeviceActionInfoEntry readSecurityDeviceActionInfo(ContentResolver contentResolver, int baseIndex, String key, DeviceActionInfoEntry res) {
        Cursor cursor = null;
        try {
            String whereCondition = "base_number=? AND key=?";
            String[] selectionArgs = {String.valueOf(baseIndex), key};
            // Both values are bound as selection arguments; baseIndex is sent as its decimal
            // string, e.g. 3 becomes "3".
            cursor = contentResolver.query(DeviceActionInfoTable.contentUri, null, whereCondition, selectionArgs, null);
            if (cursor != null) {
                // If several rows share base_number and key, only the first is mapped; a count of
                // 0 logs code 0102 and leaves res as passed in.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    res = new DeviceActionInfoEntry();
                    res.baseNumber = cursor.getInt(1);
                    res.key = cursor.getString(2);
                    res.state = cursor.getInt(3);
                    res.time = cursor.getString(4);
                    res.checkFlag = cursor.getInt(5);
                    res.deviceNo = cursor.getInt(6);
                    res.multipleNotify = cursor.getInt(7);

                    DataManagerLogger.logInfo(LOGGER_TAG, "BASE_INDEX" + "    [" + res.baseNumber + "]");
                    DataManagerLogger.logInfo(LOGGER_TAG, "Key" + "     [" + res.key + "]");
                    DataManagerLogger.logInfo(LOGGER_TAG, "State" + "     [" + res.state + "]");
                    DataManagerLogger.logInfo(LOGGER_TAG, "Time" + "  [" + res.time + "]");
                    DataManagerLogger.logInfo(LOGGER_TAG, "CheckFlag" + "  [" + res.checkFlag + "]");
                    DataManagerLogger.logInfo(LOGGER_TAG, "DeviceNo" + "  [" + res.deviceNo + "]");
                    DataManagerLogger.logInfo(LOGGER_TAG, "MultipleNotify" + "  [" + res.multipleNotify + "]");
                } else {
                    DataManagerLogger.logError(LOGGER_TAG, "0102", "getSecurityDeviceActionInfo",
                            new String[] {
                                "baseIndex[" + baseIndex + "]"
                            },
                            "Cursor.getCount result is 0.");
                }
                // Closed here on the normal path; the catch blocks close it themselves because
                // there is no finally block.
                cursor.close();
            } else {
                // A null cursor is only logged as 0103; res is returned as passed, with no
                // exception.
                DataManagerLogger.logError(LOGGER_TAG, "0103", "getSecurityDeviceActionInfo",
                        new String[] {
                           "baseIndex[" + baseIndex + "]"
                        },
                        "Cursor is null.");
            }
        } catch (NullPointerException e) {
            // Each catch closes the cursor if the query returned one, logs with the base index,
            // and throws a new exception of the same type whose message is the original's
            // toString, without the original as its cause.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(LOGGER_TAG, "NullPointerException", "getSecurityDeviceActionInfo",
                    new String[] {
                        "baseIndex[" + baseIndex + "]"
                    },
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(LOGGER_TAG, "IllegalArgumentException", "getSecurityDeviceActionInfo",
                    new String[] {
                        "baseIndex[" + baseIndex + "]"
                    },
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(LOGGER_TAG, "SQLiteException", "getSecurityDeviceActionInfo",
                    new String[] {
                        "baseIndex[" + baseIndex + "]"
                    },
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(LOGGER_TAG, "CursorIndexOutOfBoundsException", "getSecurityDeviceActionInfo",
                    new String[] {
                        "baseIndex[" + baseIndex + "]"
                    },
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        return res;
    }
    
    /**
     * Resets every row of baseIndex, whatever its key, to state 0, empty time, check_flag 1,
     * device_no 0 and MULTIPLE_NOTIFY 0. The number of changed rows is neither checked nor
     * returned, so a base number with no rows gives no sign of it.
     */
    public static void initSecurityDeviceActionInfo(ContentResolver contentResolver, int baseIndex) {
        try {
            ContentValues values = new ContentValues();
            values.put("state", 0);
            values.put("time", "");
            values.put("check_flag", 1);
            values.put("device_no", 0);
            values.put("MULTIPLE_NOTIFY", 0);
            String whereCondition = "base_number=?";
            String[] selectionArgs = {String.valueOf(baseIndex)};
            contentResolver.update(DeviceActionInfoTable.contentUri, values, whereCondition, selectionArgs);
        } catch (NullPointerException e) {
            DataManagerLogger.logError(LOGGER_TAG, "NullPointerException", "initSecurityDeviceActionInfo",
                    new String[] {
                        "baseIndex[" + baseIndex + "]"
                    },
                    "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError(LOGGER_TAG, "IllegalArgumentException", "initSecurityDeviceActionInfo",
                    new String[] {
                        "baseIndex[" + baseIndex + "]"
                    },
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError(LOGGER_TAG, "SQLiteException", "initSecurityDeviceActionInfo",
                    new String[] {
                        "baseIndex[" + baseIndex + "]"
                    },
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
    }
    
    /**
     * Applies the same defaults as initSecurityDeviceActionInfo to the whole table, since the
     * where clause is null. The update has already happened when the count is compared, so a false
     * result does not undo it; it only reports that the number of changed rows differs from the
     * expected total.
     */
    public static boolean initAllSecurityDeviceActionInfo(ContentResolver contentResolver) {
              
        try {
            ContentValues values = new ContentValues();
            values.put("state", 0);
            values.put("time", "");
            values.put("check_flag", 1);
            values.put("device_no", 0);
            values.put("MULTIPLE_NOTIFY", 0);
           
            // Worked example: with 4 entries in hiddenKeys the update must report 4 * 36 = 144
            // rows for true; 143 or 145 both give false.
            int rows = contentResolver.update(DeviceActionInfoTable.contentUri, values, null, null);
            // every key row of all 36 base numbers must have been reset
            return rows == DeviceActionInfoTable.hiddenKeys.size() * 36;
        } catch (NullPointerException e) {
            DataManagerLogger.logError(LOGGER_TAG, "NullPointerException", "initAllSecurityDeviceActionInfo",
                    null,
                    "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError(LOGGER_TAG, "IllegalArgumentException", "initAllSecurityDeviceActionInfo",
                    null,
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError(LOGGER_TAG, "SQLiteException", "initAllSecurityDeviceActionInfo",
                    null,
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
    }
    
    /**
     * Writes value into the single column colname of the row for baseIndex and key. Returns true
     * only when the provider reports exactly one changed row: 0 means no such row, and a count
     * above 1 also gives false even though those rows were already written.
     */
    public static boolean setInt(ContentResolver contentResolver, int baseIndex, String key, String colname, int value) {
        boolean res = false;
        try {
            ContentValues values = new ContentValues();
            values.put(colname, value);
            String whereCondition = "base_number=? AND key=?";
            String[] selectionArgs = {String.valueOf(baseIndex), key};
            if (1 == contentResolver.update(DeviceActionInfoTable.contentUri, values, whereCondition, selectionArgs)) {
                res = true;
            }
        } catch (NullPointerException e) {
            DataManagerLogger.logError(LOGGER_TAG, "NullPointerException", "setInt",
                    new String[] {
                        "baseIndex[" + baseIndex + "]",
                        "columnName[" + colname + "]"
                    },
                    "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError(LOGGER_TAG, "IllegalArgumentException", "setInt",
                    new String[] {
                        "baseIndex[" + baseIndex + "]",
                        "columnName[" + colname + "]"
                    },
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError(LOGGER_TAG, "SQLiteException", "setInt",
                    new String[] {
                        "baseIndex[" + baseIndex + "]",
                        "columnName[" + colname + "]"
                    },
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return res;
    }
    
    /**
     * Overwrites every stored field of the row for baseIndex and key with value. The row is found
     * by the key argument, but its key column is set to value.key, so a different value.key
     * renames the row; e.g. key "A" with value.key "B" leaves that row under "B". Returns false
     * without touching the table when value.baseNumber differs from baseIndex.
     */
    public static boolean setBaseInfo(ContentResolver contentResolver, int baseIndex, String key, DeviceActionInfoEntry value) {
        boolean res = false;
        try {
            // A null value fails here with NullPointerException, which the catch below logs and
            // rethrows.
            if (baseIndex != value.baseNumber) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("base_number", value.baseNumber);
            values.put("key", value.key);
            values.put("state", value.state);
            values.put("time", value.time);
            values.put("check_flag", value.checkFlag);
            values.put("device_no", value.deviceNo);
            values.put("MULTIPLE_NOTIFY", value.multipleNotify);
            String whereCondition = "base_number=? AND key=?";
            String[] selectionArgs = {String.valueOf(baseIndex), key};
            // True only for exactly one updated row; no match returns false.
            if (1 == contentResolver.update(DeviceActionInfoTable.contentUri, values, whereCondition, selectionArgs)) {
                res = true;
            }
        } catch (NullPointerException e) {
            DataManagerLogger.logError(LOGGER_TAG, "NullPointerException", "setBaseInfo",
                    new String[] {
                        "baseIndex[" + baseIndex + "]"
                    },
                    "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError(LOGGER_TAG, "IllegalArgumentException", "setBaseInfo",
                    new String[] {
                        "baseIndex[" + baseIndex + "]"
                    },
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError(LOGGER_TAG, "SQLiteException", "setBaseInfo",
                    new String[] {
                        "baseIndex[" + baseIndex + "]"
                    },
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return res;
    }
}
