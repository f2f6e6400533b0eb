/*
 * Holds the fixed table names, content URIs and column projections for two Android content-URI
 * stores, one under the authority apcpbdhdcam.cache and one under apcpbdhdcam.securitysettings. It
 * also holds entry objects with default values and lookup lists for some of their tables.
 * CacheTable and SecuritySettings each build a parent URI from their own TABLE_NAME and collect
 * their child table names in a read-only set. Each nested table class appends its own name to its
 * group's path and exposes a columns array whose order fixes cursor column indices. Column name
 * constants are package-private, so code in other packages reaches columns only by their position
 * in those arrays.
 */
package com.zennolor.jp.apcpbdhdcam.security.database;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Has no members of its own apart from the nested classes, which group the two stores and their
 * tables.
 */
public class SecurityDatabaseContract {

    /**
     * Group for the cache store. Its TABLE_NAME is the single path segment of its own URI and the
     * first segment of the GeneralCacheTable URI, so renaming it moves both URIs together.
     */
    public static final class CacheTable {

        static final String TABLE_NAME = "cache";

        /**
         * Parent URI built from the authority apcpbdhdcam.cache and the one path segment cache;
         * the nested table's URI extends this path by one more segment.
         */
        public static final Uri contentUri = Uri.parse("content://apcpbdhdcam.cache/" + TABLE_NAME);
        /**
         * Unordered, read-only set of the cache group's child table names: add or remove calls
         * throw UnsupportedOperationException, and a repeated name would collapse into a single
         * entry. Reading GeneralCacheTable.TABLE_NAME here does not initialise that nested class,
         * because the name is a compile-time constant and is inlined.
         */
        public static final Set<String> tableNames =
                Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                        GeneralCacheTable.TABLE_NAME
                )));

        /**
         * Key/value rows where each key and value sits beside viana_id, camera_no and camera_mac
         * columns, so the same key text can appear in several rows that differ in those three
         * columns.
         */
        public static final class GeneralCacheTable {
            static final String TABLE_NAME = "generalcache";
            /**
             * The name _id is the row-id column that Android cursor adapters look for, and every
             * table in this contract starts its projection with it at index 0.
             */
            static final String COLUMN_ID = "_id";
            static final String COLUMN_VIANA_ID = "viana_id";
            static final String COLUMN_CAMERA_NO = "camera_no";
            static final String COLUMN_CAMERA_MAC = "camera_mac";
            static final String COLUMN_KEY = "key";
            static final String COLUMN_VALUE = "value";
            /**
             * Value read back for a key that has no row.
             */
            static final String DEFAULT_VALUE = "";

            /**
             * Child URI with the authority apcpbdhdcam.cache and the path cache/generalcache. It
             * is built from CacheTable.TABLE_NAME rather than from the parent contentUri object,
             * so a change to the parent path has to be made in the name, not in the parent Uri.
             */
            public static final Uri contentUri = Uri.parse("content://apcpbdhdcam.cache/" + CacheTable.TABLE_NAME + "/" + TABLE_NAME);
            /**
             * A null sort order passed to a ContentResolver query leaves the row order to the
             * provider's default.
             */
            public static final String sortOrder = null;
            /**
             * Projection in cursor order: with this array, _id is index 0, camera_no is 2, key is
             * 4 and value is 5. Inserting a column shifts every later index for callers that read
             * by position.
             */
            public static final String[] columns = {
                    COLUMN_ID,
                    COLUMN_VIANA_ID,
                    COLUMN_CAMERA_NO,
                    COLUMN_CAMERA_MAC,
                    COLUMN_KEY,
                    COLUMN_VALUE
            };
        }
    }

    /**
     * Group for the security settings store. Its seven child tables are listed in tableNames, and
     * every child URI hangs off this class's TABLE_NAME.
     */
    public static final class SecuritySettings {

        static final String TABLE_NAME = "securitysettings";

        /**
         * Parent URI with the authority apcpbdhdcam.securitysettings and the path segment
         * securitysettings. The same word appears in the authority and as the first path segment,
         * and each child table adds one more segment.
         */
        public static final Uri contentUri = Uri.parse("content://apcpbdhdcam.securitysettings/" + TABLE_NAME);
        /**
         * Read-only, unordered set of the seven child table names, all distinct, so none collapse.
         * A table class whose name is left out of this set still has a working URI, but contains()
         * on the set returns false for it.
         */
        public static final Set<String> tableNames =
                Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                        GeneralSettingsTable.TABLE_NAME,
                        BaseInfoTable.TABLE_NAME,
                        DeviceActionInfoTable.TABLE_NAME,
                        DisplayedNodesTable.TABLE_NAME,
                        ExtDeviceInfoTable.TABLE_NAME,
                        ExtWirelessApInfoTable.TABLE_NAME,
                        CameraInfoTable.TABLE_NAME
                )));

        /**
         * Rows for wireless access points, each with a number, an ap_number, an SSID and a MAC
         * address. ExtWirelessApEntry holds one such row field for field.
         */
        public final static class ExtWirelessApInfoTable {

            final static String TABLE_NAME = "extwirelessapinfo";

            final static String COLUMN_ID = "_id";
            final static String COLUMN_NUMBER = "number";
            final static String COLUMN_AP_NUMBER = "ap_number";
            final static String COLUMN_SSID = "ssid";
            final static String COLUMN_MAC_ADDRESS = "mac_address";

            /**
             * Child URI with the path securitysettings/extwirelessapinfo. Every table in this
             * group builds its URI the same way, from SecuritySettings.TABLE_NAME followed by its
             * own TABLE_NAME.
             */
            public final static Uri contentUri = Uri.parse("content://apcpbdhdcam.securitysettings/" + SecuritySettings.TABLE_NAME + "/" + TABLE_NAME);
            /**
             * Cursor order for this projection: _id 0, number 1, ap_number 2, ssid 3, mac_address
             * 4.
             */
            public final static String[] columns = {
                    COLUMN_ID,
                    COLUMN_NUMBER,
                    COLUMN_AP_NUMBER,
                    COLUMN_SSID,
                    COLUMN_MAC_ADDRESS
            };

            /**
             * Plain mutable holder for one row. Its fields are in the same order as columns, with
             * rowId standing for _id. Ints start at -1 and strings at empty text, so a fresh entry
             * can be told apart from a stored one only while stored rows never hold -1 in those
             * fields.
             */
            public static class ExtWirelessApEntry {
                public int rowId = -1;
                public int number = -1;
                public int apNumber = -1;
                public String ssid = "";
                public String macAddress = "";
            }

        }

        /**
         * Per-device rows: identity fields (name, kind, location, IP, MAC, viana id), login and
         * certificate data, connection and port settings, and several display options.
         * ExtDeviceInfoEntry has one field for each of the thirty columns.
         */
        public final static class ExtDeviceInfoTable {

            final static String TABLE_NAME = "extdeviceinfo";

            /**
             * Many column names here (viana_id, certificate, auto_login, login_password,
             * mtu_setting, the port columns and others) also appear in BaseInfoTable. A name alone
             * does not pick a table; the contentUri used for the query does.
             */
            final static String COLUMN_ID = "_id";
            final static String COLUMN_NUMBER = "number";
            final static String COLUMN_BASE_NUMBER = "base_number";
            final static String COLUMN_DEVICE_NAME = "device_name";
            final static String COLUMN_DEVICE_KIND = "device_kind";
            final static String COLUMN_LOCATION_ID = "location_id";
            final static String COLUMN_IP_ADDRESS = "ip_address";
            final static String COLUMN_MAC_ADDRESS = "mac_address";
            final static String COLUMN_VIANA_ID = "viana_id";
            final static String COLUMN_CERTIFICATE = "certificate";
            final static String COLUMN_AUTO_LOGIN = "auto_login";
            final static String COLUMN_LOGIN_PASSWORD = "login_password";
            final static String COLUMN_INITIAL_SETTING_STATE = "initial_setting_state";
            final static String COLUMN_MTU_SETTING = "mtu_setting";
            final static String COLUMN_FAST_RECONNECT = "fast_reconnect";
            final static String COLUMN_REMOTE_ADDRESS = "remote_address";
            final static String COLUMN_REMOTE_PORT_1 = "remote_port_1";
            final static String COLUMN_REMOTE_PORT_2 = "remote_port_2";
            final static String COLUMN_REMOTE_PORT_3 = "remote_port_3";
            final static String COLUMN_LOCAL_PORT_1 = "local_port_1";
            final static String COLUMN_LOCAL_PORT_2 = "local_port_2";
            final static String COLUMN_LOCAL_PORT_3 = "local_port_3";
            final static String COLUMN_SET_REGISTRATION_ID = "set_registration_id";
            final static String COLUMN_FIRMWARE_UPDATE_DISPLAY = "firmware_update_display";
            final static String COLUMN_USER_NAME = "user_name";
            final static String COLUMN_LIST_SOFTKEY = "list_softkey";
            final static String COLUMN_FORWARDING_PLACE = "forwarding_place";
            final static String COLUMN_SMARTPHONE_NAME = "smartphone_name";
            final static String COLUMN_DEVICE_NO = "device_no";
            /**
             * The stored column name is "bitrate_display", and the entry field is
             * bitrateDisplay. The settings key SettingKeys.MEGAPIXELS uses the same string, but
             * that one is a key value, not a column.
             */
            final static String COLUMN_MEGAPIXELS_DISPLAY = "bitrate_display";

            /**
             * Child URI with the path securitysettings/extdeviceinfo.
             */
            public final static Uri contentUri = Uri.parse("content://apcpbdhdcam.securitysettings/" + SecuritySettings.TABLE_NAME + "/" + TABLE_NAME);
            /**
             * Thirty columns in cursor order: _id is index 0, viana_id is 8, login_password is 11
             * and bitrate_display is the last, index 29. The entry fields follow the same order,
             * so a reader walking the cursor by index can fill fields in sequence.
             */
            public final static String[] columns = {
                    COLUMN_ID,
                    COLUMN_NUMBER,
                    COLUMN_BASE_NUMBER,
                    COLUMN_DEVICE_NAME,
                    COLUMN_DEVICE_KIND,
                    COLUMN_LOCATION_ID,
                    COLUMN_IP_ADDRESS,
                    COLUMN_MAC_ADDRESS,
                    COLUMN_VIANA_ID,
                    COLUMN_CERTIFICATE,
                    COLUMN_AUTO_LOGIN,
                    COLUMN_LOGIN_PASSWORD,
                    COLUMN_INITIAL_SETTING_STATE,
                    COLUMN_MTU_SETTING,
                    COLUMN_FAST_RECONNECT,
                    COLUMN_REMOTE_ADDRESS,
                    COLUMN_REMOTE_PORT_1,
                    COLUMN_REMOTE_PORT_2,
                    COLUMN_REMOTE_PORT_3,
                    COLUMN_LOCAL_PORT_1,
                    COLUMN_LOCAL_PORT_2,
                    COLUMN_LOCAL_PORT_3,
                    COLUMN_SET_REGISTRATION_ID,
                    COLUMN_FIRMWARE_UPDATE_DISPLAY,
                    COLUMN_USER_NAME,
                    COLUMN_LIST_SOFTKEY,
                    COLUMN_FORWARDING_PLACE,
                    COLUMN_SMARTPHONE_NAME,
                    COLUMN_DEVICE_NO,
                    COLUMN_MEGAPIXELS_DISPLAY
            };

            /**
             * Mutable holder with one field per column in columns order, and rowId for _id.
             * Defaults are not uniform: rowId, number, deviceKind and locationId start at -1,
             * baseNumber at -2, forwardingPlace at 37, most other ints at 0, and
             * firmwareUpdateDisplay is the text "0". A check for an unfilled entry must therefore
             * test each field against its own default.
             */
            public static class ExtDeviceInfoEntry {
                public int rowId = -1;
                public int number = -1;
                public int baseNumber = -2;
                public String deviceName = "";
                public int deviceKind = -1;
                public int locationId = -1;
                public String ipAddress = "";
                public String macAddress = "";
                public String vianaId = "";
                public String certificate = "";
                public int autoLogin = 0;
                public String loginPassword = "";
                public int initialSettingState = 0;
                public int mtuSetting = 0;
                public int fastReconnect = 0;
                public String remoteAddress = "";
                public int remotePort1 = 0;
                public int remotePort2 = 0;
                public int remotePort3 = 0;
                public int localPort1 = 0;
                public int localPort2 = 0;
                public int localPort3 = 0;
                public int setRegistrationId = 0;
                /**
                 * Kept as text, with the same "0" that defaultValues gives FIRMWARE_UPDATE_DISPLAY
                 * in GeneralSettingsTable, so checks on it compare strings with equals rather than
                 * numbers.
                 */
                public String firmwareUpdateDisplay = "0";
                public String userName = "";
                public int listSoftkey = 0;
                public int forwardingPlace = 37;
                public String smartphoneName = "";
                public int deviceNo = 0;
                public int bitrateDisplay = 0;
            }
        }

        /**
         * Rows with device, status, country and reserve columns, together with fixed lists of
         * status and country values and a flag table. Unlike most tables in this group it has no
         * entry class, so callers read its cursor by position.
         */
        public final static class DisplayedNodesTable {

            final static String TABLE_NAME = "displayed_nodes";

            final static String COLUMN_ID = "_id";
            final static String COLUMN_DEVICE = "device";
            final static String COLUMN_STATUS = "status";
            final static String COLUMN_COUNTRY = "country";
            final static String COLUMN_RESERVE = "reserve";

            /**
             * Child URI with the path securitysettings/displayed_nodes; the underscore in the
             * table name carries straight into the path segment.
             */
            public final static Uri contentUri = Uri.parse("content://apcpbdhdcam.securitysettings/" + SecuritySettings.TABLE_NAME + "/" + TABLE_NAME);
            /**
             * Cursor order for this projection: _id 0, device 1, status 2, country 3, reserve 4.
             */
            public final static String[] columns = {
                    COLUMN_ID,
                    COLUMN_DEVICE,
                    COLUMN_STATUS,
                    COLUMN_COUNTRY,
                    COLUMN_RESERVE
            };
            /**
             * Eighteen boxed Integer values, 1 through 18 with no gaps. contains(5) autoboxes to
             * Integer and returns true, while contains(5L) or contains("5") is always false,
             * because a Long or a String never equals an Integer. Any change to the list throws.
             */
            public final static List<Integer> statusValues
                    = Collections.unmodifiableList(Arrays.asList(
                    1, 2, 3, 4, 5, 6, 7, 8, 9,
                    10,11,12,13,14,15,16,17,18
            ));

            /**
             * Eighty-two values: every integer from 0 to 79, then 134 and 140. A range test such
             * as 0..79 misses the last two, so membership should go through contains():
             * contains(134) is true and contains(80) is false.
             */
            public final static List<Integer> countryValues
                    = Collections.unmodifiableList(Arrays.asList(
                    0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                    10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
                    20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
                    30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
                    40, 41, 42, 43, 44, 45, 46, 47, 48, 49,
                    50, 51, 52, 53, 54, 55, 56, 57, 58, 59,
                    60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
                    70, 71, 72, 73, 74, 75, 76, 77, 78, 79,
                    134, 140
            ));

            /**
             * A single row of 32 ints: positions 0 to 5 hold 1 and positions 6 to 31 hold 0, so
             * flags[0][5] is 1 and flags[0][6] is 0. flags.length is 1, so any first index other
             * than 0 throws ArrayIndexOutOfBoundsException. The final modifier fixes only the
             * outer reference, so writing an element changes it for every reader in the process.
             */
            public final static int[][] flags = {
                    {1, 1, 1, 1, 1, 1, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0}
            };
        }

        /**
         * Rows keyed by base number and key, each with state, time, check flag, device number and
         * a multiple-notify value. Two fixed lists sit beside them: alert type names and key
         * numbers.
         */
        public final static class DeviceActionInfoTable {

            final static String TABLE_NAME = "deviceactioninfo";

            final static String COLUMN_ID = "_id";
            final static String COLUMN_BASE_NUMBER = "base_number";
            final static String COLUMN_KEY = "key";
            final static String COLUMN_STATE = "state";
            final static String COLUMN_TIME = "time";
            final static String COLUMN_CHECK_FLAG = "check_flag";
            final static String COLUMN_DEVICE_NO = "device_no";
            final static String COLUMN_MULTIPLE_NOTIFY = "MULTIPLE_NOTIFY";

            /**
             * Child URI with the path securitysettings/deviceactioninfo.
             */
            public final static Uri contentUri = Uri.parse("content://apcpbdhdcam.securitysettings/"+SecuritySettings.TABLE_NAME + "/" + TABLE_NAME);
            /**
             * Eight columns in cursor order, from _id at 0 to MULTIPLE_NOTIFY at 7.
             * DeviceActionInfoEntry declares its fields in the same order, with rowId for _id.
             */
            public final static String[] columns = {
                    COLUMN_ID,
                    COLUMN_BASE_NUMBER,
                    COLUMN_KEY,
                    COLUMN_STATE,
                    COLUMN_TIME,
                    COLUMN_CHECK_FLAG,
                    COLUMN_DEVICE_NO,
                    COLUMN_MULTIPLE_NOTIFY
            };

            /**
             * Ten fixed strings in a read-only list. indexOf gives a stable position, for example
             * "sensor" is 1 and "hdCameraRegisteredAlert" is 9, and reordering the list changes
             * every such position.
             */
            public final static List<String> alertTypes
                    = Collections.unmodifiableList(Arrays.asList(
                    "camera",
                    "sensor",
                    "plug",
                    "other",
                    "hubAlarm",
                    "sdAlert",
                    "glassAlert",
                    "garageAlert",
                    "autoDimmerAlert",
                    "hdCameraRegisteredAlert"
            ));

            /**
             * Three boxed Integer values. DeviceActionInfoEntry.key is a String, so
             * hiddenKeys.contains(entry.key) is always false; the key has to be parsed first. For
             * example, Integer.parseInt("1021") gives 1021, which is in the list, while
             * non-numeric text makes parseInt throw NumberFormatException.
             */
            public final static List<Integer> hiddenKeys
                    = Collections.unmodifiableList(Arrays.asList(
                    1015,
                    1021,
                    1023
            ));

            /**
             * These defaults differ from the other entry classes: rowId starts at 1. The field
             * types follow the table (base_number and state INTEGER, key and time TEXT).
             */
            public static class DeviceActionInfoEntry {
                public int rowId = 1;
                public int baseNumber = 0;
                public String key = "";
                public int state = 0;
                public String time = "";
                public int checkFlag = 0;
                public int deviceNo = 0;
                public int multipleNotify = 0;
            }
        }

        /**
         * Rows linking a base number and a camera number to a PIR reaction date. It exposes a null
         * sortOrder and a null selection for querying every row, and has no entry class.
         */
        public final static class CameraInfoTable {

            final static String TABLE_NAME = "camerainfo";

            final static String COLUMN_ID = "_id";
            final static String COLUMN_BASE_NUMBER = "base_number";
            final static String COLUMN_CAMERA_NUMBER = "camera_number";
            final static String COLUMN_PIR_REACTION_DATE = "pir_reaction_date";

            /**
             * Child URI with the path securitysettings/camerainfo.
             */
            public final static Uri contentUri = Uri.parse("content://apcpbdhdcam.securitysettings/"+SecuritySettings.TABLE_NAME + "/" + TABLE_NAME);
            /**
             * Cursor order: _id 0, base_number 1, camera_number 2, pir_reaction_date 3.
             */
            public final static String[] columns = {
                    COLUMN_ID,
                    COLUMN_BASE_NUMBER,
                    COLUMN_CAMERA_NUMBER,
                    COLUMN_PIR_REACTION_DATE
            };
            /**
             * A null sort order passed to a ContentResolver query leaves the row order to the
             * provider's default.
             */
            public final static String sortOrder = null;
            /**
             * A null selection passed to a ContentResolver query matches every row. It has no ?
             * placeholders, so the selection arguments passed with it should also be null.
             */
            public final static String selection = null;
        }

        /**
         * Per-base settings across forty-three columns: login and certificate data, five telephone
         * name and number pairs, network and port settings, auth and token fields, plan, payment
         * and region values.
         */
        public final static class BaseInfoTable {

            final static String TABLE_NAME = "baseinfo";

            final static String COLUMN_ID ="_id";
            final static String COLUMN_NUMBER = "number";
            final static String COLUMN_SET_REGISTRATION_ID = "set_registration_id";
            final static String COLUMN_AUTO_LOGIN = "auto_login";
            final static String COLUMN_LOGIN_PASSWORD = "login_password";
            final static String COLUMN_ONCE_LOGGED = "once_logged";
            final static String COLUMN_VIANA_ID = "viana_id";
            final static String COLUMN_REGION = "region";
            final static String COLUMN_QUICK_ACCESS_SETTING = "quick_access_setting";
            final static String COLUMN_QUICK_ACCESS_CAMERA_ID = "quick_access_camera_id";
            /**
             * Names 1 to 5 pair with telephone_number_1 to 5 by their suffix, but the two groups
             * are not adjacent in columns: names sit at indices 10 to 14 and numbers at 19 to 23.
             */
            final static String COLUMN_TELEPHONE_NAME_1 = "telephone_name_1";
            final static String COLUMN_TELEPHONE_NAME_2 = "telephone_name_2";
            final static String COLUMN_TELEPHONE_NAME_3 = "telephone_name_3";
            final static String COLUMN_TELEPHONE_NAME_4 = "telephone_name_4";
            final static String COLUMN_TELEPHONE_NAME_5 = "telephone_name_5";
            final static String COLUMN_CERTIFICATE = "certificate";
            final static String COLUMN_MTU_SETTING = "mtu_setting";
            final static String COLUMN_INITIAL_SETTING_STATE = "initial_setting_state";
            final static String COLUMN_OWN_MAC_ADDRESS = "own_mac_address";
            final static String COLUMN_TELEPHONE_NUMBER_1 = "telephone_number_1";
            final static String COLUMN_TELEPHONE_NUMBER_2 = "telephone_number_2";
            final static String COLUMN_TELEPHONE_NUMBER_3 = "telephone_number_3";
            final static String COLUMN_TELEPHONE_NUMBER_4 = "telephone_number_4";
            final static String COLUMN_TELEPHONE_NUMBER_5 = "telephone_number_5";
            final static String COLUMN_DATA_INTERFACE_VERSION = "data_interface_version";
            final static String COLUMN_FAST_RECONNECT = "fast_reconnect";
            final static String COLUMN_REMOTE_ADDRESS = "remote_address";
            final static String COLUMN_REMOTE_PORT_1 = "remote_port_1";
            final static String COLUMN_REMOTE_PORT_2 = "remote_port_2";
            final static String COLUMN_REMOTE_PORT_3 = "remote_port_3";
            final static String COLUMN_LOCAL_PORT_1 = "local_port_1";
            final static String COLUMN_LOCAL_PORT_2 = "local_port_2";
            final static String COLUMN_LOCAL_PORT_3 = "local_port_3";
            final static String COLUMN_AUTH_VERSION = "auth_version";
            final static String COLUMN_SEND_AUTH_ID = "send_auth_id";
            final static String COLUMN_ENABLE_FUNCTIONS = "enable_functions";
            final static String COLUMN_ACCESS_TOKEN_FOR_H = "access_token_for_h";
            final static String COLUMN_REFRESH_TOKEN_FOR_H = "refresh_token_for_h";
            final static String COLUMN_SERVICE_PLAN = "service_plan";
            final static String COLUMN_PAYMENT_OVERDUE_DISP = "payment_overdue_disp";
            final static String COLUMN_LOGIN_PASSWORD_LENGTH = "login_password_length";
            final static String COLUMN_COUNTRY_REGION = "country_region";
            final static String COLUMN_GEOFENCE_CAMERA_NO = "geofence_camera_no";


            /**
             * Child URI with the path securitysettings/baseinfo.
             */
            public final static Uri contentUri = Uri.parse("content://apcpbdhdcam.securitysettings/"+SecuritySettings.TABLE_NAME + "/" + TABLE_NAME);
            /**
             * Forty-three columns in cursor order, from _id at 0 to geofence_camera_no at 42. For
             * example, region is index 7, telephone_number_1 is 19, access_token_for_h is 36 and
             * country_region is 41.
             */
            public final static String[] columns = {
                    COLUMN_ID,
                    COLUMN_NUMBER,
                    COLUMN_SET_REGISTRATION_ID,
                    COLUMN_AUTO_LOGIN,
                    COLUMN_LOGIN_PASSWORD,
                    COLUMN_ONCE_LOGGED,
                    COLUMN_VIANA_ID,
                    COLUMN_REGION,
                    COLUMN_QUICK_ACCESS_SETTING,
                    COLUMN_QUICK_ACCESS_CAMERA_ID,
                    COLUMN_TELEPHONE_NAME_1,
                    COLUMN_TELEPHONE_NAME_2,
                    COLUMN_TELEPHONE_NAME_3,
                    COLUMN_TELEPHONE_NAME_4,
                    COLUMN_TELEPHONE_NAME_5,
                    COLUMN_CERTIFICATE,
                    COLUMN_MTU_SETTING,
                    COLUMN_INITIAL_SETTING_STATE,
                    COLUMN_OWN_MAC_ADDRESS,
                    COLUMN_TELEPHONE_NUMBER_1,
                    COLUMN_TELEPHONE_NUMBER_2,
                    COLUMN_TELEPHONE_NUMBER_3,
                    COLUMN_TELEPHONE_NUMBER_4,
                    COLUMN_TELEPHONE_NUMBER_5,
                    COLUMN_DATA_INTERFACE_VERSION,
                    COLUMN_FAST_RECONNECT,
                    COLUMN_REMOTE_ADDRESS,
                    COLUMN_REMOTE_PORT_1,
                    COLUMN_REMOTE_PORT_2,
                    COLUMN_REMOTE_PORT_3,
                    COLUMN_LOCAL_PORT_1,
                    COLUMN_LOCAL_PORT_2,
                    COLUMN_LOCAL_PORT_3,
                    COLUMN_AUTH_VERSION,
                    COLUMN_SEND_AUTH_ID,
                    COLUMN_ENABLE_FUNCTIONS,
                    COLUMN_ACCESS_TOKEN_FOR_H,
                    COLUMN_REFRESH_TOKEN_FOR_H,
                    COLUMN_SERVICE_PLAN,
                    COLUMN_PAYMENT_OVERDUE_DISP,
                    COLUMN_LOGIN_PASSWORD_LENGTH,
                    COLUMN_COUNTRY_REGION,
                    COLUMN_GEOFENCE_CAMERA_NO
            };

            /**
             * Holder whose column fields follow the columns order minus _id. It has no rowId, so a
             * filled entry does not record which row it came from. Defaults differ by field:
             * number, autoLogin and mtuSetting start at 1, region at 37, dataInterfaceVersion at
             * 100, servicePlan and countryRegion at -1, and the rest at 0 or empty text.
             */
            public static class BaseInfoEntry {
                public int number = 1;
                public int setRegistrationId = 0;
                public int autoLogin = 1;
                public String loginPassword = "";
                public int onceLogged = 0;
                public String vianaId = "";
                public int region = 37;
                public int quickAccessSetting = 0;
                public int quickAccessCameraId = 0;
                public String telephoneName1 = "";
                public String telephoneName2 = "";
                public String telephoneName3 = "";
                public String telephoneName4 = "";
                public String telephoneName5 = "";
                public String certificate = "";
                /**
                 * Starts at 1, while ExtDeviceInfoEntry.mtuSetting starts at 0; autoLogin differs
                 * the same way. The same column name therefore has a different default in each
                 * entry class.
                 */
                public int mtuSetting = 1;
                public int initialSettingState = 0;
                public String ownMacAddress = "";
                public String telephoneNumber1 = "";
                public String telephoneNumber2 = "";
                public String telephoneNumber3 = "";
                public String telephoneNumber4 = "";
                public String telephoneNumber5 = "";
                public int dataInterfaceVersion = 100;
                public int fastReconnect = 0;
                public String remoteAddress = "";
                public int remotePort1 = 0;
                public int remotePort2 = 0;
                public int remotePort3 = 0;
                public int localPort1 = 0;
                public int localPort2 = 0;
                public int localPort3 = 0;
                public int authVersion = 0;
                public int sendAuthId = 0;
                public int enableFunctions = 0;
                public String accessTokenForH = "";
                public String refreshTokenForH = "";
                public int servicePlan = -1;
                public int paymentOverdueDisp = 0;
                public int loginPasswordLength = 0;
                /** The kind of base this row stands for (2: an HNC800 camera group); the table has no column for it. */
                public int baseType = 0;
                /**
                 * Default -1 equals the "-1" text that defaultValues gives GENERAL_COUNTRY_REGION.
                 * It lies outside DisplayedNodesTable.countryValues, whose values run from 0 to 79
                 * plus 134 and 140.
                 */
                public int countryRegion = -1;
                public int geofenceCameraNo = 0;
            }

        }

        /**
         * A key/value table in which each setting is one row whose key is one of settingKeys and
         * whose value is text. The default text for each key sits in defaultValues.
         */
        public final static class GeneralSettingsTable {

            final static String TABLE_NAME = "generalsettings";

            final static String COLUMN_ID = "_id";
            final static String COLUMN_KEY = "key";
            final static String COLUMN_VALUE = "value";

            /**
             * Child URI with the path securitysettings/generalsettings.
             */
            public final static Uri contentUri = Uri.parse("content://apcpbdhdcam.securitysettings/" + SecuritySettings.TABLE_NAME + "/" + TABLE_NAME);
            /**
             * Cursor order: _id 0, key 1, value 2. Every value is stored as text, so numeric
             * settings such as "-1" must be parsed when read.
             */
            public final static String[] columns = {
                    COLUMN_ID,
                    COLUMN_KEY,
                    COLUMN_VALUE
            };

            /**
             * Seventy-five keys in a fixed order that also serves as the index into defaultValues.
             * settingKeys.get(2) is the TEMPERATURE_UNIT key and defaultValues.get(2) is "C";
             * index 9 pairs INDOOR_CAMERA_LOG_SORT_KEY with "operationDate". Inserting a key
             * without inserting its default at the same position shifts every later pairing.
             * indexOf returns -1 for an unknown key, and defaultValues.get(-1) throws.
             */
            public final static List<String> settingKeys
                    = Collections.unmodifiableList(Arrays.asList(
                    SettingKeys.REGISTRATION_ID,
                    SettingKeys.FIRMWARE_UPDATE_DISPLAY,
                    SettingKeys.TEMPERATURE_UNIT,
                    SettingKeys.VIANA_ID,
                    SettingKeys.CERTIFICATE,
                    SettingKeys.SMART_CONTROL_CHECKED,
                    SettingKeys.RECORDING_DATE_LIST_SORT_KIND,
                    SettingKeys.RECORDING_LIST_SORT_KEY,
                    SettingKeys.RECORDING_LIST_SORT_TYPE,
                    SettingKeys.INDOOR_CAMERA_LOG_SORT_KEY,
                    SettingKeys.INDOOR_CAMERA_LOG_SORT_TYPE,
                    SettingKeys.CONFIRM_VIANA_CONNECT,
                    SettingKeys.CAMERA_MUTE,
                    SettingKeys.NETWORK_UPNP,
                    SettingKeys.DISPLAY_STATUS_ICON,
                    SettingKeys.LAUNCH_MULTI_TRIGGER,
                    SettingKeys.TUTORIAL_CHECKED,
                    SettingKeys.SHORTCUT_MENU,
                    SettingKeys.SHORTCUT_MENU_TUTORIAL_CHECKED,
                    SettingKeys.SHOW_TUTORIAL_CHECKED,
                    SettingKeys.TOP_MENU_INFO,
                    SettingKeys.SMARTPHONE_MAC_ADDRESS,
                    SettingKeys.PROFILE_MOTIONLIGHT_NOTICE_CHECKED,
                    SettingKeys.SMARTCONTROL_MOTIONLIGHT_NOTICE_CHECKED,
                    SettingKeys.KAKIN_TUTORIAL_CHECKED,
                    SettingKeys.KAKIN_CONFIRM_DIALOG_CHECKED,
                    SettingKeys.DEVICE_UPDATE_DISPLAY,
                    SettingKeys.KAKIN_REMOTE_ACCESS_MODE,
                    SettingKeys.MENU_MIMAMORI_CHECKED,
                    SettingKeys.MULTI_HUB_DESCRIPTION_CHECKED,
                    SettingKeys.MULTI_HUB_AVAILABILITY,
                    SettingKeys.SMART_SWITCH_MODE_CHECKED,
                    SettingKeys.HD_CAMERA_EXPAND_YOUR_SYSTEM_FORWARDING_PLACE,
                    SettingKeys.HD_CAMERA_EXPAND_YOUR_SYSTEM,
                    SettingKeys.HD_CAMERA_TEMPERATURE_UNIT,
                    SettingKeys.USER_SELECTED_CAMERA_NO,
                    SettingKeys.MEGAPIXELS,
                    SettingKeys.SMARTPHONE_LOG_UPLOAD,
                    SettingKeys.CAMERA_LIST_DISPLAY_AREA,
                    SettingKeys.PORTRAIT_WIPE_POSITION,
                    SettingKeys.SMARTPHONE_NAME,
                    SettingKeys.CAMERA_TALK_TUTORIAL_CHECKED,
                    SettingKeys.GENERAL_COUNTRY_REGION,
                    SettingKeys.IS_SHOW_INTERM_HDCAM_DIALOG,
                    SettingKeys.INITIAL_BACKUP_BSNUMBER,
                    SettingKeys.CAMERA_NIGHT_VISION_TUTORIAL_CHECKED,
                    SettingKeys.PIR_WARNING_DO_NOT_SHOW_CHECKED,
                    SettingKeys.IS_TIME_LINE_MODE,
                    SettingKeys.IS_DISPLAY_DIALOG_EOLIA_NOTICE,
                    SettingKeys.IS_SHOW_DIGA_LICENSE,
                    SettingKeys.AIR_CONDITIONER_NOTICE_CHECKED,
                    SettingKeys.SOUND_DEFAULT_FILE_READ,
                    SettingKeys.MODE_DETECTION_AREA,
                    SettingKeys.LAST_INITIAL_DEVICE_KIND,
                    SettingKeys.SHOW_TUTORIAL_TEMP,
                    SettingKeys.POSITION_BAR_DETECTION_AREA,
                    SettingKeys.SHOW_TUTORIAL_PET_CHECKED,
                    SettingKeys.SHOW_TUTORIAL_FLOOR_CHECKED,
                    SettingKeys.SHOW_TUTORIAL_SHELF_CHECKED,
                    SettingKeys.SHOW_TUTORIAL_ENTRANCE_CHECKED,
                    SettingKeys.SHOW_TUTORIAL_USEFUL_FEATURE_CHECKED,
                    SettingKeys.SHOW_NOTIFICATION_REDUCTION_BADGE_CHECKED,
                    SettingKeys.PET_SHOW_TUTORIAL_PANTILT_CHECKED,
                    SettingKeys.WINDOW_SHOW_TUTORIAL_RECTANGLE_CHECKED,
                    SettingKeys.SHOW_TUTORIAL_WINDOW_CHECKED,
                    SettingKeys.HDCAMERAS_RECORDING_PLAY_MUTE,
                    SettingKeys.BASE_VIANA_TOP,
                    SettingKeys.CAMERA_NO_TOP,
                    SettingKeys.WIFI_ON_GEOFENCE_ACCURACY_DONT_SHOW,
                    SettingKeys.SETTING_SAFETY_NOTICE,
                    SettingKeys.SHOW_TUTORIAL_PET2_CHECKED,
                    SettingKeys.SHOW_TUTORIAL_BABY_CHECKED,
                    SettingKeys.BASE_VIANA_NOTICED_PRESET,
                    SettingKeys.REDISPLAY_SMARTPHONE_LOG_UPLOAD_DIALOG,
                    SettingKeys.PROTECTION_NOTICE
            ));

            /**
             * The text forms of 0, 1 and -1, built with String.valueOf. They equal "0", "1" and
             * "-1" by equals, but they are not compile-time constants: they are set when
             * GeneralSettingsTable is initialised, are not inlined into other classes, and
             * comparing them with == against a literal is not a reliable test.
             */
            public final static String zeroValue = String.valueOf(0);

            public final static String minusOneValue = String.valueOf(-1);
            public final static String minusOneValue2 = String.valueOf(-1);
            public final static String oneValue = String.valueOf(1);
            public final static String zeroValue2 = String.valueOf(0);
            public final static String zeroValue3 = String.valueOf(0);
            public final static String oneValue2 = String.valueOf(1);
            public final static String zeroValue4 = String.valueOf(0);

            public final static String minusOneValue3 = String.valueOf(-1);
            public final static String zeroValue5 = String.valueOf(0);
            public final static String zeroValue6 = String.valueOf(0);


            // Default values, matched to settingKeys by index
            public final static List<String> defaultValues
                    = Collections.unmodifiableList(Arrays.asList(
                    "",                                     // REGISTRATION_ID
                    "0",                                    // FIRMWARE_UPDATE_DISPLAY
                    "C",                                    // TEMPERATURE_UNIT
                    "",                                     // VIANA_ID
                    "",                                     // CERTIFICATE
                    "0",                                    // SMART_CONTROL_CHECKED
                    "2",                                    // RECORDING_DATE_LIST_SORT_KIND
                    "1",                                    // RECORDING_LIST_SORT_KEY
                    "2",                                    // RECORDING_LIST_SORT_TYPE
                    "operationDate",                        // INDOOR_CAMERA_LOG_SORT_KEY
                    "1",                                    // INDOOR_CAMERA_LOG_SORT_TYPE
                    "0",                                    // CONFIRM_VIANA_CONNECT
                    "0",                                    // CAMERA_MUTE
                    "1",                                    // NETWORK_UPNP
                    "1",                                    // DISPLAY_STATUS_ICON
                    "1",                                    // LAUNCH_MULTI_TRIGGER
                    "1",                                    // TUTORIAL_CHECKED
                    "1",                                    // SHORTCUT_MENU
                    "0",                                    // SHORTCUT_MENU_TUTORIAL_CHECKED
                    "0",                                    // SHOW_TUTORIAL_CHECKED
                    "1",                                    // TOP_MENU_INFO
                    "",                                     // SMARTPHONE_MAC_ADDRESS
                    "0",                                    // PROFILE_MOTIONLIGHT_NOTICE_CHECKED
                    "0",                                    // SMARTCONTROL_MOTIONLIGHT_NOTICE_CHECKED
                    "0",                                    // KAKIN_TUTORIAL_CHECKED
                    "0",                                    // KAKIN_CONFIRM_DIALOG_CHECKED
                    "0",                                    // DEVICE_UPDATE_DISPLAY
                    "0",                                    // KAKIN_REMOTE_ACCESS_MODE
                    "0",                                    // MENU_MIMAMORI_CHECKED
                    zeroValue,                              // MULTI_HUB_DESCRIPTION_CHECKED
                    minusOneValue,                          // MULTI_HUB_AVAILABILITY
                    "0",                                    // SMART_SWITCH_MODE_CHECKED
                    minusOneValue2,                         // HD_CAMERA_EXPAND_YOUR_SYSTEM_FORWARDING_PLACE
                    oneValue,                               // HD_CAMERA_EXPAND_YOUR_SYSTEM
                    "",                                     // HD_CAMERA_TEMPERATURE_UNIT
                    zeroValue2,                             // USER_SELECTED_CAMERA_NO
                    "0",                                    // MEGAPIXELS
                    zeroValue3,                             // SMARTPHONE_LOG_UPLOAD
                    oneValue2,                              // CAMERA_LIST_DISPLAY_AREA
                    zeroValue4,                             // PORTRAIT_WIPE_POSITION
                    "",                                     // SMARTPHONE_NAME
                    "0",                                    // CAMERA_TALK_TUTORIAL_CHECKED
                    minusOneValue3,                         // GENERAL_COUNTRY_REGION
                    "0",                                    // IS_SHOW_INTERM_HDCAM_DIALOG
                    zeroValue5,                             // INITIAL_BACKUP_BSNUMBER
                    "0",                                    // CAMERA_NIGHT_VISION_TUTORIAL_CHECKED
                    "0",                                    // PIR_WARNING_DO_NOT_SHOW_CHECKED
                    "1",                                    // IS_TIME_LINE_MODE
                    "0",                                    // IS_DISPLAY_DIALOG_EOLIA_NOTICE
                    "0",                                    // IS_SHOW_DIGA_LICENSE
                    "0",                                    // AIR_CONDITIONER_NOTICE_CHECKED
                    "0",                                    // SOUND_DEFAULT_FILE_READ
                    "0",                                    // MODE_DETECTION_AREA
                    "0",                                    // LAST_INITIAL_DEVICE_KIND
                    "0",                                    // SHOW_TUTORIAL_TEMP
                    "0",                                    // POSITION_BAR_DETECTION_AREA
                    "0",                                    // SHOW_TUTORIAL_PET_CHECKED
                    "0",                                    // SHOW_TUTORIAL_FLOOR_CHECKED
                    "0",                                    // SHOW_TUTORIAL_SHELF_CHECKED
                    "0",                                    // SHOW_TUTORIAL_ENTRANCE_CHECKED
                    "0",                                    // SHOW_TUTORIAL_USEFUL_FEATURE_CHECKED
                    "0",                                    // SHOW_NOTIFICATION_REDUCTION_BADGE_CHECKED
                    "0",                                    // PET_SHOW_TUTORIAL_PANTILT_CHECKED
                    "0",                                    // WINDOW_SHOW_TUTORIAL_RECTANGLE_CHECKED
                    "0",                                    // SHOW_TUTORIAL_WINDOW_CHECKED
                    "0",                                    // HDCAMERAS_RECORDING_PLAY_MUTE
                    "",                                     // BASE_VIANA_TOP
                    "",                                     // CAMERA_NO_TOP
                    "0",                                    // WIFI_ON_GEOFENCE_ACCURACY_DONT_SHOW
                    "0",                                    // SETTING_SAFETY_NOTICE
                    "0",                                    // SHOW_TUTORIAL_PET2_CHECKED
                    "0",                                    // SHOW_TUTORIAL_BABY_CHECKED
                    "0",                                    // BASE_VIANA_NOTICED_PRESET
                    "0",                                    // REDISPLAY_SMARTPHONE_LOG_UPLOAD_DIALOG
                    "",                                     // PROTECTION_NOTICE
                    zeroValue6,
                    "0"
            ));

            /**
             * Package-private key strings that code in other packages reaches only through
             * settingKeys. They are compile-time constants, so settingKeys gets their text without
             * initialising this class. All seventy-five are distinct; a duplicate would make
             * indexOf return only its first position, so the second key's default could not be
             * found that way.
             */
            final static class SettingKeys {

                final static String REGISTRATION_ID = "registration_id";
                final static String FIRMWARE_UPDATE_DISPLAY = "firmware_update_diplay";
                final static String TEMPERATURE_UNIT = "\uff54emperature_unit";
                final static String VIANA_ID = "viana_id";
                final static String CERTIFICATE = "certificate";
                final static String SMART_CONTROL_CHECKED = "smart_control_checked";
                final static String RECORDING_DATE_LIST_SORT_KIND = "recording_date_list_sort_kind";
                final static String RECORDING_LIST_SORT_KEY = "recording_list_sort_key";
                final static String RECORDING_LIST_SORT_TYPE = "recording_list_sort_type";
                final static String INDOOR_CAMERA_LOG_SORT_KEY = "indoorcamera_log_sort_key";
                final static String INDOOR_CAMERA_LOG_SORT_TYPE = "indoorcamera_log_sort_type";
                final static String CONFIRM_VIANA_CONNECT = "confirm_viana_connect";
                final static String CAMERA_MUTE = "camera_mute";
                final static String NETWORK_UPNP = "network_upnp";
                final static String DISPLAY_STATUS_ICON = "display_status_icon";
                final static String LAUNCH_MULTI_TRIGGER = "launch_multi_trigger";
                final static String TUTORIAL_CHECKED = "tutorial_checked";
                final static String SHORTCUT_MENU = "shortcut_menu";
                final static String SHORTCUT_MENU_TUTORIAL_CHECKED = "shortcut_menu_tutorial_checked";
                final static String SHOW_TUTORIAL_CHECKED = "show_tutorial_checked";
                final static String TOP_MENU_INFO = "top_menu_info";
                final static String SMARTPHONE_MAC_ADDRESS = "smartphone_mac_address";
                final static String PROFILE_MOTIONLIGHT_NOTICE_CHECKED = "profile_motionlight_notice_checked";
                final static String SMARTCONTROL_MOTIONLIGHT_NOTICE_CHECKED = "smartcontrol_motionlight_notice_checked";
                final static String KAKIN_TUTORIAL_CHECKED = "kakin_tutorial_checked";
                final static String KAKIN_CONFIRM_DIALOG_CHECKED = "kakin_confirm_dialog_checked";
                final static String DEVICE_UPDATE_DISPLAY = "device_update_display";
                final static String KAKIN_REMOTE_ACCESS_MODE = "kakin_remote_access_mode";
                final static String MENU_MIMAMORI_CHECKED = "menu_mimamori_checked";
                final static String MULTI_HUB_DESCRIPTION_CHECKED = "multi_hub_description_checked";
                final static String MULTI_HUB_AVAILABILITY = "multi_hub_availability";
                final static String SMART_SWITCH_MODE_CHECKED = "smart_switch_mode_checked";
                //For HD Cam
                final static String HD_CAMERA_EXPAND_YOUR_SYSTEM_FORWARDING_PLACE = "hdcam_expand_your_system_forwarding_place";
                final static String HD_CAMERA_EXPAND_YOUR_SYSTEM = "hdcam_expand_your_system_show_badge";
                final static String HD_CAMERA_TEMPERATURE_UNIT = "hdcam_temperature_unit";
                final static String USER_SELECTED_CAMERA_NO = "user_selected_camera_no";
                final static String MEGAPIXELS = "bitrate_display";
                final static String SMARTPHONE_LOG_UPLOAD = "smartphone_log_upload";

                final static String CAMERA_LIST_DISPLAY_AREA = "hdcameras_disp_select_sprit";
                final static String PORTRAIT_WIPE_POSITION = "portrait_wipe_position";
                final static String SMARTPHONE_NAME = "smartphone_name";
                final static String CAMERA_TALK_TUTORIAL_CHECKED = "camera_talk_tutorial_checked";

                final static String GENERAL_COUNTRY_REGION = "general_country_region";
                final static String IS_SHOW_INTERM_HDCAM_DIALOG = "is_show_interm_hdcam_dialog";
                final static String INITIAL_BACKUP_BSNUMBER = "initial_backup_bsnumber";

                final static String CAMERA_NIGHT_VISION_TUTORIAL_CHECKED = "camera_night_vision_tutorial_checked";
                final static String PIR_WARNING_DO_NOT_SHOW_CHECKED = "pir_warning_do_not_show_checked";
                final static String IS_TIME_LINE_MODE = "is_time_line_mode";
                final static String IS_DISPLAY_DIALOG_EOLIA_NOTICE = "is_display_dialog_eolia_notice";
                final static String IS_SHOW_DIGA_LICENSE = "is_show_diga_license";
                final static String AIR_CONDITIONER_NOTICE_CHECKED = "air_conditioner_notice_checked";
                final static String SOUND_DEFAULT_FILE_READ = "sounddefaultfileread";
                final static String MODE_DETECTION_AREA = "mode_detection_area";
                final static String LAST_INITIAL_DEVICE_KIND = "last_initial_device_kind";
                final static String SHOW_TUTORIAL_TEMP = "show_tutorial_temp";
                final static String POSITION_BAR_DETECTION_AREA = "position_bar_detection_area";

                final static String SHOW_TUTORIAL_PET_CHECKED = "show_tutorial_pet_checked";
                final static String SHOW_TUTORIAL_FLOOR_CHECKED = "show_tutorial_floor_checked";
                final static String SHOW_TUTORIAL_SHELF_CHECKED = "show_tutorial_shelf_checked";
                final static String SHOW_TUTORIAL_ENTRANCE_CHECKED = "show_tutorial_entrance_checked";
                final static String SHOW_TUTORIAL_USEFUL_FEATURE_CHECKED = "show_tutorial_useful_feature_checked";
                final static String SHOW_NOTIFICATION_REDUCTION_BADGE_CHECKED = "show_notification_reduction_badge_checked";
                final static String PET_SHOW_TUTORIAL_PANTILT_CHECKED = "pet_show_tutorial_pantilt_checked";
                final static String WINDOW_SHOW_TUTORIAL_RECTANGLE_CHECKED = "window_show_tutorial_rectangle_checked";
                final static String SHOW_TUTORIAL_WINDOW_CHECKED = "show_tutorial_window_checked";
                final static String HDCAMERAS_RECORDING_PLAY_MUTE = "hdcameras_recording_play_mute";
                /**
                 * BASE_VIANA_TOP and CAMERA_NO_TOP both default to empty text rather than "0", so
                 * Integer.parseInt on either value before it is first set throws
                 * NumberFormatException.
                 */
                final static String BASE_VIANA_TOP = "base_viana_top";
                final static String CAMERA_NO_TOP = "camera_no_top";
                final static String WIFI_ON_GEOFENCE_ACCURACY_DONT_SHOW = "wifi_on_geofence_accuracy_dont_show";
                final static String SETTING_SAFETY_NOTICE = "setting_safety_notice";
                final static String SHOW_TUTORIAL_PET2_CHECKED = "show_tutorial_pet2_checked";
                final static String SHOW_TUTORIAL_BABY_CHECKED = "show_tutorial_baby_checked";
                final static String BASE_VIANA_NOTICED_PRESET = "base_viana_noticed_preset";
                final static String REDISPLAY_SMARTPHONE_LOG_UPLOAD_DIALOG = "redisplay_smartphone_log_upload_dialog";
                final static String PROTECTION_NOTICE = "protection_notice";

            }
        }
    }
}
