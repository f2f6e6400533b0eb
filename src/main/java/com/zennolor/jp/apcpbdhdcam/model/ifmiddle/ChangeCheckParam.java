/*
 * Converts raw values from the middle layer (strings, string arrays and a HdvcmCall cancel-reason
 * enum) into the model's booleans, ints, enums, PsInfo lists and ErrorCode values. It also
 * bounds-checks dialed, caller ID and call-waiting strings. No method reads or writes instance
 * state, since there are only static constants, so calls can come in any order. Most flag parsers
 * treat an empty string as a default and throw ModelException for any other string outside their
 * two accepted tokens, so a bad value fails loudly instead of becoming a wrong flag.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifmiddle;

import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCall;
import com.zennolor.jp.apcpbdhdcam.model.ModelException;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Has no instance fields, so one instance can serve every caller; all lookups use String.equals,
 * so tokens are case-sensitive (for example "hold" is rejected where "Hold" is expected).
 */
public class ChangeCheckParam {

    // PSTN 状態の対応リスト
    private static final String LINESTATE_IDLE = "IDLE";
    private static final String LINESTATE_TAM = "TAM";
    private static final String LINESTATE_TALK = "TALK";
    private static final String LINESTATE_INCOM = "BELL";
    private static final String LINESTATE_HOLD = "HOLD";
    // 通話方式の対応リスト
    private static final String TALKSTATE_PSTN = "PSTN";
    private static final String TALKSTATE_INTERCOM = "INT";
    private static final String TALKSTATE_CONF = "CONF";
    // 保留状態の対応リスト
    private static final String HOLDSTATE_HOLD = "Hold";
    private static final String HOLDSTATE_NONE = "none";
    // REDIAL19 の対応リスト
    private static final String REDIAL19_DISABLE = "0";
    private static final String REDIAL19_ENABLE = "1";
    // MC の対応リスト
    private static final String MC_YES = "yes";
    private static final String MC_NO = "no";
    // TAMFUNC の対応リスト
    private static final String TAMFUNC_DISABLE = "0";
    private static final String TAMFUNC_ENABLE = "1";
    // TAMMW の対応リスト
    private static final String TAMMW_YES = "yes";
    private static final String TAMMW_NO = "no";
    // VMMW の対応リスト
    private static final String VMMW_YES = "yes";
    private static final String VMMW_NO = "no";
    // CALLERID_RING の対応リスト
    private static final String CALLERID_RING = "ring";
    private static final String CALLERID_NORING = "no-ring";

    // OWNERSTATE の対応リスト
    private static final String OWNERSTATE_YES = "yes";
    private static final String OWNERSTATE_NO = "no";

    /**
     * The nine TAMCMD_ values are the whitelist that checkTamMessageRes accepts; they are public
     * so other code can compare a returned result against the same strings.
     */
    public static final String TAMCMD_ANSWER_ON = "answer_on";
    public static final String TAMCMD_ANSWER_OFF = "answer_off";
    public static final String TAMCMD_ALL_ERASE = "all_erase";
    public static final String TAMCMD_ERASE = "erase";
    public static final String TAMCMD_GREETING_OK = "TamOgmControlOK";
    public static final String TAMCMD_GREETING_STOP = "greeting_stop";
    public static final String TAMCMD_GREETING_MEMFULL = "MemoryFull";
    public static final String TAMCMD_GREETING_INVALID = "Invarid";
    public static final String TAMCMD_GREETING_TIMEEND = "OgmTimeEndOk";

    // 最大桁数
    private static final int ENDDIALING_MAX = 51;
    private static final int CALLWAITING_NAME_MAX = 16;
    private static final int CALLWAITING_NUM_MAX = 24;
    private static final int CALLERID_NAME_MAX = 16;
    private static final int CALLERID_NUM_MAX = 24;
    /**
     * Log tag for most messages here; two messages use the separate tag "Hmdect_Model" instead.
     */
    public static final String TAG = "ChangeCheckParam";

    /**
     * Cancel Reason 変換
     * 
     * @param cancelReason
     * @return
     * @throws ModelException
     */
    public DISCONNECTED_REASON changeDisconnectedReason(HdvcmCall.CancelReason cancelReason) throws ModelException {
        // A null reason is handled as NON, so a missing value yields DISCONNECTED_REASON.NON
        // rather than an exception.
        if (cancelReason == null) {
            cancelReason = HdvcmCall.CancelReason.NON;
        }
        DISCONNECTED_REASON disconnectedReason = DISCONNECTED_REASON.NON;
        // One-to-one mapping, with RESTRICT becoming RISTRICTED; any CancelReason constant not
        // listed reaches default and throws, so a new constant in that enum needs a case here.
        switch (cancelReason) {
            case NON:
                disconnectedReason = DISCONNECTED_REASON.NON;
                break;
            case RESTRICT:
                disconnectedReason = DISCONNECTED_REASON.RISTRICTED;
                break;
            case HOLD:
                disconnectedReason = DISCONNECTED_REASON.HOLD;
                break;
            case BUSY:
                disconnectedReason = DISCONNECTED_REASON.BUSY;
                break;
            case CALL_BLOCK:
                disconnectedReason = DISCONNECTED_REASON.CALL_BLOCK;
                break;
            case STOP_HOLD_ALERM:
                disconnectedReason = DISCONNECTED_REASON.STOP_HOLD_ALERM;
                break;
            default:
                throw new ModelException("Illegal cancelReason state : cancelReason = " + cancelReason);
        }
        return disconnectedReason;
    }

    /**
     * Call Hold か否かの変換
     * 
     * @param holdFlag
     * @return
     * @throws ModelException
     */
    public boolean changeStringToHoldFlag(String holdFlag) throws ModelException {
        // There is no null check here, so holdFlag must be non-null; an empty string means not on
        // hold.
        if (holdFlag.isEmpty()) {
            return false;
        }
        boolean returnFlag = false;
        // Only the exact tokens "Hold" and "none" are accepted; anything else throws.
        if (holdFlag.equals(HOLDSTATE_HOLD)) {
            returnFlag = true;
        } else if (holdFlag.equals(HOLDSTATE_NONE)) {
            returnFlag = false;
        } else {
            throw new ModelException("Illegal holdFlag string : holdFlag = " + holdFlag);
        }
        return returnFlag;
    }

    /**
     * String 型複数の内線番号をList<String>型に変換
     * 
     * @param number
     * @return
     */
    public List<String> changeStringToIntercomNumber(String[] number) {
        List<String> extNumberList = new ArrayList<String>();
        // A null or zero-length array returns null, not an empty list, so callers must check for
        // null.
        if (number == null || number.length < 1) {
            Log.e("Hmdect_Model", "Illegal stringNumber string");
            return null;
        } else {
            for (int i = 0; i < number.length; i++) {
                // Null entries become "" instead of being dropped, so list positions keep matching
                // array positions; for example {"1", null, "3"} gives ["1", "", "3"].
                if (number[i] != null) {
                    extNumberList.add(number[i]);
                } else {
                    extNumberList.add("");
                    Log.e(TAG, "invalid parameter : stringNumber[" + i + "]=" + number[i]);
                }
            }
            return extNumberList;
        }
    }

    /**
     * Missed Call か否かの変換
     * 
     * @param mc
     * @return
     * @throws ModelException
     */
    public boolean changeStringToMissedCall(String mc) throws ModelException {
        // Unlike the other flag parsers, null is accepted here and means no missed call, as does
        // an empty string.
        if (mc == null) {
            return false;
        }
        if (mc.isEmpty()) {
            return false;
        }
        boolean returnFlag = false;
        if (mc.equals(MC_YES)) {
            returnFlag = true;
        } else if (mc.equals(MC_NO)) {
            returnFlag = false;
        } else {
            throw new ModelException("Illegal mc string : mc = " + mc);
        }
        return returnFlag;
    }

    /**
     * 自端末が設定されたか否か通知の変換
     * 
     * @param ownerFlag
     * @return
     * @throws ModelException
     */
    public boolean changeStringToOwnerFlag(String ownerFlag) throws ModelException {
        // ownerFlag must be non-null; empty means this terminal is not the owner, "yes" and "no"
        // map to true and false, other strings throw.
        if (ownerFlag.isEmpty()) {
            return false;
        }
        boolean returnFlag = false;
        if (ownerFlag.equals(OWNERSTATE_YES)) {
            returnFlag = true;
        } else if (ownerFlag.equals(OWNERSTATE_NO)) {
            returnFlag = false;
        } else {
            throw new ModelException("Illegal ownerFlag string : ownerFlag = " + ownerFlag);
        }
        return returnFlag;
    }

    /**
     * 回線を持つ子機番号を文字列から変換
     * 
     * @param number
     * @return
     */
    public int changeStringToOwnerHandsetNumber(String number) {
        // Returns 0 both when the string is empty (no handset holds the line) and when it is not a
        // decimal integer, so 0 cannot tell those cases apart; number must be non-null. Example:
        // "03" gives 3.
        if (number.isEmpty()) {
            Log.e("Hmdect_Model", "No one has line");
            return 0;
        } else {
            int handsetNumber;
            try {
                handsetNumber = Integer.parseInt(number);
            } catch (NumberFormatException e) {
                Log.e(TAG, "invalid parameter : stringNumber=" + number);
                handsetNumber = 0;
            }
            return handsetNumber;
        }
    }

    /**
     * 各子機の情報を変換
     * 
     * @param psNumber_str
     * @param psName_str
     * @param psWifi_str
     * @return
     * @throws ModelException
     */
    public List<PsInfo> changeStringToPsInfo(String[] psNumber_str, String[] psName_str, String[] psWifi_str)
            throws ModelException {
        List<PsInfo> psInfoList = new ArrayList<PsInfo>();

        // The three arrays are parallel, index i of each describing the same handset, so all must
        // be present and equally long.
        if (psNumber_str == null || psName_str == null || psWifi_str == null) {
            throw new ModelException("Illegal psInfo string : psNumber=" + Arrays.toString(psNumber_str)
                    + " psName=" + Arrays.toString(psName_str) + " psWifi=" + Arrays.toString(psWifi_str));
        }

        if (psNumber_str.length != psName_str.length || psNumber_str.length != psWifi_str.length) {
            throw new ModelException("Illegal psInfo string num: psNumber.length=" + psNumber_str.length
                    + " psName.length=" + psName_str.length + " psWifi.length=" + psWifi_str.length);
        }

        // An entry whose Wi-Fi value does not parse as an int (a null string included, which
        // Integer.parseInt rejects) is logged and skipped rather than failing the list. Example:
        // numbers {"1","2"}, names {"A","B"}, wifi {"3","x"} gives one PsInfo for "1".
        for (int i = 0; i < psNumber_str.length; i++) {
            int psWifi;
            try {
                psWifi = Integer.parseInt(psWifi_str[i]);
                psInfoList.add(new PsInfo(psNumber_str[i], psName_str[i], psWifi));
            } catch (NumberFormatException e) {
                Log.e(TAG, "invalid parameter : index=" + i);
            }
        }

        // Throws only when every entry was skipped; a partly valid list is returned with the bad
        // entries left out.
        if (psInfoList.isEmpty()) {
            throw new ModelException("Valid psInfo does not exist.");
        }

        // 同一番号チェック
        for (int i = 0; i < psInfoList.size(); i++) {
            for (int j = i + 1; j < psInfoList.size(); j++) {
                if (psInfoList.get(i).getPsNumber().equals(psInfoList.get(j).getPsNumber())) {
                    throw new ModelException("PS number is duplicated.");
                }
            }
        }

        return psInfoList;
    }

    /**
     * Pstn 状態の変換
     * 
     * @param pstnState
     * @return
     * @throws ModelException
     */
    public PSTN_STATE changeStringToPstnState(String pstnState) throws ModelException {
        PSTN_STATE returnState;

        // Empty and unknown strings both throw, and PSTN_STATE.OUS is never returned here;
        // pstnState must be non-null.
        if (pstnState.isEmpty()) {
            throw new ModelException("Illegal pstnState string : pstnState = " + pstnState);
        }

        if (pstnState.equals(LINESTATE_IDLE)) {
            returnState = PSTN_STATE.IDLE;
        } else if (pstnState.equals(LINESTATE_TALK)) {
            returnState = PSTN_STATE.TALK;
        } else if (pstnState.equals(LINESTATE_INCOM)) {
            returnState = PSTN_STATE.INCOM;
        } else if (pstnState.equals(LINESTATE_HOLD)) {
            returnState = PSTN_STATE.HOLD;
        } else if (pstnState.equals(LINESTATE_TAM)) {
            returnState = PSTN_STATE.TAM;
        } else {
            throw new ModelException("Illegal pstnState string : pstnState = " + pstnState);
        }
        return returnState;
    }

    /**
     * リダイヤル最大件数の変換
     * 
     * @param redialMax19
     * @return
     * @throws ModelException
     */
    public int changeStringToRedialNumMax19(String redialMax19) throws ModelException {
        // Returns 1 for "1" and 0 for "0" or an empty string; other strings throw, and non-null
        // input is required.
        if (redialMax19.isEmpty()) {
            return 0;
        }
        int returnMax = 0;
        if (redialMax19.equals(REDIAL19_ENABLE)) {
            returnMax = 1;
        } else if (redialMax19.equals(REDIAL19_DISABLE)) {
            returnMax = 0;
        } else {
            throw new ModelException("Illegal redial19 string : redial19 = " + redialMax19);
        }
        return returnMax;
    }

    /**
     * Ringer フラグ (ring / no-ring) の変換
     * 
     * @param ringerFlag
     * @return
     * @throws ModelException
     */
    public boolean changeStringToRingerFlag(String ringerFlag) throws ModelException {
        boolean returnFlag = false;

        // Empty means ring, unlike the other flag parsers whose empty default is false.
        if (ringerFlag.isEmpty()) {
            return true;
        }

        if (ringerFlag.equals(CALLERID_RING)) {
            returnFlag = true;
        } else if (ringerFlag.equals(CALLERID_NORING)) {
            returnFlag = false;
        } else {
            throw new ModelException("Illegal ringerFlag string : ringerFlag = " + ringerFlag);
        }

        return returnFlag;
    }

    /**
     * 通話方式の変換
     * 
     * @param talkState
     * @return
     * @throws ModelException
     */
    public TALK_STATE changeStringToTalkState(String talkState) throws ModelException {
        TALK_STATE returnState;

        // Accepts only "PSTN", "INT" and "CONF"; empty or other strings throw.
        if (talkState.isEmpty()) {
            throw new ModelException("Illegal talkState string : talkState = " + talkState);
        }

        if (talkState.equals(TALKSTATE_PSTN)) {
            returnState = TALK_STATE.PSTN;
        } else if (talkState.equals(TALKSTATE_INTERCOM)) {
            returnState = TALK_STATE.INTERCOM;
        } else if (talkState.equals(TALKSTATE_CONF)) {
            returnState = TALK_STATE.CONF;
        } else {
            throw new ModelException("Illegal talkState string : talkState = " + talkState);
        }

        return returnState;
    }

    /**
     * Tam機能の変換
     * 
     * @param tamFunction
     * @return
     * @throws ModelException
     */
    public int changeStringToTamFunction(String tamFunction) throws ModelException {
        // Same scheme as the redial parser: "1" gives 1, "0" or empty gives 0, others throw.
        if (tamFunction.isEmpty()) {
            return 0;
        }

        int returnFunction = 0;
        if (tamFunction.equals(TAMFUNC_ENABLE)) {
            returnFunction = 1;
        } else if (tamFunction.equals(TAMFUNC_DISABLE)) {
            returnFunction = 0;
        } else {
            throw new ModelException("Illegal tamFunction string : tamFunction = " + tamFunction);
        }
        return returnFunction;
    }

    /**
     * 留守番メッセージ通知の変換
     * 
     * @param tamMw
     * @return
     * @throws ModelException
     */
    public boolean changeStringToTamMessageWaiting(String tamMw) throws ModelException {
        // tamMw must be non-null; empty means no answering-machine message waiting.
        if (tamMw.isEmpty()) {
            return false;
        }

        boolean returnFlag = false;
        if (tamMw.equals(TAMMW_YES)) {
            returnFlag = true;
        } else if (tamMw.equals(TAMMW_NO)) {
            returnFlag = false;
        } else {
            throw new ModelException("Illegal tamMw string : tamMw = " + tamMw);
        }
        return returnFlag;
    }

    /**
     * 転送エラー詳細文字列をエラーコードに変換 (該当なしは null)
     * 
     * @param detail
     * @return
     */
    public ErrorCode changeStringToTransferErrorCode(String detail) {
        // Returns null for null input and for any code not listed, logging a warning in the second
        // case; callers get null as "no matching error code".
        if (detail == null) {
            return null;
        }

        ErrorCode errCode = null;
        if (detail.equals("E5-04")) {
            errCode = ErrorCode.E5_04;
        } else if (detail.equals("E5-05")) {
            errCode = ErrorCode.E5_05;
        } else if (detail.equals("E5-06") || detail.equals("E6-01")) {
            errCode = ErrorCode.E5_06;
        }else if (detail.equals("E5-07")) {
            errCode = ErrorCode.E5_07;
        } else if (detail.equals("E6-02")) {
            errCode = ErrorCode.E5_02;
        } else {
            Log.w(TAG, "changeStringToTransferErrorCode() invalid parameter : detail=" + detail);
        }

        return errCode;
    }

    /**
     * ボイスメール通知の変換
     * 
     * @param vmMw
     * @return
     * @throws ModelException
     */
    public boolean changeStringToVmMessageWaiting(String vmMw) throws ModelException {
        // Same yes/no scheme as changeStringToTamMessageWaiting, applied to voicemail; empty gives
        // false.
        if (vmMw.isEmpty()) {
            return false;
        }

        boolean returnFlag = false;
        if (vmMw.equals(VMMW_YES)) {
            returnFlag = true;
        } else if (vmMw.equals(VMMW_NO)) {
            returnFlag = false;
        } else {
            throw new ModelException("Illegal vmMw string : vmMw = " + vmMw);
        }
        return returnFlag;
    }

    /**
     * Call Waiting 名称のチェック
     * 
     * @param cwName
     * @return
     */
    public String checkCallWaitingName(String cwName) {
        // Names are truncated, not rejected: a 20-character name returns its first 16 characters.
        // cwName must be non-null.
        if (cwName.length() > CALLWAITING_NAME_MAX) {
            cwName = cwName.substring(0, CALLWAITING_NAME_MAX);
        }
        return cwName;
    }

    /**
     * Call Waiting 番号のチェック
     * 
     * @param cwNum
     * @return
     * @throws ModelException
     */
    public String checkCallWaitingNumber(String cwNum) throws ModelException {
        // Numbers are never truncated: null or more than 24 characters throws, exactly 24 is
        // accepted.
        if (cwNum == null || cwNum.length() > CALLWAITING_NUM_MAX) {
            throw new ModelException("Illegal cwNum string : cwNum = " + cwNum);
        }
        return cwNum;
    }

    /**
     * Caller Id名称のチェック
     * 
     * @param callerIdName
     * @return
     */
    public String checkCallerIdName(String callerIdName) {
        // Same truncation rule as checkCallWaitingName with a 16-character limit; callerIdName
        // must be non-null.
        if (callerIdName.length() > CALLERID_NAME_MAX) {
            callerIdName = callerIdName.substring(0, CALLERID_NAME_MAX);
        }
        return callerIdName;
    }

    /**
     * Caller Id番号のチェック
     * 
     * @param callerIdNum
     * @return
     * @throws ModelException
     */
    public String checkCallerIdNum(String callerIdNum) throws ModelException {
        if (callerIdNum == null) {
            return ""; // null の時は空文字を返す
        }
        // More than 24 characters throws; up to 24 is returned unchanged.
        if (callerIdNum.length() > CALLERID_NUM_MAX) {
            throw new ModelException("Illegal callerIDNum string : callerIDNum = " + callerIdNum);
        }
        return callerIdNum;
    }

    /**
     * 呼び出しダイヤル番号のチェック
     * 
     * @param outgoingNum
     * @return
     * @throws ModelException
     */
    public String checkOutgoingNum(String outgoingNum) throws ModelException {
        // Up to 51 characters passes unchanged and 52 or more throws; outgoingNum must be
        // non-null.
        if (outgoingNum.length() > ENDDIALING_MAX) {
            throw new ModelException("Illegal outgoingNum string : outgoingNum = " + outgoingNum);
        }
        return outgoingNum;
    }

    /**
     * 応答メッセージ設定の結果
     * 
     * @param tamMsgRes
     * @return
     * @throws ModelException
     */
    public String checkTamMessageRes(String tamMsgRes) throws ModelException {
        if (tamMsgRes == null) {
            throw new ModelException("Illegal tamMsgRes string : tamMsgRes = null");
        }

        // The result must exactly equal one of the nine TAMCMD_ constants; it is returned as is so
        // the caller can branch on it.
        if (tamMsgRes.equals(TAMCMD_ANSWER_ON)
                || tamMsgRes.equals(TAMCMD_ANSWER_OFF)
                || tamMsgRes.equals(TAMCMD_ALL_ERASE)
                || tamMsgRes.equals(TAMCMD_ERASE)
                || tamMsgRes.equals(TAMCMD_GREETING_OK)
                || tamMsgRes.equals(TAMCMD_GREETING_STOP)
                || tamMsgRes.equals(TAMCMD_GREETING_MEMFULL)
                || tamMsgRes.equals(TAMCMD_GREETING_INVALID)
                || tamMsgRes.equals(TAMCMD_GREETING_TIMEEND)
                ) {
            return tamMsgRes;
        } else {
            throw new ModelException("Illegal tamMsgRes string : tamMsgRes = "
                    + tamMsgRes);
        }
    }
}
