/*
 * Reads and writes rows of the external-device table through a ContentResolver, selecting rows by
 * the number, _id, base_number or device_kind columns. Most readers open a cursor, copy the first
 * row or every row into ExtDeviceInfoEntry objects by fixed column position, and close the cursor.
 * On a caught exception they close it, log through DataManagerLogger and throw a new exception of
 * the same type. Adding a device never inserts: it finds a free row of the same kind, overwrites
 * it by _id and then rereads it by _id. The setters and the whole-row update select rows by number
 * and report success only when exactly one row changed.
 */
package com.zennolor.jp.hnc800.security.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.datamanager.log.DataManagerLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SecurityExtDeviceInfoテーブルの操作ユーティリティ
 */
public class SecurityExtDeviceInfoUtility {

    /**
     * SecurityExtDeviceInfoの整数型カラムデータを取得する。
     * @param contentResolver
     * @param number SecurityExtDeviceInfoテーブルのnumberの値
     * @param columnName データを取得するカラム名
     * @param defaultValue 取得できない場合に返却する規定値
     * @return 取得データ もしくは規定値
     */
    public static int getIntByNumberColumn(ContentResolver contentResolver, int number, String columnName, int defaultValue) {
        Cursor cursor = null;
        // Starting from the default means the zero-row path needs no assignment: it logs a warning
        // and returns the caller's default, for example -1 when reached through
        // getIntValueByNumber.
        int value = defaultValue;
        try {
            // Only the requested column is projected, so the value is always read at index 0
            // whatever columnName is. No sort order is given, so if several rows share the number,
            // the first row in the provider's order is used.
            cursor = contentResolver.query(ExtDeviceInfoTable.contentUri,
                    new String[] { columnName }, "number=?", new String[] { String.valueOf(number) }, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getInt(0);
                } else {
                    // Zero matching rows is logged as warning code "0102". A null cursor below is
                    // logged as error code "0103". The other single-row and list readers in this
                    // class use the same pair of codes.
                    DataManagerLogger.logWarning(TAG, "0102", "getInt", buildColumnLogArgs(number, columnName), "Cursor.getCount result is 0.");
                }
                // The cursor is closed on both the found and the zero-row path before returning.
                // The null-cursor branch has nothing to close.
                cursor.close();
                return value;
            } else {
                DataManagerLogger.logError(TAG, "0103", "getInt", buildColumnLogArgs(number, columnName), "Cursor is null.");
                return defaultValue;
            }
        } catch (NullPointerException npe) {
            // Each catch closes the cursor if the query got far enough to return one, logs, and
            // throws a fresh exception of the same type built from the caught one's toString text.
            // Callers therefore see the original type, but the caught exception is not attached as
            // the cause. Exception types other than these four propagate unlogged.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "NullPointerException", "getInt", buildColumnLogArgs(number, columnName), "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(npe.toString());
        } catch (IllegalArgumentException iae) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "IllegalArgumentException", "getInt", buildColumnLogArgs(number, columnName), "Projection argument of query is null.");
            throw new IllegalArgumentException(iae.toString());
        } catch (SQLiteException sqlitee) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "SQLiteException", "getInt", buildColumnLogArgs(number, columnName), "Column name of projection or selection is not exist.");
            throw new SQLiteException(sqlitee.toString());
        } catch (CursorIndexOutOfBoundsException cioobe) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "CursorIndexOutOfBoundsException", "getInt", buildColumnLogArgs(number, columnName), "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(cioobe.toString());
        }
    }

    /**
     * ベースナンバーの条件に一致する接続先の台数を取得する。
     * @param contentResolver
     * @param hubExists ベースナンバーが-1ではない接続先を数える場合はtrue
     * @param deviceKind 対象のデバイス種別
     * @return 接続先の台数 取得できない場合は-1
     */
    public static int getSecurityExtDeviceCount(ContentResolver contentResolver, boolean hubExists, int deviceKind) {
        // ハブ接続台数取得
        String whereCondition = " =? ";
        // hubExists only chooses the operator that compares base_number with the first argument,
        // -1. Example: hubExists false and deviceKind 1 build "base_number =?  AND device_kind=?
        // AND initial_setting_state=? AND mac_address<>? " with arguments {"-1","1","2",""}. That
        // counts rows whose base_number is -1. With hubExists true the operator becomes "<>", so
        // every other base_number is counted.
        if (hubExists) {
            // ハブ接続ありの場合
            whereCondition = " <>? ";
        }

        // -1 is returned only when the cursor is null or carries no row, so callers can tell "not
        // obtained" apart from a real count of 0.
        int value = -1;
        Cursor cursor = null;
        try {
            // The projection is the aggregate count(*) and no grouping is given, so when the
            // provider hands it to SQLite the cursor has one row holding the count. All four
            // conditions must hold; a mac_address that is SQL NULL fails the "<>" test and is not
            // counted.
            cursor = contentResolver.query(ExtDeviceInfoTable.contentUri,
                    new String[] { "count(*)" }, "base_number" + whereCondition
                            + " AND device_kind=? AND initial_setting_state=? AND mac_address<>? ", new String[] {
                            String.valueOf(-1),
                            String.valueOf(deviceKind),
                            String.valueOf(2),
                            "",
                    }, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getInt(0);
                } else {
                    DataManagerLogger.logWarning(TAG, "0102", "getCount", buildHubLogArgs(hubExists, deviceKind), "Cursor.getCount result is 0.");
                }
                cursor.close();
                return value;
            } else {
                DataManagerLogger.logError(TAG, "0103", "getCount", buildHubLogArgs(hubExists, deviceKind), "Cursor is null.");
                // value is still -1 here, so this path and the zero-row path both return -1.
                return value;
            }
        } catch (NullPointerException npe) {
            // Same close, log and rethrow pattern as the other readers, here logged under
            // "getCount" with hubExists and deviceKind as arguments.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "NullPointerException", "getCount", buildHubLogArgs(hubExists, deviceKind), "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(npe.toString());
        } catch (IllegalArgumentException iae) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "IllegalArgumentException", "getCount", buildHubLogArgs(hubExists, deviceKind), "Projection argument of query is null.");
            throw new IllegalArgumentException(iae.toString());
        } catch (SQLiteException sqlitee) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "SQLiteException", "getCount", buildHubLogArgs(hubExists, deviceKind), "Column name of projection or selection is not exist.");
            throw new SQLiteException(sqlitee.toString());
        } catch (CursorIndexOutOfBoundsException cioobe) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "CursorIndexOutOfBoundsException", "getCount", buildHubLogArgs(hubExists, deviceKind), "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(cioobe.toString());
        }
    }

    /**
     * 指定したnumberのSecurityExtDeviceInfoを取得する。
     * @param contentResolver
     * @param number 取得対象のnumber
     * @return 取得データ
     */
    public static ExtDeviceInfoEntry getSecurityExtDeviceInfoByNumber(ContentResolver contentResolver, int number) {
        ExtDeviceInfoEntry item = null;
        Cursor cursor = null;
        try {
            // A null projection returns every column, and the row is copied below by position 0 to
            // 29. The copy is correct only while the provider's column order matches those
            // indexes. Adding or reordering a column shifts every later field.
            cursor = contentResolver.query(ExtDeviceInfoTable.contentUri,
                    null, "number=? ", new String[] { String.valueOf(number) }, null);
            if (cursor != null) {
                // The entry is created as soon as a cursor exists. A number with no row therefore
                // returns a freshly constructed ExtDeviceInfoEntry rather than null. Null comes
                // back only when the query gives no cursor, so a null check alone will not detect
                // a missing row.
                item = new ExtDeviceInfoEntry();
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // This replaces the entry created just above with another new one before it is
                    // filled; the first object is simply dropped.
                    item = new ExtDeviceInfoEntry();
                    // _id int (INDEX=0)
                    item.rowId = cursor.getInt(0);
                    // number int (INDEX=1)
                    item.number = cursor.getInt(1);
                    // base_number int (INDEX=2)
                    item.baseNumber = cursor.getInt(2);
                    // device_name text (INDEX=3)
                    item.deviceName = cursor.getString(3);
                    // device_kind int (INDEX=4)
                    item.deviceKind = cursor.getInt(4);
                    // location_id int (INDEX=5)
                    item.locationId = cursor.getInt(5);
                    // ip_address text (INDEX=6)
                    item.ipAddress = cursor.getString(6);
                    // mac_address text (INDEX=7)
                    item.macAddress = cursor.getString(7);
                    // viana_id text (INDEX=8)
                    item.vianaId = cursor.getString(8);
                    // certificate text (INDEX=9)
                    item.certificate = cursor.getString(9);
                    // auto_login int (INDEX=10)
                    item.autoLogin = cursor.getInt(10);
                    // login_password text (INDEX=11)
                    item.loginPassword = cursor.getString(11);
                    // initial_setting_state int (INDEX=12)
                    item.initialSettingState = cursor.getInt(12);
                    // mtu_setting int (INDEX=13)
                    item.mtuSetting = cursor.getInt(13);
                    // fast_reconnect int (INDEX=14)
                    item.fastReconnect = cursor.getInt(14);
                    // remote_address text (INDEX=15)
                    item.remoteAddress = cursor.getString(15);
                    // remote_port_1 int (INDEX=16)
                    item.remotePort1 = cursor.getInt(16);
                    // remote_port_2 int (INDEX=17)
                    item.remotePort2 = cursor.getInt(17);
                    // remote_port_3 int (INDEX=18)
                    item.remotePort3 = cursor.getInt(18);
                    // local_port_1 int (INDEX=19)
                    item.localPort1 = cursor.getInt(19);
                    // local_port_2 int (INDEX=20)
                    item.localPort2 = cursor.getInt(20);
                    // local_port_3 int (INDEX=21)
                    item.localPort3 = cursor.getInt(21);
                    // set_registration_id int (INDEX=22)
                    item.setRegistrationId = cursor.getInt(22);
                    // firmware_update_display text (INDEX=23)
                    item.firmwareUpdateDisplay = cursor.getString(23);
                    // user_name text (INDEX=24)
                    item.userName = cursor.getString(24);
                    // list_softkey int (INDEX=25)
                    item.listSoftkey = cursor.getInt(25);
                    // forwarding_place int (INDEX=26)
                    item.forwardingPlace = cursor.getInt(26);
                    // smartphone_name text (INDEX=27)
                    item.smartphoneName = cursor.getString(27);
                    // device_no int (INDEX=28)
                    item.deviceNo = cursor.getInt(28);
                    // bitrate_display int (INDEX=29)
                    item.bitrateDisplay = cursor.getInt(29);
                } else {
                    // On zero rows the unfilled entry from above is what gets returned after this
                    // warning.
                    DataManagerLogger.logWarning(TAG, "0102", "getSecurityExtDeviceInfo", buildNumberLogArgs(number), "Cursor.getCount result is 0.");
                }
                cursor.close();
                return item;
            } else {
                DataManagerLogger.logError(TAG, "0103", "getSecurityExtDeviceInfo", buildNumberLogArgs(number), "Cursor is null.");
                // Unlike the zero-row path, this returns null, so callers can see whether the
                // query itself failed or the number was simply absent.
                return null;
            }
        } catch (NullPointerException npe) {
            // Reading the fixed indexes can fail when the projected row has fewer columns than
            // expected. That surfaces in the CursorIndexOutOfBoundsException handler below, where
            // it is rethrown with its own log entry.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "NullPointerException", "getSecurityExtDeviceInfo", buildNumberLogArgs(number), "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(npe.toString());
        } catch (IllegalArgumentException iae) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "IllegalArgumentException", "getSecurityExtDeviceInfo", buildNumberLogArgs(number), "Projection argument of query is null.");
            throw new IllegalArgumentException(iae.toString());
        } catch (SQLiteException sqlitee) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "SQLiteException", "getSecurityExtDeviceInfo", buildNumberLogArgs(number), "Column name of projection or selection is not exist.");
            throw new SQLiteException(sqlitee.toString());
        } catch (CursorIndexOutOfBoundsException cioobe) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "CursorIndexOutOfBoundsException", "getSecurityExtDeviceInfo", buildNumberLogArgs(number), "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(cioobe.toString());
        }
    }

    /**
     * SecurityExtDeviceInfoを追加する。
     * 追加可能な行にaddDataの内容をセットして、更新後のデータを返却する。
     * 追加可能な行が存在しない場合はnullを返却する。
     * @param contentResolver
     * @param deviceKind 追加対象のdeviceKind
     * @param baseNumber 追加対象の接続先
     * @param addData 追加しようとするデータ
     * @return 追加結果 失敗時null
     */
    public static ExtDeviceInfoEntry addSecurityExtDeviceInfo(ContentResolver contentResolver,
            int deviceKind, int baseNumber, ExtDeviceInfoEntry addData) {
        // 入力値チェック
        if (deviceKind != addData.deviceKind
                || baseNumber != addData.baseNumber
                || "".equals(addData.macAddress)) {
            // Reached when deviceKind or baseNumber differ from the fields inside addData, or when
            // addData.macAddress equals "". A null macAddress passes, because "".equals(null) is
            // false. A null addData throws NullPointerException while the condition is evaluated,
            // and nothing in this method catches it.
            throw new IllegalArgumentException("Please check the argument.[deviceKind, baseNumber, data]");
        }

        // Only the free row's _id is used from here on. The update below is keyed by _id, and
        // addData.number is never written, so the device takes the number already stored in that
        // row.
        int addNumber = getAdditionalId(contentResolver, baseNumber, deviceKind);
        // getAdditionalId returns -1 when deviceKind is -1, when baseNumber is -2, or when no row
        // of this kind matches its free-row conditions. In each case nothing is written, an error
        // is logged with addData's toString, and null is returned.
        if (addNumber == -1) {
            DataManagerLogger.logError(TAG, "0104", "addSecurityExtDeviceInfo", new String[] { "data[" + addData + "]" }, "Additional possible point is not exist.");
            return null;
        }

        // デバイス名がセットされていない場合は既定のカメラ名をセットする
        String deviceName = addData.deviceName;
        // addData.deviceName must not be null, or equals throws a NullPointerException that no
        // handler here catches. Only device kind 1 with an empty name gets the default name from
        // the string resource; other kinds keep the empty name. The resolved name is written to
        // the table, and addData itself is left unchanged.
        if (deviceName.equals("")
                && (addData.deviceKind == 1)) {
            // The resource string is read through ModelInterface's application context, so this
            // line depends on that context being available when a kind-1 device is added with an
            // empty name.
            deviceName = ModelInterface.getInstance().getAppContext().getString(R.string.hdcam_hd_camera);
        }

        // device_kind, number and forwarding_place are not among these values, so the chosen row
        // keeps its stored contents for them. device_kind already matches, because the free row
        // was picked by kind.
        ContentValues value = new ContentValues();
        // base_number
        value.put("base_number", addData.baseNumber);
        // device_name
        value.put("device_name", deviceName);
        // location_id
        value.put("location_id", addData.locationId);
        // ip_address
        value.put("ip_address", addData.ipAddress);
        // mac_address
        value.put("mac_address", addData.macAddress);
        // viana_id
        value.put("viana_id", addData.vianaId);
        // certificate
        value.put("certificate", addData.certificate);
        // auto_login
        value.put("auto_login", addData.autoLogin);
        // login_password
        value.put("login_password", addData.loginPassword);
        // initial_setting_state
        value.put("initial_setting_state", addData.initialSettingState);
        // mtu_setting
        value.put("mtu_setting", addData.mtuSetting);
        // fast_reconnect
        value.put("fast_reconnect", addData.fastReconnect);
        // remote_address
        value.put("remote_address", addData.remoteAddress);
        // remote_port_1
        value.put("remote_port_1", addData.remotePort1);
        // remote_port_2
        value.put("remote_port_2", addData.remotePort2);
        // remote_port_3
        value.put("remote_port_3", addData.remotePort3);
        // local_port_1
        value.put("local_port_1", addData.localPort1);
        // local_port_2
        value.put("local_port_2", addData.localPort2);
        // local_port_3
        value.put("local_port_3", addData.localPort3);
        // set_registration_id
        value.put("set_registration_id", addData.setRegistrationId);
        // firmware_update_display
        value.put("firmware_update_display", addData.firmwareUpdateDisplay);
        // user_name
        value.put("user_name", addData.userName);
        // list_softkey
        int listSoftkey = getMaxListSoftkey(contentResolver) + 1;
        // list_softkey is not taken from addData: it is one more than the largest list_softkey
        // stored in any row of the table, including the free row being filled. Example: stored
        // values 0, 2 and 5 give 6. When getMaxListSoftkey returns -1 (no cursor or no row), the
        // value written is 0.
        value.put("list_softkey", listSoftkey);
        // smartphone_name
        value.put("smartphone_name", addData.smartphoneName);
        // device_no
        value.put("device_no", addData.deviceNo);
        // bitrate_display
        value.put("bitrate_display", addData.bitrateDisplay);

        // SecurityExtDeviceInfoを更新
        int updateRows = contentResolver.update(ExtDeviceInfoTable.contentUri,
                value, "_id=?", new String[] { String.valueOf(addNumber) });
        // The update selects by _id, which matches at most one row. Any count other than 1 returns
        // null without a log entry, and addData is never modified on either path.
        if (updateRows == 1) {
            // Rereading by _id returns what was actually stored. That includes number, device_kind
            // and forwarding_place kept from the free row and the computed list_softkey, none of
            // which are echoed from addData.
            return getSecurityExtDeviceInfoById(contentResolver, addNumber);
        } else {
            return null;
        }
    }

    /**
     * MACアドレスが一致するSecurityExtDeviceInfoを取得する。
     * @param contentResolver ContentResolver
     * @param macAddress 取得対象のMACアドレス
     * @return 取得データ
     */
    public static ExtDeviceInfoEntry getSecurityExtDeviceInfoByMacAddress(ContentResolver contentResolver, String macAddress) {
        // 入力値チェック
        if (null == macAddress) {
            // 入力値がnullの場合は無処理
            return null;
        }
        // An empty input returns before the table is read. The list read below holds only rows
        // whose mac_address is unequal to "", so an empty input could never match there anyway.
        if (macAddress.equals("")) {
            // 入力値が空文字の場合も無処理
            return null;
        }
        ExtDeviceInfoEntry ret = null;

        // 全SecurityExtDeviceInfoデータを取得
        List<ExtDeviceInfoEntry> devices = getAllSecurityExtDeviceInfos(contentResolver);
        // getAllSecurityExtDeviceInfos returns null rather than an empty list when no row
        // qualifies. This check is therefore the "no devices" case, and it returns null without
        // logging anything further here.
        if (devices == null) {
            // 該当機器なし
            return null;
        }

        //MacAddress一致検索
        for (ExtDeviceInfoEntry device : devices) {
            // macAddress is not null here, because the list only holds rows whose mac_address
            // compared unequal to the empty string, a test a NULL value fails. The match is exact
            // and case-sensitive, and the first match in cursor order wins.
            if (device.macAddress.equals(macAddress)) {
                // The first match is kept and the loop stops. Any later row with the same MAC
                // address is not looked at.
                ret = device;
                break;
            }
        }

        // ret is still null when the loop ends without a match, so all three failure cases give
        // the caller the same null.
        return ret;
    }

    /**
     * 指定したnumberの文字列カラムを取得する。
     * @param contentResolver
     * @param number 取得対象のnumber
     * @param columnName 取得対象のカラム名
     * @return 取得データ
     */
    public static String getStringValueByNumber(ContentResolver contentResolver, int number, String columnName) {
        // Passing null as the default means the result is null both when no row has this number
        // and when the query returns no cursor.
        return getStringValueOrDefault(contentResolver, number, columnName, null);
    }

    /**
     * SecurityExtDeviceInfoの文字列カラムデータを取得する。
     * @param contentResolver
     * @param number SecurityExtDeviceInfoテーブルのnumberの値
     * @param columnName データを取得するカラム名
     * @param defaultValue 取得できない場合に返却する規定値
     * @return 取得データ もしくは規定値
     */
    public static String getStringValueOrDefault(ContentResolver contentResolver, int number, String columnName, String defaultValue) {
        Cursor cursor = null;
        // Starting from the caller's default lets the zero-row path fall through to return it
        // after the warning, just as the integer reader does.
        String value = defaultValue;
        try {
            // Only columnName is projected, so getString reads index 0. When several rows share
            // the number, the first row in provider order supplies the value.
            cursor = contentResolver.query(ExtDeviceInfoTable.contentUri,
                    new String[] { columnName }, "number=?", new String[] { String.valueOf(number) }, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(0);
                } else {
                    DataManagerLogger.logWarning(TAG, "0102", "getString", buildColumnLogArgs(number, columnName), "Cursor.getCount result is 0.");
                }
                cursor.close();
                // On the found path the stored text is returned even when it differs from
                // defaultValue only in being empty. The default is used only when no row matched.
                return value;
            } else {
                DataManagerLogger.logError(TAG, "0103", "getString", buildColumnLogArgs(number, columnName), "Cursor is null.");
                return defaultValue;
            }
        } catch (NullPointerException npe) {
            // Same close, log and rethrow pattern, logged under "getString" with the number and
            // column name.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "NullPointerException", "getString", buildColumnLogArgs(number, columnName), "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(npe.toString());
        } catch (IllegalArgumentException iae) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "IllegalArgumentException", "getString", buildColumnLogArgs(number, columnName), "Projection argument of query is null.");
            throw new IllegalArgumentException(iae.toString());
        } catch (SQLiteException sqlitee) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "SQLiteException", "getString", buildColumnLogArgs(number, columnName), "Column name of projection or selection is not exist.");
            throw new SQLiteException(sqlitee.toString());
        } catch (CursorIndexOutOfBoundsException cioobe) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "CursorIndexOutOfBoundsException", "getString", buildColumnLogArgs(number, columnName), "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(cioobe.toString());
        }
    }

    /**
     * MACアドレスが設定されている全SecurityExtDeviceInfoデータを取得する。
     * @param contentResolver
     * @return SecurityExtDeviceInfoデータリスト
     */
    public static List<ExtDeviceInfoEntry> getAllSecurityExtDeviceInfos(ContentResolver contentResolver) {
        List<ExtDeviceInfoEntry> infos = null;
        Cursor cursor = null;

        try {
            // Every column is selected for each row whose mac_address is unequal to "", and SQL
            // NULL also fails that test. No sort order is passed, so the list follows whatever
            // order the provider returns.
            cursor = contentResolver.query(ExtDeviceInfoTable.contentUri, null, "mac_address<>? ", new String[] { "" }, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The list is created only once at least one row exists, so a non-null result
                    // is never empty.
                    infos = new ArrayList<ExtDeviceInfoEntry>();
                    // do-while is used because moveToFirst has already placed the cursor on a row.
                    // The loop stops when moveToNext returns false after the last row.
                    do {
                        ExtDeviceInfoEntry item = new ExtDeviceInfoEntry();
                        // _id int (INDEX=0)
                        item.rowId = cursor.getInt(0);
                        // number int (INDEX=1)
                        item.number = cursor.getInt(1);
                        // base_number int (INDEX=2)
                        item.baseNumber = cursor.getInt(2);
                        // device_name text (INDEX=3)
                        item.deviceName = cursor.getString(3);
                        // device_kind int (INDEX=4)
                        item.deviceKind = cursor.getInt(4);
                        // location_id int (INDEX=5)
                        item.locationId = cursor.getInt(5);
                        // ip_address text (INDEX=6)
                        item.ipAddress = cursor.getString(6);
                        // mac_address text (INDEX=7)
                        item.macAddress = cursor.getString(7);
                        // viana_id text (INDEX=8)
                        item.vianaId = cursor.getString(8);
                        // certificate text (INDEX=9)
                        item.certificate = cursor.getString(9);
                        // auto_login int (INDEX=10)
                        item.autoLogin = cursor.getInt(10);
                        // login_password text (INDEX=11)
                        item.loginPassword = cursor.getString(11);
                        // initial_setting_state int (INDEX=12)
                        item.initialSettingState = cursor.getInt(12);
                        // mtu_setting int (INDEX=13)
                        item.mtuSetting = cursor.getInt(13);
                        // fast_reconnect int (INDEX=14)
                        item.fastReconnect = cursor.getInt(14);
                        // remote_address text (INDEX=15)
                        item.remoteAddress = cursor.getString(15);
                        // remote_port_1 int (INDEX=16)
                        item.remotePort1 = cursor.getInt(16);
                        // remote_port_2 int (INDEX=17)
                        item.remotePort2 = cursor.getInt(17);
                        // remote_port_3 int (INDEX=18)
                        item.remotePort3 = cursor.getInt(18);
                        // local_port_1 int (INDEX=19)
                        item.localPort1 = cursor.getInt(19);
                        // local_port_2 int (INDEX=20)
                        item.localPort2 = cursor.getInt(20);
                        // local_port_3 int (INDEX=21)
                        item.localPort3 = cursor.getInt(21);
                        // set_registration_id int (INDEX=22)
                        item.setRegistrationId = cursor.getInt(22);
                        // firmware_update_display text (INDEX=23)
                        item.firmwareUpdateDisplay = cursor.getString(23);
                        // user_name text (INDEX=24)
                        item.userName = cursor.getString(24);
                        // list_softkey int (INDEX=25)
                        item.listSoftkey = cursor.getInt(25);
                        // forwarding_place int (INDEX=26)
                        item.forwardingPlace = cursor.getInt(26);
                        // smartphone_name text (INDEX=27)
                        item.smartphoneName = cursor.getString(27);
                        // device_no int (INDEX=28)
                        item.deviceNo = cursor.getInt(28);
                        // bitrate_display int (INDEX=29)
                        item.bitrateDisplay = cursor.getInt(29);

                        // Each row gets its own entry object, so entries in the returned list
                        // share no state with one another or with the cursor, which is closed
                        // below.
                        infos.add(item);
                    } while (cursor.moveToNext());
                } else {
                    // The log arguments are null because this method takes no selection parameters
                    // to report.
                    DataManagerLogger.logWarning(TAG, "0102", "getSecurityExtDeviceInfo", null, "Cursor.getCount result is 0.");
                    // Zero rows yields null, not an empty list.
                    // getSecurityExtDeviceInfoByMacAddress depends on this when it tests for null.
                    infos = null;
                }
                cursor.close();
                return infos;
            } else {
                DataManagerLogger.logError(TAG, "0103", "getSecurityExtDeviceInfo", null, "Cursor is null.");
                return null;
            }
        } catch (NullPointerException npe) {
            // Same close, log and rethrow pattern, with no parameters to log.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "NullPointerException", "getSecurityExtDeviceInfo", null, "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(npe.toString());
        } catch (IllegalArgumentException iae) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "IllegalArgumentException", "getSecurityExtDeviceInfo", null, "Projection argument of query is null.");
            throw new IllegalArgumentException(iae.toString());
        } catch (SQLiteException sqlitee) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "SQLiteException", "getSecurityExtDeviceInfo", null, "Column name of projection or selection is not exist.");
            throw new SQLiteException(sqlitee.toString());
        } catch (CursorIndexOutOfBoundsException cioobe) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "CursorIndexOutOfBoundsException", "getSecurityExtDeviceInfo", null, "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(cioobe.toString());
        }
    }

    /**
     * 指定したdeviceKindのSecurityExtDeviceInfoを取得する。
     *
     * @param contentResolver
     * @param deviceKind 取得対象のdeviceKind
     * @param hubExists trueの場合はinitial_setting_stateで絞り込まない
     * @return 取得データ
     */
    public static List<ExtDeviceInfoEntry> getSecurityExtDeviceInfosByDeviceKind(ContentResolver contentResolver, int deviceKind, boolean hubExists) {
        List<ExtDeviceInfoEntry> infos = null;
        Cursor cursor = null;
        try {
            // Example: deviceKind 1 with hubExists true queries "device_kind=? AND mac_address<>?
            // " with {"1",""}. With hubExists false the query adds initial_setting_state<>? with
            // "3", so rows whose state is 3 are left out. In both branches rows whose mac_address
            // equals "" or is NULL are excluded.
            if (hubExists) {
                // MACアドレスが設定されているデバイスに絞込を行う場合
                cursor = contentResolver.query(ExtDeviceInfoTable.contentUri,
                        null, "device_kind=? AND mac_address<>? ",
                        new String[] { String.valueOf(deviceKind), "" }, null);
            } else {
                // さらにinitial_setting_stateが3以外のデバイスに絞込を行う場合
                cursor = contentResolver.query(ExtDeviceInfoTable.contentUri,
                        null, "device_kind=? AND initial_setting_state<>? AND mac_address<>? ",
                        new String[] { String.valueOf(deviceKind), String.valueOf(3), "" }, null);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // As in the other list readers, the list exists only when at least one row
                    // matched.
                    infos = new ArrayList<ExtDeviceInfoEntry>();
                    do {
                        ExtDeviceInfoEntry item = new ExtDeviceInfoEntry();
                        // _id int (INDEX=0)
                        item.rowId = cursor.getInt(0);
                        // number int (INDEX=1)
                        item.number = cursor.getInt(1);
                        // base_number int (INDEX=2)
                        item.baseNumber = cursor.getInt(2);
                        // device_name text (INDEX=3)
                        item.deviceName = cursor.getString(3);
                        // device_kind int (INDEX=4)
                        item.deviceKind = cursor.getInt(4);
                        // location_id int (INDEX=5)
                        item.locationId = cursor.getInt(5);
                        // ip_address text (INDEX=6)
                        item.ipAddress = cursor.getString(6);
                        // mac_address text (INDEX=7)
                        item.macAddress = cursor.getString(7);
                        // viana_id text (INDEX=8)
                        item.vianaId = cursor.getString(8);
                        // certificate text (INDEX=9)
                        item.certificate = cursor.getString(9);
                        // auto_login int (INDEX=10)
                        item.autoLogin = cursor.getInt(10);
                        // login_password text (INDEX=11)
                        item.loginPassword = cursor.getString(11);
                        // initial_setting_state int (INDEX=12)
                        item.initialSettingState = cursor.getInt(12);
                        // mtu_setting int (INDEX=13)
                        item.mtuSetting = cursor.getInt(13);
                        // fast_reconnect int (INDEX=14)
                        item.fastReconnect = cursor.getInt(14);
                        // remote_address text (INDEX=15)
                        item.remoteAddress = cursor.getString(15);
                        // remote_port_1 int (INDEX=16)
                        item.remotePort1 = cursor.getInt(16);
                        // remote_port_2 int (INDEX=17)
                        item.remotePort2 = cursor.getInt(17);
                        // remote_port_3 int (INDEX=18)
                        item.remotePort3 = cursor.getInt(18);
                        // local_port_1 int (INDEX=19)
                        item.localPort1 = cursor.getInt(19);
                        // local_port_2 int (INDEX=20)
                        item.localPort2 = cursor.getInt(20);
                        // local_port_3 int (INDEX=21)
                        item.localPort3 = cursor.getInt(21);
                        // set_registration_id int (INDEX=22)
                        item.setRegistrationId = cursor.getInt(22);
                        // firmware_update_display text (INDEX=23)
                        item.firmwareUpdateDisplay = cursor.getString(23);
                        // user_name text (INDEX=24)
                        item.userName = cursor.getString(24);
                        // list_softkey int (INDEX=25)
                        item.listSoftkey = cursor.getInt(25);
                        // forwarding_place int (INDEX=26)
                        item.forwardingPlace = cursor.getInt(26);
                        // smartphone_name text (INDEX=27)
                        item.smartphoneName = cursor.getString(27);
                        // device_no int (INDEX=28)
                        item.deviceNo = cursor.getInt(28);
                        // bitrate_display int (INDEX=29)
                        item.bitrateDisplay = cursor.getInt(29);

                        // Rows are appended in cursor order; no sort order was requested.
                        infos.add(item);
                    } while (cursor.moveToNext());
                } else {
                    // infos is still null on this path, so zero matching rows returns null after
                    // the warning, just as a null cursor does.
                    DataManagerLogger.logWarning(TAG, "0102", "getSecurityExtDeviceInfoFromDeviceKind", buildDeviceKindLogArgs(deviceKind), "Cursor.getCount result is 0.");
                }
                cursor.close();
                return infos;
            } else {
                DataManagerLogger.logError(TAG, "0103", "getSecurityExtDeviceInfoFromDeviceKind", buildDeviceKindLogArgs(deviceKind), "Cursor is null.");
                return null;
            }
        } catch (NullPointerException npe) {
            // Same close, log and rethrow pattern, logged under
            // "getSecurityExtDeviceInfoFromDeviceKind" with deviceKind.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "NullPointerException", "getSecurityExtDeviceInfoFromDeviceKind", buildDeviceKindLogArgs(deviceKind), "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(npe.toString());
        } catch (IllegalArgumentException iae) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "IllegalArgumentException", "getSecurityExtDeviceInfoFromDeviceKind", buildDeviceKindLogArgs(deviceKind), "Projection argument of query is null.");
            throw new IllegalArgumentException(iae.toString());
        } catch (SQLiteException sqlitee) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "SQLiteException", "getSecurityExtDeviceInfoFromDeviceKind", buildDeviceKindLogArgs(deviceKind), "Column name of projection or selection is not exist.");
            throw new SQLiteException(sqlitee.toString());
        } catch (CursorIndexOutOfBoundsException cioobe) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "CursorIndexOutOfBoundsException", "getSecurityExtDeviceInfoFromDeviceKind", buildDeviceKindLogArgs(deviceKind), "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(cioobe.toString());
        }
    }

    /**
     * SecurityExtDeviceInfoデータに対してDeviceKindを更新する。
     * @param contentResolver
     * @param deviceKind 更新対象のSecurityExtDeviceInfoデータのデバイス種別
     * @param number 更新対象のSecurityExtDeviceInfoデータの内部識別番号
     * @return true:成功 false:失敗
     */
    public static boolean updateSecurityExtDeviceInfoKind(ContentResolver contentResolver, int deviceKind, int number) {
        // 更新データのベースナンバーを-2にする
        ExtDeviceInfoEntry updateData = new ExtDeviceInfoEntry();
        // Builds a fresh entry carrying only deviceKind, baseNumber -2 and number. Every other
        // field is whatever a newly constructed ExtDeviceInfoEntry holds.
        // updateSecurityExtDeviceInfo then writes all of those fields over the row with this
        // number.
        updateData.deviceKind = deviceKind;
        // -2 is the base_number value getAdditionalId searches for. The row can be picked as a
        // free row again only if its device_kind and mac_address also meet that method's
        // conditions.
        updateData.baseNumber = -2;
        updateData.number = number;
        // All three arguments equal the entry's own fields, so the guard inside always lets the
        // update proceed. device_kind is not among the values that method writes, so the row's
        // stored device_kind stays as it was. If the new entry's deviceName is null, the name
        // check there throws NullPointerException, which is logged and rethrown.
        return updateSecurityExtDeviceInfo(contentResolver, deviceKind, updateData.baseNumber, number, updateData);
    }

    /**
     * SecurityExtDeviceInfoデータを更新する。
     * @param contentResolver ContentResolver
     * @param deviceKind 識別されたデバイス種別
     * @param base_number 更新対象のSecurityExtDeviceInfoデータのベースナンバー
     * @param number 更新対象のSecurityExtDeviceInfoデータの内部識別番号
     * @param data　更新データ
     * @return true:成功 false:失敗
     */
    public static boolean updateSecurityExtDeviceInfo(ContentResolver contentResolver,
              int deviceKind, int base_number, int number, ExtDeviceInfoEntry data) {
        try {
            // deviceKind、base_number、numberのいずれもデータと一致しない場合は更新しない
            if ((deviceKind != data.deviceKind && base_number != data.baseNumber && number != data.number)) {
                // The guard returns false only when all three arguments differ from data's fields.
                // A match on any one lets the update run. Example: deviceKind 1 with
                // data.deviceKind 1 proceeds even when both base_number and number differ. The row
                // written is chosen by the number argument, not by data.number.
                return false;
            }

            // デバイス名がセットされていない場合は既定のカメラ名をセットする
            String deviceName = data.deviceName;
            // data.deviceName must not be null. A null name or a null data throws
            // NullPointerException here, which the handler below logs with the message
            // "ContentResolver is null." before rethrowing.
            if (deviceName.equals("")
                    && (data.deviceKind == 1)) {
                deviceName = ModelInterface.getInstance().getAppContext().getString(R.string.hdcam_hd_camera);
            }

            // device_kind, number and forwarding_place are not in these values, so the row keeps
            // its stored contents for them. list_softkey is taken from data as given, not
            // recomputed as it is when adding.
            ContentValues value = new ContentValues();
            // base_number
            value.put("base_number", data.baseNumber);
            // device_name
            value.put("device_name", deviceName);
            // location_id
            value.put("location_id", data.locationId);
            // ip_address
            value.put("ip_address", data.ipAddress);
            // mac_address
            value.put("mac_address", data.macAddress);
            // viana_id
            value.put("viana_id", data.vianaId);
            // certificate
            value.put("certificate", data.certificate);
            // auto_login
            value.put("auto_login", data.autoLogin);
            // login_password
            value.put("login_password", data.loginPassword);
            // initial_setting_state
            value.put("initial_setting_state", data.initialSettingState);
            // mtu_setting
            value.put("mtu_setting", data.mtuSetting);
            // fast_reconnect
            value.put("fast_reconnect", data.fastReconnect);
            // remote_address
            value.put("remote_address", data.remoteAddress);
            // remote_port_1
            value.put("remote_port_1", data.remotePort1);
            // remote_port_2
            value.put("remote_port_2", data.remotePort2);
            // remote_port_3
            value.put("remote_port_3", data.remotePort3);
            // local_port_1
            value.put("local_port_1", data.localPort1);
            // local_port_2
            value.put("local_port_2", data.localPort2);
            // local_port_3
            value.put("local_port_3", data.localPort3);
            // set_registration_id
            value.put("set_registration_id", data.setRegistrationId);
            // firmware_update_display
            value.put("firmware_update_display", data.firmwareUpdateDisplay);
            // user_name
            value.put("user_name", data.userName);
            // list_softkey
            value.put("list_softkey", data.listSoftkey);
            // smartphone_name
            value.put("smartphone_name", data.smartphoneName);
            // device_no
            value.put("device_no", data.deviceNo);
            // bitrate_display
            value.put("bitrate_display", data.bitrateDisplay);

            // SecurityExtDeviceInfoを更新
            int updateRows = contentResolver.update(ExtDeviceInfoTable.contentUri,
                    value, "number=?", new String[] { String.valueOf(number) });

            // True only when exactly one row carries this number. With no matching row the result
            // is false and nothing changed. With two rows sharing the number, both are overwritten
            // and the result is still false.
            return (updateRows == 1);
        } catch (NullPointerException npe) {
            // No cursor is opened in this method, so the handlers only log and rethrow.
            // CursorIndexOutOfBoundsException is not caught because no row is read.
            DataManagerLogger.logError(TAG, "NullPointerException", "setSecurityExtDeviceInfo", buildNumberLogArgs(number), "ContentResolver is null.");
            throw new NullPointerException(npe.toString());
        } catch (IllegalArgumentException iae) {
            DataManagerLogger.logError(TAG, "IllegalArgumentException", "setSecurityExtDeviceInfo", buildNumberLogArgs(number), "Projection argument of query is null.");
            throw new IllegalArgumentException(iae.toString());
        } catch (SQLiteException sqlitee) {
            DataManagerLogger.logError(TAG, "SQLiteException", "setSecurityExtDeviceInfo", buildNumberLogArgs(number), "Column name of projection or selection is not exist.");
            throw new SQLiteException(sqlitee.toString());
        }
    }

    /**
     * テーブル全行に対して任意の整数カラムに任意の値を設定する。
     * @param contentResolver ContentResolver
     * @param columnName 値を更新したいカラム名
     * @param data　設定値
     * @return true:更新行数が1の場合 false:それ以外
     */
    public static boolean setIntForAllRows(ContentResolver contentResolver, String columnName, int data) {
        try {
            ContentValues value = new ContentValues();
            // columnName is not checked here, unlike setIntColumnByNumber, so device_kind, number
            // and base_number can all be overwritten through this method.
            value.put(columnName, data);

            // A null selection with null arguments matches every row in the table.
            int updateRows = contentResolver.update(ExtDeviceInfoTable.contentUri,
                    value, null, null);
            // The result reports only whether exactly one row changed. Example: with three rows
            // all three are updated and false is returned. False therefore does not mean nothing
            // was written.
            return (updateRows == 1);
        } catch (NullPointerException npe) {
            // No cursor exists here either, so each handler logs the column name and value and
            // rethrows a new exception of the same type.
            DataManagerLogger.logError(TAG, "NullPointerException", "setIntToAll", new String[] { "columnName[" + columnName + "]", "value[" + data + "]" }, "ContentResolver is null.");
            throw new NullPointerException(npe.toString());
        } catch (IllegalArgumentException iae) {
            DataManagerLogger.logError(TAG, "IllegalArgumentException", "setIntToAll", new String[] { "columnName[" + columnName + "]", "value[" + data + "]" }, "Projection argument of query is null.");
            throw new IllegalArgumentException(iae.toString());
        } catch (SQLiteException sqlitee) {
            DataManagerLogger.logError(TAG, "SQLiteException", "setIntToAll", new String[] { "columnName[" + columnName + "]", "value[" + data + "]" }, "Column name of projection or selection is not exist.");
            throw new SQLiteException(sqlitee.toString());
        }
    }

    /**
     * idからSecurityExtDeviceInfoを取得する。
     * @param contentResolver ContentResolver
     * @param id 取得対象のid
     * @return 取得データ カーソルが取得できない場合null
     */
    public static ExtDeviceInfoEntry getSecurityExtDeviceInfoById(ContentResolver contentResolver, int id) {
        ExtDeviceInfoEntry item = null;
        Cursor cursor = null;
        try {
            // _id is the value getAdditionalId returns, and addSecurityExtDeviceInfo rereads the
            // filled row through this method. Every column is copied by position, exactly as in
            // the number-based reader.
            cursor = contentResolver.query(ExtDeviceInfoTable.contentUri,
                    null, "_id=? ", new String[] { String.valueOf(id) }, null);
            if (cursor != null) {
                // As in the number-based reader, an entry exists as soon as the cursor does. An
                // _id with no row returns an unfilled entry, and null means only that no cursor
                // was obtained.
                item = new ExtDeviceInfoEntry();
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // This second construction replaces the first entry before it is filled; the
                    // first object is dropped.
                    item = new ExtDeviceInfoEntry();
                    // _id int (INDEX=0)
                    item.rowId = cursor.getInt(0);
                    // number int (INDEX=1)
                    item.number = cursor.getInt(1);
                    // base_number int (INDEX=2)
                    item.baseNumber = cursor.getInt(2);
                    // device_name text (INDEX=3)
                    item.deviceName = cursor.getString(3);
                    // device_kind int (INDEX=4)
                    item.deviceKind = cursor.getInt(4);
                    // location_id int (INDEX=5)
                    item.locationId = cursor.getInt(5);
                    // ip_address text (INDEX=6)
                    item.ipAddress = cursor.getString(6);
                    // mac_address text (INDEX=7)
                    item.macAddress = cursor.getString(7);
                    // viana_id text (INDEX=8)
                    item.vianaId = cursor.getString(8);
                    // certificate text (INDEX=9)
                    item.certificate = cursor.getString(9);
                    // auto_login int (INDEX=10)
                    item.autoLogin = cursor.getInt(10);
                    // login_password text (INDEX=11)
                    item.loginPassword = cursor.getString(11);
                    // initial_setting_state int (INDEX=12)
                    item.initialSettingState = cursor.getInt(12);
                    // mtu_setting int (INDEX=13)
                    item.mtuSetting = cursor.getInt(13);
                    // fast_reconnect int (INDEX=14)
                    item.fastReconnect = cursor.getInt(14);
                    // remote_address text (INDEX=15)
                    item.remoteAddress = cursor.getString(15);
                    // remote_port_1 int (INDEX=16)
                    item.remotePort1 = cursor.getInt(16);
                    // remote_port_2 int (INDEX=17)
                    item.remotePort2 = cursor.getInt(17);
                    // remote_port_3 int (INDEX=18)
                    item.remotePort3 = cursor.getInt(18);
                    // local_port_1 int (INDEX=19)
                    item.localPort1 = cursor.getInt(19);
                    // local_port_2 int (INDEX=20)
                    item.localPort2 = cursor.getInt(20);
                    // local_port_3 int (INDEX=21)
                    item.localPort3 = cursor.getInt(21);
                    // set_registration_id int (INDEX=22)
                    item.setRegistrationId = cursor.getInt(22);
                    // firmware_update_display text (INDEX=23)
                    item.firmwareUpdateDisplay = cursor.getString(23);
                    // user_name text (INDEX=24)
                    item.userName = cursor.getString(24);
                    // list_softkey int (INDEX=25)
                    item.listSoftkey = cursor.getInt(25);
                    // forwarding_place int (INDEX=26)
                    item.forwardingPlace = cursor.getInt(26);
                    // smartphone_name text (INDEX=27)
                    item.smartphoneName = cursor.getString(27);
                    // device_no int (INDEX=28)
                    item.deviceNo = cursor.getInt(28);
                    // bitrate_display int (INDEX=29)
                    item.bitrateDisplay = cursor.getInt(29);
                } else {
                    // The unfilled entry from above is returned after this warning.
                    DataManagerLogger.logWarning(TAG, "0102", "getSecurityExtDeviceInfoFromId", buildIdLogArgs(id), "Cursor.getCount result is 0.");
                }
                cursor.close();
                return item;
            } else {
                DataManagerLogger.logError(TAG, "0103", "getSecurityExtDeviceInfoFromId", buildIdLogArgs(id), "Cursor is null.");
                return null;
            }
        } catch (NullPointerException npe) {
            // Same close, log and rethrow pattern, logged under "getSecurityExtDeviceInfoFromId"
            // with the id.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "NullPointerException", "getSecurityExtDeviceInfoFromId", buildIdLogArgs(id), "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(npe.toString());
        } catch (IllegalArgumentException iae) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "IllegalArgumentException", "getSecurityExtDeviceInfoFromId", buildIdLogArgs(id), "Projection argument of query is null.");
            throw new IllegalArgumentException(iae.toString());
        } catch (SQLiteException sqlitee) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "SQLiteException", "getSecurityExtDeviceInfoFromId", buildIdLogArgs(id), "Column name of projection or selection is not exist.");
            throw new SQLiteException(sqlitee.toString());
        } catch (CursorIndexOutOfBoundsException cioobe) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "CursorIndexOutOfBoundsException", "getSecurityExtDeviceInfoFromId", buildIdLogArgs(id), "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(cioobe.toString());
        }
    }

    /**
     * SecurityExtDeviceInfoの整数型カラムデータを設定する。
     * 'device_kind' or 'number' or 'base_number'を更新対象としている場合は更新を行わずに終了する。
     * @param contentResolver
     * @param number SecurityExtDeviceInfoテーブルのnumberの値
     * @param columnName データを設定するカラム名
     * @param value 設定データ
     * @return true 設定成功
     *          false 設定失敗
     */
    public static boolean setIntColumnByNumber(ContentResolver contentResolver, int number, String columnName, int value) {
        if ("device_kind".equals(columnName)
                || "number".equals(columnName)
                || "base_number".equals(columnName)) {
            // Refused columns return false without logging and without touching the table. The
            // caller sees the same false as for an update that matched no row.
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(columnName, value);
            // Only the named column of rows with this number is written. True only when exactly
            // one row matched; duplicates are all written but return false.
            return contentResolver.update(ExtDeviceInfoTable.contentUri, contentValues, "number=?",
                    new String[] { String.valueOf(number) }) == 1;
        } catch (NullPointerException npe) {
            // No cursor is involved, so the handlers log the number and column and rethrow a new
            // exception of the same type.
            DataManagerLogger.logError(TAG, "NullPointerException", "setInt", buildColumnLogArgs(number, columnName), "ContentResolver is null.");
            throw new NullPointerException(npe.toString());
        } catch (IllegalArgumentException iae) {
            DataManagerLogger.logError(TAG, "IllegalArgumentException", "setInt", buildColumnLogArgs(number, columnName), "Projection argument of query is null.");
            throw new IllegalArgumentException(iae.toString());
        } catch (SQLiteException sqlitee) {
            DataManagerLogger.logError(TAG, "SQLiteException", "setInt", buildColumnLogArgs(number, columnName), "Column name of projection or selection is not exist.");
            throw new SQLiteException(sqlitee.toString());
        }
    }

    /**
     * SecurityExtDeviceInfoの文字列カラムデータを設定する。
     * 'device_kind' or 'number' or 'base_number'を更新対象としている場合は更新を行わずに終了する。
     * @param contentResolver
     * @param number SecurityExtDeviceInfoテーブルのnumberの値
     * @param columnName データを設定するカラム名
     * @param value 設定データ
     * @return true 設定成功
     *          false 設定失敗
     */
    public static boolean setStringColumnByNumber(ContentResolver contentResolver, int number, String columnName, String value) {
        if ("device_kind".equals(columnName)
                || "number".equals(columnName)
                || "base_number".equals(columnName)) {
            // Same refusal as the integer setter: false with no log entry and no write.
            return false;
        }
        try {
            ContentValues value2 = new ContentValues();
            // A null value is stored as SQL NULL through ContentValues.put. After that the row
            // drops out of every query in this class that tests mac_address<>? if the column is
            // mac_address.
            value2.put(columnName, value);

            int updateRows = contentResolver.update(ExtDeviceInfoTable.contentUri,
                    value2, "number=?", new String[] { String.valueOf(number) });
            // As with the integer setter, only a single matched row counts as success.
            return updateRows == 1;
        } catch (NullPointerException npe) {
            DataManagerLogger.logError(TAG, "NullPointerException", "setString", buildColumnLogArgs(number, columnName),
                    "ContentResolver is null.");
            throw new NullPointerException(npe.toString());
        } catch (IllegalArgumentException iae) {
            DataManagerLogger.logError(TAG, "IllegalArgumentException", "setString", buildColumnLogArgs(number, columnName),
                    "Projection argument of query is null.");
            throw new IllegalArgumentException(iae.toString());
        } catch (SQLiteException sqlitee) {
            DataManagerLogger.logError(TAG, "SQLiteException", "setString", buildColumnLogArgs(number, columnName),
                    "Column name of projection or selection is not exist.");
            throw new SQLiteException(sqlitee.toString());
        }
    }

    /**
     * 指定したbaseNumberのSecurityExtDeviceInfoを取得する。
     * @param contentResolver
     * @param baseNumber 取得対象のbaseNumber
     * @return 取得データ
     */
    public static List<ExtDeviceInfoEntry> getSecurityExtDeviceInfosByBaseNumber(ContentResolver contentResolver, int baseNumber) {
        List<ExtDeviceInfoEntry> infos = null;
        Cursor cursor = null;
        try {
            // Unlike the other list readers, this query applies no mac_address filter. Rows whose
            // mac_address equals "" are returned too, for example the rows getAdditionalId treats
            // as free when baseNumber is -2.
            cursor = contentResolver.query(ExtDeviceInfoTable.contentUri,
                    null, "base_number=? ", new String[] { String.valueOf(baseNumber) }, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The list is created only after a row is known to exist. The loop below
                    // copies columns 0 to 29 for each row, like the other list readers.
                    infos = new ArrayList<ExtDeviceInfoEntry>();
                    do {
                        ExtDeviceInfoEntry item = new ExtDeviceInfoEntry();
                        // _id int (INDEX=0)
                        item.rowId = cursor.getInt(0);
                        // number int (INDEX=1)
                        item.number = cursor.getInt(1);
                        // base_number int (INDEX=2)
                        item.baseNumber = cursor.getInt(2);
                        // device_name text (INDEX=3)
                        item.deviceName = cursor.getString(3);
                        // device_kind int (INDEX=4)
                        item.deviceKind = cursor.getInt(4);
                        // location_id int (INDEX=5)
                        item.locationId = cursor.getInt(5);
                        // ip_address text (INDEX=6)
                        item.ipAddress = cursor.getString(6);
                        // mac_address text (INDEX=7)
                        item.macAddress = cursor.getString(7);
                        // viana_id text (INDEX=8)
                        item.vianaId = cursor.getString(8);
                        // certificate text (INDEX=9)
                        item.certificate = cursor.getString(9);
                        // auto_login int (INDEX=10)
                        item.autoLogin = cursor.getInt(10);
                        // login_password text (INDEX=11)
                        item.loginPassword = cursor.getString(11);
                        // initial_setting_state int (INDEX=12)
                        item.initialSettingState = cursor.getInt(12);
                        // mtu_setting int (INDEX=13)
                        item.mtuSetting = cursor.getInt(13);
                        // fast_reconnect int (INDEX=14)
                        item.fastReconnect = cursor.getInt(14);
                        // remote_address text (INDEX=15)
                        item.remoteAddress = cursor.getString(15);
                        // remote_port_1 int (INDEX=16)
                        item.remotePort1 = cursor.getInt(16);
                        // remote_port_2 int (INDEX=17)
                        item.remotePort2 = cursor.getInt(17);
                        // remote_port_3 int (INDEX=18)
                        item.remotePort3 = cursor.getInt(18);
                        // local_port_1 int (INDEX=19)
                        item.localPort1 = cursor.getInt(19);
                        // local_port_2 int (INDEX=20)
                        item.localPort2 = cursor.getInt(20);
                        // local_port_3 int (INDEX=21)
                        item.localPort3 = cursor.getInt(21);
                        // set_registration_id int (INDEX=22)
                        item.setRegistrationId = cursor.getInt(22);
                        // firmware_update_display text (INDEX=23)
                        item.firmwareUpdateDisplay = cursor.getString(23);
                        // user_name text (INDEX=24)
                        item.userName = cursor.getString(24);
                        // list_softkey int (INDEX=25)
                        item.listSoftkey = cursor.getInt(25);
                        // forwarding_place int (INDEX=26)
                        item.forwardingPlace = cursor.getInt(26);
                        // smartphone_name text (INDEX=27)
                        item.smartphoneName = cursor.getString(27);
                        // device_no int (INDEX=28)
                        item.deviceNo = cursor.getInt(28);
                        // bitrate_display int (INDEX=29)
                        item.bitrateDisplay = cursor.getInt(29);

                        infos.add(item);
                    } while (cursor.moveToNext());
                } else {
                    // infos stays null on zero rows, so null is returned after the warning.
                    DataManagerLogger.logWarning(TAG, "0102", "getSecurityExtDeviceInfoFromBaseNumber", buildBaseNumberLogArgs(baseNumber), "Cursor.getCount result is 0.");
                }
                cursor.close();
                return infos;
            } else {
                DataManagerLogger.logError(TAG, "0103", "getSecurityExtDeviceInfoFromBaseNumber", buildBaseNumberLogArgs(baseNumber), "Cursor is null.");
                return null;
            }
        } catch (NullPointerException npe) {
            // Same close, log and rethrow pattern, logged under
            // "getSecurityExtDeviceInfoFromBaseNumber" with baseNumber.
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "NullPointerException", "getSecurityExtDeviceInfoFromBaseNumber", buildBaseNumberLogArgs(baseNumber), "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(npe.toString());
        } catch (IllegalArgumentException iae) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "IllegalArgumentException", "getSecurityExtDeviceInfoFromBaseNumber", buildBaseNumberLogArgs(baseNumber), "Projection argument of query is null.");
            throw new IllegalArgumentException(iae.toString());
        } catch (SQLiteException sqlitee) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "SQLiteException", "getSecurityExtDeviceInfoFromBaseNumber", buildBaseNumberLogArgs(baseNumber), "Column name of projection or selection is not exist.");
            throw new SQLiteException(sqlitee.toString());
        } catch (CursorIndexOutOfBoundsException cioobe) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "CursorIndexOutOfBoundsException", "getSecurityExtDeviceInfoFromBaseNumber", buildBaseNumberLogArgs(baseNumber), "Column name of projection or selection is not exist.");
            throw new CursorIndexOutOfBoundsException(cioobe.toString());
        }
    }

    /**
     * 指定したnumberの整数型カラムを取得する。
     * @param contentResolver
     * @param number 取得対象のnumber
     * @param columnName 取得対象のカラム名
     * @return 取得データ
     */
    public static int getIntValueByNumber(ContentResolver contentResolver, int number, String columnName) {
        // The default -1 means a stored value of -1 cannot be told apart from a missing row or a
        // null cursor.
        return getIntByNumberColumn(contentResolver, number, columnName, -1);
    }

    /**
     * 追加先として利用できる行（base_numberが-2かつMACアドレス未設定）の_idを取得する。
     * @param contentResolver ContentResolver
     * @param base_number デバイスの接続先
     * @param deviceKind 追加するデバイスのデバイスタイプ
     * @return additionalId 取得できない場合は-1
     */
    private static int getAdditionalId(ContentResolver contentResolver, int base_number, int deviceKind) {
        // A kind of -1 is refused without querying.
        if (deviceKind == -1) {
            return -1;
        }
        // base_number is used only in this check. The query below always searches for base_number
        // -2, so a target of -2 is refused before any query runs.
        if (base_number == -2) {
            return -1;
        }

        int data = -1;
        Cursor cursor = null;
        try {
            // Candidate rows match the kind, have base_number -2 and have mac_address equal to "".
            // They are sorted by number ascending, and the _id of the first one is returned, not
            // its number. Example: free rows of kind 1 with numbers 4 and 2 give the _id of the
            // row numbered 2.
            cursor = contentResolver.query(ExtDeviceInfoTable.contentUri,
                    new String[] { "_id" }, "device_kind=? AND base_number=? AND mac_address=? ", new String[] { String.valueOf(deviceKind),
                            String.valueOf(-2), "" }, "number ASC");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    data = cursor.getInt(0);
                } else {
                    // With no candidate row, data stays -1 and the caller treats that as "no room
                    // to add".
                    DataManagerLogger.logWarning(TAG, "0102", "getAdditionalId", null, "Cursor.getCount result is 0.");
                }
                cursor.close();
                return data;
            } else {
                DataManagerLogger.logError(TAG, "0103", "getAdditionalId", null, "Cursor is null.");
                return -1;
            }
        } catch (NullPointerException npe) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "NullPointerException", "getAdditionalId", null, "ContentResolver or Cursor.getString result is null.");
            throw new NullPointerException(npe.toString());
        } catch (IllegalArgumentException iae) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "IllegalArgumentException", "getAdditionalId", null, "Projection argument of query is null.");
            throw new IllegalArgumentException(iae.toString());
        } catch (SQLiteException sqlitee) {
            if (cursor != null) {
                cursor.close();
            }
            DataManagerLogger.logError(TAG, "SQLiteException", "getAdditionalId", null, "Column name of projection or selection is not exist.");
            throw new SQLiteException(sqlitee.toString());
        }
    }

    /**
     * 現在登録されているLIST SOFTKEYの最大値を取得する
     * @param contentResolver
     * @return list_softKeyの最大値 取得できない場合は-1
     */
    private static int getMaxListSoftkey(ContentResolver contentResolver) {
        // MAX(list_softkey) is taken over every row regardless of kind or MAC address. This method
        // has no handlers, so exceptions from the query reach addSecurityExtDeviceInfo unlogged.
        Cursor cursor = contentResolver.query(ExtDeviceInfoTable.contentUri, new String[]{"MAX(list_softkey)"}
                ,null, null, null);
        int maxListSoftkey = -1;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // -1 remains when the cursor is null or empty. addSecurityExtDeviceInfo adds 1, so
                // that case writes 0.
                maxListSoftkey = cursor.getInt(0);
            }
            cursor.close();
        }
        return maxListSoftkey;
    }

    /**
     * Returns a one-element array for the logger's argument list, for example {"id[12]"} for id
     * 12.
     */
    private static String[] buildIdLogArgs(int id) {
        List<String> args = new ArrayList<String>();
        args.add("id[" + id + "]");
        return args.toArray(new String[args.size()]);
    }

    /**
     * Example: number 7 gives {"number[7]"}. The column and number readers build on this helper.
     */
    private static String[] buildNumberLogArgs(int number) {
        List<String> args = new ArrayList<String>();
        args.add("number[" + number + "]");
        return args.toArray(new String[args.size()]);
    }

    /**
     * Example: baseNumber -2 gives {"baseNumber[-2]"}.
     */
    private static String[] buildBaseNumberLogArgs(int baseNumber) {
        List<String> args = new ArrayList<String>();
        args.add("baseNumber[" + baseNumber + "]");
        return args.toArray(new String[args.size()]);
    }

    /**
     * Example: deviceKind 1 gives {"deviceKind[1]"}. The hub builder below appends this array.
     */
    private static String[] buildDeviceKindLogArgs(int deviceKind) {
        List<String> args = new ArrayList<String>();
        args.add("deviceKind[" + deviceKind + "]");
        return args.toArray(new String[args.size()]);
    }

    /**
     * Number first, then column name. Example: 7 and "mac_address" give {"number[7]",
     * "columnName[mac_address]"}.
     */
    private static String[] buildColumnLogArgs(int number, String columnName) {
        List<String> args = new ArrayList<String>();
        args.addAll(Arrays.asList(buildNumberLogArgs(number)));
        args.add("columnName[" + columnName + "]");
        return args.toArray(new String[args.size()]);
    }

    /**
     * Example: true and 1 give {"hubExists[true]", "deviceKind[1]"}, used by every log call in the
     * count method.
     */
    private static String[] buildHubLogArgs(boolean hubExists, int deviceKind) {
        List<String> args = new ArrayList<String>();
        args.add("hubExists[" + hubExists + "]");
        args.addAll(Arrays.asList(buildDeviceKindLogArgs(deviceKind)));
        return args.toArray(new String[args.size()]);
    }

    /**
     * Tag passed to every DataManagerLogger call in this class. It is a static final constant, so
     * it is set before any static method runs even though it is declared last.
     */
    private final static String TAG = "HNC800SecurityExtDeviceInfoUtility"; //$NON-NLS-1$
}
