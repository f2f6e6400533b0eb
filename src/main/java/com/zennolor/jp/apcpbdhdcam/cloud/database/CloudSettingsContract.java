/*
 * Holds the names that the provider, helper and utilities share. These are the authority, the
 * per-table content URIs, table and column names, the setting keys with their defaults, and the
 * exception names used as log codes. Each table URI has two path segments, "cloudsettings" and the
 * table name, which the provider's UriTarget splits to pick the table.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.database;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CloudSettingsContract {
    public static final class CloudSettingsTables {
        public static final String AUTHORITY = "apcpbdhdcam.cloud";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/cloudsettings");

        /**
         * The provider checks every URI's table segment against this set before putting it into
         * SQL. A new table must be added here and also created by the helper.
         */
        public static final Set<String> tableNames = Collections.unmodifiableSet(new HashSet<>(
                Arrays.asList(AccountInfoTable.TABLE_NAME, GeneralSettingsTable.TABLE_NAME)));

        @SuppressWarnings("WeakerAccess")
        public static final class GeneralSettingsTable {
            /**
             * Passed as the log code argument to SecurityDataLogger when the matching exception is
             * caught.
             */
            static final String NUMBER_FORMAT_EXCEPTION_ERROR = "NumberFormatException";
            static final String NULL_POINTER_EXCEPTION_ERROR = "NullPointerException";
            static final String ILLEGAL_ARGUMENT_EXCEPTION_ERROR = "IllegalArgumentException";
            static final String SQLITE_EXCEPTION_ERROR = "SQLiteException";
            static final String CURSOR_INDEX_OUT_OF_BOUNDS_EXCEPTION_ERROR = "CursorIndexOutOfBoundsException";

            public static final String TABLE_NAME = "cloudgeneralsettings";
            public static final Uri contentUri = Uri.parse("content://apcpbdhdcam.cloud/cloudsettings/cloudgeneralsettings");

            // Column
            public static final String RECORDING_LIST_REFERENCE_DEVICE = "recording_list_reference_device";
            public static final String[] projection = new String[]{"_id",
                    "key", "value"};

            // setting key names
            public static final List<String> keys = Collections.unmodifiableList(
                    Arrays.asList(RECORDING_LIST_REFERENCE_DEVICE)
            );

            // settings default values
            public static final String defaultValue = String.valueOf(0);
            /**
             * Parallel to keys: loadSettings pairs keys.get(i) with defaultValues.get(i), so both
             * lists must keep the same length and order. The one key currently defaults to "0".
             */
            public static final List<String> defaultValues = Collections.unmodifiableList(
                    Arrays.asList(defaultValue)
            );
        }

        public static final class AccountInfoTable {
            public static final String TABLE_NAME = "cloudaccountinfo";
            public static final Uri contentUri = Uri.parse("content://apcpbdhdcam.cloud/cloudsettings/cloudaccountinfo");

            public static final String EMAIL = "email_address";
            public static final String ACCOUNTID = "account_id";
            public static final String ACCESS_TOKEN = "access_token";
            public static final String REFRESH_TOKEN = "refresh_token";

            /**
             * This order matches the column order that CloudSettingsDataHelper creates. Positional
             * reads in CloudAccountDataUtility therefore agree whether this projection or null is
             * used.
             */
            public static final String[] projection = new String[]{"_id",
                    EMAIL, ACCOUNTID, ACCESS_TOKEN, REFRESH_TOKEN};
        }
    }
}
