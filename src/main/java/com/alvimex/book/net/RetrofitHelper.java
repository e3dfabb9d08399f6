/*
 * Builds one OkHttpClient and one Retrofit instance and keeps them behind a double-checked
 * singleton. Construction runs init, which must build the client first because initRetrofit reads
 * the okHttpClient field. Retrofit gets its base URL from Textbook and a Gson converter that is
 * handed the static error callback at build time, so initHttpCallback must be called before the
 * first getInstance for that callback to take effect. After reset, the next getInstance call
 * rebuilds both the client and Retrofit.
 */
package com.alvimex.book.net;

import com.google.gson.GsonBuilder;
import com.alvimex.book.net.converter.FCGsonConverterFactory;
import com.alvimex.book.utils.Textbook;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitHelper {
    private static IHttpErrorCallback iHttpErrorCallback;
    private static RetrofitHelper instance;

    private Retrofit mRetrofit;
    private OkHttpClient okHttpClient;

    public static RetrofitHelper getInstance() {
        if (instance == null) {
            synchronized (RetrofitHelper.class) {
                if (instance == null) {
                    instance = new RetrofitHelper();
                }
            }
        }
        return instance;
    }

    public static void initHttpCallback(IHttpErrorCallback callback) {
        iHttpErrorCallback = callback;
    }

    private RetrofitHelper() {
        init();
    }

    /**
     * Only clears references; services already created from the old Retrofit keep using it.
     */
    public void reset() {
        instance = null;
        okHttpClient = null;
        mRetrofit = null;
    }

    private void init() {
        okHttpClient = initOkHttpClient();
        mRetrofit = initRetrofit();
    }

    /**
     * Connecting may take up to 10 seconds, and reads and writes up to 30 seconds each.
     */
    private OkHttpClient initOkHttpClient() {
        final OkHttpClient.Builder builder =
                new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(new HttpHeaderInterceptor());

        // log日志
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // The logging interceptor is attached but set to NONE, so nothing is logged.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(interceptor);
        return builder.build();
    }

    private Retrofit initRetrofit() {
        return new Retrofit.Builder().baseUrl(Textbook.getAppHost())
                .client(okHttpClient)
                .addConverterFactory(
                        FCGsonConverterFactory.create(new GsonBuilder().create(), iHttpErrorCallback))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Fails with a NullPointerException if called on an instance whose fields reset has cleared.
     */
    public <T> T create(final Class<T> service) {
        return mRetrofit.create(service);
    }
}
