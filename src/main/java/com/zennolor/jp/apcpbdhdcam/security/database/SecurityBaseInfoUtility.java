/*
 * Reads and writes rows of the security base-information table through a ContentResolver, one row
 * per base, identified by its "number" column. Readers fetch a single column (getInt, queryString,
 * queryBaseNumber) or whole rows mapped by column position into BaseInfoEntry objects
 * (readSecurityBaseInfo, getAllSecurityBaseInfo), and writers push ContentValues with update calls
 * that report success by comparing the affected-row count. The class holds no state, so calls need
 * no order. Each method logs through DataManagerLogger and rethrows NullPointerException,
 * IllegalArgumentException, SQLiteException and, for cursor readers,
 * CursorIndexOutOfBoundsException as new exceptions of the same type, so callers must handle those
 * types.
 */
package com.zennolor.jp.apcpbdhdcam.security.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.SparseArray;
import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;
import com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo.BaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.BaseInfoTable.BaseInfoEntry;

/**
 * Static helpers only; every method takes the resolver as its first argument and targets the
 * single content URI SecuritySettings.BaseInfoTable.contentUri.
 */
public class SecurityBaseInfoUtility
{
    /**
     * Get int type value of Base Information.
     * @param baseIndex The base number.
     * @param columnName Column name of row.
     * @param defaultnum Default Value.
     * @return Value of Base Information, or defaultnum if the base is not found.
     */
    public static int getInt(ContentResolver resolver, int baseIndex, String columnName, int defaultnum)
    {
        // Starts at the caller's default, which is returned unchanged when the cursor is null or
        // no row matches; only a found row overwrites it.
        int value = defaultnum;
        Cursor cursor = null;
        try {
            // Projects just the requested column and binds the base number as a selection
            // argument, so baseIndex 3 becomes the argument "3" for "number=?".
            cursor = resolver
                    .query(SecuritySettings.BaseInfoTable.contentUri,
                            new String[] {
                                columnName
                            }, "number=?",
                            new String[] {
                                String.valueOf(baseIndex)
                            }, null);
            // A null cursor gets the logged error tag "0103" and the default returned; there is
            // nothing to close on this path.
            if (null == cursor) {
                DataManagerLogger.logError("SecurityBaseInfoUtility", "0103", "getInt", new String[] {"baseIndex[" + baseIndex + "]", "columnName["+ columnName + "]"}, "Cursor is null.");
                return value;
            }
            // The count check keeps moveToFirst and getInt from running on an empty result; if
            // several rows shared one number, only the first would be read.
            if (0 < cursor.getCount()) {
                cursor.moveToFirst();
                // Index 0 is the only column in the projection built above, so the requested
                // column is always at this position.
                value = cursor.getInt(0);
            } else {
                // No matching row is logged as a warning (tag "0102") and value keeps the default.
                DataManagerLogger.logWarning("SecurityBaseInfoUtility", "0102", "getInt", new String[] {"baseIndex[" + baseIndex + "]", "columnName["+ columnName + "]"}, "Cursor.getCount result is 0.");
            }
            // The normal path closes the cursor here; there is no finally block, so each catch
            // below closes it itself before rethrowing.
            cursor.close();
        } catch (NullPointerException e) {
            // Each handler closes the cursor if the query produced one, logs with the method tag
            // "getInt", and throws a new exception of the same type whose message is the caught
            // exception's toString.
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "NullPointerException", "getInt", new String[] {"baseIndex[" + baseIndex + "]", "columnName[" + columnName + "]"}, "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "IllegalArgumentException", "getInt", new String[] {"baseIndex[" + baseIndex + "]", "columnName[" + columnName + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "SQLiteException", "getInt", new String[] {"baseIndex[" + baseIndex + "]", "columnName[" + columnName + "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "CursorIndexOutOfBoundsException", "getInt", new String[] {"baseIndex[" + baseIndex + "]", "columnName[" + columnName + "]"}, "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        // Either the stored int of the first matching row or the caller's default.
        return value;
    }

    /**
     * Get the base number of the base with the given Viana ID.
     * @param baseVianaId Viana ID of the base.
     * @return The base number, or 0 if not found.
     */
    public static int queryBaseNumber(ContentResolver resolver, String baseVianaId) {
        // 0 is what callers receive when no row has the given id or the cursor is null.
        int value = 0;
        Cursor cursor = null;
        try {
            // Looks up by the viana_id column instead of by number, projecting only "number", so
            // the row's base number is read from index 0.
            cursor = resolver
                    .query(SecuritySettings.BaseInfoTable.contentUri,
                            new String[] {
                                    "number"
                            }, "viana_id=?",
                            new String[] {
                                    baseVianaId
                            }, null);
            // Returning here still runs the finally block, which sees a null cursor and skips the
            // close.
            if (null == cursor) {
                DataManagerLogger.logError("SecurityBaseInfoUtility", "0103", "getBaseNumber", new String[] {"baseVianaId[" + baseVianaId + "]", "columnName[number]"}, "Cursor is null.");
                return value;
            }
            // Same empty-result guard as getInt; with duplicate ids only the first row's number is
            // returned.
            if (0 < cursor.getCount()) {
                cursor.moveToFirst();
                value = cursor.getInt(0);
            } else {
                DataManagerLogger.logWarning("SecurityBaseInfoUtility", "0102", "getBaseNumber", new String[] {"baseVianaId[" + baseVianaId + "]", "columnName[number]"}, "Cursor.getCount result is 0.");
            }
        } catch (NullPointerException e) {
            // Logs use the tag "getBaseNumber", not this method's name, so log searches must use
            // that tag.
            DataManagerLogger.logError("SecurityBaseInfoUtility", "NullPointerException", "getBaseNumber", new String[] {"baseVianaId[" + baseVianaId + "]", "columnName[number]"}, "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError("SecurityBaseInfoUtility", "IllegalArgumentException", "getBaseNumber", new String[] {"baseVianaId[" + baseVianaId + "]", "columnName[number]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError("SecurityBaseInfoUtility", "SQLiteException", "getBaseNumber", new String[] {"baseVianaId[" + baseVianaId + "]", "columnName[number]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            DataManagerLogger.logError("SecurityBaseInfoUtility", "CursorIndexOutOfBoundsException", "getBaseNumber", new String[] {"baseVianaId[" + baseVianaId + "]", "columnName[number]"}, "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        } finally {
            // The finally block closes the cursor on every exit from the try, including the early
            // return and each rethrow, which is why the catch blocks here do not close it.
            if (null != cursor) cursor.close();
        }
        return value;
    }

    /**
     * Get BaseInfo of ALL Base Informations.
     * @return SparseArray of BaseInfo Values keyed by base number, or null.
     */
    public static SparseArray<BaseInfoEntry> getAllSecurityBaseInfo(ContentResolver resolver) {
        // Stays null unless the cursor has at least one row, so an empty result and a failure both
        // reach the caller as null.
        SparseArray<BaseInfoEntry> values = null;
        Cursor cursor = null;
        try {
            // The IN selection is built from the base numbers returned by BaseInfoUtility; when
            // there are none the method returns null before querying.
            String selection = buildBaseNumberSelection(resolver);
            if (null == selection) return null;
            // A null projection returns every column, so the positional reads below depend on the
            // table's column order.
            cursor = resolver
                    .query(SecuritySettings.BaseInfoTable.contentUri,
                            null, selection,
                            null, null);
            // Null cursor: logged with tag "0103" and null returned, with nothing to close.
            if (null == cursor) {
                DataManagerLogger.logError("SecurityBaseInfoUtility", "0103", "getSecurityBaseInfo", null, "Cursor is null.");
                return null;
            }
            // moveToFirst is false on an empty cursor, so the loop body only runs when there is at
            // least one row; do/while then visits each row once.
            if (cursor.moveToFirst() && 0 < cursor.getCount()) {
                values = new SparseArray<>();
                do {
                    // A new entry per row, so entries in the returned array never share one
                    // object.
                    BaseInfoEntry value = new BaseInfoEntry();
                    // Column 0 is never read; positions 1 to 42 are mapped in order to the entry's
                    // fields, so a column added or reordered in the table shifts every later index
                    // here and in readSecurityBaseInfo.
                    value.number = cursor.getInt(1);
                    value.setRegistrationId = cursor.getInt(2);
                    value.autoLogin = cursor.getInt(3);
                    value.loginPassword = cursor.getString(4);
                    value.onceLogged = cursor.getInt(5);
                    value.vianaId = cursor.getString(6);
                    value.region = cursor.getInt(7);
                    value.quickAccessSetting = cursor.getInt(8);
                    value.quickAccessCameraId = cursor.getInt(9);
                    value.telephoneName1 = cursor.getString(10);
                    value.telephoneName2 = cursor.getString(11);
                    value.telephoneName3 = cursor.getString(12);
                    value.telephoneName4 = cursor.getString(13);
                    value.telephoneName5 = cursor.getString(14);
                    value.certificate = cursor.getString(15);
                    value.mtuSetting = cursor.getInt(16);
                    value.initialSettingState = cursor.getInt(17);
                    value.ownMacAddress = cursor.getString(18);
                    value.telephoneNumber1 = cursor.getString(19);
                    value.telephoneNumber2 = cursor.getString(20);
                    value.telephoneNumber3 = cursor.getString(21);
                    value.telephoneNumber4 = cursor.getString(22);
                    value.telephoneNumber5 = cursor.getString(23);
                    value.dataInterfaceVersion = cursor.getInt(24);
                    value.fastReconnect = cursor.getInt(25);
                    value.remoteAddress = cursor.getString(26);
                    value.remotePort1 = cursor.getInt(27);
                    value.remotePort2 = cursor.getInt(28);
                    value.remotePort3 = cursor.getInt(29);
                    value.localPort1 = cursor.getInt(30);
                    value.localPort2 = cursor.getInt(31);
                    value.localPort3 = cursor.getInt(32);
                    value.authVersion = cursor.getInt(33);
                    value.sendAuthId = cursor.getInt(34);
                    value.enableFunctions = cursor.getInt(35);
                    value.accessTokenForH = cursor.getString(36);
                    value.refreshTokenForH = cursor.getString(37);
                    value.servicePlan = cursor.getInt(38);
                    value.paymentOverdueDisp = cursor.getInt(39);
                    value.loginPasswordLength = cursor.getInt(40);
                    value.countryRegion = cursor.getInt(41);
                    value.geofenceCameraNo = cursor.getInt(42);

                    // Keyed by the row's number; SparseArray.append falls back to put when a key
                    // is not larger than the last one, so a repeated number replaces the earlier
                    // entry.
                    values.append(value.number, value);

                    // DEBUG LOG
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "Index    ["+ value.number +"]");
                    // Each field of the row is logged at info level; the password and the two
                    // token fields are logged as "****" instead of their values.
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "SetRegistrationId     [" + value.setRegistrationId + "]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "AutoLogin     [" + value.autoLogin + "]");
                    // The stored password itself is never passed to the logger, only the fixed
                    // mask.
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "LoginPassword  [****]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "OnceLogged  [" + value.onceLogged + "]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "VianaId ["+ value.vianaId +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "ForwardingPlace ["+ value.region +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "QuickAccessSetting ["+ value.quickAccessSetting +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "QuickAccessCameraId ["+ value.quickAccessCameraId +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneName1 ["+ value.telephoneName1 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneName2 ["+ value.telephoneName2 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneName3 ["+ value.telephoneName3 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneName4 ["+ value.telephoneName4 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneName5 ["+ value.telephoneName5 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "Certificate ["+ value.certificate +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "MtuSetting ["+ value.mtuSetting +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "InitialSettingState ["+ value.initialSettingState +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "OwnMacAddress ["+ value.ownMacAddress +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneNumber1 ["+ value.telephoneNumber1 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneNumber2 ["+ value.telephoneNumber2 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneNumber3 ["+ value.telephoneNumber3 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneNumber4 ["+ value.telephoneNumber4 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneNumber5 ["+ value.telephoneNumber5 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "InferfaceVersion ["+ value.dataInterfaceVersion +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "FastReconnect ["+ value.fastReconnect +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "RemoteAddress ["+ value.remoteAddress +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "RemotePort1 ["+ value.remotePort1 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "RemotePort2 ["+ value.remotePort2 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "RemotePort3 ["+ value.remotePort3 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "LocalPort1 ["+ value.localPort1 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "LocalPort2 ["+ value.localPort2 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "LocalPort3 ["+ value.localPort3 +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "AuthVersion ["+ value.authVersion +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "SendAuthID ["+ value.sendAuthId +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "EnableFunctions ["+ value.enableFunctions +"]");
                    // Both token fields are masked in the log the same way as the password.
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "AccessTokenForH [****]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "RefreshTokenForH [****]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "ServicePlan ["+ value.servicePlan +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "PaymentOverdueDisp ["+ value.paymentOverdueDisp +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "LoginPasswordLength ["+ value.loginPasswordLength +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "CountryRegion ["+ value.countryRegion +"]");
                    DataManagerLogger.logInfo("SecurityBaseInfoUtility", "GeofenceCameraNo ["+ value.geofenceCameraNo +"]");

                } while (cursor.moveToNext());
            } else {
                // Unlike getInt and queryString, an empty result here is logged as an error, and
                // values remains null.
                DataManagerLogger.logError("SecurityBaseInfoUtility", "0102", "getSecurityBaseInfo", null, "Cursor.getCount result is 0.");
            }
            // Closes on the normal path; the catch blocks close it themselves because there is no
            // finally.
            cursor.close();
        } catch (NullPointerException e) {
            // Same handling as the other cursor readers: close, log with tag
            // "getSecurityBaseInfo", rethrow a new exception of the same type.
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "NullPointerException", "getSecurityBaseInfo", null, "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "IllegalArgumentException", "getSecurityBaseInfo", null, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "SQLiteException", "getSecurityBaseInfo", null, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "CursorIndexOutOfBoundsException", "getSecurityBaseInfo", null, "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        // Null when no base numbers exist, the cursor is null, or no rows match; otherwise one
        // entry per row.
        return values;
    }

    /**
     * Get BaseInfo of Base Information.
     * @param baseIndex The base number.
     * @return BaseInfo Value, or null if not found.
     */
    public static BaseInfoEntry getSecurityBaseInfo(ContentResolver resolver, int baseIndex) {
        // null is passed as the fallback, so a missing base or a null cursor makes this method
        // return null.
        BaseInfoEntry value = null;
        try {
            // readSecurityBaseInfo does the query, logging and cursor cleanup; this wrapper only
            // rethrows.
            value = readSecurityBaseInfo(resolver, baseIndex, value);
        } catch (NullPointerException e) {
            // Rethrows as a new exception of the same type carrying the caught exception's
            // toString; no extra logging, since readSecurityBaseInfo has already logged.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        return value;
    }

    /**
     * Returns the given output unchanged when the cursor is null or no row matches; when a row is
     * found it returns a newly built entry and does not write into output.
     */
    public static BaseInfoEntry readSecurityBaseInfo(ContentResolver resolver, int baseIndex, BaseInfoEntry output) {
        Cursor cursor = null;
        BaseInfoEntry value = output;
        try {
            // All columns are fetched for the row whose number equals baseIndex, bound as a string
            // argument.
            cursor = resolver
                    .query(SecuritySettings.BaseInfoTable.contentUri,
                            null, "number=?",
                            new String[] {
                                    String.valueOf(baseIndex)
                            }, null);
            // Null cursor is logged under the tag "getSecurityBaseInfo" with the base index, and
            // the caller's fallback is returned.
            if (null == cursor) {
                DataManagerLogger.logError("SecurityBaseInfoUtility", "0103", "getSecurityBaseInfo", new String[] {"baseIndex[" + baseIndex + "]"}, "Cursor is null.");
                return value;
            }
            // Only the first row is mapped if more than one row has this number.
            if (0 < cursor.getCount()) {
                cursor.moveToFirst();
                // The entry is created only here, so a not-found lookup never allocates one.
                value = new BaseInfoEntry();
                // Same positional mapping as getAllSecurityBaseInfo: column 0 is skipped and
                // positions 1 to 42 must match the table's column order.
                value.number = cursor.getInt(1);
                value.setRegistrationId = cursor.getInt(2);
                value.autoLogin = cursor.getInt(3);
                value.loginPassword = cursor.getString(4);
                value.onceLogged = cursor.getInt(5);
                value.vianaId = cursor.getString(6);
                value.region = cursor.getInt(7);
                value.quickAccessSetting = cursor.getInt(8);
                value.quickAccessCameraId = cursor.getInt(9);
                value.telephoneName1 = cursor.getString(10);
                value.telephoneName2 = cursor.getString(11);
                value.telephoneName3 = cursor.getString(12);
                value.telephoneName4 = cursor.getString(13);
                value.telephoneName5 = cursor.getString(14);
                value.certificate = cursor.getString(15);
                value.mtuSetting = cursor.getInt(16);
                value.initialSettingState = cursor.getInt(17);
                value.ownMacAddress = cursor.getString(18);
                value.telephoneNumber1 = cursor.getString(19);
                value.telephoneNumber2 = cursor.getString(20);
                value.telephoneNumber3 = cursor.getString(21);
                value.telephoneNumber4 = cursor.getString(22);
                value.telephoneNumber5 = cursor.getString(23);
                value.dataInterfaceVersion = cursor.getInt(24);
                value.fastReconnect = cursor.getInt(25);
                value.remoteAddress = cursor.getString(26);
                value.remotePort1 = cursor.getInt(27);
                value.remotePort2 = cursor.getInt(28);
                value.remotePort3 = cursor.getInt(29);
                value.localPort1 = cursor.getInt(30);
                value.localPort2 = cursor.getInt(31);
                value.localPort3 = cursor.getInt(32);
                value.authVersion = cursor.getInt(33);
                value.sendAuthId = cursor.getInt(34);
                value.enableFunctions = cursor.getInt(35);
                value.accessTokenForH = cursor.getString(36);
                value.refreshTokenForH = cursor.getString(37);
                value.servicePlan = cursor.getInt(38);
                value.paymentOverdueDisp = cursor.getInt(39);
                value.loginPasswordLength = cursor.getInt(40);
                value.countryRegion = cursor.getInt(41);
                value.geofenceCameraNo = cursor.getInt(42);

                // DEBUG LOG
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "Index    ["+ value.number +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "SetRegistrationId     [" + value.setRegistrationId + "]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "AutoLogin     [" + value.autoLogin + "]");
                // The password is logged only as a fixed mask, as in getAllSecurityBaseInfo.
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "LoginPassword  [****]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "OnceLogged  [" + value.onceLogged + "]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "VianaId ["+ value.vianaId +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "ForwardingPlace ["+ value.region +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "QuickAccessSetting ["+ value.quickAccessSetting +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "QuickAccessCameraId ["+ value.quickAccessCameraId +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneName1 ["+ value.telephoneName1 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneName2 ["+ value.telephoneName2 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneName3 ["+ value.telephoneName3 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneName4 ["+ value.telephoneName4 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneName5 ["+ value.telephoneName5 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "Certificate ["+ value.certificate +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "MtuSetting ["+ value.mtuSetting +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "InitialSettingState ["+ value.initialSettingState +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "OwnMacAddress ["+ value.ownMacAddress +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneNumber1 ["+ value.telephoneNumber1 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneNumber2 ["+ value.telephoneNumber2 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneNumber3 ["+ value.telephoneNumber3 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneNumber4 ["+ value.telephoneNumber4 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "TelephoneNumber5 ["+ value.telephoneNumber5 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "InferfaceVersion ["+ value.dataInterfaceVersion +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "FastReconnect ["+ value.fastReconnect +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "RemoteAddress ["+ value.remoteAddress +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "RemotePort1 ["+ value.remotePort1 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "RemotePort2 ["+ value.remotePort2 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "RemotePort3 ["+ value.remotePort3 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "LocalPort1 ["+ value.localPort1 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "LocalPort2 ["+ value.localPort2 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "LocalPort3 ["+ value.localPort3 +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "AuthVersion ["+ value.authVersion +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "SendAuthID ["+ value.sendAuthId +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "EnableFunctions ["+ value.enableFunctions +"]");
                // Both token fields are masked in this log as well.
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "AccessTokenForH [****]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "RefreshTokenForH [****]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "ServicePlan ["+ value.servicePlan +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "PaymentOverdueDisp ["+ value.paymentOverdueDisp +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "LoginPasswordLength ["+ value.loginPasswordLength +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "CountryRegion ["+ value.countryRegion +"]");
                DataManagerLogger.logInfo("SecurityBaseInfoUtility", "GeofenceCameraNo ["+ value.geofenceCameraNo +"]");

            } else {
                // No row for this number is a warning here, and value keeps the caller's fallback.
                DataManagerLogger.logWarning("SecurityBaseInfoUtility", "0102", "getSecurityBaseInfo", new String[] {"baseIndex[" + baseIndex+ "]"}, "Cursor.getCount result is 0.");
            }
            // Normal-path close; the catch blocks below close the cursor themselves.
            cursor.close();
        } catch (NullPointerException e) {
            // Close, log with the base index, and rethrow a new exception of the same type.
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "NullPointerException", "getSecurityBaseInfo", new String[] {"baseIndex[" + baseIndex+ "]"}, "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "IllegalArgumentException", "getSecurityBaseInfo", new String[] {"baseIndex[" + baseIndex + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "SQLiteException", "getSecurityBaseInfo", new String[] {"baseIndex[" + baseIndex+ "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "CursorIndexOutOfBoundsException", "getSecurityBaseInfo", new String[] {"baseIndex[" + baseIndex+ "]"}, "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        // Either a freshly mapped entry or the output argument as passed in.
        return value;
    }

    /**
     * Get string type value of Base Information.
     * @param baseIndex The base number.
     * @param columnName Column name of row.
     * @return Value of Base Information, or null if the base is not found.
     */
    public static String getStringByIndex(ContentResolver resolver, int baseIndex, String columnName) {
        // null is the result when the base is missing or the cursor is null.
        String value = null;
        try {
            // queryString returns its last argument unchanged when nothing is found, so passing
            // null here gives the documented null result.
            value = queryString(resolver, baseIndex, columnName, value);
        } catch (NullPointerException e) {
            // Rethrows without logging, because queryString has already logged the failure.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        return value;
    }

    /**
     * dummy is the fallback returned when no row is found or the cursor is null; it is not used
     * otherwise.
     */
    public static String queryString(ContentResolver resolver, int baseIndex, String columnName, String dummy) {
        Cursor cursor = null;
        String value = dummy;
        try {
            // Single-column projection and a number selection, the same query shape as getInt but
            // read with getString.
            cursor = resolver
                    .query(SecuritySettings.BaseInfoTable.contentUri,
                            new String[] {
                                    columnName
                            }, "number=?",
                            new String[] {
                                String.valueOf(baseIndex)
                            }, null);
            // Logged under the tag "getString" rather than this method's name.
            if (null == cursor) {
                DataManagerLogger.logError("SecurityBaseInfoUtility", "0103", "getString", new String[] {"baseIndex[" + baseIndex + "]", "columnName["+ columnName + "]"}, "Cursor is null.");
                return value;
            }
            // The empty-result guard keeps moveToFirst and getString from running on zero rows.
            if (0 < cursor.getCount()) {
                cursor.moveToFirst();
                // Index 0 is the single projected column.
                value = cursor.getString(0);
            } else {
                DataManagerLogger.logWarning("SecurityBaseInfoUtility", "0102", "getString", new String[] {"baseIndex[" + baseIndex + "]", "columnName["+ columnName + "]"}, "Cursor.getCount result is 0.");
            }
            // Normal-path close; each catch closes separately since there is no finally.
            cursor.close();
        } catch (NullPointerException e) {
            // Close, log with base index and column name, rethrow a new exception of the same
            // type.
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "NullPointerException", "getString", new String[] {"baseIndex[" + baseIndex + "]", "columnName[" + columnName + "]"}, "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "IllegalArgumentException", "getString", new String[] {"baseIndex[" + baseIndex + "]", "columnName[" + columnName + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "SQLiteException", "getString", new String[] {"baseIndex[" + baseIndex + "]", "columnName[" + columnName + "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (null != cursor) cursor.close();
            DataManagerLogger.logError("SecurityBaseInfoUtility", "CursorIndexOutOfBoundsException", "getString", new String[] {"baseIndex[" + baseIndex + "]", "columnName[" + columnName + "]"}, "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        return value;
    }

    /**
     * Writes one int column with no selection, so the update is applied to every row of the table;
     * the result is true only when the resolver reports exactly one affected row.
     */
    public static boolean setIntToAll(ContentResolver resolver, String columnName, int value) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            // columnName is used as given; an unknown column surfaces from the update as an
            // exception handled below.
            values.put(columnName, value);
            if (1 == resolver
                    .update(SecuritySettings.BaseInfoTable.contentUri, values, null,
                            null)) {
                result = true;
            }
        } catch (NullPointerException e) {
            // Logged and rethrown as a new exception of the same type; there is no cursor in a
            // write, so nothing to close.
            DataManagerLogger.logError("SecurityBaseInfoUtility", "NullPointerException", "setIntToAll", new String[] {"columnName["+ columnName + "]", "value[" + value + "]"}, "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError("SecurityBaseInfoUtility", "IllegalArgumentException", "setIntToAll", new String[] {"columnName[" + columnName + "]", "value[" + value + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError("SecurityBaseInfoUtility", "SQLiteException", "setIntToAll", new String[] {"columnName[" + columnName + "]", "value[" + value + "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return result;
    }

    /**
     * Get int type value of Base Information.
     * @param baseIndex The base number.
     * @param columnName Column name of row.
     * @return Value of Base Information. Default value is -1.
     */
    public static int getIntWithDefault(ContentResolver resolver, int baseIndex, String columnName) {
        // -1 is the default handed to getInt, so a missing base or a null cursor yields -1; for
        // example, asking for a base with no row returns -1.
        int num = -1;
        try {
            // getInt performs the query, logging and cursor cleanup; this wrapper adds only the
            // fixed default.
            num = getInt(resolver, baseIndex, columnName, num);
        } catch (NullPointerException e) {
            // Rethrows a new exception of the same type without logging again.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        return num;
    }

    /**
     * Reset all value of Base Information.
     * @param baseIndex The base number.
     */
    public static void resetSecurityBaseInfo(ContentResolver resolver, int baseIndex) {
        // Builds a full entry of default values; these are the same defaults that
        // initAllSecurityBaseInfo writes to every row.
        BaseInfoEntry values = new BaseInfoEntry();
        // number must equal baseIndex, or setBaseInfo would return false without updating.
        values.number = baseIndex;
        values.setRegistrationId = 0;
        values.autoLogin = 1;
        values.loginPassword = "";
        values.onceLogged = 0;
        values.vianaId = "";
        values.region = 37;
        values.quickAccessSetting = 0;
        values.quickAccessCameraId = 0;
        values.telephoneName1 = "";
        values.telephoneName2 = "";
        values.telephoneName3 = "";
        values.telephoneName4 = "";
        values.telephoneName5 = "";
        values.certificate = "";
        values.mtuSetting = 1;
        values.initialSettingState = 0;
        values.ownMacAddress = "";
        values.telephoneNumber1 = "";
        values.telephoneNumber2 = "";
        values.telephoneNumber3 = "";
        values.telephoneNumber4 = "";
        values.telephoneNumber5 = "";
        values.dataInterfaceVersion = 100;
        values.fastReconnect = 0;
        values.remoteAddress = "";
        values.remotePort1 = 0;
        values.remotePort2 = 0;
        values.remotePort3 = 0;
        values.localPort1 = 0;
        values.localPort2 = 0;
        values.localPort3 = 0;
        values.authVersion = 0;
        values.sendAuthId = 0;
        values.enableFunctions = 0;
        values.accessTokenForH = "";
        values.refreshTokenForH = "";
        values.servicePlan = -1;
        values.paymentOverdueDisp = 0;
        values.loginPasswordLength = 0;
        values.countryRegion = -1;
        values.geofenceCameraNo = 0;
        // The boolean from setBaseInfo is discarded, so a base with no row is left as it is and
        // the caller is not told.
        setBaseInfo(resolver, baseIndex, values);
    }

    /**
     * Writes the default values into every row of the table in a single update and reports whether
     * the affected-row count is exactly 36.
     */
    public static boolean initAllSecurityBaseInfo(ContentResolver resolver)
    {
        boolean result = false;
        try {
            // The "number" column is not included, so each row keeps its base number while all
            // other columns are reset.
            ContentValues values = new ContentValues();
            values.put("set_registration_id", 0);
            values.put("auto_login", 1);
            values.put("login_password", "");
            values.put("once_logged", 0);
            values.put("viana_id", "");
            values.put("region", 37);
            values.put("quick_access_setting", 0);
            values.put("quick_access_camera_id", 0);
            values.put("telephone_name_1", "");
            values.put("telephone_name_2", "");
            values.put("telephone_name_3", "");
            values.put("telephone_name_4", "");
            values.put("telephone_name_5", "");
            values.put("certificate", "");
            values.put("mtu_setting", 1);
            values.put("initial_setting_state", 0);
            values.put("own_mac_address", "");
            values.put("telephone_number_1", "");
            values.put("telephone_number_2", "");
            values.put("telephone_number_3", "");
            values.put("telephone_number_4", "");
            values.put("telephone_number_5", "");
            values.put("data_interface_version", 100);
            values.put("fast_reconnect", 0);
            values.put("remote_address", "");
            values.put("remote_port_1", 0);
            values.put("remote_port_2", 0);
            values.put("remote_port_3", 0);
            values.put("local_port_1", 0);
            values.put("local_port_2", 0);
            values.put("local_port_3", 0);
            values.put("auth_version", 0);
            values.put("send_auth_id", 0);
            values.put("enable_functions", 0);
            values.put("access_token_for_h", "");
            values.put("refresh_token_for_h", "");
            values.put("service_plan", -1);
            values.put("payment_overdue_disp", 0);
            values.put("login_password_length", 0);
            values.put("country_region", -1);
            values.put("geofence_camera_no", 0);

            // No selection, so every row is updated; the result is true only when the resolver
            // reports exactly 36 affected rows.
            if (36 == resolver
                    .update(SecuritySettings.BaseInfoTable.contentUri, values, null,
                            null)) {
                result = true;
            }
        } catch (NullPointerException e) {
            // Logged and rethrown as a new exception of the same type; result is never returned on
            // these paths.
            DataManagerLogger.logError("SecurityBaseInfoUtility", "NullPointerException", "initAllSecurityBaseInfo", null, "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError("SecurityBaseInfoUtility", "IllegalArgumentException", "initAllSecurityBaseInfo", null, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError("SecurityBaseInfoUtility", "SQLiteException", "initAllSecurityBaseInfo", null, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return result;
    }

    /**
     * Set BaseInfo to Base Information.
     * @param baseIndex The base number.
     * @param values BaseInfo Values.
     * @return true : success setting BaseInfo value, false : failed setting BaseInfo value.
     */
    public static boolean setBaseInfo(ContentResolver resolver, int baseIndex, BaseInfoEntry values) {
        // false is the result unless the update reports exactly one affected row.
        boolean result = false;
        try {
            // The entry's number must match baseIndex; for baseIndex 2 and values.number 3 the
            // method returns false without touching the table. A null values throws here and is
            // handled by the NullPointerException branch.
            if (baseIndex != values.number) return false;
            ContentValues update = new ContentValues();
            // number is written as well, but with the value the guard has just matched against
            // baseIndex, so the row keeps its number.
            update.put("number", values.number);
            update.put("set_registration_id", values.setRegistrationId);

            update.put("auto_login", values.autoLogin);
            // Every field of the entry is written, including the password and token strings, so
            // fields the caller left unset overwrite stored values.
            update.put("login_password", values.loginPassword);
            update.put("once_logged", values.onceLogged);

            update.put("viana_id", values.vianaId);
            update.put("region", values.region);
            update.put("quick_access_setting", values.quickAccessSetting);

            update.put("quick_access_camera_id", values.quickAccessCameraId);
            update.put("telephone_name_1", values.telephoneName1);
            update.put("telephone_name_2", values.telephoneName2);

            update.put("telephone_name_3", values.telephoneName3);
            update.put("telephone_name_4", values.telephoneName4);
            update.put("telephone_name_5", values.telephoneName5);

            update.put("certificate", values.certificate);
            update.put("mtu_setting", values.mtuSetting);
            update.put("initial_setting_state", values.initialSettingState);

            update.put("own_mac_address", values.ownMacAddress);
            update.put("telephone_number_1", values.telephoneNumber1);
            update.put("telephone_number_2", values.telephoneNumber2);

            update.put("telephone_number_3", values.telephoneNumber3);
            update.put("telephone_number_4", values.telephoneNumber4);
            update.put("telephone_number_5", values.telephoneNumber5);

            update.put("data_interface_version", values.dataInterfaceVersion);
            update.put("fast_reconnect", values.fastReconnect);
            update.put("remote_address", values.remoteAddress);

            update.put("remote_port_1", values.remotePort1);
            update.put("remote_port_2", values.remotePort2);
            update.put("remote_port_3", values.remotePort3);

            update.put("local_port_1", values.localPort1);
            update.put("local_port_2", values.localPort2);
            update.put("local_port_3", values.localPort3);

            update.put("auth_version", values.authVersion);
            update.put("send_auth_id", values.sendAuthId);

            update.put("enable_functions", values.enableFunctions);
            update.put("access_token_for_h", values.accessTokenForH);
            update.put("refresh_token_for_h", values.refreshTokenForH);

            update.put("service_plan", values.servicePlan);
            update.put("payment_overdue_disp", values.paymentOverdueDisp);
            update.put("login_password_length", values.loginPasswordLength);

            update.put("country_region", values.countryRegion);
            update.put("geofence_camera_no", values.geofenceCameraNo);

            // Only the row whose number equals baseIndex is targeted.
            int ret = resolver
                    .update(SecuritySettings.BaseInfoTable.contentUri, update, "number=?",
                            new String[] {
                                    String.valueOf(baseIndex)
                            });
            // Exactly one affected row means success; 0 means no row with that number exists.
            if (1 == ret) result = true;
        } catch (NullPointerException e) {
            // Logged with the base index and rethrown as a new exception of the same type.
            DataManagerLogger.logError("SecurityBaseInfoUtility", "NullPointerException", "setBaseInfo", new String[] {"baseIndex[" + baseIndex + "]"}, "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError("SecurityBaseInfoUtility", "IllegalArgumentException", "setBaseInfo", new String[] {"baseIndex[" + baseIndex + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError("SecurityBaseInfoUtility", "SQLiteException", "setBaseInfo", new String[] {"baseIndex[" + baseIndex + "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return result;
    }

    /**
     * Set int type value of Base Information.
     * @param baseIndex The base number.
     * @param columnName Column name of row.
     * @param num Value.
     * @return true : success setting BaseInfo value, false : failed setting BaseInfo value.
     */
    public static boolean setInt(ContentResolver resolver, int baseIndex, String columnName, int num) {
        // Success only when exactly one row changes.
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            // Stores num under columnName as given; a bad column name fails inside the update.
            values.put(columnName, num);
            // The update is limited to the row whose number equals baseIndex.
            int ret = resolver
                    .update(SecuritySettings.BaseInfoTable.contentUri, values, "number=?",
                            new String[] {
                                    String.valueOf(baseIndex)
                            });
            // A count of 0, meaning no such base, leaves result false.
            if (1 == ret) result = true;
        } catch (NullPointerException e) {
            // Logged with base index and column name, then rethrown as a new exception of the same
            // type.
            DataManagerLogger.logError("SecurityBaseInfoUtility", "NullPointerException", "setInt", new String[] {"baseIndex[" + baseIndex + "]", "columnName["+ columnName + "]"}, "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError("SecurityBaseInfoUtility", "IllegalArgumentException", "setInt", new String[] {"baseIndex[" + baseIndex + "]", "columnName[" + columnName + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError("SecurityBaseInfoUtility", "SQLiteException", "setInt", new String[] {"baseIndex[" + baseIndex + "]", "columnName[" + columnName + "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return result;
    }

    /**
     * Set String type value of Base Information.
     * @param baseIndex The base number.
     * @param columnName Column name of row.
     * @param str Value.
     * @return true : success setting BaseInfo value, false : failed setting BaseInfo value.
     */
    public static boolean setString(ContentResolver resolver, int baseIndex, String columnName, String str) {
        // Success only when exactly one row changes.
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            // A null str is put into the values map as a null value for that column.
            values.put(columnName, str);
            // The update is limited to the row whose number equals baseIndex.
            int ret = resolver
                    .update(SecuritySettings.BaseInfoTable.contentUri, values, "number=?",
                            new String[] {
                                    String.valueOf(baseIndex)
                            });
            // A count of 0, meaning no such base, leaves result false.
            if (1 == ret) result = true;
        } catch (NullPointerException e) {
            // Logged with base index and column name, then rethrown as a new exception of the same
            // type.
            DataManagerLogger.logError("SecurityBaseInfoUtility", "NullPointerException", "setString", new String[] {"baseIndex[" + baseIndex + "]", "columnName["+ columnName + "]"}, "ContentResolver is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            DataManagerLogger.logError("SecurityBaseInfoUtility", "IllegalArgumentException", "setString", new String[] {"baseIndex[" + baseIndex + "]", "columnName["+ columnName + "]"}, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            DataManagerLogger.logError("SecurityBaseInfoUtility", "SQLiteException", "setString", new String[] {"baseIndex[" + baseIndex + "]", "columnName["+ columnName + "]"}, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return result;
    }

    /**
     * Build a "number IN(...)" selection from the registered base numbers.
     * @return The selection, or null if there are no base numbers.
     */
    private static String buildBaseNumberSelection(ContentResolver resolver) {
        // Base numbers come from BaseInfoUtility; a null or empty array makes this return null,
        // which getAllSecurityBaseInfo treats as no data.
        int[] baseNums = BaseInfoUtility.getBaseInfoNumbers(resolver);
        if (null == baseNums || 0 >= baseNums.length) return null;
        // For numbers {1, 3, 4} the result is "number IN(1,3,4)"; the values are ints, so they are
        // appended straight into the SQL text with no selection arguments.
        StringBuilder builder = new StringBuilder("number IN(");
        // The loop has no condition: it appends a number, stops after the last, and otherwise adds
        // a comma, which gives commas only between numbers. The guard above ensures index 0
        // exists.
        for (int i = 0, l = baseNums.length;; ) {
            builder.append(baseNums[i]);
            if (++i >= l) break;
            builder.append(',');
        }
        // Closes the IN list after the last number.
        builder.append(')');
        return builder.toString();
    }

    /**
     * Returns the base's viana_id, or null when the base is missing or the stored id is empty.
     */
    public static String getVianaId(ContentResolver resolver, int baseNum) {
        // null as the fallback makes a missing base yield null.
        String vianaId = SecurityBaseInfoUtility.queryString(resolver, baseNum, "viana_id", null);
        // TextUtils.isEmpty is true for both null and "", so an empty stored id is also reported
        // as null.
        if (TextUtils.isEmpty(vianaId)) return null;
        return vianaId;
    }
}
