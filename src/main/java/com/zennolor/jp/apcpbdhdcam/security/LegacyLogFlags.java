package com.zennolor.jp.apcpbdhdcam.security;

/**
 * Two deprecated global switches, both false by default.
 */
public final class LegacyLogFlags {
    @Deprecated
    public static boolean legacyFlagA = false;

    @Deprecated
    public static boolean legacyFlagB = false;

    // legacyFlagA (skip the push registration id and viana info steps) under the names other
    // callers read it by; nothing writes any of them.
    @Deprecated
    public static boolean skipVianaInfoSetting = legacyFlagA;
    @Deprecated
    public static boolean SKIP_VIANA_INFO_SETTING = legacyFlagA;
    @Deprecated
    public static boolean skipPushRegistration = legacyFlagA;
    @Deprecated
    public static boolean skipNotify = legacyFlagA;
    @Deprecated
    public static boolean skipDeviceInfoCheck = legacyFlagA;
}
