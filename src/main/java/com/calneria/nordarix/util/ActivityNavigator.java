/*
 * Static launchers that build an Intent through the target screen's own factory method (newIntent,
 * newIntentWithWord, createIntent and the like) and start it from the given Activity. Every public
 * method does nothing when the Activity is null, either through its own check or through the
 * method it delegates to, so callers may pass a reference that may already be gone. The ForResult
 * variants pass their int as the request code of startActivityForResult, and that code comes back
 * to the calling Activity's onActivityResult. Plain variants use startActivity and get no result.
 * A few launchers also add a slide-in transition, or pick a URL from stored configuration, before
 * starting.
 */
package com.calneria.nordarix.util;

import android.app.Activity;

import com.calneria.baselibrary.utils.AppUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.net.UrlConstants;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.activity.AboutMeActivity;
import com.calneria.nordarix.ui.activity.AddBookActivity;
import com.calneria.nordarix.ui.activity.AudioActivity;
import com.calneria.nordarix.ui.activity.BindPhoneActivity;
import com.calneria.nordarix.ui.activity.BookDetailsActivity;
import com.calneria.nordarix.ui.activity.BookShowActivity;
import com.calneria.nordarix.ui.activity.BookshelfActivity;
import com.calneria.nordarix.ui.activity.ClassifySearchActivity;
import com.calneria.nordarix.ui.activity.CloseAccountActivity;
import com.calneria.nordarix.ui.activity.CollectActivity;
import com.calneria.nordarix.ui.activity.DictionaryCNActivity;
import com.calneria.nordarix.ui.activity.DictionaryENActivity;
import com.calneria.nordarix.ui.activity.FeedbackActivity;
import com.calneria.nordarix.ui.activity.FileSearchActivity;
import com.calneria.nordarix.ui.activity.HanziActivity;
import com.calneria.nordarix.ui.activity.HanziUnitActivity;
import com.calneria.nordarix.ui.activity.ListenerTextbookActivity;
import com.calneria.nordarix.ui.activity.MainActivity;
import com.calneria.nordarix.ui.activity.MarketPraiseActivity;
import com.calneria.nordarix.ui.activity.MessageCenterActivity;
import com.calneria.nordarix.ui.activity.MyDownloadActivity;
import com.calneria.nordarix.ui.activity.OutClassArticleActivity;
import com.calneria.nordarix.ui.activity.PayActivity;
import com.calneria.nordarix.ui.activity.PayBookActivity;
import com.calneria.nordarix.ui.activity.PayBookNewActivity;
import com.calneria.nordarix.ui.activity.PayQrCodeActivity;
import com.calneria.nordarix.ui.activity.PermissionManageActivity;
import com.calneria.nordarix.ui.activity.PlayAudioActivity2;
import com.calneria.nordarix.ui.activity.PointDetailActivity;
import com.calneria.nordarix.ui.activity.SearchActivity;
import com.calneria.nordarix.ui.activity.SelectAudioActivity;
import com.calneria.nordarix.ui.activity.SettingActivity;
import com.calneria.nordarix.ui.activity.SettingTextbookActivity;
import com.calneria.nordarix.ui.activity.StudyHistoryActivity;
import com.calneria.nordarix.ui.activity.SystemMessageActivity;
import com.calneria.nordarix.ui.activity.TextbookActivity;
import com.calneria.nordarix.ui.activity.UnlockActivity;
import com.calneria.nordarix.ui.activity.UserInfoActivity;
import com.calneria.nordarix.ui.activity.Video2ndLevelActivity2;
import com.calneria.nordarix.ui.activity.VideoBatchActivity;
import com.calneria.nordarix.ui.activity.VideoCategoryActivity;
import com.calneria.nordarix.ui.activity.VideoCourseListActivity3;
import com.calneria.nordarix.ui.activity.VideoListActivity;
import com.calneria.nordarix.ui.activity.VideoSubjectActivity;
import com.calneria.nordarix.ui.activity.VipDetailActivity2;
import com.calneria.nordarix.ui.activity.VipHomeActivity;
import com.calneria.nordarix.ui.activity.WebActivity;
import com.calneria.nordarix.ui.activity.WordCardActivity;
import com.calneria.nordarix.ui.activity.WordListActivity;
import com.calneria.nordarix.ui.activity.audio.AlbumDetailActivity2;
import com.calneria.nordarix.ui.activity.audio.AlbumDownloadDetailActivity;
import com.calneria.nordarix.ui.activity.audio.AudioAlbumActivity;
import com.calneria.nordarix.ui.activity.audio.AudioPlayHistoryActivity;
import com.calneria.nordarix.ui.activity.audio.AudioPlayerActivity;
import com.calneria.nordarix.ui.activity.audio.BatchAlbumActivity;
import com.calneria.nordarix.ui.activity.audio.KeywordAlbumActivity;
import com.calneria.nordarix.ui.activity.audio.MetaDataAlbumActivity;
import com.calneria.nordarix.ui.activity.audio.TrackListDialog;
import com.calneria.nordarix.ui.activity.login.InputNewPasswordActivity;
import com.calneria.nordarix.ui.activity.login.InputSmsCodeActivity;
import com.calneria.nordarix.ui.activity.login.LoginActivity;
import com.calneria.nordarix.ui.activity.login.LoginPasswordActivity;
import com.calneria.nordarix.ui.activity.login.ModifyPasswordActivity;
import com.calneria.nordarix.ui.activity.login.OauthLoginActivity;

import java.util.ArrayList;

/**
 * 管理Activity的跳转
 * 方便统一做跳转处理
 */
public class ActivityNavigator {

    /**
     * 跳转到登录页
     *
     * @param activity
     * @param resultCode 请求码
     */
    public static void startLoginForResult(Activity activity, int resultCode) {
        // The int named resultCode is used as the request code, so onActivityResult on this same
        // activity receives it and must be able to tell it apart from that activity's other
        // request codes.
        if (activity != null) {
            activity.startActivityForResult(LoginActivity.newIntent(activity), resultCode);
        }
    }

    /**
     * 跳转到密码登录页
     */
    public static void startLoginPasswordForResult(Activity activity, int resultCode, String phone) {
        if (activity != null) {
            // phone is handed to the password-login screen's factory as is, with no null or empty
            // check here.
            activity.startActivityForResult(LoginPasswordActivity.newIntent(activity, phone), resultCode);
        }
    }

    /**
     * 跳转到一键登录
     */
    public static void startOauthLoginForResult(Activity activity, int resultCode) {
        if (activity != null) {
            activity.startActivityForResult(OauthLoginActivity.newIntent(activity), resultCode);
        }
    }

    /**
     * 跳转到输入验证码
     */
    public static void startInputSmsCodeForResult(Activity activity, int resultCode, String phone, String smsType) {
        if (activity != null) {
            // Both phone and smsType go into the Intent unchanged, and the request code lets the
            // caller react when the code-entry screen finishes.
            activity.startActivityForResult(InputSmsCodeActivity.newIntent(activity, phone, smsType), resultCode);
        }
    }

    /**
     * 输入新密码
     */
    public static void startInputNewPasswordForResult(Activity activity, int resultCode, String phone, String verifyCode) {
        if (activity != null) {
            // The phone and verification code are passed straight through, with no check here that
            // either is non-empty.
            activity.startActivityForResult(InputNewPasswordActivity.newIntent(activity, phone, verifyCode), resultCode);
        }
    }

    /**
     * 跳转到修改密码页
     */
    public static void startModifyPasswordForResult(Activity activity, int resultCode, String phone) {
        if (activity != null) {
            activity.startActivityForResult(ModifyPasswordActivity.newIntent(activity, phone), resultCode);
        }
    }

    /**
     * 绑定手机号
     */
    public static void startBindPhoneForResult(Activity activity, int resultCode, String phone) {
        if (activity != null) {
            activity.startActivityForResult(BindPhoneActivity.newIntent(activity, phone), resultCode);
        }
    }

    /**
     * 跳转到词典(英文)
     *
     * @param activity
     * @param resultCode 请求码
     */
    public static void startDictionaryENForResult(Activity activity, int resultCode, String word) {
        if (activity != null) {
            // The English dictionary has three entry points: with a word and a request code, with
            // a word only, and bare through newIntent. The first two share newIntentWithWord.
            activity.startActivityForResult(DictionaryENActivity.newIntentWithWord(activity, word), resultCode);
        }
    }

    /**
     * 跳转到词典(英文)
     *
     * @param activity
     * @param word       单词
     */
    public static void startDictionaryENWithWord(Activity activity, String word) {
        if (activity != null) {
            activity.startActivity(DictionaryENActivity.newIntentWithWord(activity, word));
        }
    }

    /**
     * 跳转到词典(英文)
     *
     * @param activity
     */
    public static void startDictionaryEN(Activity activity) {
        if (activity != null) {
            activity.startActivity(DictionaryENActivity.newIntent(activity));
        }
    }

    /**
     * 跳转到词典(中文)
     *
     * @param activity
     * @param resultCode 请求码
     */
    public static void startDictionaryCNForResult(Activity activity, int resultCode, String word) {
        if (activity != null) {
            // The Chinese dictionary mirrors the English trio, but its factories are
            // createIntentWithKeyWord and createIntent.
            activity.startActivityForResult(DictionaryCNActivity.createIntentWithKeyWord(activity, word), resultCode);
        }
    }

    /**
     * 跳转到词典(中文)
     *
     * @param activity
     * @param word       单词
     */
    public static void startDictionaryCNWithWord(Activity activity, String word) {
        if (activity != null) {
            activity.startActivity(DictionaryCNActivity.createIntentWithKeyWord(activity, word));
        }
    }

    /**
     * 跳转到词典(中文)
     *
     * @param activity
     */
    public static void startDictionaryCN(Activity activity) {
        if (activity != null) {
            activity.startActivity(DictionaryCNActivity.createIntent(activity));
        }
    }

    /**
     * 跳转到课本(全参数)
     *
     * @param activity
     * @param category   分类
     * @param grade      年级
     * @param semester   学期
     */
    public static void startTextbookWithParams(Activity activity, String category, String grade, String semester) {
        if (activity != null) {
            // category, grade and semester are forwarded as strings without validation.
            // startTextbook below opens the same screen through the parameterless newIntent.
            activity.startActivity(TextbookActivity.newIntentWithParams(activity, category, grade, semester));
        }
    }

    /**
     * 跳转到课本
     *
     * @param activity
     */
    public static void startTextbook(Activity activity) {
        if (activity != null) {
            activity.startActivity(TextbookActivity.newIntent(activity));
        }
    }

    /**
     * 跳转到关于我们
     *
     * @param activity
     */
    public static void startAboutMe(Activity activity) {
        if (activity != null) {
            activity.startActivity(AboutMeActivity.newIntent(activity));
        }
    }

    /**
     * 跳转到书架页
     *
     * @param activity
     */
    public static void startBookshelf(Activity activity) {
        if (activity != null) {
            activity.startActivity(BookshelfActivity.newIntent(activity));
        }
    }

    /**
     * 跳转到添加书
     *
     * @param activity
     * @param resultCode   请求码
     */
    public static void startAddBookForResult(Activity activity, int resultCode) {
        if (activity != null) {
            // No data goes in, so whatever the caller needs from the add-book screen must come
            // back through onActivityResult under this request code.
            activity.startActivityForResult(AddBookActivity.newIntent(activity), resultCode);
        }
    }

    /**
     * 跳转到书详情
     *
     * @param activity
     * @param resultCode   请求码
     * @param book       书本
     */
    public static void startBookDetailsForResult(Activity activity, int resultCode, Book book) {
        if (activity != null) {
            // The whole Book object goes to the detail screen's factory, and the request code
            // tells the caller when that screen returns.
            activity.startActivityForResult(BookDetailsActivity.newIntent(activity, book), resultCode);
        }
    }

    /**
     * 跳转到词卡
     *
     * @param activity
     * @param model      课
     */
    public static void startWordCard(Activity activity, LessonModel model) {
        if (activity != null) {
            // The LessonModel goes to the word-card screen, and no result is requested.
            activity.startActivity(WordCardActivity.newIntent(activity, model));
        }
    }

    /**
     * 跳转到课文朗读
     *
     * @param activity
     * @param book       书本
     */
    public static void startPlayAudio(Activity activity, Book book) {
        if (activity != null) {
            // These three methods share one description, but this one opens PlayAudioActivity2,
            // while the next two open SelectAudioActivity.
            activity.startActivity(PlayAudioActivity2.newIntent(activity, book));
        }
    }

    /**
     * 跳转到课文朗读
     *
     * @param activity
     * @param book       书本
     */
    public static void startSelectAudio(Activity activity, Book book) {
        if (activity != null) {
            activity.startActivity(SelectAudioActivity.newIntent(activity, book));
        }
    }

    /**
     * 跳转到课文朗读
     *
     * @param activity
     * @param resultCode   请求码
     * @param book       书本
     */
    public static void startSelectAudioForResult(Activity activity, int resultCode, Book book) {
        if (activity != null) {
            // Builds the same Intent as startSelectAudio but launches it for a result under the
            // given request code.
            activity.startActivityForResult(SelectAudioActivity.newIntent(activity, book), resultCode);
        }
    }

    /**
     * 跳转到课本设置
     *
     * @param activity
     * @param resultCode   请求码
     */
    public static void startSettingTextbookForResult(Activity activity, int resultCode) {
        if (activity != null) {
            activity.startActivityForResult(SettingTextbookActivity.newIntent(activity), resultCode);
        }
    }

    /**
     * 跳转到书本详情
     *
     * @param activity
     * @param book       书本
     */
    public static void startBookShow(Activity activity, Book book) {
        if (activity != null) {
            activity.startActivity(BookShowActivity.newIntent(activity, book));
        }
    }

    /**
     * 跳转到生字表
     *
     * @param activity
     * @param book       书本
     */
    public static void startWordList(Activity activity, Book book) {
        if (activity != null) {
            activity.startActivity(WordListActivity.newIntent(activity, book));
        }
    }

    /**
     * 跳转到设置页面
     *
     * @param activity
     */
    public static void startSetting(Activity activity) {
        if (activity != null) {
            activity.startActivity(SettingActivity.newIntent(activity));
        }
    }

    /**
     * 跳转到VIP详情页面
     *
     * @param activity
     */
    public static void startVipDetailForResult(Activity activity, int requestCode) {
        if (activity != null) {
            // From here on the parameter is named requestCode, matching the startActivityForResult
            // argument it fills.
            activity.startActivityForResult(VipDetailActivity2.newIntent(activity), requestCode);
        }
    }
    /**
     * 跳转到开通VIP 页面
     *
     * @param activity
     */
    public static void startVipHomeForResult(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(VipHomeActivity.newIntent(activity), requestCode);
        }
    }

    /**
     * 跳转到点读课本
     *
     * @param activity
     */
    public static void startListenerTextbook(Activity activity) {
        if (activity != null) {
            activity.startActivity(ListenerTextbookActivity.newIntent(activity));
        }
    }

    /**
     * 跳转到评价页面
     */
    public static void startMarketPraise(Activity activity) {
        if (activity != null) {
            activity.startActivity(MarketPraiseActivity.newIntent(activity));
        }
    }

    /**
     * 跳转到书本支付
     */
    public static void startPayBookForResult(Activity activity, int requestCode, Book book) {
        if (activity != null) {
            // There are two book-payment screens. This one receives the whole Book;
            // startPayBookNewForResult receives only a bookId string.
            activity.startActivityForResult(PayBookActivity.newIntent(activity, book), requestCode);
        }
    }
    /**
     * 跳转到书本支付
     */
    public static void startPayBookNewForResult(Activity activity, int requestCode, String bookId) {
        if (activity != null) {
            activity.startActivityForResult(PayBookNewActivity.newIntent(activity, bookId), requestCode);
        }
    }

    /**
     * 跳转到支付页面
     */
    public static void startPayForResult(Activity activity, String category, int requestCode) {
        if (activity != null) {
            // Mind the argument order: category comes before requestCode here, unlike most
            // ForResult launchers, where the code is second.
            activity.startActivityForResult(PayActivity.newIntent(activity, category), requestCode);
        }
    }
    /**
     * 跳转到二维码支付
     */
    public static void startPayQrCodeForResult(Activity activity, int requestCode, String pdtId, String pdtName, String amount, int duration, ArrayList<String> bids) {
        if (activity != null) {
            // All six values are forwarded, in order, to PayQrCodeActivity.newIntent. amount is a
            // String and duration an int, and none is checked here.
            activity.startActivityForResult(PayQrCodeActivity.newIntent(activity, pdtId, pdtName, amount, duration, bids), requestCode);
        }
    }

    /**
     * 跳转到解锁页面
     */
    public static void startUnlock(Activity activity) {
        if (activity != null) {
            activity.startActivity(UnlockActivity.newIntent(activity));
        }
    }

    /**
     * 典型网页地址跳转
     */
    public static void startWebPage(Activity activity, String pageUrl) {
        if (activity != null) {
            // pageUrl is passed unchanged. openPrivacyStatement below routes through this method.
            activity.startActivity(WebActivity.newIntent(activity, pageUrl));
        }
    }
    /**
     * typical web address jump
     */
    public static void startWebPageForResult(Activity activity, String pageUrl, int requestCode) {
        if (activity != null) {
            // Opens the same web screen as startWebPage, but the URL comes before the request
            // code, and the caller's onActivityResult runs when the web screen closes.
            activity.startActivityForResult(WebActivity.newIntent(activity,pageUrl),requestCode);
        }
    }

    /**
     * 专辑下载界面
     */
    public static void startAlbumDownloadDetail(Activity activity, long albumId) {
        if (activity != null) {
            // The album is identified by a long id, the same type the album detail and player
            // launchers use.
            activity.startActivity(AlbumDownloadDetailActivity.newIntent(activity, albumId));
        }
    }

    /**
     * 个人中心
     */
    public static void startUserInfoForResult(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(UserInfoActivity.newIntent(activity), requestCode);
        }
    }
    /**
     * 跳转到专辑详情
     */
    public static void startAlbumDetailForResult(Activity activity, int requestCode, long albumId) {
        if (activity != null) {
            // Result-returning twin of startAlbumDetail. Both build the Intent with
            // AlbumDetailActivity2.newIntent from the album id.
            activity.startActivityForResult(AlbumDetailActivity2.newIntent(activity, albumId), requestCode);
        }
    }
    public static void startAlbumDetail(Activity activity, long albumId) {
        if (activity != null) {
            activity.startActivity(AlbumDetailActivity2.newIntent(activity, albumId));
        }
    }

    /**
     * 跳转到全部专辑
     *
     * @param activity
     */
    public static void startAudioAlbum(Activity activity, int resultCode, String categoryId) {
        if (activity != null) {
            // resultCode is not a request code here. The launch uses startActivity, and the value
            // only travels inside the Intent alongside categoryId.
            activity.startActivity(AudioAlbumActivity.newIntent(activity, resultCode, categoryId));
        }
    }
    /**
     * 跳转到音频
     *
     * @param activity
     */
    public static void startAudio(Activity activity) {
        if (activity != null) {
            activity.startActivity(AudioActivity.createIntent(activity));
        }
    }

    /**
     * 跳转到音频播放
     *
     * @param activity
     * @param albumId  专辑id
     */
    public static void startAudioPlayer(Activity activity, long albumId, long trackId) {
        // Sets autoPlay to true. The null check happens in startAudioPlayerWithOption.
        startAudioPlayerWithOption(activity, albumId, trackId, true);
    }

    /**
     * 用于控制 播放音频页面是否自动开始播放
     */
    public static void startAudioPlayerWithOption(Activity activity, long albumId, long trackId, boolean autoPlay) {
        if (activity != null) {
            activity.startActivity(AudioPlayerActivity.newIntent(activity, albumId, trackId, autoPlay));
            // Must directly follow startActivity: it sets the entry animation of the screen just
            // started to slide in from the bottom, and 0 gives the current screen no exit
            // animation.
            activity.overridePendingTransition(R.anim.anl_push_bottom_in, 0);
        }
    }

    /**
     * 跳转到课外文章
     *
     * @param activity
     */
    public static void startOutClassArticle(Activity activity) {
        if (activity != null) {
            activity.startActivity(OutClassArticleActivity.newIntent(activity));
        }
    }

    /**
     * 跳转到音频收听历史页面
     *
     * @param activity
     */
    public static void startAudioPlayHistory(Activity activity) {
        if (activity != null) {
            activity.startActivity(AudioPlayHistoryActivity.newIntent(activity));
        }
    }

    /**
     * 跳转到我的下载
     *
     * @param activity
     */
    public static void startMyDownloadForResult(Activity activity, int mode) {
        if (activity != null) {
            // Only startActivity is used, so despite the name no onActivityResult follows. mode is
            // carried in the Intent.
            activity.startActivity(MyDownloadActivity.newIntent(activity, mode));
        }
    }

    /**
     * 启动 MetaData 专辑页
     *
     * @param activity
     * @param groupId     专辑分类
     * @param metadataKey 专辑元数据Key
     * @param clientOs    终端
     * @param keywords    标签
     */
    public static void startMetaDataAlbum(Activity activity, int groupId,
                                          String metadataKey, int clientOs, String keywords) {
        if (activity != null) {
            // groupId, metadataKey, clientOs and keywords are forwarded in that order, and the two
            // ints are not range-checked here.
            activity.startActivity(MetaDataAlbumActivity.newIntent(activity, groupId, metadataKey, clientOs, keywords));
        }
    }

    /**
     * 启动 关键词 专辑页
     *
     * @param activity
     * @param keywords 关键词
     * @param title    标题
     */
    public static void startKeywordAlbum(Activity activity, String keywords, String title) {
        if (activity != null) {
            // keywords and title go unchanged into the Intent, with no empty check.
            activity.startActivity(KeywordAlbumActivity.newIntent(activity, keywords, title));
        }
    }

    /**
     * 启动 专辑 页
     *
     * @param activity
     * @param title    年级标题
     * @param albumIds 专辑id集合
     */
    public static void startBatchAlbum(Activity activity, String title, String albumIds) {
        if (activity != null) {
            // albumIds is a single String, not a list, so its format is whatever
            // BatchAlbumActivity parses.
            activity.startActivity(BatchAlbumActivity.newIntent(activity, title, albumIds));
        }
    }


    /**
     * Chooses which privacy page to open. If the stored config flag userPrivacyRemote is true, the
     * remote privacy URL is used. Otherwise one distribution channel gets a page bundled in the
     * app's assets, and every other channel, including a null channel, gets the remote URL.
     */
    public static void openPrivacyStatement(Activity activity) {
        if (activity != null) {
            // The flag is read through TextbookDao with the application context from SPUtils, not
            // through the passed activity.
            boolean isRemoteConfig = TextbookDao.getInstance(SPUtils.getApp()).getConfigBoolean("userPrivacyRemote");
            if (isRemoteConfig) {
                startWebPage(activity,UrlConstants.privacyUrl);
            } else {
                // Calling equals on the literal means a null channel from AppUtils simply fails
                // the test instead of throwing.
                if ("meizu".equals(AppUtils.getAppChannel())) {
                    startWebPage(activity,"file:///android_asset/privacy_statement.html");
                } else {
                    startWebPage(activity,UrlConstants.privacyUrl);
                }
            }
        }
    }

    /**
     * 跳转到点读播放记录页
     */
    public static void startStudyHistoryForResult(Activity activity, int resultCode) {
        // Opens the history at index 0.
        startStudyHistory(activity, resultCode, 0);
    }
    public static void startStudyHistory(Activity activity, int resultCode, int index) {
        if (activity != null) {
            // index is only passed into the Intent, and resultCode serves as the request code.
            activity.startActivityForResult(StudyHistoryActivity.newIntent(activity, index), resultCode);
        }
    }

    /**
     * 跳转到文件搜索
     */
    public static void startFileSearch(Activity activity) {
        if (activity != null) {
            activity.startActivity(FileSearchActivity.createIntent(activity));
        }
    }

    /**
     * 跳转到分类搜索
     */
    public static void startClassifySearch(Activity activity, String tag, String title) {
        if (activity != null) {
            // tag and title are forwarded unchanged to the category search screen.
            activity.startActivity(ClassifySearchActivity.newIntent(activity, tag, title));
        }
    }

    /**
     * 跳转到课本搜索页
     */
    public static void startSearch(Activity activity, String title) {
        if (activity != null) {
            activity.startActivity(SearchActivity.newIntent(activity, title));
        }
    }

    /**
     * 跳转到权限管理
     */
    public static void startPermissionManage(Activity activity) {
        if (activity != null) {
            activity.startActivity(PermissionManageActivity.newIntent(activity));
        }
    }

    public static void startHanzi(Activity activity, String hanzi) {
        if (activity != null) {
            // The character string is passed unchanged, with no empty check.
            activity.startActivity(HanziActivity.newIntent(activity, hanzi));
        }
    }

    public static void startHanziUnit(Activity activity, LessonModel model) {
        if (activity != null) {
            // Receives the same LessonModel type as startWordCard, but opens the character-unit
            // screen.
            activity.startActivity(HanziUnitActivity.newIntent(activity, model));
        }
    }

    public static void startPointDetail(Activity activity) {
        if (activity != null) {
            activity.startActivity(PointDetailActivity.newIntent(activity));
        }
    }

    public static void startVideoCategory(Activity activity) {
        if (activity != null) {
            activity.startActivity(VideoCategoryActivity.newIntent(activity));
        }
    }

    public static void startVideoSubject(Activity activity) {
        if (activity != null) {
            activity.startActivity(VideoSubjectActivity.newIntent(activity));
        }
    }

    public static void startVideo2ndLevel(Activity activity, String gradeId,
                                          String categoryId, String categoryName) {
        if (activity != null) {
            // gradeId, categoryId and categoryName go unchanged into Video2ndLevelActivity2's
            // Intent.
            activity.startActivity(Video2ndLevelActivity2.newIntent(activity, gradeId, categoryId, categoryName));
        }
    }

    public static void startVideoList(Activity activity, String categoryName,
                                      String contentType, boolean useHome) {
        if (activity != null) {
            // useHome is a flag forwarded to VideoListActivity, and what it changes is decided
            // there.
            activity.startActivity(VideoListActivity.newIntent(activity,
                    categoryName, contentType, useHome));
        }
    }

    public static void startVideoCourseList(Activity activity, String categoryId) {
        if (activity != null) {
            activity.startActivity(VideoCourseListActivity3.newIntent(activity, categoryId));
        }
    }

    public static void startVideoBatch(Activity activity, String title,
                                       String categoryIds, String contentType) {
        if (activity != null) {
            // categoryIds is one String for the batch screen, like albumIds in startBatchAlbum.
            activity.startActivity(VideoBatchActivity.newIntent(activity,
                    title, categoryIds, contentType));
        }
    }

    /**
     * 跳转到收藏
     */
    public static void startCollect(Activity activity, int index) {
        if (activity != null) {
            // index goes into the Intent of the collection screen, and no result is requested.
            activity.startActivity(CollectActivity.newIntent(activity, index));
        }
    }

    /**
     * 注销账号
     */
    public static void startCloseAccountForResult(Activity activity, int resultCode) {
        if (activity != null) {
            // Launched for a result so the caller learns when the account screen closes, under the
            // given request code.
            activity.startActivityForResult(CloseAccountActivity.newIntent(activity),resultCode);
        }
    }

    /**
     * 反馈
     */
    public static void startFeedback(Activity activity) {
        if (activity != null) {
            // Uses a fixed title. startFeedbackWithTitle lets the caller supply its own.
            activity.startActivity(FeedbackActivity.newIntent(activity, "意见反馈"));
        }
    }

    /**
     * 反馈
     */
    public static void startFeedbackWithTitle(Activity activity, String title) {
        if (activity != null) {
            activity.startActivity(FeedbackActivity.newIntent(activity, title));
        }
    }

    /**
     * 跳转到消息中心
     */
    public static void startMessageCenterForResult(Activity activity, int resultCode, int index) {
        if (activity != null) {
            // Both the index in the Intent and the request code are caller-chosen.
            activity.startActivityForResult(MessageCenterActivity.newIntent(activity, index), resultCode);
        }
    }
    /**
     * 跳转到系统消息
     */
    public static void startSystemMessage(Activity activity) {
        if (activity != null) {
            activity.startActivity(SystemMessageActivity.newIntent(activity));
        }
    }

    /**
     * 跳转到声音列表
     */
    public static void startTrackList(Activity activity, long albumId, long albumDefId, XMLYTrackList trackList) {
        if (activity != null) {
            // TrackListDialog is started as an Activity, not shown as a dialog object, and gets
            // the same bottom slide-in as the audio player.
            activity.startActivity(TrackListDialog.newIntent(activity, albumId, albumDefId, trackList));
            // Like the player, the transition call must immediately follow startActivity to apply
            // to this launch.
            activity.overridePendingTransition(R.anim.anl_push_bottom_in, 0);
        }
    }

    /**
     * 跳转到首页
     */
    public static void startMainHome(Activity activity) {
        // Passes an empty tab name rather than null, and MainActivity decides what an empty name
        // selects.
        startMain(activity,"");
    }
    /**
     * 跳转到首页的指定标签
     */
    public static void startMain(Activity activity,String tabName) {
        if (activity != null) {
            activity.startActivity(MainActivity.newIntent(activity, tabName));
        }
    }
}
