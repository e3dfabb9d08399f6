/*
 * Sets up process-wide state at startup and, through a separate public call, the third-party SDKs.
 * onCreate runs first. It stores the singleton, creates the disposable set and gives SPUtils the
 * application context. It also tracks activities, registers the network receiver, installs the
 * RxJava error handler and pre-initialises Umeng, with JCollection authorization off. initSdks
 * depends on that state. It resets the API URL and starts textbook statistics, Bugly, Umeng,
 * TalkingData and JVerification, and its statistics listener posts page-time reports through
 * HttpManager. A static block sets SmartRefreshLayout's default header and footer when the class
 * loads.
 */
package com.calneria.nordarix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.scwang.smartrefresh.header.PhoenixHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TalkingDataSDK;
import com.tendcloud.tenddata.TalkingDataSDKConfig;
import com.alvimex.book.manager.ActivityStack;
import com.alvimex.book.utils.TextbookSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.calneria.baselibrary.utils.AppUtils;
import com.calneria.baselibrary.utils.Config;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.broadcast.NetWorkChangReceiver;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.net.HttpManager;
import com.calneria.nordarix.net.ResultFunction;
import com.calneria.nordarix.net.UrlConstants;

import delegate.DelegateManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import schedulers.SchedulerProviders;

public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Shared by all page-time reports; it stays null until onCreate, so reports must not start
     * before then.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Returns the object that onCreate stores, which initUmeng passes to Umeng as its context.
     */
    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    static {
        // 设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                // Runs for each SmartRefreshLayout that has no header of its own, setting that
                // layout's primary colors before the Phoenix header is built.
                layout.setPrimaryColorsId(R.color.color_pull_theme2, R.color.color_pull_theme3);//全局设置主题颜色
                return new PhoenixHeader(context);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                //指定为经典Footer
            ClassicsFooter classicsFooter = new ClassicsFooter(context);
                classicsFooter.setBackgroundResource(R.color.transparent);
                classicsFooter.setTextSizeTitle(14);
                classicsFooter.setAccentColor(ContextCompat.getColor(context, R.color.color_text_nogroups_tip));
                // setDrawableSize returns the footer itself, so the fully configured footer is
                // what gets returned.
                return  classicsFooter.setDrawableSize(18);
            }
        });
    }

    private void initBugly() {
        // 获取当前包名
        String packageName = this.getPackageName();
        // Crash reports carry the channel, version name, package and device model; with
        // BuildInfo.DEBUG false the SDK runs without debug mode.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppChannel(AppUtils.getAppChannel());
        strategy.setAppVersion(AppUtils.getAppVersionName());
        strategy.setAppPackageName(packageName);
        strategy.setDeviceModel(Build.MODEL);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", BuildInfo.DEBUG, strategy);
    }

    private void initJVerification() {
        // Turns collection authorization back on after onCreate set it to false, so it is granted
        // only once initSdks runs.
        JCollectionAuth.setAuth(this, true);
        // The callback only logs the result code and message; nothing else waits on it.
        JVerificationInterface.init(this, 5000, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String result) {
                LogUtils.d("tag", "jpush code = " + code + " msg = " + result);
            }
        });
        JVerificationInterface.setDebugMode(BuildInfo.DEBUG);
    }

    private void initActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                // Pushing on create and removing on destroy keeps ActivityStack matching the live
                // activities; onCreate registers this before any activity is created.
                ActivityStack.getInstance().push(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                ActivityStack.getInstance().remove(activity);
            }
        });
    }

    private void initTalkingData() {
        TalkingDataSDK.initSDK(this, "YOUR_TALKINGDATA_APP_ID",
                AppUtils.getAppChannel(), "kbddt");
        // Uncaught exceptions are also reported to TalkingData.
        TalkingDataSDK.setReportUncaughtExceptions(true);

        // 关闭不需要的采集项
        TalkingDataSDKConfig config = new TalkingDataSDKConfig();
        config.setIMEIAndMEIDEnabled(false);           // [是否启用获取IMEI及MEID]
        config.setMACEnabled(false);                   // [是否启用获取MAC]
        config.setAppListEnabled(false);              // [是否启用获取app列表]
        config.setLocationEnabled(false);             // [是否启用获取基站]
        config.setWifiEnabled(false);                 // [是否启用获取Wi-Fi热点]
        TalkingDataSDK.setConfig(config);
        // setConfig comes before startA, so the disabled items are already off when collection
        // starts.
        TalkingDataSDK.startA(this);
    }

    public void initSdks() {
        // apiUrl was copied from apiHost at class load; take the current host so both clients
        // (and TextbookSdk.appHost, set from apiHost in initStatistics) use the same one.
        UrlConstants.apiUrl = UrlConstants.apiHost;
        initStatistics();
        initBugly();
        initUmeng();
        initTalkingData();
        initJVerification();
    }

    private void initStatistics() {
        TextbookSdk.init(this, Config.textbookAppKey, "课本点读通", "nordarix", UrlConstants.apiHost);
        TextbookSdk.setDebug(BuildInfo.DEBUG);
        // TextbookSdk calls this with a page, a duration and a params bundle; a report missing
        // either id or type is dropped at the next check.
        TextbookSdk.setActivityTimeListener((page, time, params) -> {
            String id = params.getString("id", "");
            String type = params.getString("type", "");
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) return;
            Map<String, Object> map = new HashMap<>();
            map.put("page", page);
            // Example: page "Detail", time 30, id "7" and type "book" give a JSON object with page
            // "Detail", time "30", id "7" and type "book", so time is sent as a string.
            map.put("time", String.valueOf(time));
            map.put("id", id);
            map.put("type", type);
            MediaType mediaType = MediaType.Companion.get("application/json;charset=utf-8");
            RequestBody requestBody = RequestBody.Companion.create(new Gson().toJson(map), mediaType);
            // The Disposable exists only after subscribe returns, so doFinally reads it through
            // this holder. If doFinally runs first, the holder is still empty and nothing is
            // deleted there.
            AtomicReference<Disposable> ref = new AtomicReference<>();
            Disposable disposable = HttpManager.getInstance().getApiService().reportPageStatistics(requestBody)
                    .map(new ResultFunction<>())
                    .subscribeOn(SchedulerProviders.getInstance().io())
                    .observeOn(SchedulerProviders.getInstance().ui())
                    .doFinally(() -> {
                        Disposable d = ref.get();
                        // delete takes the finished request out of the set without disposing it
                        // again.
                        if (d != null) compositeDisposable.delete(d);
                    })
                    .subscribe(unused -> {}, throwable -> {});
            ref.set(disposable);
            // Each report is kept in this set, which onCreate creates, until it finishes.
            compositeDisposable.add(disposable);
            // Handles a request that already finished before it was added: a finished request
            // reports isDisposed, so it is taken back out of the set here.
            if (disposable.isDisposed()) compositeDisposable.delete(disposable);
        });
    }

    /**
     * 友盟统计
     */
    private void initUmeng() {
        // Completes the Umeng setup that preInit started in onCreate.
        UMConfigure.init(getInstance(), UMConfigure.DEVICE_TYPE_PHONE, "");
        //友盟日志接口
        UMConfigure.setLogEnabled(BuildInfo.DEBUG);

        PlatformConfig.setWeixin(Config.WECHAT_APPID, Config.WECHAT_APP_SECRET);
        PlatformConfig.setQQZone(Config.QQ_APPID, Config.QQ_APP_SECRET);
    }

    /**
     * 网络监听
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Listens for CONNECTIVITY_ACTION broadcasts on the application context.
        registerReceiver(new NetWorkChangReceiver(), intentFilter);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Authorization starts off; initJVerification sets it to true once initSdks runs.
        JCollectionAuth.setAuth(this, false);
        // Lets library code reach the VIP screen and the user token through LoginDelegate.
        DelegateManager.setAccountDelegate(new LoginDelegate());
        instance = this;
        // Created before anything that can schedule a page-time report.
        compositeDisposable = new CompositeDisposable();
        // Must come before any SPUtils read or write.
        SPUtils.setContext(getApplicationContext());
        initActivityCallbacks();
        //下载器
        FileDownloader.setupOnApplicationOnCreate(this);
        registerNetworkReceiver();
        //RxJava 全局异常
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogUtils.e("CHAI", "全局错误---->" + ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
            }
        });
        // Light pre-initialisation with the channel; UMConfigure.init in initUmeng finishes it.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", AppUtils.getAppChannel());
    }
}
