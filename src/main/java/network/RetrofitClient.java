/*
 * Builds and holds the app's single OkHttp client and Retrofit instance, from which service
 * interfaces such as BookApi are created. getInstance creates it on first use with double-checked
 * locking on the volatile field. The static callback and the app host are read only while Retrofit
 * is built, so setCallback must come before first use, or be followed by reset, to take effect.
 */
package network;

import com.google.gson.GsonBuilder;
import com.alvimex.book.net.converter.FCGsonConverterFactory;
import com.alvimex.book.utils.TextbookSdk;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {

    private static volatile RetrofitClient instance;
    private static ResponseCallback callback;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;


    private RetrofitClient() {
        init();
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    private void init() {
        // Order matters: createRetrofit passes okHttpClient, which would still be null if built
        // second.
        okHttpClient = createOkHttpClient();
        retrofit = createRetrofit();
    }

    public static void setCallback(ResponseCallback callback) {
        RetrofitClient.callback = callback;
    }

    private OkHttpClient createOkHttpClient() {
        // The header interceptor runs before the logging one, so logged requests would include the
        // added headers; connecting waits 10 seconds, reading and writing 30.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new HttpHeaderInterceptor());
        // Level NONE makes this interceptor log nothing.
        builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE));
        return builder.build();
    }

    private Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(TextbookSdk.getAppHost())
                .client(okHttpClient)
                .addConverterFactory(FCGsonConverterFactory.create(new GsonBuilder().create(), callback))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }


    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }


    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }


    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Clears the singleton only while this object is still it, so a stale reference cannot drop a
     * newer one; the next getInstance rebuilds with the current callback and host.
     */
    public void reset() {
        synchronized (RetrofitClient.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
