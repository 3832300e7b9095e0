/*
 * Rewrites each outgoing request URL by appending every entry of a fixed map as a query parameter,
 * then passes the new request down the chain.
 */
package com.dramerio.network.interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor that adds the given key/value pairs as query parameters to every request URL
 **/
public class HeaderInterceptor implements Interceptor
{
    private HashMap<String, String> headers;

    public HeaderInterceptor(HashMap<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        HttpUrl.Builder urlBuilder = originalRequest.url().newBuilder();

        // A null map leaves the URL unchanged.
        if(headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Appends even when the name is already present, so duplicate names are kept.
                // HashMap iteration order is unspecified, so parameter order is too. For example,
                // {lang=en} turns /files?id=3 into /files?id=3&lang=en.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        HttpUrl newUrl = urlBuilder.build();
        Request.Builder requestBuilder = originalRequest.newBuilder().url(newUrl);
        return chain.proceed(requestBuilder.build());
    }
}
