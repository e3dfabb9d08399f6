/*
 * Routes a textbook action to the matching screen: onCreate reads an action name and a payload
 * (JSON or a word to look up) and starts VIP or single-book payment, an English or Chinese
 * dictionary, a WeChat share or batch video playback. Payment and dictionary screens are started
 * for a result. After a successful payment, onActivityResult builds a sign JSON for the book and
 * reopens the textbook screen named by `from`. The fields bookId, from and openVip are set in the
 * pay branch of onCreate and read again in onActivityResult, so they are carried through the
 * saved-instance bundle. The share and video branches leave through onBackPressed once launched.
 */
package com.calneria.nordarix.textbookapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.utils.sign.SignHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课本付费和分享入口
 */
public class TextbookPayEntryActivity extends Activity {

    /**
     * Request codes tell onActivityResult which launched screen is returning; only the two payment
     * codes get special handling, and the dictionary codes fall through to the final
     * onBackPressed.
     */
    private static final int REQUEST_VIP_PAY = 6000;
    private static final int REQUEST_BOOK_PAY = 6001;
    private static final int REQUEST_EN_DICTIONARY = 6002;
    private static final int REQUEST_CN_DICTIONARY = 6003;


    /**
     * openVip chooses between the VIP page and single-book payment; bookId and from identify which
     * book and which textbook screen to open after payment succeeds.
     */
    private boolean openVip;
    private String bookId;
    private String from;

    private String action;  // 标识
    private String extraParam1;  // 附加参数：付费、分享、视频的 JSON 或要查的字词

    /**
     * On first creation only action and extraParam1 come from the Intent extras, and the pay
     * fields keep their defaults (false or null) until the pay JSON is parsed; on recreation every
     * field is read from the bundle using the keys that onSaveInstanceState writes.
     */
    private void initializeActivity(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            action = getIntent().getStringExtra("intent_extra_param_action");
            extraParam1 = getIntent().getStringExtra("intent_extra_param_1");
        } else {
            action = savedInstanceState.getString("intent_extra_param_action");
            extraParam1 = savedInstanceState.getString("intent_extra_param_1");
            bookId = savedInstanceState.getString("state_book_id");
            from = savedInstanceState.getString("state_from");
            openVip = savedInstanceState.getBoolean("state_open_vip");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeActivity(savedInstanceState);
        // Comparing on the literal means a null action matches no branch without throwing; an
        // unrecognised action starts nothing.
        if ("pay".equalsIgnoreCase(action)) { // 付费
            // An empty payload returns before any payment screen is started.
            if (TextUtils.isEmpty(extraParam1)) {
                return;
            }
            JSONObject object;
            // optBoolean and optString return false and "" for missing keys; on a parse error the
            // fields keep their earlier values, so openVip stays false and book payment is chosen.
            // For example, {"openVip":false,"bookId":"b1","from":"detail"} starts book payment for
            // "b1".
            try {
                object = new JSONObject(extraParam1);
                openVip = object.optBoolean("openVip");
                bookId = object.optString("bookId");
                from = object.optString("from");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 跳转到付费界面
            if (openVip) {
                ActivityNavigator.startVipDetailForResult(this, REQUEST_VIP_PAY);
            } else {
                ActivityNavigator.startPayBookNewForResult(this, REQUEST_BOOK_PAY, bookId);
            }

        } else if ("enWord".equalsIgnoreCase(action)) { // 查英文单词
            if (TextUtils.isEmpty(extraParam1)) {
                return;
            }
            ActivityNavigator.startDictionaryENForResult(this, REQUEST_EN_DICTIONARY, extraParam1);
        } else if ("cnWord".equalsIgnoreCase(action)) { // 查中文字
            if (TextUtils.isEmpty(extraParam1)) {
                return;
            }
            ActivityNavigator.startDictionaryCNForResult(this, REQUEST_CN_DICTIONARY, extraParam1);
        } else if ("share".equalsIgnoreCase(action)) { // 分享
            // Both strings start empty, so a missing or malformed payload makes shareApp fall back
            // to the preference or built-in title and description.
            String title = "";
            String content = "";
            if (!TextUtils.isEmpty(extraParam1)) {
                JSONObject object;
                try {
                    object = new JSONObject(extraParam1);
                    title = object.optString("title");
                    content = object.optString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            shareApp(title, content);
        }else if ("video".equalsIgnoreCase(action)){ // 视频
          if (!TextUtils.isEmpty(extraParam1)){
              try {
                  JSONObject jsonObject=new JSONObject(extraParam1);
                  String videoIds = jsonObject.optString("videoIds");
                  String bookName = jsonObject.optString("bookName");
                  // Both videoIds and bookName are required; if either is missing, nothing is
                  // launched and the entry activity is not closed.
                  if (TextUtils.isEmpty(videoIds)||TextUtils.isEmpty(bookName)){
                      return;
                  }
                  ActivityNavigator.startVideoBatch(this,videoIds,bookName,"");
                  // Leaves the entry screen once the video screen has been started.
                  onBackPressed();
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          }
        }
    }

    /**
     * Builds a WeChat web card. The URL comes from preferences, falling back to BASE_URL. Title
     * and description are the caller's values unless empty, in which case stored preferences are
     * used, with built-in defaults. The card gets the logo thumbnail and is shared through
     * ShareAction, which reports back to umShareListener.
     */
    private void shareApp(String title, String content) {
        String shareUrl = PreferenceHelper.getStringPref("key_pref_share_config_url", AppConstants.BASE_URL);
        // 标题
        String shareTitle = TextUtils.isEmpty(title) ? PreferenceHelper.getStringPref("key_pref_share_config_title", "小学课本点读，让孩子轻松快乐学习！") : title;
        // 描述
        String shareContent = TextUtils.isEmpty(content) ? PreferenceHelper.getStringPref("key_pref_share_config_content", "小学课本同步点读，单词同步记，哪里不会点哪里～") : content;
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);//标题
        web.setDescription(shareContent);//描述
        web.setThumb(new UMImage(this, R.drawable.logo_share)); //缩略图

        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .setCallback(umShareListener)
                .share();

        // Runs right after share() is called without waiting for the callback; the listener also
        // calls onBackPressed on result, error and cancel.
        this.onBackPressed();
    }

    // 分享监听
    private final UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        // Success shows a toast and closes the entry screen; error only logs the message, and
        // cancel shows its own toast.
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            new ToastHelper().makeToast("分享成功了").show();
            onBackPressed();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, final Throwable throwable) {
            LogUtils.e("TextbookShare", "分享错误:" + throwable.getMessage());
            onBackPressed();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            new ToastHelper().makeToast("分享取消了").show();
            onBackPressed();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to UMShareAPI before request-code dispatch so the share SDK can
        // finish its own callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        String s;
        switch (requestCode) {
            case REQUEST_VIP_PAY:
                // A non-OK result, for example when the user leaves payment, closes the entry
                // without opening a book.
                if (resultCode != Activity.RESULT_OK) {
                    this.onBackPressed();
                    return;
                }
                // The entry finishes, and a sign JSON for bookId with "FORMAL_READ" is passed to
                // the TextbookSdk opener picked by from. Any other from value, including null,
                // opens nothing.
                finish();
                s = SignHelper.getSignApi().getSignJson(bookId, "FORMAL_READ");
                if ("detail".equals(from)) {
                    TextbookSdk.openBookDetails(TextbookPayEntryActivity.this, bookId, s);
                } else if ("listener".equals(from)) {
                    TextbookSdk.openBookListener(TextbookPayEntryActivity.this, bookId, s);
                } else if ("unitWord".equals(from)) {
                    TextbookSdk.openUnitWord(TextbookPayEntryActivity.this, bookId, s);
                }
                return;
            // Single-book payment is handled the same way as VIP payment.
            case REQUEST_BOOK_PAY:
                if (resultCode != Activity.RESULT_OK) {
                    this.onBackPressed();
                    return;
                }
                finish();
                s = SignHelper.getSignApi().getSignJson(bookId, "FORMAL_READ");

                if ("detail".equals(from)) {
                    // 跳转到详情界面
                    TextbookSdk.openBookDetails(TextbookPayEntryActivity.this, bookId, s);
                } else if ("listener".equals(from)) {
                    // 跳转到听书界面
                    TextbookSdk.openBookListener(TextbookPayEntryActivity.this, bookId, s);
                } else if ("unitWord".equals(from)) {
                    // 跳转到单词表
                    TextbookSdk.openUnitWord(TextbookPayEntryActivity.this, bookId, s);
                }
                return;
        }
        // Dictionary codes and any unknown request code end here.
        this.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the share SDK's hold on this activity when it is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The action and the parsed pay fields are written to the saved state.
        outState.putString("intent_extra_param_action", action);
        outState.putString("state_book_id", bookId);
        outState.putString("state_from", from);
        outState.putBoolean("state_open_vip", openVip);
        super.onSaveInstanceState(outState);
    }


}
