/*
 * Dial-pad keys and the character each one puts into a dialled string, read through getString; NON
 * maps to the empty string.
 */
package com.zennolor.jp.apcpbdhdcam.model;

public enum DIAL_KEY {
    NON(""),
    KEY1("1"),
    KEY2("2"),
    KEY3("3"),
    KEY4("4"),
    KEY5("5"),
    KEY6("6"),
    KEY7("7"),
    KEY8("8"),
    KEY9("9"),
    KEY0("0"),
    KEY_ASTER("*"),
    KEY_SHARP("#"),
    PLUS("+"),
    PAUSE("P"),
    PAUSE_SMALL("p"),
    PAUSE_COMMA(","),
    RECALL_FLASH("F");

    private final String mStringValue;

    private DIAL_KEY(String stringValue) {
        mStringValue = stringValue;
    }

    public String getString() { return mStringValue; }
};
