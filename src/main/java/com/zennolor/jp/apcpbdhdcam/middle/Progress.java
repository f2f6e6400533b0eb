/*
 * Reports a total and a current count; DataState implements it for transfers.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public interface Progress {
    public int getTotal();
    public int getProgress();
}
