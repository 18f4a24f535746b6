/*
 * Sends an asynchronous HTTP request with string parameters and hands the decoded reply to a
 * ResponseCallback. request picks get, which appends the parameters to the URL query, or post,
 * which sends them as a form body. Both use the shared client from HttpClientHolder and enqueue
 * the call, so the method returns at once and the callback runs later on an OkHttp worker thread.
 * Every reply body is passed through Decryptor before onSuccess, and a decoding error is reported
 * through onFailure.
 */
package com.android.common.network;

import android.net.Uri;

import com.android.common.log.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    /**
     *
     * @param url           请求url
     * @param params        请求参数
     * @param isGet         是否是get请求
     * @param callback      返回结果回调
     */
    public static void request(final String url, final Map<String, String> params, final boolean isGet, final ResponseCallback callback) {
        if (isGet) {
            get(url,params,callback);
        }else {
            post(url,params,callback);
        }
    }

    private static void get(final String url, final Map<String, String> params, final ResponseCallback callback){
        final Request.Builder builder = new Request.Builder();
        builder.method("GET", null);
        final String buldUrl = buildUri(url,params).toString();
        builder.url(buldUrl);
        builder.addHeader("Accept", "*/*");
        final OkHttpClient client = HttpClientHolder.getInstance().getClient();
        // A null callback still sends the request; the result is only logged and dropped.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("on request "+ url + "failed");
                if(callback != null) {
                    callback.onFailure(e);
                }
                call.cancel();
            }

            // The HTTP status is not checked: any reply, including an error page, goes to
            // Decryptor, and only a failed decode becomes onFailure.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.log("on request "+ url + " succeed");
                if (callback != null) {
                    // onSuccess runs inside this try, so an exception it throws is also reported
                    // to onFailure as a decrypt error.
                    try {
                        // string reads the whole body into memory and can be consumed only once.
                        String s = Decryptor.decrypt(response.body().string());
                        callback.onSuccess(s);
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailure(new IOException("decrypt error"));
                        }
                        e.printStackTrace();
                    }
                }
                response.close();
                call.cancel();
            }
        });
    }

    /**
     * Null or empty params give the URL back unchanged; otherwise each entry is appended in the
     * map's iteration order, a null value becoming empty, so {q=null, p=2} iterated q first yields
     * ?q=&p=2.
     */
    private static Uri buildUri(final String url, final Map<String, String> params){
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        if(params == null){
            return builder.build();
        }
        if (params.size() == 0) {
            return builder.build();
        }
        for (Object key : params.keySet().toArray()) {
            String value = params.get(key);
            if (value == null) {
                value = "";
            }
            builder.appendQueryParameter(String.valueOf(key), value);
        }
        return builder.build();
    }

    /**
     * Same flow as get, but the parameters travel as a form-urlencoded body to the unchanged URL
     * and no Accept header is added.
     */
    private static void post(final String url, final Map<String, String> params, final ResponseCallback callback){
        final Request.Builder builder = new Request.Builder();
        final RequestBody body = buildFormBody(params);
        if(body != null){
            builder.method("POST", body);
        }else{
            // A POST must carry a body, so no parameters send an empty form.
            builder.method("POST", new FormBody.Builder().build());
        }

        builder.url(url);
        final OkHttpClient mClient = HttpClientHolder.getInstance().getClient();
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("on request" + url + " failed");
                if(callback != null) {
                    callback.onFailure(e);
                }
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.log("on request" + url + " succeed");
                if(callback != null) {
                    try {
                        String s = Decryptor.decrypt(response.body().string());
                        callback.onSuccess(s);
                    } catch (Exception e) {
                        callback.onFailure(new IOException("decrypt error"));
                        e.printStackTrace();
                    }
                }
                response.close();
                call.cancel();
            }
        });
    }

    /**
     * Returns null rather than an empty form for null or empty params; post substitutes the empty
     * body itself.
     */
    private static RequestBody buildFormBody(final Map<String, String> params){
        if(params == null){
            return null;
        }
        if(params.size() == 0){
            return null;
        }
        final FormBody.Builder builder = new FormBody.Builder();
        final Object[] keys = params.keySet().toArray();
        for(int i = 0; i < keys.length; i++){
            final String value = params.get(keys[i]);
            builder.add(String.valueOf(keys[i]),  value == null ? "" : value);
        }
        return builder.build();
    }
}
