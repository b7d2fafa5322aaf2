/*
 * Builds a Retrofit client for one of two servers. HttpServiceBuilder targets
 * BuildConfig.SERVER_URL and decodes bodies with Gson; WebServiceBuilder targets
 * BuildConfig.STATION_SERVER_URL and keeps bodies as strings. Each build() creates a new
 * HttpHelper with its own OkHttpClient, and callers create service interfaces from getRetrofit().
 * Both variants deliver callbacks through MAIN_THREAD_EXECUTOR.
 */
package com.cn.obbevel.httpHelper;

import android.os.Handler;
import android.os.Looper;

import com.cn.obbevel.BuildConfig;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpHelper {
    private Retrofit mRetrofit;
    private OkHttpClient mOkHttpClient;
    private HttpServiceBuilder mBuilder;
    private WebServiceBuilder mWebServiceBuilder;

    // Callbacks set views and show toasts, so they run on the main thread
    public static final Executor MAIN_THREAD_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            // A new Handler is made for each task, and post only queues the runnable on the main
            // looper, so it runs later even when execute is called from the main thread.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static final class HttpServiceBuilder {
        private String baseURL;

        public HttpHelper build() {
            // baseURL is set only here, right before the constructor reads it, so every helper
            // picks up the build-time constant.
            baseURL = BuildConfig.SERVER_URL;
            return new HttpHelper(this);
        }
    }

    public static final class WebServiceBuilder {
        private String baseURL;

        public HttpHelper build() {
            baseURL = BuildConfig.STATION_SERVER_URL;
            return new HttpHelper(this);
        }
    }
    private HttpHelper(HttpServiceBuilder builder) {
        mBuilder = builder;
        mOkHttpClient = new OkHttpClient.Builder().build();
        mRetrofit = new Retrofit.Builder().baseUrl(builder.baseURL).addConverterFactory(GsonConverterFactory.create()).client(mOkHttpClient).callbackExecutor(MAIN_THREAD_EXECUTOR).build();
    }

    // The web service returns XML, so responses are kept as plain strings
    private HttpHelper(WebServiceBuilder builder) {
        mWebServiceBuilder = builder;
        mOkHttpClient = new OkHttpClient.Builder().build();
        mRetrofit = new Retrofit.Builder().baseUrl(builder.baseURL).addConverterFactory(ScalarsConverterFactory.create()).client(mOkHttpClient).callbackExecutor(MAIN_THREAD_EXECUTOR).build();
    }


    public Retrofit getRetrofit() {
        return mRetrofit;
    }
}
