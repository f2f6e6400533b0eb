package com.zennolor.jp.apcpbdhdcam.model;

/**
 * 表示名が特殊な状態の着信名・発着信リスト等に表示する名前<br>
 */
public class SPEC_DIALER_NAME {
    /** 非通知着信 */
    public static final String PRIVATE_CALLER = "PrivateCaller";
    /** 通知不可着信 */
    public static final String UNAVAILABLE = "Unavailable";
    /** コインフォン利用着信 */
    public static final String COIN_PHONE = "CoinPhone";
    /** 圏外 */
    public static final String OUT_OF_AREA = "OutOfArea";

    /** 通知拒否着信 */
    public static final String CALLER_BLOCKED = "CallerBlocked";
    /** 国際電話 */
    public static final String INTERNATIONAL = "International";
    /** 長距離を経由する着信 */
    public static final String LONG_DISTANCE = "LongDistance";
    /** 匿名着信 */
    public static final String ANONYMOUS = "anonymous";
    /** "Name_No." ＋ 連番 */
    public static final String NAME_NO = "Name_No.";

    // phoneNumber
    /** 非通知着信の番号 */
    public static final String RU_NONCID_NUMBER = "------------------------";

}
