package com.zennolor.jp.apcpbdhdcam.security.network;

import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another SSLSocketFactory so every socket it creates allows only TLS 1.0 (releases before
 * JELLY_BEAN).
 */
public class Tls1SocketFactory
	extends TlsSocketFactory
{
	public Tls1SocketFactory(SSLSocketFactory delegate)
	{
		super(delegate, new String[] {"TLSv1"});
	}
}
