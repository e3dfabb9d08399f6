/*
 * Declares the asynchronous data operations behind the app's book, lesson, account, message,
 * payment and configuration features, each returning an RxJava Flowable, so callers get results by
 * subscribing instead of from a plain return value. The interface keeps no shared state and
 * requires no call order between its methods. Several names are overloaded, so argument count and
 * types pick the variant. Several methods take a boolean flag whose effect is left to each
 * implementation.
 */
package com.calneria.nordarix.data;

import android.graphics.Bitmap;

import com.alvimex.book.bean.AdModel;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.BannerModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.ChineseModel;
import com.calneria.nordarix.model.EnglishModel;
import com.calneria.nordarix.model.FilterModel;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.HomeConfigModel;
import com.calneria.nordarix.model.HotWordModel;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.MarketPraiseGuideModel;
import com.calneria.nordarix.model.MarketPraiseModel;
import com.calneria.nordarix.model.MessageModel;
import com.calneria.nordarix.model.MessageTypeModel;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.model.OutClassArticleModel;
import com.calneria.nordarix.model.PointTrackModel;
import com.calneria.nordarix.model.ProductionDetail;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.SearchResultModel;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.model.SystemConfigModel;
import com.calneria.nordarix.model.SystemMessageModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.model.UserCenterConfigModel;
import com.calneria.nordarix.model.VideoApiConfigModel;
import com.calneria.nordarix.model.VipDetailModel;
import com.calneria.nordarix.model.VipInfoModel;
import com.calneria.nordarix.model.WXOpenCustomerServiceInfo;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.model.WordModel;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.RequestBody;

/**
 * An implementing class must provide every method here, including each variant of an overloaded
 * name.
 */
public interface BookDetailDataSource {

    Flowable<List<BannerModel>> loadBannerList();

    Flowable<List<AdModel>> loadAllAd();

    Flowable<List<FilterModel>> loadFilterList(boolean isRemote);

    Flowable<List<MessageTypeModel>> loadMessageTypeList(boolean remote);

    Flowable<List<HotWordModel>> loadHotWord();

    Flowable<SystemConfigModel> loadSystemConfig();

    /**
     * This returns a list rather than one model, so callers must handle any number of
     * GlobalConfigModel entries for the given type and grade, including none.
     */
    Flowable<List<GlobalConfigModel>> globalConfig(boolean forceUpdate, String type, String gradeId);

    Flowable<Result<WXOpenCustomerServiceInfo>> loadWXOpenCustomerServiceInfo();

    /**
     * Of the two uploadFeedback overloads, this one takes the text fields as Strings and only the
     * image as a RequestBody. The next one takes the whole request as a single prebuilt
     * RequestBody.
     */
    Flowable<Result> uploadFeedback(String content, String contacts, RequestBody image);

    Flowable<Result> uploadFeedback(RequestBody body);

    /**
     * The parameters match loadWeChatOrderInfo except that one adds an ip String before gear. This
     * variant emits a String, while that one emits a WeChatPayReq.
     */
    Flowable<String> loadOrderInfo(String payType, String orderNo, String title, String desc, int fee, String mark, List<String> gear);

    Flowable<Result> checkPayResult(String payType);

    Flowable<WeChatPayReq> loadWeChatOrderInfo(String payType, String orderNo, String title, String desc, int fee, String mark, String ip, List<String> gear);

    Flowable<MarketPraiseModel> uploadPraiseScreenshot(String market, RequestBody image);

    /**
     * The other overload takes one prebuilt RequestBody instead of these four separate values.
     * Both emit a String.
     */
    Flowable<String> uploadStudyHistory(String userId, String bookId, String publishingId, int lastClosePage);

    Flowable<String> uploadStudyHistory(RequestBody body);

    Flowable<VipDetailModel> loadVipList();

    Flowable<AuthUrl> loadFreeUrl(String userId, String type);

    Flowable<AuthUrl> loadPayUrl(String fire, String phoneCode);

    Flowable<NewVersionModel> loadNewVersion();

    Flowable<MarketPraiseGuideModel> loadMarketPraise();

    Flowable<VideoApiConfigModel> loadVideoApiConfig();

    Flowable<UserCenterConfigModel> loadUserCenterConfig();

    Flowable<HomeConfigModel> loadHomeConfig(boolean forceUpdate, String gradeId);

    Flowable<List<Book>> loadBookList(int pageNo, String publishingId, String gradeId, String subjectId);

    /**
     * oauthLogin and thirdLogin wrap the user in Result, while quickLogin, login, registerOrLogin
     * and bindPhone emit a bare UserBean. Callers therefore unwrap differently depending on the
     * entry point.
     */
    Flowable<Result<UserBean>> oauthLogin(String token);

    Flowable<Result<UserBean>> thirdLogin(String type, String code);

    Flowable<UserBean> quickLogin(String phoneNumber, String smsCode);

    Flowable<UserBean> login(String phoneNumber, String password);

    Flowable<UserBean> syncUserInfo();

    Flowable<UserBean> registerOrLogin(String phoneNumber, String smsCode, String password, String shareCode);

    Flowable<UserBean> bindPhone(String token, String phoneNumber, String smsCode, String password);

    /**
     * This emits a Boolean, while sendSms below emits a Result, so verifying a code and sending
     * one report their outcome in different shapes.
     */
    Flowable<Boolean> checkoutSmsCode(String phoneNumber, String smsCode, String smsType);

    Flowable<Result> sendSms(String phoneNumber, String smsType);

    Flowable<UserBean> uploadAvatar(RequestBody body);

    Flowable<Result<UserBean>> modifyUserInfo(RequestBody body);

    Flowable<Boolean> modifyPassword(String phoneNumber, String smsCode, String password);

    Flowable<Result> closeAccount(String smsCode);

    Flowable<Result> logout();

    /**
     * Overloaded by arguments. The int-only form emits SystemMessageModel items, and the form
     * taking a type and a creation-time String emits MessageModel items.
     */
    Flowable<List<SystemMessageModel>> loadMessageList(int pageNo);

    Flowable<List<MessageModel>> loadMessageList(String type, String lastDeleteMessageCreateAt, int pageNo);

    Flowable<Result<String>> deleteMessage(String type, String lastRecentlyMessageCreateAt);

    Flowable<List<OutClassArticleModel>> loadOutClassArticle(int pageNo);

    /**
     * This has the same parameter and return types as loadSearchHistory below, so only the name
     * tells callers which one they reach.
     */
    Flowable<List<HotWordModel>> searchHistory(String type);

    Flowable<List<HotWordModel>> loadSearchHistory(String type);

    Flowable<List<SearchResultModel>> search(String keyword, int pageNo);

    Flowable<List<Book>> searchTextbook(String keyword, int pageNo);

    Flowable<EnglishModel> searchEnglishWord(String text);

    Flowable<ChineseModel> searchWord(String text);

    Flowable<VipInfoModel> loadVipInfo(boolean forceUpdate, String vipStatus);

    Flowable<Result<Integer>> dailyTask();

    Flowable<List<PointTrackModel>> pointDetail(int pageNo);

    Flowable<ProductionDetail> loadProductionInfo(String productionId);

    /**
     * The three-argument overload adds a kindId. loadLessonListWithWordSize takes a subjectId as
     * well.
     */
    Flowable<List<LessonModel>> loadLessonList(String publishingId, String bookId);

    Flowable<List<LessonModel>> loadLessonList(String publishingId, String bookId, String kindId);

    Flowable<Book> loadBookInfo(String publishingId, String bookId);

    Flowable<List<LessonModel>> loadLessonListWithWordSize(String publishingId, String bookId, String subjectId, String kindId);

    /**
     * The overload below adds an int page number. loadSentenceListOfLesson narrows the result by
     * lessonId instead.
     */
    Flowable<List<SentenceModel>> loadSentenceList(String publishingId, String bookId);

    Flowable<List<SentenceModel>> loadSentenceList(String publishingId, String bookId, int pageNo);

    Flowable<List<SentenceModel>> loadSentenceListOfLesson(String publishingId, String bookId, String lessonId);

    /**
     * This emits an android Bitmap, so subscribers receive a decoded image and not raw bytes or a
     * path.
     */
    Flowable<Bitmap> loadBookPage(String publishingId, String bookId, int pageNo);

    Flowable<List<Book>> loadBookshelf(boolean remote, int pageNo);

    Flowable<Boolean> updateBookshelf(String publishingId, String bookId, boolean add);

    Flowable<List<Book>> loadDownloadBooks();

    Flowable<UserBook> loadPermission(String resourceId);

    Flowable<List<Book>> loadStudyHistory(boolean isRemote);

    /**
     * The identifier order here is userId, bookId, publishingId. Most other methods put
     * publishingId before bookId, so callers must match argument positions with care.
     */
    Flowable<Book> deleteStudyHistory(boolean isRemote, String userId, String bookId, String publishingId);

    Flowable<List<Book>> loadBookListFromLocal();

    /**
     * The parameters are in a different order from the four-argument loadBookList above. Here the
     * String user id comes first and the int page second.
     */
    Flowable<List<Book>> loadBookList(String userId, int pageNo);

    Flowable<Book> loadBook(String key);

    Flowable<UserBook> loadUserBook(String key);

    /**
     * resourceIds is a list, so one call covers several resources of the given resourceType under
     * one key.
     */
    Flowable<UserBook> freeUnlockBook(String key, int resourceType, List<String> resourceIds);

    Flowable<UserBean> freeUnlockVip(String description, int vipDays);

    Flowable<List<Book>> loadBookListWithAudio();

    Flowable<List<Book>> loadListenerBookList();

    Flowable<List<WordModel>> loadWordList(String publishingId, String bookId, String subjectId, String lessonId);

    /**
     * This emits a Long rather than the saved list. saveAudioList and deleteBookFromAudioList do
     * the same.
     */
    Flowable<Long> saveListenerBookList(List<Book> bookList);

    Flowable<Book> deleteListenerBook(Book book);

    Flowable<List<Book>> loadCollectBook(int pageNo);

    Flowable<Boolean> updateCollectBook(String publishingId, String bookId, boolean collect);

    Flowable<Boolean> loadCollectStatus(String publishingId, String bookId);

    Flowable<List<SearchResultModel>> loadStudyHistoryTop3();

    Flowable<Long> saveAudioList(List<AudioModel> audioList);

    Flowable<Long> deleteBookFromAudioList(String publishingId, String bookId);

    /**
     * Unlike deleteBookFromAudioList, which emits a Long, this emits an AudioModel.
     */
    Flowable<AudioModel> deleteAudioFromAudioList(AudioModel audio);

    /**
     * The order here is userId, publishingId, bookId, which differs from deleteStudyHistory.
     */
    Flowable<Boolean> deleteBookFromBookshelf(String userId, String publishingId, String bookId);

    /**
     * Takes no arguments and emits a Boolean.
     */
    Flowable<Boolean> signToday();
}
