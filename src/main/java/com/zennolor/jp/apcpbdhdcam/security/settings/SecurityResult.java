/*
 * Wraps one ResultCode fixed at construction; there is no setter, and a null code is kept as
 * given.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

public class SecurityResult {
    private ResultCode result=null;

    public SecurityResult(ResultCode result){
        this.result = result;
    }

    public ResultCode getResult() {
        return result;
    }

    /**
     * The constants are spaced into three groups: RESULT_ codes, plain outcomes, and codes for the
     * initial setup.
     */
    public enum ResultCode {
        RESULT_SUCCESS,
        RESULT_RETRY,
        RESULT_NG,

        SUCCESS,
        TIME_OUT,
        NG,
        NG_OTHER_ERROR, // other error (BLE MTU callbacks)
        OUT_OF_RANGE,
        START_INITIAL,
        EXCHANGE_REQUEST,

        INITIAL_SETUP_TIME_OUT,
        INITIAL_SETUP_NG_OTHER_ERROR_40003,
        INITIAL_SETUP_NG,
        INITIAL_SETUP_NG_SSID_NOT_FOUND, // SSID not found
        INITIAL_SETUP_NG_PASSWORD_WRONG, // wrong password
        INITIAL_SETUP_NG_OTHERS_ERROR, // others error
        INITIAL_SETUP_SUCCESS,
        INITIAL_SETUP_NG_40004,
        INITIAL_SETUP_NG_TIMEOUT
    }
}
