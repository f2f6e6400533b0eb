/*
 * Proxy configuration contract: identity, proxy address, registration switches, and edit and done
 * calls; setProxy may reject an address with HdvcmCoreException.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public interface HdvcmProxyConfig {

    void done();

    void edit();

    void enableRegister(boolean enable);

    String getIdentity();

    boolean isRegistered();

    void setIdentity(String partialAddress);

    void setProxy(String address) throws HdvcmCoreException;

    void updateRegister();
}
