package com.zennolor.jp.apcpbdhdcam.shadows;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCoreFactoryImpl;

import org.robolectric.annotation.Implements;

/**
 * Stands in for the call-session middleware libraries HdvcmCoreFactoryImpl loads (libsigproc,
 * libpstreamer, libmediacont, libport, libsip, libsignaling, libsigtest, libsipua,
 * libsessioncont, libhdvcm_core). Listing this shadow makes the class instrumented, so its
 * System.loadLibrary calls do nothing; the libraries' functions are the Hdvcm*Impl shadows.
 */
@Implements(value = HdvcmCoreFactoryImpl.class, isInAndroidSdk = false)
public class ShadowHdvcmCoreFactoryImpl {
}
