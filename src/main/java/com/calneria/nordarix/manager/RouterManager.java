package com.calneria.nordarix.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alvimex.book.manager.ViewManager;
import com.alvimex.book.utils.common.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.ui.activity.MainActivity;
import com.calneria.nordarix.util.Constants;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.util.updateapp.DownloadAppUtils;
import com.calneria.permission.PermissionCallback;
import com.calneria.permission.PermissionManager;

public class RouterManager {

    /**
     * Shared by every share started from shareApp: start is ignored, success and cancel show a
     * toast, and errors are logged with only the throwable's message.
     */
    private static final UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            new ToastUtils().toast("分享成功了").show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtils.e("CHAI", "分享错误:" + throwable.getMessage());
        }


        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            new ToastUtils().toast("分享取消了").show();
        }
    };

    private static String getQuerryName(String linkurl, String name) {
        Uri uri = Uri.parse(linkurl);
        String publishing = uri.getQueryParameter(name);
        if (TextUtils.isEmpty(publishing)) {
            publishing = "";
        }
        return publishing;
    }

    /**
     * Last URL accepted by interceptCommonUrl and the time it was accepted, used to drop the same
     * URL when it repeats within 1000 ms; both are public static and shared across the process.
     */
    public static String LAST_URL;
    public static long LAST_TIMESTAMP = 0;

    /**
     * 处理分享、评价、都跳转到某一个目标的url
     */
    public static boolean interceptCommonUrl(String finalUrl) {
        // Uses whatever activity ViewManager reports as current; when there is none, the URL is
        // not handled and false is returned.
        Activity currentActivity = ViewManager.getInstance().currentActivity();
        if (currentActivity != null)
            return interceptCommonUrl(currentActivity, finalUrl);
        return false;
    }

    /**
     * Time of the last APK download that actually started, kept apart from LAST_TIMESTAMP so that
     * different APK URLs share one 5-second window.
     */
    private static long lastClickTimestamp;

    public static boolean interceptCommonUrl(Context context, String finalUrl) {
        if (TextUtils.isEmpty(finalUrl) || finalUrl.contains("no_found") || finalUrl.contains("about:blank")) {
            return false;
        }
        // Example: the same URL arriving at t=0 and again at t=600 ms returns false the second
        // time and records nothing; at t=1200 ms it is handled again.
        if (!TextUtils.isEmpty(finalUrl) && finalUrl.equals(LAST_URL) && (System.currentTimeMillis() - LAST_TIMESTAMP < 1000)) {
            return false;
        }
        // Recorded before dispatch, so every URL that gets past the checks above counts for the
        // repeat check, including web URLs that reach the fallback.
        LAST_URL = finalUrl;
        LAST_TIMESTAMP = System.currentTimeMillis();
        Activity currentActivity = ViewManager.getInstance().currentActivity();
        if (finalUrl.startsWith("kbddt://praise")) {
            //评价本系统
            JumpUtils.gotoPraiseActivity(currentActivity);
            return true;
        }

        //分享
        if (finalUrl.startsWith("kbddt://shareapp")) {
            // Storage read permission is requested only on API 23 to 28, and sharing is started
            // from onFinish, since the grant and deny callbacks do nothing; on other versions the
            // share starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 29) {//6.0系统之上，当需要申请SD卡权限的时候
                PermissionManager.getReadStorage(currentActivity, new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String permission, int position) {

                    }

                    @Override
                    public void onFinish() {
                        shareApp(finalUrl, currentActivity);
                    }

                    @Override
                    public void onPermissionDenied(String permission, int position) {

                    }

                    @Override
                    public void onRationale() {

                    }
                });
            } else {
                shareApp(finalUrl, currentActivity);
            }

            // Returns true at once, without waiting for the permission request or the share to
            // finish.
            return true;
        }

        if (finalUrl.startsWith("kbddt://listenerBook")) {
            //听书
            JumpUtils.goToMainActivity(currentActivity, "200");
            return true;
        }

        if (finalUrl.startsWith("kbddt://textbook")) {
            //去点读教材
            String publishing = getQuerryName(finalUrl, "publishing");
            String subject = getQuerryName(finalUrl, "subject");
            String grade = getQuerryName(finalUrl, "grade");
            Activity activity = ViewManager.getInstance().currentActivity();
            if (activity != null) {
                JumpUtils.goToTextbookActivity(activity, TextUtils.isEmpty(publishing) ? "" : publishing, TextUtils.isEmpty(subject) ? "" : subject, TextUtils.isEmpty(grade) ? "" : grade);
            }
            return true;
        }

        if (finalUrl.startsWith("kbddt://bookshelf")) {
            //书架
            JumpUtils.goToBookshelfActivity(currentActivity);
            return true;
        }

        if (finalUrl.startsWith("kbddt://vip")) {
            //跳转vip购买页面
            if (currentActivity instanceof MainActivity) {
                ((MainActivity) currentActivity).onOpenVip();
            } else {
                JumpUtils.goToVipDetailActivity(currentActivity, 1008);
            }
            return true;
        }

        if (finalUrl.startsWith("kbddt://video")) {
            //授课视频
            String bookId = getQuerryName(finalUrl, "bookId");
            Activity activity = ViewManager.getInstance().currentActivity();
            // Without a bookId the main activity opens with tab argument "500"; with one, the
            // course list for that book opens, and only when an activity is current.
            if (TextUtils.isEmpty(bookId)) {
                JumpUtils.goToMainActivity(activity, "500");
            } else {
                if (activity != null)
                    JumpUtils.goToVideoCourseListActivity(activity, bookId);
            }
            return true;
        }

        /**
         * 影视二级分类
         */
        if (finalUrl.startsWith("kbddt://secondCategory")) {
            String id = getQuerryName(finalUrl, "id");
            String name = getQuerryName(finalUrl, "name");
            String thirdCategoryId = getQuerryName(finalUrl, "thirdCategoryId");
            // Both id and name must be non-empty, while thirdCategoryId may be ""; when they are
            // missing nothing opens, yet true is still returned, so the link is consumed.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name) && currentActivity != null) {
                JumpUtils.goToVideo2ndActivity(currentActivity, id, name, thirdCategoryId);
            }
            return true;
        }
        /**
         * 影视三级分类
         */
        if (finalUrl.startsWith("kbddt://thirdCategory")) {
            String id = getQuerryName(finalUrl, "id");
            String name = getQuerryName(finalUrl, "name");
            String filter = getQuerryName(finalUrl, "filter");
            String parentId = getQuerryName(finalUrl, "parentId");
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name) && currentActivity != null) {
                JumpUtils.goToVideo2ndActivity(currentActivity, parentId, name, id);
            }
            return true;
        }

        if (finalUrl.startsWith("kbddt://batchVideo")) {
            //多专辑聚合页，类似搜索结果
            if (currentActivity != null) {
                String ids = getQuerryName(finalUrl, "ids");
                String name = getQuerryName(finalUrl, "name");
                String key = getQuerryName(finalUrl, "key");
                if (!TextUtils.isEmpty(ids) && !TextUtils.isEmpty(name)) {
                    JumpUtils.gotoVideoBatchActivity(currentActivity, ids, name, TextUtils.isEmpty(key) ? "" : key);
                }
            }
            return true;
        }

        if (finalUrl.startsWith("kbddt://feedback")) {
            //意见反馈
            JumpUtils.goToFeedbackActivity((Activity) context);
            return true;
        }

        if (finalUrl.startsWith("kbddt://newVersion")) {
            //检查版本更新
            if (currentActivity instanceof MainActivity) {//由于更新功能都创建在了MainActivity中，这里拿到已经存在的MainActivity对象，调用更新功能
                ((MainActivity) currentActivity).checkUpdate(true, true);
            } else if (currentActivity != null) {//如果不是MainActivity，带上flag打开MainActivity，由它在onNewIntent中调用更新方法
                currentActivity.startActivity(MainActivity.newIntent(currentActivity, "").putExtra("flag", "newVersion"));
            }
            return true;
        }

        if (finalUrl.startsWith("kbddt://collect")) {
            //收藏列表
            String tabIndex = getQuerryName(finalUrl, "tabIndex");
            if (currentActivity != null) {
                // tabIndex defaults to 0, and a non-numeric value such as "abc" also leaves it at
                // 0 because the NumberFormatException is swallowed.
                int index = 0;
                if (!TextUtils.isEmpty(tabIndex)) {
                    try {
                        index = Integer.parseInt(tabIndex);
                    } catch (NumberFormatException e) {
                    }
                }
                JumpUtils.goToCollectActivity(currentActivity, index);
            }
            return true;
        }

        if (finalUrl.startsWith("kbddt://category")) {
            //视频分类
            if (currentActivity != null)
                JumpUtils.gotoVideoCategoryActivity(currentActivity);
            return true;
        }

        if (finalUrl.startsWith("kbddt://cnDictionary")) {
            // 跳转到汉语字典
            String cn = getQuerryName(finalUrl, "key");
            if (currentActivity != null) {
                if (!TextUtils.isEmpty(cn)) {
                    JumpUtils.goToDictionaryCNActivity(currentActivity, cn);
                } else {
                    JumpUtils.goToDictionaryCNActivity(currentActivity);
                }
            }
            return true;
        }

        if (finalUrl.startsWith("kbddt://enDictionary")) {
            // 跳转到英语字典
            String en = getQuerryName(finalUrl, "key");
            if (currentActivity != null) {
                if (!TextUtils.isEmpty(en)) {
                    JumpUtils.goToDictionaryENActivity(currentActivity, en);
                } else {
                    JumpUtils.goToDictionaryENActivity(currentActivity);
                }
            }
            return true;
        }

        if (finalUrl.startsWith("kbddt://audio")) {
            //音频专辑
            if (currentActivity != null) {
                String id = getQuerryName(finalUrl, "id");
                String albumId = getQuerryName(finalUrl, "albumId");
                String name = getQuerryName(finalUrl, "name");
                // The parameter present decides the target. An id, parsed as int, opens an audio
                // album with the name. Otherwise an albumId, parsed as long, opens the album
                // detail. With neither, the main activity opens with "200", as listenerBook does.
                // A number that cannot be parsed prints its stack trace and opens nothing.
                if (TextUtils.isEmpty(id)) {
                    if (TextUtils.isEmpty(albumId)) {
                        JumpUtils.goToMainActivity(currentActivity, "200");
                    } else {
                        try {
                            JumpUtils.goToAlbumDetailActivity(currentActivity, Long.parseLong(albumId));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        JumpUtils.goToAudioAlbumActivity(currentActivity, Integer.parseInt(id), TextUtils.isEmpty(name) ? "" : name);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        if (finalUrl.startsWith("kbddt://metadata_album")) {
            //属性跳转
            if (currentActivity != null) {
                String id = getQuerryName(finalUrl, "id");
                String name = getQuerryName(finalUrl, "name");
                String type = getQuerryName(finalUrl, "calc_dimension");
                String attributes = getQuerryName(finalUrl, "metadata_attributes");
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                    try {
                        // calc_dimension defaults to 1 when empty, and attributes is passed as ""
                        // when absent. A non-numeric id or calc_dimension throws inside the try,
                        // so no screen opens.
                        JumpUtils.goToMetaDataAlbumActivity(currentActivity, Integer.parseInt(id), attributes, TextUtils.isEmpty(type) ? 1 : Integer.parseInt(type), name);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        if (finalUrl.startsWith("kbddt://keyword_album")) {
            String keyword = getQuerryName(finalUrl, "keyword");
            String name = getQuerryName(finalUrl, "name");
            // Both keyword and name are required for the jump; otherwise the link is consumed
            // without opening anything.
            if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(name)) {
                JumpUtils.goToKeywordAlbumActivity(currentActivity, keyword, name);
            }
            return true;
        }
        if (finalUrl.startsWith("kbddt://listenerTextbook")) {
            //点读听课本
            if (currentActivity != null) {
                JumpUtils.goToListenerTextbookActivity(currentActivity);
            }
            return true;
        }

        if (finalUrl.startsWith("kbddt://batchAlbum")) {
            //多专辑聚合页，类似搜索结果
            if (currentActivity != null) {
                String ids = getQuerryName(finalUrl, "ids");
                String name = getQuerryName(finalUrl, "name");
                if (!TextUtils.isEmpty(ids) && !TextUtils.isEmpty(name)) {
                    JumpUtils.goToBatchAlbumActivity(currentActivity, ids, name);
                }
            }
            return true;
        }

        // Checked after every kbddt branch, so any URL ending in ".apk", including plain web
        // links, is downloaded instead of opened in the web screen.
        if (finalUrl.endsWith(".apk")) {
            //下载并安装，5秒内重复点击只提示
            long timestamp = System.currentTimeMillis();
            // Example: clicks at 0 s, 3 s and 6 s. The first starts a download, because
            // lastClickTimestamp begins at 0. The second only shows the toast. The third is 6 s
            // after the first and downloads again.
            if(timestamp - lastClickTimestamp > 5 * 1000){

                lastClickTimestamp = timestamp;

                new ToastUtils().toast("正在下载，点击通知栏查看下载进度").show();
                String fileName;
                String title;
                // Known substrings in the URL map to fixed file names and titles. Otherwise the
                // text after the last slash is used for both, so ".../files/app.apk" gives
                // "app.apk".
                if (finalUrl.contains("tingshu")) {
                    fileName = "freetingshu.apk";
                    title = "免费畅听书";
                } else if (finalUrl.contains("bxhb")) {
                    fileName = "bxhb.apk";
                    title = "伴学儿童英语绘本";
                } else if (finalUrl.contains("sekt")) {
                    fileName = "sekt.apk";
                    title = "伴学少儿课堂";
                } else {
                    fileName = finalUrl.substring(finalUrl.lastIndexOf("/") + 1);
                    title = fileName;
                }
                DownloadAppUtils.downloadForAutoInstall(currentActivity, finalUrl, fileName, title);
            }else{
                new ToastUtils().toast("正在下载，点击通知栏查看下载进度").show();
            }

            return true;
        }

        if (finalUrl.startsWith("kbddt://")) {
            //当前版本不支持的协议
            new ToastUtils().toast("当前版本较低，请更新至最新版本！").show();
            return true;
        }

        /**
         * 跳转网页
         */
        JumpUtils.goToWebActivity((Activity) context, finalUrl);

        // Reached only by URLs that are neither kbddt links nor APKs; these have just been opened
        // in the web activity.
        return true;
    }

    /**
     * 分享应用
     */
    private static void shareApp(String finalUrl, Activity currentActivity) {

        // The share link, title and description come from preferences and fall back to built-in
        // defaults when unset; the link falls back to Constants.HOST_SHARE_WEB.
        String target_url = SPUtils.getPreference("key_pref_share_config_url", Constants.HOST_SHARE_WEB);
        String title = SPUtils.getPreference("key_pref_share_config_title", "小学课本点读，让孩子轻松快乐学习！");
        String content = SPUtils.getPreference("key_pref_share_config_content", "小学课本同步点读，单词同步记，哪里不会点哪里～");
        UMWeb web = new UMWeb(target_url);
        web.setTitle(title);//标题
        web.setDescription(content);
        web.setThumb(new UMImage(currentActivity, R.drawable.logo_share));  //缩略图

        SHARE_MEDIA share_media = null;

        if (finalUrl.equals("kbddt://shareapp/wechat")) {
            share_media = SHARE_MEDIA.WEIXIN;
        } else if (finalUrl.equals("kbddt://shareapp/friendcircle")) {
            share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
            LogUtils.e("share", "friendcircle");
        } else if (finalUrl.equals("kbddt://shareapp/qq")) {
            share_media = SHARE_MEDIA.QQ;
        }

        if (share_media != null) {
            new ShareAction(currentActivity)
                    .withMedia(web)
                    .setPlatform(share_media)
                    .setCallback(umShareListener)
                    .share();
        }
    }
}
