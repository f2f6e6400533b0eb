package com.zennolor.jp.apcpbdhdcam.middle;

/**
 *HdvcmCoreFactoryImpl
 * Java implemetation of HdvcmCoreFactory.
 */
public final class HdvcmCoreFactoryImpl extends HdvcmCoreFactory {

    static {
        // Runs once, when this class is first initialized. It loads the libraries one at a time in
        // this order, and if one is missing, the loads after it do not run.
        loadOptionalLibrary("sigproc"); /* Signal processor shared library */
        loadOptionalLibrary("pstreamer"); /* Streamer shared library */
        loadOptionalLibrary("mediacont"); /* Media controller shared library */
        loadOptionalLibrary("port"); /* Posix system port shared library */
        loadOptionalLibrary("sip"); /* Sip module shared library */
        loadOptionalLibrary("signaling"); /* Call signaling module shared library */
        loadOptionalLibrary("sigtest"); /* Dummy signaling for testing purpose shared library */
        loadOptionalLibrary("sipua"); /* Sip user agent module shared library */
        loadOptionalLibrary("sessioncont"); /* Call session controller shared library */
        loadOptionalLibrary("hdvcm_core"); /* Interface Android */
    }

    /**
     * Nothing is caught here, so a missing library throws UnsatisfiedLinkError out of the static
     * block and the class fails to initialize.
     */
    private static void loadOptionalLibrary(String s) {
        System.loadLibrary(s);
    }

    /**
     * Instanciates a ProxyConfig object.
     */
    @Override
    public HdvcmProxyConfig createProxyConfig(String proxy, String username, String password, boolean outbound_proxy) throws HdvcmCoreException {
        return new HdvcmProxyConfigImpl(proxy, username, password, outbound_proxy);
    }

    /**
     * Instantiates HdvcmAuthInfo object.
     */
    @Override
    public HdvcmAuthInfo createAuthInfo(String username, String password) throws HdvcmCoreException {
        return new HdvcmAuthInfoImpl(username, password);
    }

    /**
     * Instantiates HdvcmCore object.
     */
    @Override
    public HdvcmCore createHdvcmCore(HdvcmCoreListener listener, String userAgent, String ip, String host, String port) {
        // Arguments pass straight through by position. The third, fourth and fifth reach
        // HdvcmCoreImpl as ip, host and port, whatever the abstract declaration calls them.
        return new HdvcmCoreImpl(listener, userAgent, ip, host, port);
    }
}
