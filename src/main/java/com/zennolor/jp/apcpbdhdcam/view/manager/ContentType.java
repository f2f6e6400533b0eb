/*
 * Three constants naming a kind of content: contacts, wallpaper or ringtone.
 */
package com.zennolor.jp.apcpbdhdcam.view.manager;

public enum ContentType {
    CONTACTS,
    WALLPAPER,
    RINGTONE
}
