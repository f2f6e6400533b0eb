/*
 * Checked exception for the model layer whose four constructors just pass an optional message and
 * cause to Exception.
 */
package com.zennolor.jp.apcpbdhdcam.model;

public final class ModelException extends Exception {
    private static final long serialVersionUID = 1L;

    public ModelException() {
        super();
    }

    public ModelException(String detailMessage) {
        super(detailMessage);
    }

    public ModelException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ModelException(Throwable throwable) {
        super(throwable);
    }

}
