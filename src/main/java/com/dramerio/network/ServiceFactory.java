package com.dramerio.network;

import b.c.k;

import e.a.a.h;
import e.b.b.c_2;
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

    /**
     * Must run before getService, which dereferences instance.
     */
    public static void init(HashMap<String, String> defaultRequestHeaders) {
        instance = new ServiceFactory();
        instance.retrofit = createRetrofit(defaultRequestHeaders);
    }

    private static Retrofit createRetrofit(HashMap<String, String> defaultRequestHeaders)
    {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl("https://no_base_url.com") // placeholder base URL
                .client(createClient(defaultRequestHeaders))
                .a(c_2.a())
                .a(e.b.a.a_2.a())
                .a(h.a());
        return retrofitBuilder.build();
    }

    private static OkHttpClient createClient(HashMap<String, String> defaultRequestHeaders)
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Log Request and response information
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs headers and full bodies of every request and response, including
        // downloaded files.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.a(logging);

        // Add the default parameters to every request
        builder.a(new HeaderInterceptor(defaultRequestHeaders));

        // Allow download observables to track their download progress
        builder.b(new DownloadProgressInterceptor());

        return builder.build();
    }

    public static <T> T getService(Class<T> serviceClazz) {
        for (Object service : instance.services) {
            // The first cached service that is an instance wins, so asking for a super-interface
            // may return a cached subtype.
            if (serviceClazz.isInstance(service)) {
                return serviceClazz.cast(service);
            }
        }

        // Only created on a cache miss; later calls reuse it.
        T service = instance.retrofit.create(serviceClazz);
        instance.services.add(service);
        return service;
    }

    public static k<CacheFile> download(String fileUrl, String fileId, String location, String filename) {
        return FileDownloader.download(fileUrl, fileId, location, filename);
    }
}
