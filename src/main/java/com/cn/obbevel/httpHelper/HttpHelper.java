package com.cn.obbevel.httpHelper;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpHelper {
    private Retrofit mRetrofit;
    private OkHttpClient mOkHttpClient;
    private HttpServiceBuilder mBuilder;
    private WebServiceBuilder mWebServiceBuilder;

    public static final class HttpServiceBuilder {
        private String baseURL;

        public HttpHelper build() {
            baseURL = "http://203.0.113.10/sdbusstation/";
            return new HttpHelper(this);
        }
    }

    public static final class WebServiceBuilder {
        private String baseURL;

        public HttpHelper build() {
            baseURL = "http://203.0.113.11:1996/service.asmx/";
            return new HttpHelper(this);
        }
    }
    private HttpHelper(HttpServiceBuilder builder) {
        mBuilder = builder;
        mOkHttpClient = new OkHttpClient.Builder().build();
        mRetrofit = new Retrofit.Builder().baseUrl(builder.baseURL).addConverterFactory(GsonConverterFactory.create()).client(mOkHttpClient).build();
    }

    // The web service returns XML, so responses are kept as plain strings
    private HttpHelper(WebServiceBuilder builder) {
        mWebServiceBuilder = builder;
        mOkHttpClient = new OkHttpClient.Builder().build();
        mRetrofit = new Retrofit.Builder().baseUrl(builder.baseURL).addConverterFactory(ScalarsConverterFactory.create()).client(mOkHttpClient).build();
    }


    public Retrofit getRetrofit() {
        return mRetrofit;
    }
}
