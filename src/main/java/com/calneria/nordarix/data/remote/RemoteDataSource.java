/*
 * Serves the app's remote data by wrapping calls on the API service from HttpManager in RxJava
 * Flowables. Many methods pass the server's Result wrapper through ResultFunction, so subscribers
 * get the bare payload typed in the method's signature. Methods typed Flowable<Result...> hand the
 * wrapper on, so the caller reads the code itself. Several reads first save a JSON copy of a
 * successful payload in TextbookDao under a fixed key, and only then unwrap it. The bookshelf read
 * uses connectivity at call time to choose between the network and that saved copy.
 */
package com.calneria.nordarix.data.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.alvimex.book.bean.AdModel;
import com.alvimex.book.utils.common.NetworkUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDataSource2;
import com.calneria.nordarix.data.database.TextbookDao;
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
import com.calneria.nordarix.net.HttpManager;
import com.calneria.nordarix.net.ResultFunction;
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
 * Desc:远程数据源请求具体实现逻辑写在这，登录、注册等
 */
public class RemoteDataSource implements BookDataSource2 {

    /**
     * Holds the context from the first getInstance call. It is used only to reach TextbookDao in
     * the caching steps. The bookshelf methods use SPUtils.getApp() instead.
     */
    private final Context context;
    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static RemoteDataSource instance;

    /**
     * Private, so instances come only from getInstance. The context goes through
     * Preconditions.checkNotNull before it is stored.
     */
    private RemoteDataSource(@NonNull Context applicationContext) {
        this.context = Preconditions.checkNotNull(applicationContext, "context cannot be null");
    }

    /**
     * Tests for an instance outside the lock and again inside it, so only the first caller to win
     * the lock builds one. Every later call returns that instance and ignores its own context
     * argument, so the first context passed is the one kept for the life of the process.
     */
    public static RemoteDataSource getInstance(@NonNull Context applicationContext) {
        if (instance == null) {
            synchronized (RemoteDataSource.class) {
                if (instance == null) {
                    instance = new RemoteDataSource(applicationContext);
                }
            }
        }
        return instance;
    }

    /**
     * useCacheFirst is not read, and the network is called every time. The first map sees the
     * whole Result, so it can test the code and save the list before ResultFunction strips the
     * wrapper. Running the steps the other way round would leave no code to test.
     */
    @Override
    public Flowable<List<Book>> getStudyHistoryBooks(boolean useCacheFirst) {
        return HttpManager.getInstance().getApiService()
                .getStudyHistoryBooks()
                .map(new Function<Result<List<Book>>, Result<List<Book>>>() {
                    @Override
                    public Result<List<Book>> apply(Result<List<Book>> listResult) throws Exception {
                        // Only code 200 writes the cache, so a failed reply leaves the last good
                        // copy in place. Gson writes null data as the JSON text null, which then
                        // replaces the saved copy.
                        if (listResult.getCode() == 200) {
                            String json = new Gson().toJson(listResult.getData());
                            TextbookDao.getInstance(context).saveDataCache("cache_study_history", json);
                        }
                        return listResult;
                    }
                })
                .map(new ResultFunction<>());
    }

    /**
     * Forwards all eight order fields, including the book ids, in the order the endpoint takes
     * them. The WeChatPayReq comes from the reply's data.
     */
    @Override
    public Flowable<WeChatPayReq> submitWeChatPay(String grade, String productName, String ipAddress, String desc, int price,
                                                  String trade_no, String platform, List<String> books) {
        return HttpManager.getInstance().getApiService()
                .getWechatOrderInfo(grade, productName, ipAddress, desc, price, trade_no, platform, books)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<HotWordModel>> getHotWords(String type) {
        return null;
    }

    /**
     * The refresh flag is not read; only type and gradeId are sent.
     */
    @Override
    public Flowable<List<GlobalConfigModel>> getGlobalConfigs(boolean refresh, String type, String gradeId) {
        return HttpManager.getInstance().getApiService()
                .getGlobalConfig(type, gradeId)
                .map(new Function<Result<List<GlobalConfigModel>>, Result<List<GlobalConfigModel>>>() {
                    @Override
                    public Result<List<GlobalConfigModel>> apply(Result<List<GlobalConfigModel>> listResult) throws Exception {
                        // Same order as the study history read: the code test needs the Result
                        // wrapper, and ResultFunction removes it in the step after this one.
                        if (listResult.getCode() == 200) {
                            String json = new Gson().toJson(listResult.getData());
                            // The key includes type, so each type gets its own entry, e.g.
                            // type "home" gives "cache_global_config_home". Calls that differ
                            // only in gradeId share and overwrite one entry.
                            TextbookDao.getInstance(context)
                                    .saveDataCache("cache_global_config_" + type, json);
                        }
                        return listResult;
                    }
                })
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<Boolean> isCollected(String publishingId, String bookId) {
        return HttpManager.getInstance().getApiService()
                .isCollected(publishingId, bookId)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<SentenceModel>> getSentences(String bookId, String unitId, String lessonType) {
        return null;
    }

    /**
     * Phone number and password are sent as given, with no checks here. A successful login emits
     * the UserBean from the reply's data.
     */
    @Override
    public Flowable<UserBean> loginWithPassword(String phoneNumber, String password) {
        return HttpManager.getInstance().getApiService()
                .login(phoneNumber, password)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<OutClassArticleModel>> getOutClassArticles(int pageNo) {
        return HttpManager.getInstance().getApiService()
                .getArticles(pageNo)
                .map(new ResultFunction<>());
    }

    /**
     * grade and offset are passed through unchecked, and the unlocked-books reply is not cached.
     */
    @Override
    public Flowable<List<Book>> getBooksByGrade(String grade, int offset) {
        return HttpManager.getInstance().getApiService()
                .getUnlockedBooks(grade, offset)
                .map(new ResultFunction<>());
    }

    /**
     * pageNo is forwarded unchecked. Unlike the bookshelf read, these pages are not saved for
     * offline use.
     */
    @Override
    public Flowable<List<Book>> getScannedBooks(int pageNo) {
        return HttpManager.getInstance().getApiService()
                .getScannedBooks(pageNo)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<LessonModel>> getLessons(String bookId, String term, String keyword) {
        return null;
    }

    /**
     * Syncs the user from the server on each call. Nothing here caches the returned UserBean.
     */
    @Override
    public Flowable<UserBean> getCurrentUser() {
        return HttpManager.getInstance().getApiService()
                .syncUserInfo()
                .map(new ResultFunction<>());
    }

    /**
     * Returns the raw Result without ResultFunction, so the subscriber must test the code and read
     * the message itself. The other Flowable<Result...> methods below work the same way.
     */
    @Override
    public Flowable<Result> postFeedback(RequestBody requestBody) {
        return HttpManager.getInstance().getApiService()
                .submitFeedback(requestBody);
    }

    @Override
    public Flowable<List<Book>> getListenerBooks() {
        return null;
    }

    /**
     * forceRefresh is not read, and only source reaches the request. A 200 reply is saved under
     * cache_vip_info before being unwrapped to VipInfoModel.
     */
    @Override
    public Flowable<VipInfoModel> getVipInfo(boolean forceRefresh, String source) {
        return HttpManager.getInstance().getApiService()
                .getVipInfo(source)
                .map(new Function<Result<VipInfoModel>, Result<VipInfoModel>>() {
                    @Override
                    public Result<VipInfoModel> apply(Result<VipInfoModel> vipInfoModelResult) throws Exception {
                        // Same code-then-unwrap order as the other cached reads, so failed VIP
                        // replies never overwrite the saved copy.
                        if (vipInfoModelResult.getCode() == 200) {
                            String json = new Gson().toJson(vipInfoModelResult.getData());
                            TextbookDao.getInstance(context)
                                    .saveDataCache("cache_vip_info", json);
                        }
                        return vipInfoModelResult;
                    }
                })
                .map(new ResultFunction<>());
    }

    /**
     * The market name and the screenshot body go in one upload. The reply's data becomes a
     * MarketPraiseModel.
     */
    @Override
    public Flowable<MarketPraiseModel> uploadPraiseScreenshot(String market, RequestBody image) {
        return HttpManager.getInstance().getApiService()
                .uploadPraiseScreenshot(market, image)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<MarketPraiseGuideModel> getMarketPraiseGuide() {
        return HttpManager.getInstance().getApiService()
                .getMarketPraiseGuide()
                .map(new ResultFunction<>());
    }

    /**
     * url and mode go to the free-url endpoint. The reply unwraps to an AuthUrl, the same type
     * getPayUrl emits.
     */
    @Override
    public Flowable<AuthUrl> getAuthLink(String url, String mode) {
        return HttpManager.getInstance().getApiService()
                .getFreeUrl(url, mode)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<Long> deleteListenerBookByIds(String publishingId, String bookId) {
        return null;
    }

    @Override
    public Flowable<List<WordModel>> searchWords(String bookId, String studyResource, String term, String lessonType) {
        return null;
    }

    /**
     * Result<Integer> is passed on still wrapped, so the caller sees the code beside the number.
     */
    @Override
    public Flowable<Result<Integer>> getDailyTask() {
        return HttpManager.getInstance().getApiService()
                .getDailyTask();
    }

    /**
     * ssoFlag, action and the book ids are sent together to the unlockBookFree endpoint. The reply
     * unwraps to the updated UserBook.
     */
    @Override
    public Flowable<UserBook> updateUserBook(String ssoFlag, int action, List<String> books) {
        return HttpManager.getInstance()
                .getApiService()
                .unlockBookFree(ssoFlag, action, books)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<UserCenterConfigModel> getUserCenterConfig() {
        return HttpManager.getInstance()
                .getApiService()
                .getUserCenterConfig()
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<AdModel>> getAds() {
        return HttpManager.getInstance().getApiService()
                .getAds()
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<SearchResultModel>> getLatestStudyHistory() {
        return HttpManager.getInstance().getApiService()
                .getLatestStudyHistory()
                .map(new ResultFunction<>());
    }

    /**
     * The refresh flag is not read; only gradeId is sent.
     */
    @Override
    public Flowable<HomeConfigModel> getHomeConfig(boolean refresh, String gradeId) {
        return HttpManager.getInstance().getApiService()
                .getHomeConfig(gradeId)
                .map(new Function<Result<HomeConfigModel>, Result<HomeConfigModel>>() {
                    @Override
                    public Result<HomeConfigModel> apply(Result<HomeConfigModel> homeConfigModelResult) throws Exception {
                        // Saved under the single key cache_home_config. A reply for one gradeId
                        // therefore replaces the copy saved for another, even though gradeId is
                        // sent.
                        if (homeConfigModelResult.getCode() == 200) {
                            String json = new Gson().toJson(homeConfigModelResult.getData());
                            TextbookDao.getInstance(context)
                                    .saveDataCache("cache_home_config", json);
                        }
                        return homeConfigModelResult;
                    }
                })
                .map(new ResultFunction<>());
    }

    /**
     * No code test is made here. Any reply whose data holds a video config saves it through
     * saveVideoApiConfig, the same store that getVideoApiConfig writes. Whichever of the two
     * replies lands last sets the saved value.
     */
    @Override
    public Flowable<SystemConfigModel> getSystemConfig() {
        return HttpManager.getInstance().getApiService()
                .getSystemConfig()
                .map(new Function<Result<SystemConfigModel>, Result<SystemConfigModel>>() {
                    @Override
                    public Result<SystemConfigModel> apply(@NonNull Result<SystemConfigModel> systemConfigModelResult) throws Exception {
                        SystemConfigModel data = systemConfigModelResult.getData();
                        // data is null-checked first, so a reply with no data skips the save.
                        // Calling getVideoConfig on null would throw inside map and end the
                        // Flowable with an error.
                        VideoApiConfigModel videoConfig = data == null ? null : data.getVideoConfig();
                        if (videoConfig != null) {
                            String json = new Gson().toJson(videoConfig);
                            TextbookDao.getInstance(context).saveVideoApiConfig(json);
                        }
                        return systemConfigModelResult;
                    }
                })
                .map(new ResultFunction<>());
    }

    /**
     * The wrapper is kept so the caller can read both the code and the UserBean from the token
     * login.
     */
    @Override
    public Flowable<Result<UserBean>> oauthLogin(String token) {
        return HttpManager.getInstance()
                .getApiService()
                .oauthLogin(token);
    }

    /**
     * Calls the textbook search endpoint, so items come back as Book. searchBooks asks a different
     * endpoint and gets SearchResultModel items for the same keyword and page.
     */
    @Override
    public Flowable<List<Book>> searchTextbooks(String keyword, int pageNo) {
        return HttpManager.getInstance()
                .getApiService()
                .searchTextbooks(keyword, pageNo)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<SentenceModel>> searchSentences(String bookId, String term) {
        return null;
    }

    /**
     * Phone number and SMS code are sent as given. The UserBean comes from the reply's data.
     */
    @Override
    public Flowable<UserBean> quickLogin(String phoneNumber, String smsCode) {
        return HttpManager.getInstance()
                .getApiService()
                .quickLogin(phoneNumber, smsCode)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<ProductionDetail> getProductionDetail(String productionId) {
        return HttpManager.getInstance().getApiService()
                .getProductionDetail(productionId)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<Result> logoutDevice(String mode) {
        return HttpManager.getInstance().getApiService()
                .getOrderResult(mode);
    }

    /**
     * Takes no argument and asks the hot-words endpoint for the whole list.
     */
    @Override
    public Flowable<List<HotWordModel>> getTrendingWords() {
        return HttpManager.getInstance().getApiService()
                .getHotWords()
                .map(new ResultFunction<>());
    }

    /**
     * The timestamp string is forwarded unchanged. The Result<String> reaches the caller still
     * wrapped.
     */
    @Override
    public Flowable<Result<String>> deleteMessage(String type, String recentlyMessageCreateAt) {
        return HttpManager.getInstance()
                .getApiService()
                .deleteMessage(type, recentlyMessageCreateAt);
    }

    /**
     * Sends the publishing id, the book id and the collect flag as given. The reply unwraps to its
     * Boolean.
     */
    @Override
    public Flowable<Boolean> setCollectByPublishing(String publishingId, String bookId, boolean collect) {
        return HttpManager.getInstance()
                .getApiService()
                .setCollectByPublishing(publishingId, bookId, collect)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<ChineseModel> getChineseWord(String word) {
        return HttpManager.getInstance().getApiService()
                .lookupChineseWord(word)
                .map(new ResultFunction<>());
    }

    /**
     * Both this method and getBookProgress call getUserBook with the same unwrap step, so for one
     * bookId they emit the same UserBook.
     */
    @Override
    public Flowable<UserBook> getUserBookById(String bookId) {
        return HttpManager.getInstance().getApiService()
                .getUserBook(bookId)
                .map(new ResultFunction<>());
    }

    /**
     * The phone number, code and smsType are sent together. The reply unwraps to its Boolean data.
     */
    @Override
    public Flowable<Boolean> verifySmsCode(String phoneNumber, String smsCode, String smsType) {
        return HttpManager.getInstance()
                .getApiService()
                .checkSmsCode(phoneNumber, smsCode, smsType)
                .map(new ResultFunction<>());
    }

    /**
     * Calls searchAll, so each item is a SearchResultModel rather than a Book.
     */
    @Override
    public Flowable<List<SearchResultModel>> searchBooks(String keyword, int pageNo) {
        return HttpManager.getInstance()
                .getApiService()
                .searchAll(keyword, pageNo)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<LessonModel>> getLessonsByBook(String bookId, String ssoFlag) {
        return null;
    }

    @Override
    public Flowable<Book> deleteListenerBook(Book book) {
        return null;
    }

    /**
     * Returns the raw Result, so the caller checks the code to learn whether the SMS went out.
     */
    @Override
    public Flowable<Result> sendSms(String phoneNumber, String type, int channel) {
        return HttpManager.getInstance()
                .getApiService()
                .sendSms(phoneNumber, type, channel);
    }

    @Override
    public Flowable<List<HotWordModel>> getHotWordsByCategory(String category) {
        return null;
    }

    /**
     * The caller builds the request body. The reply unwraps to a String.
     */
    @Override
    public Flowable<String> uploadStudyHistory(RequestBody requestBody) {
        return HttpManager.getInstance()
                .getApiService()
                .updateStudyHistory(requestBody)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<UserBean> updateUserProfile(RequestBody requestBody) {
        return HttpManager.getInstance().getApiService()
                .modifyUserInfo(requestBody)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<Result> logout() {
        return HttpManager.getInstance().getApiService()
                .logout();
    }

    @Override
    public Flowable<List<Book>> getCollectList(int pageNo) {
        return HttpManager.getInstance().getApiService()
                .getCollectList(pageNo)
                .map(new ResultFunction<>());
    }

    /**
     * forceRefresh is not read, and every call goes to the network. A 200 reply overwrites
     * cache_message_type before ResultFunction unwraps it.
     */
    @Override
    public Flowable<List<MessageTypeModel>> getMessageTypes(boolean forceRefresh) {
        return HttpManager.getInstance()
                .getApiService()
                .getMessageTypes()
                .map(new Function<Result<List<MessageTypeModel>>, Result<List<MessageTypeModel>>>() {
                    @Override
                    public Result<List<MessageTypeModel>> apply(Result<List<MessageTypeModel>> listResult) throws Exception {
                        if (listResult.getCode() == 200) {
                            String json = new Gson().toJson(listResult.getData());
                            TextbookDao.getInstance(context).saveDataCache("cache_message_type", json);
                        }
                        return listResult;
                    }
                })
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<Result<WXOpenCustomerServiceInfo>> getCustomerServiceInfo() {
        return HttpManager.getInstance()
                .getApiService()
                .getWxCustomerServiceInfo();
    }

    /**
     * Forwards type, the last delete timestamp and pageNo in that order. The messages are not
     * cached.
     */
    @Override
    public Flowable<List<MessageModel>> getMessages(String type, String lastDeleteMessageCreateAt, int pageNo) {
        return HttpManager.getInstance()
                .getApiService()
                .getMessageCenter(type, lastDeleteMessageCreateAt, pageNo)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<SystemMessageModel>> getSystemMessages(int pageNo) {
        return HttpManager.getInstance()
                .getApiService()
                .getSystemMessages(pageNo)
                .map(new ResultFunction<>());
    }

    /**
     * fromComment is not sent; only userId, bookId and publishingId reach the request.
     */
    @Override
    public Flowable<Book> deleteStudyHistory(boolean fromComment, String userId, String bookId, String publishingId) {
        // The three ids are sent in the order userId, bookId, publishingId. The reply unwraps to a
        // Book.
        return HttpManager.getInstance()
                .getApiService()
                .deleteStudyHistory(userId, bookId, publishingId)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<Book>> getAllBooks() {
        return null;
    }

    /**
     * The same getUserBook call as getUserBookById, under a name used for reading progress.
     */
    @Override
    public Flowable<UserBook> getBookProgress(String bookId) {
        return HttpManager.getInstance().getApiService()
                .getUserBook(bookId)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<UserBean> loginWithTicket(String mode, int ssoFlag) {
        return HttpManager.getInstance().getApiService()
                .unlockVipFree(mode, ssoFlag)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<UserBean> bindPhone(String token, String phoneNumber, String smsCode, String password) {
        return HttpManager.getInstance().getApiService()
                .bindPhone(token, phoneNumber, smsCode, password)
                .map(new ResultFunction<>());
    }

    /**
     * fromComment is not read. The connectivity check runs when this method is called, not on
     * subscribe. A Flowable built offline reads the cache even if the network is back by the time
     * it is subscribed, and one built online still calls the API if the network has since dropped.
     */
    @Override
    public Flowable<List<Book>> getBooksOnShelf(boolean fromComment, int pageNo) {

        if (NetworkUtils.isConnected(SPUtils.getApp())) {
            return HttpManager.getInstance().getApiService()
                    .getBooksOnShelf(pageNo)
                    .map(new Function<Result<List<Book>>, List<Book>>() {
                        @Override
                        public List<Book> apply(Result<List<Book>> restulst) throws Exception {
                            List<Book> result = restulst.getData();
                            // Only a non-empty page is cached, so an empty or null page never
                            // wipes the offline copy. Each page overwrites the single key
                            // "cache_my_bookshelf". The offline list is therefore the last
                            // non-empty page fetched: after pages 1 and 2, it holds
                            // page 2 only.
                            if (result != null && !result.isEmpty()) {

                                TextbookDao.getInstance(SPUtils.getApp())
                                        .saveDataCache("cache_my_bookshelf", new Gson().toJson(result));
                            } else {
                                // RxJava 2 rejects null from a map function, so null data would
                                // end the stream with an error. An empty list is emitted instead,
                                // for a null page as well as an empty one.
                                result = new ArrayList<>();
                            }
                            return result;
                        }
                    });
        } else {
            // 无网络时读取本地缓存的书架
            return Flowable.create(new FlowableOnSubscribe<List<Book>>() {
                @Override
                public void subscribe(@NonNull FlowableEmitter<List<Book>> emitter) throws Exception {
                    // Flowable.create defers the cache read until each subscription, so the disk
                    // work runs on the scheduler the subscriber picks. BUFFER holds the single
                    // list until downstream requests it.
                    try {
                        String cache = TextbookDao.getInstance(SPUtils.getApp())
                                .getDataCache("cache_my_bookshelf");
                        // The TypeToken subclass keeps List<Book> at runtime. With List.class
                        // alone, Gson would build maps, not Book objects.
                        Type listType = new BookListTypeToken(RemoteDataSource.this).getType();

                        // Gson returns null for null or empty text, so a missing cache falls to
                        // the empty-list branch instead of failing.
                        List<Book> bookList = new Gson().fromJson(cache, listType);
                        if (bookList == null || bookList.isEmpty()) {
                            emitter.onNext(new ArrayList<>());
                        } else {
                            emitter.onNext(bookList);
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a DAO failure reaches subscribers as an error signal,
                        // not as an exception thrown from subscribe.
                        emitter.onError(e);
                    } finally {
                        emitter.onComplete();
                    }
                }
            }, BackpressureStrategy.BUFFER);
        }
    }

    @Override
    public Flowable<Book> loadBook(String bookId) {
        return HttpManager.getInstance().getApiService()
                .loadBook(bookId)
                .map(new ResultFunction<>());
    }

    /**
     * Sends the seven order fields, including insIds, and emits the String data as it is. Any
     * parsing of that String is left to the subscriber.
     */
    @Override
    public Flowable<String> createOrder(String productId, String channel,
                                        String openId, String ssoFlag, int viewType, String orderChannel, List<String> insIds) {
        return HttpManager.getInstance()
                .getApiService()
                .getOrderInfo(productId, channel, openId, ssoFlag, viewType, orderChannel, insIds)
                .map(new ResultFunction<>());
    }

    /**
     * The collect flag is sent as given. removeFromBookshelf reuses this same endpoint with
     * collect fixed to false.
     */
    @Override
    public Flowable<Boolean> addToBookshelf(String publishingId, String bookId, boolean collect) {
        return HttpManager.getInstance().getApiService()
                .addToBookshelf(publishingId, bookId, collect)
                .map(new ResultFunction<>());
    }

    /**
     * fromComment is not read. Every call fetches the filters from the network, and nothing is
     * cached.
     */
    @Override
    public Flowable<List<FilterModel>> getFilters(boolean fromComment) {
        return HttpManager.getInstance().getApiService()
                .getFilters()
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<Result<UserBean>> thirdPartyLogin(String type, String code) {
        return HttpManager.getInstance().getApiService()
                .thirdPartyLogin(type, code);
    }

    @Override
    public Flowable<EnglishModel> getEnglishWord(String word) {
        return HttpManager.getInstance()
                .getApiService()
                .lookupEnglishWord(word)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<Boolean> modifyPassword(String phoneNumber, String smsCode, String password) {
        return HttpManager.getInstance()
                .getApiService()
                .modifyPassword(phoneNumber, smsCode, password)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<VipDetailModel> getVipDetail() {
        return HttpManager.getInstance()
                .getApiService()
                .getVipList()
                .map(new Function<Result<VipDetailModel>, Result<VipDetailModel>>() {
                    @Override
                    public Result<VipDetailModel> apply(Result<VipDetailModel> vipDetailModelResult) throws Exception {
                        // A 200 reply is saved under cache_vip_detail before ResultFunction
                        // unwraps it. Other codes leave the earlier copy in place.
                        if (vipDetailModelResult.getCode() == 200) {
                            String json = new Gson().toJson(vipDetailModelResult.getData());
                            TextbookDao.getInstance(context)
                                    .saveDataCache("cache_vip_detail", json);
                        }
                        return vipDetailModelResult;
                    }
                })
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<NewVersionModel> getNewVersion() {
        return HttpManager.getInstance().getApiService()
                .getNewVersion()
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<PointTrackModel>> getPointTracks(int pageNo) {
        return HttpManager.getInstance()
                .getApiService()
                .getPointDetails(pageNo)
                .map(new ResultFunction<>());
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty. Only a shareCode with content selects
     * the endpoint that takes a token. Otherwise the plain email registration is called with three
     * arguments.
     */
    @Override
    public Flowable<UserBean> register(String phoneNumber, String smsCode, String password, String shareCode) {

        if (!TextUtils.isEmpty(shareCode)) {
            return HttpManager.getInstance().getApiService()
                    .registerWithShareCode(phoneNumber, smsCode, password, shareCode)
                    .map(new ResultFunction<>());
        } else {
            return HttpManager.getInstance().getApiService()
                    .registerByPhone(phoneNumber, smsCode, password)
                    .map(new ResultFunction<>());
        }
    }

    /**
     * userId is not sent. The request is addToBookshelf's with collect set to false, so both share
     * one endpoint and one Boolean reply.
     */
    @Override
    public Flowable<Boolean> removeFromBookshelf(String userId, String publishingId, String bookId) {
        return HttpManager.getInstance().getApiService()
                .addToBookshelf(publishingId, bookId, false)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<BannerModel>> getBanners() {
        return HttpManager.getInstance()
                .getApiService()
                .getBanners()
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<VideoApiConfigModel> getVideoApiConfig() {
        return HttpManager.getInstance().getApiService()
                .getVideoApiConfig()
                .map(new Function<Result<VideoApiConfigModel>, Result<VideoApiConfigModel>>() {
                    @Override
                    public Result<VideoApiConfigModel> apply(Result<VideoApiConfigModel> configModelResult) throws Exception {
                        VideoApiConfigModel data = configModelResult.getData();
                        // Saves whenever data is non-null, with no code test. It writes the same
                        // video config store that getSystemConfig fills.
                        if (data != null) {
                            String json = new Gson().toJson(data);
                            TextbookDao.getInstance(context).saveVideoApiConfig(json);
                        }
                        return configModelResult;
                    }
                })
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<Result> logoutAccount(String smsCode) {
        return HttpManager.getInstance().getApiService()
                .logoutAccount(smsCode);
    }

    /**
     * Here ResultFunction runs first and the cache step second, because saveBookList takes the
     * bare list. This step therefore sees no response code.
     */
    @Override
    public Flowable<List<Book>> getBooksByFilter(int pageNo, String publishingId, String gradeId, String subjectId) {
        return HttpManager.getInstance()
                .getApiService()
                .getBooks(pageNo, publishingId, gradeId, subjectId)
                .map(new ResultFunction<>())
                .map(new Function<List<Book>, List<Book>>() {
                    @Override
                    public List<Book> apply(List<Book> list) throws Exception {
                        // The flag is true only for pageNo 1, so the DAO can tell the first page
                        // from later ones. For example, pageNo 1 passes true and pageNo 2 passes
                        // false.
                        TextbookDao.getInstance(context).saveBookList(list, pageNo == 1);
                        return list;
                    }
                });
    }

    @Override
    public Flowable<Book> getBookInfo(String publishingId, String bookId) {
        return HttpManager.getInstance()
                .getApiService()
                .getBookInfo(publishingId, bookId)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<AudioModel> deleteAudio(AudioModel audio) {
        return null;
    }

    @Override
    public Flowable<List<LessonModel>> getLessonsByUnit(String bookId, String unitId, String term, String keyword) {
        return null;
    }

    /**
     * Sends no arguments. The Boolean data of the reply is emitted.
     */
    @Override
    public Flowable<Boolean> signToday() {
        return HttpManager.getInstance().getApiService()
                .signToday()
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<Bitmap> getPageImage(String bookId, String publishingId, int pageNo) {
        return null;
    }

    /**
     * lastClosePage travels with the user, book and publishing ids as separate fields, while
     * uploadStudyHistory sends a prebuilt body. Both unwrap to a String.
     */
    @Override
    public Flowable<String> saveStudyHistory(String userId, String bookId, String publishingId, int lastClosePage) {
        return HttpManager.getInstance().getApiService()
                .saveStudyHistory(userId, bookId, publishingId, lastClosePage)
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<Book>> getDownloadedBooks() {
        return null;
    }

    /**
     * content and contacts go as separate fields beside the image body. The raw Result is handed
     * to the caller.
     */
    @Override
    public Flowable<Result> submitFeedbackWithImage(String content, String contacts, RequestBody image) {
        return HttpManager.getInstance().getApiService()
                .submitFeedbackWithImage(content, contacts, image);
    }

    @Override
    public Flowable<Long> saveAudioList(List<AudioModel> audios) {
        return null;
    }

    /**
     * orderNo and status are sent as given. The reply unwraps to an AuthUrl.
     */
    @Override
    public Flowable<AuthUrl> getPayUrl(String orderNo, String status) {
        return HttpManager.getInstance().getApiService()
                .getPayUrl(orderNo, status)
                .map(new ResultFunction<>());
    }

    /**
     * The wrapper is kept, so the caller gets the code along with the updated UserBean after the
     * avatar upload.
     */
    @Override
    public Flowable<Result<UserBean>> uploadAvatar(RequestBody avatar) {
        return HttpManager.getInstance().getApiService()
                .uploadAvatar(avatar);
    }

    @Override
    public Flowable<List<Book>> getFreeBooks() {
        return null;
    }

    @Override
    public Flowable<List<SentenceModel>> getSentencesByPage(String bookId, String unitId, int offset) {
        return null;
    }

    @Override
    public Flowable<Long> saveBooks(List<Book> books) {
        return null;
    }

    /**
     * userId is not sent; only bookId reaches the request.
     */
    @Override
    public Flowable<Boolean> deleteScannedBook(String userId, String bookId) {
        // Only bookId is forwarded. The reply's Boolean data is emitted.
        return HttpManager.getInstance().getApiService()
                .deleteScannedBook(bookId)
                .map(new ResultFunction<>());
    }
}
