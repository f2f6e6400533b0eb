/*
 * Reads and rewrites rows of the wireless access point settings table through a ContentResolver,
 * always addressing the table's content URI via updateRecords and queryRecords. Rows are never
 * inserted or deleted here. The lookup methods turn each cursor row into a WirelessApInfo. Adding
 * an entry means finding a cleared row inside the block of ids owned by a base index and
 * overwriting it, and the clear methods write base index 0 plus the table's default ssid and MAC
 * address back. The other methods catch NullPointerException, IllegalArgumentException and
 * SQLiteException around their provider calls, log them through DataManagerLogger and rethrow the
 * same type.
 */
package com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.WirelessApInfoTable;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.DataContract.SettingsContract.WirelessApInfoTable.WirelessApInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so calls can come in any order. The methods are tied
 * together only by the table contents, in particular by the cleared-row values that the clear
 * methods write and getAdditionalPosition searches for.
 */
public class WirelessApInfoUtility {

    /**
     * update database Settings/wirelessapinfo Table via ContentProvider.
     * @param contentResolver ContentResolver instance.
     * @param values new value.
     * @param selection select.
     * @param selectionArgs selection value.
     * @return return update records count.
     */
    public static int updateRecords ( final ContentResolver contentResolver, ContentValues values, String selection, String[] selectionArgs ) {
        // Returns the provider's count of changed rows. The single-id callers below compare it
        // with 1, while clearByBaseIndex and clearAll use the count itself.
        return contentResolver.update(WirelessApInfoTable.contentUri, values, selection, selectionArgs);
    }

    /**
     * query database Settings/wirelessapinfo Table via ContentProvider.
     * @param contentResolver ContentResolver instance.
     * @param projection projection.
     * @param selection select.
     * @param selectionArgs selection value.
     * @param sortOrder sortOrder.
     * @return return queryed records.
     */
    public static Cursor queryRecords ( final ContentResolver contentResolver, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {

        // The cursor may be null, and every caller in this class checks for that and logs it
        // instead of dereferencing it. The caller owns a non-null cursor and must close it.
        return contentResolver.query(WirelessApInfoTable.contentUri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * get WirelessApInfo for specified Id.
     * @param contentResolver ContentResolver instance.
     * @param id WirelessApInfo ID.
     * @return return WirelessApInfo.
     * @exception NullPointerException If contentResolver is null.
     * @exception SQLiteException projection or selection is not exist.
     */
    public static List<WirelessApInfo> getWirelessApInfoById ( final ContentResolver contentResolver, final int id ) {
        // Left unassigned here on purpose; each branch below sets it either to a new list or to
        // null before it is returned.
        List<WirelessApInfo> wirelessApInfoList;
        Cursor cursor = null;
        // The id is bound as a selection argument, so 7 becomes the string "7" matched against
        // _id.
        try {
            // query by Id
            cursor = queryRecords(contentResolver, null, "_id=?", new String[] {String.valueOf(id)}, null);
            // A null cursor skips the mapping entirely and falls through to the error log and a
            // null return.
            if (cursor != null) {
                // get Data instance.
                if (cursor.getCount() > 0) {
                    // getCount() is positive at this point, so moveToFirst lands on a row and the
                    // do-while maps at least one record before moveToNext is first tested.
                    cursor.moveToFirst();
                    wirelessApInfoList = new ArrayList<WirelessApInfo>(); //created instance for return value.
                    do {
                        WirelessApInfo wirelessApInfo = new WirelessApInfo();
                        // The projection is null, so all columns are returned. This mapping, like
                        // the one in the three other lookup methods, assumes they arrive in the
                        // order id, baseindex, ssid, macaddress.
                        int index = 0;
                        wirelessApInfo.recordId = cursor.getInt(index); //wirelessApInfo Record Id.
                        index = index + 1;
                        wirelessApInfo.baseIndex = cursor.getInt(index); //baseindex.
                        index = index + 1;
                        wirelessApInfo.ssid = cursor.getString(index); //ssid.
                        index = index + 1;
                        wirelessApInfo.macAddress = cursor.getString(index); //macaddress.
                        // A fresh WirelessApInfo is built per row, so list elements never share
                        // state.
                        wirelessApInfoList.add(wirelessApInfo);
                    } while (cursor.moveToNext());
                } else {
                    DataManagerLogger.logWarning("WirelessApInfoUtility", "0102",
                                                              "getWirelessApInfoFromBaseIndex", new String[] {"id["
                                                                      + String.valueOf(id) + "]"}, "Cursor.getCount result is 0.");
                    // Callers must treat null as "no match" rather than expect an empty list.
                    wirelessApInfoList = null; // if query result is 0, return null.
                }
                // return value.
                cursor.close();
                // The cursor is closed on both the empty and non-empty paths before anything is
                // returned.
                return wirelessApInfoList;
            }
            // A null cursor is logged at error level, unlike the zero-row warning. It also returns
            // null, so callers cannot tell the two cases apart from the return value alone.
            DataManagerLogger.logError("WirelessApInfoUtility", "0103",
                                                    "getWirelessApInfoFromBaseIndex", new String[] {"id["
                                                            + String.valueOf(id) + "]"}, "Cursor is null.");
            return null;
        } catch (NullPointerException e) {
            // When contentResolver itself is null, the query throws before cursor is assigned, so
            // this check skips the close.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger
                    .logError("WirelessApInfoUtility", "NullPointerException",
                            "getWirelessApInfoFromBaseIndex", new String[] {"id[" + String.valueOf(id) + "]"},
                              "ContentResolver or Cursor.getString result is null.");
            // The new exception carries only the caught one's toString text as its message.
            // Callers keep the exception type, but its stack trace starts here and no cause is
            // attached.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e2) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger
                    .logError("WirelessApInfoUtility", "IllegalArgumentException",
                              "getWirelessApInfoFromBaseIndex", new String[] {"id[" + String.valueOf(id) + "]"},
                              "Projection argument of query is null.");
            // Same close, log and rethrow sequence, for argument errors raised by the provider or
            // the cursor.
            throw new IllegalArgumentException(e2.toString());
        } catch (SQLiteException e3) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger
                    .logError("WirelessApInfoUtility", "SQLiteException",
                            "getWirelessApInfoFromBaseIndex", new String[] {"id[" + String.valueOf(id) + "]"},
                              "Column name of projection or selection is not exist.");
            // Rebuilt the same way from the message text. The logged explanation attributes it to
            // an unknown column in the projection or selection.
            throw new SQLiteException(e3.toString());
        }
    }

    /**
     * get WirelessApInfo(s) which is Ssid.
     * @param contentResolver ContentResolver instance.
     * @param ssid  WirelessApInfo ssid.
     * @return return WirelessApInfo.
     * @exception NullPointerException If contentResolver is null.
     * @exception SQLiteException projection or selection is not exist.
     */
    public static List<WirelessApInfo> getWirelessApInfoBySsid ( final ContentResolver contentResolver, final String ssid ) {
        List<WirelessApInfo> wirelessApInfoList;
        Cursor cursor = null;
        // The ssid is passed as a bound argument, so quotes or other SQL characters in it are
        // matched literally, never parsed as SQL.
        try {
            // query by ssid
            cursor = queryRecords(contentResolver, null, "ssid=?", new String[] {ssid}, null);
            if (cursor != null) {
                // get Data instance.
                if (cursor.getCount() > 0) {
                    // Several rows may share one ssid, so the loop collects every match. With
                    // sortOrder null, their order is whatever the provider returns.
                    cursor.moveToFirst();
                    wirelessApInfoList = new ArrayList<WirelessApInfo>(); //created instance for return value.
                    do {
                        WirelessApInfo wirelessApInfo = new WirelessApInfo();
                        int index = 0;
                        wirelessApInfo.recordId = cursor.getInt(index); //wirelessApInfo Record Id.
                        index = index + 1;
                        wirelessApInfo.baseIndex = cursor.getInt(index); //baseindex.
                        index = index + 1;
                        wirelessApInfo.ssid = cursor.getString(index); //ssid.
                        index = index + 1;
                        wirelessApInfo.macAddress = cursor.getString(index); //macaddress.
                        wirelessApInfoList.add(wirelessApInfo);
                    } while (cursor.moveToNext());
                } else {
                    DataManagerLogger.logWarning("WirelessApInfoUtility", "0102",
                                                              "getWirelessApInfoFromSsid", new String[] {"ssid["
                                                                      + String.valueOf(ssid) + "]"}, "Cursor.getCount result is 0.");
                    // Zero matches give null, exactly as in the id lookup.
                    wirelessApInfoList = null; // if query result is 0, return null.
                }
                // return value.
                cursor.close();
                // Reached only with a non-null cursor, which has already been closed.
                return wirelessApInfoList;
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "0103",
                                                    "getWirelessApInfoFromSsid", new String[] {"ssid["
                                                            + String.valueOf(ssid) + "]"}, "Cursor is null.");
            // Null here means the provider returned no cursor, not that nothing matched.
            return null;
        } catch (NullPointerException e) {
            // Cursor cleanup comes before logging, so the cursor is released even if the logger
            // itself throws.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "NullPointerException",
                                                    "getWirelessApInfoFromSsid", new String[] {"ssid["
                                                            + String.valueOf(ssid) + "]"}, "ContentResolver or Cursor.getString result is null.");
            // Rethrown with the same type so callers' catch clauses still apply.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e2) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "IllegalArgumentException",
                                                    "getWirelessApInfoFromSsid", new String[] {"ssid["
                                                            + String.valueOf(ssid) + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e2.toString());
        } catch (SQLiteException e3) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "SQLiteException",
                                                    "getWirelessApInfoFromSsid", new String[] {"ssid["
                                                            + String.valueOf(ssid) + "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e3.toString());
        }
    }

    /**
     * get WirelessApInfo(s) which is macAddress.
     * @param contentResolver ContentResolver instance.
     * @param macAddress  WirelessApInfo macAddress.
     * @return return WirelessApInfo.
     * @exception NullPointerException If contentResolver is null.
     * @exception SQLiteException projection or selection is not exist.
     */
    public static List<WirelessApInfo> getWirelessApInfoByMacAddress ( final ContentResolver contentResolver, final String macAddress ) {
        List<WirelessApInfo> wirelessApInfoList;
        Cursor cursor = null;
        // The comparison is exact string equality on the bound argument, so the stored MAC format,
        // such as case and separators, must equal what the caller passes.
        try {
            // query by macAddress
            cursor = queryRecords(contentResolver, null, "macaddress=?", new String[] {macAddress}, null);
            if (cursor != null) {
                // get Data instance.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Multiple rows with the same MAC address each become their own list element.
                    wirelessApInfoList = new ArrayList<WirelessApInfo>(); //created instance for return value.
                    do {
                        WirelessApInfo wirelessApInfo = new WirelessApInfo();
                        int index = 0;
                        wirelessApInfo.recordId = cursor.getInt(index); //wirelessApInfo Record Id.
                        index = index + 1;
                        wirelessApInfo.baseIndex = cursor.getInt(index); //baseindex.
                        index = index + 1;
                        wirelessApInfo.ssid = cursor.getString(index); //ssid.
                        index = index + 1;
                        wirelessApInfo.macAddress = cursor.getString(index); //macaddress.
                        wirelessApInfoList.add(wirelessApInfo);
                    } while (cursor.moveToNext());
                } else {
                    DataManagerLogger.logWarning("WirelessApInfoUtility", "0102",
                                                              "getWirelessApInfoFromMacAddress", new String[] {"macAddress["
                                                                      + String.valueOf(macAddress) + "]"}, "Cursor.getCount result is 0.");
                    // An unknown MAC address yields null, not an empty list.
                    wirelessApInfoList = null; // if query result is 0, return null.
                }
                // return value.
                cursor.close();
                return wirelessApInfoList;
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "0103",
                                                    "getWirelessApInfoFromMacAddress", new String[] {"macAddress["
                                                            + String.valueOf(macAddress) + "]"}, "Cursor is null.");
            // The provider returned no cursor at all.
            return null;
        } catch (NullPointerException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "NullPointerException",
                                                    "getWirelessApInfoFromMacAddress", new String[] {"macAddress["
                                                            + String.valueOf(macAddress) + "]"}, "ContentResolver or Cursor.getString result is null.");
            // Same exception type, rebuilt from the caught exception's text.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e2) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "IllegalArgumentException",
                                                    "getWirelessApInfoFromMacAddress", new String[] {"macAddress["
                                                            + String.valueOf(macAddress) + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e2.toString());
        } catch (SQLiteException e3) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "SQLiteException",
                                                    "getWirelessApInfoFromMacAddress", new String[] {"macAddress["
                                                            + String.valueOf(macAddress) + "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e3.toString());
        }
    }

    /**
     * get WirelessApInfo(s) which is specified baseIndex.
     * @param contentResolver ContentResolver instance.
     * @param baseIndex BaseIndex.
     * @return return WirelessApInfo.
     * @exception NullPointerException If contentResolver is null.
     * @exception SQLiteException projection or selection is not exist.
     */
    public static List<WirelessApInfo> getWirelessApInfoByBaseIndex ( final ContentResolver contentResolver, final int baseIndex ) {
        List<WirelessApInfo> wirelessApInfoList;
        Cursor cursor = null;
        // The base index is stringified, for example 3 becomes "3". Base index 0 would select the
        // cleared rows, since the clear methods store 0 in that column.
        try {
            // query by baseIndex
            cursor = queryRecords(contentResolver, null, "baseindex=?", new String[] {String.valueOf(baseIndex)}, null);
            if (cursor != null) {
                // get Data instance.
                if (cursor.getCount() > 0) {
                    // Every row tagged with the base index is returned, whether or not its id lies
                    // inside the base index's ten-id block used by getAdditionalPosition.
                    cursor.moveToFirst();
                    wirelessApInfoList = new ArrayList<WirelessApInfo>(); //created instance for return value.
                    do {
                        WirelessApInfo wirelessApInfo = new WirelessApInfo();
                        int index = 0;
                        wirelessApInfo.recordId = cursor.getInt(index); //wirelessApInfo Record Id.
                        index = index + 1;
                        wirelessApInfo.baseIndex = cursor.getInt(index); //baseindex.
                        index = index + 1;
                        wirelessApInfo.ssid = cursor.getString(index); //ssid.
                        index = index + 1;
                        wirelessApInfo.macAddress = cursor.getString(index); //macaddress.
                        wirelessApInfoList.add(wirelessApInfo);
                    } while (cursor.moveToNext());
                } else {
                    DataManagerLogger.logWarning("WirelessApInfoUtility", "0102",
                                                              "getWirelessApInfoFromBaseIndex", new String[] {"baseIndex["
                                                                      + String.valueOf(baseIndex) + "]"}, "Cursor.getCount result is 0.");
                    // No rows tagged with this base index gives null.
                    wirelessApInfoList = null; // if query result is 0, return null.
                }
                // return value.
                cursor.close();
                return wirelessApInfoList;
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "0103",
                                                    "getWirelessApInfoFromBaseIndex", new String[] {"baseIndex["
                                                            + String.valueOf(baseIndex) + "]"}, "Cursor is null.");
            // A missing cursor also gives null, logged at error level.
            return null;
        } catch (NullPointerException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "NullPointerException",
                                                    "getWirelessApInfoFromBaseIndex", new String[] {"baseIndex["
                                                            + String.valueOf(baseIndex) + "]"}, "ContentResolver or Cursor.getString result is null.");
            // Rethrown after the cursor, if any, was closed.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e2) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "IllegalArgumentException",
                                                    "getWirelessApInfoFromBaseIndex", new String[] {"baseIndex["
                                                            + String.valueOf(baseIndex) + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e2.toString());
        } catch (SQLiteException e3) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "SQLiteException",
                                                    "getWirelessApInfoFromBaseIndex", new String[] {"baseIndex["
                                                            + String.valueOf(baseIndex) + "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e3.toString());
        }
    }

    /**
     * get count of records which have the specified baseIndex.
     * @param contentResolver ContentResolver instance.
     * @param baseIndex base index.
     * @return return Data(s) counts.
     * @exception NullPointerException If contentResolver is null.
     * @exception SQLiteException projection or selection is not exist.
     */
    public static int getWirelessApInfoCount ( final ContentResolver contentResolver, final int baseIndex ) {
        // Starts at 0 so that a zero-row cursor, which only logs a warning, still returns 0.
        int count = 0;
        Cursor cursor = null;
        try {
            // query only count by base index.
            cursor = queryRecords(contentResolver, new String[] {"COUNT(*)"}, "baseindex=?",
                                               new String[] {String.valueOf(baseIndex)}, null);
            // Projecting COUNT(*) asks the provider for one aggregate row whose first column is
            // the number of rows with this base index. When the projection reaches SQLite
            // unchanged, that row exists even with no matches and holds 0.
            if (cursor != null) {
                // get Data instance.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // For example, three rows with baseindex 2 produce a single row holding 3,
                    // read here as 3.
                    count = cursor.getInt(0); //records counts.
                } else {
                    DataManagerLogger.logWarning("WirelessApInfoUtility", "0102",
                                                              "getWirelessApInfoCount", new String[] {"id[" + String.valueOf(baseIndex)
                                                                      + "]"}, "Cursor.getCount result is 0.");
                }
                // return value.
                cursor.close();
                return count;
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "0103", "getWirelessApInfoCount",
                                                    new String[] {"id[" + String.valueOf(baseIndex) + "]"}, "Cursor is null.");
            // A null cursor also returns 0, so a result of 0 does not separate "no rows" from a
            // provider that returned nothing.
            return 0;
        } catch (NullPointerException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "NullPointerException", "getWirelessApInfoCount",
                                                    new String[] {"id[" + String.valueOf(baseIndex) + "]"}, "ContentResolver or Cursor.getString result is null.");
            // Exceptions are still rethrown, so 0 is never used to signal a thrown failure.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e2) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "IllegalArgumentException",
                                                    "getWirelessApInfoCount", new String[] {"id[" + String.valueOf(baseIndex) + "]"},
                                                              "Projection argument of query is null.");
            throw new IllegalArgumentException(e2.toString());
        } catch (SQLiteException e3) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "SQLiteException", "getWirelessApInfoCount",
                                                    new String[] {"id[" + String.valueOf(baseIndex) + "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e3.toString());
        }
    }

    /**
     * find a cleared record within the id range of the base index.
     * @param contentResolver ContentResolver instance.
     * @param baseIndex WirelessApInfo base Index.
     * @return return additional position, -1 if none.
     * @exception NullPointerException If contentResolver is null.
     * @exception SQLiteException projection or selection is not exist.
     */
    private static int getAdditionalPosition(final ContentResolver contentResolver, final int baseIndex) {

        // get min id and end id; each base index owns a block of 10 record ids.
        int minimumId = (baseIndex - 1) * 10 + 1;
        // For base index 3 this yields ids 21 through 30: 21 from the line above, and 3*10+1-1 =
        // 30. Base index 1 yields 1 through 10. The search is confined to that block, so at most
        // ten rows can be found for one base index here.
        int maximumId = baseIndex * 10 + 1 - 1;
        // -1 is the "no free slot" result that addWirelessApInfo checks for.
        int resultId = -1;
        // A free slot is a row still holding exactly the values the clear methods write, namely
        // base index 0 and these two defaults.
        String ssid = WirelessApInfoTable.defaultSsid;
        String macAddress = WirelessApInfoTable.defaultMacAddress;

        Cursor cursor = null;
        try {
            // Three arguments are always bound: the two id bounds and base index 0. One more is
            // added for each default that is non-null, because a null default is matched with IS
            // NULL, which takes no placeholder.
            int arraysSize = 3;
            // For example, two non-null defaults give 5 arguments in total, while two null
            // defaults leave it at 3.
            arraysSize = (ssid != null) ? ++arraysSize : arraysSize;
            arraysSize = (macAddress != null) ? ++arraysSize : arraysSize;
            String[] selectionArgs = new String[arraysSize];
            int selectionArgsIndex = 0;
            // The argument order must follow the placeholder order built below: lower id, upper
            // id, base index, then ssid and macaddress only when present.
            selectionArgs[selectionArgsIndex++] = String.valueOf(minimumId);
            selectionArgs[selectionArgsIndex++] = String.valueOf(maximumId);
            // 0L becomes "0", matching the base index value that the clear methods store in
            // cleared rows.
            selectionArgs[selectionArgsIndex++] = String.valueOf(0L);

            if (ssid != null) {
                selectionArgs[selectionArgsIndex++] = ssid;
            }
            if (macAddress != null) {
                selectionArgs[selectionArgsIndex++] = macAddress;
            }
            StringBuilder selectionStringBuilder = new StringBuilder();
            // BETWEEN is inclusive at both ends, so for base index 3 both id 21 and id 30 qualify.
            selectionStringBuilder.append("_id BETWEEN ? AND ? AND ");
            selectionStringBuilder.append("baseindex=? AND ");
            // A NULL column never equals a bound value in SQL, so a null default needs the IS NULL
            // form to match cleared rows.
            selectionStringBuilder.append(ssid == null ? "ssid IS NULL AND " : "ssid=? AND ");
            selectionStringBuilder.append(macAddress == null ? "macaddress IS NULL" : "macaddress=?");

            // The projection is null, so column 0 of the result is read below as the row id, the
            // same position the lookup methods map to recordId.
            cursor = queryRecords(contentResolver, null, selectionStringBuilder.toString(), selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Only the first matching row is used. It is the lowest free id only if the
                    // provider returns rows in id order, since no sort order is given.
                    resultId = cursor.getInt(0);
                } else {
                    // A full block, meaning no row in it holds the cleared values, returns -1
                    // after this warning.
                    DataManagerLogger.logWarning("WirelessApInfoUtility", "0102",
                                                              "getNumber", null, "Cursor.getCount result is 0.");
                }
                cursor.close();
                return resultId;
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "0103", "getAdditionalPosition", null,
                                                    "Cursor is null.");
            // A null cursor also yields -1, so addWirelessApInfo treats it like a full block.
            return -1;
        } catch (NullPointerException e) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "NullPointerException", "getAdditionalPosition", null,
                                                    "ContentResolver or Cursor.getString result is null.");
            // Unlike the -1 paths, failures inside the query propagate to addWirelessApInfo as
            // exceptions.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e2) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "IllegalArgumentException", "getAdditionalPosition",
                    null, "Projection argument of query is null.");
            throw new IllegalArgumentException(e2.toString());
        } catch (SQLiteException e3) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError("WirelessApInfoUtility", "SQLiteException", "getAdditionalPosition", null,
                                                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e3.toString());
        }
    }

    /**
     * update WirelessApInfo.
     * @param contentResolver ContentResolver instance.
     * @param id WirelessApInfo Id.
     * @param wirelessApInfo WirelessApInfo Ap Info.
     * @return if update success then return true.
     * @exception NullPointerException If contentResolver is null.
     * @exception SQLiteException projection or selection is not exist.
     */
    public static boolean setWirelessApInfo(final ContentResolver contentResolver, final int id, WirelessApInfo wirelessApInfo) {
        // Overwrites the three data columns of the row whose _id equals id. The recordId inside
        // wirelessApInfo is neither written nor used for matching. Returns true only when the
        // provider reports exactly one changed row, so an id with no row gives false.
        try {
            // update Data.
            ContentValues updateValues = new ContentValues();
            // A null wirelessApInfo throws NullPointerException here, which goes through the same
            // catch and rethrow path as a null resolver.
            updateValues.put("baseindex", wirelessApInfo.baseIndex);
            updateValues.put("ssid", wirelessApInfo.ssid);
            updateValues.put("macaddress", wirelessApInfo.macAddress);

            //this case ID update, so settings data always 1.
            return (1 == updateRecords(contentResolver, updateValues, "_id=?", new String[] {String.valueOf(id)}));

        } catch (NullPointerException e) {
            // The log embeds wirelessApInfo by string concatenation, showing its toString result,
            // or "null".
            DataManagerLogger.logError("WirelessApInfoUtility", "NullPointerException", "setWirelessApInfo",
                                                    new String[] {"id[" + String.valueOf(id) + "]", "value[" + wirelessApInfo + "]"}, "ContentResolver is null.");
            // Rethrown with the same type after logging.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e2) {
            DataManagerLogger.logError("WirelessApInfoUtility", "IllegalArgumentException", "setWirelessApInfo",
                                                    new String[] {"id[" + String.valueOf(id) + "]", "value[" + wirelessApInfo + "]"}, "Projection argument of query is null.");
            // Argument errors from the provider are logged with the id and value, then rethrown.
            throw new IllegalArgumentException(e2.toString());
        } catch (SQLiteException e3) {
            DataManagerLogger.logError("WirelessApInfoUtility", "SQLiteException", "setWirelessApInfo",
                                                    new String[] {"id[" + String.valueOf(id) + "]", "value[" + wirelessApInfo + "]"}, "Column name of projection or selection is not exist.");
            // Database errors follow the same pattern.
            throw new SQLiteException(e3.toString());
        }
    }

    /**
     * add Associated Ap info.
     * @param contentResolver ContentResolver instance.
     * @param wirelessApInfo WirelessApInfo Ap Info.
     * @return if add success then return true.
     * @exception NullPointerException If contentResolver is null.
     * @exception SQLiteException projection or selection is not exist.
     */
    public static boolean addWirelessApInfo(final ContentResolver contentResolver, WirelessApInfo wirelessApInfo) {
        //get insert Position.
        int number = getAdditionalPosition(contentResolver, wirelessApInfo.baseIndex);
        // getAdditionalPosition on the line above runs outside the try below, so its exceptions,
        // already logged inside it, propagate without a second entry from this method. This line
        // logs the chosen slot id, or -1, at warning level.
        DataManagerLogger.logWarning("WirelessApInfoUtility", String.valueOf(number));
        // No cleared row in the base index's ten-id block means nothing is written and false is
        // returned. For example, base index 2 fails once all of ids 11 through 20 hold a non-zero
        // base index or non-default values.
        if (number == -1) {
            DataManagerLogger.logError("WirelessApInfoUtility", "0104", "getNumber",
                                                    new String[] {"data[" + wirelessApInfo + "]"}, "Additional possible point is not exist.");
            return false;
        }

        // Storing the entry is an update of the found row's _id, not an insert. Afterwards the row
        // carries the caller's base index, so getAdditionalPosition no longer returns it as free
        // unless that base index is 0 and both strings equal the defaults.
        try {
            // update Data.
            ContentValues updateValues = new ContentValues();
            // The argument's recordId is ignored; the target row is the slot found above.
            updateValues.put("baseindex", wirelessApInfo.baseIndex);
            updateValues.put("ssid", wirelessApInfo.ssid);
            updateValues.put("macaddress", wirelessApInfo.macAddress);

            //this case ID update, so settings data always 1.
            return (1 == updateRecords(contentResolver, updateValues, "_id=?", new String[] {String.valueOf(number)}));

        } catch (NullPointerException e) {
            // Only failures of the update itself reach these catches.
            DataManagerLogger.logError("WirelessApInfoUtility", "NullPointerException", "addWirelessApInfo",
                    new String[] {"data[" + wirelessApInfo + "]"}, "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e2) {
            DataManagerLogger.logError("WirelessApInfoUtility", "IllegalArgumentException", "addWirelessApInfo",
                                                    new String[] {"data[" + wirelessApInfo + "]"}, "Projection argument of query is null.");
            // Rethrown with the same type after logging.
            throw new IllegalArgumentException(e2.toString());
        } catch (SQLiteException e3) {
            DataManagerLogger.logError("WirelessApInfoUtility", "SQLiteException", "addWirelessApInfo",
                                                    new String[] {"data[" + wirelessApInfo + "]"}, "Column name of projection or selection is not exist.");
            // Database errors are logged and rethrown the same way.
            throw new SQLiteException(e3.toString());
        }

    }

    /**
     * clear specified Id Data.
     * @param contentResolver ContentResolver instance.
     * @param id Data Id.
     * @return if clear success then return true.
     * @exception NullPointerException If contentResolver is null.
     * @exception SQLiteException projection or selection is not exist.
     */
    public static boolean clearById (final ContentResolver contentResolver, final int id ) {
        // Resets a single row to the cleared state that getAdditionalPosition searches for. Its id
        // becomes available again to addWirelessApInfo for the base index whose block contains it;
        // for example, id 23 belongs to base index 3. Returns false when no row has that id.
        try {
            // reset Data to default values.
            ContentValues updateValues = new ContentValues();
            // Storing 0L as the base index makes the row match the "0" argument in
            // getAdditionalPosition. It also means getWirelessApInfoByBaseIndex no longer returns
            // the row under its old base index.
            updateValues.put("baseindex", 0L);
            updateValues.put("ssid", WirelessApInfoTable.defaultSsid);
            updateValues.put("macaddress", WirelessApInfoTable.defaultMacAddress);

            //this case ID update, so settings data always 1.
            return (1 == updateRecords(contentResolver, updateValues, "_id=?", new String[] {String.valueOf(id)}));

        } catch (NullPointerException e) {
            DataManagerLogger.logError("WirelessApInfoUtility", "NullPointerException", "clear",
                                                    new String[] {"id[" + String.valueOf(id) + "]"}, "ContentResolver is null.");
            // Rethrown with the same type after logging.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e2) {
            DataManagerLogger.logError("WirelessApInfoUtility", "IllegalArgumentException", "clear",
                                                    new String[] {"id[" + String.valueOf(id) + "]"}, "Projection argument of query is null.");
            // Argument errors are logged with the id and rethrown.
            throw new IllegalArgumentException(e2.toString());
        } catch (SQLiteException e3) {
            DataManagerLogger.logError("WirelessApInfoUtility", "SQLiteException", "clear",
                                                    new String[] {"id[" + String.valueOf(id) + "]"}, "Column name of projection or selection is not exist.");
            // Database errors are logged and rethrown the same way.
            throw new SQLiteException(e3.toString());
        }
    }

    /**
     * clear all records of the specified base index.
     * @param contentResolver ContentResolver instance.
     * @param baseIndex WirelessApInfo Base Index.
     * @return cleared records count.
     * @exception NullPointerException If contentResolver is null.
     * @exception SQLiteException projection or selection is not exist.
     */
    public static int clearByBaseIndex (final ContentResolver contentResolver, final int baseIndex ) {
        // Clears every row currently tagged with the base index, wherever its id lies, and returns
        // how many rows the provider changed. The result is 0 when none matched.
        try {
            // reset Data to default values.
            ContentValues updateValues = new ContentValues();
            // Same cleared values as clearById, so these rows become free slots for
            // getAdditionalPosition.
            updateValues.put("baseindex", 0L);
            updateValues.put("ssid", WirelessApInfoTable.defaultSsid);
            updateValues.put("macaddress", WirelessApInfoTable.defaultMacAddress);

            // Unlike the single-id methods, the count is returned as is rather than compared with
            // 1.
            return (updateRecords(contentResolver, updateValues, "baseindex=?", new String[] {String.valueOf(baseIndex)}));
        } catch (NullPointerException e) {
            DataManagerLogger.logError("WirelessApInfoUtility", "NullPointerException", "clear",
                                                    new String[] {"baseIndex[" + String.valueOf(baseIndex) + "]"}, "ContentResolver is null.");
            // Rethrown with the same type after logging.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e2) {
            DataManagerLogger.logError("WirelessApInfoUtility", "IllegalArgumentException", "clear",
                                                    new String[] {"baseIndex[" + String.valueOf(baseIndex) + "]"}, "Projection argument of query is null.");
            // Argument errors are logged with the base index and rethrown.
            throw new IllegalArgumentException(e2.toString());
        } catch (SQLiteException e3) {
            DataManagerLogger.logError("WirelessApInfoUtility", "SQLiteException", "clear",
                                                    new String[] {"baseIndex[" + String.valueOf(baseIndex) + "]"}, "Column name of projection or selection is not exist.");
            // Database errors are logged and rethrown the same way.
            throw new SQLiteException(e3.toString());
        }
    }

    /**
     * clear All WirelessApInfo records.
     * @param contentResolver ContentResolver instance.
     * @return true if at least one record was cleared.
     * @exception NullPointerException If contentResolver is null.
     * @exception SQLiteException projection or selection is not exist.
     */
    public static boolean clearAll (final ContentResolver contentResolver ) {
        // A null selection with null arguments makes the update apply to every row in the table.
        try {
            // reset Data to default values.
            ContentValues updateValues = new ContentValues();
            updateValues.put("baseindex", 0L);
            updateValues.put("ssid", WirelessApInfoTable.defaultSsid);
            updateValues.put("macaddress", WirelessApInfoTable.defaultMacAddress);

            // Starting at 0 and adding the single update's count leaves exactly the provider's
            // count.
            int updateCount = 0;
            updateCount += updateRecords(contentResolver, updateValues, null, null);
            // The count is logged at info level before the boolean is derived from it.
            DataManagerLogger.logInfo("WirelessApInfoUtility", "updateCount[" + String.valueOf(updateCount) + "]");
            // True for any non-zero count. False when the table has no rows or the provider
            // reports none changed.
            return (updateCount != 0) ? true : false;
        } catch (NullPointerException e) {
            DataManagerLogger.logError("WirelessApInfoUtility", "NullPointerException", "allClear", null, "ContentResolver is null.");
            // Rethrown with the same type after logging.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e2) {
            DataManagerLogger.logError("WirelessApInfoUtility", "IllegalArgumentException", "allClear", null,
                    "Projection argument of query is null.");
            // Argument errors are logged and rethrown.
            throw new IllegalArgumentException(e2.toString());
        } catch (SQLiteException e3) {
            DataManagerLogger.logError("WirelessApInfoUtility", "SQLiteException", "allClear", null, "Column name of projection or selection is not exist.");
            // Database errors are logged and rethrown the same way.
            throw new SQLiteException(e3.toString());
        }
    }
}
