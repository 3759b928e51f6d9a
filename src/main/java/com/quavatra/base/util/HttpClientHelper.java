/*
 * Builds one lazily created HttpClient whose pooled connection manager sends http through plain
 * sockets and https through SslSocketFactory. SslSocketFactory first opens a plain TCP connection
 * through the inherited code. It then wraps that socket in a platform SSLSocket, turns on HTTPS
 * host-name checking and completes the handshake before returning. Any TLS or host-name failure
 * therefore surfaces as an IOException while the connection is being set up.
 */
package com.quavatra.base.util;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One HttpClient, with a connection pool, shared by all requests. A caller reads each response's
 * entity to the end (EntityUtils.toString), which gives its connection back to the pool.
 * Android's own org.apache.http.conn.ssl classes shadow httpclient's, so its
 * SSLConnectionSocketFactory can't load: https goes through the platform's SSL sockets instead.
 */
public class HttpClientHelper {
    private static HttpClient httpClient;

    /**
     * synchronized, so threads that call this at the same time still build only one client and one
     * pool.
     */
    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = HttpClients.custom()
                    .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .register("https", new SslSocketFactory())
                            .build()))
                    .build();
        }
        return httpClient;
    }

    /**
     * Inherits the plain TCP connect, and also implements the layered interface the pool uses to
     * upgrade a connected socket to TLS.
     */
    private static class SslSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket plain = super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
            // The host name, not the resolved address, is passed on, so it is checked against the
            // server's certificate.
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose true: closing the SSL socket also closes the plain socket beneath it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            // Makes the handshake check that the certificate matches target, in addition to
            // checking the certificate chain.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            // Handshakes now rather than on first write, so a bad certificate fails here in the
            // connect step.
            ssl.startHandshake();
            return ssl;
        }
    }
}
