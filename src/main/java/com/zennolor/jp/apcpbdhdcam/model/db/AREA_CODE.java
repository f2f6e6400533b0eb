/*
 * Defines area entries, each pairing an integer code with a short text label equal to the
 * constant's name, and turns a code back into its label by scanning all constants.
 */
package com.zennolor.jp.apcpbdhdcam.model.db;

/**
 * Country/Region codes.
 */
public enum AREA_CODE {
    G(0, "G"),
    GR(1, "GR"),
    TR(2, "TR"),
    E(3, "E"),
    SL(4, "SL"),
    PD(5, "PD"),
    AR(6, "AR"),
    FR(7, "FR"),
    BL(9, "BL"),
    JT(10, "JT"),
    NW(11, "NW"),
    CE(12, "CE"),
    NL(13, "NL"),
    HG(14, "HG"),
    SP(15, "SP"),
    FL(16, "FL"),
    PR(17, "PR"),
    S(18, "S"),
    SA(19, "SA"),
    RU(20, "RU"),
    AG(21, "AG"),
    HK(22, "HK"),
    FX(23, "FX"),
    AL(24, "AL"),
    TW(25, "TW"),
    ML(26, "ML"),
    BX(27, "BX"),
    NZ(28, "NZ"),
    SN(29, "SN"),
    NE(30, "NE"),
    CZ(31, "CZ"),
    SK(32, "SK"),
    UA(33, "UA"),
    LA(34, "LA"),
    CX(35, "CX"),
    EX(36, "EX"),
    USA(37, "USA"),
    C(38, "C"),
    LB(39, "LB"),
    CN(40, "CN"),
    LC(41, "LC"),
    LE(42, "LE"),
    ME(43, "ME"),
    MB(44, "MB"),
    CA(45, "CA"),
    EX1(46, "EX1"),
    EX2(47, "EX2"),
    PHNX(49, "PHNX"),
    SPD(50, "SPD"),
    FRD(51, "FRD"),
    SLD(52, "SLD"),
    SLE(53, "SLE"),
    FXD(55, "FXD"),
    /**
     * FXE shares code 55 with FXD, so getValueFromInt(55) returns "FXD", the first match in
     * declaration order.
     */
    FXE(55, "FXE"),
    SU(56, "SU"),
    X(57, "X"),
    US2(58, "US2"),
    C2(59, "C2"),
    US3(60, "US3"),
    JT2(61, "JT2"),
    SL1(62, "SL1"),
    LF(64, "LF"),
    EG(65, "EG"),
    SX(66, "SX"),
    JX(67, "JX"),
    TU(68, "TU"),
    JP(69, "JP"),
    KP(70, "KP"),
    UE(71, "UE"),
    UC(72, "UC"),
    HM(134, "HM"),
    AZ(140, "AZ"),
    NBL(141, "NBL");

    private final int mCode;
    private final String mData;

    private AREA_CODE(int code, String data) {
        this.mCode = code;
        this.mData = data;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Returns the label, which Area uses as the value it stores for the "areacode" setting.
     */
    public String toString() {
        return this.mData;
    }

    /**
     * Returns the label of the first constant whose code equals intValue; codes with no constant,
     * such as 8 or 48, throw IllegalArgumentException.
     */
    public static String getValueFromInt(int intValue) {
        String value = "";

        for (@SuppressWarnings("deprecation")
             AREA_CODE type : AREA_CODE.values()) {
            if (type.getCode() == intValue) {
                value = type.toString();
                break;
            }
        }
        // An empty result can only mean no constant matched, since every label is non-empty.
        if (value.length() > 0) {
            return value;
        } else {
            throw new IllegalArgumentException("the given number doesn't match any Country/Region.");
        }
    }
}
