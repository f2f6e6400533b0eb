/*
 * Lists the idle state and the start, running and end stages of phonebook, phonebook picture,
 * wallpaper and ringtone transfers.
 */
package com.zennolor.jp.apcpbdhdcam.call.control;

public enum TransferStep {
    TS_IDLE,
    TS_PHONEBOOK_START, TS_PHONEBOOK,
    TS_PHONEBOOK_END,
    TS_PHONEBOOK_PICTURE,
    TS_PHONEBOOK_PICTURE_END,
    TS_WALLPAPER_START, TS_WALLPAPER,
    TS_WALLPAPER_END,
    TS_RINGTONE_START, TS_RINGTONE,
    TS_RINGTONE_END,
}
