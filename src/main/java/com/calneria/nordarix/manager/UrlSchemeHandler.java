package com.calneria.nordarix.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alvimex.book.manager.ActivityStack;
import com.alvimex.book.utils.common.ToastHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.ui.activity.MainActivity;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.updateapp.ApkDownloader;
import com.calneria.permission.PermissionCallback;
import com.calneria.permission.PermissionHelper;

public class UrlSchemeHandler {
    /**
     * Time of the last started download. It starts at 0, so the first download always passes the
     * five-second check.
     */
    private static long lastDownloadTime;
    @Nullable
    public static String lastUrl;
    /**
     * Together with lastUrl, this is written only when a call gets past the empty and repeat
     * checks.
     */
    public static long lastHandleTime;

    /**
     * One shared listener for every share: success and cancel each show a toast, and errors are
     * only logged.
     */
    private static final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            new ToastHelper().makeToast("分享成功了").show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtils.e("CHAI", "" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            new ToastHelper().makeToast("分享取消了").show();

        }
    };


    private static String getQueryParam(String url, String paramName) {
        Uri parsedUrl = Uri.parse(url);
        String result = parsedUrl.getQueryParameter(paramName);
        if (TextUtils.isEmpty(result))
            result = "";
        return result;
    }

    public static boolean handleUrl(Context context, final String url) {
        // Rejected URLs are not recorded in lastUrl, so they never affect the repeat check.
        if (TextUtils.isEmpty(url) || url.contains("no_found") || url.contains("about:blank")) {
            return false;
        }
        // For example, the same URL handled twice 400 ms apart returns false the second time; a
        // different URL, or the same one after 1000 ms, is handled.
        if (!TextUtils.isEmpty(url) && url.equals(lastUrl) && System.currentTimeMillis() - lastHandleTime < 1000) {
            //防止处理太快
            return false;
        }
        lastUrl = url;
        lastHandleTime = System.currentTimeMillis();
        // This may be null when the stack is empty; branches that check it skip navigation but
        // still return true.
        final Activity activity = ActivityStack.getInstance().top();
        // Prefixes are tested in order and the first match wins, so every URL that passes the
        // checks above returns true.
        if (url.startsWith("kbddt://praise")) {
            //跳转应用市场

            ActivityNavigator.startMarketPraise(activity);
            return true;
        } else if (url.startsWith("kbddt://shareapp")) {

            // Below API 29 storage read permission is requested first, and share2 runs from
            // onFinish rather than from the grant callback. From API 29 it shares directly.
            if (Build.VERSION.SDK_INT < 29) {
                PermissionHelper.requestStorageRead(activity, new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String permission, int requestCode) {

                    }

                    @Override
                    public void onPermissionDenied(String permission, int requestCode) {

                    }

                    @Override
                    public void onRationale() {

                    }

                    @Override
                    public void onFinish() {
                        share2(url, activity);
                    }
                });
            } else {
                share2(url, activity);
            }

            return true;
        } else if (url.startsWith("kbddt://listenerBook")) {
            ActivityNavigator.startMain(activity, "200");
            return true;
        } else if (url.startsWith("kbddt://textbook")) {
            //课本
            String publishing = getQueryParam(url, "publishing");//出版社
            String subject = getQueryParam(url, "subject");
            String grade = getQueryParam(url, "grade");
            Activity currentActivity = ActivityStack.getInstance().top();

            if (currentActivity != null) {


                ActivityNavigator.startTextbookWithParams(currentActivity, TextUtils.isEmpty(publishing) ? "" : publishing, TextUtils.isEmpty(subject) ? "" : subject, TextUtils.isEmpty(grade) ? "" : grade);


            }
            return true;
        } else if (url.startsWith("kbddt://bookshelf")) {
            ActivityNavigator.startBookshelf(activity);
            return true;
        } else if (url.startsWith("kbddt://vip")) {
            // MainActivity opens the VIP screen itself; any other activity launches the VIP detail
            // screen for a result.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onOpenVip();
            } else {

                ActivityNavigator.startVipDetailForResult(activity, 1008);
            }
            return true;
        } else if (url.startsWith("kbddt://video")) {
            //视频课程详情 根据ID
            String bookId = getQueryParam(url, "bookId");
            Activity currentActivity = ActivityStack.getInstance().top();
            // A missing bookId falls back to the main screen instead of the course list.
            if (TextUtils.isEmpty(bookId)) {
                ActivityNavigator.startMain(currentActivity, "500");
            } else if (currentActivity != null) {
                ActivityNavigator.startVideoCourseList(currentActivity, bookId);
            }
            return true;
        } else if (url.startsWith("kbddt://secondCategory")) {
            //视频课程 第二层级 二级分类列表
            String categoryId = getQueryParam(url, "id");
            String name = getQueryParam(url, "name");
            String thirdCategoryId = getQueryParam(url, "thirdCategoryId");
            // id and name are both required; thirdCategoryId is optional and is passed as "" when
            // absent.
            if (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(name) && activity != null) {
                ActivityNavigator.startVideo2ndLevel(activity, categoryId, name, thirdCategoryId);
            }
            return true;
        } else if (url.startsWith("kbddt://thirdCategory")) {
            //视频课程 第三层级 三级分类 视频课程列表
            String categoryId = getQueryParam(url, "id");
            String name = getQueryParam(url, "name");
            String filter = getQueryParam(url, "filter");
            String parentId = getQueryParam(url, "parentId");
            if (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(name) && activity != null) {
                // The third-level link opens the same second-level screen, with parentId as the
                // category and id as the selected third category.
                ActivityNavigator.startVideo2ndLevel(activity, parentId, name, categoryId);
            }
            return true;
        } else if (url.startsWith("kbddt://feedback")) {
            // This branch uses the passed context, not the stack top, so the caller must pass an
            // Activity here.
            ActivityNavigator.startFeedback((Activity) context);
            return true;
        } else if (url.startsWith("kbddt://batchVideo")) {
            if (activity != null) {
                //视频课程 多个分类的批量课程
                String ids = getQueryParam(url, "ids");
                String name = getQueryParam(url, "name");
                String filter = getQueryParam(url, "key");
                if (!TextUtils.isEmpty(ids) && !TextUtils.isEmpty(name)) {
                    // ids and name are required, while key is optional.
                    ActivityNavigator.startVideoBatch(activity, ids, name, TextUtils.isEmpty(filter) ? "" : filter);
                }
            }
            return true;
        } else if (url.startsWith("kbddt://newVersion")) {
            //推送的版本检测更新
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).checkUpdate(true, true);
            } else if (activity != null) {
                //不在MainActivity时带上flag打开它，由MainActivity在onNewIntent中检测更新
                activity.startActivity(MainActivity.newIntent(activity, "").putExtra("flag", "newVersion"));
            }
            return true;
        } else if (url.startsWith("kbddt://collect")) {
            //收藏列表
            String index = getQueryParam(url, "tabIndex");
            if (activity != null) {
                // The first tab is the default; for example, tabIndex=2 opens tab 2, while
                // tabIndex=abc or no tabIndex opens tab 0.
                int tabIndex = 0;
                if (!TextUtils.isEmpty(index)) {
                    try {
                        tabIndex = Integer.parseInt(index);
                    } catch (NumberFormatException e) {
                        // keep the first tab
                    }
                }
                ActivityNavigator.startCollect(activity, tabIndex);
            }
            return true;
        } else if (url.startsWith("kbddt://category")) {
            //视频课程类别目录
            if (activity != null) {
                ActivityNavigator.startVideoCategory(activity);
            }
            return true;
        } else if (url.startsWith("kbddt://cnDictionary")) {
            String param = getQueryParam(url, "key");
            if (activity != null) {
                if (!TextUtils.isEmpty(param)) {
                    ActivityNavigator.startDictionaryCNWithWord(activity, param);
                } else {
                    ActivityNavigator.startDictionaryCN(activity);
                }
            }
            return true;
        } else if (url.startsWith("kbddt://enDictionary")) {
            String param = getQueryParam(url, "key");
            if (activity != null) {
                if (!TextUtils.isEmpty(param)) {
                    ActivityNavigator.startDictionaryENWithWord(activity, param);
                } else {
                    ActivityNavigator.startDictionaryEN(activity);
                }
            }
            return true;
        } else if (url.startsWith("kbddt://audio")) {
            //听说专辑跳转
            if (activity != null) {
                String type = getQueryParam(url, "id");
                String albumId = getQueryParam(url, "albumId");
                String nameParam = getQueryParam(url, "name");
                // A numeric id opens the album list for that type; otherwise a numeric albumId
                // opens one album; with neither, the main screen opens. A non-numeric value is
                // only logged and nothing opens.
                if (TextUtils.isEmpty(type)) {
                    //如果type没有，读albumId
                    if (TextUtils.isEmpty(albumId)) {
                        //都没有，打开主页
                        ActivityNavigator.startMain(activity, "200");
                    } else {
                        try {
                            ActivityNavigator.startAlbumDetail(activity, Long.parseLong(albumId));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        ActivityNavigator.startAudioAlbum(activity, Integer.parseInt(type), TextUtils.isEmpty(nameParam) ? "" : nameParam);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            return true;
        } else if (url.startsWith("kbddt://metadata_album")) {//音频元数据挂载的关键字专辑
            if (activity != null) {
                String key = getQueryParam(url, "id");//分类id 提示:需转化为int，转化失败时不跳转
                String name = getQueryParam(url, "name");
                String calc_dimension = getQueryParam(url, "calc_dimension");
                String metadata_attributes = getQueryParam(url, "metadata_attributes");
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(name)) {
                    try {
                        // calc_dimension defaults to 1 when absent. A non-numeric id or
                        // calc_dimension lands in the catch, so nothing opens.
                        ActivityNavigator.startMetaDataAlbum(activity, Integer.parseInt(key), metadata_attributes, TextUtils.isEmpty(calc_dimension) ? 1 : Integer.parseInt(calc_dimension), name);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        } else if (url.startsWith("kbddt://keyword_album")) {
            String keyword = getQueryParam(url, "keyword");
            String name = getQueryParam(url, "name");
            // Both keyword and name must be present, or the link is consumed without navigating.
            if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(name))
                ActivityNavigator.startKeywordAlbum(activity, keyword, name);
            return true;
        } else if (url.startsWith("kbddt://listenerTextbook")) {
            if (activity != null) {
                ActivityNavigator.startListenerTextbook(activity);
            }
            return true;
        } else if (url.startsWith("kbddt://batchAlbum")) {
            if (activity != null) {
                String ids = getQueryParam(url, "ids");
                String name = getQueryParam(url, "name");
                if (!TextUtils.isEmpty(ids) && !TextUtils.isEmpty(name)) {
                    ActivityNavigator.startBatchAlbum(activity, ids, name);
                }
            }
            return true;
        } else if (url.endsWith(".apk")) {
            //下载apk

            long now = System.currentTimeMillis();
            // Within five seconds of the last download only the toast repeats; for example, taps
            // at 0 s and 3 s give one download, and a tap at 6 s starts another.
            if (now - lastDownloadTime > 5000) {
                lastDownloadTime = now;
                new ToastHelper().makeToast("正在下载，点击通知栏查看下载进度").show();
                String pkgName, filename;

                // The file name is chosen by substring match; otherwise it is the last path
                // segment, so a URL ending in /dl/demo.apk gives demo.apk, which is also passed as
                // pkgName.
                if (url.contains("tingshu")) {

                    pkgName = "";
                    filename = "freetingshu.apk";


                } else if (url.contains("bxhb")) {

                    pkgName = "";
                    filename = "bxhb.apk";

                } else if (url.contains("sekt")) {

                    pkgName = "";
                    filename = "sekt.apk";

                } else {


                    filename = url.substring(url.lastIndexOf("/") + 1);


                    pkgName = filename;


                }


                ApkDownloader.downloadApk(activity, url, pkgName, filename);
            } else {
                new ToastHelper().makeToast("正在下载，点击通知栏查看下载进度").show();

            }


            return true;
        } else if (url.startsWith("kbddt://")) {

            //低版本App更新提示
            new ToastHelper().makeToast("当前版本较低，请更新至最新版本！").show();

            return true;

        } else {
            // Plain links open in the in-app web page; like the feedback branch, this casts the
            // passed context to Activity.
            ActivityNavigator.startWebPage((Activity) context, url);
            return true;
        }
    }

    //处理当前Activity中的URL
    public static boolean handleUrlInCurrentActivity(String url) {
        // Returns false when no activity is on the stack, without touching the repeat state.
        Activity currentActivity = ActivityStack.getInstance().top();
        if (currentActivity != null) {
            return handleUrl(currentActivity, url);
        } else {
            return false;
        }

    }

    private static void share2(String url, final Activity activity) {
        // The shared link, title and description come from stored preferences, with built-in
        // defaults when nothing is stored.
        String sharedUrl = SPUtils.getPreference("key_pref_share_config_url", AppConstants.BASE_URL);
        String sharedTitle = SPUtils.getPreference("key_pref_share_config_title", "小学课本点读，让孩子轻松快乐学习！");
        String sharedContent = SPUtils.getPreference("key_pref_share_config_content", "小学课本同步点读，单词同步记，哪里不会点哪里～");

        UMWeb web = new UMWeb(sharedUrl);
        web.setTitle(sharedTitle);
        web.setDescription(sharedContent);
        web.setThumb(new UMImage(activity, R.drawable.logo_share));

        // The target is chosen by exact URL match, so any other shareapp path, including one with
        // a query string, leaves media null and shares nothing.
        SHARE_MEDIA media = null;
        if (url.equals("kbddt://shareapp/wechat")) {
            media = SHARE_MEDIA.WEIXIN;
        } else if (url.equals("kbddt://shareapp/friendcircle")) {
            LogUtils.e("share", "friendcircle");
            media = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (url.equals("kbddt://shareapp/qq")) {
            media = SHARE_MEDIA.QQ;
        }


        if (media != null) {
            new ShareAction(activity)
                    .withMedia(web)
                    .setPlatform(media)
                    .setCallback(shareListener)
                    .share();
        }
    }

}
