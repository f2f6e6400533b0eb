/*
 * Pairs each user status with a numeric code and a display string, and fromCode maps a code back
 * to its constant.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public enum UserStatus {

    NONE (0,"None"),
    BUSY (1,"Busy");



    protected final int mValue;
    private final String mStringValue;

    private UserStatus(int value, String stringValue) {
        mValue = value;
        mStringValue = stringValue;
    }

    /**
     * The state is fetched by a number.
     */
    public static UserStatus fromCode(final int code) {

        // Linear scan over the constants: 1 gives BUSY, and an unknown code such as 2 throws
        // IllegalArgumentException.
        for (final UserStatus state : UserStatus.values()) {
            if(state.mValue == code) {
                return state;
            }
        }
        throw new IllegalArgumentException("state not found [" + code + "]");
    }


}
