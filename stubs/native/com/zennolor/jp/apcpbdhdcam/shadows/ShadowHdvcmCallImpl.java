package com.zennolor.jp.apcpbdhdcam.shadows;

import com.zennolor.jp.apcpbdhdcam.middle.HdvcmCallImpl;

import org.robolectric.annotation.Implements;

/**
 * Stands in for the call part of libhdvcm_core. ShadowHdvcmCoreImpl never sets up a call, so no
 * HdvcmCallImpl ever holds a native call; listing this shadow only keeps its natives from
 * throwing UnsatisfiedLinkError should one be made.
 */
@Implements(value = HdvcmCallImpl.class, isInAndroidSdk = false)
public class ShadowHdvcmCallImpl {
}
