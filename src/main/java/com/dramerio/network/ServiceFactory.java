/*
 * Holds one shared Retrofit setup, hands out cached service proxies built from it, and offers a
 * shortcut to FileDownloader. init must run before getService or download, because both read the
 * static instance. Calling init again replaces the client and drops the cached services. Every
 * request passes through a body-level logger, an interceptor that adds the default map as query
 * parameters, and a network-level progress interceptor.
 */
package com.dramerio.network;

import io.reactivex.Single;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.dramerio.network.interceptor.DownloadProgressInterceptor;
import com.dramerio.network.interceptor.HeaderInterceptor;
import com.dramerio.network.model.CacheFile;

public class ServiceFactory {
    private Retrofit retrofit;
    private List<Object> services = new ArrayList<>();
    private static ServiceFactory instance;

    public static void init(HashMap<String, String> defaultRequestHeaders) {
        instance = new ServiceFactory();
        instance.retrofit = createRetrofit(defaultRequestHeaders);
    }

    private static Retrofit createRetrofit(HashMap<String, String> defaultRequestHeaders)
    {
        // Retrofit tries converters in the order they were added, so String and primitive bodies
        // are handled as plain text and Gson handles the rest.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(System.getProperty("no_base_url.com", "https://no_base_url.com")) // placeholder base URL
                .client(createClient(defaultRequestHeaders))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        return retrofitBuilder.build();
    }

    private static OkHttpClient createClient(HashMap<String, String> defaultRequestHeaders)
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Log Request and response information
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Application interceptors run in the order added, so this logger records each request
        // before HeaderInterceptor appends the default parameters.
        builder.addInterceptor(logging);

        // Add the default parameters to every request
        builder.addInterceptor(new HeaderInterceptor(defaultRequestHeaders));

        // Allow download observables to track their download progress
        builder.addNetworkInterceptor(new DownloadProgressInterceptor());

        return builder.build();
    }

    public static <T> T getService(Class<T> serviceClazz) {
        // Scans the cache in order and returns the first proxy that implements the requested
        // interface, so each interface is created at most once per init.
        for (Object service : instance.services) {
            if (serviceClazz.isInstance(service)) {
                return serviceClazz.cast(service);
            }
        }

        T service = instance.retrofit.create(serviceClazz);
        instance.services.add(service);
        return service;
    }

    public static Single<CacheFile> download(String fileUrl, String fileId, String location, String filename) {
        return FileDownloader.download(fileUrl, fileId, location, filename);
    }
}
