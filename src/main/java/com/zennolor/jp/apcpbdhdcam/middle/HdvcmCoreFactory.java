/*
 * Keeps one factory instance, created lazily by reflection from a class name set when this class
 * loads. Callers reach it through instance() and then use its abstract methods to build proxy
 * configs, auth info and core objects.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

/**
 * Factory to instanciante sip objects.
 *
 */
public abstract class HdvcmCoreFactory {

    private static HdvcmCoreFactory sTheHdvcmCoreFactory;
    private static String sFactoryName;

    static {
        sFactoryName = HdvcmCoreFactoryImpl.class.getName();
    }

    /**
     * Retrieves the singleton instance.
     */
    public static final synchronized HdvcmCoreFactory instance() {
        if (sTheHdvcmCoreFactory == null) {
            try {
                sTheHdvcmCoreFactory = (HdvcmCoreFactory) Class.forName(sFactoryName).newInstance();
            } catch (Exception e) {
                // On failure the error is only logged and the field stays null, so this call
                // returns null and a later call tries again.
                Log.e("HdvcmCoreFactory#instance() Cannot instanciate factory [" + sFactoryName + "]");
            }
        }
        return sTheHdvcmCoreFactory;
    }


    public abstract HdvcmProxyConfig createProxyConfig(String proxy, String username, String password, boolean outbound_proxy) throws HdvcmCoreException;
    public abstract HdvcmAuthInfo createAuthInfo(String username, String password) throws HdvcmCoreException;
    public abstract HdvcmCore createHdvcmCore(HdvcmCoreListener listener, String userAgent, String transportsIps, String household, String familyName);
}
