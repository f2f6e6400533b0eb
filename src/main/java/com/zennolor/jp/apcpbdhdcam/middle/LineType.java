package com.zennolor.jp.apcpbdhdcam.middle;

/**
 * Tells an outside-line call apart from an extension call.
 */
public enum LineType {
    PSTN,   // CO line call (outside number)
    INT     // Internal line call (extension number call)
}
