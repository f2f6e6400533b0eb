/*
 * Manages numbered access point slots in the ext wireless AP table through a ContentResolver.
 * getSecurityExtWirelessApInfo lists the filled slots of one number. updateAdditionalAp asks
 * getAdditionalApNumber for the lowest free ap_number and then fills it through updateApInfo,
 * which setApInfo also calls with a freshly built entry. clearByNumber empties every slot of a
 * number, after which getAdditionalApNumber hands out that number's lowest ap_number again.
 * Provider exceptions are logged through DataManagerLogger and rethrown as new exceptions of the
 * same type.
 */
package com.zennolor.jp.hnc800.security.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtWirelessApInfoTable;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtWirelessApInfoTable.ExtWirelessApEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the ExtWirelessApInfoTable table, where a row is addressed by number
 * and ap_number. A slot counts as free when its ssid is the empty string. Clearing a slot empties
 * ssid and mac_address but keeps the row.
 */
public class SecurityExtWirelessApInfoUtility {
    private static final String LOGGER_TAG = "HNC800SecurityExtWirelessApInfoUtility";

    /**
     * Stores value's ssid and mac_address in the lowest free slot of number and returns value
     * itself with apNumber set to that slot, so the caller's object is changed. Returns null when
     * value is null, belongs to another number, no free slot exists, or the update does not change
     * exactly one row.
     */
    public static ExtWirelessApEntry updateAdditionalAp(ContentResolver contentResolver, int number,
            ExtWirelessApEntry value) {
        if (value == null) {
            return null;
        }
        if (value.number != number) {
            return null;
        }
        
        ExtWirelessApEntry res = value;
        res.number = number;
        res.apNumber = getAdditionalApNumber(contentResolver, number);
        // -1 means no free slot; value.apNumber has already been set to -1 here, so the caller's
        // object keeps that value even though null is returned.
        if (res.apNumber == -1) {
            return null;
        }
        if (!updateApInfo(contentResolver, number, res.apNumber, res)) {
            return null;
        }
        return res;
    }
    
    /**
     * Returns the filled slots of number, meaning those with a non-empty ssid, ordered by
     * ap_number ascending; returns null rather than an empty list when none match or the cursor is
     * null. Columns are read by position, 0 through 4 into rowId, number, apNumber, ssid and
     * macAddress, so the table's column order must match.
     */
    public static List<ExtWirelessApEntry> getSecurityExtWirelessApInfo(ContentResolver contentResolver, int number) {
        List<ExtWirelessApEntry> res = null;
        Cursor cursor = null;
        try {
            String whereCondition = "number=? AND ssid<>?";
            // The empty string is bound as the second argument, so ssid<>? leaves out free slots.
            String[] selectionArgs = {String.valueOf(number), ""};
            String sortOrder = "ap_number ASC";
            cursor = contentResolver.query(ExtWirelessApInfoTable.contentUri, null, whereCondition, selectionArgs,
                    sortOrder);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    res = new ArrayList<ExtWirelessApInfoTable.ExtWirelessApEntry>();
                    // A do-while fits here because moveToFirst has already placed the cursor on
                    // the first of at least one row.
                    do {
                        ExtWirelessApInfoTable.ExtWirelessApEntry accessPoint = new ExtWirelessApInfoTable.ExtWirelessApEntry();

                        accessPoint.rowId = cursor.getInt(0);
                        accessPoint.number = cursor.getInt(1);
                        accessPoint.apNumber = cursor.getInt(2);
                        accessPoint.ssid = cursor.getString(3);
                        accessPoint.macAddress = cursor.getString(4);

                        res.add(accessPoint);
                    } while (cursor.moveToNext());
                } else {
                    DataManagerLogger.logError(LOGGER_TAG, "0102", "getSecurityExtWirelessApInfo", new String[] {
                        "number[" + number + "]"
                    }, "Cursor.getCount result is 0.");
                }
                // Closed on the normal path; the catch blocks close it themselves because there is
                // no finally block.
                cursor.close();
            } else {
                DataManagerLogger.logError(LOGGER_TAG, "0103", "getSecurityExtWirelessApInfo", new String[] {
                    "number[" + number + "]"
                }, "Cursor is null.");
            }
        } catch (NullPointerException e) {
            // On failure the cursor is closed if one was returned, the error is logged with the
            // number, and a new exception of the same type carrying the original's toString is
            // thrown.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(LOGGER_TAG, "NullPointerException", "getSecurityExtWirelessApInfo", new String[] {
                "number[" + number + "]"
            },
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger
                    .logError(LOGGER_TAG, "IllegalArgumentException", "getSecurityExtWirelessApInfo", new String[] {
                        "number[" + number + "]"
                    }, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(LOGGER_TAG, "SQLiteException", "getSecurityExtWirelessApInfo", new String[] {
                "number[" + number + "]"
            },
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return res;
    }

    /**
     * Writes into slot (number, apNumber) whatever ssid and mac_address a newly constructed
     * ExtWirelessApEntry holds; only number and apNumber are set before the call, and the result
     * is that of updateApInfo.
     */
    public static boolean setApInfo(ContentResolver contentResolver, int number, int apNumber) {
        ExtWirelessApEntry info = new ExtWirelessApEntry();
        info.number = number;
        info.apNumber = apNumber;
        return updateApInfo(contentResolver, number, apNumber, info);
    }

    /**
     * Writes only value's ssid and mac_address; the target row comes from the number and apNumber
     * parameters, not from value. Returns true only when exactly one row changed.
     */
    public static boolean updateApInfo(ContentResolver contentResolver, int number, int apNumber, ExtWirelessApEntry value) {
        boolean res = false;
        // Returns false only when both number and apNumber differ from value's. If either matches,
        // the write goes ahead: number 1 and apNumber 2 with value.number 1 and value.apNumber 5
        // still write slot (1, 2). A null value throws NullPointerException here, before the try,
        // so it is not logged.
        if (number != value.number && apNumber != value.apNumber) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("ssid", value.ssid);
            values.put("mac_address", value.macAddress);

            String whereCondition = "number=? AND ap_number=?";
            String[] selectionArgs = {
                    String.valueOf(number), String.valueOf(apNumber)
            };
            if (1 == contentResolver.update(ExtWirelessApInfoTable.contentUri, values, whereCondition,
                    selectionArgs)) {
                res = true;
            }
        } catch (NullPointerException e) {
            // Log entries from this method use the name setSecurityExtWirelessApInfo, and value
            // appears through its toString.
            DataManagerLogger.logError(LOGGER_TAG, "NullPointerException", "setSecurityExtWirelessApInfo", new String[] {
                    "number[" + number + "]",
                    "apNumber[" + apNumber + "]",
                    "value[" + value + "]"
            }, "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError(LOGGER_TAG, "IllegalArgumentException", "setSecurityExtWirelessApInfo", new String[] {
                    "number[" + number + "]",
                    "apNumber[" + apNumber + "]",
                    "value[" + value + "]"
            }, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError(LOGGER_TAG, "SQLiteException", "setSecurityExtWirelessApInfo", new String[] {
                    "number[" + number + "]",
                    "apNumber[" + apNumber + "]",
                    "value[" + value + "]"
            }, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return res;
    }

    /**
     * Returns how many rows changed, 0 when number has no rows; each cleared row can then be
     * handed out again by getAdditionalApNumber.
     */
    public static int clearByNumber(ContentResolver contentResolver, int number) {
        try {
            // Clear SSID and MAC address
            ContentValues values = new ContentValues();
            values.put("ssid", "");
            values.put("mac_address", "");
            String whereCondition = "number=?";
            String[] selectionArgs = {String.valueOf(number)};
            return contentResolver.update(ExtWirelessApInfoTable.contentUri, values, whereCondition, selectionArgs);
        } catch (NullPointerException e) {
            DataManagerLogger.logError(LOGGER_TAG, "NullPointerException", "clearByNumber", new String[] {
                "number[" + number + "]"
            }, "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError(LOGGER_TAG, "IllegalArgumentException", "clearByNumber", new String[] {
                "number[" + number + "]"
            }, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError(LOGGER_TAG, "SQLiteException", "clearByNumber", new String[] {
                "number[" + number + "]"
            }, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
    }

    /**
     * Returns the lowest ap_number of number whose ssid is the empty string, or -1 when number is
     * -1, no slot is free, or the cursor is null. Example: slots 0 to 3 holding ssids "x", "",
     * "y", "" return 1, because rows are sorted ascending and only the first is read.
     */
    private static int getAdditionalApNumber(ContentResolver contentResolver, int number) {
        int res = -1;
        // -1 is rejected up front because it is also the not-found result; no query is made.
        if (number == -1) {
            return res;
        }
        Cursor cursor = null;
        try {
            // Only ap_number is projected, so getInt(0) below reads that column.
            String[] projection = {"ap_number"};
            String whereCondition = "number=? AND ssid=? ";
            String[] selectionArgs = {String.valueOf(number), ""};

            String sortOrder = "ap_number ASC";
            cursor = contentResolver.query(ExtWirelessApInfoTable.contentUri, projection, whereCondition,
                    selectionArgs, sortOrder);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    res = cursor.getInt(0);
                } else {
                    DataManagerLogger.logError(LOGGER_TAG, "0102", "getAdditionalApNumber", null, "Cursor.getCount result is 0.");
                }
                cursor.close();
            } else {
                DataManagerLogger.logError(LOGGER_TAG, "0103", "getAdditionalApNumber", null, "Cursor is null.");
            }
        } catch (NullPointerException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(LOGGER_TAG, "NullPointerException", "getAdditionalApNumber", null,
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(LOGGER_TAG, "IllegalArgumentException", "getAdditionalApNumber", null,
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(LOGGER_TAG, "SQLiteException", "getAdditionalApNumber", null,
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return res;

    }
}
