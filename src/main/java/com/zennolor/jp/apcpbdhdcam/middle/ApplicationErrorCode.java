/*
 * Defines numeric error codes for the address book, internal faults, call setup, in-call
 * disconnects, contract, captcha, registration and engine startup, and maps many of them to
 * Android string resources for display. The constants are plain ints grouped by area, and the
 * codes in one area share a leading range, such as 351xx for call setup or 366xxx for most
 * registration codes. The nested ResourceId class fills a SparseIntArray once, in its static
 * initializer, pairing each listed code with an R.string ID, and several codes share one message.
 * fromCode turns a code into a message ID and falls back to the internal-error string for any code
 * without an entry. getListCount and getKeyFromIndex let callers walk the mapped codes in
 * ascending order.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import android.util.SparseIntArray;

import com.zennolor.jp.apcpbdhdcam.R;

/**
 * Fields declared here are implicitly public, static and final, so any class implementing this
 * interface can use the codes unqualified. Because they are compile-time constants, they are
 * copied into the classes that read them, and changing a value needs those classes rebuilt as
 * well.
 */
public interface ApplicationErrorCode {
    //##########################################//
    //   Application Error                      //
    //##########################################//

    //
    // Address book
    //

    public static final int ERROR_ADDRESS_FULL_CONTACT                      = 34330;
    /**
     * The new-entry and edit-entry checks keep separate codes, 34331 and 34440, but ResourceId
     * maps both to the same seven-digit terminal number message, so only the code tells them
     * apart.
     */
    public static final int ERROR_ADDRESS_NEW_TERMINAL_NUMBER_TOO_SHORT     = 34331;
    public static final int ERROR_ADDRESS_PLEASE_ENTER_NAME_FOR_SITE        = 34332;
    public static final int ERROR_ADDRESS_EDIT_TERMINAL_NUMBER_TOO_SHORT    = 34440;
    public static final int ERROR_ADDRESS_NO_CONTACT                        = 34540;
    public static final int ERROR_ADDRESS_INVALID_CONTACT_FORMAT            = 34541;
    public static final int ERROR_ADDRESS_DELETE_CONTACT_FAILURE            = 34550;
    public static final int ERROR_ADDRESS_EXPORT_ACCESS_FAILURE             = 34570;
    public static final int ERROR_ADDRESS_EXPORT_WRITE_FAILURE              = 34571;

    /**
     * Although it is listed with the address book codes, 33320 falls numerically between the
     * internal codes and the address codes, and it shares the full-contact message with
     * ERROR_ADDRESS_FULL_CONTACT.
     */
    public static final int ERROR_HISTORY_FULL_CONTACT                      = 33320;


    //
    // Internal error
    //
    public static final int INTERNAL_ERROR                                  = 33300;
    /**
     * The internal codes 33300 to 33302 are the smallest values here, so they take indexes 0 to 2
     * in ResourceId.getKeyFromIndex.
     */
    public static final int INTERNAL_ERROR_MEDIASTREAM_TIMEOUT              = 33301;

    public static final int ERROR_SERVER_CONNECTION_FAILURE_QUIT            = 33302;

    //
    // Network connection error
    //

    public static final int ERROR_SERVICE_EXPIRE                            = 35120;
    /**
     * Many call-setup failures in 35120 to 35142 resolve to the generic err_connection_failure
     * message. The others resolve to more specific strings such as err_service_expire,
     * err_not_supported, err_mismatch_encryption_key or err_busy.
     */
    public static final int ERROR_SERVICE_OUT                               = 35121;
    public static final int ERROR_OUTGOING_NETWORK_CONNECTION_FAILURE       = 35122;
    public static final int ERROR_OUTGOING_UNREGISTERED                     = 35123;
    public static final int ERROR_ENV_INCOMPATIBLE_OUT_SIDE                 = 35124;
    public static final int ERROR_SIP_AUTH_FAILURE                          = 35126;
    public static final int ERROR_NO_SIP_RESPONSE                           = 35127;
    public static final int ERROR_SIP_ERROR_RESPONSE                        = 35128;
    public static final int ERROR_UNREGISTERED_SERVICE                      = 35129;
    public static final int ERROR_OUTGOING_LOOPBACK                         = 35131;
    public static final int ERROR_ENV_INCOMPATIBLE_IN_SIDE                 = 35132;
    public static final int ERROR_NO_RESPONSE_WHEN_INVITE                   = 35133;
    public static final int ERROR_UNREGISTERED_IN_SIDE                      = 35134;
    public static final int ERROR_NOT_SUPPORT_NO_HDCOM                      = 35135;
    public static final int ERROR_NOT_SUPPORT_VERSION                       = 35136;
    public static final int ERROR_NOT_SUPPORT_CODEC                         = 35137;
    public static final int ERROR_MISMATCH_ENCRYPTION_OUTSIDE_OFF           = 35138;
    public static final int ERROR_MISMATCH_ENCRYPTION_OUTSIDE_ON            = 35139;
    public static final int ERROR_MISMATCH_ENCRYPTION_KEY                   = 35140;
    public static final int ERROR_CONNECTION_FAILURE                        = 35141;
    public static final int ERROR_BUSY                                      = 35142;

    //
    // In call error
    //

    public static final int ERROR_DECLINED                                  = 35520;
    /**
     * 35521, 35523 and 35524 map to msg_disconnect, while 35522 and 35525 to 35529 map to
     * msg_disconnected, except 35527 (ERROR_INCALL_TIME_OUT), which maps to err_no_response.
     */
    public static final int ERROR_TALKING_DISCONNECT                        = 35521;
    public static final int ERROR_TALKING_DISCONNECTED                      = 35522;
    public static final int ERROR_OUTGOING_DISCONNECT_OWN                   = 35523;
    public static final int ERROR_INCOMING_DISCONNECT_OWN                   = 35524;
    public static final int ERROR_INCOMING_DISCONNECT_OUTSIDE               = 35525;
    public static final int ERROR_SESSION_TIME_OUT                          = 35526;
    public static final int ERROR_INCALL_TIME_OUT                           = 35527;
    public static final int ERROR_INCOMINGCALL_TIME_OUT                     = 35528;
    public static final int ERROR_ABORT_REQUEST_FROM_MEDIA_CONTROLLER       = 35529;


    /**
     * None of the INFO_DISCONNECT_REASON codes, 35530 to 35534, is added to ResourceId, so
     * fromCode returns the internal-error string for them and getListCount does not count them.
     */
    public static final int INFO_DISCONNECT_REASON_CALL_BLOCK               = 35530;
    public static final int INFO_DISCONNECT_REASON_STOP_HOLD_ALARM          = 35531;
    public static final int INFO_DISCONNECT_REASON_RESTRICT                 = 35532;
    public static final int INFO_DISCONNECT_REASON_HOLD                     = 35533;
    public static final int INFO_DISCONNECT_REASON_NONE                     = 35534;

    //
    // Contract
    //

    public static final int ERROR_ENCRYPTION_KEY_TOO_SHORT                  = 36520;
    public static final int ERROR_EXTENDCONFIRMSERVICE_CONFIRM_LIFE_TIME    = 36741;
    /**
     * 36740 is declared after 36741. Declaration order has no effect on the values, and ResourceId
     * keeps its keys sorted whatever order they are added in.
     */
    public static final int ERROR_EXTENDCONFIRMSERVICE_REGISTERD_FREE_ALREADY = 36740;

    public static final int ERROR_RELEASE_INVALID_REGISTRATION_KEY          = 36841;
    public static final int ERROR_RELEASE_NO_TERMINAL_NUMBER                = 36842;
    /**
     * 36843 has no ResourceId entry, so fromCode falls back to the internal-error message for it.
     */
    public static final int ERROR_RELEASE_NO_ACTIVATION_KEY_NO_MOBILEHDCOM = 36843;
    /**
     * The declaration spans two lines and the value is 36920, the first of three captcha-fetch
     * codes that map to retry messages for network, server and unexpected-response failures.
     */
    public static final int ERROR_GETCAPTCHA_NETWORK_CONNECTION_FAILURE
                                                                            = 36920;
    public static final int ERROR_GETCAPTCHA_SERVER_CONNECTION_FAILURE      = 36921;
    public static final int ERROR_GETCAPTCHA_UNEXPECTED_SERVER_RESPONSE
                                                                            = 36922;
    /**
     * Short and invalid captcha input share the err_invalid_input message.
     */
    public static final int ERROR_LOGIN_SHORT_CAPTCHA                       = 36950;
    public static final int ERROR_LOGIN_INVALID_CAPTCHA                     = 36951;
    public static final int ERROR_LOGIN_NOT_SUPPORT                         = 36960;
    public static final int ERROR_CANNOT_GET_SYSTEM_INFO                    = 36961;

    //
    // Captcha
    //

    public static final int ERROR_DISPLAYCAPTCHA_INVALID_CAPTCHA_URL        = 37923;
    /**
     * Display-captcha failures reuse the same three retry messages as the 3692x fetch codes, and
     * an invalid captcha URL is reported with the unexpected-response retry message.
     */
    public static final int ERROR_DISPLAYCAPTCHA_NETWORK_CONNECTION_FAILURE = 37924;
    public static final int ERROR_DISPLAYCAPTCHA_SERVER_CONNECTION_FAILURE  = 37925;
    public static final int ERROR_DISPLAYCAPTCHA_UNEXPECTED_SERVER_RESPONSE = 37926;

    //
    // Registration
    //

    public static final int ERROR_COMMON_INTERRUPTED_CONNECTION             = 366150;
    /**
     * These registration codes are six digits, from 366121 up, so in ResourceId they sort after
     * every five-digit code, including 37926, the largest captcha code.
     */
    public static final int ERROR_COMMON_INVALID_MAC_ADDRESS                = 366151;
    public static final int ERROR_COMMON_SERVER_UNAVAILABLE_MAX_ACCOUNT     = 366152;
    public static final int ERROR_COMMON_SERVER_UNAVALIABLE_KMS_ACCESS      = 366153;
    public static final int ERROR_COMMON_SERVER_UNAVALIABLE_DATABASE        = 366154;
    public static final int ERROR_COMMON_UNEXPECTED_SERVER_RESPONSE         = 366155;
    public static final int ERROR_COMMON_SERVER_CONNECTION_FAILURE          = 366156;
    public static final int ERROR_COMMON_NETWORK_CONNECTION_FAILURE         = 366157;
    public static final int ERROR_COMMON_SERVER_UNAVALIABLE_SIP_ACCESS      = 366269;
    /**
     * 366268 is declared after 366269, and it is the only code mapped to err_unavailable_license.
     */
    public static final int ERROR_COMMON_UNAVARABLE_LICENSE                 = 366268;

    public static final int ERROR_CONFIRMSERVICE_SHORT_REGISTRATION_ID      = 366121;
    public static final int ERROR_GETNUMBER_SERVER_UNAVAILABLE_MAX_TERMINAL_ID      = 366221;
    /**
     * Unlike its neighbours, this code is five digits (36840). In ResourceId it therefore sorts
     * between 36741 and 36841 rather than with the 366xxx codes, and it maps to
     * err_cancelled_contract.
     */
    public static final int ERROR_COMMON_NO_MAC_ADDRESS                     = 36840;
    public static final int ERROR_REREGISTER_SHORT_TERMINAL_NUMBER          = 366320;

    public static final int ERROR_CONFIRMSERVICE_INVALID_REGISTRATION_ID    = 366143;
    /**
     * 366144, 366145 and 366146 all map to err_registered_non_free_already, as does 366363
     * (ERROR_REREGISTER_ALREADY_EXIST_MAC_ADDRESS).
     */
    public static final int ERROR_CONFIRMSERVICE_REGISTERED_FREE_ALREADY    = 366144;
    public static final int ERROR_CONFIRMSERVICE_REGISTERD_NON_FREE_ALREADY = 366145;
    public static final int ERROR_CONFIRMSERVICE_CONFIRM_LIFE_TIME          = 366146;
    public static final int ERROR_COMMON_INVALID_REGISTRATION_ID            = 366263;
    public static final int ERROR_COMMON_INVALID_TERMINAL_NUMBER            = 366266;
    public static final int ERROR_REGISTERNEW_ALERADY_EXIST_TERMINAL_NUMBER = 366267;
    public static final int ERROR_COMMON_ALREADY_EXIST_MAC_ADDRESS          = 366265;

    /**
     * Short and invalid terminal numbers on re-registration, 366320 and 366350, share
     * err_invalid_connection_no.
     */
    public static final int ERROR_REREGISTER_INVALID_TERMINAL_NUMBER        = 366350;
    public static final int ERROR_REREGISTER_ALREADY_EXIST_MAC_ADDRESS      = 366363;
    public static final int ERROR_COMMON_NOT_FOUND_REGISTRATION_KEY         = 366360;

    /**
     * Of the extend-time codes, 367100 maps to err_cancelled_contract, while 367101 and 367102 map
     * to err_unexpected_server_response. 367102 is the largest mapped key, so it sits at index
     * getListCount() - 1.
     */
    public static final int ERROR_EXTENDTIME_NO_MAC_ADDRESS_MOBILEHDCOM     = 367100;
    public static final int ERROR_EXTENDTIME_FREE_LICENSE_USED              = 367101;
    public static final int ERROR_EXTENDTIME_OVER_LIFE_TIME                 = 367102;

    //Engine
    public static final int ERROR_SIP_INIT_OTHER                            = 35700;
    /**
     * The engine codes 35700 and 35701 have no ResourceId entry, so fromCode returns the
     * internal-error string for them.
     */
    public static final int ERROR_SIP_INIT_PORT_IN_USE                      = 35701;

    //##########################################//
    //  Application Error Resource Implement    //
    //##########################################//

    //Resource ID
    static abstract class ResourceId {

        /**
         * Map of error codes to string resources
         */
        private static SparseIntArray sValues = new SparseIntArray();

        /**
         * Initialize map of string resources
         */
        static {
            // Internal error
            sValues.append(ApplicationErrorCode.INTERNAL_ERROR, R.string.err_internal_error);
            // This block runs once, when ResourceId is first used, and it is the only place that
            // writes sValues. SparseIntArray.append is quick when the key is larger than every key
            // already present and otherwise falls back to a sorted insert, so entries may be added
            // in any order. Appending a code that is already present replaces its message ID.
            sValues.append(ApplicationErrorCode.INTERNAL_ERROR_MEDIASTREAM_TIMEOUT,
                    R.string.err_internal_error_mediastream_timeout);
            sValues.append(ApplicationErrorCode.ERROR_SERVER_CONNECTION_FAILURE_QUIT, R.string.err_server_connection_failure_quit);

            // Save failed in Address Book
            sValues.append(ApplicationErrorCode.ERROR_ADDRESS_FULL_CONTACT, R.string.err_full_contact);
            // A full history and a full address book produce the same message.
            sValues.append(ApplicationErrorCode.ERROR_HISTORY_FULL_CONTACT, R.string.err_full_contact);
            sValues.append(ApplicationErrorCode.ERROR_ADDRESS_NEW_TERMINAL_NUMBER_TOO_SHORT, R.string.msg_terminal_id_should_seven_digits);
            sValues.append(ApplicationErrorCode.ERROR_ADDRESS_PLEASE_ENTER_NAME_FOR_SITE, R.string.msg_please_enter_name_for_site);
            sValues.append(ApplicationErrorCode.ERROR_ADDRESS_EDIT_TERMINAL_NUMBER_TOO_SHORT, R.string.msg_terminal_id_should_seven_digits);

            // Error dependent Address Book
            sValues.append(ApplicationErrorCode.ERROR_ADDRESS_NO_CONTACT, R.string.err_no_contact);
            sValues.append(ApplicationErrorCode.ERROR_ADDRESS_INVALID_CONTACT_FORMAT, R.string.err_invalid_contact_format);
            sValues.append(ApplicationErrorCode.ERROR_ADDRESS_DELETE_CONTACT_FAILURE, R.string.err_delete_contact_failure);
            // Export access and write failures both map to err_access_contact_failure, so the
            // message does not say which step failed.
            sValues.append(ApplicationErrorCode.ERROR_ADDRESS_EXPORT_ACCESS_FAILURE, R.string.err_access_contact_failure);
            sValues.append(ApplicationErrorCode.ERROR_ADDRESS_EXPORT_WRITE_FAILURE, R.string.err_access_contact_failure);

            // Connection Error
            sValues.append(ApplicationErrorCode.ERROR_SERVICE_EXPIRE, R.string.err_service_expire);
            sValues.append(ApplicationErrorCode.ERROR_SERVICE_OUT, R.string.err_service_out);
            sValues.append(ApplicationErrorCode.ERROR_OUTGOING_NETWORK_CONNECTION_FAILURE, R.string.err_network_connection_failure);
            // This code and most of the following ones resolve to the generic
            // err_connection_failure, so changing that string changes the text for all of them.
            sValues.append(ApplicationErrorCode.ERROR_OUTGOING_UNREGISTERED, R.string.err_connection_failure);
            sValues.append(ApplicationErrorCode.ERROR_ENV_INCOMPATIBLE_OUT_SIDE, R.string.err_connection_failure);
            sValues.append(ApplicationErrorCode.ERROR_SIP_AUTH_FAILURE, R.string.err_connection_failure);
            sValues.append(ApplicationErrorCode.ERROR_NO_SIP_RESPONSE, R.string.err_connection_failure);
            sValues.append(ApplicationErrorCode.ERROR_SIP_ERROR_RESPONSE, R.string.err_connection_failure);
            sValues.append(ApplicationErrorCode.ERROR_UNREGISTERED_SERVICE, R.string.err_outgoing_failure);
            // The loopback code is the only one mapped to err_confirm_outgoing_address.
            sValues.append(ApplicationErrorCode.ERROR_OUTGOING_LOOPBACK, R.string.err_confirm_outgoing_address);
            sValues.append(ApplicationErrorCode.ERROR_ENV_INCOMPATIBLE_IN_SIDE, R.string.err_connection_failure);
            sValues.append(ApplicationErrorCode.ERROR_NO_RESPONSE_WHEN_INVITE, R.string.err_connection_failure);
            sValues.append(ApplicationErrorCode.ERROR_UNREGISTERED_IN_SIDE, R.string.err_connection_failure);
            sValues.append(ApplicationErrorCode.ERROR_NOT_SUPPORT_NO_HDCOM, R.string.err_not_supported);
            sValues.append(ApplicationErrorCode.ERROR_NOT_SUPPORT_VERSION, R.string.err_not_supported);
            sValues.append(ApplicationErrorCode.ERROR_NOT_SUPPORT_CODEC, R.string.err_not_supported);
            sValues.append(ApplicationErrorCode.ERROR_MISMATCH_ENCRYPTION_OUTSIDE_OFF, R.string.err_mismatch_encryption_configuration);
            sValues.append(ApplicationErrorCode.ERROR_MISMATCH_ENCRYPTION_OUTSIDE_ON, R.string.err_mismatch_encryption_configuration);
            sValues.append(ApplicationErrorCode.ERROR_MISMATCH_ENCRYPTION_KEY, R.string.err_mismatch_encryption_key);
            sValues.append(ApplicationErrorCode.ERROR_CONNECTION_FAILURE, R.string.err_connection_failure);
            sValues.append(ApplicationErrorCode.ERROR_BUSY, R.string.err_busy);

            // In call Error
            sValues.append(ApplicationErrorCode.ERROR_DECLINED, R.string.err_declined);
            sValues.append(ApplicationErrorCode.ERROR_TALKING_DISCONNECT, R.string.msg_disconnect);
            sValues.append(ApplicationErrorCode.ERROR_TALKING_DISCONNECTED, R.string.msg_disconnected);
            sValues.append(ApplicationErrorCode.ERROR_OUTGOING_DISCONNECT_OWN, R.string.msg_disconnect);
            sValues.append(ApplicationErrorCode.ERROR_INCOMING_DISCONNECT_OWN, R.string.msg_disconnect);
            sValues.append(ApplicationErrorCode.ERROR_INCOMING_DISCONNECT_OUTSIDE, R.string.msg_disconnected);
            sValues.append(ApplicationErrorCode.ERROR_SESSION_TIME_OUT, R.string.msg_disconnected);
            sValues.append(ApplicationErrorCode.ERROR_INCALL_TIME_OUT, R.string.err_no_response);
            sValues.append(ApplicationErrorCode.ERROR_INCOMINGCALL_TIME_OUT, R.string.msg_disconnected);
            sValues.append(ApplicationErrorCode.ERROR_ABORT_REQUEST_FROM_MEDIA_CONTROLLER, R.string.msg_disconnected);

            // Contract Error
            sValues.append(ApplicationErrorCode.ERROR_ENCRYPTION_KEY_TOO_SHORT, R.string.err_confirm_encryption_key);

            // Other Error
            sValues.append(ApplicationErrorCode.ERROR_COMMON_NO_MAC_ADDRESS, R.string.err_cancelled_contract);


            // 36740 is smaller than 36840, the key appended just before, so this append takes the
            // sorted-insert path. The resulting map is the same as if the keys had arrived in
            // order.
            sValues.append(ApplicationErrorCode.ERROR_EXTENDCONFIRMSERVICE_REGISTERD_FREE_ALREADY, R.string.err_registered_free_already);
            sValues.append(ApplicationErrorCode.ERROR_EXTENDCONFIRMSERVICE_CONFIRM_LIFE_TIME, R.string.err_confirm_lifetime);
            // An invalid release registration key is shown as an unexpected server response, while
            // a missing terminal number shows the cancelled-contract message.
            sValues.append(ApplicationErrorCode.ERROR_RELEASE_INVALID_REGISTRATION_KEY, R.string.err_unexpected_server_response);
            sValues.append(ApplicationErrorCode.ERROR_RELEASE_NO_TERMINAL_NUMBER, R.string.err_cancelled_contract);

            sValues.append(ApplicationErrorCode.ERROR_GETCAPTCHA_NETWORK_CONNECTION_FAILURE, R.string.err_confirm_retry_in_network_connection_failure);
            sValues.append(ApplicationErrorCode.ERROR_GETCAPTCHA_SERVER_CONNECTION_FAILURE, R.string.err_confirm_retry_in_server_unavailable);
            sValues.append(ApplicationErrorCode.ERROR_GETCAPTCHA_UNEXPECTED_SERVER_RESPONSE, R.string.err_confirm_retry_in_receiving_unexpected_server_response);
            sValues.append(ApplicationErrorCode.ERROR_LOGIN_SHORT_CAPTCHA, R.string.err_invalid_input);
            sValues.append(ApplicationErrorCode.ERROR_LOGIN_INVALID_CAPTCHA, R.string.err_invalid_input);
            sValues.append(ApplicationErrorCode.ERROR_LOGIN_NOT_SUPPORT, R.string.err_not_compatible);
            sValues.append(ApplicationErrorCode.ERROR_CANNOT_GET_SYSTEM_INFO, R.string.err_cannot_get_system_info);

            sValues.append(ApplicationErrorCode.ERROR_DISPLAYCAPTCHA_INVALID_CAPTCHA_URL, R.string.err_confirm_retry_in_receiving_unexpected_server_response);
            sValues.append(ApplicationErrorCode.ERROR_DISPLAYCAPTCHA_NETWORK_CONNECTION_FAILURE, R.string.err_confirm_retry_in_network_connection_failure);
            sValues.append(ApplicationErrorCode.ERROR_DISPLAYCAPTCHA_SERVER_CONNECTION_FAILURE, R.string.err_confirm_retry_in_server_unavailable);
            sValues.append(ApplicationErrorCode.ERROR_DISPLAYCAPTCHA_UNEXPECTED_SERVER_RESPONSE, R.string.err_confirm_retry_in_receiving_unexpected_server_response);

            // Registration Error
            sValues.append(ApplicationErrorCode.ERROR_CONFIRMSERVICE_SHORT_REGISTRATION_ID, R.string.err_invalid_registration_id);
            sValues.append(ApplicationErrorCode.ERROR_CONFIRMSERVICE_INVALID_REGISTRATION_ID, R.string.err_invalid_registration_id);
            sValues.append(ApplicationErrorCode.ERROR_CONFIRMSERVICE_REGISTERED_FREE_ALREADY, R.string.err_registered_non_free_already);
            sValues.append(ApplicationErrorCode.ERROR_CONFIRMSERVICE_REGISTERD_NON_FREE_ALREADY, R.string.err_registered_non_free_already);
            sValues.append(ApplicationErrorCode.ERROR_CONFIRMSERVICE_CONFIRM_LIFE_TIME, R.string.err_registered_non_free_already);
            sValues.append(ApplicationErrorCode.ERROR_COMMON_INVALID_REGISTRATION_ID, R.string.err_unexpected_server_response);
            sValues.append(ApplicationErrorCode.ERROR_COMMON_INVALID_TERMINAL_NUMBER, R.string.err_unexpected_server_response);
            sValues.append(ApplicationErrorCode.ERROR_REGISTERNEW_ALERADY_EXIST_TERMINAL_NUMBER, R.string.err_unexpected_server_response);
            sValues.append(ApplicationErrorCode.ERROR_COMMON_ALREADY_EXIST_MAC_ADDRESS, R.string.err_unexpected_server_response);
            // 366150 is below 366265, the key appended just before, so this append also goes
            // through the sorted insert.
            sValues.append(ApplicationErrorCode.ERROR_COMMON_INTERRUPTED_CONNECTION, R.string.err_interrupted_connection);
            sValues.append(ApplicationErrorCode.ERROR_COMMON_INVALID_MAC_ADDRESS, R.string.err_unexpected_server_response);
            sValues.append(ApplicationErrorCode.ERROR_COMMON_SERVER_UNAVAILABLE_MAX_ACCOUNT, R.string.err_server_unavailable);
            sValues.append(ApplicationErrorCode.ERROR_COMMON_SERVER_UNAVALIABLE_KMS_ACCESS, R.string.err_server_unavailable);
            sValues.append(ApplicationErrorCode.ERROR_GETNUMBER_SERVER_UNAVAILABLE_MAX_TERMINAL_ID, R.string.err_server_unavailable);
            sValues.append(ApplicationErrorCode.ERROR_COMMON_SERVER_UNAVALIABLE_DATABASE, R.string.err_server_unavailable);
            sValues.append(ApplicationErrorCode.ERROR_COMMON_UNAVARABLE_LICENSE, R.string.err_unavailable_license);
            sValues.append(ApplicationErrorCode.ERROR_COMMON_SERVER_UNAVALIABLE_SIP_ACCESS, R.string.err_server_unavailable);
            sValues.append(ApplicationErrorCode.ERROR_COMMON_UNEXPECTED_SERVER_RESPONSE, R.string.err_unexpected_server_response);
            sValues.append(ApplicationErrorCode.ERROR_COMMON_SERVER_CONNECTION_FAILURE, R.string.err_server_connection_failure);
            sValues.append(ApplicationErrorCode.ERROR_COMMON_NETWORK_CONNECTION_FAILURE, R.string.err_network_connection_failure);
            sValues.append(ApplicationErrorCode.ERROR_REREGISTER_SHORT_TERMINAL_NUMBER, R.string.err_invalid_connection_no);
            sValues.append(ApplicationErrorCode.ERROR_REREGISTER_INVALID_TERMINAL_NUMBER, R.string.err_invalid_connection_no);
            sValues.append(ApplicationErrorCode.ERROR_COMMON_NOT_FOUND_REGISTRATION_KEY, R.string.err_unexpected_server_response);
            sValues.append(ApplicationErrorCode.ERROR_REREGISTER_ALREADY_EXIST_MAC_ADDRESS, R.string.err_registered_non_free_already);
            sValues.append(ApplicationErrorCode.ERROR_EXTENDTIME_NO_MAC_ADDRESS_MOBILEHDCOM, R.string.err_cancelled_contract);
            sValues.append(ApplicationErrorCode.ERROR_EXTENDTIME_FREE_LICENSE_USED, R.string.err_unexpected_server_response);
            sValues.append(ApplicationErrorCode.ERROR_EXTENDTIME_OVER_LIFE_TIME, R.string.err_unexpected_server_response);
        }

        /**
         * Get Resource String ID (Application Error Code to Resource ID)
         *
         * @param code
         * @return Resource ID
         */
        public static int fromCode(int code) {
            // SparseIntArray.get returns 0 for a missing key, and Android resource IDs are never
            // 0, so a zero here means the code has no entry. For example, fromCode(35142) returns
            // R.string.err_busy, while fromCode(35700) finds nothing and takes the fallback
            // branch.
            int value = sValues.get(code);
            if (value != 0) {
                return value;
            } else {
                return R.string.err_internal_error;  // unknown codes fall back to the internal error message
            }
        }

        /**
         * @param index
         * @return key At Index
         */
        public static int getKeyFromIndex(int index) {
            // keyAt returns keys in ascending order regardless of the order they were appended, so
            // index 0 gives 33300 (INTERNAL_ERROR). The index must lie in 0 to getListCount() - 1,
            // and passing the result to fromCode yields its message.
            return sValues.keyAt(index);

        }

        /**
         * @return count of String
         */
        public static int getListCount() {
            // The count covers only the codes added in the static block, not every constant in the
            // interface. Walking indexes 0 to this value minus one with getKeyFromIndex visits
            // each mapped code once.
            return sValues.size();

        }
    }
}
