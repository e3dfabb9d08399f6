/*
 * Public entry point that host code calls to configure the textbook module and open its screens.
 * init keeps the app key, name, client and host in static fields and also writes AES-encrypted
 * copies to preferences; the getters return the static value and fall back to decrypting the
 * stored copy when it is empty. startReader and startListener open a book screen for result only
 * after checkSign has validated a JSON sign string against a locally recomputed SignTool
 * signature. The pay, dictionary, share and video methods hand work to an activity resolved by
 * name inside the calling app's package, and the last two methods touch the local book database
 * and files.
 */
package com.alvimex.book.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.bean.SignBean;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.ui.TBBookDetailsActivity;
import com.alvimex.book.ui.TBBookListenerActivity;
import com.alvimex.book.utils.common.BookUtils;
import com.alvimex.book.utils.common.LogUtils;
import com.alvimex.book.utils.common.SPUtils;

import java.security.GeneralSecurityException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class Textbook {

    private static final String TAG = Textbook.class.getSimpleName();

    /**
     * Each preference name is also passed as the first argument to AESCryptUtil when its own value
     * is encrypted or decrypted, so writer and reader must use the same constant.
     */
    public static final String KEY_APP_KEY = "key_app_key";
    public static final String KEY_APP_NAME = "key_app_name";
    public static final String KEY_APP_CLIENT = "key_app_client";
    public static final String KEY_APP_HOST = "key_app_host";

    /**
     * Starts non-empty, so getAppHost consults the stored copy only after init has been given an
     * empty or null host.
     */
    public static String APP_HOST = "https://api.host.example";

    /**
     * Empty until init runs; the getters lazily refill these from preferences and keep the result
     * cached.
     */
    private static String APP_KEY;
    private static String APP_NAME;
    private static String APP_CLIENT;

    /**
     * Set by init and refreshed by getApplicationContext; the pay, dictionary, share and video
     * methods throw NullPointerException while it is null.
     */
    public static Context mContext;

    /**
     * Request codes used with startActivityForResult, so the caller's onActivityResult can tell
     * the detail screen from the listening screen.
     */
    public static final int REQUEST_CODE_DETAIL = 0x101;

    public static final int REQUEST_CODE_LISTENER = 0x102;

    public static boolean DEBUG = false;

    /**
     * Must run before any method that needs mContext or the stored credentials. The application
     * context is kept rather than the argument, so no Activity is held in a static field. An
     * encryption failure aborts init as a RuntimeException after the static fields are already
     * set, and FileDownloader is set up last.
     */
    public static void init(Context context, String key, String name, String client, String host) {
        mContext = context.getApplicationContext();
        APP_KEY = key;
        APP_NAME = name;
        APP_CLIENT = client;
        APP_HOST = host;

        try {
            // Each value is encrypted with its own key name and stored under that same name.
            SPUtils.setPreference(KEY_APP_KEY, AESCryptUtil.encrypt(KEY_APP_KEY, APP_KEY));
            SPUtils.setPreference(KEY_APP_NAME, AESCryptUtil.encrypt(KEY_APP_NAME, APP_NAME));
            SPUtils.setPreference(KEY_APP_CLIENT, AESCryptUtil.encrypt(KEY_APP_CLIENT, APP_CLIENT));
            SPUtils.setPreference(KEY_APP_HOST, AESCryptUtil.encrypt(KEY_APP_HOST, APP_HOST));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }

        FileDownloader.setup(mContext);
    }

    /**
     * Asks android.app.ActivityThread.currentApplication through reflection; on success the result
     * also replaces mContext, and on any failure or a null application the previous mContext,
     * possibly null, is returned.
     */
    public static Context getApplicationContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            final Application app = (Application) activityThread.getMethod("currentApplication").invoke(null);
            if (app != null)
                mContext = app.getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mContext;
    }

    /**
     * Same pattern in all four getters: an empty or null field triggers one decrypt of the stored
     * value, read with an empty default, and the outcome is cached; a decryption error becomes a
     * RuntimeException.
     */
    public static String getAppName() {
        if (TextUtils.isEmpty(APP_NAME)) {
            try {
                APP_NAME = AESCryptUtil.decrypt(KEY_APP_NAME, SPUtils.getPreference(KEY_APP_NAME, ""));
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }
        return APP_NAME;
    }

    public static String getAppKey() {
        if (TextUtils.isEmpty(APP_KEY)) {
            try {
                APP_KEY = AESCryptUtil.decrypt(KEY_APP_KEY, SPUtils.getPreference(KEY_APP_KEY, ""));
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }
        return APP_KEY;
    }

    public static String getAppClient() {
        if (TextUtils.isEmpty(APP_CLIENT)) {
            try {
                APP_CLIENT = AESCryptUtil.decrypt(KEY_APP_CLIENT, SPUtils.getPreference(KEY_APP_CLIENT, ""));
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }
        return APP_CLIENT;
    }

    public static String getAppHost() {
        if (TextUtils.isEmpty(APP_HOST)) {
            try {
                APP_HOST = AESCryptUtil.decrypt(KEY_APP_HOST, SPUtils.getPreference(KEY_APP_HOST, ""));
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }
        return APP_HOST;
    }

    /**
     * Opens the book detail screen for result. Missing arguments and a failed checkSign are only
     * logged, so in both cases the caller gets no callback and no exception.
     */
    public static void startReader(Activity activity, String bookId, String sign) {
        if (activity == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(sign)) {
            LogUtils.e(TAG, "必选参数不能为空");
            return;
        }
        boolean check = checkSign(bookId, sign);
        if (!check) {
            return;
        }
        activity.startActivityForResult(
                TBBookDetailsActivity.createIntent(activity, bookId, sign),
                REQUEST_CODE_DETAIL
        );
    }

    /**
     * Same checks as startReader; passes an empty string as the third argument of newIntent.
     */
    public static void startListener(Activity activity, String bookId, String sign) {
        if (activity == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(sign)) {
            LogUtils.e(TAG, "必选参数不能为空");
            return;
        }
        boolean check = checkSign(bookId, sign);
        if (!check) {
            return;
        }
        activity.startActivityForResult(
                TBBookListenerActivity.newIntent(activity, bookId, "", sign),
                REQUEST_CODE_LISTENER
        );
    }

    private static boolean checkSign(String bookId, String sign) {
        try {
            JSONObject jsonObject = new JSONObject(sign);
            String appKey = jsonObject.optString("appKey");
            if (TextUtils.isEmpty(appKey) || !Textbook.getAppKey().equals(appKey)) {
                LogUtils.e(TAG, "appKey错误");
                return false;
            }
            String paramsSign = jsonObject.optString("sign");
            if (TextUtils.isEmpty(paramsSign)) {
                LogUtils.e(TAG, "参数「sign」不能为空");
                return false;
            }
            String paramsBookId = jsonObject.optString("bookId");
            if (!bookId.equals(paramsBookId)) {
                LogUtils.e(TAG, "bookId需一致");
                return false;
            }
            String paramsReadType = jsonObject.optString("readType");
            if (TextUtils.isEmpty(paramsReadType)) {
                LogUtils.e(TAG, "参数「readType」不能为空");
                return false;
            }
            if (!paramsReadType.equals("FORMAL_READ") && !paramsReadType.equals("TRIAL_READ")) {
                LogUtils.e(TAG, "readType取值错误");
                return false;
            }
            String nonce = jsonObject.optString("nonce");
            if (TextUtils.isEmpty(nonce)) {
                LogUtils.e(TAG, "参数「nonce」不能为空");
                return false;
            }
            String timestamp = jsonObject.optString("timestamp");
            if (TextUtils.isEmpty(timestamp)) {
                LogUtils.e(TAG, "参数「timestamp」不能为空");
                return false;
            }
            // timestamp is epoch milliseconds and may be at most 20,000 ms old: with now
            // 1,000,030,000 and timestamp 1,000,000,000 the difference 30,000 is rejected, while a
            // timestamp of 1,000,015,000 passes.
            long diff = System.currentTimeMillis() - Long.parseLong(timestamp);
            if (diff > 20 * 1000) {
                LogUtils.e(TAG, "签名已过时");
                return false;
            }
            String notifyUrl = jsonObject.optString("notifyUrl");
            if (!TextUtils.isEmpty(notifyUrl)) {
                if (!notifyUrl.startsWith("http://") && !notifyUrl.startsWith("https://")) {
                    LogUtils.e(TAG, "参数「notifyUrl」不规范，请以http或者https开头");
                    return false;
                }
            }
            // outTradeNo is not validated; it only enters the signature when non-empty.
            String outTradeNo = jsonObject.optString("outTradeNo");

            // Rebuilt from the JSON values, leaving optional fields unset when empty, so
            // SignTool.getSign omits them the same way the signer's computation did.
            SignBean signBean = new SignBean();
            signBean.setBookId(paramsBookId);
            signBean.setReadType(paramsReadType);
            signBean.setNonce(nonce);
            signBean.setAppKey(appKey);
            signBean.setTimestamp(timestamp);
            if (!TextUtils.isEmpty(notifyUrl)) {
                signBean.setNotifyUrl(notifyUrl);
            }
            if (!TextUtils.isEmpty(outTradeNo)) {
                signBean.setOutTradeNo(outTradeNo);
            }

            String signLocal = SignTool.getSign(signBean);
            // Exact, case-sensitive string comparison with the locally computed signature.
            if (!paramsSign.equals(signLocal)) {
                LogUtils.e(TAG, "签名校验失败");
                return false;
            }

        } catch (JSONException e) {
            // Malformed JSON in sign lands here and counts as a failed check.
            e.printStackTrace();
            LogUtils.e(TAG, e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * 充值
     *
     * @param activity 上下文
     * @param bookId   书籍id
     * @param openVip  是否打开会员页面
     */
    public static void pay(Activity activity, String bookId, boolean openVip, String from) {
        // requireNonNull fails with "please init textbook sdk" when init has not run. The target
        // activity is looked up by name inside the calling app's package; if that class does not
        // exist the lookup error is only printed and nothing starts.
        String packageName = Objects.requireNonNull(mContext, "please init textbook sdk").getPackageName();
        String path = packageName + ".textbookapi.TextbookPayEntryActivity";
        Class clazz = null;
        try {
            clazz = Class.forName(path);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (clazz != null) {
            Intent intent = new Intent(activity, clazz);
            intent.setPackage(packageName);
            // The action extra tells the target which operation to run; intent_extra_param_1
            // carries a JSON object with openVip, from and, when non-empty, bookId. org.json's put
            // removes the key for a null value, so a null from is left out.
            intent.putExtra("intent_extra_param_action", "pay");
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(bookId)) {
                    jsonObject.put("bookId", bookId);
                }
                jsonObject.put("openVip", openVip);
                jsonObject.put("from", from);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("intent_extra_param_1", jsonObject.toString());
            activity.startActivity(intent);
        }
    }

    /**
     * Sends the word itself as intent_extra_param_1, not wrapped in JSON, with action enWord to
     * the same target activity as pay.
     */
    public static void gotoEnDictionary(Activity activity, String enWord) {
        String packageName = Objects.requireNonNull(mContext, "please init textbook sdk").getPackageName();
        String path = packageName + ".textbookapi.TextbookPayEntryActivity";
        Class clazz = null;
        try {
            clazz = Class.forName(path);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (clazz != null) {
            Intent intent = new Intent(activity, clazz);
            intent.setPackage(packageName);
            intent.putExtra("intent_extra_param_action", "enWord");
            intent.putExtra("intent_extra_param_1", enWord);
            activity.startActivity(intent);
        }
    }

    /**
     * Same as gotoEnDictionary but with action cnWord.
     */
    public static void gotoCnDictionary(Activity activity, String cnWord) {
        String packageName = Objects.requireNonNull(mContext, "please init textbook sdk").getPackageName();
        String path = packageName + ".textbookapi.TextbookPayEntryActivity";
        Class clazz = null;
        try {
            clazz = Class.forName(path);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (clazz != null) {
            Intent intent = new Intent(activity, clazz);
            intent.setPackage(packageName);
            intent.putExtra("intent_extra_param_action", "cnWord");
            intent.putExtra("intent_extra_param_1", cnWord);
            activity.startActivity(intent);
        }
    }

    /**
     * Action share; the JSON holds title and content, each only when the matching argument is
     * non-empty, so with both empty the payload is {}.
     */
    public static void shareApp(Activity activity, String appName, String appUrl) {
        String packageName = Objects.requireNonNull(mContext, "please init textbook sdk").getPackageName();
        String path = packageName + ".textbookapi.TextbookPayEntryActivity";
        Class clazz = null;
        try {
            clazz = Class.forName(path);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (clazz != null) {
            Intent intent = new Intent(activity, clazz);
            intent.setPackage(packageName);
            intent.putExtra("intent_extra_param_action", "share");
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(appName)) {
                    jsonObject.put("title", appName);
                }
                if (!TextUtils.isEmpty(appUrl)) {
                    jsonObject.put("content", appUrl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("intent_extra_param_1", jsonObject.toString());
            activity.startActivity(intent);
        }
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * Action video; videoIds is forwarded as one string without parsing, and each key is included
     * only when non-empty.
     */
    public static void videoList(Activity activity, String videoIds, String bookName) {
        String packageName = Objects.requireNonNull(mContext, "please init textbook sdk").getPackageName();
        String path = packageName + ".textbookapi.TextbookPayEntryActivity";
        Class clazz = null;
        try {
            clazz = Class.forName(path);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (clazz != null) {
            Intent intent = new Intent(activity, clazz);
            intent.setPackage(packageName);
            intent.putExtra("intent_extra_param_action", "video");
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(videoIds)) {
                    jsonObject.put("videoIds", videoIds);
                }
                if (!TextUtils.isEmpty(bookName)) {
                    jsonObject.put("bookName", bookName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("intent_extra_param_1", jsonObject.toString());
            activity.startActivity(intent);
        }
    }

    /**
     * History is looked up per device and book, pairing DeviceIdUtil's id with bookId.
     */
    public static int getStudyHistory(String bookId) {
        String deviceId = DeviceIdUtil.getDeviceId();
        return BooksDBOpenHelper.getInstance().queryStudyHistory(deviceId, bookId);
    }

    /**
     * Database rows are removed first; the return value reflects only the deletion of the book's
     * root folder and its files.
     */
    public static boolean deleteBookCache(String bookId) {
        BooksDBOpenHelper.getInstance().deleteBookDataFromLocal(bookId);
        return BookUtils.delAllFileWithSelf(BookUtils.getBookRootFile(bookId));
    }
}
