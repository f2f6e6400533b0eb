package com.zennolor.jp.apcpbdhdcam.security;

/**
 * Two deprecated global switches, both false by default.
 */
public final class LegacyLogFlags {
    @Deprecated
    public static boolean legacyFlagA = false;

    @Deprecated
    public static boolean legacyFlagB = false;
}
