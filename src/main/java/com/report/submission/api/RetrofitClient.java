/*
 * Keeps one shared Retrofit instance, built on first use with 30-second read and write timeouts
 * and a scalars converter placed ahead of a lenient Gson converter. The base URL must end in a
 * slash so that relative endpoint paths resolve under it.
 */
package com.report.submission.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    // The system property api.base.url points the app at another server, such as the stand-in.
    public static final String baseUrl = System.getProperty("api.base.url", "http://203.0.113.10:2225/api/");
    private static Retrofit retrofit = null;

    public static Retrofit getRetrofitInstance() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // Only the client built on the first call is attached; later calls return the cached
        // instance.
        if (retrofit == null) {
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }
}
