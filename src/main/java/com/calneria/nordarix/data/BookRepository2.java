/*
 * Serves book, lesson, user, messaging, payment and configuration data by handing each call to one
 * of two sources: remote or local. Most methods forward their arguments unchanged to one fixed
 * source. A few choose the source per call, from a boolean argument (flag, refresh, network), from
 * the device's connectivity at call time, or from a special user id. A few add a side effect
 * before returning: a synchronous bookshelf delete in BooksDBOpenHelper, a call into the local
 * source, or a write of fetched filters through TextbookDao. The repository is a process-wide
 * singleton, so every caller shares the same pair of sources.
 */
package com.calneria.nordarix.data;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvimex.book.bean.AdModel;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.data.local.LocalBookDataSource;
import com.calneria.nordarix.data.remote.RemoteDataSource;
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

import java.util.List;

import okhttp3.RequestBody;

public class BookRepository2 implements BookDataSource2 {
    /**
     * The application context passed in by getInstance, kept so getFilters can open TextbookDao
     * without holding an Activity.
     */
    private final Context appContext;

    @Nullable
    private static BookRepository2 instance;
    /**
     * Obtained once in the constructor from RemoteDataSource.getInstance; every network-backed
     * call below goes through it.
     */
    @NonNull
    private final BookDataSource2 remoteSource;
    /**
     * Obtained once in the constructor from LocalBookDataSource.getInstance; serves offline reads
     * and on-device storage.
     */
    @NonNull
    private final BookDataSource2 localSource;

    /**
     * Uses double-checked locking so only the first caller pays for the lock. The context argument
     * matters only on that first call; later calls return the existing instance and ignore it. A
     * null context on the first call throws at getApplicationContext.
     */
    public static BookRepository2 getInstance(Context context) {
        if(instance==null){
            synchronized (BookRepository2.class){
                if(instance==null){
                    instance = new BookRepository2(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    /**
     * Private so getInstance is the only way in. It receives the application context, and both
     * sources are built from that same context.
     */
    private BookRepository2(Context context) {
        this.appContext=context;
        remoteSource= RemoteDataSource.getInstance(context);
        localSource= LocalBookDataSource.getInstance(context);
    }

    /**
     * From here on, methods that just forward to one source carry no comment; those that pick a
     * source or add a step are described where they do so.
     */
    @Override
    public Flowable<Boolean> isCollected(String publishingId, String bookId) {
        return remoteSource.isCollected(publishingId,bookId);
    }

    @Override
    public Flowable<AuthUrl> getAuthLink(String code, String state) {
        return remoteSource.getAuthLink(code,state);
    }

    @Override
    public Flowable<List<Book>> getBooksByGrade(String grade, int publishing) {
        return remoteSource.getBooksByGrade(grade,publishing);
    }

    @Override
    public Flowable<List<Book>> searchTextbooks(String keyword, int pageNo) {
        return remoteSource.searchTextbooks(keyword,pageNo);
    }

    @Override
    public Flowable<List<Book>> getScannedBooks(int pageNo) {
        return remoteSource.getScannedBooks(pageNo);
    }

    @Override
    public Flowable<List<Book>> getCollectList(int pageNo) {
        return remoteSource.getCollectList(pageNo);
    }

    @Override
    public Flowable<Book> getBookInfo(String publishingId, String bookId) {
        return remoteSource.getBookInfo(publishingId,bookId);
    }

    @Override
    public Flowable<Book> loadBook(String id) {
        return remoteSource.loadBook(id);
    }

    /**
     * flag picks the source and is also forwarded, so the remote source is only called with true
     * and the local source only with false.
     */
    @Override
    public Flowable<List<Book>> getStudyHistoryBooks(boolean flag) {
        if(flag){
            return remoteSource.getStudyHistoryBooks(flag);
        }else {
            return localSource.getStudyHistoryBooks(flag);
        }

    }

    /**
     * Routes the same way as getStudyHistoryBooks. Each branch passes the literal that matches flag, so
     * the remote source always receives true and the local source always receives false.
     */
    @Override
    public Flowable<List<Book>> getBooksOnShelf(boolean flag, int page) {
        if(flag){
            return remoteSource.getBooksOnShelf(true,page);
        }else {
            return localSource.getBooksOnShelf(false,page);
        }
    }

    /**
     * The next six methods are served only by the local source, with no flag and no connectivity
     * check, so they answer the same way online and offline.
     */
    @Override
    public Flowable<List<Book>> getFreeBooks() {
        return localSource.getFreeBooks();
    }

    @Override
    public Flowable<List<Book>> getAllBooks() {
        return localSource.getAllBooks();
    }

    @Override
    public Flowable<List<Book>> getListenerBooks() {
        return localSource.getListenerBooks();
    }

    @Override
    public Flowable<List<Book>> getDownloadedBooks() {
        return localSource.getDownloadedBooks();
    }

    @Override
    public Flowable<Book> deleteListenerBook(Book book) {
        return localSource.deleteListenerBook(book);
    }

    @Override
    public Flowable<Long> saveBooks(List<Book> list) {
        return localSource.saveBooks(list);
    }

    /**
     * The "unknown" check runs before the network flag, so that user id goes local even when network is
     * true. For any other user id, network true selects the remote source and false the local one, with
     * all four arguments forwarded unchanged. A null user id throws NullPointerException at the equals
     * call.
     */
    @Override
    public Flowable<Book> deleteStudyHistory(boolean network,String userId, String bookId, String publishingId) {
        // a user id of "unknown" always goes to the local source
        if(userId.equals("unknown")){
            return localSource.deleteStudyHistory(network,userId,bookId,publishingId);
        }else {
            if(network){
                return remoteSource.deleteStudyHistory(network,userId,bookId,publishingId);
            }else {
                return localSource.deleteStudyHistory(network,userId,bookId,publishingId);
            }
        }

    }

    @Override
    public Flowable<Long> saveAudioList(List<AudioModel> audioModelList) {
        return localSource.saveAudioList(audioModelList);
    }

    @Override
    public Flowable<AudioModel> deleteAudio(AudioModel audioModel) {
        return localSource.deleteAudio(audioModel);
    }

    /**
     * Page images come from the local source only; no remote fallback is tried here when a page is
     * missing.
     */
    @Override
    public Flowable<Bitmap> getPageImage(String bookId, String publishingId, int pageNo) {
        return localSource.getPageImage(bookId,publishingId,pageNo);
    }

    @Override
    public Flowable<List<LessonModel>> getLessons(String edition, String bid, String orderId) {
        return localSource.getLessons(edition,bid,orderId);
    }

    @Override
    public Flowable<List<LessonModel>> getLessonsByBook(String edition, String bookId) {
        return localSource.getLessonsByBook(edition,bookId);
    }

    @Override
    public Flowable<List<LessonModel>> getLessonsByUnit(String edition, String bookId, String unitId, String lessonId) {
        return localSource.getLessonsByUnit(edition,bookId,unitId,lessonId);
    }

    @Override
    public Flowable<List<WordModel>> searchWords(String keywords, String lid, String rd, String fields) {
        return localSource.searchWords(keywords,lid,rd,fields);
    }

    /**
     * Dictionary lookups for single words go to the remote source, while lesson, sentence and
     * word-list searches above and below read locally.
     */
    @Override
    public Flowable<ChineseModel> getChineseWord(String word) {
        return remoteSource.getChineseWord(word);
    }

    @Override
    public Flowable<EnglishModel> getEnglishWord(String word) {
        return remoteSource.getEnglishWord(word);
    }

    @Override
    public Flowable<List<SentenceModel>> getSentencesByPage(String edition, String lessonId, int page) {
        return localSource.getSentencesByPage(edition,lessonId,page);
    }

    @Override
    public Flowable<List<SentenceModel>> getSentences(String edition, String bookId, String lessonId) {
        return localSource.getSentences(edition,bookId,lessonId);
    }

    @Override
    public Flowable<List<SentenceModel>> searchSentences(String matchText, String titl) {
        return localSource.searchSentences(matchText,titl);
    }

    @Override
    public Flowable<ProductionDetail> getProductionDetail(String id) {
        return remoteSource.getProductionDetail(id);
    }

    @Override
    public Flowable<List<SearchResultModel>> getLatestStudyHistory() {
        return remoteSource.getLatestStudyHistory();
    }

    @Override
    public Flowable<List<SearchResultModel>> searchBooks(String keyword, int pageNo) {
        return remoteSource.searchBooks(keyword,pageNo);
    }

    @Override
    public Flowable<Result<Integer>> getDailyTask() {
        return remoteSource.getDailyTask();
    }

    @Override
    public Flowable<UserBean> loginWithPassword(String phoneNumber, String password) {
        return remoteSource.loginWithPassword(phoneNumber,password);
    }

    @Override
    public Flowable<UserBean> quickLogin(String phoneNumber, String smsCode) {
        return remoteSource.quickLogin(phoneNumber,smsCode);
    }

    @Override
    public Flowable<Result<UserBean>> uploadAvatar(RequestBody avatar) {
        return remoteSource.uploadAvatar(avatar);
    }

    @Override
    public Flowable<Result<UserBean>> thirdPartyLogin(String type, String code) {
        return remoteSource.thirdPartyLogin(type,code);
    }

    @Override
    public Flowable<Result<UserBean>> oauthLogin(String token) {
        return remoteSource.oauthLogin(token);
    }

    @Override
    public Flowable<UserBean> loginWithTicket(String token, int type) {
        return remoteSource.loginWithTicket(token,type);
    }

    @Override
    public Flowable<UserBean> bindPhone(String token, String phoneNumber, String smsCode, String password) {
        return remoteSource.bindPhone(token,phoneNumber,smsCode,password);
    }

    @Override
    public Flowable<UserBean> register(String phoneNumber, String smsCode, String password, String shareCode) {
        return remoteSource.register(phoneNumber,smsCode,password,shareCode);
    }

    @Override
    public Flowable<UserBean> getCurrentUser() {
        return remoteSource.getCurrentUser();
    }

    @Override
    public Flowable<UserBean> updateUserProfile(RequestBody body) {
        return remoteSource.updateUserProfile(body);
    }

    @Override
    public Flowable<String> uploadStudyHistory(RequestBody body) {
        return remoteSource.uploadStudyHistory(body);
    }

    @Override
    public Flowable<Result<String>> deleteMessage(String type, String recentlyMessageCreateAt) {
        return remoteSource.deleteMessage(type,recentlyMessageCreateAt);
    }

    @Override
    public Flowable<Boolean> signToday() {
        return remoteSource.signToday();
    }

    @Override
    public Flowable<Result<WXOpenCustomerServiceInfo>> getCustomerServiceInfo() {
        return remoteSource.getCustomerServiceInfo();
    }

    @Override
    public Flowable<UserBook> updateUserBook(String userId, int type, List<String> bookIds) {
        return remoteSource.updateUserBook(userId,type,bookIds);
    }

    @Override
    public Flowable<UserBook> getUserBookById(String bookId) {
        return remoteSource.getUserBookById(bookId);
    }

    @Override
    public Flowable<UserBook> getBookProgress(String bookId) {
        return remoteSource.getBookProgress(bookId);
    }

    @Override
    public Flowable<Boolean> verifySmsCode(String phoneNumber, String smsCode, String smsType) {
        return remoteSource.verifySmsCode(phoneNumber,smsCode,smsType);
    }

    @Override
    public Flowable<Boolean> modifyPassword(String phoneNumber, String smsCode, String password) {
        return remoteSource.modifyPassword(phoneNumber,smsCode,password);
    }

    /**
     * Deletes the bookshelf row locally first, synchronously, then returns the remote removal. The
     * local delete happens as soon as this method is called, even if the returned Flowable is
     * never subscribed. Nothing here restores the row if the remote call later errors.
     */
    @Override
    public Flowable<Boolean> removeFromBookshelf(String userId, String publishingId, String bookId) {
        // Runs on the calling thread, so a caller on the main thread performs this database write
        // there.
        BooksDBOpenHelper.getInstance().deleteBookFromBookshelf(userId,publishingId,bookId);
        return remoteSource.removeFromBookshelf(userId,publishingId,bookId);
    }

    /**
     * localSource.deleteScannedBook is invoked at call time and the Flowable it returns is discarded.
     * Only the remote removal reaches the caller's subscriber.
     */
    @Override
    public Flowable<Boolean> deleteScannedBook(String userId, String bookId) {
        localSource.deleteScannedBook(userId,bookId);
        return remoteSource.deleteScannedBook(userId,bookId);
    }

    @Override
    public Flowable<Boolean> setCollectByPublishing(String publishingId, String bookId, boolean collect) {
        return remoteSource.setCollectByPublishing(publishingId,bookId,collect);
    }

    @Override
    public Flowable<Boolean> addToBookshelf(String publishingId, String bookId, boolean collect) {
        return remoteSource.addToBookshelf(publishingId,bookId,collect);
    }

    @Override
    public Flowable<Result> submitFeedbackWithImage(String content, String contacts, RequestBody image) {
        return remoteSource.submitFeedbackWithImage(content,contacts,image);
    }

    @Override
    public Flowable<Result> sendSms(String phoneNumber, String type, int channel) {
        return remoteSource.sendSms(phoneNumber,type,channel);
    }

    /**
     * Saving study history always goes remote, with no user id or connectivity branch, unlike
     * deleteStudyHistory above.
     */
    @Override
    public Flowable<String> saveStudyHistory(String userId, String bookId, String publishingId, int lastClosePage) {
        return remoteSource.saveStudyHistory(userId,bookId,publishingId,lastClosePage);
    }

    @Override
    public Flowable<UserCenterConfigModel> getUserCenterConfig() {
        return remoteSource.getUserCenterConfig();
    }

    @Override
    public Flowable<Result> postFeedback(RequestBody body) {
        return remoteSource.postFeedback(body);
    }

    @Override
    public Flowable<SystemConfigModel> getSystemConfig() {
        return remoteSource.getSystemConfig();
    }

    @Override
    public Flowable<VideoApiConfigModel> getVideoApiConfig() {
        return remoteSource.getVideoApiConfig();
    }

    @Override
    public Flowable<List<MessageModel>> getMessages(String type, String lastDeleteMessageCreateAt, int pageNo) {
        return remoteSource.getMessages(type,lastDeleteMessageCreateAt,pageNo);
    }

    /**
     * refresh true fetches from the remote source and false reads from the local one. The value is
     * forwarded unchanged, so each source sees its matching literal.
     */
    @Override
    public Flowable<List<MessageTypeModel>> getMessageTypes(boolean refresh) {
        if (refresh) {
            return remoteSource.getMessageTypes(refresh);
        }else {
            return localSource.getMessageTypes(refresh);
        }
    }

    @Override
    public Flowable<Result> logoutDevice(String messageId) {
        return remoteSource.logoutDevice(messageId);
    }

    @Override
    public Flowable<Result> logoutAccount(String smsCode) {
        return remoteSource.logoutAccount(smsCode);
    }

    /**
     * Connectivity is checked first and refresh second. Example: refresh true while offline gives
     * localSource.getHomeConfig(false, gradeId). Refresh true while online gives remoteSource with
     * true. Refresh false gives the local source with false either way.
     */
    @Override
    public Flowable<HomeConfigModel> getHomeConfig(boolean refresh, String gradeId) {
        // The check runs when getHomeConfig is called, not when the returned Flowable is
        // subscribed. A subscription made later still uses the source chosen at this moment.
        if(NetworkUtils.isNetworkAvailable(SPUtils.getApp())){
            if(refresh){
                return remoteSource.getHomeConfig(true,gradeId);
            }else {
                return localSource.getHomeConfig(false,gradeId);
            }
        }else {
            return localSource.getHomeConfig(false,gradeId);
        }
    }

    /**
     * Hot words, by token or by category, come from the local source. The trending list in
     * getTrendingWords comes from the remote one.
     */
    @Override
    public Flowable<List<HotWordModel>> getHotWords(String token) {
        return localSource.getHotWords(token);
    }

    @Override
    public Flowable<List<HotWordModel>> getHotWordsByCategory(String recordId) {
        return localSource.getHotWordsByCategory(recordId);
    }

    @Override
    public Flowable<Long> deleteListenerBookByIds(String publishingId, String bookId) {
        return localSource.deleteListenerBookByIds(publishingId,bookId);
    }

    @Override
    public Flowable<Result> logout() {
        return remoteSource.logout();
    }

    @Override
    public Flowable<List<SystemMessageModel>> getSystemMessages(int pageNo) {
        return remoteSource.getSystemMessages(pageNo);
    }

    @Override
    public Flowable<List<AdModel>> getAds() {
        return remoteSource.getAds();
    }

    @Override
    public Flowable<List<BannerModel>> getBanners() {
        return remoteSource.getBanners();
    }

    @Override
    public Flowable<List<PointTrackModel>> getPointTracks(int pageNo) {
        return remoteSource.getPointTracks(pageNo);
    }

    @Override
    public Flowable<List<HotWordModel>> getTrendingWords() {
        return remoteSource.getTrendingWords();
    }

    /**
     * Routed only by refresh, with no connectivity check, so refresh true while offline still goes
     * to the remote source.
     */
    @Override
    public Flowable<VipInfoModel> getVipInfo(boolean refresh, String token) {
        if (refresh) {
            return remoteSource.getVipInfo(refresh,token);
        }else {
            return localSource.getVipInfo(refresh,token);
        }

    }

    /**
     * No flag is taken here: current connectivity alone decides. The check, like the one in
     * getHomeConfig, runs at call time.
     */
    @Override
    public Flowable<VipDetailModel> getVipDetail() {
        if(NetworkUtils.isNetworkAvailable(SPUtils.getApp())){
            return remoteSource.getVipDetail();
        }else {
            return localSource.getVipDetail();
        }

    }

    /**
     * Payment and order calls go only to the remote source, with all arguments forwarded in order,
     * tags included.
     */
    @Override
    public Flowable<WeChatPayReq> submitWeChatPay(String token, String productId, String productName, String price, int count, String description, String extraInfo, List<String> tags) {
        return remoteSource.submitWeChatPay(token,productId,productName,price,count,description,extraInfo,tags);
    }

    @Override
    public Flowable<String> createOrder(String token, String productId, String productName, String price, int count, String description, List<String> tags) {
        return remoteSource.createOrder(token,productId,productName,price,count,description,tags);
    }

    @Override
    public Flowable<AuthUrl> getPayUrl(String channelId, String productId) {
        return remoteSource.getPayUrl(channelId,productId);
    }

    @Override
    public Flowable<MarketPraiseGuideModel> getMarketPraiseGuide() {
        return remoteSource.getMarketPraiseGuide();
    }

    @Override
    public Flowable<MarketPraiseModel> uploadPraiseScreenshot(String market, RequestBody image) {
        return remoteSource.uploadPraiseScreenshot(market,image);
    }

    @Override
    public Flowable<List<Book>> getBooksByFilter(int pageNo, String publishingId, String gradeId, String subjectId) {
        return remoteSource.getBooksByFilter(pageNo,publishingId,gradeId,subjectId);
    }

    @Override
    public Flowable<List<OutClassArticleModel>> getOutClassArticles(int pageNo) {
        return remoteSource.getOutClassArticles(pageNo);
    }

    @Override
    public Flowable<NewVersionModel> getNewVersion() {
        return remoteSource.getNewVersion();
    }

    /**
     * Routes the same way as getHomeConfig. When offline, the local source is used with refresh
     * forced to false. When online, refresh selects the source and is forwarded unchanged.
     */
    @Override
    public Flowable<List<GlobalConfigModel>> getGlobalConfigs(boolean refresh, String type, String gradeId) {
        if(NetworkUtils.isNetworkAvailable(SPUtils.getApp())){
            if(refresh){
                return remoteSource.getGlobalConfigs(refresh,type,gradeId);
            }else {
                return localSource.getGlobalConfigs(refresh,type,gradeId);
            }
        }else {
            return localSource.getGlobalConfigs(false,type,gradeId);
        }


    }

    /**
     * Remote results are written through TextbookDao before being passed downstream. The save runs
     * inside map, on the emitting thread, once per emission. If it throws, the stream ends with
     * that error instead of emitting the list. With refresh false, the local source is read
     * directly and nothing is saved.
     */
    @Override
    public Flowable<List<FilterModel>> getFilters(boolean refresh) {
        if (refresh) {
            return remoteSource.getFilters(refresh).map(filterModels -> {
                // saveFilters receives the same list object that is emitted next, so any change
                // the DAO makes to it is visible downstream.
                TextbookDao.getInstance(appContext).saveFilters(filterModels);
                return filterModels;
            });
        }else {
            return localSource.getFilters(refresh);
        }

    }

}
