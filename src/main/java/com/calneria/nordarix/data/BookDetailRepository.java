/*
 * Routes each BookDetailDataSource call to a remote or a local data source, both created once by
 * the private constructor of a lazily built singleton. Most methods hand their arguments straight
 * to the remote source and return its Flowable unchanged. Bookshelf, study history, message types,
 * filters, VIP info and the config loads pick a source from a boolean flag, the user id or network
 * availability checked at call time. Only two methods do extra work here: deleting a bookshelf
 * book first calls a database helper, and the remote filter load saves each received list through
 * another database helper.
 */
package com.calneria.nordarix.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.local.BookDetailLocalDataSource;
import com.calneria.nordarix.data.remote.BookDetailRemoteDataSource;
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
import com.calneria.nordarix.util.NetworkUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.RequestBody;

/**
 * Concrete implementation to load book detail from the data sources.
 * <p>
 * 管理 BookDetailRemoteDataSource、BookDetailLocalDataSource
 */

public class BookDetailRepository implements BookDetailDataSource {

    /**
     * Remote source, typed as the shared interface; most methods delegate here, including
     * everything that reaches the server, payment and account endpoints.
     */
    private final BookDetailDataSource mBookDetailRemoteDataSource;
    /**
     * Local source; it serves the audio and listener lists, book pages, sentences, lessons, words
     * and search history, and the offline side of every flag-based choice.
     */
    private final BookDetailDataSource mBookDetailLocalDataSource;
    /**
     * Null until the first getInstance call; after that, every call returns this same object for
     * the life of the process.
     */
    private static BookDetailRepository INSTANCE = null;
    /**
     * Holds the application context; in this class it is read only inside loadFilterList, to reach
     * the database helper that stores remote filters.
     */
    private final Context mContext;

    /**
     * 根据给定的 context 创建远程和本地两个数据源，构造函数是 private 的，只能通过 static 的 getInstance 方法来获取对象
     */
    private BookDetailRepository(Context context) {
        // Both sources receive the same application context passed in by getInstance, so neither
        // can keep an Activity alive through this repository.
        mContext = context;
        mBookDetailRemoteDataSource = BookDetailRemoteDataSource.getInstance(context);
        mBookDetailLocalDataSource = BookDetailLocalDataSource.getInstance(context);
    }

    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @return the {@link BookDetailRepository} instance
     */
    public static BookDetailRepository getInstance(Context context) {
        // The outer check skips locking once the instance exists. The inner check stops a thread
        // that waited on the lock from building a second repository after another thread has
        // already built one.
        if (INSTANCE == null) {
            synchronized (BookDetailRepository.class) {
                if (INSTANCE == null) {
                    // The context is only used on this first call, and later calls ignore their
                    // argument. A null context on the first call throws here, because
                    // getApplicationContext is called on it.
                    INSTANCE = new BookDetailRepository(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 从本地数据库中删除书架上的指定书籍，再转发给远程数据源删除
     */
    @Override
    public Flowable<Boolean> deleteBookFromBookshelf(String userId, String publishingId, String bookId) {
        // The database delete runs at once, when the method is called and before anyone
        // subscribes. The row is therefore gone even if the returned Flowable is never subscribed
        // or the remote delete fails.
        BooksDBOpenHelper.getInstance().deleteBookFromBookshelf(userId, publishingId, bookId);
        return mBookDetailRemoteDataSource.deleteBookFromBookshelf(userId, publishingId, bookId);
    }

    /**
     * Goes to the remote source only; unlike deleteBookFromBookshelf, no local database call is
     * made here when adding or removing a book.
     */
    @Override
    public Flowable<Boolean> updateBookshelf(String publishingId, String bookId, boolean add) {
        return mBookDetailRemoteDataSource.updateBookshelf(publishingId, bookId, add);
    }

    @Override
    public Flowable<List<Book>> loadBookshelf(boolean remote, int pageNo) {
        // The flag picks the source and is then passed on as the literal that matches the branch,
        // so each source always sees its own mode: true for remote, false for local.
        if (remote) {
            return mBookDetailRemoteDataSource.loadBookshelf(true, pageNo);
        } else {
            return mBookDetailLocalDataSource.loadBookshelf(false, pageNo);
        }
    }

    @Override
    public Flowable<List<Book>> searchTextbook(String keyword, int pageNo) {
        return mBookDetailRemoteDataSource.searchTextbook(keyword, pageNo);
    }

    @Override
    public Flowable<Result> closeAccount(String smsCode) {
        return mBookDetailRemoteDataSource.closeAccount(smsCode);
    }

    @Override
    public Flowable<Book> loadBook(String productionId) {
        return mBookDetailRemoteDataSource.loadBook(productionId);
    }

    @Override
    public Flowable<List<SearchResultModel>> search(String keyword, int pageNo) {
        return mBookDetailRemoteDataSource.search(keyword, pageNo);
    }

    /**
     * Reads history from the local source only; the hot-word list below, by contrast, comes from
     * the remote source.
     */
    @Override
    public Flowable<List<HotWordModel>> loadSearchHistory(String type) {
        return mBookDetailLocalDataSource.loadSearchHistory(type);
    }

    @Override
    public Flowable<List<HotWordModel>> loadHotWord() {
        return mBookDetailRemoteDataSource.loadHotWord();
    }

    @Override
    public Flowable<VideoApiConfigModel> loadVideoApiConfig() {
        return mBookDetailRemoteDataSource.loadVideoApiConfig();
    }

    /**
     * The audio list and the listener book list, from here through loadListenerBookList, live only
     * in the local source; none of these methods calls the remote one.
     */
    @Override
    public Flowable<AudioModel> deleteAudioFromAudioList(AudioModel audioModel) {
        return mBookDetailLocalDataSource.deleteAudioFromAudioList(audioModel);
    }

    @Override
    public Flowable<Long> deleteBookFromAudioList(String publishingId, String bookId) {
        return mBookDetailLocalDataSource.deleteBookFromAudioList(publishingId, bookId);
    }

    @Override
    public Flowable<List<Book>> loadBookListWithAudio() {
        return mBookDetailLocalDataSource.loadBookListWithAudio();
    }

    @Override
    public Flowable<Book> deleteListenerBook(Book book) {
        return mBookDetailLocalDataSource.deleteListenerBook(book);
    }

    @Override
    public Flowable<Long> saveAudioList(List<AudioModel> audioModelList) {
        return mBookDetailLocalDataSource.saveAudioList(audioModelList);
    }

    @Override
    public Flowable<Long> saveListenerBookList(List<Book> bookList) {
        return mBookDetailLocalDataSource.saveListenerBookList(bookList);
    }

    @Override
    public Flowable<List<Book>> loadListenerBookList() {
        return mBookDetailLocalDataSource.loadListenerBookList();
    }

    @Override
    public Flowable<SystemConfigModel> loadSystemConfig() {
        return mBookDetailRemoteDataSource.loadSystemConfig();
    }

    @Override
    public Flowable<NewVersionModel> loadNewVersion() {
        return mBookDetailRemoteDataSource.loadNewVersion();
    }

    @Override
    public Flowable<Result<WXOpenCustomerServiceInfo>> loadWXOpenCustomerServiceInfo() {
        return mBookDetailRemoteDataSource.loadWXOpenCustomerServiceInfo();
    }

    @Override
    public Flowable<UserCenterConfigModel> loadUserCenterConfig() {
        return mBookDetailRemoteDataSource.loadUserCenterConfig();
    }

    @Override
    public Flowable<List<SystemMessageModel>> loadMessageList(int pageNo) {
        return mBookDetailRemoteDataSource.loadMessageList(pageNo);
    }

    @Override
    public Flowable<List<MessageModel>> loadMessageList(String type, String lastDeleteMessageCreateAt, int pageNo) {
        return mBookDetailRemoteDataSource.loadMessageList(type, lastDeleteMessageCreateAt, pageNo);
    }

    /**
     * Passes the flag itself on; inside each branch its value equals the branch taken, just as
     * loadBookshelf does with literals.
     */
    @Override
    public Flowable<List<MessageTypeModel>> loadMessageTypeList(boolean remote) {
        if (remote) {
            return mBookDetailRemoteDataSource.loadMessageTypeList(remote);
        } else {
            return mBookDetailLocalDataSource.loadMessageTypeList(remote);
        }
    }

    @Override
    public Flowable<Result<String>> deleteMessage(String type, String lastRecentlyMessageCreateAt) {
        return mBookDetailRemoteDataSource.deleteMessage(type, lastRecentlyMessageCreateAt);
    }

    @Override
    public Flowable<List<BannerModel>> loadBannerList() {
        return mBookDetailRemoteDataSource.loadBannerList();
    }

    @Override
    public Flowable<List<FilterModel>> loadFilterList(boolean isRemote) {
        if (isRemote) {
            // On the remote path each emitted list passes through this map before it reaches
            // subscribers, so a list is written to the database before the caller sees it.
            return mBookDetailRemoteDataSource.loadFilterList(true).map(new Function<List<FilterModel>, List<FilterModel>>() {
                // The database helper is named by its full package because the simple name
                // BooksDBOpenHelper already refers to the imported class used in
                // deleteBookFromBookshelf. The insert runs on whatever thread the remote Flowable
                // emits on, and an exception from it reaches subscribers as an error instead of
                // the list.
                @Override
                public List<FilterModel> apply(List<FilterModel> filterModels) throws Exception {
                    // 将远程获取的筛选条件保存到本地数据库
                    com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).insetFilterList(filterModels);
                    // The same list object is passed downstream unchanged; the map exists only for
                    // the side effect of saving it.
                    return filterModels;
                }
            });
        } else {
            // The offline path returns whatever the local source holds, for example lists saved by
            // earlier remote loads above.
            return mBookDetailLocalDataSource.loadFilterList(false);
        }
    }

    @Override
    public Flowable<List<Book>> loadBookListFromLocal() {
        return mBookDetailLocalDataSource.loadBookListFromLocal();
    }

    /**
     * Both loadBookList overloads go to the remote source; the locally held book lists come from
     * loadBookListFromLocal and loadDownloadBooks instead.
     */
    @Override
    public Flowable<List<Book>> loadBookList(int pageNo, String publishingId, String gradeId, String subjectId) {
        return mBookDetailRemoteDataSource.loadBookList(pageNo, publishingId, gradeId, subjectId);
    }

    @Override
    public Flowable<List<Book>> loadBookList(String userId, int pageNo) {
        return mBookDetailRemoteDataSource.loadBookList(userId, pageNo);
    }

    @Override
    public Flowable<List<Book>> loadDownloadBooks() {
        return mBookDetailLocalDataSource.loadDownloadBooks();
    }

    @Override
    public Flowable<List<Book>> loadStudyHistory(boolean isRemote) {
        // Same flag routing as loadBookshelf: true reads the remote history, false the local one,
        // and the literal passed on matches the branch.
        if (isRemote) {
            return mBookDetailRemoteDataSource.loadStudyHistory(true);
        } else {
            return mBookDetailLocalDataSource.loadStudyHistory(false);
        }
    }

    @Override
    public Flowable<List<SearchResultModel>> loadStudyHistoryTop3() {
        return mBookDetailRemoteDataSource.loadStudyHistoryTop3();
    }

    @Override
    public Flowable<String> uploadStudyHistory(String userId, String bookId, String publishingId, int lastClosePage) {
        return mBookDetailRemoteDataSource.uploadStudyHistory(userId, bookId, publishingId, lastClosePage);
    }

    @Override
    public Flowable<Book> deleteStudyHistory(boolean isRemote, String userId, String bookId, String publishingId) {
        // An id equal to "unknown" always goes to the local source, whatever isRemote says.
        // Example: ("unknown", true) goes local, ("42", true) goes remote, ("42", false) goes
        // local. A null userId throws here, because equals is called on it.
        if (userId.equals("unknown")) {
            return mBookDetailLocalDataSource.deleteStudyHistory(isRemote, userId, bookId, publishingId);
        } else if (isRemote) {
            return mBookDetailRemoteDataSource.deleteStudyHistory(isRemote, userId, bookId, publishingId);
        } else {
            return mBookDetailLocalDataSource.deleteStudyHistory(isRemote, userId, bookId, publishingId);
        }
    }

    /**
     * Overload taking a ready-built request body; like the four-argument form, it goes only to the
     * remote source.
     */
    @Override
    public Flowable<String> uploadStudyHistory(RequestBody body) {
        return mBookDetailRemoteDataSource.uploadStudyHistory(body);
    }

    /**
     * Page bitmaps come only from the local source; nothing here fetches a missing page from the
     * server.
     */
    @Override
    public Flowable<Bitmap> loadBookPage(final String publishingId, final String bookId, final int pageNo) {
        return mBookDetailLocalDataSource.loadBookPage(publishingId, bookId, pageNo);
    }

    /**
     * Sentences, lessons and word lists, from here through loadWordList, are read only from the
     * local source, with all id arguments passed unchanged.
     */
    @Override
    public Flowable<List<SentenceModel>> loadSentenceList(String publishingId, String bookId) {
        return mBookDetailLocalDataSource.loadSentenceList(publishingId, bookId);
    }

    @Override
    public Flowable<List<SentenceModel>> loadSentenceList(String publishingId, String bookId, int pageNo) {
        return mBookDetailLocalDataSource.loadSentenceList(publishingId, bookId, pageNo);
    }

    @Override
    public Flowable<List<SentenceModel>> loadSentenceListOfLesson(String publishingId, String bookId, String lessonId) {
        return mBookDetailLocalDataSource.loadSentenceListOfLesson(publishingId, bookId, lessonId);
    }

    @Override
    public Flowable<List<LessonModel>> loadLessonList(String publishingId, String bookId) {
        return mBookDetailLocalDataSource.loadLessonList(publishingId, bookId);
    }

    @Override
    public Flowable<List<LessonModel>> loadLessonList(String publishingId, String bookId, String kindId) {
        return mBookDetailLocalDataSource.loadLessonList(publishingId, bookId, kindId);
    }

    @Override
    public Flowable<List<LessonModel>> loadLessonListWithWordSize(String publishingId, String bookId, String subjectId, String kindId) {
        return mBookDetailLocalDataSource.loadLessonListWithWordSize(publishingId, bookId, subjectId, kindId);
    }

    @Override
    public Flowable<List<WordModel>> loadWordList(String publishingId, String bookId, String subjectId, String lessonId) {
        return mBookDetailLocalDataSource.loadWordList(publishingId, bookId, subjectId, lessonId);
    }

    /**
     * Free and paid URLs, ads, collect status, permissions, product info and order creation, from
     * here on, all go to the remote source.
     */
    @Override
    public Flowable<AuthUrl> loadFreeUrl(String publishingId, String bookId) {
        return mBookDetailRemoteDataSource.loadFreeUrl(publishingId, bookId);
    }

    @Override
    public Flowable<List<AdModel>> loadAllAd() {
        return mBookDetailRemoteDataSource.loadAllAd();
    }

    @Override
    public Flowable<Boolean> loadCollectStatus(String publishingId, String bookId) {
        return mBookDetailRemoteDataSource.loadCollectStatus(publishingId, bookId);
    }

    @Override
    public Flowable<AuthUrl> loadPayUrl(String publishingId, String bookId) {
        return mBookDetailRemoteDataSource.loadPayUrl(publishingId, bookId);
    }

    @Override
    public Flowable<UserBook> loadPermission(String productionId) {
        return mBookDetailRemoteDataSource.loadPermission(productionId);
    }

    @Override
    public Flowable<ProductionDetail> loadProductionInfo(String productionId) {
        return mBookDetailRemoteDataSource.loadProductionInfo(productionId);
    }

    /**
     * All arguments pass through unchanged; money travels as a string and points as an int, and
     * any checking of them is left to the remote source.
     */
    @Override
    public Flowable<String> loadOrderInfo(String userId, String productionId, String productionName, String money, int points, String payType, List<String> productionIds) {
        return mBookDetailRemoteDataSource.loadOrderInfo(userId, productionId, productionName, money, points, payType, productionIds);
    }

    @Override
    public Flowable<WeChatPayReq> loadWeChatOrderInfo(String userId, String productionId, String productionName, String money, int points, String payType, String tradeType, List<String> extraProductionIds) {
        return mBookDetailRemoteDataSource.loadWeChatOrderInfo(userId, productionId, productionName, money, points, payType, tradeType, extraProductionIds);
    }

    @Override
    public Flowable<UserBook> loadUserBook(String productionId) {
        return mBookDetailRemoteDataSource.loadUserBook(productionId);
    }

    /**
     * SMS, registration, login, password, binding and profile calls, from here through logout, go
     * only to the remote source, which returns user and result objects directly.
     */
    @Override
    public Flowable<Result> sendSms(String phoneNumber, String smsType) {
        return mBookDetailRemoteDataSource.sendSms(phoneNumber, smsType);
    }

    @Override
    public Flowable<UserBean> registerOrLogin(String phoneNumber, String smsCode, String password, String shareCode) {
        return mBookDetailRemoteDataSource.registerOrLogin(phoneNumber, smsCode, password, shareCode);
    }

    @Override
    public Flowable<UserBean> login(String phoneNumber, String password) {
        return mBookDetailRemoteDataSource.login(phoneNumber, password);
    }

    @Override
    public Flowable<Boolean> modifyPassword(String phoneNumber, String smsCode, String password) {
        return mBookDetailRemoteDataSource.modifyPassword(phoneNumber, smsCode, password);
    }

    @Override
    public Flowable<UserBean> quickLogin(String phoneNumber, String smsCode) {
        return mBookDetailRemoteDataSource.quickLogin(phoneNumber, smsCode);
    }

    @Override
    public Flowable<Boolean> checkoutSmsCode(String phoneNumber, String smsCode, String smsType) {
        return mBookDetailRemoteDataSource.checkoutSmsCode(phoneNumber, smsCode, smsType);
    }

    @Override
    public Flowable<UserBean> bindPhone(String token, String phoneNumber, String smsCode, String password) {
        return mBookDetailRemoteDataSource.bindPhone(token, phoneNumber, smsCode, password);
    }

    @Override
    public Flowable<Result<UserBean>> modifyUserInfo(RequestBody body) {
        return mBookDetailRemoteDataSource.modifyUserInfo(body);
    }

    @Override
    public Flowable<Result> uploadFeedback(RequestBody body) {
        return mBookDetailRemoteDataSource.uploadFeedback(body);
    }

    @Override
    public Flowable<Result> uploadFeedback(String content, String contacts, RequestBody imags) {
        return mBookDetailRemoteDataSource.uploadFeedback(content, contacts, imags);
    }

    @Override
    public Flowable<MarketPraiseModel> uploadPraiseScreenshot(String market, RequestBody imags) {
        return mBookDetailRemoteDataSource.uploadPraiseScreenshot(market, imags);
    }

    @Override
    public Flowable<MarketPraiseGuideModel> loadMarketPraise() {
        return mBookDetailRemoteDataSource.loadMarketPraise();
    }

    @Override
    public Flowable<UserBean> uploadAvatar(RequestBody body) {
        return mBookDetailRemoteDataSource.uploadAvatar(body);
    }

    @Override
    public Flowable<Result> logout() {
        return mBookDetailRemoteDataSource.logout();
    }

    /**
     * Both unlock calls forward the points count as given; the remote source decides whether the
     * unlock succeeds.
     */
    @Override
    public Flowable<UserBook> freeUnlockBook(String productionId, int points, List<String> extraProductionIds) {
        return mBookDetailRemoteDataSource.freeUnlockBook(productionId, points, extraProductionIds);
    }

    @Override
    public Flowable<UserBean> freeUnlockVip(String productionId, int points) {
        return mBookDetailRemoteDataSource.freeUnlockVip(productionId, points);
    }

    @Override
    public Flowable<ChineseModel> searchWord(String keyWord) {
        return mBookDetailRemoteDataSource.searchWord(keyWord);
    }

    @Override
    public Flowable<EnglishModel> searchEnglishWord(String keyWord) {
        return mBookDetailRemoteDataSource.searchEnglishWord(keyWord);
    }

    /**
     * Like loadSearchHistory, this reads only from the local source and takes the same type
     * argument.
     */
    @Override
    public Flowable<List<HotWordModel>> searchHistory(String type) {
        return mBookDetailLocalDataSource.searchHistory(type);
    }

    @Override
    public Flowable<Result<Integer>> dailyTask() {
        return mBookDetailRemoteDataSource.dailyTask();
    }

    @Override
    public Flowable<UserBean> syncUserInfo() {
        return mBookDetailRemoteDataSource.syncUserInfo();
    }

    @Override
    public Flowable<Boolean> signToday() {
        return mBookDetailRemoteDataSource.signToday();
    }

    @Override
    public Flowable<HomeConfigModel> loadHomeConfig(boolean forceUpdate, String gradeId) {
        // Network state is checked when the method is called, not when the Flowable is subscribed.
        // Online with forceUpdate goes remote; online without it goes local; offline always goes
        // local. So forceUpdate has an effect only when a network is available. The check uses
        // SPUtils.getApp() rather than the stored mContext.
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (forceUpdate) {
                return mBookDetailRemoteDataSource.loadHomeConfig(true, gradeId);
            } else {
                return mBookDetailLocalDataSource.loadHomeConfig(false, gradeId);
            }
        } else {
            return mBookDetailLocalDataSource.loadHomeConfig(false, gradeId);
        }
    }

    @Override
    public Flowable<List<GlobalConfigModel>> globalConfig(boolean forceUpdate, String type, String gradeId) {
        // Same three-way choice as loadHomeConfig: only the combination of network available and
        // forceUpdate reaches the remote source; type and gradeId pass through unchanged.
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (forceUpdate) {
                return mBookDetailRemoteDataSource.globalConfig(true, type, gradeId);
            } else {
                return mBookDetailLocalDataSource.globalConfig(false, type, gradeId);
            }
        } else {
            return mBookDetailLocalDataSource.globalConfig(false, type, gradeId);
        }
    }

    @Override
    public Flowable<List<PointTrackModel>> pointDetail(int pageNo) {
        return mBookDetailRemoteDataSource.pointDetail(pageNo);
    }

    @Override
    public Flowable<VipInfoModel> loadVipInfo(boolean isForceUpdate, String gradeId) {
        // Unlike the two config loads above, no network check is made here; the flag alone picks
        // the source, so a forced update goes remote even while offline.
        if (isForceUpdate) {
            return mBookDetailRemoteDataSource.loadVipInfo(isForceUpdate, gradeId);
        } else {
            return mBookDetailLocalDataSource.loadVipInfo(isForceUpdate, gradeId);
        }
    }

    @Override
    public Flowable<VipDetailModel> loadVipList() {
        // No flag here: network availability at call time is the only thing that chooses between
        // the remote and the local VIP list.
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            return mBookDetailRemoteDataSource.loadVipList();
        } else {
            return mBookDetailLocalDataSource.loadVipList();
        }
    }

    /**
     * The page number is passed unchanged; any paging rules belong to the remote source.
     */
    @Override
    public Flowable<List<OutClassArticleModel>> loadOutClassArticle(int pagNo) {
        return mBookDetailRemoteDataSource.loadOutClassArticle(pagNo);
    }

    @Override
    public Flowable<List<Book>> loadCollectBook(int pageNo) {
        return mBookDetailRemoteDataSource.loadCollectBook(pageNo);
    }

    @Override
    public Flowable<Result<UserBean>> thirdLogin(String type, String code) {
        return mBookDetailRemoteDataSource.thirdLogin(type, code);
    }

    @Override
    public Flowable<Result<UserBean>> oauthLogin(String token) {
        return mBookDetailRemoteDataSource.oauthLogin(token);
    }

    @Override
    public Flowable<Result> checkPayResult(String orderNo) {
        return mBookDetailRemoteDataSource.checkPayResult(orderNo);
    }

    /**
     * Collect and uncollect go only to the remote source; loadCollectBook above reads collected
     * books from the remote source as well.
     */
    @Override
    public Flowable<Boolean> updateCollectBook(String publishingId, String bookId, boolean collect) {
        return mBookDetailRemoteDataSource.updateCollectBook(publishingId, bookId, collect);
    }

    /**
     * Fetches book info remotely by publishing id and book id, whereas loadBook above looks a book
     * up by production id.
     */
    @Override
    public Flowable<Book> loadBookInfo(String publishingId, String bookId) {
        return mBookDetailRemoteDataSource.loadBookInfo(publishingId, bookId);
    }
}
