/*
 * Empty marker type for payload types; it declares no members.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public interface PayloadType {
}
