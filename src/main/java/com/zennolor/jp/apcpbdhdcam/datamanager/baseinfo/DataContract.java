/*
 * Holds the fixed names the data manager uses for its two content providers, settings and call
 * log: authority URIs, table URIs, column arrays and type codes. Each settings table class pairs a
 * content URI with its column list, and three of them also carry a plain row holder whose field
 * defaults give a fresh instance its starting values. The general settings table is a key/value
 * store whose known keys and their defaults are two lists matched by position.
 * GeneralSettingUtility and CallLogUtility build their provider calls from these URIs; nothing
 * here talks to a provider itself.
 */
package com.zennolor.jp.apcpbdhdcam.datamanager.baseinfo;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataContract {
    public static final class SettingsContract {
        /**
         * Base URI of the settings provider; each table URI below adds one name from tableNames as
         * the last path segment.
         */
        public static final Uri contentUri =
                Uri.parse("content://apcpbdhdcam.settings/settings");

        // content://apcpbdhdcam.settings/settings/[tableName]
        public static final Set<String> tableNames = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("generalsettings", "baseinfo", "handsetinfo", "exportinfo", "wirelessapinfo")));

        public static final class BaseInfoTable {
            public static final Uri contentUri =
                    Uri.parse("content://apcpbdhdcam.settings/settings/baseinfo");

            /**
             * The array order is the projection order, so cursor index 0 is _id and index 8 is
             * ownname.
             */
            public static final String[] columns = new String[] {
                    BaseColumns._ID, "number", "name", "type", "version",
                    "ipaddress", "macaddress", "ownextensionnumber", "ownname" };

            /**
             * Row holder for baseinfo whose fields start at type 1, own extension 21 and empty
             * strings, so a fresh instance holds no null strings.
             */
            public static class BaseInfo {
                public int type = 1;
                public String number = "";
                public String name = "";
                public String version = "";
                public String ipAddress = "";
                public String macAddress = "";

                public int ownExtension = 21;
                public String ownName = "";
            }
        }

        public static final class ExportInfoTable {
            public static final Uri contentUri =
                    Uri.parse("content://apcpbdhdcam.settings/settings/exportinfo");

            /**
             * Twelve columns: _id, name, six numbers number1 to number6, an icon URI, two enable
             * flags and lookup_key.
             */
            public static final String[] columns = new String[] {
                    BaseColumns._ID, "name", "number1", "number2", "number3",
                    "number4", "number5", "number6", "iconuri",
                    "iconsendenabled", "sendenabled", "lookup_key" };

            /**
             * Row holder for exportinfo with no set defaults, so its strings start null and both
             * int flags start at 0; recordId is a String here but an int in WirelessApInfo.
             */
            public static class ExportInfo {
                public String recordId;
                public String name;
                public String number1;
                public String number2;
                public String number3;
                public String number4;
                public String number5;
                public String number6;
                public String iconUri;
                public int iconSendEnabled;
                public int sendEnabled;
                public String lookupKey;
            }
        }

        public static final class WirelessApInfoTable {
            public static final Uri contentUri =
                    Uri.parse("content://apcpbdhdcam.settings/settings/wirelessapinfo");

            public static final String[] columns = new String[] {
                    BaseColumns._ID, "baseindex", "ssid", "macaddress" };

            /**
             * Both defaults are null, so a fresh WirelessApInfo has no SSID or MAC address until
             * one is set.
             */
            public static final String defaultSsid = null;
            public static final String defaultMacAddress = null;

            public static class WirelessApInfo {
                /**
                 * Starts at -1, outside the range of a non-negative index, while recordId starts
                 * at 0.
                 */
                public int baseIndex = -1;
                public int recordId = 0;
                public String ssid = defaultSsid;
                public String macAddress = defaultMacAddress;
            }
        }

        public static final class GeneralSettingsTable {
            /**
             * String.valueOf(0) gives "0", which defaultValues uses for userselectedbasenumber.
             */
            public static final String defaultValue = String.valueOf(0);
            public static final Uri contentUri =
                    Uri.parse("content://apcpbdhdcam.settings/settings/generalsettings");

            /**
             * Each row is one key and one text value, so ints are stored as decimal strings and
             * parsed back by GeneralSettingUtility.getInt.
             */
            public static final String[] columns = new String[] {
                    BaseColumns._ID, "key", "value" };

            /**
             * knownKeys and defaultValues both hold 32 entries and pair by index, so adding,
             * removing or moving a key needs the same change in defaultValues. Example: index 5 is
             * bluetoothheadsetvolume and defaultValues index 5 is "7".
             */
            public static final List<String> knownKeys = Collections.unmodifiableList(
                    Arrays.asList(
                            "extensionringtoneuri",
                            "externalringtoneuri",
                            "earspeakervolume",
                            "speakervolume",
                            "wiredheadsetvolume",
                            "bluetoothheadsetvolume",
                            "incomingnotifyenabled",
                            "smsnotifyenabled",
                            "smsfromnotifyenabled",
                            "gmailnotifyenabled",
                            "missedcalldisplayenabled",
                            "tamdisplayenabled",
                            "voicemaildisplay",
                            "applicationautobootenabled",
                            "wifitalkabortexec",
                            "connectnewapexec",
                            "voicequalityalarmenabled",
                            "userselectedbasenumber",
                            "currentconnectedbasenumber",
                            "initialregistercompleted",
                            "tamaccessenabled",
                            "redialnummax19enabled",
                            "exitcheckboxenabled",
                            "areacode",
                            "NeedFirstWiFiConnectDetection",
                            "eulaagreed",
                            "seconlyinfochecked",
                            "notice_forecast_xml",
                            "notice_forecast_expire_time_xml",
                            "notice_forecast_expire_time_db",
                            "privacy_notice_displayed",
                            "permission_denied"));

            // Default values, in the same order as knownKeys.
            public static final List<String> defaultValues = Collections.unmodifiableList(
                    Arrays.asList(
                            "",                 // extensionRingtoneUri
                            "",                 // externalRingtoneUri
                            "4",                // earSpeakerVolume
                            "4",                // speakerVolume
                            "4",                // wiredHeadsetVolume
                            "7",                // bluetoothHeadsetVolume
                            "1",                // incomingNotifyEnabled
                            "1",                // smsNotifyEnabled
                            "1",                // smsFromNotifyEnabled
                            "1",                // gmailNotifyEnabled
                            "1",                // missedCallDisplayEnabled
                            "1",                // tamDisplayEnabled
                            "1",                // voiceMailDisplay
                            "0",                // applicationAutobootEnabled
                            "0",                // WifiTalkAbortExec
                            "1",                // ConnectNewApExec
                            "0",                // voiceQualityAlarmEnabled
                            GeneralSettingsTable.defaultValue,  // userSelectedBaseNumber
                            "0",                // currentConnectedBaseNumber
                            "0",                // initialRegisterCompleted
                            "1",                // tamAccessEnabled
                            "0",                // redialNumMax19Enabled
                            "1",                // exitCheckBoxEnabled
                            "",                 // areaCode
                            "0",                // NeedFirstWiFiConnectDetection
                            "0",                // eulaAgreed
                            "0",                // seconlyInfoChecked
                            "",                 // notice_forecast_xml
                            "",                 // notice_forecast_expire_time_xml
                            "",                 // notice_forecast_expire_time_db
                            "0",                // privacy_notice_displayed
                            "0"));              // permission_denied
        }
    }

    public static final class CallLogContract {
        /**
         * Base URI of the call log provider; CallsTable.contentUri adds the calls segment, the
         * only name in tableNames.
         */
        public static final Uri contentUri = Uri.parse("content://apcpbdhdcam.calllog/calllog");

        public static final Set<String> tableNames = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("calls")));

        public static final class CallsTable {
            public static final Uri contentUri =
                    Uri.parse("content://apcpbdhdcam.calllog/calllog/calls");

            /**
             * The calls URI plus the query parameter allow_voicemails=true, for use with the URI
             * overload of CallLogUtility.queryCalls.
             */
            public static final Uri voicemailUri = contentUri.buildUpon()
                    .appendQueryParameter("allow_voicemails", "true")
                    .build();

            // Call type codes: 0 ~ 4 and 10 ~ 14.
            public static int typeCode10 = 10;
            public static int typeCode11 = 11;
            public static int typeCode12 = 12;
            public static int typeCode13 = 13;
            public static int typeCode14 = 14;

            /**
             * These codes are not final, so they cannot serve as case labels in a switch.
             */
            public static int typeUnknown   = 0;
            public static int typeIncoming  = 1;
            public static int typeOutgoing  = 2;
            /**
             * typeDialed and typeOutgoing are both 2, the value CallLogUtility uses as a literal
             * for outgoing rows; typeMissed, 3, is the value addCallLog tests to start a row
             * unread.
             */
            public static int typeDialed        = 2;
            public static int typeMissed        = 3;
            public static int typeVoicemail     = 4;

            // Common string value.
            public static final String defaultValue = null;

            // Placeholder IDs.
            public static String placeholderId10 = "-10";
            /**
             * Each placeholder ID is the negated number of the type code with the same suffix, as
             * placeholderId11 is "-11" and typeCode11 is 11.
             */
            public static String placeholderId11 = "-11";
            public static String placeholderId12 = "-12";
            public static String placeholderId13 = "-13";
            public static String placeholderId14 = "-14";
        }
    }
}
