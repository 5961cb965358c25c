/*
 * Builds one pooled Apache HttpClient the first time it is asked for, then hands that same
 * instance to every later caller.
 */
package com.cydemex.client.request.base;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 全应用共用的一个线程安全的 HttpClient（连接池），默认连接超时 15 秒、读超时 30 秒。
 * RequestManager 最多同时执行 17 个请求，连接池对同一主机最多允许 20 个连接。
 */
public class HttpClientHelper {

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int SO_TIMEOUT = 30 * 1000;
    /**
     * Used both as the total pool size and as the per-route limit, so a single host can take the
     * whole pool.
     */
    private static final int MAX_CONNECTIONS = 20;

    private static HttpClient gHttpClient;

    /**
     * synchronized so that two threads asking at the same time cannot build two clients.
     */
    public static synchronized HttpClient getHttpClient() {
        if (gHttpClient == null) {
            PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager(
                    SchemeRegistryFactory.createDefault());
            connectionManager.setMaxTotal(MAX_CONNECTIONS);
            connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS);

            HttpParams params = new BasicHttpParams();
            // The default params are set first, then the two timeouts override them.
            DefaultHttpClient.setDefaultHttpParams(params);
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

            gHttpClient = new DefaultHttpClient(connectionManager, params);
        }
        return gHttpClient;
    }
}
