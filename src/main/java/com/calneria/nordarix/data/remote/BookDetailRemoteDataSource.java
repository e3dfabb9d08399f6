/*
 * Implements BookDetailDataSource over the network: most methods get the service from ApiManage,
 * send one request and return its Flowable, usually adding RxSwaFuction so subscribers receive the
 * payload instead of the Result wrapper. Several loaders first pass the raw Result through a map
 * step that turns the payload into Gson JSON and stores it in BooksDBOpenHelper under a fixed key.
 * That cache write therefore happens for each emitted Result, before the payload is unwrapped. The
 * singleton instance and its Context are the only shared state, and the caching steps use that
 * Context to reach the database helper. loadBookshelf alone reads back its own cache, when no
 * network is available.
 */
package com.calneria.nordarix.data.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.alvimex.book.utils.common.NetworkUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailDataSource;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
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
import com.calneria.nordarix.net.ApiManage;
import com.calneria.nordarix.net.RxSwaFuction;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

/**
 * Each implemented method builds a new request chain on every call and keeps no per-request state
 * in fields, so a single instance can serve every caller.
 */
public class BookDetailRemoteDataSource implements BookDetailDataSource {

    /**
     * Created lazily by getInstance and never replaced, so the Context passed on the very first
     * call is the one every later caller ends up sharing.
     */
    private static BookDetailRemoteDataSource INSTANCE;

    /**
     * Used only to obtain BooksDBOpenHelper inside the caching map steps; loadBookshelf gets its
     * helper from SPUtils.getApp() instead.
     */
    private final Context mContext;

    private BookDetailRemoteDataSource(Context context) {
        // The constructor is private, so getInstance is the only way to create the object and this
        // check runs once per process.
        mContext = Preconditions.checkNotNull(context, "context cannot be null");
    }

    /**
     * The first null test runs without the lock so calls after creation skip synchronization. The
     * second test, inside the class lock, keeps two threads racing on the first call from both
     * constructing. Any Context passed after the first call is ignored.
     */
    public static BookDetailRemoteDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BookDetailRemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BookDetailRemoteDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public Flowable<Bitmap> loadBookPage(String publishingId, String bookId, int pageNo) {
        return null;
    }

    @Override
    public Flowable<List<LessonModel>> loadLessonList(String publishingId, String bookId) {
        return null;
    }

    @Override
    public Flowable<List<LessonModel>> loadLessonList(String publishingId, String bookId, String kindId) {
        return null;
    }

    @Override
    public Flowable<List<LessonModel>> loadLessonListWithWordSize(String publishingId, String bookId, String subjectId, String kindId) {
        return null;
    }

    @Override
    public Flowable<List<WordModel>> loadWordList(String publishingId, String bookId, String subjectId, String lessonId) {
        return null;
    }

    @Override
    public Flowable<List<SentenceModel>> loadSentenceList(String publishingId, String bookId) {
        return null;
    }

    @Override
    public Flowable<List<SentenceModel>> loadSentenceList(String publishingId, String bookId, int pageNo) {
        return null;
    }

    @Override
    public Flowable<List<SentenceModel>> loadSentenceListOfLesson(String publishingId, String bookId, String lessonId) {
        return null;
    }

    @Override
    public Flowable<List<Book>> loadBookListFromLocal() {
        return null;
    }

    @Override
    public Flowable<Long> saveAudioList(List<AudioModel> audioModelList) {
        return null;
    }

    @Override
    public Flowable<Long> deleteBookFromAudioList(String publishingId, String bookId) {
        return null;
    }

    @Override
    public Flowable<AudioModel> deleteAudioFromAudioList(AudioModel audioModel) {
        return null;
    }

    @Override
    public Flowable<List<Book>> loadBookListWithAudio() {
        return null;
    }

    @Override
    public Flowable<List<Book>> loadDownloadBooks() {
        return null;
    }

    @Override
    public Flowable<Book> deleteListenerBook(Book book) {
        return null;
    }

    @Override
    public Flowable<List<Book>> loadListenerBookList() {
        return null;
    }

    @Override
    public Flowable<Long> saveListenerBookList(List<Book> bookList) {
        return null;
    }

    @Override
    public Flowable<List<Book>> loadStudyHistory(boolean isRemote) {
        // Runs two map steps in order: the first caches the raw Result and passes it on unchanged,
        // and the second unwraps it to List<Book> with RxSwaFuction.
        return ApiManage.getInstence()
                .getApiService()
                .getStudyHistoryBooks()
                .map(new Function<Result<List<Book>>, Result<List<Book>>>() {
                    @Override
                    public Result<List<Book>> apply(Result<List<Book>> listResult)
                            throws Exception {
                        // Only a response with code 200 is cached. Any other code leaves the
                        // stored "cache_study_history" entry as it was, yet the Result still flows
                        // on to RxSwaFuction.
                        if (listResult.getCode() == 200) {
                            // Only the payload is serialized, not the Result wrapper, so the
                            // stored JSON is the bare list of books.
                            String json = new Gson().toJson(listResult.getData());
                            BooksDBOpenHelper.getInstance(mContext)
                                    .insertDataCache("cache_study_history", json);
                        }
                        // Returning the same Result object keeps this step transparent to the
                        // unwrap that follows it.
                        return listResult;
                    }
                }).map(new RxSwaFuction<List<Book>>());
    }

    @Override
    public Flowable<List<SearchResultModel>> loadStudyHistoryTop3() {
        // Unlike loadStudyHistory, this shorter history call is not cached; the payload is
        // unwrapped straight to search result models.
        return ApiManage.getInstence()
                .getApiService()
                .getLatestStudyHistory()
                .map(new RxSwaFuction<List<SearchResultModel>>());
    }

    @Override
    public Flowable<Book> deleteStudyHistory(boolean isRemote, String userId, String bookId,
            String publishingId) {
        // All three identifiers are forwarded as given, and the unwrapped payload comes back as a
        // Book.
        return ApiManage.getInstence()
                .getApiService()
                .deleteStudyHistory(userId, bookId, publishingId)
                .map(new RxSwaFuction<Book>());
    }

    @Override
    public Flowable<String> uploadStudyHistory(RequestBody body) {
        // This overload sends a request body built by the caller to updateStudyHistory, while the
        // overload below sends separate fields to saveStudyHistory.
        return ApiManage.getInstence()
                .getApiService()
                .updateStudyHistory(body)
                .map(new RxSwaFuction<String>());
    }

    @Override
    public Flowable<String> uploadStudyHistory(String userId, String bookId, String publishingId,
            int lastClosePage) {
        // The integer page argument goes to the server unchanged together with the user, book and
        // publishing identifiers.
        return ApiManage.getInstence()
                .getApiService()
                .saveStudyHistory(userId, bookId, publishingId, lastClosePage)
                .map(new RxSwaFuction<String>());
    }

    @Override
    public Flowable<AuthUrl> loadFreeUrl(String publishingId, String bookId) {
        // loadFreeUrl and loadPayUrl take the same two identifiers but call different endpoints,
        // and both unwrap to AuthUrl.
        return ApiManage.getInstence()
                .getApiService()
                .getFreeUrl(publishingId, bookId)
                .map(new RxSwaFuction<AuthUrl>());
    }

    @Override
    public Flowable<List<AdModel>> loadAllAd() {
        // Ads come back unwrapped and are not cached here.
        return ApiManage.getInstence()
                .getApiService()
                .getAds()
                .map(new RxSwaFuction<List<AdModel>>());
    }

    @Override
    public Flowable<Boolean> loadCollectStatus(String publishingId, String bookId) {
        // The server's collected flag is unwrapped to a Boolean; updateCollectBook is the matching
        // write call.
        return ApiManage.getInstence()
                .getApiService()
                .isCollected(publishingId, bookId)
                .map(new RxSwaFuction<Boolean>());
    }

    @Override
    public Flowable<AuthUrl> loadPayUrl(String publishingId, String bookId) {
        return ApiManage.getInstence()
                .getApiService()
                .getPayUrl(publishingId, bookId)
                .map(new RxSwaFuction<AuthUrl>());
    }

    @Override
    public Flowable<UserBook> loadPermission(String productionId) {
        // Sends the same getUserBook request as loadUserBook, so both methods yield the same
        // UserBook for a given productionId.
        return ApiManage.getInstence()
                .getApiService()
                .getUserBook(productionId)
                .map(new RxSwaFuction<UserBook>());
    }

    @Override
    public Flowable<ProductionDetail> loadProductionInfo(String productionId) {
        return ApiManage.getInstence()
                .getApiService()
                .getProductionDetail(productionId)
                .map(new RxSwaFuction<ProductionDetail>());
    }

    @Override
    public Flowable<String> loadOrderInfo(String userId, String productionId, String productionName,
            String money, int points, String payType, List<String> productionIds) {
        // All seven values, including the list of extra production identifiers, are forwarded in
        // declaration order, and the unwrapped payload is a String.
        return ApiManage.getInstence()
                .getApiService()
                .getOrderInfo(userId, productionId, productionName, money, points, payType, productionIds)
                .map(new RxSwaFuction<String>());
    }

    @Override
    public Flowable<WeChatPayReq> loadWeChatOrderInfo(
            String userId, String productionId, String productionName, String money, int points,
            String payType, String tradeType, List<String> extraProductionIds) {
        // Differs from loadOrderInfo by the extra tradeType argument, a different endpoint and a
        // WeChatPayReq payload instead of a String.
        return ApiManage.getInstence()
                .getApiService()
                .getWechatOrderInfo(userId, productionId, productionName, money, points, payType, tradeType, extraProductionIds)
                .map(new RxSwaFuction<WeChatPayReq>());
    }

    @Override
    public Flowable<UserBook> loadUserBook(String productionId) {
        return ApiManage.getInstence()
                .getApiService()
                .getUserBook(productionId)
                .map(new RxSwaFuction<UserBook>());
    }

    @Override
    public Flowable<Result> sendSms(String phoneNumber, String smsType) {
        // Returns the raw Result without RxSwaFuction, so the caller must read the response code
        // itself; modifyUserInfo, uploadFeedback, logout, closeAccount, dailyTask and several
        // others below follow the same pattern.
        return ApiManage.getInstence().getApiService().sendSms(phoneNumber, smsType);
    }

    @Override
    public Flowable<UserBean> registerOrLogin(String phoneNumber, String smsCode, String password, String shareCode) {
        // TextUtils.isEmpty treats null and "" alike: a shareCode of null or "" takes the
        // three-field registerByPhone call, while a non-empty code such as "abc" takes
        // registerWithShareCode.
        if (!TextUtils.isEmpty(shareCode)) {
            return ApiManage.getInstence()
                    .getApiService()
                    .registerWithShareCode(phoneNumber, smsCode, password, shareCode)
                    .map(new RxSwaFuction<UserBean>());
        } else {
            return ApiManage.getInstence()
                    .getApiService()
                    .registerByPhone(phoneNumber, smsCode, password)
                    .map(new RxSwaFuction<UserBean>());
        }
    }

    @Override
    public Flowable<UserBean> login(String phoneNumber, String password) {
        // Password login; quickLogin below authenticates with an SMS code instead. Both unwrap to
        // UserBean.
        return ApiManage.getInstence()
                .getApiService()
                .login(phoneNumber, password)
                .map(new RxSwaFuction<UserBean>());
    }

    @Override
    public Flowable<Boolean> modifyPassword(String phoneNumber, String smsCode, String password) {
        // The SMS code is sent with the new password in the same request, and the server's answer
        // is unwrapped to a Boolean.
        return ApiManage.getInstence()
                .getApiService()
                .modifyPassword(phoneNumber, smsCode, password)
                .map(new RxSwaFuction<Boolean>());
    }

    @Override
    public Flowable<UserBean> quickLogin(String phoneNumber, String smsCode) {
        return ApiManage.getInstence()
                .getApiService()
                .quickLogin(phoneNumber, smsCode)
                .map(new RxSwaFuction<UserBean>());
    }

    @Override
    public Flowable<Boolean> checkoutSmsCode(String phoneNumber, String smsCode, String smsType) {
        // smsType is forwarded with the code so the server can check it against the matching
        // sendSms call.
        return ApiManage.getInstence()
                .getApiService()
                .checkSmsCode(phoneNumber, smsCode, smsType)
                .map(new RxSwaFuction<Boolean>());
    }

    @Override
    public Flowable<UserBean> bindPhone(String token, String phoneNumber, String smsCode, String password) {
        // The token is sent together with the phone, SMS code and password, and the updated
        // UserBean is unwrapped from the response.
        return ApiManage.getInstence()
                .getApiService()
                .bindPhone(token, phoneNumber, smsCode, password)
                .map(new RxSwaFuction<UserBean>());
    }

    @Override
    public Flowable<Result<UserBean>> modifyUserInfo(RequestBody body) {
        return ApiManage.getInstence().getApiService().modifyUserInfo(body);
    }

    @Override
    public Flowable<Result> uploadFeedback(RequestBody body) {
        return ApiManage.getInstence().getApiService().submitFeedback(body);
    }

    @Override
    public Flowable<Result> uploadFeedback(String content, String contacts, RequestBody imags) {
        // Text fields go out as plain strings and the images as a single prebuilt RequestBody; the
        // raw Result is returned.
        return ApiManage.getInstence()
                .getApiService()
                .submitFeedbackWithImage(content, contacts, imags);
    }

    @Override
    public Flowable<MarketPraiseModel> uploadPraiseScreenshot(String market, RequestBody imags) {
        // The market string is forwarded with the screenshot body, and the response unwraps to a
        // MarketPraiseModel.
        return ApiManage.getInstence()
                .getApiService()
                .uploadPraiseScreenshot(market, imags)
                .map(new RxSwaFuction<MarketPraiseModel>());
    }

    @Override
    public Flowable<MarketPraiseGuideModel> loadMarketPraise() {
        return ApiManage.getInstence()
                .getApiService()
                .getMarketPraiseGuide()
                .map(new RxSwaFuction<MarketPraiseGuideModel>());
    }

    @Override
    public Flowable<UserBean> uploadAvatar(RequestBody body) {
        // The avatar body is uploaded as given and the refreshed user is unwrapped from the
        // response.
        return ApiManage.getInstence()
                .getApiService()
                .uploadAvatar(body)
                .map(new RxSwaFuction<UserBean>());
    }

    @Override
    public Flowable<Result> logout() {
        return ApiManage.getInstence().getApiService().logout();
    }

    @Override
    public Flowable<Result> closeAccount(String smsCode) {
        // The SMS code is the only argument sent to logoutAccount; the Result is returned
        // unwrapped.
        return ApiManage.getInstence().getApiService().logoutAccount(smsCode);
    }

    @Override
    public Flowable<UserBook> freeUnlockBook(String productionId, int points, List<String> extraProductionIds) {
        // Points and extra production identifiers are forwarded unchanged. The result is unwrapped
        // to the unlocked UserBook, whereas freeUnlockVip below yields a UserBean.
        return ApiManage.getInstence()
                .getApiService()
                .unlockBookFree(productionId, points, extraProductionIds)
                .map(new RxSwaFuction<UserBook>());
    }

    @Override
    public Flowable<UserBean> freeUnlockVip(String productionId, int points) {
        return ApiManage.getInstence()
                .getApiService()
                .unlockVipFree(productionId, points)
                .map(new RxSwaFuction<UserBean>());
    }

    @Override
    public Flowable<ChineseModel> searchWord(String keyWord) {
        // Chinese and English lookups use separate endpoints and model types, and neither is
        // cached.
        return ApiManage.getInstence()
                .getApiService()
                .lookupChineseWord(keyWord)
                .map(new RxSwaFuction<ChineseModel>());
    }

    @Override
    public Flowable<EnglishModel> searchEnglishWord(String keyWord) {
        return ApiManage.getInstence()
                .getApiService()
                .lookupEnglishWord(keyWord)
                .map(new RxSwaFuction<EnglishModel>());
    }

    @Override
    public Flowable<Result<Integer>> dailyTask() {
        // Kept as Result<Integer> so the caller sees both the response code and the integer
        // payload.
        return ApiManage.getInstence()
                .getApiService()
                .getDailyTask();
    }

    @Override
    public Flowable<UserBean> syncUserInfo() {
        return ApiManage.getInstence()
                .getApiService()
                .syncUserInfo()
                .map(new RxSwaFuction<UserBean>());
    }

    @Override
    public Flowable<Boolean> signToday() {
        return ApiManage.getInstence()
                .getApiService()
                .signToday()
                .map(new RxSwaFuction<Boolean>());
    }

    @Override
    public Flowable<HomeConfigModel> loadHomeConfig(boolean forceUpdate, String gradeId) {
        // The request depends on gradeId, but the cache key "cache_home_config" does not. A later
        // call for another grade therefore overwrites the stored config from an earlier grade.
        return ApiManage.getInstence()
                .getApiService()
                .getHomeConfig(gradeId)
                .map(new Function<Result<HomeConfigModel>, Result<HomeConfigModel>>() {
                    @Override
                    public Result<HomeConfigModel> apply(Result<HomeConfigModel> homeConfigModelResult) throws Exception {
                        if (homeConfigModelResult.getCode() == 200) {
                            String json = new Gson().toJson(homeConfigModelResult.getData());
                            BooksDBOpenHelper.getInstance(mContext).insertDataCache("cache_home_config", json);
                        }
                        return homeConfigModelResult;
                    }
                }).map(new RxSwaFuction<HomeConfigModel>());
    }

    @Override
    public Flowable<List<GlobalConfigModel>> globalConfig(boolean forceUpdate, String type,
            String gradeId) {
        // The cache key adds the type argument but not gradeId: type "a" is stored as
        // "cache_global_config_a", whatever the grade.
        return ApiManage.getInstence().getApiService()
                .getGlobalConfig(type, gradeId)
                .map(result -> {
                    if (result.getCode() == 200) {
                        String json = new Gson().toJson(result.getData());
                        BooksDBOpenHelper.getInstance(mContext).insertDataCache("cache_global_config_" + type, json);
                    }
                    // Returns the Result unchanged for the unwrap step that follows, mirroring the
                    // anonymous-class version in loadHomeConfig.
                    return result;
                }).map(new RxSwaFuction<List<GlobalConfigModel>>());
    }

    @Override
    public Flowable<List<Book>> searchTextbook(String keyword, int pageNo) {
        // Paged textbook search; results are unwrapped and not cached.
        return ApiManage.getInstence()
                .getApiService()
                .searchTextbooks(keyword, pageNo)
                .map(new RxSwaFuction<List<Book>>());
    }


    @Override
    public Flowable<Boolean> updateBookshelf(String publishingId, String bookId, boolean add) {
        // The add flag is forwarded as is, so this one endpoint serves both directions of the
        // bookshelf change.
        return ApiManage.getInstence()
                .getApiService()
                .addToBookshelf(publishingId, bookId, add)
                .map(new RxSwaFuction<Boolean>());
    }


    @Override
    public Flowable<Boolean> deleteBookFromBookshelf(String userId, String publishingId, String bookId) {
        // Sends the same addToBookshelf request as updateBookshelf with the flag fixed to false.
        return ApiManage.getInstence()
                .getApiService()
                .addToBookshelf(publishingId, bookId, false)
                .map(new RxSwaFuction<Boolean>());
    }

    @Override
    public Flowable<List<PointTrackModel>> pointDetail(int pageNo) {
        // Paged point history, unwrapped without caching.
        return ApiManage.getInstence()
                .getApiService()
                .getPointDetails(pageNo)
                .map(new RxSwaFuction<List<PointTrackModel>>());
    }

    @Override
    public Flowable<VipInfoModel> loadVipInfo(boolean isForceUpdate, String gradeId) {
        // Caches under "cache_vip_info" only on code 200. The diamond RxSwaFuction infers
        // VipInfoModel from the declared return type.
        return ApiManage.getInstence().getApiService().getVipInfo(gradeId)
                .map(new Function<Result<VipInfoModel>, Result<VipInfoModel>>() {
                    @Override
                    public Result<VipInfoModel> apply(Result<VipInfoModel> result) throws Exception {
                        if (result.getCode() == 200) {
                            String json = new Gson().toJson(result.getData());
                            BooksDBOpenHelper.getInstance(mContext).insertDataCache("cache_vip_info", json);
                        }
                        return result;
                    }
                }).map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<VipDetailModel> loadVipList() {
        // Same cache-then-unwrap pattern as loadVipInfo, stored under its own key
        // "cache_vip_detail" so the two never overwrite each other.
        return ApiManage.getInstence().getApiService().getVipList()
                .map(new Function<Result<VipDetailModel>, Result<VipDetailModel>>() {
                    @Override
                    public Result<VipDetailModel> apply(Result<VipDetailModel> result) throws Exception {
                        if (result.getCode() == 200) {
                            String json = new Gson().toJson(result.getData());
                            BooksDBOpenHelper.getInstance(mContext).insertDataCache("cache_vip_detail", json);
                        }
                        return result;
                    }
                }).map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<List<OutClassArticleModel>> loadOutClassArticle(int pageNo) {
        // Paged article list passed straight through the unwrap.
        return ApiManage.getInstence()
                .getApiService()
                .getArticles(pageNo)
                .map(new RxSwaFuction<List<OutClassArticleModel>>());
    }

    @Override
    public Flowable<List<Book>> loadCollectBook(int pageNo) {
        // Paged collected-book list, unwrapped without caching.
        return ApiManage.getInstence().getApiService().getCollectList(pageNo)
                .map(new RxSwaFuction<List<Book>>());
    }

    @Override
    public Flowable<Result<UserBean>> thirdLogin(String type, String code) {
        // Both third-party and token logins return the full Result<UserBean>, leaving code
        // handling to the caller.
        return ApiManage.getInstence().getApiService().thirdPartyLogin(type, code);
    }

    @Override
    public Flowable<Result<UserBean>> oauthLogin(String token) {
        return ApiManage.getInstence().getApiService().oauthLogin(token);
    }

    @Override
    public Flowable<Result> checkPayResult(String orderNo) {
        // Returns the raw Result for the order number so the caller can read the payment status
        // code.
        return ApiManage.getInstence().getApiService().getOrderResult(orderNo);
    }

    @Override
    public Flowable<Boolean> updateCollectBook(String publishingId, String bookId, boolean collect) {
        // The collect flag is forwarded unchanged, and the server's Boolean answer is unwrapped.
        return ApiManage.getInstence().getApiService()
                .setCollectByPublishing(publishingId, bookId, collect)
                .map(new RxSwaFuction<Boolean>());
    }

    @Override
    public Flowable<Book> loadBookInfo(String publishingId, String bookId) {
        // Looks up a book by publishing and book identifiers, whereas loadBook below uses a single
        // productionId.
        return ApiManage.getInstence().getApiService()
                .getBookInfo(publishingId, bookId)
                .map(new RxSwaFuction<Book>());
    }

    @Override
    public Flowable<Book> loadBook(String productionId) {
        return ApiManage.getInstence()
                .getApiService()
                .loadBook(productionId)
                .map(new RxSwaFuction<Book>());
    }

    @Override
    public Flowable<List<SearchResultModel>> search(String keyword, int pageNo) {
        // Combined paged search; its result model is the same one loadStudyHistoryTop3 returns.
        return ApiManage.getInstence()
                .getApiService()
                .searchAll(keyword, pageNo)
                .map(new RxSwaFuction<List<SearchResultModel>>());
    }

    @Override
    public Flowable<List<HotWordModel>> searchHistory(String type) {
        return null;
    }

    @Override
    public Flowable<List<HotWordModel>> loadSearchHistory(String type) {
        return null;
    }

    @Override
    public Flowable<List<HotWordModel>> loadHotWord() {
        // The type argument of RxSwaFuction is inferred from the declared List<HotWordModel>
        // return type.
        return ApiManage.getInstence().getApiService().getHotWords().map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<VideoApiConfigModel> loadVideoApiConfig() {
        return ApiManage.getInstence().getApiService().getVideoApiConfig()
                .map(new Function<Result<VideoApiConfigModel>, Result<VideoApiConfigModel>>() {
                    @Override
                    public Result<VideoApiConfigModel> apply(Result<VideoApiConfigModel> videoApiConfigModelResult) throws Exception {
                        // Unlike the other caching steps, this one tests only for a non-null
                        // payload and ignores the response code, so data that arrives with any
                        // code is still stored.
                        VideoApiConfigModel videoApiConfigModel = videoApiConfigModelResult.getData();
                        if (videoApiConfigModel != null) {
                            String json = new Gson().toJson(videoApiConfigModel);
                            //插入或更新
                            BooksDBOpenHelper.getInstance(mContext).insertVideoApiConfig(json);
                        }
                        // The Result passes through unchanged so the following RxSwaFuction can
                        // unwrap it.
                        return videoApiConfigModelResult;
                    }
                }).map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<SystemConfigModel> loadSystemConfig() {
        return ApiManage.getInstence().getApiService().getSystemConfig()
                .map(new Function<Result<SystemConfigModel>, Result<SystemConfigModel>>() {
                    @Override
                    public Result<SystemConfigModel> apply(Result<SystemConfigModel> systemConfigModelResult) throws Exception {
                        // Guards against a null payload before reaching into it. Only the nested
                        // video config is stored, in the same record that loadVideoApiConfig
                        // writes, so whichever of the two emits last decides the stored value.
                        VideoApiConfigModel videoApiConfigModel = systemConfigModelResult.getData() == null
                                ? null : systemConfigModelResult.getData().getVideoConfig();
                        if (videoApiConfigModel != null) {
                            String json = new Gson().toJson(videoApiConfigModel);
                            //插入或更新
                            BooksDBOpenHelper.getInstance(mContext).insertVideoApiConfig(json);
                        }
                        // The whole SystemConfigModel still reaches the subscriber; only its video
                        // part was cached.
                        return systemConfigModelResult;
                    }
                }).map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<NewVersionModel> loadNewVersion() {
        // Version, customer-service and user-center configs are fetched without caching.
        return ApiManage.getInstence().getApiService().getNewVersion().map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<Result<WXOpenCustomerServiceInfo>> loadWXOpenCustomerServiceInfo() {
        return ApiManage.getInstence().getApiService().getWxCustomerServiceInfo();
    }

    @Override
    public Flowable<UserCenterConfigModel> loadUserCenterConfig() {
        return ApiManage.getInstence().getApiService().getUserCenterConfig().map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<List<SystemMessageModel>> loadMessageList(int pageNo) {
        // Paged system messages, unwrapped to a list.
        return ApiManage.getInstence().getApiService().getSystemMessages(pageNo).map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<Result<String>> deleteMessage(String type, String lastRecentlyMessageCreateAt) {
        // The timestamp string is forwarded unchanged and the Result<String> is returned
        // unwrapped.
        return ApiManage.getInstence().getApiService().deleteMessage(type, lastRecentlyMessageCreateAt);
    }

    @Override
    public Flowable<List<MessageModel>> loadMessageList(String type, String lastDeleteMessageCreateAt, int pageNo) {
        // The type, deletion timestamp and page number go to the server together, and the list is
        // unwrapped.
        return ApiManage.getInstence().getApiService().getMessageCenter(type, lastDeleteMessageCreateAt, pageNo).map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<List<MessageTypeModel>> loadMessageTypeList(boolean remote) {
        return ApiManage.getInstence().getApiService().getMessageTypes()
                .map(new Function<Result<List<MessageTypeModel>>, Result<List<MessageTypeModel>>>() {
                    @Override
                    public Result<List<MessageTypeModel>> apply(Result<List<MessageTypeModel>> result) throws Exception {
                        // Message types are cached under "cache_message_type" only on code 200,
                        // before unwrapping.
                        if (result.getCode() == 200) {
                            String json = new Gson().toJson(result.getData());
                            BooksDBOpenHelper.getInstance(mContext).insertDataCache("cache_message_type", json);
                        }
                        return result;
                    }
                }).map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<List<BannerModel>> loadBannerList() {
        // Banners and filters are unwrapped directly and not cached.
        return ApiManage.getInstence().getApiService().getBanners().map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<List<FilterModel>> loadFilterList(boolean isRemote) {
        return ApiManage.getInstence().getApiService().getFilters().map(new RxSwaFuction<>());
    }

    @Override
    public Flowable<List<Book>> loadBookList(int pageNo, String publishingId, String gradeId, String subjectId) {
        // Here the unwrap runs first and the caching step second, so the cache receives the bare
        // List<Book> and runs only when the unwrap emits a list.
        return ApiManage.getInstence().getApiService()
                .getBooks(pageNo, publishingId, gradeId, subjectId)
                .map(new RxSwaFuction<>())
                .map(new Function<List<Book>, List<Book>>() {
                    @Override
                    public List<Book> apply(List<Book> books) throws Exception {
                        // The second argument is true only for the first page: pageNo 1 passes
                        // true, pageNo 2 or later passes false.
                        BooksDBOpenHelper.getInstance(mContext).insertBookList(books, pageNo == 1);
                        return books;
                    }
                });
    }

    @Override
    public Flowable<List<Book>> loadBookList(String userId, int pageNo) {
        // The unlocked-books overload filters by user and page and writes nothing to the local
        // database.
        return ApiManage.getInstence().getApiService()
                .getUnlockedBooks(userId, pageNo)
                .map(new RxSwaFuction<>());
    }


    @Override
    public Flowable<List<Book>> loadBookshelf(boolean remote, int pageNo) {
        // Connectivity is checked once, when this method is called, not when the Flowable is
        // subscribed. That check alone picks the network branch or the cache branch.
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {//有网络优先联网
            return ApiManage.getInstence().getApiService().getBooksOnShelf(pageNo)
                    .map(new Function<Result<List<Book>>, List<Book>>() {
                        @Override
                        public List<Book> apply(Result<List<Book>> listResult) throws Exception {
                            // A response with code OK or NO_DATA continues. Any other code is
                            // passed to RxSwaFuction.apply, whose return value is ignored; an
                            // exception it throws inside map reaches the subscriber as onError.
                            if (listResult.getCode() != RxSwaFuction.OK && listResult.getCode() != RxSwaFuction.NO_DATA) {
                                new RxSwaFuction<List<Book>>().apply(listResult);
                            }
                            List<Book> books = listResult.getData();
                            // A null or empty payload becomes a fresh empty list and skips the
                            // cache write, so the last non-empty shelf stays stored for offline
                            // use.
                            if (books == null || books.isEmpty()) {
                                books = new ArrayList<>();
                            } else {
                                //缓存
                                String json = new Gson().toJson(books);
                                // The cache write uses the application context from SPUtils
                                // instead of mContext, under the key that the offline branch reads
                                // back.
                                BooksDBOpenHelper.getInstance(SPUtils.getApp())
                                        .insertDataCache("cache_my_bookshelf", json);
                            }
                            return books;
                        }
                    });
        }
        //没有网络走缓存
        return Flowable.create(new FlowableOnSubscribe<List<Book>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Book>> emitter) throws Exception {
                // The offline branch emits exactly one list and then finishes, so the BUFFER
                // backpressure strategy never holds more than one item.
                try {
                    // Reads the JSON stored by the network branch; the shelf from the last
                    // successful non-empty response is what an offline user sees.
                    String dataCache = BooksDBOpenHelper.getInstance(SPUtils.getApp())
                            .queryDataCache("cache_my_bookshelf");
                    // The anonymous TypeToken subclass captures the generic List<Book> type, so
                    // Gson builds Book elements rather than generic maps.
                    Type listType = new TypeToken<List<Book>>() {

                    }.getType();
                    // Gson returns null for null input, so an absent cache entry falls through to
                    // the empty-list branch below instead of failing.
                    List<Book> books = new Gson().fromJson(dataCache, listType);
                    if (books != null && !books.isEmpty()) {
                        emitter.onNext(books);
                    } else {
                        // Emitting an empty list rather than nothing gives subscribers one onNext
                        // in every case that does not fail.
                        emitter.onNext(new ArrayList<Book>());
                    }
                } catch (Exception e) {
                    // A parse or database failure is reported as onError.
                    emitter.onError(e);
                } finally {
                    // onComplete also runs after onError, but the RxJava emitter ignores every
                    // terminal event after the first. A subscriber sees either one list followed
                    // by completion, or a single error.
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER);
    }


}
