/*
 * A Volley HttpClientStack that registers the default Apache SSL socket factory for the https
 * scheme on port 443 of the wrapped HttpClient when it is constructed.
 */
package com.mimevan.androidbase.base.network;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpsClientStack extends com.android.volley.toolbox.HttpClientStack {

    public HttpsClientStack(HttpClient httpClient) {
        super(httpClient);
        // 为https注册SocketFactory
        mClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    }

}
