/*
 * Builds one Retrofit-backed APIInterface on first use and returns the same instance afterwards.
 * Gson converts bodies and reads and writes dates with Constants.DATE_TIME_PATTERN. The RxJava2
 * call adapter lets interface methods return RxJava 2 types.
 */
package com.telterix.api;

import com.google.gson.GsonBuilder;
import com.telterix.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the APIInterface once. The base address comes from the system property
 * telterix.base, else IPUtils.BASE.
 */
public class RetrofitUtil {
    private static RetrofitUtil instance;
    private final APIInterface api;

    private RetrofitUtil() {
        // The base address is read only when the instance is first built, so setting telterix.base
        // later has no effect. Retrofit rejects a base address that does not end in a slash.
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("telterix.base", IPUtils.BASE))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(Constants.DATE_TIME_PATTERN).create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(APIInterface.class);
    }

    /**
     * synchronized stops two threads that call this first at the same time from building two
     * instances.
     */
    public static synchronized RetrofitUtil getInstance() {
        if (instance == null) {
            instance = new RetrofitUtil();
        }
        return instance;
    }

    public APIInterface getAPI() {
        return api;
    }
}
