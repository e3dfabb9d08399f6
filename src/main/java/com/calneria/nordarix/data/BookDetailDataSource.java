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
 * Every method returns an RxJava 2 Flowable, so nothing should run until someone subscribes, and
 * failures arrive through onError. RxJava 2 rejects null items, so a missing value has to be an
 * empty completion or an error, never null.
 */
public interface BookDetailDataSource {

    Flowable<List<BannerModel>> loadBannerList();

    Flowable<List<AdModel>> loadAllAd();

    Flowable<List<FilterModel>> loadFilterList(boolean isLoadRemote);

    Flowable<List<MessageTypeModel>> loadMessageTypeList(boolean isLoadRemotel);

    Flowable<List<HotWordModel>> loadHotWord();

    Flowable<SystemConfigModel> loadSystemConfig();

    Flowable<List<GlobalConfigModel>> globalConfig(boolean isLoadRemote, String key, String type);

    Flowable<Result<WXOpenCustomerServiceInfo>> loadWXOpenCustomerServiceInfo();

    /**
     * Result is used as a raw type here and in the other Result-returning methods without a type
     * argument. Any payload must therefore be cast by the caller, with no compile-time check.
     */
    Flowable<Result> uploadFeedback(String content, String contentType, RequestBody body);

    Flowable<Result> uploadFeedback(RequestBody body);

    Flowable<String> loadOrderInfo(String payType, String orderNo, String title, String desc, int fee, String mark, List<String> gear);

    Flowable<Result> checkPayResult(String payType);

    /**
     * This takes the same parameters as loadOrderInfo, with ip inserted before gear. An argument
     * list therefore can't be moved between the two calls unchanged.
     */
    Flowable<WeChatPayReq> loadWeChatOrderInfo(String payType, String orderNo, String title, String desc, int fee, String mark, String ip, List<String> gear);

    Flowable<MarketPraiseModel> uploadPraiseScreenshot(String userId, RequestBody body);

    Flowable<String> uploadStudyHistory(String userId, String userHistoricalBookId, String contentType, int time);

    Flowable<String> uploadStudyHistory(RequestBody body);

    Flowable<VipDetailModel> loadVipList();

    Flowable<AuthUrl> loadFreeUrl(String userId, String type);

    Flowable<AuthUrl> loadPayUrl(String fire, String phoneCode);

    Flowable<NewVersionModel> loadNewVersion();

    Flowable<MarketPraiseGuideModel> loadMarketPraise();

    Flowable<VideoApiConfigModel> loadVideoApiConfig();

    Flowable<UserCenterConfigModel> loadUserCenterConfig();

    Flowable<HomeConfigModel> loadHomeConfig(boolean loadRemote, String version);

    Flowable<List<Book>> loadBookList(int page, String bookTypeId, String ruleId, String userId);

    Flowable<Result<UserBean>> oauthLogin(String type);

    Flowable<Result<UserBean>> thirdLogin(String type, String idCard);

    Flowable<UserBean> quickLogin(String type, String idCard);

    Flowable<UserBean> login(String type, String idCard);

    Flowable<UserBean> syncUserInfo();

    Flowable<UserBean> registerOrLogin(String mobile, String smsCode, String channelId, String deviceId);

    Flowable<UserBean> bindPhone(String channelId, String mobile, String smsCode, String channelIds);

    Flowable<Boolean> checkoutSmsCode(String fire, String mobile, String code);

    Flowable<Result> sendSms(String type, String mobile);

    Flowable<UserBean> uploadAvatar(RequestBody body);

    Flowable<Result<UserBean>> modifyUserInfo(RequestBody body);

    Flowable<Boolean> modifyPassword(String userId, String pwd, String newPwd);

    Flowable<Result> closeAccount(String userId);

    Flowable<Result> logout();

    Flowable<List<SystemMessageModel>> loadMessageList(int page);

    /**
     * This overloads the paged loadMessageList(int). The two forms emit lists of different element
     * types, so the argument list decides what a caller gets back.
     */
    Flowable<List<MessageModel>> loadMessageList(String type, String userId, int room);

    Flowable<Result<String>> deleteMessage(String type, String userId);

    Flowable<List<OutClassArticleModel>> loadOutClassArticle(int articleType);

    Flowable<List<HotWordModel>> searchHistory(String type);

    Flowable<List<HotWordModel>> loadSearchHistory(String type);

    Flowable<List<SearchResultModel>> search(String type, int i);

    Flowable<List<Book>> searchTextbook(String bookTypeId, int querytype);

    Flowable<EnglishModel> searchEnglishWord(String text);

    Flowable<ChineseModel> searchWord(String text);

    Flowable<VipInfoModel> loadVipInfo(boolean forceUpdate, String vipStatus);

    Flowable<Result<Integer>> dailyTask();

    Flowable<List<PointTrackModel>> pointDetail(int type);

    Flowable<ProductionDetail> loadProductionInfo(String productId);

    Flowable<List<LessonModel>> loadLessonList(String bookId, String unitId);

    /**
     * Both lesson-list overloads take only Strings, so the argument count alone picks the variant.
     * Adding or dropping the third argument silently switches to the other method.
     */
    Flowable<List<LessonModel>> loadLessonList(String bookTypeId, String subject, String unitMark);

    Flowable<Book> loadBookInfo(String categoryId, String s);

    Flowable<List<LessonModel>> loadLessonListWithWordSize(String userHistoricalBookId, String userId, String categoryId, String s);

    Flowable<List<SentenceModel>> loadSentenceList(String bookId, String unitId);

    /**
     * The int third argument is what keeps this apart from the three-String
     * loadSentenceListOfLesson. The two-argument form takes no page.
     */
    Flowable<List<SentenceModel>> loadSentenceList(String bookId, String unitId, int currentPage);

    Flowable<List<SentenceModel>> loadSentenceListOfLesson(String bookId, String unitId, String lessonId);

    Flowable<Bitmap> loadBookPage(String bookId, String bookUrl, int page);

    Flowable<List<Book>> loadBookshelf(boolean forceUpdate, int bookTypeId);

    Flowable<Boolean> updateBookshelf(String userId, String bookId, boolean isSelected);

    Flowable<List<Book>> loadDownloadBooks();

    Flowable<UserBook> loadPermission(String resourceId);

    Flowable<List<Book>> loadStudyHistory(boolean isLoadLocal);

    Flowable<Book> deleteStudyHistory(boolean isDeleteAll, String userId, String userHistoricalBookId, String categoryIds);

    Flowable<List<Book>> loadBookListFromLocal();

    /**
     * The parameters are in a different order from the four-argument loadBookList above. Here the
     * String type id comes first and the int page second.
     */
    Flowable<List<Book>> loadBookList(String typeId, int page);

    Flowable<Book> loadBook(String key);

    Flowable<UserBook> loadUserBook(String key);

    Flowable<UserBook> freeUnlockBook(String key, int resourceType, List<String> resourceIds);

    Flowable<UserBean> freeUnlockVip(String description, int vipDays);

    Flowable<List<Book>> loadBookListWithAudio();

    Flowable<List<Book>> loadListenerBookList();

    Flowable<List<WordModel>> loadWordList(String bookId, String unitId, String lessonId, String isKnow);

    Flowable<Long> saveListenerBookList(List<Book> bookList);

    Flowable<Book> deleteListenerBook(Book book);

    Flowable<List<Book>> loadCollectBook(int page);

    Flowable<Boolean> updateCollectBook(String bookId, String userId, boolean isSaved);

    Flowable<Boolean> loadCollectStatus(String resourceId, String memberId);

    Flowable<List<SearchResultModel>> loadStudyHistoryTop3();

    Flowable<Long> saveAudioList(List<AudioModel> audioList);

    Flowable<Long> deleteBookFromAudioList(String resourceId, String parentId);

    Flowable<AudioModel> deleteAudioFromAudioList(AudioModel audio);

    Flowable<Boolean> deleteBookFromBookshelf(String appHomeTitle, String resourceId, String categoryId);

    Flowable<Boolean> signToday();
}
