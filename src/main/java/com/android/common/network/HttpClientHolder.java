/*
 * Lazily creates one process-wide holder and one OkHttpClient with short timeouts that HttpUtils
 * shares for every request; reset drops both, so the next getInstance and getClient calls build
 * fresh ones.
 */
package com.android.common.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {

    private static volatile HttpClientHolder instance = null;
    private OkHttpClient client = null;

    private HttpClientHolder(){

    }

    /**
     * The null check repeats inside the lock so two threads racing past the first check still
     * create one holder.
     */
    public static final HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }

    public synchronized OkHttpClient getClient() {

        if (client != null) {
            return client;
        } else {
            client = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .build();
            return client;
        }
    }

    public void reset(){
        client = null;
        instance = null;
    }
}
