/*
 * Static entry point that a host app initialises once and then uses to open textbook screens and
 * read its settings. init stores the app key, name, client and host in static fields and writes
 * each one to preferences through EncryptUtil.encrypt under its KEY_ constant. The getters return
 * the field and, when it is empty, refill it by passing the saved preference through
 * EncryptUtil.decrypt, so values survive a process restart without a new init. Library screens are
 * started for a result. The pay, share, video and word actions go by reflection to a
 * TextbookPayEntryActivity in the host package, which needs appContext from init.
 */
package com.alvimex.book.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alvimex.book.R;

import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.manager.ActivityStack;
import com.alvimex.book.manager.ActivityTimeListener;
import com.alvimex.book.manager.ActivityTimeTracker;
import com.alvimex.book.ui.TBBookDetailsActivity;
import com.alvimex.book.ui.TBBookListenerActivity;
import com.alvimex.book.ui.TBPictureBookDetailsActivity;
import com.alvimex.book.ui.TBUnitWordActivity;
import com.alvimex.book.ui.makebook.AddPageActivity;
import com.alvimex.book.ui.makebook.AddSentenceActivity;
import com.alvimex.book.ui.makebook.EditSentenceActivity;
import com.alvimex.book.ui.makebook.MakeBookActivity;
import com.alvimex.book.utils.common.AccountUtils;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.PreferenceHelper;

import java.security.GeneralSecurityException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Textbook接口访问SDK
 */
public final class TextbookSdk {
    private final static String TAG = "o";

    /**
     * Cached in memory and empty after a process restart until the matching getter reloads it from
     * preferences.
     */
    private static String appKey; // 接口访问app-key
    private static String appName; // app名称
    private static String appClient; // 访问客户端
    /**
     * Set by init and refreshed by getAppContext. The reflection launchers throw
     * NullPointerException while it is null.
     */
    public static Context appContext;  // APP 上下文
	
    /**
     * Each constant is both the preference name and the first argument to EncryptUtil for its
     * value, so renaming one leaves values saved under the old name unread.
     */
    public static final String KEY_APP_KEY = "key_app_key"; // 接口访问app-key
    public static final String KEY_APP_NAME = "key_app_name"; // app名称
    public static final String KEY_APP_CLIENT = "key_app_client"; // 访问客户端
    public static final String KEY_APP_HOST = "key_app_host"; // 接口访问基础地址根路径
    public static boolean isDebug = false; // debug模式
    /**
     * getAppHost compares against this by value to tell an untouched host from one set by init.
     */
    private static final String DEFAULT_APP_HOST = "https://api.sdk-host.example";
    /**
     * Starts with the built-in default. getAppHost reads the saved copy when the field is empty or
     * still holds the default and a saved copy exists.
     */
    public static String appHost = DEFAULT_APP_HOST; // 接口访问基础地址根路径

    /**
     * REQUEST_CODE_DETAIL is shared by the details, picture-book and unit-word screens, and
     * REQUEST_CODE_LISTENER is used only by openBookListener, so onActivityResult can tell them
     * apart.
     */
    public static final int REQUEST_CODE_DETAIL = 257; // 请求码-详情
    public static final int REQUEST_CODE_LISTENER = 258; // 请求码-听书


    /**
     * 删除本地绘本资料
     * @param bookId 绘本id
     */
    public static boolean deleteBook (String bookId) {
        // The database rows go first; the return value reports only whether the book's directory
        // was deleted.
        BooksDBOpenHelper.getInstance().deleteBookDataFromLocal(bookId);
        return AppFileUtils.deleteRecursively(AppFileUtils.getAppDir(bookId));
    }

    /**
     * 获取各页面的停留时长
     */
    public static Map<String, Long> getActivityDurations() {
        return ActivityTimeTracker.getInstance().getDurations();
    }

    /**
     * 平台名称
     */
    public static String getAppClient() {
        // An empty field is filled from the saved copy and cached; a GeneralSecurityException is
        // rethrown unchecked.
        if (TextUtils.isEmpty(appClient)) {
            try {
                appClient = EncryptUtil.decrypt(KEY_APP_CLIENT, PreferenceHelper.getStringPref(KEY_APP_CLIENT, ""));
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }

        return appClient;
    }

    /**
     * 接口地址
     */

    public static String getAppHost() {
        Logger.error("HOSTLOG", "getAppHost---0000---");
        // For example, after a restart appHost holds the default again, and the host saved by the
        // last init replaces it. With nothing saved, the default is returned. A host set by init
        // in this process is kept, since it is no longer empty and differs from the default.
        if (TextUtils.isEmpty(appHost) || (DEFAULT_APP_HOST.equals(appHost)
                && !TextUtils.isEmpty(PreferenceHelper.getStringPref(KEY_APP_HOST, "")))) {
            Logger.error("HOSTLOG", "getAppHost---1111---");
            try {
                appHost = EncryptUtil.decrypt(KEY_APP_HOST, PreferenceHelper.getStringPref(KEY_APP_HOST, ""));
                Logger.error("HOSTLOG", "getAppHost---2222---" + appHost);
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }
        Logger.error("HOSTLOG", "getAppHost---3333---" + appHost);
        return appHost;
    }

    /**
     * 访问key
     */
    public static String getAppKey() {
        // Same reload as getAppClient, with KEY_APP_KEY as both the preference name and the
        // decrypt argument.
        if (TextUtils.isEmpty(appKey)) {
            try {
                appKey = EncryptUtil.decrypt(KEY_APP_KEY, PreferenceHelper.getStringPref(KEY_APP_KEY, ""));
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }

        return appKey;
    }

    /**
     * 平台名称
     */
    public static String getAppName() {
        // Same reload again, keyed by KEY_APP_NAME.
        if (TextUtils.isEmpty(appName)) {
            try {
                appName = EncryptUtil.decrypt(KEY_APP_NAME, PreferenceHelper.getStringPref(KEY_APP_NAME, ""));
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }

        return appName;
    }

    /**
     * Gets the running Application by reflection through ActivityThread.currentApplication and
     * caches its context. If that fails or returns null, the last cached appContext is returned,
     * which is null if init never ran.
     */
    public static Context getAppContext() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null, (Object[]) null);
            if (application != null) {
                appContext = application.getApplicationContext();
                return appContext;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appContext;
    }

    public static int getStudyHistoryCount (String bookId) {
        // Counts are per user: the current AccountUtils user id is passed together with bookId.
        return BooksDBOpenHelper.getInstance().queryStudyHistory(AccountUtils.getUserId(), bookId);
    }

    /**
     * 添加页面
     *
     * @param activity
     * @param requestCode
     * @param groupId 组件所属分组编号
     * @param bookId 绘本书籍编号
     * @param bookSign 绘本签名
     */
    public static void startAddPage(Activity activity, int requestCode, String groupId, String bookId, String bookSign) {
        // A null activity is ignored, as in the make-book launchers below, and the result returns
        // under the caller's requestCode.
        if (activity != null) {
            activity.startActivityForResult(AddPageActivity.createIntent(activity, groupId, bookId, bookSign), requestCode);
        }
    }

    /**
     * 添加句子
     *
     * @param activity
     * @param requestCode
     * @param bookId 绘本书籍编号
     * @param pageId 页组件编号
     */
    public static void startAddSentence(Activity activity, int requestCode, String bookId, String pageId) {
        if (activity != null) {
            activity.startActivityForResult(AddSentenceActivity.createIntent(activity, bookId, pageId), requestCode);
        }
    }

    /**
     * 制作绘本
     *
     * @param activity
     * @param requestCode
     */
    public static void startMakeBook(Activity activity, int requestCode){
        if (activity != null) {
            activity.startActivityForResult(MakeBookActivity.newIntent(activity), requestCode);
        }
    }

    /**
     * 制作绘本
     *
     * @param activity
     * @param requestCode
     * @param bookId 绘本书籍编号
     */
    public static void startMakeBookForBook(Activity activity, int requestCode, String bookId) {
        if (activity != null) {
            // Same as startMakeBook, with bookId forwarded into the intent.
            activity.startActivityForResult(MakeBookActivity.newIntent(activity, bookId), requestCode);
        }
    }

    /**
     *
     * @param activity
     * @param keyword
     */
    public static void openChineseWord(Activity activity, String keyword) {
        String openPackage;
        String className;
        // Needs init: the host package comes from appContext, and the target class is that package
        // plus ".textbookapi.TextbookPayEntryActivity".
        if (appContext == null) {
            throw new NullPointerException("please init textbook sdk");
        }
        openPackage = appContext.getPackageName();
        className = openPackage + "." + "textbookapi.TextbookPayEntryActivity";
        Class<?> clazz = null;
        try {
            // If the host app has no such class, the lookup error is only printed and nothing
            // opens.
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (clazz != null) {
            Intent intent = new Intent(activity, clazz);
            intent.setPackage(openPackage);
            // The action extra selects the feature in the host activity. intent_extra_param_1
            // carries the keyword as plain text here, while pay, share and video send JSON.
            intent.putExtra("intent_extra_param_action", "cnWord");
            intent.putExtra("intent_extra_param_1", keyword);
            activity.startActivity(intent);
        }
    }

    /**
     * 编辑句子
     *
     * @param activity
     * @param requestCode
     * @param bookId 绘本书籍编号
     * @param bookSign 绘本签名
     * @param sentenceId 句子编号
     */
    public static void startEditSentence(Activity activity, int requestCode, String bookId, String bookSign, long sentenceId) {
        if (activity != null) {
            // 判断是否在编辑句子页,如果在则关闭编辑页,重开页面
            Activity topActivity = ActivityStack.getInstance().top();
            // If an edit page is already on top, it is backed out of with the bottom-exit
            // animation before the new page is started from activity with the bottom-enter
            // animation.
            if (topActivity instanceof EditSentenceActivity) {
                topActivity.onBackPressed();
                topActivity.overridePendingTransition(R.anim.anl_push_bottom_in, R.anim.anl_push_bottom_out);
            }

            activity.startActivityForResult(EditSentenceActivity.newIntent(activity, bookId, bookSign, sentenceId), requestCode);
            activity.overridePendingTransition(R.anim.anl_push_bottom_in, 0);
        }

    }

    /**
     *
     * @param activity
     * @param keyword
     */
    public static void openEnglishWord(Activity activity, String keyword) {
        String openPackage;
        String className;
        // Same host-activity lookup as openChineseWord; only the action value "enWord" differs.
        if (appContext == null) {
            throw new NullPointerException("please init textbook sdk");
        }
        openPackage = appContext.getPackageName();
        className = openPackage + "." + "textbookapi.TextbookPayEntryActivity";
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (clazz != null) {
            Intent intent = new Intent(activity, clazz);
            intent.setPackage(openPackage);

            intent.putExtra("intent_extra_param_action", "enWord");
            intent.putExtra("intent_extra_param_1", keyword);
            activity.startActivity(intent);
        }
    }

    /**
     * 初始化
     * @param context
     * @param key app-key
     * @param name app名称
     * @param client 客户端类型
     * @param host app运行环境主机地址
     *
     */
    public static void init(Context context, String key, String name, String client, String host) {
        // Stores the application context rather than the context passed in, which may be an
        // Activity.
        TextbookSdk.appContext = context.getApplicationContext();
        // The fields are set before the encrypted writes, so if encryption throws, the values are
        // still in memory for this process.
        TextbookSdk.appKey = key;
        TextbookSdk.appName = name;
        TextbookSdk.appClient = client;
        TextbookSdk.appHost = host;
        try {
            PreferenceHelper.putStringPref(KEY_APP_KEY, EncryptUtil.encrypt(KEY_APP_KEY, key));
            PreferenceHelper.putStringPref(KEY_APP_NAME, EncryptUtil.encrypt(KEY_APP_NAME, name));
            PreferenceHelper.putStringPref(KEY_APP_CLIENT, EncryptUtil.encrypt(KEY_APP_CLIENT, client));
            PreferenceHelper.putStringPref(KEY_APP_HOST, EncryptUtil.encrypt(KEY_APP_HOST, host));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }

        // 初始化下载
        FileDownloader.setup(appContext);

        // 活动管理
        ActivityTimeTracker.getInstance().register((Application) context.getApplicationContext());
    }

    public static void openPay(Activity activity, String bookId, boolean openVip, String from) {
        String openPackage;
        String className;
        if (appContext == null) {
            throw new NullPointerException("please init textbook sdk");
        }
        openPackage = appContext.getPackageName();
        className = openPackage + "." + "textbookapi.TextbookPayEntryActivity";
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (clazz != null) {
            Intent intent = new Intent(activity, clazz);
            intent.setPackage(openPackage);
            intent.putExtra("intent_extra_param_action", "pay");
            JSONObject json = new JSONObject();
            try {
                // bookId is left out when empty. openVip and from are always put, but org.json
                // drops the key when from is null. A JSONException is only printed, and the intent
                // still carries whatever was put.
                if (!TextUtils.isEmpty(bookId)) {
                    json.put("bookId", bookId);
                }
                json.put("openVip", openVip);
                json.put("from", from);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("intent_extra_param_1", json.toString());
            activity.startActivity(intent);
        }
    }

    /**
     * 开关debug模式
     * @param debug boolean true-开 false-关
     */
    public static void setDebug(boolean debug){
        isDebug = debug;
    }

    /**
     * 设置页面停留时长的监听器
     *
     * @param listener
     */
    public static void setActivityTimeListener(ActivityTimeListener listener) {
        // Goes to the same ActivityTimeTracker singleton that init registers and
        // getActivityDurations reads.
        ActivityTimeTracker.getInstance().setListener(listener);
    }

    public static void share(Activity activity, String title, String content) {
        String openPackage;
        String className;
        if (appContext == null) {
            throw new NullPointerException("please init textbook sdk");
        }
        openPackage = appContext.getPackageName();
        className = openPackage + "." + "textbookapi.TextbookPayEntryActivity";
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (clazz != null) {
            Intent intent = new Intent(activity, clazz);
            intent.setPackage(openPackage);
            intent.putExtra("intent_extra_param_action", "share");
            JSONObject json = new JSONObject();
            try {
                // title and content are added only when non-empty, so the host may receive "{}".
                if (!TextUtils.isEmpty(title)) {
                    json.put("title", title);
                }
                if (!TextUtils.isEmpty(content)) {
                    json.put("content", content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("intent_extra_param_1", json.toString());
            activity.startActivity(intent);
        }
    }

    /**
     * 打开绘本讲解
     *
     * @param activity
     * @param bookId 绘本书籍编号
     * @param bookSign 绘本签名
     */
    public static void openBookListener(Activity activity, String bookId, String bookSign) {
        // bookId and bookSign are both required; otherwise only an error is logged and no screen
        // opens. The empty third argument is passed through as given.
        if (activity != null && !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(bookSign)) {
            activity.startActivityForResult(TBBookListenerActivity.newIntent(activity, bookId, "", bookSign), REQUEST_CODE_LISTENER);
        } else {
            Logger.error(TAG, "必选参数不能为空");
        }
    }

    /**
     * 打开绘本互动
     *
     * @param activity
     * @param bookId 绘本书籍编号
     * @param bookSign 绘本签名
     */
    public static void openBookDetails(Activity activity, String bookId, String bookSign) {
        if (activity != null && !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(bookSign)) {
            activity.startActivityForResult(TBBookDetailsActivity.createIntent(activity, bookId, bookSign), REQUEST_CODE_DETAIL);
        } else {
            Logger.error(TAG, "必选参数不能为空");
        }
    }
    /**
     * 打开绘本互动(带参数)
     *
     * @param activity
     * @param bookId 绘本书籍编号
     * @param bookSign 绘本签名
     * @param params 其他参数
     */
    public static void openBookDetailsWithParams(Activity activity, String bookId, String bookSign, String params) {
        // This variant requires bookId and params but not bookSign, which is passed through as
        // given.
        if (activity != null && !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(params)) {
            activity.startActivityForResult(TBBookDetailsActivity.createIntentWithType(activity, bookId, bookSign, params), REQUEST_CODE_DETAIL);
        } else {
            Logger.error(TAG, "必选参数不能为空");
        }
    }
    /**
     * 打开绘本阅读
     *
     * @param activity
     * @param bookId 绘本书籍编号
     * @param flip 是否书籍翻转
     * @param bookSign 绘本签名
     */
    public static void openPictureBook(Activity activity, String bookId, boolean flip, String bookSign) {
        if (activity != null && !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(bookSign)) {
            // flip is forwarded unchanged to the picture-book screen.
            activity.startActivityForResult(TBPictureBookDetailsActivity.createIntent(activity, bookId, flip, bookSign), REQUEST_CODE_DETAIL);
        } else {
            Logger.error(TAG, "必选参数不能为空");
        }
    }
    /**
     * 打开绘本单元词汇
     *
     * @param activity
     * @param bookId 单元编号
     * @param bookSign 绘本签名
     */
    public static void openUnitWord(Activity activity, String bookId, String bookSign) {
        if (activity != null && !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(bookSign)) {
            // Uses the detail request code, like the other book screens.
            activity.startActivityForResult(TBUnitWordActivity.createIntent(activity, bookId, bookSign), REQUEST_CODE_DETAIL);
        } else {
            Logger.error(TAG, "必选参数不能为空");
        }
    }

    /**
     * 绘本儿歌
     *
     * @param activity
     * @param videoIds 视频资源编号
     * @param bookName 绘本名称
     */
    public static void openVideo(Activity activity, String videoIds, String bookName) {
        String openPackage;
        String className;
        if (appContext == null) {
            throw new NullPointerException("please init textbook sdk");
        }
        openPackage = appContext.getPackageName();
        className = openPackage + "." + "textbookapi.TextbookPayEntryActivity";
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (clazz != null) {
            Intent intent = new Intent(activity, clazz);
            intent.setPackage(openPackage);
            intent.putExtra("intent_extra_param_action", "video");
            JSONObject json = new JSONObject();
            try {
                // Empty videoIds and bookName are left out; if both are empty, the host receives
                // "{}".
                if (!TextUtils.isEmpty(videoIds)) {
                    json.put("videoIds", videoIds);
                }
                if (!TextUtils.isEmpty(bookName)) {
                    json.put("bookName", bookName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("intent_extra_param_1", json.toString());
            activity.startActivity(intent);
        }
    }
}
