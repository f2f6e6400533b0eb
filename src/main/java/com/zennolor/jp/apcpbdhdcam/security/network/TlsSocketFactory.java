/*
 * Wraps another SSLSocketFactory so that each socket it creates has its enabled protocols narrowed
 * to a fixed list. The list is TLSv1.2 unless a subclass passes another. Each createSocket
 * overload forwards to the delegate and then passes the result through enableProtocols. Cipher
 * suite queries are answered by the delegate unchanged.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory
	extends SSLSocketFactory
{
	private final String[] enabledProtocols;

	private final SSLSocketFactory delegate;

	public TlsSocketFactory(SSLSocketFactory delegate)
	{
		this(delegate, new String[] {"TLSv1.2"});
	}

	/**
	 * The array is stored as given and applied to every later socket, so changing it afterwards
	 * changes what later sockets allow.
	 */
	protected TlsSocketFactory(SSLSocketFactory delegate, String[] enabledProtocols)
	{
		this.delegate = delegate;
		this.enabledProtocols = enabledProtocols;
	}

	private Socket enableProtocols(Socket socket)
	{
		// A null result or a socket that is not an SSLSocket is returned untouched, so only TLS
		// sockets get the protocol list.
		if ((socket != null) && ((socket instanceof SSLSocket))) {

			((SSLSocket)socket).setEnabledProtocols(enabledProtocols);
		}
		return socket;
	}

	public Socket createSocket(String host, int port)
		throws IOException
	{
		return enableProtocols(this.delegate.createSocket(host, port));
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
		throws IOException
	{
		return enableProtocols(this.delegate.createSocket(host, port, localAddress, localPort));
	}

	public Socket createSocket(InetAddress host, int port)
		throws IOException
	{
		return enableProtocols(this.delegate.createSocket(host, port));
	}

	public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort)
		throws IOException
	{
		return enableProtocols(this.delegate.createSocket(host, port, localAddress, localPort));
	}

	/**
	 * Layers TLS over the existing socket s. autoClose decides whether closing the new socket also
	 * closes s.
	 */
	public Socket createSocket(Socket s, String host, int port, boolean autoClose)
		throws IOException
	{
		return enableProtocols(this.delegate.createSocket(s, host, port, autoClose));
	}

	public String[] getDefaultCipherSuites()
	{
		return this.delegate.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites()
	{
		return this.delegate.getSupportedCipherSuites();
	}
}
