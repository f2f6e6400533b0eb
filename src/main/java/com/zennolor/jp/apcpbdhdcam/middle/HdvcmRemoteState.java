/*
 * Defines how incoming remote-unit notifications are classified and queried. The nested State enum
 * pairs each notification kind with an event header (the WIFI_TERMINAL_EVENT_* or MESSAGE_SUMMARY
 * constants below) and a body tag. fromString picks the kind by matching the header first, then
 * the text before the first colon of the body. The remaining methods are declared for
 * implementers: most take one String and return a String, int, Boolean or list for a named field,
 * while getBodyMsg and getEventType take no argument.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfo;

import java.util.List;

public interface HdvcmRemoteState {

    /**
     * Each constant carries a numeric code, the event header it arrives under and the body tag
     * that identifies it, compared case-insensitively; ALL_INFO reuses the tag "Register" but
     * under the notify header, so it stays distinct from REGISTER.
     */
    enum State {
        REGISTER(0, WIFI_TERMINAL_EVENT_REG, "Register"),
        UNREGISTER(1, WIFI_TERMINAL_EVENT_REG, "UnRegister"),
        PSTNSTATE(2, WIFI_TERMINAL_EVENT_LINE, "PSTNstate"),
        TSTATE_KIND(3, WIFI_TERMINAL_EVENT_LINE, "Tstate_kind"),
        CALLERID(4, WIFI_TERMINAL_EVENT_LINE, "CallerID"),
        ALREADYREADCID(5, WIFI_TERMINAL_EVENT_LINE, "AlreadyReadCID"),
        CIDRETRIEVE(6, WIFI_TERMINAL_EVENT_LINE, "CidRetrieve"),
        OUTGOINGNUM(7, WIFI_TERMINAL_EVENT_LINE, "OutgoingNum"),
        ENDDIALING(8, WIFI_TERMINAL_EVENT_LINE, "EndDialing"),
        CALLWAITING(9, WIFI_TERMINAL_EVENT_LINE, "CallWaiting"),
        TRANSFER_START(10, WIFI_TERMINAL_EVENT_DATA, "TransferStart"),
        TRANSFER_PROGRESS(11, WIFI_TERMINAL_EVENT_DATA, "TransferProgress"),
        TRANSFER_ERROR(12, WIFI_TERMINAL_EVENT_DATA, "TransferError"),
        TRANSFER_ERROR_FILE_ACCESS(13, WIFI_TERMINAL_EVENT_DATA, "TransferErrorFileAccess"),
        TRANSFER_SENTCOUNT(14, WIFI_TERMINAL_EVENT_DATA, "TransferSendCount"),
        TRANSFER_END(15, WIFI_TERMINAL_EVENT_DATA, "TransferEnd"),
        TRANSFER_FIRMWARESTART(16, WIFI_TERMINAL_EVENT_DATA, "TransferFirmwareStart"),
        TAM_MESSAGES_WAITING(17, MESSAGE_SUMMARY, "TAM-Messages-Waiting"),
        TAM_MESSAGE_NUM(18, WIFI_TERMINAL_EVENT_TAM, "TAM-Message-Num"),
        TAM_MESSAGE_END(19, WIFI_TERMINAL_EVENT_TAM, "TAM-Message-End"),
        TAM_MESSAGE_RES(20, WIFI_TERMINAL_EVENT_TAM, "TAM-Message-Res"),
        TAM_MESSAGE_MEMORY_FULL(21, WIFI_TERMINAL_EVENT_TAM, "TAM-Message-MemoryFull"),
        MESSAGES_WAITING(22, MESSAGE_SUMMARY, "Messages-Waiting"),
        FIRMWARE_VERSION(23, WIFI_TERMINAL_EVENT_UNIT, "FirmwareVersion"),
        ALL_INFO(24, WIFI_TERMINAL_EVENT_NOTIFY, "Register"),
        BELL(25, WIFI_TERMINAL_EVENT_LINE, "Bell"),
        MISSED_CALL(26, MESSAGE_SUMMARY, "Missed-Call"),
        INVALID(27, "", "");

        private final int mValue;
        private final String mEvent;
        private final String mStringValue;

        State(int value, String event, String stringValue) {
            mValue = value;
            mEvent = event;
            mStringValue = stringValue;
        }

        /**
         * Returns the assigned code, which for every constant here equals its declaration
         * position, 0 for REGISTER through 27 for INVALID.
         */
        public int toInt() {
            return mValue;
        }

        /**
         * Returns the body tag rather than the constant name, so output such as "Tstate_kind"
         * cannot be passed back to valueOf, which expects "TSTATE_KIND".
         */
        public String toString() {
            return mStringValue;
        }

        /**
         * Scans constants in declaration order and returns the first whose header and body tag
         * both match, ignoring case; for example event "wifi-terminal-event-line" with body
         * "CallerID: 123" yields CALLERID.
         */
        public static State fromString(String event, String body) {
            for (State t : values()) {
                // event
                if (t.mEvent.compareToIgnoreCase(event) != 0) {
                    continue;
                }

                // body
                int indexOfSeparator = body.indexOf(SPLIT_KEY);
                String bodyDataTag = (indexOfSeparator == -1)
                        ? body.trim()
                        : body.substring(0, indexOfSeparator).trim();
                if (t.mStringValue.compareToIgnoreCase(bodyDataTag) == 0) {
                    return t;
                }
            }
            // When no constant matches, an IllegalArgumentException carrying both inputs is thrown
            // instead of a default value being returned.
            throw new IllegalArgumentException("state not found [" + event + ", " + body + "]");
        }
    }

    static final String LINEFEED = "\n" ;
    /**
     * Separator between the body tag and its data, used by fromString.
     */
    static final String SPLIT_KEY = ":";

    /**
     * Header values matched case-insensitively against the event argument of fromString.
     */
    static final String WIFI_TERMINAL_EVENT_REG = "wifi-terminal-event-reg";
    static final String WIFI_TERMINAL_EVENT_LINE = "wifi-terminal-event-line";
    static final String WIFI_TERMINAL_EVENT_DATA = "wifi-terminal-event-data";
    static final String MESSAGE_SUMMARY = "message-summary";
    static final String WIFI_TERMINAL_EVENT_TAM = "wifi-terminal-event-tam";
    static final String WIFI_TERMINAL_EVENT_UNIT = "wifi-terminal-event-unit";
    static final String WIFI_TERMINAL_EVENT_NOTIFY = "wifi-terminal-event-notify";

    static final int MAX_EXT_NUM = 10;


    String getBodyMsg();

    String getPSTNstate(String pstnState);

    String getTstate_owner(String tstateOwner);

    String getTstate_kind(String tstateKind);

    List<String> getTstate_intnum(String tstateKind);

    String getTstate_hold(String tstateHold);

    String getOwnerNum(String ownerNum);

    String getOutGoingNum(String outGoingNum);

    int getRedialNumMax19(String outGoingNum);

    String getCidRetrieveNumber(String outGoingNum);

    String getCidRetrieveName(String outGoingNum);

    Boolean isCallerIdBlocked(String callerIdBlocked);

    Boolean isCallerIdReminder(String callerIdReminder);

    String getCallerIdBell(String callerIdBell);

    String getCallerIdNumber(String callerIdNumber);

    String getCallerIdName(String callerIdName);

    String getMessage_Waiting(String msg_waiting);

    String getAlreadyReadCidNumber(String callerIdNameNum);

    String getMissed_Call(String msg_waiting);

    String getCallWaitingNumber(String callWaitingNum);

    String getCallWaitingName(String callWaitingNum);

    Boolean isCallWaitingBlocked(String callerIdBlocked);

    int getVoice_Message_New(String msg_waiting);

    int getVoice_Message_NewOnly(String msg_waiting);

    int getVoice_Message_Old(String msg_waiting);

    List<PsInfo> getRegisterPsList(String psLine);

    int getAreaCode(String countryCode);

    int getTAMfunction(String tAMfunction);

    int getTAM_Message_New(String tamMsgCount);

    int getTAM_Message_Total(String tamMsgCount);

    String getTAM_Message_Num(String tamMsgNum);

    String getTAM_Message_Waiting(String tamExist);

    String getTAM_Message_Res(String temp);

    String getFirmwareVersion(String firmwareVersion);

    String getTransferStartKind(String fileName);

    String getTransferStartExtNumber(String startExtNo);

    String getTransferProgressComplete(String transferProgress);

    String getTransferProgressTotal(String transferProgress);

    String getTransferErrorCode(String transferError);

    String getTransferErrorExtNumber(String transErrExtNo);

    String getUnRegisterExtNumber(String unRegisterPsNumber);

    String getTransferEndKind(String transferEnd);

    String getTransferEndExtNumber(String transferEnd);

    String getEventType();
}
