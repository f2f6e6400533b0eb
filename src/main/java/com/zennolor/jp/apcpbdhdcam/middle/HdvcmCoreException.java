/*
 * Checked exception thrown by core operations; its four constructors pass an optional message and
 * cause straight through to Exception.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

/**
 * This exception is thrown by the core.
 */
public class HdvcmCoreException extends Exception {

    public HdvcmCoreException() {
        super();
    }

    public HdvcmCoreException(String s) {
        super(s);
    }
    public HdvcmCoreException(String s, Throwable t) {
        super(s, t);
    }
    public HdvcmCoreException(Throwable t) {
        super(t);
    }
}
