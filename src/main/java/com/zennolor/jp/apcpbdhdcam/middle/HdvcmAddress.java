package com.zennolor.jp.apcpbdhdcam.middle;

/**
 * An address exposing URI text, display name and user name.
 */
public interface HdvcmAddress {

    String asStringUriOnly();

    String getDisplayName();

    String getUserName();

    void setDisplayName(String displayName);

    String toString();

}
