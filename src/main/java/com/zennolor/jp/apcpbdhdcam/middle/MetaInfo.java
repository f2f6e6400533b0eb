/*
 * Restates Object's equals and toString as the contract for metadata values.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public interface MetaInfo {
    boolean equals(Object o);

    String toString();
}
