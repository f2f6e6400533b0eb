/*
 * Declares a package-private enum of seven constants, NONE through ANSWER, with no fields or
 * methods.
 */
package com.zennolor.jp.apcpbdhdcam.callstate;

enum BaseSelector {
    NONE,
    LINE_CALL,
    INTERCOM_CALL,
    TAM_CALL,
    BARGEIN,
    UNHOLD,
    ANSWER;
}
