/*
 * Declares the book-side data contract as RxJava Flowables, each call returning a stream that
 * emits its result or an error. Return types take three shapes: a payload directly (book lists,
 * UserBean, Boolean flags), a raw Result with no typed payload, or Result<T> whose payload the
 * caller unwraps. Paging mixes styles: most lists take an int pageNo, while getSentences,
 * getLessons and searchWords take page numbers as Strings. Upload bodies are built by callers;
 * NetWorkChangReceiver, for one, passes study histories as UTF-8 JSON to uploadStudyHistory.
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

public interface BookDataSource2 {
    /**
     * One of several calls taking a refresh flag; the others are getGlobalConfigs, getVipInfo,
     * getHomeConfig, getMessageTypes, deleteStudyHistory, getBooksOnShelf and getFilters.
     */
    Flowable<List<Book>> getStudyHistoryBooks(boolean refresh);

    /**
     * quantity is an int but amount is a String; paths is a list of Strings, as in updateUserBook
     * and createOrder.
     */
    Flowable<WeChatPayReq> submitWeChatPay(String productId, String orderId, String subject, String body, int quantity, String amount, String couponId, List<String> paths);

    Flowable<List<HotWordModel>> getHotWords(String query);

    Flowable<List<GlobalConfigModel>> getGlobalConfigs(boolean refresh, String type, String gradeId);

    Flowable<Boolean> isCollected(String publishingId, String bookId);

    /**
     * pageNumber is a String, so callers convert numeric pages before calling; getSentencesByPage
     * takes its page as an int instead.
     */
    Flowable<List<SentenceModel>> getSentences(String bookId, String query, String pageNumber);

    /**
     * Login and profile calls such as this, quickLogin, loginWithTicket, bindPhone, register and
     * updateUserProfile emit the UserBean directly, while oauthLogin, thirdPartyLogin and
     * uploadAvatar wrap it in Result.
     */
    Flowable<UserBean> loginWithPassword(String phoneNumber, String password);

    Flowable<List<OutClassArticleModel>> getOutClassArticles(int pageNo);

    Flowable<List<Book>> getBooksByGrade(String query, int week);

    Flowable<List<Book>> getScannedBooks(int pageNo);

    /**
     * Both pageNumber and coursePage are Strings here.
     */
    Flowable<List<LessonModel>> getLessons(String bookId, String pageNumber, String coursePage);

    Flowable<UserBean> getCurrentUser();

    /**
     * A raw Result carries no typed payload. Methods such as getDailyTask use Result<T> when one
     * is expected.
     */
    Flowable<Result> postFeedback(RequestBody body);

    Flowable<List<Book>> getListenerBooks();

    Flowable<VipInfoModel> getVipInfo(boolean refresh, String flag);

    /**
     * image is a caller-built RequestBody, as are the bodies of postFeedback, updateUserProfile,
     * submitFeedbackWithImage and uploadAvatar.
     */
    Flowable<MarketPraiseModel> uploadPraiseScreenshot(String market, RequestBody image);

    Flowable<MarketPraiseGuideModel> getMarketPraiseGuide();

    Flowable<AuthUrl> getAuthLink(String albumId, String trackId);

    /**
     * Takes the two ids, while deleteListenerBook takes the whole Book and emits a Book.
     */
    Flowable<Long> deleteListenerBookByIds(String publishingId, String bookId);

    Flowable<List<WordModel>> searchWords(String query, String title, String pageNumber, String articleId);

    /**
     * Result<T> form; getDailyTask, oauthLogin, deleteMessage, getCustomerServiceInfo,
     * thirdPartyLogin and uploadAvatar all use it.
     */
    Flowable<Result<Integer>> getDailyTask();

    Flowable<UserBook> updateUserBook(String userId, int page, List<String> paths);

    Flowable<UserCenterConfigModel> getUserCenterConfig();

    Flowable<List<AdModel>> getAds();

    Flowable<List<SearchResultModel>> getLatestStudyHistory();

    Flowable<HomeConfigModel> getHomeConfig(boolean refresh, String gradeId);

    Flowable<SystemConfigModel> getSystemConfig();

    Flowable<Result<UserBean>> oauthLogin(String token);

    Flowable<List<Book>> searchTextbooks(String keyword, int pageNo);

    Flowable<List<SentenceModel>> searchSentences(String ticket, String type);

    Flowable<UserBean> quickLogin(String phoneNumber, String smsCode);

    Flowable<ProductionDetail> getProductionDetail(String productId);

    Flowable<Result> logoutDevice(String s);

    Flowable<List<HotWordModel>> getTrendingWords();

    /**
     * recentlyMessageCreateAt is a String, like lastDeleteMessageCreateAt in getMessages.
     */
    Flowable<Result<String>> deleteMessage(String type, String recentlyMessageCreateAt);

    /**
     * Same publishingId, bookId and collect parameters as addToBookshelf; removeFromBookshelf adds
     * a userId and takes no flag.
     */
    Flowable<Boolean> setCollectByPublishing(String publishingId, String bookId, boolean collect);

    Flowable<ChineseModel> getChineseWord(String word);

    Flowable<UserBook> getUserBookById(String query);

    Flowable<Boolean> verifySmsCode(String phoneNumber, String smsCode, String smsType);

    Flowable<List<SearchResultModel>> searchBooks(String keyword, int pageNo);

    Flowable<List<LessonModel>> getLessonsByBook(String bookId, String mergerSortType);

    Flowable<Book> deleteListenerBook(Book book);

    /**
     * com.calneria.nordarix.model.Result is the same Result type imported above; the full name
     * changes nothing. The same holds for logout, logoutAccount and submitFeedbackWithImage.
     */
    Flowable<com.calneria.nordarix.model.Result> sendSms(String phoneNumber, String type, int channel);

    Flowable<List<HotWordModel>> getHotWordsByCategory(String category);

    /**
     * NetWorkChangReceiver sends a JSON array of StudyHistoryModel here and only logs the emitted
     * String.
     */
    Flowable<String> uploadStudyHistory(RequestBody body);

    Flowable<UserBean> updateUserProfile(RequestBody fromApiParams);

    Flowable<com.calneria.nordarix.model.Result> logout();

    Flowable<List<Book>> getCollectList(int pageNo);

    Flowable<List<MessageTypeModel>> getMessageTypes(boolean refresh);

    Flowable<Result<WXOpenCustomerServiceInfo>> getCustomerServiceInfo();

    Flowable<List<MessageModel>> getMessages(String type, String lastDeleteMessageCreateAt, int pageNo);

    Flowable<List<SystemMessageModel>> getSystemMessages(int pageNo);

    /**
     * Takes userId, bookId and publishingId, in that order, after refresh; saveStudyHistory takes
     * the same ids in the same order plus lastClosePage.
     */
    Flowable<Book> deleteStudyHistory(boolean refresh, String userId, String bookId, String publishingId);

    Flowable<List<Book>> getAllBooks();

    Flowable<UserBook> getBookProgress(String query);

    /**
     * ticket is an int here but a String in searchSentences.
     */
    Flowable<UserBean> loginWithTicket(String userId, int ticket);

    Flowable<UserBean> bindPhone(String token, String phoneNumber, String smsCode, String password);

    Flowable<List<Book>> getBooksOnShelf(boolean refresh, int pageNo);

    Flowable<Book> loadBook(String classId);

    /**
     * item is an int; every other scalar parameter is a String.
     */
    Flowable<String> createOrder(String channel, String bookId, String articleId, String query, int item, String classId, List<String> paths);

    Flowable<Boolean> addToBookshelf(String publishingId, String bookId, boolean collect);

    Flowable<List<FilterModel>> getFilters(boolean refresh);

    Flowable<Result<UserBean>> thirdPartyLogin(String type, String code);

    Flowable<EnglishModel> getEnglishWord(String word);

    Flowable<Boolean> modifyPassword(String phoneNumber, String smsCode, String password);

    Flowable<VipDetailModel> getVipDetail();

    Flowable<NewVersionModel> getNewVersion();

    Flowable<List<PointTrackModel>> getPointTracks(int pageNo);

    Flowable<UserBean> register(String phoneNumber, String smsCode, String password, String shareCode);

    Flowable<Boolean> removeFromBookshelf(String userId, String publishingId, String bookId);

    /**
     * deleteScannedBook takes userId and bookId but no publishingId, unlike removeFromBookshelf.
     */
    Flowable<List<BannerModel>> getBanners();

    Flowable<VideoApiConfigModel> getVideoApiConfig();

    Flowable<com.calneria.nordarix.model.Result> logoutAccount(String smsCode);

    /**
     * Filter ids are Strings while pageNo is an int and comes first.
     */
    Flowable<List<Book>> getBooksByFilter(int pageNo, String publishingId, String gradeId, String subjectId);

    Flowable<Book> getBookInfo(String publishingId, String bookId);

    /**
     * Like deleteListenerBook, it takes the model to delete and emits the same model type.
     */
    Flowable<AudioModel> deleteAudio(AudioModel audio);

    Flowable<List<LessonModel>> getLessonsByUnit(String bookId, String articleId, String classId, String resourceId);

    Flowable<Boolean> signToday();

    /**
     * Emits an Android Bitmap for one page of the book identified by both ids.
     */
    Flowable<Bitmap> getPageImage(String bookId, String publishingId, int pageNo);

    Flowable<String> saveStudyHistory(String userId, String bookId, String publishingId, int lastClosePage);

    Flowable<List<Book>> getDownloadedBooks();

    Flowable<com.calneria.nordarix.model.Result> submitFeedbackWithImage(String content, String contacts, RequestBody image);

    /**
     * saveAudioList and saveBooks each take a list and emit a single Long.
     */
    Flowable<Long> saveAudioList(List<AudioModel> audios);

    Flowable<AuthUrl> getPayUrl(String classId, String type);

    Flowable<Result<UserBean>> uploadAvatar(RequestBody avatar);

    Flowable<List<Book>> getFreeBooks();

    Flowable<List<SentenceModel>> getSentencesByPage(String bookId, String type, int coursePage);

    Flowable<Long> saveBooks(List<Book> books);

    Flowable<Boolean> deleteScannedBook(String userId, String bookId);
}
