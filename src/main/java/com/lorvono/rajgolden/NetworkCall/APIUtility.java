package com.lorvono.rajgolden.NetworkCall;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app key and the Retrofit service every screen calls. Screens use both forms, apiKey and
 * getApiKey(), service and getService(), so both exist. The base URL is the system property
 * "api.base.url" (default http://127.0.0.1:8089/), read once when this class loads.
 */
public class APIUtility {

    public static final String apiKey = "local-app-key";

    /**
     * Public and not final, so it can be replaced. getService returns whatever is set at call
     * time.
     */
    public static Apiurl service;

    static {
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "http://127.0.0.1:8089/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Apiurl.class);
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static Apiurl getService() {
        return service;
    }

    public static boolean isNetworkAvalilable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True for any connected active network, even one without internet access, so calls can
        // still fail and reach onFailure.
        return networkInfo != null && networkInfo.isConnected();
    }
}
