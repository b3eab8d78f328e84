/*
 * Supplies an Apache HttpClient SSLSocketFactory whose sockets come from a TLS SSLContext set up
 * with the platform default key managers, trust managers and random source. getSocketFactory wraps
 * an empty keystore of the default type, and if anything fails it logs the error and returns null.
 */
package com.mimevan.androidbase.base.network;

import com.mimevan.androidbase.util.LogUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 类描述：供HttpClient使用的SSLSocketFactory，通过SSLContext创建Socket
 */
public class SystemTrustSSLSocketFactory extends SSLSocketFactory {

	private SSLContext sslContext;

	/**
	 * 创建SSLSocketFactory对象
	 */
	public static SSLSocketFactory getSocketFactory() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and a null password creates an empty keystore. The
			// sockets themselves come from sslContext.
			trustStore.load(null, null);
			return new SystemTrustSSLSocketFactory(trustStore);
		} catch (Throwable t) {
			LogUtils.error(t.getMessage());
			t.printStackTrace();
		}
		return null;
	}

	public SystemTrustSSLSocketFactory(KeyStore trustStore) throws Throwable {
		super(trustStore);
		try {
			sslContext = SSLContext.getInstance("TLS");
			// 使用系统默认的证书校验
			sslContext.init(null, null, null);
		} catch (Exception e) {
		}
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		// Layers TLS over an already open socket, then checks the certificate against the host.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// A host mismatch comes out as an IOException from verify, so no socket is returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket that the caller connects later.
		return sslContext.getSocketFactory().createSocket();
	}
}
