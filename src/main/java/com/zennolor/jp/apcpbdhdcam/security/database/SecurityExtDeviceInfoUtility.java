/*
 * Wraps ContentResolver access to the external device table at ExtDeviceInfoTable.contentUri in
 * static helpers. They read and write single columns by the number column, load whole rows by
 * number, _id, base_number, device kind or MAC address, count matching devices, and fill free
 * slots. Most query helpers follow one pattern: query, log a null cursor as an error and an empty
 * one as a warning, fall back to a default, and on a caught exception close the cursor, log, and
 * throw a new exception of the same type. Registration is a fixed sequence:
 * addSecurityExtDeviceInfo asks getAdditionalId for a free slot's _id, overwrites that row by _id,
 * then reloads it through getSecurityExtDeviceInfoById. Rows are decoded by column position 0 to
 * 29, so every whole-row reader depends on that column order.
 */
package com.zennolor.jp.apcpbdhdcam.security.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
|  Class for wrapping access to the ExtDeviceInfoEntry table.
*/
public class SecurityExtDeviceInfoUtility {

    /**************************************************************************
     * Method for retrieving a numeric value with set column of  ExtDeviceInfoEntry table from matching condition.
     * @param resolver          ContentResolver to access the database with
     * @param number            number to be retrieved
     * @param columnName        column name to be retrieved
     * @return                  value in column, zero if null value, -1 at fail
     * @exception               NullPointerException ContentResolver or Cursor is null.
     *                          IllegalArgumentException The parameter of the function does not satisfy the condition.
     *                          SQLiteException The format of the SQL statement that specifies the procedure is incorrect.
     *                          CursorIndexOutOfBoundsException The specified column name doesn't exist.
    **************************************************************************/
    public static int getIntColumn(ContentResolver resolver, int number, String columnName) {
        // Delegates with -1 as the fallback, so a caller cannot tell a stored -1 from a missing
        // row or a null cursor; use getIntColumnOrDefault with a distinct default when that
        // matters.
        return getIntColumnOrDefault(resolver, number, columnName, -1);
    }

    /**************************************************************************
     * Method for retrieving a numeric value with set column of  ExtDeviceInfoEntry table from matching condition.
     * @param resolver          ContentResolver to access the database with
     * @param number            number to be retrieved
     * @param columnName        column name to be retrieved
     * @param defultValue       value returned when nothing could be retrieved
     * @return                  value in column, zero if null value, defultValue at fail
     * @exception               NullPointerException ContentResolver or Cursor is null.
     *                          IllegalArgumentException The parameter of the function does not satisfy the condition.
     *                          SQLiteException The format of the SQL statement that specifies the procedure is incorrect.
     *                          CursorIndexOutOfBoundsException The specified column name doesn't exist.
    **************************************************************************/
    public static int getIntColumnOrDefault(ContentResolver resolver, int number, String columnName, int defultValue) {
        // Declared outside the try so every catch block can close the cursor if query already
        // returned one before the failure.
        Cursor cursor = null;
        // Starts as the caller's default and is overwritten only when a row is found, so a null or
        // empty cursor returns defultValue unchanged.
        int result = defultValue;
        try {
            // Projects only the requested column and matches on the number column; for example
            // number 4 and "auto_login" selects auto_login from rows whose number is "4".
            // columnName goes straight into the projection, so an unknown name surfaces as one of
            // the caught exceptions.
            cursor = resolver.query(ExtDeviceInfoTable.contentUri, new String[]{columnName}, "number=?",
                    new String[] {String.valueOf(number) }, null);
            // cursor is null ?
            if (null != cursor) {
                // cursor is empty ?
                if (0 < cursor.getCount()) {
                    // If several rows share the number, only the first one the provider returns is
                    // used.
                    cursor.moveToFirst();
                    // Index 0 is the single projected column, whatever its name.
                    result = cursor.getInt(0);
                } else {
                    // Caution output
                    DataManagerLogger.logWarning("SecurityExtDeviceInfoUtility",
                            "0102", "getInt",
                            buildColumnArgs(number, columnName), "Cursor.getCount result is 0.");
                }
                // Closed here on the normal path; the catch blocks below cover the exceptional
                // paths, since there is no finally.
                cursor.close();
            } else {
                // A null cursor is logged as an error rather than a warning, but the method still
                // returns the default instead of throwing.
                DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                        "0103", "getInt",
                        buildColumnArgs(number, columnName), "Cursor is null.");
            }
        } catch (NullPointerException e) {
            // The cursor may still be null if the failure happened inside query itself, hence the
            // null check before closing.
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "NullPointerException",
                    "getInt", buildColumnArgs(number, columnName), "ContentResolver or Cursor.getString result is null.");
            // Rethrows a new exception whose message is the original's toString(); the original is
            // not attached as the cause, so its stack trace ends here.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "IllegalArgumentException",
                    "getInt", buildColumnArgs(number, columnName), "Projection argument of query is null.");
            // The same log-and-rethrow pattern is repeated for each caught type, so callers see
            // the same exception types the resolver or cursor raised.
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "SQLiteException",
                    "getInt", buildColumnArgs(number, columnName), "Column name of projection or selection is not exist.");
            // SQLiteException is rebuilt with only the message, so any subclass the provider threw
            // is reported to callers as plain SQLiteException.
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "CursorIndexOutOfBoundsException",
                    "getInt", buildColumnArgs(number, columnName), "Column name of projection or selection is not exist.");
            // CursorIndexOutOfBoundsException comes from moveToFirst or getInt on a cursor that
            // reports rows but cannot deliver column 0.
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        // Reached on success, on an empty cursor and on a null cursor; only the exception paths
        // leave without returning.
        return result;
    }

    /**************************************************************************
     * Counts registered devices of deviceKind whose initial_setting_state is 2.
     * base_number is compared with -1 for equality, or for inequality if hubExiststatus is true.
     * @param    resolver ContentResolver instance to use
     * @param    hubExiststatus
     * @param    deviceKind
     * @return count data, -1 at fail
    **************************************************************************/
    public static int getDeviceCount(ContentResolver resolver, boolean hubExiststatus, int deviceKind) {
        // The leading and trailing spaces let the operator be pasted between "base_number" and "
        // AND" without joining tokens.
        String equalCondition = " =? ";
        Cursor cursor = null;
        if (hubExiststatus){
            // With a hub present the filter flips to base_number <> -1, so the count covers
            // devices attached to some base instead of those with base_number -1.
            equalCondition = " <>? ";
        }
        // Stays -1 if the cursor is null or empty, which callers can tell apart from a real count
        // of zero.
        int respond = -1;
        try {
            // For hubExiststatus false and deviceKind 1 the selection reads base_number =? AND
            // device_kind=? AND initial_setting_state=? AND mac_address<>? with arguments "-1",
            // "1", "2", "". It counts rows of kind 1 with base_number -1, setting state 2 and a
            // non-empty MAC address.
            cursor = resolver.query(ExtDeviceInfoTable.contentUri, new String[]{"count(*)"},
                    "base_number" + equalCondition + " AND device_kind=? AND initial_setting_state=? AND mac_address<>? ",
                    new String[] {String.valueOf(-1),
                                  String.valueOf(deviceKind),
                                  String.valueOf(2), "" }, null);
            // cursor is null ?
            if (null != cursor) {
                // cursor is empty ?
                if (0 < cursor.getCount()) {
                    // An aggregate count(*) query yields one row, so the first row holds the
                    // total, 0 included.
                    cursor.moveToFirst();
                    respond = cursor.getInt(0);
                } else {
                    // Caution output
                    DataManagerLogger.logWarning("SecurityExtDeviceInfoUtility",
                            "0102", "getCount",
                            buildHubArgs(hubExiststatus, deviceKind),
                                         "Cursor.getCount result is 0.");
                }
                // As in the other readers, the normal path closes the cursor here and the catch
                // blocks close it on failure.
                cursor.close();
            } else {
                // A null cursor leaves respond at -1; it is logged but not thrown.
                DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                            "0103", "getCount",
                            buildHubArgs(hubExiststatus, deviceKind),
                                         "Cursor is null.");
            }
        } catch (NullPointerException e) {
            /* Exception processing caused by ContentResolver.query() */
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "NullPointerException",
                    "getCount", buildHubArgs(hubExiststatus, deviceKind),
                                 "ContentResolver or Cursor.getString result is null.");
            // Each catch logs hub state and device kind through buildHubArgs before rethrowing, so
            // the log shows which filter failed.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            /* Exception processing caused by ContentResolver.query() */
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "IllegalArgumentException",
                    "getCount", buildHubArgs(hubExiststatus, deviceKind),
                                 "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            /* Exception processing caused by ContentResolver.query() */
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "SQLiteException",
                    "getCount", buildHubArgs(hubExiststatus, deviceKind),
                                 "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "CursorIndexOutOfBoundsException",
                    "getCount", buildHubArgs(hubExiststatus, deviceKind),
                                 "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        // Returns either the count from the aggregate row or -1 when no cursor or row was
        // available.
        return respond;
    }
    
    /// <summary>
    /// 指定したNumberをもつSecurityExtDeviceInfoレコードを取得する。
    /// </summary>
    /// <param name="resolver">ContentResolver to access the database with</param>
    /// <param name="number">目的のSecurityExtDeviceInfoレコードのNumber値</param>
    /// <returns>当該NumberのSecurityExtDeviceInfo。存在しなければ新規のSecurityExtDeviceInfo、cursorがnullの場合はnull。</returns>
    public static ExtDeviceInfoEntry getSecurityExtDeviceInfo(ContentResolver resolver, int number) {
        // Kept outside the try so the catch blocks can close it.
        Cursor cursor = null;

        try {
            // A null projection returns every column, and the reads below index them by position 0
            // to 29.
            cursor = resolver.query(ExtDeviceInfoTable.contentUri, null, "number=? ", new String[]{ String.valueOf(number) }, null);

            // cursor is null ?
            if (null != cursor) {
                // This object is returned as it is when no row matches. An empty result therefore
                // gives a default-constructed ExtDeviceInfoEntry rather than null; null means
                // only that the cursor itself was null.
                ExtDeviceInfoEntry info = new ExtDeviceInfoEntry();
                // cursor is empty ?
                if (0 < cursor.getCount()) {
                    // Only the first matching row is mapped if number is not unique.
                    cursor.moveToFirst();
    
                    info = new ExtDeviceInfoEntry();
                    // Each getter below reads a fixed position; adding, removing or reordering
                    // table columns shifts these indexes and silently maps the wrong data into the
                    // wrong field.
                    info.rowId = cursor.getInt(0);                                  // _id
                    info.number = cursor.getInt(1);                                 // number
                    info.baseNumber = cursor.getInt(2);                             // base_number
                    info.deviceName = cursor.getString(3);                          // device_name
                    info.deviceKind = cursor.getInt(4);                             // device_kind
                    info.locationId = cursor.getInt(5);                             // location_id
                    info.ipAddress = cursor.getString(6);                           // ip_address
                    info.macAddress = cursor.getString(7);                          // mac_address
                    info.vianaId = cursor.getString(8);                             // viana_id
                    info.certificate = cursor.getString(9);                         // certificate
                    info.autoLogin = cursor.getInt(10);                             // auto_login
                    info.loginPassword = cursor.getString(11);                      // login_password
                    info.initialSettingState = cursor.getInt(12);                   // initial_setting_state
                    info.mtuSetting = cursor.getInt(13);                            // mtu_setting
                    info.fastReconnect = cursor.getInt(14);                         // fast_reconnect
                    info.remoteAddress = cursor.getString(15);                      // remote_address
                    info.remotePort1 = cursor.getInt(16);                           // remote_port_1
                    info.remotePort2 = cursor.getInt(17);                           // remote_port_2
                    info.remotePort3 = cursor.getInt(18);                           // remote_port_3
                    info.localPort1 = cursor.getInt(19);                            // local_port_1
                    info.localPort2 = cursor.getInt(20);                            // local_port_2
                    info.localPort3 = cursor.getInt(21);                            // local_port_3
                    info.setRegistrationId = cursor.getInt(22);                     // set_registration_id
                    info.firmwareUpdateDisplay = cursor.getString(23);              // firmware_update_display
                    info.userName = cursor.getString(24);                           // user_name
                    info.listSoftkey = cursor.getInt(25);                   // list_softkey
                    // Position 26 feeds forwardingPlace; neither addSecurityExtDeviceInfo nor
                    // updateSecurityExtDeviceInfoRecord writes this column, so its value comes
                    // only from elsewhere.
                    info.forwardingPlace = cursor.getInt(26);
                    info.smartphoneName = cursor.getString(27);                     // smartphone_name
                    info.deviceNo = cursor.getInt(28);                              // device_no
                    info.bitrateDisplay = cursor.getInt(29);                             // bitrate_display
                } else {
                    // Caution output
                    DataManagerLogger.logWarning("SecurityExtDeviceInfoUtility",
                            "0102", "getSecurityExtDeviceInfo",
                            buildNumberArgs(number), "Cursor.getCount result is 0.");
                }
                // Closed before returning, because the return below leaves the try without passing
                // through any cleanup.
                cursor.close();
                // A caller cannot use null to detect a missing row here; an unmatched number
                // yields a freshly constructed entry.
                return info;
            }
            else {
                DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                        "0103", "getSecurityExtDeviceInfo",
                        buildNumberArgs(number), "Cursor is null.");
                // Null is returned only when query returned no cursor at all.
                return null;
            }
        }catch (NullPointerException e) {
            /* Exception processing caused by ContentResolver.query() */
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "NullPointerException",
                    "getSecurityExtDeviceInfo", buildNumberArgs(number),
                    "ContentResolver or Cursor.getString result is null.");
            // Catch blocks log the requested number through buildNumberArgs and rethrow the same
            // exception type.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            /* Exception processing caused by ContentResolver.query() */
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "IllegalArgumentException",
                    "getSecurityExtDeviceInfo", buildNumberArgs(number),
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            /* Exception processing caused by ContentResolver.query() */
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "SQLiteException",
                    "getSecurityExtDeviceInfo", buildNumberArgs(number),
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "CursorIndexOutOfBoundsException",
                    "getSecurityExtDeviceInfo", buildNumberArgs(number),
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }        
    }

    /// <summary>
    /// 当該deviceKindの追加可能レコードに指定データを登録し、登録したレコードを返す。
    /// </summary>
    /// <remarks>追加可能地点が存在しない場合は、nullが返る。
    /// SecurityExtDeviceInfo.DeviceName が ""でSecurityExtDeviceInfo.DeviceKindが1の時はHDカメラの既定名がDeviceNameとして登録される。
    /// </remarks>
    /// <param name="resolver">ContentResolver to access the database with</param>
    /// <param name="deviceKind">ExtDeviceInfoEntry DeviceKindの値</param>
    /// <param name="baseNumber">SecurityExtDeviceInfoBaseNumberの値</param>
    /// <param name="data">登録レコード情報</param>
    /// <returns>登録したレコード。登録できなかった場合はnull。</returns>
    public static ExtDeviceInfoEntry addSecurityExtDeviceInfo(ContentResolver resolver, final int deviceKind, final int baseNumber,  ExtDeviceInfoEntry data) {
        // SecurityExtDeviceInfo.DeviceKindが現在登録したいグループと違う
        // SecurityExtDeviceInfo.BaseNumberが現在登録したいグループと違う
        // 引数として受け取っているSecurityExtDeviceInfo.MacAddressが未設定状態の場合は異常とする。
        if(deviceKind != data.deviceKind || baseNumber != data.baseNumber || "".equals(data.macAddress)){
            // Thrown before any database access. The entry must match the requested kind and base,
            // and its MAC address must not be the empty string that marks a free slot. A null
            // macAddress passes this test because "".equals(null) is false.
            throw new IllegalArgumentException("Please check the argument.[deviceKind, baseNumber, data]");
        }


        // 種別ごとの追加可能レコードの_idを取得する。
        int additionalId = SecurityExtDeviceInfoUtility.getAdditionalId(resolver, baseNumber, deviceKind);

        // 地点追加不可
        if (additionalId == -1) {
            // Logs the entry's toString() as the argument, because no free slot exists for this
            // kind or the inputs were rejected by getAdditionalId.
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "0104", "addSecurityExtDeviceInfo",
                    new String[] {"data[" + data + "]"}, "Additional possible point is not exist.");
            // Null covers every non-exception failure: no free slot here, or an update that
            // touched a row count other than one below.
            return null;
        }

        // Copied to a local so the default name can replace it without changing the caller's
        // entry.
        String deviceName = data.deviceName;

        // SecurityExtDeviceInfo.DeviceName が "" でSecurityExtDeviceInfo.DeviceKindが1の時はHDカメラの既定名を設定する
        if (deviceName.equals("") && data.deviceKind == 1){
            // An empty name on a kind-1 device gets a localized default from app resources. A null
            // deviceName throws NullPointerException at the equals call, and nothing in this
            // method catches it.
            deviceName = ModelInterface.getInstance().getAppContext().getString(R.string.hdcam_hd_camera);
        }

        // device_kind and number are not written, so the slot keeps its own number and the
        // device_kind that getAdditionalId matched.
        ContentValues signupCameraValues = new ContentValues();
        // Writing the real base_number moves the row off -2, so getAdditionalId no longer offers
        // this slot.
        signupCameraValues.put("base_number", data.baseNumber);
        signupCameraValues.put("device_name", deviceName);
        signupCameraValues.put("location_id", data.locationId);
        signupCameraValues.put("ip_address", data.ipAddress);
        // A non-empty MAC address also takes the row out of the free-slot query, which requires
        // mac_address to be "".
        signupCameraValues.put("mac_address", data.macAddress);
        signupCameraValues.put("viana_id", data.vianaId);
        signupCameraValues.put("certificate", data.certificate);
        signupCameraValues.put("auto_login", data.autoLogin);
        signupCameraValues.put("login_password", data.loginPassword);
        signupCameraValues.put("initial_setting_state", data.initialSettingState);
        signupCameraValues.put("mtu_setting", data.mtuSetting);
        signupCameraValues.put("fast_reconnect", data.fastReconnect);
        signupCameraValues.put("remote_address", data.remoteAddress);
        signupCameraValues.put("remote_port_1", data.remotePort1);
        signupCameraValues.put("remote_port_2", data.remotePort2);
        signupCameraValues.put("remote_port_3", data.remotePort3);
        signupCameraValues.put("local_port_1", data.localPort1);
        signupCameraValues.put("local_port_2", data.localPort2);
        signupCameraValues.put("local_port_3", data.localPort3);
        signupCameraValues.put("set_registration_id", data.setRegistrationId);
        signupCameraValues.put("firmware_update_display", data.firmwareUpdateDisplay);
        signupCameraValues.put("user_name", data.userName);
        // Places the new device after all existing ones: with a current maximum of 7 the row gets
        // 8. If the maximum query returns -1 because no cursor or row came back, the value becomes
        // 0.
        signupCameraValues.put("list_softkey", getMaxListSoftkey(resolver) + 1);
        signupCameraValues.put("smartphone_name", data.smartphoneName);
        signupCameraValues.put("device_no", data.deviceNo);
        signupCameraValues.put("bitrate_display", data.bitrateDisplay);

        // Targets the slot by its _id rather than number, since getAdditionalId returned the _id.
        int rows = resolver.update(ExtDeviceInfoTable.contentUri, signupCameraValues, "_id=?", new String[]{ String.valueOf(additionalId) });

        // 追加成功
        if (1 == rows) {
            // Rereads the row so the caller gets stored values, including the computed device_name
            // and list_softkey.
            return SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoById(resolver, additionalId);
        } else {
            // Zero or more than one updated rows both count as failure here, but rows touched by a
            // multi-row update stay changed.
            return null;
        }
    }
    
    /// <summary>
    /// 指定したMacAddressのSecurityExtDeviceInfoテーブルのレコードを取得する。
    /// </summary>
    /// <remarks>対象レコードが存在しない場合、nullが返る。</remarks>
    /// <param name="resolver">ContentResolver to access the database with</param>
    /// <param name="macAddress">目的のSecurityExtDeviceInfoテーブルのMacAddressの値</param>
    /// <returns>macAddressのSecurityExtDeviceInfoテーブルのレコード。</returns>
    public static ExtDeviceInfoEntry getSecurityExtDeviceInfoByMacAddress(ContentResolver resolver, String macAddress){
        // Null or empty input is answered with null, so no query is run for a value that marks an
        // unused slot.
        if(macAddress == null || macAddress.equals("")){
            return null;
        }
        
        // 全情報取得
        List<ExtDeviceInfoEntry> infoList = SecurityExtDeviceInfoUtility.getAllSecurityExtDeviceInfo(resolver);
        
        // getAllSecurityExtDeviceInfo returns null both for no cursor and for no rows, so either
        // case ends here.
        if(infoList == null){
            return null;
        }
        
        // MacAddressが一致する機器を検索
        for(ExtDeviceInfoEntry info : infoList){
            // Linear scan over every row with a MAC address. The first match in provider order
            // wins, and the comparison is case-sensitive. Rows reach this loop only through the
            // mac_address<>'' filter, under which NULL values are excluded by SQL comparison
            // rules.
            if(info.macAddress.equals(macAddress)){
                // 見つかったら、そのSecurityExtDeviceInfoを返す
                return info;
            }
        }
        // No row carries the requested MAC address.
        return null;
    }
    
    /// <summary>
    /// SecurityExtDeviceInfoテーブルレコードの指定、Columnの値(文字列)を取得する。
    /// </summary>
    /// <remarks>対象レコードが存在しない場合、defultが返る。</remarks>
    /// <param name="resolver">ContentResolver to access the database with</param>
    /// <param name="numberValue">指定するNumberの値</param>
    /// <param name="columnName">取得するデータの指定しているColumn名</param>
    /// <param name="defult">取得失敗時の文字列</param>
    /// <returns>指定Columnの文字列。</returns>
    public static String getStringColumn(ContentResolver resolver, int numberValue, String columnName, String defult){
        // Kept outside the try so every catch block can close it.
        Cursor cursor = null;
        // Start from the caller's fallback string; it survives a null or empty cursor.
        String result = defult;
        try {
            // String version of getIntColumnOrDefault: same number match, one projected column,
            // first row only.
            cursor = resolver.query(ExtDeviceInfoTable.contentUri, new String[]{ columnName }, "number=?", new String[]{ String.valueOf(numberValue) }, null);
            // cursor is null ?
            if (null != cursor) {
                // cursor is empty ?
                if (0 < cursor.getCount()) {
                    cursor.moveToFirst();
                    // Returns the stored text of the first matching row, replacing the fallback.
                    result = cursor.getString(0);
                } else {
                    // Caution output
                    DataManagerLogger.logWarning("SecurityExtDeviceInfoUtility",
                            "0102", "getString",
                            buildColumnArgs(numberValue, columnName), "Cursor.getCount result is 0.");
                }
                // Normal-path close; the catch blocks handle the cursor on failure.
                cursor.close();
            } else {
                DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                        "0103", "getString",
                        buildColumnArgs(numberValue, columnName), "Cursor is null.");
            }
        } catch (NullPointerException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "NullPointerException",
                    "getString", buildColumnArgs(numberValue, columnName),
                    "ContentResolver or Cursor.getString result is null.");
            // Rethrown with only the original's text as message, like the other readers.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "IllegalArgumentException",
                    "getString", buildColumnArgs(numberValue, columnName),
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "SQLiteException",
                    "getString", buildColumnArgs(numberValue, columnName),
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "CursorIndexOutOfBoundsException",
                    "getString", buildColumnArgs(numberValue, columnName),
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        return result;
    }

    /*
    * ArgumentsList作成 ＜異常系処理用＞
    * @param    hubExiststatus Hubの有無
    * @param    deviceKind デバイス種別
    * @return    list  ArgumentsList
    */
    private static String[] buildHubArgs(boolean hubExiststatus, int deviceKind) {
        // Builds the argument list that getDeviceCount passes to the logger, e.g. (true, 1) gives
        // ["hubExists[true]", "deviceKind[1]"].
        List<String> list = new ArrayList<String>();
        list.add("hubExists[" + hubExiststatus + "]");
        // Reuses the device-kind formatter so both helpers log the kind the same way.
        list.addAll(Arrays.asList(buildDeviceKindArgs(deviceKind)));
        // Sized array so toArray fills it directly rather than allocating a second one.
        return list.toArray(new String[list.size()]);
    }
    
    /**
     * Formats the _id for log entries from getSecurityExtDeviceInfoById, e.g. 12 gives ["id[12]"].
     */
    private static String[] buildIdArgs(int id){
    	List<String> list = new ArrayList<String>();
        list.add("id[" + id + "]");
        return list.toArray(new String[list.size()]);
    }
    
    /*
    * ArgumentsList作成 ＜異常系処理用＞
    * @param    numberValue Numberの値
    * @param    columnName Columnの名前
    * @return    list  ArgumentsList
    */
    private static String[] buildColumnArgs(int numberValue, String columnName) {
        // Log arguments for the column readers and writers, e.g. (4, "auto_login") gives
        // ["number[4]", "columnName[auto_login]"].
        List<String> list = new ArrayList<String>();
        // The number part comes from buildNumberArgs so it matches the format of the other log
        // entries.
        list.addAll(Arrays.asList(buildNumberArgs(numberValue)));
        list.add("columnName[" + columnName + "]");
        return list.toArray(new String[list.size()]);
    }
    
    
    /// <summary>
    /// 最大ListSoftKey値を返す。
    /// </summary>
    /// <param name="resolver">ContentResolver to access the database with</param>
    /// <returns>ListSoftKeyの最大値、結果が取得できない場合は-1を返す</returns>
    private static int getMaxListSoftkey(ContentResolver resolver) {

        // Closed in the finally block below, unlike the other readers, so both early returns and
        // exceptions release it.
        Cursor cursor = null;

        try {
            // No selection, so the maximum is taken over the whole table, free slots included.
            cursor = resolver.query(ExtDeviceInfoTable.contentUri, new String[] {"MAX(list_softkey)" }, null, null, null);
            // -1 signals no usable cursor or row; addSecurityExtDeviceInfo turns that into
            // list_softkey 0.
            if (null == cursor || 0 >= cursor.getCount()) {
                return -1;
            }

            // An aggregate MAX query yields one row, so the first row carries the value.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            // Runs after either return in the try, so the value is read before the cursor is
            // closed.
            if (null != cursor) {
                cursor.close();
            }
        }
    }
    
    /// <summary>
    /// 指定した種別で、未登録(BaseNumberが-2、MacAddressが"")の追加可能レコードの_idを取得する。
    /// </summary>
    /// <param name="resolver">ContentResolver to access the database with</param>
    /// <param name="baseNumber">目的のSecurityExtDeviceInfoレコードのBaseNumber値</param>
    /// <param name="deviceKind">DeviceKindの値</param>
    /// <returns>追加可能レコードの_id。存在しない場合、-1が返される。</returns>
    private static int getAdditionalId(ContentResolver resolver, int baseNumber, int deviceKind) {
        // Finds the _id of a free slot: a row of the given kind with base_number -2 and an empty
        // mac_address.
        Cursor cursor = null;
        int id;
        // DeviceKindが未設定状態
        if (deviceKind == -1) {
            // A kind of -1 is rejected without querying; the caller then reports that no slot is
            // available.
            return -1;
        }
        // baseNumberが地点未登録
        if (baseNumber == -2) {
            // baseNumber only decides whether the query runs; the query itself always matches
            // base_number -2, the free-slot marker, not this parameter.
            return -1;
        }
        try {
            // Sorted by number ascending so the lowest-numbered free slot is used first; with free
            // slots numbered 3 and 5 for kind 1, the _id of the row numbered 3 is returned.
            cursor = resolver.query(ExtDeviceInfoTable.contentUri, new String[] {"_id" }, 
                    "device_kind=? AND base_number=? AND mac_address=? "
                    , new String[] {String.valueOf(deviceKind), String.valueOf(-2), "" }, "number ASC");
            // cursor is null ?
            if (null != cursor) {
                // cursor is empty ?
                if (0 < cursor.getCount()) {
                    // The first row of the ordered result is the lowest-numbered free slot.
                    cursor.moveToFirst();
                    // Index 0 is the _id, the only projected column.
                    id = cursor.getInt(0);
                } else {
                    // Caution output
                    DataManagerLogger.logWarning("SecurityExtDeviceInfoUtility",
                            "0102", "getAdditionalId",
                                         null, "Cursor.getCount result is 0.");
                    // No free slot of this kind; addSecurityExtDeviceInfo treats -1 as "cannot
                    // add".
                    id = -1;
                }
                cursor.close();
            } else {
                DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                            "0103", "getAdditionalId",
                                    null, "Cursor is null.");
                // A null cursor also maps to -1, so callers see it as no free slot.
                id = -1;
            }
        } catch (NullPointerException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "NullPointerException",
                    "getAdditionalId", null, "ContentResolver or Cursor.getString result is null.");
            // Log entries here pass null as the argument list, so the kind and base that failed
            // are not recorded.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "IllegalArgumentException",
                    "getAdditionalId", null, "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "SQLiteException",
                    "getAdditionalId", null, "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } 
       
        // The _id of the chosen slot, or -1 from any non-exception failure path above.
        return id;
    }
    
    /// <summary>
    /// 指定したIdをもつSecurityExtDeviceInfoレコードを取得する。
    /// </summary>
    /// <param name="resolver">ContentResolver to access the database with</param>
    /// <param name="id">目的のSecurityExtDeviceInfoレコードのId値</param>
    /// <returns>当該IdのSecurityExtDeviceInfo。存在しなければ新規のSecurityExtDeviceInfo、cursorがnullの場合はnull。</returns>
    public static ExtDeviceInfoEntry getSecurityExtDeviceInfoById(ContentResolver resolver, int id) {
        // Kept outside the try so the catch blocks can close it.
        Cursor cursor = null;
        
        try {
            // Same full-row read as getSecurityExtDeviceInfo, keyed by the _id primary key instead
            // of number; addSecurityExtDeviceInfo uses it to reload the slot it just filled.
            cursor = resolver.query(ExtDeviceInfoTable.contentUri, null, "_id=? ", new String[]{ String.valueOf(id) }, null);

            // cursor is null ?
            if (null != cursor) {
                // Returned unchanged when no row has this _id, so a missing row gives a
                // default-constructed entry rather than null.
                ExtDeviceInfoEntry info = new ExtDeviceInfoEntry();
                // cursor is empty ?
                if (0 < cursor.getCount()) {
                    cursor.moveToFirst();
    
                    info = new ExtDeviceInfoEntry();
                    // Same positional mapping as the other readers; keep all copies in step if the
                    // table's columns change.
                    info.rowId = cursor.getInt(0);                                  // _id
                    info.number = cursor.getInt(1);                                 // number
                    info.baseNumber = cursor.getInt(2);                             // base_number
                    info.deviceName = cursor.getString(3);                          // device_name
                    info.deviceKind = cursor.getInt(4);                             // device_kind
                    info.locationId = cursor.getInt(5);                             // location_id
                    info.ipAddress = cursor.getString(6);                           // ip_address
                    info.macAddress = cursor.getString(7);                          // mac_address
                    info.vianaId = cursor.getString(8);                             // viana_id
                    info.certificate = cursor.getString(9);                         // certificate
                    info.autoLogin = cursor.getInt(10);                             // auto_login
                    info.loginPassword = cursor.getString(11);                      // login_password
                    info.initialSettingState = cursor.getInt(12);                   // initial_setting_state
                    info.mtuSetting = cursor.getInt(13);                            // mtu_setting
                    info.fastReconnect = cursor.getInt(14);                         // fast_reconnect
                    info.remoteAddress = cursor.getString(15);                      // remote_address
                    info.remotePort1 = cursor.getInt(16);                           // remote_port_1
                    info.remotePort2 = cursor.getInt(17);                           // remote_port_2
                    info.remotePort3 = cursor.getInt(18);                           // remote_port_3
                    info.localPort1 = cursor.getInt(19);                            // local_port_1
                    info.localPort2 = cursor.getInt(20);                            // local_port_2
                    info.localPort3 = cursor.getInt(21);                            // local_port_3
                    info.setRegistrationId = cursor.getInt(22);                     // set_registration_id
                    info.firmwareUpdateDisplay = cursor.getString(23);              // firmware_update_display
                    info.userName = cursor.getString(24);                           // user_name
                    info.listSoftkey = cursor.getInt(25);                   // list_softkey
                    // Position 26 has no trailing column label and is mapped to forwardingPlace.
                    info.forwardingPlace = cursor.getInt(26);
                    info.smartphoneName = cursor.getString(27);                     // smartphone_name
                    info.deviceNo = cursor.getInt(28);                              // device_no
                    info.bitrateDisplay = cursor.getInt(29);                             // bitrate_display
                } else {
                    // Caution output
                    DataManagerLogger.logWarning("SecurityExtDeviceInfoUtility",
                            "0102", "getSecurityExtDeviceInfoFromId",
                            buildIdArgs(id), "Cursor.getCount result is 0.");
                }
                cursor.close();
                // Cursor closed on the line above because this return leaves the try directly.
                return info;
            }
            else {
                DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                        "0103", "getSecurityExtDeviceInfoFromId",
                        buildIdArgs(id), "Cursor is null.");
                // Null here means only that query returned no cursor.
                return null;
            }
        }catch (NullPointerException e) {
            /* Exception processing caused by ContentResolver.query() */
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "NullPointerException",
                    "getSecurityExtDeviceInfoFromId", buildIdArgs(id),
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            /* Exception processing caused by ContentResolver.query() */
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "IllegalArgumentException",
                    "getSecurityExtDeviceInfoFromId", buildIdArgs(id),
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            /* Exception processing caused by ContentResolver.query() */
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "SQLiteException",
                    "getSecurityExtDeviceInfoFromId", buildIdArgs(id),
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "CursorIndexOutOfBoundsException",
                    "getSecurityExtDeviceInfoFromId", buildIdArgs(id),
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }        
    }
    
    /**************************************************************************
     * Method for changing a numeric value with specified column of  ExtDeviceInfoEntry table from matching condition.
     * @param    resolver=          ContentResolver to access the database with
     * @param    number=          number to be changed
     * @param    columnName=  columnName to be changed
     * @param    value=          value to be changed in columnName
     * @return    true:success/false:fail
    **************************************************************************/
    public static boolean setIntColumn(ContentResolver resolver, int number, String columnName, int value) {
        // Stays false for protected columns and for any update that did not touch exactly one row.
        boolean result = false;
        // If number and device kind are set, no change and fail
        if ("device_kind".equals(columnName) || "number".equals(columnName)) {
            // device_kind and number are treated as fixed keys and cannot be changed through this
            // generic setter.
            return result;
        }
        // Base number is not changed either
        if ("base_number".equals(columnName)) {
            // base_number is refused as well, so a device's base is changed only through the
            // whole-record methods.
            return result;
        }
        
        try {
            ContentValues values = new ContentValues();
            // columnName is used as the key unchecked, so a name that is not a table column fails
            // inside update and ends in one of the catch blocks.
            values.put(columnName, value);
            
            // Updates every row whose number matches; with number 4 and value 1 the column is set
            // to 1 on those rows.
            int updateCount = resolver.update(ExtDeviceInfoTable.contentUri, values, "number=?", new String[]{ String.valueOf(number) });
            // Exactly one row means success; zero rows means no such number, and more than one
            // returns false even though those rows were changed.
            if (1 == updateCount) {
                result = true;
            }
        } catch (NullPointerException e) {
            /* Exception processing caused by ContentResolver.update() */
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "NullPointerException",
                    "setInt", buildColumnArgs(number, columnName),
                    "ContentResolver is null.");
            // No cursor exists on the write path, so the catch blocks only log and rethrow.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            /* Exception processing caused by ContentResolver.update() */
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "IllegalArgumentException",
                    "setInt", buildColumnArgs(number, columnName),
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            /* Exception processing caused by ContentResolver.update() */
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "SQLiteException",
                    "setInt", buildColumnArgs(number, columnName),
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return result;
    }
    
    /// <summary>
    /// SecurityExtDeviceInfoテーブルレコードの指定Columnに対して文字列を設定し、更新する。
    /// </summary>
    /// <remarks>更新成功時はtrueが、更新失敗時はfalseが返る。</remarks>
    /// <param name="resolver">ContentResolver to access the database with</param>
    /// <param name="numberValue">指定するNumberの値</param>
    /// <param name="columnName">設定するデータの指定しているColumn名</param>
    /// <param name="insertData">設定する値</param>
    /// <returns>更新成功時true、更新失敗時false(columnNameの指定がNumber、DeviceKind、BaseNumberの場合も更新しないのでfalseが返る。)</returns>
    public static boolean setStringColumn(ContentResolver resolver, int numberValue, String columnName, String insertData){
        // Stays false for protected columns or any update that did not touch exactly one row.
        boolean result = false;
        
        // If number and device kind are set, no change and fail
        if ("device_kind".equals(columnName) || "number".equals(columnName)) {
            return result;
        }
        // Base number is not changed either
        if ("base_number".equals(columnName)) {
            return result;
        }
        try  {
            ContentValues values = new ContentValues();
            // Text counterpart of setIntColumn, with the same protected-column checks and the same
            // one-row success rule.
            values.put(columnName, insertData);

            // Matches on the number column; all rows sharing the number are updated.
            int updateResult = resolver.update(ExtDeviceInfoTable.contentUri, values, "number=?", new String[]{ String.valueOf(numberValue) });
            if(updateResult == 1){
                result = true;
            }
        } catch (NullPointerException e) {
            /* Exception processing caused by ContentResolver.update() */
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "NullPointerException",
                    "setString", buildColumnArgs(numberValue, columnName),
                    "ContentResolver is null.");
            // Rethrows the same exception type after logging the number and column name.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            /* Exception processing caused by ContentResolver.update() */
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "IllegalArgumentException",
                    "setString", buildColumnArgs(numberValue, columnName),
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            /* Exception processing caused by ContentResolver.update() */
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "SQLiteException",
                    "setString", buildColumnArgs(numberValue, columnName),
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
        return result;
    }
    /*
    * 機体登録機能 ＜異常系処理用＞
    * @param    BaseNumber ExtDeviceInfoEntry BaseNumber
    * @return    list  ArgumentsList
    */
    private static String[] buildBaseNumberArgs(int baseNumber){
        // Log argument formatter, e.g. 3 gives ["baseNumber[3]"].
        List<String> list = new ArrayList<String>();
        list.add("baseNumber[" + baseNumber + "]");
        return list.toArray(new String[list.size()]);
    }
    
    /*
     * 機体登録機能
    * @param    BaseNumber ExtDeviceInfoEntry BaseNumber
    * @return 指定したBaseNumberをもつSecurityExtDeviceInfoのList。対象が無い場合はnull
    */
    public static List<ExtDeviceInfoEntry> getSecurityExtDeviceInfoListByBaseNumber(ContentResolver resolver, int baseNumber) {
        // Left unassigned until a branch sets it, so the compiler forces every non-throwing path
        // to choose between a list and null.
        List<ExtDeviceInfoEntry> list;
        Cursor cursor = null;
        try {
            // baseNumberが一致するレコードを取り出す
            cursor = resolver.query(ExtDeviceInfoTable.contentUri, null, "base_number=? ", new String[]{ String.valueOf(baseNumber) }, null);
            // cursor is null ?
            if (null != cursor) {
                // cursor is empty ?
                if (0 < cursor.getCount()) {
                    // Positions the cursor on the first row; the do-while below needs that because
                    // it reads before advancing.
                    cursor.moveToFirst();
                    // The list is created only when rows exist, so an empty result is reported as
                    // null rather than an empty list.
                    list = new ArrayList<ExtDeviceInfoEntry>();
                    // do-while reads the current row first, then moveToNext returns false after
                    // the last row to end the loop.
                    do {
                        ExtDeviceInfoEntry info = new ExtDeviceInfoEntry();
                        info.rowId = cursor.getInt(0);                      // _id
                        info.number = cursor.getInt(1);                     // number
                        info.baseNumber = cursor.getInt(2);                 // base_number
                        info.deviceName = cursor.getString(3);              // device_name
                        info.deviceKind = cursor.getInt(4);                 // device_kind
                        info.locationId = cursor.getInt(5);                 // location_id
                        info.ipAddress = cursor.getString(6);               // ip_address
                        info.macAddress = cursor.getString(7);              // mac_address
                        info.vianaId = cursor.getString(8);                 // viana_id
                        info.certificate = cursor.getString(9);             // certificate
                        info.autoLogin = cursor.getInt(10);                 // auto_login
                        info.loginPassword = cursor.getString(11);          // login_password
                        info.initialSettingState = cursor.getInt(12);       // initial_setting_state
                        info.mtuSetting = cursor.getInt(13);                // mtu_setting
                        info.fastReconnect = cursor.getInt(14);             // fast_reconnect
                        info.remoteAddress = cursor.getString(15);          // remote_address
                        info.remotePort1 = cursor.getInt(16);               // remote_port_1
                        info.remotePort2 = cursor.getInt(17);               // remote_port_2
                        info.remotePort3 = cursor.getInt(18);               // remote_port_3
                        info.localPort1 = cursor.getInt(19);                // local_port_1
                        info.localPort2 = cursor.getInt(20);                // local_port_2
                        info.localPort3 = cursor.getInt(21);                // local_port_3
                        info.setRegistrationId = cursor.getInt(22);         // set_registration_id
                        info.firmwareUpdateDisplay = cursor.getString(23);  // firmware_update_display
                        info.userName = cursor.getString(24);               // user_name
                        info.listSoftkey = cursor.getInt(25);       // list_softkey
                        info.forwardingPlace = cursor.getInt(26);
                        info.smartphoneName = cursor.getString(27);         // smartphone_name
                        info.deviceNo = cursor.getInt(28);                  // device_no
                        info.bitrateDisplay = cursor.getInt(29);                   // bitrate_display
                        // Each row becomes its own entry object, so callers may change list
                        // elements without affecting one another.
                        list.add(info);
                    }while(cursor.moveToNext());
                } else {
                    // Caution output
                    DataManagerLogger.logWarning("SecurityExtDeviceInfoUtility",
                            "0102", "getSecurityExtDeviceInfoFromBaseNumber",
                            buildBaseNumberArgs(baseNumber), "Cursor.getCount result is 0.");
                    // Null for no matching rows, so callers must null-check before iterating.
                    list = null;
                }
                cursor.close();
            } else {
                DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                        "0103", "getSecurityExtDeviceInfoFromBaseNumber",
                        buildBaseNumberArgs(baseNumber), "Cursor is null.");
                // A null cursor also yields null, the same as an empty result.
                list = null;
            }
        } catch (NullPointerException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "NullPointerException",
                    "getSecurityExtDeviceInfoFromBaseNumber", buildBaseNumberArgs(baseNumber),
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "IllegalArgumentException",
                    "getSecurityExtDeviceInfoFromBaseNumber", buildBaseNumberArgs(baseNumber),
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "SQLiteException",
                    "getSecurityExtDeviceInfoFromBaseNumber", buildBaseNumberArgs(baseNumber),
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "CursorIndexOutOfBoundsException",
                    "getSecurityExtDeviceInfoFromBaseNumber", buildBaseNumberArgs(baseNumber),
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }        
        // Either the filled list or null; exceptions leave earlier through the catch blocks.
        return list;
    }

    /**
     * Log argument formatter, e.g. 4 gives ["number[4]"].
     */
    private static String[] buildNumberArgs(int numberValue){
        List<String> list = new ArrayList<String>();
        list.add("number[" + numberValue + "]");
        return list.toArray(new String[list.size()]);
    }

    /*
    * 機体登録機能 ＜異常系処理用＞
    * @param    deviceKind ExtDeviceInfoEntry DeviceKind
    * @return    list  ArgumentsList
    */
    private static String[] buildDeviceKindArgs(int numberValue){
        // Log argument formatter, e.g. 1 gives ["deviceKind[1]"]; the parameter name is
        // numberValue, but the value logged is a device kind.
        List<String> list = new ArrayList<String>();
        list.add("deviceKind[" + numberValue + "]");
        return list.toArray(new String[list.size()]);
    }

    /**************************************************************************
     * Overwrites the record with specified numberValue by an entry that has only deviceKind,
     * base number -2 and numberValue set.
     * @param    resolver ContentResolver to access the database with
     * @param    deviceKind value of ExtDeviceInfoEntry DeviceKind
     * @param    numberValue value of ExtDeviceInfoEntry Number
     * @return    true:success/false:fail
     * @exception NullPointerException ContentResolver or Cursor is null.
     *            IllegalArgumentException The parameter of the function does not satisfy the condition.
     *            SQLiteException The format of the SQL statement that specifies the procedure is incorrect.
    **************************************************************************/
    public static boolean updateSecurityExtDeviceInfoByKind(ContentResolver resolver, int deviceKind, int numberValue) {
        // Holds the result of the whole-record update below.
        boolean result = false;
        // Every field not set below keeps the value the no-argument constructor gives it, and all
        // of them are written back to the row.
        ExtDeviceInfoEntry securityExtDeviceInfo = new ExtDeviceInfoEntry();
        securityExtDeviceInfo.deviceKind = deviceKind;
        // -2 is the base_number value getAdditionalId looks for when choosing a free slot.
        securityExtDeviceInfo.baseNumber = -2;
        
        // SET information for security information
        securityExtDeviceInfo.number = numberValue;
        // Passes deviceKind, -2 and numberValue as match values that equal the entry's own fields,
        // so the guard in updateSecurityExtDeviceInfoRecord does not return false.
        result = updateSecurityExtDeviceInfoRecord(resolver, deviceKind, securityExtDeviceInfo.baseNumber, numberValue, securityExtDeviceInfo);
        return result;
    }
    
    /// <summary>
    /// レコードを更新する
    /// </summary>
    /// <param name="resolver">ContentResolver to access the database with</param>
    /// <param name="deviceKind">機種種別</param>
    /// <param name="baseNumber">ベースナンバー</param>
    /// <param name="number">ナンバー</param>
    /// <param name="securityExtDeviceInfo">機体情報</param>
    /// <returns>true:success/false:fail</returns>
    public static boolean updateSecurityExtDeviceInfoRecord(ContentResolver resolver, final int deviceKind, final int baseNumber, final int number, ExtDeviceInfoEntry securityExtDeviceInfo) {
        // Whole-record counterpart of setIntColumn: overwrites every writable column of the row
        // whose number matches.
        try {
            // 引数のSecurityExtDeviceInfoの内容が、deviceKind、baseNumber、numberのどれとも一致しない場合は、falseを返す
            if (deviceKind != securityExtDeviceInfo.deviceKind && baseNumber != securityExtDeviceInfo.baseNumber && number != securityExtDeviceInfo.number) {
                return false;
            }
            // Local copy so the default name can replace it without changing the caller's entry.
            String deviceName = securityExtDeviceInfo.deviceName;
            
            // SecurityExtDeviceInfo.DeviceName が ""でSecurityExtDeviceInfo.DeviceKindが1の時はHDカメラの既定名を設定する
            if (deviceName.equals("") && securityExtDeviceInfo.deviceKind == 1){
                // Same default-name rule as addSecurityExtDeviceInfo: an empty name on a kind-1
                // device takes the localized resource string. A null name throws
                // NullPointerException here, which the catch below logs and rethrows.
                deviceName = ModelInterface.getInstance().getAppContext().getString(R.string.hdcam_hd_camera);
            }
            // number, device_kind and forwarding_place are not written, so this update cannot
            // change a row's key or kind.
            ContentValues values = new ContentValues();
            // base_number is written from the entry, unlike setIntColumn, which refuses that
            // column.
            values.put("base_number", securityExtDeviceInfo.baseNumber);
            values.put("device_name", deviceName);
            values.put("location_id", securityExtDeviceInfo.locationId);
            values.put("ip_address", securityExtDeviceInfo.ipAddress);
            values.put("mac_address", securityExtDeviceInfo.macAddress);
            values.put("viana_id", securityExtDeviceInfo.vianaId);
            values.put("certificate", securityExtDeviceInfo.certificate);
            values.put("auto_login", securityExtDeviceInfo.autoLogin);
            values.put("login_password", securityExtDeviceInfo.loginPassword);
            values.put("initial_setting_state", securityExtDeviceInfo.initialSettingState);
            values.put("mtu_setting", securityExtDeviceInfo.mtuSetting);
            values.put("fast_reconnect", securityExtDeviceInfo.fastReconnect);
            values.put("remote_address", securityExtDeviceInfo.remoteAddress);
            values.put("remote_port_1", securityExtDeviceInfo.remotePort1);
            values.put("remote_port_2", securityExtDeviceInfo.remotePort2);
            values.put("remote_port_3", securityExtDeviceInfo.remotePort3);
            values.put("local_port_1", securityExtDeviceInfo.localPort1);
            values.put("local_port_2", securityExtDeviceInfo.localPort2);
            values.put("local_port_3", securityExtDeviceInfo.localPort3);
            values.put("set_registration_id", securityExtDeviceInfo.setRegistrationId);
            values.put("firmware_update_display", securityExtDeviceInfo.firmwareUpdateDisplay);
            values.put("user_name", securityExtDeviceInfo.userName);
            // list_softkey comes from the entry as given, whereas addSecurityExtDeviceInfo
            // computes max + 1.
            values.put("list_softkey", securityExtDeviceInfo.listSoftkey);
            values.put("smartphone_name", securityExtDeviceInfo.smartphoneName);
            values.put("device_no", securityExtDeviceInfo.deviceNo);
            values.put("bitrate_display", securityExtDeviceInfo.bitrateDisplay);
            
            // The row is picked by the number parameter, not by securityExtDeviceInfo.number; the
            // two can differ when the guard above let the call through on another match.
            int rows = resolver.update(ExtDeviceInfoTable.contentUri, values, "number=?", new String[] {String.valueOf(number) });
            // 1件更新できた場合のみtrueを返す
            if(1 == rows){
                return true;
            } else {
                return false;
            }
        } catch (NullPointerException e) {
            /* Exception processing caused by ContentResolver.update() */
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "NullPointerException",
                    "setSecurityExtDeviceInfo", buildNumberArgs(number), "ContentResolver is null.");
            // No cursor to close on this write path, so the catch blocks only log the number and
            // rethrow.
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            /* Exception processing caused by ContentResolver.update() */
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "IllegalArgumentException",
                    "setSecurityExtDeviceInfo", buildNumberArgs(number),
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            /* Exception processing caused by ContentResolver.update() */
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "SQLiteException",
                    "setSecurityExtDeviceInfo", buildNumberArgs(number),
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        }
    }

    /// <summary>
    /// 指定した種別のレコードを全て取得
    /// </summary>
    /// <remarks>hubExistStatusがfalseの場合、InitialSettingStateが3のレコードは除く。</remarks>
    /// <param name="resolver">ContentResolver to access the database with</param>
    /// <param name="deviceKind">機器種別</param>
    /// <param name="hubExistStatus">Hubの有無</param>
    /// <returns>Listで返す、対象が無い場合はnullを返す</returns>
    public static List<ExtDeviceInfoEntry> getSecurityExtDeviceInfoListByDeviceKind(ContentResolver resolver, int deviceKind, boolean hubExistStatus){
        
        // Assigned in every non-throwing branch, either a filled list or null.
        List<ExtDeviceInfoEntry> list;
        Cursor cursor = null;
        try {
            // With a hub, every device of the kind that has a MAC address is returned, regardless
            // of setting state.
            if (hubExistStatus) {
                cursor = resolver.query(ExtDeviceInfoTable.contentUri, null,
                                        "device_kind=? AND mac_address<>? ",
                                        new String[]{ String.valueOf(deviceKind), "" },
                                        null);
            } else {
                // Without a hub, rows whose initial_setting_state is 3 are left out; rows with an
                // empty MAC address are excluded in both branches.
                cursor = resolver.query(ExtDeviceInfoTable.contentUri, null,
                                        "device_kind=? AND initial_setting_state<>? AND mac_address<>? ",
                                        new String[]{ String.valueOf(deviceKind), String.valueOf(3), "" },
                                        null);
            }
            // A null cursor from either query leads to a null result.
            if (null != cursor) {
                // cursor is empty ?
                if (0 < cursor.getCount()) {
                    cursor.moveToFirst();
                    // Created only when rows exist, so no matching devices gives null rather than
                    // an empty list.
                    list = new ArrayList<ExtDeviceInfoEntry>();
                    do {
                        ExtDeviceInfoEntry info = new ExtDeviceInfoEntry();
                        info.rowId = cursor.getInt(0);                      // _id
                        info.number = cursor.getInt(1);                     // number
                        info.baseNumber = cursor.getInt(2);                 // base_number
                        info.deviceName = cursor.getString(3);              // device_name
                        info.deviceKind = cursor.getInt(4);                 // device_kind
                        info.locationId = cursor.getInt(5);                 // location_id
                        info.ipAddress = cursor.getString(6);               // ip_address
                        info.macAddress = cursor.getString(7);              // mac_address
                        info.vianaId = cursor.getString(8);                 // viana_id
                        info.certificate = cursor.getString(9);             // certificate
                        info.autoLogin = cursor.getInt(10);                 // auto_login
                        info.loginPassword = cursor.getString(11);          // login_password
                        info.initialSettingState = cursor.getInt(12);    // initial_setting_state
                        info.mtuSetting = cursor.getInt(13);                // mtu_setting
                        info.fastReconnect = cursor.getInt(14);             // fast_reconnect
                        info.remoteAddress = cursor.getString(15);          // remote_address
                        info.remotePort1 = cursor.getInt(16);               // remote_port_1
                        info.remotePort2 = cursor.getInt(17);               // remote_port_2
                        info.remotePort3 = cursor.getInt(18);               // remote_port_3
                        info.localPort1 = cursor.getInt(19);                // local_port_1
                        info.localPort2 = cursor.getInt(20);                // local_port_2
                        info.localPort3 = cursor.getInt(21);                // local_port_3
                        info.setRegistrationId = cursor.getInt(22);         // set_registration_id
                        info.firmwareUpdateDisplay = cursor.getString(23);  // firmware_update_display
                        info.userName = cursor.getString(24);               // user_name
                        info.listSoftkey = cursor.getInt(25);       // list_softkey
                        info.forwardingPlace = cursor.getInt(26);
                        info.smartphoneName = cursor.getString(27);         // smartphone_name
                        info.deviceNo = cursor.getInt(28);                  // device_no
                        info.bitrateDisplay = cursor.getInt(29);                   // bitrate_display
                        list.add(info);
                    }while(cursor.moveToNext());
                } else {
                    // Caution output
                    DataManagerLogger.logWarning("SecurityExtDeviceInfoUtility",
                            "0102", "getSecurityExtDeviceInfoFromDeviceKind",
                            buildDeviceKindArgs(deviceKind), "Cursor.getCount result is 0.");
                    // Null for no matching device, so callers must null-check before iterating.
                    list = null;
                }
                cursor.close();
            } else {
                DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                        "0103", "getSecurityExtDeviceInfoFromDeviceKind",
                        buildDeviceKindArgs(deviceKind), "Cursor is null.");
                list = null;
            }
        } catch (NullPointerException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "NullPointerException",
                    "getSecurityExtDeviceInfoFromDeviceKind", buildDeviceKindArgs(deviceKind),
                    "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "IllegalArgumentException",
                    "getSecurityExtDeviceInfoFromDeviceKind", buildDeviceKindArgs(deviceKind),
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "SQLiteException",
                    "getSecurityExtDeviceInfoFromDeviceKind", buildDeviceKindArgs(deviceKind),
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                    "CursorIndexOutOfBoundsException",
                    "getSecurityExtDeviceInfoFromDeviceKind", buildDeviceKindArgs(deviceKind),
                    "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }        

        // Either the filled list or null.
        return list;
    }
    
    /// <summary>
    /// SecurityExtDeviceInfoテーブルのMacAddressが設定されている全レコードを取得する。
    /// </summary>
    /// <param name="resolver">ContentResolver to access the database with</param>
    /// <returns>SecurityExtDeviceInfoのList。対象が無い場合はnull。</returns>
    public static List<ExtDeviceInfoEntry> getAllSecurityExtDeviceInfo(ContentResolver resolver){
        // Assigned only on the non-null cursor path; the null-cursor branch returns directly.
        List<ExtDeviceInfoEntry> infoList;
        Cursor cursor = null;
        try {
             
            // Selects every row with a non-empty MAC address, which excludes the free slots that
            // getAdditionalId hands out.
            cursor = resolver.query(ExtDeviceInfoTable.contentUri, null,
                                    "mac_address<>? ",
                                    new String[]{ "" },
                                    null);
            if (null != cursor) {
                // cursor is empty ?
                if (0 < cursor.getCount()) {
                    // Positions on the first row before the do-while reads it.
                    cursor.moveToFirst();
                    
                    infoList = new ArrayList<ExtDeviceInfoEntry>();
                    do {
                        ExtDeviceInfoEntry info = new ExtDeviceInfoEntry();
                        info.rowId = cursor.getInt(0);                      // _id
                        info.number = cursor.getInt(1);                     // number
                        info.baseNumber = cursor.getInt(2);                 // base_number
                        info.deviceName = cursor.getString(3);              // device_name
                        info.deviceKind = cursor.getInt(4);                 // device_kind
                        info.locationId = cursor.getInt(5);                 // location_id
                        info.ipAddress = cursor.getString(6);               // ip_address
                        info.macAddress = cursor.getString(7);              // mac_address
                        info.vianaId = cursor.getString(8);                 // viana_id
                        info.certificate = cursor.getString(9);             // certificate
                        info.autoLogin = cursor.getInt(10);                 // auto_login
                        info.loginPassword = cursor.getString(11);          // login_password
                        info.initialSettingState = cursor.getInt(12);    // initial_setting_state
                        info.mtuSetting = cursor.getInt(13);                // mtu_setting
                        info.fastReconnect = cursor.getInt(14);             // fast_reconnect
                        info.remoteAddress = cursor.getString(15);          // remote_address
                        info.remotePort1 = cursor.getInt(16);               // remote_port_1
                        info.remotePort2 = cursor.getInt(17);               // remote_port_2
                        info.remotePort3 = cursor.getInt(18);               // remote_port_3
                        info.localPort1 = cursor.getInt(19);                // local_port_1
                        info.localPort2 = cursor.getInt(20);                // local_port_2
                        info.localPort3 = cursor.getInt(21);                // local_port_3
                        info.setRegistrationId = cursor.getInt(22);            // set_registration_id
                        info.firmwareUpdateDisplay = cursor.getString(23);  // firmware_update_display
                        info.userName = cursor.getString(24);               // user_name
                        info.listSoftkey = cursor.getInt(25);       // list_softkey
                        info.forwardingPlace = cursor.getInt(26);
                        info.smartphoneName = cursor.getString(27);         // smartphone_name
                        info.deviceNo = cursor.getInt(28);                  // device_no
                        info.bitrateDisplay = cursor.getInt(29);                   // bitrate_display
                        infoList.add(info);
                    }while(cursor.moveToNext());
                } else {
                    // Caution output
                    DataManagerLogger.logWarning("SecurityExtDeviceInfoUtility",
                                                 "0102",
                                                 "getSecurityExtDeviceInfo",
                                                 null,
                                                 "Cursor.getCount result is 0.");
                    infoList = null;
                }
                cursor.close();
            }else{
                DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                                           "0103",
                                           "getSecurityExtDeviceInfo",
                                           null,
                                           "Cursor is null.");
                // Returns straight away instead of assigning, so the final return is reached only
                // after a cursor was obtained and closed.
                return null;
            }
        } catch (NullPointerException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                                       "NullPointerException",
                                       "getSecurityExtDeviceInfo",
                                       null,
                                       "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(e.toString());
        } catch (IllegalArgumentException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                                       "IllegalArgumentException",
                                       "getSecurityExtDeviceInfo",
                                       null,
                                       "Projection argument of query is null.");
            throw new IllegalArgumentException(e.toString());
        } catch (SQLiteException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                                       "SQLiteException",
                                       "getSecurityExtDeviceInfo",
                                       null,
                                       "Column name of projection or selection is not exist.");
            throw new SQLiteException(e.toString());
        } catch (CursorIndexOutOfBoundsException e) {
            if (null != cursor) {
                cursor.close();
            }
            DataManagerLogger.logError("SecurityExtDeviceInfoUtility",
                                       "CursorIndexOutOfBoundsException",
                                       "getSecurityExtDeviceInfo",
                                       null,
                                       "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(e.toString());
        }
        // Null when no row has a MAC address; getSecurityExtDeviceInfoByMacAddress relies on this
        // and also returns null.
        return infoList;
    }
}
