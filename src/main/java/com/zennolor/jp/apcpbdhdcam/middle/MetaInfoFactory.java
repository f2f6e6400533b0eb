/*
 * Template factory: create delegates each call to the subclass hook createMetaInfo.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public abstract class MetaInfoFactory {
    public MetaInfoFactory() {
    }

    public MetaInfo create() {
        return createMetaInfo();
    }

    protected abstract MetaInfo createMetaInfo();
}
