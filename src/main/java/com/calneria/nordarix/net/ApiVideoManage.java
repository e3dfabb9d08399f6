/*
 * Builds and hands out one shared Retrofit ApiService for the video API, running over a single
 * OkHttp client. getInstence creates the singleton and configures the client on its first call.
 * getApiService then builds the Retrofit service on that client, so getInstence has to run first.
 * Every outgoing request gets C-TIME, C-TOKEN and C-PID headers. Every response that comes from
 * the network has its Cache-Control rewritten, so a 10 MB disk cache can store it and serve it
 * again.
 */
package com.calneria.nordarix.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvimex.book.utils.common.MD5Utils;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.net.gsonConverter.MyGsonConverterFactory;
import com.calneria.nordarix.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiVideoManage {
    public static ApiVideoManage apiManage = null;
    /**
     * Built lazily by getApiService(String) and then reused for every later call, whatever URL is
     * passed.
     */
    private ApiService apiService;
    //超时时间
    private static final long DEFAULT_TIMEOUT = 5000;
    private static OkHttpClient mOkHttpClient;
    private final Object monitor = new Object();
    private static HashMap<Object, Object> mServiceMap;

    private ApiVideoManage() {
    }

    /**
     * Double-checked locking: the outer null check avoids taking the class lock once the instance
     * exists, and the inner one stops two threads that both saw null from building two instances.
     * The OkHttp client is configured here, so getApiService relies on this having run.
     */
    public static ApiVideoManage getInstence() {
        if (apiManage == null) {
            synchronized (ApiVideoManage.class) {
                if (apiManage == null) {
                    apiManage = new ApiVideoManage();
                    mServiceMap = new HashMap<>();
                    initOkHttpClient();
                }
            }
        }
        return apiManage;
    }


    /**
     * Does nothing if a client already exists. It relies on the static cache and interceptor
     * fields, which are initialised when the class loads, before any static method runs.
     */
    private static void initOkHttpClient() {
        if (mOkHttpClient == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Application interceptors run in the order they are added, so the logging interceptor
            // sees each request before the header interceptor below adds the C-* headers. The
            // cache-control interceptor is a network interceptor, so it only touches responses
            // that actually came from the network.
            mOkHttpClient = new OkHttpClient.Builder()
                    //设置超时时间
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .addInterceptor(loggingInterceptor)
                    .addNetworkInterceptor(mRewriteCacheControlInterceptor)
                    //添加头
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request.Builder builder = chain.request().newBuilder();
                            //以下是需要添加的请求头信息
                            String c_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
                            //添加信息
                            builder.addHeader("C-TIME",c_time);
                            // The token is the MD5 of a fixed salt string followed by the same
                            // c_time sent in C-TIME, so both headers must use one timestamp value;
                            // the time is formatted in the device's default time zone.
                            builder.addHeader("C-TOKEN",MD5Utils.getMd5("YOUR_TOKEN_SALT"+c_time));
                            builder.addHeader("C-PID", "3");
                            LogUtils.e("tongbuxue","C-TIME---->"+c_time);
                            LogUtils.e("tongbuxue","C-PID---->"+3);
                            //覆盖原有请求
                            return chain.proceed(builder.build());
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .cache(cache)
                    .build();
        }
    }


    /**
     * 根据传入的baseUrl，和api创建retrofit
     */
    public ApiService getApiService() {
        return getApiService(ApiConstant.API_BASE_URL_VIDEO);
    }

    /**
     * URL only matters on the first call: once apiService exists it is returned as is, so a later
     * call with another base URL still gets the first one. It uses mOkHttpClient, which stays null
     * until getInstence has run.
     */
    public ApiService getApiService(String URL) {
        if (apiService == null) {
            synchronized (monitor) {
                if (apiService == null) {
                    Gson gson = new GsonBuilder()
                            .setLenient()
                            .create();
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(URL)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//创建Retrofit能使用rxjava
                            .client(mOkHttpClient)
                            .addConverterFactory(MyGsonConverterFactory.create())//json解析器
                            .build();
                    apiService = retrofit.create(ApiService.class);
                }
            }
        }
        return apiService;
    }


    /**
     * 这里可以根据网络状态需要进行判断是否使用缓存
     * 作用：拦截request，根据网络状态决定是否使用缓存
     */
    private static final Interceptor mRewriteCacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The request is always sent first; only the response headers are rewritten, which
            // changes how the Cache below stores and reuses the response.
            Response originalResponse = chain.proceed(chain.request());
            if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                // Online: a stored response counts as fresh for 2 seconds.
                return originalResponse.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .removeHeader("User-Agent")
                        .header("Cache-Control", "public, max-age=" + 2)
                        .build();
            } else {
                // Offline: the response is marked only-if-cached and may be served up to
                // 60*60*24*28 = 2,419,200 seconds (28 days) stale.
                return originalResponse.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28)//seconds 最大缓存时间
                        .build();
            }
        }
    };


    /**
     * Evaluated at class load, so SPUtils.getApp() must already return the application when
     * ApiVideoManage is first touched.
     */
    private static final File httpCacheDirectory = new File(SPUtils.getApp().getCacheDir(), "nordarix_cache");
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes is the maximum disk size for cached responses.
     */
    private static final Cache cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024);
}
