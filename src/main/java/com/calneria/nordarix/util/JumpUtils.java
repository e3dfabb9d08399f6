/*
 * Opens the app's screens from an Activity supplied by the caller, with one static helper per
 * destination and no fields or state kept between calls. Each helper passes its arguments
 * unchanged to a factory on the target class and starts the Intent it returns, so that target
 * decides what each argument means. Shorter overloads fill in a default and delegate to a fuller
 * one, which keeps a single launch path per screen. A few helpers add a slide-up transition. One
 * first sends back an open sentence editor, found through the ViewManager's current activity. The
 * privacy helper picks its page from a stored user setting and the app channel.
 */
package com.calneria.nordarix.util;

import android.app.Activity;

import com.alvimex.book.manager.ViewManager;
import com.alvimex.book.ui.makebook.AddPageActivity;
import com.alvimex.book.ui.makebook.AddSentenceActivity;
import com.alvimex.book.ui.makebook.EditSentenceActivity;
import com.alvimex.book.ui.makebook.MakeBookActivity;
import com.calneria.baselibrary.utils.AppUtils;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.net.ApiConstant;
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
 * Static helpers that open one screen each. Each helper builds its Intent through the target's
 * newIntent (or createIntent), so the extra keys are defined by the target class and not here. Every method
 * does nothing when activity is null, so a caller holding a possibly missing reference needs no
 * check of its own. Variants that take a requestCode use startActivityForResult. The result then
 * comes back to the onActivityResult of the activity passed in.
 */
public class JumpUtils {

    /**
     * Uses startActivity, not startActivityForResult, so this screen sends nothing back to the
     * caller's onActivityResult.
     */
    public static void gotoPraiseActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(MarketPraiseActivity.newIntent(activity));
        }
    }

    /**
     * requestCode comes before tabIndex here. Only requestCode reaches the caller's
     * onActivityResult. tabIndex goes only to MessageCenterActivity.newIntent, which decides what
     * values it accepts.
     */
    public static void gotoMessageCenterActivity(Activity activity, int requestCode, int tabIndex) {
        if (activity != null) {
            activity.startActivityForResult(MessageCenterActivity.newIntent(activity, tabIndex), requestCode);
        }
    }

    /**
     * Needs no argument beyond the activity, which also serves as the Context for the Intent.
     */
    public static void gotoPermissionManageActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(PermissionManageActivity.newIntent(activity));
        }
    }

    /**
     * albumId is passed unchecked, so zero or a negative value still reaches
     * AlbumDownloadDetailActivity.newIntent.
     */
    public static void goToAlbumDownloadDetailActivity(Activity activity, long albumId) {
        if (activity != null) {
            activity.startActivity(AlbumDownloadDetailActivity.newIntent(activity, albumId));
        }
    }

    /**
     * Shows the track list sliding in from the bottom, and trackList is handed to the factory as
     * it is.
     */
    public static void goToTrackListDialog(Activity activity, long albumId, long trackId, XMLYTrackList trackList) {
        if (activity != null) {
            activity.startActivity(TrackListDialog.newIntent(activity, albumId, trackId, trackList));
            // overridePendingTransition only affects the transition just requested, so it must
            // follow startActivity. The exit resource 0 gives the calling screen no exit
            // animation.
            activity.overridePendingTransition(R.anim.anl_push_bottom_in, 0);
        }
    }

    /**
     * hanzi is forwarded as given, and this helper does not filter a null or empty string.
     */
    public static void goToHanziActivity(Activity activity, String hanzi) {
        if (activity != null) {
            activity.startActivity(HanziActivity.newIntent(activity, hanzi));
        }
    }

    /**
     * The whole Book object goes to the factory, which decides how it travels in the Intent.
     */
    public static void goToBookShowActivity(Activity activity, Book book) {
        if (activity != null) {
            activity.startActivity(BookShowActivity.newIntent(activity, book));
        }
    }

    /**
     * Takes no extra arguments, so the bookshelf opens in whatever default state
     * BookshelfActivity.newIntent sets up.
     */
    public static void goToBookshelfActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(BookshelfActivity.newIntent(activity));
        }
    }

    /**
     * Opens the book maker without a book id. The overload below passes an existing bookId, and
     * both report back under requestCode.
     */
    public static void goToMakeBookActivity(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(MakeBookActivity.newIntent(activity), requestCode);
        }
    }

    /**
     * Same screen and result handling as the overload above, with bookId added through the
     * two-argument newIntent.
     */
    public static void goToMakeBookActivity(Activity activity, int requestCode, String bookId) {
        if (activity != null) {
            activity.startActivityForResult(MakeBookActivity.newIntent(activity, bookId), requestCode);
        }
    }

    /**
     * Calls createIntent rather than newIntent. The three ids are all Strings, so swapping bookId,
     * unitId or lessonId at a call site still compiles but sends the wrong ids.
     */
    public static void goToAddPageActivity(Activity activity, int requestCode, String bookId, String unitId, String lessonId) {
        if (activity != null) {
            activity.startActivityForResult(AddPageActivity.createIntent(activity, bookId, unitId, lessonId), requestCode);
        }
    }

    /**
     * Follows the page helper's pattern: createIntent with bookId and then pageId, with the result
     * returned under requestCode.
     */
    public static void goToAddSentenceActivity(Activity activity, int requestCode, String bookId, String pageId) {
        if (activity != null) {
            activity.startActivityForResult(AddSentenceActivity.createIntent(activity, bookId, pageId), requestCode);
        }
    }

    /**
     * Keeps the sentence editor from stacking up. If ViewManager reports an EditSentenceActivity
     * as the current activity, that editor is sent back first, and then a new editor opens for the
     * requested sentence. Example: while the editor for sentence 7 is in front, a call for
     * sentence 12 sends the sentence 7 editor back and then opens sentence 12.
     */
    public static void gotoEditSentenceActivity(Activity activity, int requestCode, String bookId, String pageId, long sentenceId) {
        if (activity != null) {
            // Checked before the new editor is started, so this reads the editor that was already
            // in front, not the one about to open.
            Activity act = ViewManager.getInstance().currentActivity();
            if (act instanceof EditSentenceActivity) {
                // onBackPressed runs the old editor's own back handling. The transition that
                // follows uses the bottom slide for both enter and exit.
                act.onBackPressed();
                act.overridePendingTransition(R.anim.anl_push_bottom_in, R.anim.anl_push_bottom_out);
            }
            // The result for the new editor comes back to activity, the caller passed in, under
            // requestCode. The transition then slides it up with no exit animation.
            activity.startActivityForResult(EditSentenceActivity.newIntent(activity, bookId, pageId, sentenceId), requestCode);
            activity.overridePendingTransition(R.anim.anl_push_bottom_in, 0);
        }
    }

    public static void gotoVideoSubjectActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(VideoSubjectActivity.newIntent(activity));
        }
    }

    /**
     * ids, name and key are three Strings forwarded in that order, and
     * VideoBatchActivity.newIntent defines the format of ids.
     */
    public static void gotoVideoBatchActivity(Activity activity, String ids, String name, String key) {
        if (activity != null) {
            activity.startActivity(VideoBatchActivity.newIntent(activity, ids, name, key));
        }
    }

    /**
     * The token goes to the phone-binding screen, and the outcome returns to the caller under
     * requestCode.
     */
    public static void gotoBindPhoneActivity(Activity activity, int requestCode, String token) {
        if (activity != null) {
            activity.startActivityForResult(BindPhoneActivity.newIntent(activity, token), requestCode);
        }
    }

    /**
     * Takes no arguments beyond the activity.
     */
    public static void gotoSystemMessageActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(SystemMessageActivity.newIntent(activity));
        }
    }

    /**
     * id, name and the filter flag are forwarded as they are. What filter changes is decided
     * inside VideoListActivity.
     */
    public static void gotoVideoListActivity(Activity activity, String id, String name, boolean filter) {
        if (activity != null) {
            activity.startActivity(VideoListActivity.newIntent(activity, id, name, filter));
        }
    }

    /**
     * Started for a result so the caller can react in onActivityResult when the account screen
     * finishes.
     */
    public static void gotoCloseAccountActivity(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(CloseAccountActivity.newIntent(activity), requestCode);
        }
    }

    public static void gotoVideoCategoryActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(VideoCategoryActivity.newIntent(activity));
        }
    }

    /**
     * keyword reaches SearchActivity.newIntent without trimming or a null check.
     */
    public static void goToSearchActivity(Activity activity, String keyword) {
        if (activity != null) {
            activity.startActivity(SearchActivity.newIntent(activity, keyword));
        }
    }

    /**
     * id and title are passed in that order, and both are Strings, so the order matters at call
     * sites.
     */
    public static void goToClassifySearchActivity(Activity activity, String id, String title) {
        if (activity != null) {
            activity.startActivity(ClassifySearchActivity.newIntent(activity, id, title));
        }
    }

    /**
     * The target class is VideoCourseListActivity3, and bookId is its only argument.
     */
    public static void goToVideoCourseListActivity(Activity activity, String bookId) {
        if (activity != null) {
            activity.startActivity(VideoCourseListActivity3.newIntent(activity, bookId));
        }
    }

    /**
     * Opens Video2ndLevelActivity2. categoryId, categoryName and thirdCategoryId keep this order
     * and are all Strings.
     */
    public static void goToVideo2ndActivity(Activity activity, String categoryId, String categoryName, String thirdCategoryId) {
        if (activity != null) {
            activity.startActivity(Video2ndLevelActivity2.newIntent(activity, categoryId, categoryName, thirdCategoryId));
        }
    }

    public static void goToListenerTextbookActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(ListenerTextbookActivity.newIntent(activity));
        }
    }

    /**
     * tabIndex is not range-checked here, and CollectActivity.newIntent decides how it is handled.
     */
    public static void goToCollectActivity(Activity activity, int tabIndex) {
        if (activity != null) {
            activity.startActivity(CollectActivity.newIntent(activity, tabIndex));
        }
    }

    public static void goToOutClassArticleActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(OutClassArticleActivity.newIntent(activity));
        }
    }

    /**
     * First of three English dictionary overloads. This one calls newIntent with no word. The next
     * two call newIntentWithWord, and only the third returns a result under requestCode.
     */
    public static void goToDictionaryENActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(DictionaryENActivity.newIntent(activity));
        }
    }

    public static void goToDictionaryENActivity(Activity activity, String enWord) {
        if (activity != null) {
            activity.startActivity(DictionaryENActivity.newIntentWithWord(activity, enWord));
        }
    }

    public static void goToDictionaryENActivity(Activity activity, int requestCode, String enWord) {
        if (activity != null) {
            activity.startActivityForResult(DictionaryENActivity.newIntentWithWord(activity, enWord), requestCode);
        }
    }

    /**
     * Delegates to the index overload, so the null check and the launch live in one place.
     */
    public static void goToMainActivity(Activity activity) {
        goToMainActivity(activity, "");
    }

    /**
     * index is a String passed straight to MainActivity.newIntent, which decides what it selects.
     */
    public static void goToMainActivity(Activity activity, String index) {
        if (activity != null) {
            activity.startActivity(MainActivity.newIntent(activity, index));
        }
    }

    /**
     * Both VIP screens report back under requestCode. The detail screen's class is
     * VipDetailActivity2.
     */
    public static void goToVipHomeActivity(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(VipHomeActivity.newIntent(activity), requestCode);
        }
    }

    public static void goToVipDetailActivity(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(VipDetailActivity2.newIntent(activity), requestCode);
        }
    }

    public static void goToPointDetailActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(PointDetailActivity.newIntent(activity));
        }
    }

    public static void goToAboutMeActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(AboutMeActivity.newIntent(activity));
        }
    }

    public static void goToUnlockActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(UnlockActivity.newIntent(activity));
        }
    }

    /**
     * tabIndex is forwarded unchecked to MyDownloadActivity.newIntent.
     */
    public static void goToMyDownloadActivity(Activity activity, int tabIndex) {
        if (activity != null) {
            activity.startActivity(MyDownloadActivity.newIntent(activity, tabIndex));
        }
    }

    /**
     * The Chinese dictionary helpers mirror the English ones but call createIntent and
     * createIntentWithKeyWord. Only the requestCode overload returns a result.
     */
    public static void goToDictionaryCNActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(DictionaryCNActivity.createIntent(activity));
        }
    }

    public static void goToDictionaryCNActivity(Activity activity, String keyWord) {
        if (activity != null) {
            activity.startActivity(DictionaryCNActivity.createIntentWithKeyWord(activity, keyWord));
        }
    }

    public static void goToDictionaryCNActivity(Activity activity, int requestCode, String keyWord) {
        if (activity != null) {
            activity.startActivityForResult(DictionaryCNActivity.createIntentWithKeyWord(activity, keyWord), requestCode);
        }
    }

    /**
     * Opens PlayAudioActivity2 for a Book and, unlike the album player below, adds no transition.
     */
    public static void goToPlayAudioActivity(Activity activity, Book book) {
        if (activity != null) {
            activity.startActivity(PlayAudioActivity2.newIntent(activity, book));
        }
    }

    /**
     * Sets loadRelatedAndGuessLikeAlbum to true, so callers with only albumId and trackId get that
     * behavior.
     */
    public static void goToPlayXMLYAudioActivity(Activity activity, long albumId, long trackId) {
        goToPlayXMLYAudioActivity(activity, albumId, trackId, true);
    }

    /**
     * Slides AudioPlayerActivity up from the bottom with no exit animation, the same pair the
     * track list uses.
     */
    public static void goToPlayXMLYAudioActivity(Activity activity, long albumId, long trackId, boolean loadRelatedAndGuessLikeAlbum) {
        if (activity != null) {
            activity.startActivity(AudioPlayerActivity.newIntent(activity, albumId, trackId, loadRelatedAndGuessLikeAlbum));
            activity.overridePendingTransition(R.anim.anl_push_bottom_in, 0);
        }
    }

    /**
     * Plain launch of AlbumDetailActivity2. The next overload opens the same screen for a result.
     */
    public static void goToAlbumDetailActivity(Activity activity, long albumId) {
        if (activity != null) {
            activity.startActivity(AlbumDetailActivity2.newIntent(activity, albumId));
        }
    }

    public static void goToAlbumDetailActivity(Activity activity, int requestCode, long albumId) {
        if (activity != null) {
            activity.startActivityForResult(AlbumDetailActivity2.newIntent(activity, albumId), requestCode);
        }
    }

    /**
     * The Book goes to SelectAudioActivity. The requestCode overload below differs only in
     * returning a result.
     */
    public static void goToSelectAudioActivity(Activity activity, Book book) {
        if (activity != null) {
            activity.startActivity(SelectAudioActivity.newIntent(activity, book));
        }
    }

    public static void goToSelectAudioActivity(Activity activity, int requestCode, Book book) {
        if (activity != null) {
            activity.startActivityForResult(SelectAudioActivity.newIntent(activity, book), requestCode);
        }
    }

    /**
     * Started for a result so the caller can refresh in onActivityResult after a book is added.
     */
    public static void goToAddBookActivity(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(AddBookActivity.newIntent(activity), requestCode);
        }
    }

    /**
     * Defaults tabIndex to 0 and keeps requestCode, so the three-argument form handles both.
     */
    public static void goToStudyHistoryActivity(Activity activity, int requestCode) {
        goToStudyHistoryActivity(activity, requestCode, 0);
    }

    public static void goToStudyHistoryActivity(Activity activity, int requestCode, int tabIndex) {
        if (activity != null) {
            activity.startActivityForResult(StudyHistoryActivity.newIntent(activity, tabIndex), requestCode);
        }
    }

    public static void goToTextbookActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(TextbookActivity.newIntent(activity));
        }
    }

    /**
     * publishingId, subjectId and gradeId go to newIntentWithParams in that order. The no-argument
     * overload above uses plain newIntent.
     */
    public static void goToTextbookActivity(Activity activity, String publishingId, String subjectId, String gradeId) {
        if (activity != null) {
            activity.startActivity(TextbookActivity.newIntentWithParams(activity, publishingId, subjectId, gradeId));
        }
    }

    /**
     * book must not be null. Its toString runs for the error-level log line before the Intent is
     * built, so a null book throws NullPointerException here and never reaches
     * BookDetailsActivity.
     */
    public static void goToBookDetailActivity(Activity activity, int requestCode, Book book) {
        if (activity != null) {
            LogUtils.e("CHAI", "book----->" + book.toString());
            activity.startActivityForResult(BookDetailsActivity.newIntent(activity, book), requestCode);
        }
    }

    /**
     * Opens OauthLoginActivity, while goToSmsLoginActivity opens LoginActivity. Choose by target
     * class, since the method names do not show the difference.
     */
    public static void goToLoginActivity(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(OauthLoginActivity.newIntent(activity), requestCode);
        }
    }

    public static void goToSmsLoginActivity(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(LoginActivity.newIntent(activity), requestCode);
        }
    }

    /**
     * The caller learns through requestCode when the user info screen returns.
     */
    public static void goToUserInfoActivity(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(UserInfoActivity.newIntent(activity), requestCode);
        }
    }

    /**
     * PayBookActivity receives the whole Book, while PayBookNewActivity below receives only a book
     * id String.
     */
    public static void goToPayBookActivity(Activity activity, int requestCode, Book book) {
        if (activity != null) {
            activity.startActivityForResult(PayBookActivity.newIntent(activity, book), requestCode);
        }
    }

    public static void goToPayBookNewActivity(Activity activity, int requestCode, String bookID) {
        if (activity != null) {
            activity.startActivityForResult(PayBookNewActivity.newIntent(activity, bookID), requestCode);
        }
    }

    /**
     * The parameter order differs from most result helpers in this class: productionId comes
     * before requestCode.
     */
    public static void goToPayActivity(Activity activity, String productionId, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(PayActivity.newIntent(activity, productionId), requestCode);
        }
    }

    public static void goToSettingActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(SettingActivity.newIntent(activity));
        }
    }

    /**
     * Passes a fixed built-in title string. The overload below takes any title from the caller.
     */
    public static void goToFeedbackActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(FeedbackActivity.newIntent(activity, "意见反馈"));
        }
    }

    public static void goToFeedbackActivity(Activity activity, String title) {
        if (activity != null) {
            activity.startActivity(FeedbackActivity.newIntent(activity, title));
        }
    }

    /**
     * phoneNumber goes unchanged to ModifyPasswordActivity, and the outcome comes back under
     * requestCode.
     */
    public static void goToModifyPasswordActivity(Activity activity, int requestCode, String phoneNumber) {
        if (activity != null) {
            activity.startActivityForResult(ModifyPasswordActivity.newIntent(activity, phoneNumber), requestCode);
        }
    }

    /**
     * phone goes unchanged to LoginPasswordActivity and is started for a result like the other
     * login screens.
     */
    public static void goToLoginPasswordActivity(Activity activity, int requestCode, String phone) {
        if (activity != null) {
            activity.startActivityForResult(LoginPasswordActivity.newIntent(activity, phone), requestCode);
        }
    }

    /**
     * Started for a result so the caller can react once the textbook setting screen closes.
     */
    public static void goToSettingTextbookActivity(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(SettingTextbookActivity.newIntent(activity), requestCode);
        }
    }

    public static void goToWordListActivity(Activity activity, Book book) {
        if (activity != null) {
            activity.startActivity(WordListActivity.newIntent(activity, book));
        }
    }

    /**
     * Word cards and the hanzi unit screen both take a LessonModel, while the word list above
     * takes a Book.
     */
    public static void goToWordCardActivity(Activity activity, LessonModel lessonModel) {
        if (activity != null) {
            activity.startActivity(WordCardActivity.newIntent(activity, lessonModel));
        }
    }

    public static void goToHanziUnitActivity(Activity activity, LessonModel lessonModel) {
        if (activity != null) {
            activity.startActivity(HanziUnitActivity.newIntent(activity, lessonModel));
        }
    }

    /**
     * url is not validated. goToPrivacyPolicy sends both its remote address and its bundled asset
     * page through here.
     */
    public static void goToWebActivity(Activity activity, String url) {
        if (activity != null) {
            activity.startActivity(WebActivity.newIntent(activity, url));
        }
    }

    /**
     * Picks which privacy page to show. If the stored flag is true, the remote address opens. If
     * the flag is false and the channel is meizu, the bundled asset page opens. Any other channel
     * gets the remote address. So only the case of flag false on meizu shows the local copy.
     */
    public static void goToPrivacyPolicy(Activity activity) {
        if (activity != null) {
            // The database helper comes from the application object returned by SPUtils.getApp(),
            // not from the activity passed in.
            BooksDBOpenHelper booksDBOpenHelper = BooksDBOpenHelper.getInstance(SPUtils.getApp());
            if (booksDBOpenHelper.queryUserConfig("userPrivacyRemote")) {
                JumpUtils.goToWebActivity(activity, ApiConstant.URL_PRIVACY);
            } else {
                // Putting the literal first means a null channel from AppUtils.getAppChannel()
                // gives false, so the remote branch runs without a NullPointerException.
                if ("meizu".equals(AppUtils.getAppChannel())) {
                    // The meizu channel shows the bundled local privacy page
                    JumpUtils.goToWebActivity(activity, "file:///android_asset/privacy_statement.html");
                } else {
                    JumpUtils.goToWebActivity(activity, ApiConstant.URL_PRIVACY);
                }
            }
        }
    }

    public static void goToAudioActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(AudioActivity.newIntent(activity));
        }
    }

    /**
     * categoryId is an int here, unlike the String category ids used by the video helpers.
     */
    public static void goToAudioAlbumActivity(Activity activity, int categoryId, String name) {
        if (activity != null) {
            activity.startActivity(AudioAlbumActivity.newIntent(activity, categoryId, name));
        }
    }

    /**
     * albumIds is a single String holding the ids. BatchAlbumActivity.newIntent defines its
     * format.
     */
    public static void goToBatchAlbumActivity(Activity activity, String albumIds, String title) {
        if (activity != null) {
            activity.startActivity(BatchAlbumActivity.newIntent(activity, albumIds, title));
        }
    }

    public static void goToAudioPlayHistoryActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(AudioPlayHistoryActivity.newIntent(activity));
        }
    }

    /**
     * Forwards five values in order. categoryId and calc_dimension are ints, and metadataAttr and
     * showName are Strings.
     */
    public static void goToMetaDataAlbumActivity(Activity activity, int categoryId, String metadataAttr, int calc_dimension, String showName) {
        if (activity != null) {
            activity.startActivity(MetaDataAlbumActivity.newIntent(activity, categoryId, metadataAttr, calc_dimension, showName));
        }
    }

    /**
     * keyword and showName are both Strings, so their order matters at call sites.
     */
    public static void goToKeywordAlbumActivity(Activity activity, String keyword, String showName) {
        if (activity != null) {
            activity.startActivity(KeywordAlbumActivity.newIntent(activity, keyword, showName));
        }
    }

    /**
     * phone and smsType are passed to InputSmsCodeActivity, and the result comes back under
     * requestCode.
     */
    public static void gotoInputSmsCodeActivity(Activity activity, int requestCode, String phone, String smsType) {
        if (activity != null) {
            activity.startActivityForResult(InputSmsCodeActivity.newIntent(activity, phone, smsType), requestCode);
        }
    }

    /**
     * phone and smsCode go to the new-password screen in that order, and both are Strings.
     */
    public static void gotoInputNewPasswordActivity(Activity activity, int requestCode, String phone, String smsCode) {
        if (activity != null) {
            activity.startActivityForResult(InputNewPasswordActivity.newIntent(activity, phone, smsCode), requestCode);
        }
    }

    /**
     * Forwards six values to PayQrCodeActivity.newIntent in order. price is a String while points
     * is an int, and extraProductionIds is passed as an ArrayList. The result returns under
     * requestCode.
     */
    public static void gotoQRCodePayActivity(Activity activity, int requestCode, String productionId, String productionName, String price, int points, ArrayList<String> extraProductionIds) {
        if (activity != null) {
            activity.startActivityForResult(PayQrCodeActivity.newIntent(activity, productionId, productionName, price, points, extraProductionIds), requestCode);
        }
    }
}
