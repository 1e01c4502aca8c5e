/*
 * Builds the Retrofit client for RestServiceInterface against the production base URL that
 * BaseActivity supplies.
 */
package com.caldatra.eprodigyfunding.api;

import com.caldatra.eprodigyfunding.others.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestServiceApiHelper {

    /**
     * Creates a new Gson, OkHttp client and Retrofit instance on every call. The lenient Gson
     * accepts slightly malformed JSON, and reads and connects may each wait up to 300 seconds.
     */
    public static RestServiceInterface getApiClient () {
        Gson gson = new GsonBuilder().setLenient().create();
        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(300, TimeUnit.SECONDS)
                .connectTimeout(300, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseActivity.getApiProdUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
        return retrofit.create(RestServiceInterface.class);
    }
}
