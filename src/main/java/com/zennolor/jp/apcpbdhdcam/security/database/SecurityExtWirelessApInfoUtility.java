/*
 * Keeps per-device lists of wireless access point slots in a table reached through a
 * ContentResolver. Each row is keyed by number and ap_number, and a slot counts as free while its
 * ssid is the empty string. saveApInfo asks getAdditionalApNumber for the lowest free slot of a
 * device, then has updateApInfo write ssid and mac_address into that row. getWirelessApInfos reads
 * back only the filled slots, and clearByNumber empties every slot of a device so they become free
 * again. The writing methods only update existing rows and never insert, so a slot row must
 * already exist for a save to succeed. Resolver failures are logged through DataManagerLogger and
 * rethrown as new exceptions of the same type built from the original's toString text.
 */
package com.zennolor.jp.apcpbdhdcam.security.database;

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
 * The helper class to access to security ext wireless AP info table.
 */
public class SecurityExtWirelessApInfoUtility {

    /**
     * Set external-wireless AP info.
     * @param resolver The context ContentResolver
     * @param number External wifi device index.
     * @param entry SecurityDatabaseContract.SecuritySettings.ExtWirelessApInfoTable.ExtWirelessApEntry class.
     * @return Success:ExtWirelessApEntry/Fail:null.
     */
    public static ExtWirelessApEntry saveApInfo(ContentResolver resolver, int number, ExtWirelessApEntry entry) {
        // if arguments is wrong, return null.
        if (entry == null) {
            return null;
        }
        // The entry must already name the same device as the argument. For example, number 2 with
        // entry.number 3 returns null before any database access.
        if (entry.number != number) {
            return null;
        }

        // decide ap_number.
        entry.number = number;
        // The slot is chosen here and written into the caller's entry, so after a failed update
        // the entry still carries the chosen apNumber. With slots 0 and 2 filled and slot 1
        // holding an empty ssid, apNumber becomes 1.
        entry.apNumber = getAdditionalApNumber(resolver, number);
        // -1 means the device has no free slot, the query returned nothing or number was -1; the
        // save then fails with null.
        if (entry.apNumber == -1) {
            return null;
        }

        // updateApInfo must change exactly one row for success; zero or several matching rows make
        // this return null.
        if (!updateApInfo(resolver, number, entry.apNumber, entry)) {
            return null;
        }
        return entry;
    }

    /**
     * Get external-wireless-AP link dbInfo.
     * @param resolver The context ContentResolver
     * @param number External wifi device index.
     * @return Success:List:ExtWirelessApEntry/Fail:null.
     */
    public static List<ExtWirelessApEntry> getWirelessApInfos(ContentResolver resolver, int number) {
        // list stays null unless at least one row matches, so the result is null both for a device
        // with no filled slots and for a null cursor, never an empty list.
        List<ExtWirelessApEntry> list = null;
        Cursor cursor = null;
        try {
            // A null projection returns all columns, and the reads below take them by position 0
            // to 4 as row id, number, ap_number, ssid and mac_address, so the table's column order
            // must match. The ssid<>'' filter skips free slots, and rows whose ssid is NULL also
            // fail it under SQL comparison rules. For example, slots 0 'A', 1 '' and 2 'B' for
            // device 1 yield entries for ap_number 0 and then 2.
            cursor = resolver.query(
                    ExtWirelessApInfoTable.contentUri,
                    null,
                    "number=? AND ssid<>?",
                    new String[]{String.valueOf(number), ""},
                    "ap_number ASC");

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    list = new ArrayList<>();
                    // moveToFirst above succeeds because getCount was checked to be above zero,
                    // and the loop ends once moveToNext reports no further row.
                    while (true) {
                        ExtWirelessApEntry entry = new ExtWirelessApEntry();
                        entry.rowId = cursor.getInt(0);
                        entry.number = cursor.getInt(1);
                        entry.apNumber = cursor.getInt(2);
                        entry.ssid = cursor.getString(3);
                        entry.macAddress = cursor.getString(4);
                        list.add(entry);

                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                } else {
                    DataManagerLogger.logError("SecurityExtWirelessApInfoUtility", "0102",
                            "getSecurityExtWirelessApInfo",
                            new String[]{"number[" + number + "]"}, "Cursor.getCount result is 0.");
                }
                cursor.close();
                return list;
            } else {
                DataManagerLogger.logError("SecurityExtWirelessApInfoUtility", "0103",
                        "getSecurityExtWirelessApInfo",
                        new String[]{"number[" + number + "]"}, "Cursor is null.");
            }
            return null;

        } catch (NullPointerException e) {
            // Each catch closes the cursor if the query had returned one, because the throw skips
            // the close on the normal path. It then logs and rethrows.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtWirelessApInfoUtility", "NullPointerException", "getSecurityExtWirelessApInfo",
                    new String[]{"number[" + number + "]"}, "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtWirelessApInfoUtility",
                    "IllegalArgumentException", "getSecurityExtWirelessApInfo",
                    new String[]{"number[" + number + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtWirelessApInfoUtility",
                    "SQLiteException", "getSecurityExtWirelessApInfo",
                    new String[]{"number[" + number + "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
    }

    /**
     * Writes the entry's ssid and mac_address into the row matching number and apNumber, and
     * returns true only when exactly one row changed. It proceeds when either argument equals the
     * entry's own field. So a call with number 1 and apNumber 4, and an entry holding number 1 and
     * apNumber 0, still updates slot 4. Only when both differ does it return false without
     * touching the database. The entry must not be null, because its fields are read outside the
     * try.
     */
    public static boolean updateApInfo(ContentResolver resolver, int number, int apNumber, ExtWirelessApEntry entry) {
        boolean retVal = false;
        if (number == entry.number || apNumber == entry.apNumber) {
            try {
                ContentValues values = new ContentValues();
                values.put("ssid", entry.ssid);
                values.put("mac_address", entry.macAddress);

                // Only ssid and mac_address are written; the row key comes from the number and
                // apNumber arguments, not from the entry.
                int rowCount = resolver.update(
                        ExtWirelessApInfoTable.contentUri,
                        values,
                        "number=? AND ap_number=?",
                        new String[]{String.valueOf(number), String.valueOf(apNumber)});

                // Zero rows (no such slot) or more than one row both leave retVal false.
                if (rowCount == 1) {
                    retVal = true;
                }
                return retVal;
            } catch (NullPointerException e) {

                // This path has no cursor to release, so each catch only logs, with the entry's
                // toString among the arguments, and rethrows.
                DataManagerLogger.logError("SecurityExtWirelessApInfoUtility",
                        "NullPointerException", "setSecurityExtWirelessApInfo",
                        new String[]{"number[" + number + "]", "apNumber[" + apNumber + "]", "value[" + entry + "]"},
                        "ContentResolver is null.");
                throw new NullPointerException(e.toString());
            } catch (IllegalArgumentException e) {
                DataManagerLogger.logError("SecurityExtWirelessApInfoUtility",
                        "IllegalArgumentException", "setSecurityExtWirelessApInfo",
                        new String[]{"number[" + number + "]", "apNumber[" + apNumber + "]", "value[" + entry + "]"},
                        "Projection argument of query is null.");
                throw new IllegalArgumentException(e.toString());
            } catch (SQLiteException e) {
                DataManagerLogger.logError("SecurityExtWirelessApInfoUtility",
                        "SQLiteException", "setSecurityExtWirelessApInfo",
                        new String[]{"number[" + number + "]", "apNumber[" + apNumber + "]", "value[" + entry + "]"},
                        "Column name of projection or selection is not exist.");
                throw new SQLiteException(e.toString());
            }
        } else {
            return false;
        }
    }

    /**
     * Clear external-wireless-AP link.
     * @param resolver The context ContentResolver
     * @param number External wifi device index.
     * @return Number of updated rows.
     */
    public static int clearByNumber(ContentResolver resolver, int number) {
        // Empties ssid and mac_address for every row of the device instead of deleting rows. This
        // returns all its slots to the free state that getAdditionalApNumber looks for. The result
        // is the resolver's count of updated rows, 0 when the device has none.
        try {
            ContentValues values = new ContentValues();
            values.put("ssid", "");
            values.put("mac_address", "");
            return resolver.update(
                    ExtWirelessApInfoTable.contentUri,
                    values,
                    "number=?",
                    new String[]{String.valueOf(number)});
        } catch (NullPointerException e) {
            DataManagerLogger.logError("SecurityExtWirelessApInfoUtility",
                    "NullPointerException", "clearByNumber",
                    new String[]{"number[" + number + "]"},
                    "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError("SecurityExtWirelessApInfoUtility",
                    "IllegalArgumentException", "clearByNumber",
                    new String[]{"number[" + number + "]"},
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError("SecurityExtWirelessApInfoUtility",
                    "SQLiteException", "clearByNumber",
                    new String[]{"number[" + number + "]"},
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
    }

    /**
     * Get an additional external-wireless AP number.
     *   1. select the minimum AP number than data does not exist.
     *   2. make "number" the key, make ssid of value is empty, select the AP number.
     * @param resolver The context ContentResolver
     * @param number Number of the external wireless remote.
     * @return Additional an ap number on success, return "-1" on fail.
     */
    private static int getAdditionalApNumber(ContentResolver resolver, int number) {
        // -1 doubles as the not-found result, so a number of -1 is rejected before querying.
        int apNumber = -1;
        if (number == -1) {
            return -1;
        }

        Cursor cursor = null;
        try {
            // Free slots are rows whose ssid equals the empty string, the value clearByNumber
            // writes; rows with a NULL ssid do not match. Ordering by ap_number ascending and
            // reading only the first row picks the lowest free slot, e.g. free slots 3 and 5 give
            // 3.
            cursor = resolver.query(
                    ExtWirelessApInfoTable.contentUri,
                    new String[]{"ap_number"}, // select only the "ap_number" column.

                    "number=? AND ssid=? ",

                    new String[]{String.valueOf(number), ""},
                    "ap_number ASC");

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    apNumber = cursor.getInt(0);
                } else {
                    // With no free slot, apNumber stays -1, which saveApInfo treats as failure.
                    DataManagerLogger.logError("SecurityExtWirelessApInfoUtility", "0102",
                            "getAdditionalApNumber", null, "Cursor.getCount result is 0.");
                }
                cursor.close();
                return apNumber;
            } else {
                DataManagerLogger.logError("SecurityExtWirelessApInfoUtility", "0103",
                        "getAdditionalApNumber", null, "Cursor is null.");
            }
            return -1;

        } catch (NullPointerException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtWirelessApInfoUtility", "NullPointerException", "getAdditionalApNumber", null,
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtWirelessApInfoUtility",
                    "IllegalArgumentException", "getAdditionalApNumber", null, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtWirelessApInfoUtility",
                    "SQLiteException", "getAdditionalApNumber",
                    null, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
    }

}
