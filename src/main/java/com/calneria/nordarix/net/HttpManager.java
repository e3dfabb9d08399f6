/*
 * Builds one shared OkHttp client and the Retrofit services that use it to call
 * UrlConstants.apiUrl. getInstance creates the service map and the client under a class lock
 * before it publishes the singleton, so every service getter finds both ready. Each request passes
 * the logging interceptor, then an interceptor that adds the user token and the signed client
 * headers. At the network layer the cache interceptor rewrites response caching headers for the 10
 * MiB disk cache. getApiService builds ApiService with its own converter, while getService and
 * getServiceWithClient build other interfaces with a lenient Gson and keep them by class name.
 */
package com.calneria.nordarix.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.StringUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.gsonConverter.MyGsonConverterFactory;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.DeviceUtil;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * object.
     */
    public static volatile HttpManager instance;

    /**
     * Built services keyed by the interface's class name, so a repeated lookup returns the same
     * proxy instead of building a new Retrofit.
     */
    private static HashMap<Object, Object> serviceCache;
    private static OkHttpClient okHttpClient;

    /**
     * 60 * 1000 = 60000 ms, used for the connect, read and write timeouts alike.
     */
    private static final long timeoutMillis = 60 * 1000;  // 主要用于网络进程无响应的超时时长.

    private ApiService apiService;

    private final Object lock = new Object();

    /**
     * Registered as a network interceptor, so it rewrites the headers of responses that come from
     * the server before the Cache stores them.
     */
    private static final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            if (NetworkUtils.isNetworkConnected(SPUtils.getApp())) {

                // With max-age=2 the cache may answer the same request from disk for two seconds
                // after the response arrives.
                int maxAge = 2; //在线缓存在2秒内可读取
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .removeHeader("User-Agent")
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();
            } else {

                // 60 * 60 * 24 * 28 = 2419200 seconds, which lets a stored response be served that
                // long after it went stale.
                int maxStale = 60 * 60 * 24 * 28; //离线时缓存保存4周
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();

            }

        }
    };

    /**
     * Evaluated when the class is first loaded, so SPUtils.getApp() must already return the
     * application by then.
     */
    private static final File cacheDir = new File(SPUtils.getApp().getCacheDir(), "nordarix_cache");

    /**
     * 10 * 1024 * 1024 = 10485760 bytes of disk space for cached responses.
     */
    private static final Cache httpCache = new Cache(cacheDir, 10 * 1024 * 1024);

    private HttpManager() {
    }

    public static HttpManager getInstance() {

        if (instance == null) {

            synchronized (HttpManager.class) {

                if (instance == null) {

                    // The map and the client are set before instance is assigned, so no caller can
                    // get an instance whose shared state is still null.
                    serviceCache = new HashMap<>();
                    initClient();
                    instance = new HttpManager();
                }

            }

        }

        return instance;

    }

    /**
     * The null check keeps the first client if this is ever reached again, so all services share
     * one connection pool and cache.
     */
    private static void initClient() {

        if (okHttpClient == null) {
            //log拦截器
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                    // 可加入公共请求参数,或其他的全局操作
                    .addInterceptor(loggingInterceptor)
                    .addNetworkInterceptor(cacheInterceptor)
                    .addInterceptor(new Interceptor() {
                        // Runs after the logging interceptor, because application interceptors run
                        // in the order they were added, so the logged request lacks the headers
                        // added here.
                        @NonNull
                        @Override
                        public Response intercept(@NonNull Chain chain) throws IOException {

                            Request.Builder builder = chain.request().newBuilder();
                            // The token header is sent only when a user is present and holds a
                            // non-empty token; otherwise the request goes out without it.
                            if (UserManager.getInstance().hasUser()) {
                                UserBean userBean = UserManager.getInstance().getCurrentUser();
                                if (userBean != null) {
                                    String token = userBean.getToken();
                                    if (!TextUtils.isEmpty(token)) {
                                        builder.addHeader("token", token);
                                    }
                                }
                            }
                            //请求基本入参
                            long timestamp = System.currentTimeMillis();
                            String nounce = StringUtils.randomString(10);
                            // TreeMap keeps the keys sorted, so the map iterates client, device,
                            // nonce, system, timestamp in a fixed order on every request.
                            TreeMap<String, String> params = new TreeMap<>();
                            params.put("client", "nordarix");
                            params.put("system", AppConstants.USER_AGENT_INFO);
                            params.put("device", DeviceUtil.getDeviceId());
                            params.put("nonce", nounce);
                            params.put("timestamp", String.valueOf(timestamp));

                            //获取请求签名
                            String signString = EncryptUtil.createSign("nordarix", params);
                            // The sign is added after it is computed, so it is not part of its own
                            // input, but it is part of the JSON sent below.
                            params.put("sign", signString);

                            // The sign header carries the whole parameter map as JSON, including
                            // the nonce, timestamp and sign, so the server can check the signature
                            // from this one header.
                            builder.addHeader("client", "nordarix")
                                    .addHeader("system", AppConstants.USER_AGENT_INFO)
                                    .addHeader("device", DeviceUtil.getDeviceId())
                                    .addHeader("sign", new Gson().toJson(params));

                            return chain.proceed(builder.build());
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .cache(httpCache)
                    .build();
        }
    }

    private <S> S createService(Class<S> serviceClass) {
        return createServiceWithClient(serviceClass, okHttpClient);
    }

    /**
     * A new lenient Gson and Retrofit are built on each call, so callers should go through the
     * cached getters.
     */
    private <S> S createServiceWithClient(Class<S> serviceClass, OkHttpClient client) {
        Gson gson = new GsonBuilder()
                //配置你的Gson
                .setLenient()
                .create();

        // The second client call replaces the first, so the client passed in is the one the
        // service uses.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlConstants.apiUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                //配置Gson工厂
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * Kept in its own field, not in serviceCache, and built with MyGsonConverterFactory instead of
     * the lenient Gson used by the other getters.
     */
    public ApiService getApiService() {
        if (apiService == null) {
            synchronized (lock) {
                if (apiService == null) {
                    apiService = new Retrofit.Builder()
                            .baseUrl(UrlConstants.apiUrl)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(okHttpClient)
                            //配置Gson工厂
                            .addConverterFactory(MyGsonConverterFactory.create())
                            .build()
                            .create(ApiService.class);
                }
            }
        }
        return apiService;
    }

    @SuppressWarnings("unchecked")
    public <S> S getService(Class<S> serviceClass) {
        // The lookup and the put are not locked, so two threads asking for the same class at once
        // may each build a service, and the later put wins.
        if (serviceCache.containsKey(serviceClass.getName())) {
            return (S) serviceCache.get(serviceClass.getName());
        }
        S service = createService(serviceClass);
        serviceCache.put(serviceClass.getName(), service);
        return service;
    }


    @SuppressWarnings("unchecked")
    public <S> S getServiceWithClient(Class<S> serviceClass, OkHttpClient client) {
        // The key is only the class name, so a service cached earlier is returned even when a
        // different client is passed.
        if (serviceCache.containsKey(serviceClass.getName())) {
            return (S) serviceCache.get(serviceClass.getName());
        }
        S service = createServiceWithClient(serviceClass, client);
        serviceCache.put(serviceClass.getName(), service);
        return service;
    }
}
