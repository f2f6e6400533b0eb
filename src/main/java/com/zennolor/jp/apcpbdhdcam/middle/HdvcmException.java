/*
 * Checked exception offering the four standard constructors, for message, cause, both or neither,
 * each passing its arguments to Exception unchanged.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public class HdvcmException extends Exception {
    public HdvcmException() {
    }

    public HdvcmException(String detailMessage) {
        super(detailMessage);
    }

    public HdvcmException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HdvcmException(Throwable throwable) {
        super(throwable);
    }
}
