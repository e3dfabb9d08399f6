/*
 * Serves the BookDataSource2 contract from on-device storage. Each implemented method wraps one
 * lookup in a cold Flowable that emits at most one item: a TextbookDao query or cached JSON
 * string, the shelf database in BooksDBOpenHelper, or a decoded page file. Lesson, sentence and
 * word queries instead return the Flowables of the TextbookDataSource held in remoteSource. One
 * process-wide instance is built through getInstance and keeps the first Context it receives. The
 * work runs only when a Flowable is subscribed, on the subscribing thread. Depending on the
 * method, an absent or empty result becomes an error, an empty emission or a false value.
 */
package com.calneria.nordarix.data.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.alvimex.book.bean.AdModel;
import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.data.BookDataSource2;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.data.database.TextbookDataSource;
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
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.UserManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

import exception.ApiException;

public class LocalBookDataSource implements BookDataSource2 {
    /**
     * The single shared instance, created lazily by getInstance and never replaced once set.
     */
    private static LocalBookDataSource instance;
    /**
     * The context from the first getInstance call; every DAO lookup below obtains TextbookDao
     * through it.
     */
    private final Context context;
    /**
     * Answers the lesson, sentence and word queries; those methods hand back its Flowables
     * unchanged, so their threading and error behaviour are its own.
     */
    private final TextbookDataSource remoteSource;

    private LocalBookDataSource(@NonNull Context _context) {
        // Rejecting null here, before remoteSource is created from the same context, makes a null
        // context fail at construction rather than at the first query.
        context = Preconditions.requireNonNullWithMessage(_context, "context cannot be null");
        remoteSource = TextbookDataSource.getInstance(this.context);
    }

    /**
     * Returns whatever the DAO's deleteStudyHistory call gives back for this user id, book id and
     * publishing id, without any checks.
     */
    private Book deleteLocalStudyHistory(String userId, String bookId, String publishingId) {
        TextbookDao dao = TextbookDao.getInstance(this.context);
        return dao.deleteStudyHistory(userId, bookId, publishingId);
    }

    /**
     * Asks TextbookDao.getInstance for the DAO on each call instead of keeping it in a field;
     * getAllBooks turns the result into an emission or an error.
     */
    private List<Book> queryAllBooks() {
        TextbookDao dao = TextbookDao.getInstance(this.context);
        return dao.getAllBooks();
    }

    /**
     * Produces the page picture for getPageImage. It reads the stored page file, passes its bytes
     * through BookPaths.transformBytes and decodes them. It returns null when the path is empty,
     * the file is missing or empty, or reading or decoding fails.
     */
    private Bitmap loadBitmap(String bookId, String publishingId, int pageNo) {
        String path = BookPaths.getPageImagePath(bookId, publishingId, pageNo);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // File.length() returns 0 for a file that does not exist, so this one check skips
            // missing and empty pages alike without opening a stream.
            if (file.length() > 0L) {
                try {
                    InputStream in = new FileInputStream(file);
                    byte[] rawBytes;
                    try {
                        rawBytes = IOUtils.toByteArray(in);
                    } finally {
                        in.close();
                    }
                    // The stored bytes are not given to BitmapFactory directly; transformBytes
                    // turns them into the data that gets decoded.
                    byte[] pageBytes = BookPaths.transformBytes(rawBytes);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Full resolution, since a sample size of 1 skips no pixels, with RGB_565 at 2
                    // bytes per pixel instead of 4. A 1000 x 1500 page then needs about 3,000,000
                    // bytes rather than 6,000,000.
                    opts.inSampleSize = 1;
                    opts.inPurgeable = true;
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts.inJustDecodeBounds = false;
                    return BitmapFactory.decodeByteArray(pageBytes, 0, rawBytes.length, opts);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Backs getDownloadedBooks, which treats a null list and an empty list as two different
     * errors.
     */
    private List<Book> queryDownloadedBooks() {
        TextbookDao dao = TextbookDao.getInstance(this.context);
        return dao.getDownloadedBooks();
    }

    /**
     * Tests instance once without the class lock and again inside it, so several threads racing on
     * the first call still create only one object. The context argument matters only on that first
     * call, and later calls return the same instance whatever they pass.
     */
    public static LocalBookDataSource getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (LocalBookDataSource.class) {
                if (instance == null) {
                    instance = new LocalBookDataSource(context);
                }
            }
        }
        return instance;
    }

    // Books of the logged-in user; null when nobody is logged in
    private List<Book> queryUserBooks() {
        // A logged-in state is not enough: a current user that is null or has an empty id also
        // yields null.
        if (UserManager.getInstance().hasUser()) {
            UserBean user = UserManager.getInstance().getCurrentUser();
            if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                TextbookDao dao = TextbookDao.getInstance(this.context);
                return dao.getStudyBooks(user.getUserId());
            }
        }
        return null;
    }

    /**
     * Emits queryUserBooks once. RxJava 2 emitters turn onNext(null) into a NullPointerException
     * error, so with no usable user subscribers get an error rather than an empty list.
     */
    @Override
    public Flowable<List<Book>> getStudyHistoryBooks(boolean isNetwork) {
        return Flowable.create(emitter -> {
            emitter.onNext(queryUserBooks());
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<WeChatPayReq> submitWeChatPay(String packageSign, String signType, String service, String charset, int isPrintMemo, String outTradeNo, String attach, List<String> productIds) {
        return null;
    }

    @Override
    public Flowable<Result<UserBean>> oauthLogin(String code) {
        return null;
    }

    /**
     * A non-empty DAO filter list is emitted, and an empty one becomes an ApiException. The
     * emitter drops the onComplete that follows an error. A null list throws at isEmpty inside the
     * lambda, and Flowable.create delivers that as onError.
     */
    @Override
    public Flowable<List<FilterModel>> getFilters(boolean isNetwork) {
        return Flowable.create(emitter -> {
            TextbookDao dao = TextbookDao.getInstance(this.context);
            List<FilterModel> filters = dao.getFilters();
            if (filters.isEmpty()) {
                emitter.onError(new ApiException());
            } else {
                emitter.onNext(filters);
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Result<UserBean>> thirdPartyLogin(String userName, String password) {
        return null;
    }

    @Override
    public Flowable<EnglishModel> getEnglishWord(String word) {
        return null;
    }


    @Override
    public Flowable<Boolean> isCollected(String account, String type) {
        return null;
    }

    /**
     * Passes the arguments straight to remoteSource in the same order; nothing is read from the
     * local DAO here.
     */
    @Override
    public Flowable<List<SentenceModel>> getSentences(String bookIdentify, String publishingId, String lessonUnit) {
        return remoteSource.loadSentenceList(bookIdentify, publishingId, lessonUnit);
    }

    @Override
    public Flowable<List<OutClassArticleModel>> getOutClassArticles(int grade) {
        return null;
    }

    @Override
    public Flowable<List<Book>> getBooksByGrade(String type, int page) {
        return null;
    }

    @Override
    public Flowable<List<Book>> getScannedBooks(int page) {
        return null;
    }

    /**
     * Emits the AudioModel that the DAO delete returns. A null return becomes an Exception with a
     * fixed message, and any exception from the DAO goes to onError unchanged.
     */
    @Override
    public Flowable<AudioModel> deleteAudio(AudioModel audioModel) {
        return Flowable.create(emitter -> {
            TextbookDao dao = TextbookDao.getInstance(this.context);
            try {
                AudioModel audio = dao.deleteAudioModel(audioModel);
                if (audio != null) {
                    emitter.onNext(audio);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Exception("删除音频失败"));
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Success requires a positive count from the DAO. A result of 3 emits 3 and completes, while 0
     * or less becomes an Exception with a fixed message, so subscribers never receive 0.
     */
    @Override
    public Flowable<Long> saveAudioList(List<AudioModel> models) {
        return Flowable.create(emitter -> {
            TextbookDao dao = TextbookDao.getInstance(this.context);
            try {
                long result = dao.saveAudioModels(models);
                if (result > 0L) {
                    emitter.onNext(result);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Exception("添加音频失败"));
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Boolean> addToBookshelf(String value1, String value2, boolean value3) {
        return null;
    }

    @Override
    public Flowable<String> saveStudyHistory(String key, String nonce, String timestamp, int type) {
        return null;
    }

    @Override
    public Flowable<Result<WXOpenCustomerServiceInfo>> getCustomerServiceInfo() {
        return null;
    }

    @Override
    public Flowable<UserBean> loginWithPassword(String username, String password) {
        return null;
    }


    /**
     * Delegates to remoteSource.loadLessonsByKind with the unit filter; the whole-book variant is
     * getLessonsByBook.
     */
    @Override
    public Flowable<List<LessonModel>> getLessons(String bookIdentify, String publishingId, String lessonUnit) {
        return remoteSource.loadLessonsByKind(bookIdentify, publishingId, lessonUnit);
    }

    @Override
    public Flowable<UserBean> getCurrentUser() {
        return null;
    }

    @Override
    public Flowable<Result> postFeedback(RequestBody body) {
        return null;
    }

    /**
     * Emits the DAO's listener-book list as it is, empty lists included. A null list reaches
     * subscribers as a NullPointerException error from the emitter.
     */
    @Override
    public Flowable<List<Book>> getListenerBooks() {
        return Flowable.create(listFlowableEmitter -> {
            TextbookDao dao = TextbookDao.getInstance(this.context);
            try {
                List<Book> bookList = dao.getListenerBooks();
                listFlowableEmitter.onNext(bookList);
                listFlowableEmitter.onComplete();
            } catch (Exception e) {
                listFlowableEmitter.onError(e);
            }
        }, BackpressureStrategy.BUFFER);
    }


    /**
     * Reads the VIP info only from the "cache_vip_info" cache entry. Gson returns null for a null
     * string, so a null cached value ends as an ApiException rather than a default model.
     * Malformed JSON makes Gson throw, and Flowable.create forwards that as onError.
     */
    @Override
    public Flowable<VipInfoModel> getVipInfo(boolean isNetwork, String vipType) {
        return Flowable.create(new FlowableOnSubscribe<VipInfoModel>() {
            @Override
            public void subscribe(FlowableEmitter<VipInfoModel> flowableEmitter) {
                TextbookDao dao = TextbookDao.getInstance(context);
                String vipJson = dao.getDataCache("cache_vip_info");
                VipInfoModel vipDetails = new Gson().fromJson(vipJson, VipInfoModel.class);
                if (vipDetails == null) {
                    flowableEmitter.onError(new ApiException());
                } else {
                    flowableEmitter.onNext(vipDetails);
                    flowableEmitter.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<MarketPraiseModel> uploadPraiseScreenshot(String from, RequestBody body) {
        return null;
    }

    @Override
    public Flowable<MarketPraiseGuideModel> getMarketPraiseGuide() {
        return null;
    }

    @Override
    public Flowable<AuthUrl> getAuthLink(String value1, String value2) {
        return null;
    }

    /**
     * Builds a Book with the book id first and the publishing id second, matching that constructor's
     * parameter order. It then hands the Book to deleteListenerBook. On success the constant 1 is emitted,
     * not a row count or id.
     */
    @Override
    public Flowable<Long> deleteListenerBookByIds(String publishingId, String bookId) {
        return Flowable.create(emitter -> {
            TextbookDao dao = TextbookDao.getInstance(this.context);
            try {
                Book book = dao.deleteListenerBook(new Book(bookId, publishingId));
                if (book != null) {
                    emitter.onNext(1L);
                    emitter.onComplete();
                } else {
                    // Only this null path and thrown exceptions produce errors, so a subscriber
                    // that receives a value always receives 1.
                    emitter.onError(new ApiException("未添加音频"));
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Forwards all four arguments to remoteSource.loadWords in the order received.
     */
    @Override
    public Flowable<List<WordModel>> searchWords(String value1, String value2, String value3, String value4) {
        return remoteSource.loadWords(value1, value2, value3, value4);
    }

    @Override
    public Flowable<Result<Integer>> getDailyTask() {
        return null;
    }

    @Override
    public Flowable<UserBook> updateUserBook(String userId, int grade, List<String> bookIds) {
        return null;
    }

    @Override
    public Flowable<UserCenterConfigModel> getUserCenterConfig() {
        return null;
    }

    @Override
    public Flowable<List<AdModel>> getAds() {
        return null;
    }

    @Override
    public Flowable<List<SearchResultModel>> getLatestStudyHistory() {
        return null;
    }

    /**
     * Follows the same cache-then-parse pattern as getVipInfo, using the "cache_home_config" entry
     * and HomeConfigModel.
     */
    @Override
    public Flowable<HomeConfigModel> getHomeConfig(boolean isLogin, String identify) {
        return Flowable.create(new FlowableOnSubscribe<HomeConfigModel>() {
            @Override
            public void subscribe(FlowableEmitter<HomeConfigModel> flowableEmitter) {
                TextbookDao dao = TextbookDao.getInstance(context);
                String cacheKey = "cache_home_config";
                String configJson = dao.getDataCache(cacheKey);
                HomeConfigModel config = new Gson().fromJson(configJson, HomeConfigModel.class);
                if (config == null) {
                    flowableEmitter.onError(new ApiException());
                } else {
                    flowableEmitter.onNext(config);
                    flowableEmitter.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<SystemConfigModel> getSystemConfig() {
        return null;
    }

    @Override
    public Flowable<List<Book>> searchTextbooks(String series, int page) {
        return null;
    }

    /**
     * Keyword and category go to remoteSource.loadSentencesAll, which does the actual search.
     */
    @Override
    public Flowable<List<SentenceModel>> searchSentences(String keyword, String categoryId) {
        return remoteSource.loadSentencesAll(keyword, categoryId);
    }

    @Override
    public Flowable<UserBean> quickLogin(String account, String password) {
        return null;
    }

    @Override
    public Flowable<ProductionDetail> getProductionDetail(String productionId) {
        return null;
    }

    @Override
    public Flowable<Result> logoutDevice(String deviceId) {
        return null;
    }

    @Override
    public Flowable<List<HotWordModel>> getTrendingWords() {
        return null;
    }

    @Override
    public Flowable<Result<String>> deleteMessage(String phone, String password) {
        return null;
    }

    @Override
    public Flowable<Boolean> setCollectByPublishing(String userId, String messageId, boolean isRead) {
        return null;
    }

    @Override
    public Flowable<ChineseModel> getChineseWord(String word) {
        return null;
    }

    @Override
    public Flowable<UserBook> getUserBookById(String bookId) {
        return null;
    }

    @Override
    public Flowable<Boolean> verifySmsCode(String phone, String code, String from) {
        return null;
    }

    @Override
    public Flowable<List<SearchResultModel>> searchBooks(String keyword, int type) {
        return null;
    }

    /**
     * Delegates to remoteSource.loadLessons with only the book and publishing ids, with no unit
     * filter.
     */
    @Override
    public Flowable<List<LessonModel>> getLessonsByBook(String bookIdentify, String publishingId) {
        return remoteSource.loadLessons(bookIdentify, publishingId);
    }

    /**
     * Emits the Book that the DAO delete returns. A null result becomes an ApiException with a
     * fixed message, and DAO exceptions are forwarded to onError.
     */
    @Override
    public Flowable<Book> deleteListenerBook(Book book) {
        return Flowable.create(new FlowableOnSubscribe<Book>() {
            @Override
            public void subscribe(FlowableEmitter<Book> flowableEmitter) {
                TextbookDao dao = TextbookDao.getInstance(context);
                try {
                    Book deletedBook = dao.deleteListenerBook(book);
                    if (deletedBook != null) {
                        flowableEmitter.onNext(deletedBook);
                        flowableEmitter.onComplete();
                    } else {
                        flowableEmitter.onError(new ApiException("该课本该未添加"));
                    }
                } catch (Exception e) {
                    flowableEmitter.onError(e);
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Result> sendSms(String jsonString1, String unitId, int level) {
        return null;
    }


    @Override
    public Flowable<List<HotWordModel>> getHotWordsByCategory(String category) {
        // Runs the same DAO query as getHotWords, but here an empty list is also an error. Null or
        // empty gives an ApiException, where getHotWords would emit the empty list.
        return Flowable.create(emitter -> {
            TextbookDao dao = TextbookDao.getInstance(this.context);
            List<HotWordModel> words = dao.getSearchHistories(category);
            if (words != null && !words.isEmpty()) {
                emitter.onNext(words);
                emitter.onComplete();
            } else {
                emitter.onError(new ApiException());
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<String> uploadStudyHistory(RequestBody body) {
        return null;
    }

    @Override
    public Flowable<String> createOrder(String productId, String couponId, String payType, String invoiceType, int quantity, String extra, List<String> bookIds) {
        return null;
    }

    @Override
    public Flowable<UserBean> updateUserProfile(RequestBody body) {
        return null;
    }

    @Override
    public Flowable<Result> logout() {
        return null;
    }


    @Override
    public Flowable<List<MessageTypeModel>> getMessageTypes(boolean isLocal) {
        // The "cache_message_type" JSON is parsed with the type from MessageTypeListToken. With a
        // raw List.class, Gson would fill the list with generic maps instead of MessageTypeModel
        // items. A null cached string yields null and therefore an ApiException.
        return Flowable.create(emitter -> {
            TextbookDao dao = TextbookDao.getInstance(this.context);
            String cache = dao.getDataCache("cache_message_type");
            Type token = new MessageTypeListToken(this).getType();
            List<MessageTypeModel> data = new Gson().fromJson(cache, token);
            if (data == null) {
                emitter.onError(new ApiException());
            } else {
                emitter.onNext(data);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<Book>> getCollectList(int categoryId) {
        return null;
    }

    @Override
    public Flowable<List<MessageModel>> getMessages(String userId, String type, int page) {
        return null;
    }

    @Override
    public Flowable<List<SystemMessageModel>> getSystemMessages(int page) {
        return null;
    }

    /**
     * Emits the result of deleteLocalStudyHistory. If that is null, subscribers get a NullPointerException
     * error.
     */
    @Override
    public Flowable<Book> deleteStudyHistory(boolean isDetail, String userId, String bookId, String publishingId) {
        return Flowable.create(flowableEmitter -> {
            flowableEmitter.onNext(deleteLocalStudyHistory(userId, bookId, publishingId));
            flowableEmitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Unlike getListenerBooks, an empty result is an error here and becomes an ApiException. A
     * null list throws inside the lambda and reaches onError, and the trailing onComplete takes
     * effect only after a successful onNext.
     */
    @Override
    public Flowable<List<Book>> getAllBooks() {
        return Flowable.create(emitter -> {
            List<Book> books = queryAllBooks();
            if (books.isEmpty()) {
                emitter.onError(new ApiException());
            } else {
                emitter.onNext(books);
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<UserBook> getBookProgress(String bookId) {
        return null;
    }

    @Override
    public Flowable<UserBean> loginWithTicket(String ticket, int type) {
        return null;
    }

    @Override
    public Flowable<UserBean> bindPhone(String phone, String code, String password, String confirm) {
        return null;
    }

    /**
     * Converts shelf rows from BooksDBOpenHelper into Book objects and never signals an error. If
     * the query itself throws, an empty list is emitted. If conversion fails on, say, the third
     * row, the two books already built are emitted.
     */
    @Override
    public Flowable<List<Book>> getBooksOnShelf(boolean isRefresh, int page) {
        return Flowable.create(new FlowableOnSubscribe<List<Book>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Book>> flowableEmitter) {
                List<Book> books = new ArrayList<>();
                try {
                    List<BookDetail> shelfBooks = BooksDBOpenHelper.getInstance().queryBookShelf();
                    if (shelfBooks != null && !shelfBooks.isEmpty()) {
                        for (BookDetail bookDetail : shelfBooks) {
                            Book book = new Book();
                            book.setBookId(bookDetail.getBookId());
                            String publishingId = bookDetail.getPublishingId();
                            // Empty publishing id, image URL and description are skipped, so the
                            // Book keeps whatever it held for those fields instead of taking the
                            // blank value.
                            if (!TextUtils.isEmpty(publishingId)) {
                                book.setPublishingId(publishingId);
                            }
                            book.setBookName(bookDetail.getBookName());
                            book.setBookType(bookDetail.getBookType());
                            book.setLandscape(bookDetail.isLandscape());
                            book.setSubjectId(bookDetail.getSubject());
                            String imageUrl = bookDetail.getImageUrl();
                            if (!TextUtils.isEmpty(imageUrl)) {
                                book.setImageUrl(imageUrl);
                            }
                            String description = bookDetail.getDescription();
                            if (!TextUtils.isEmpty(description)) {
                                book.setDescription(description);
                            }
                            books.add(book);
                        }
                    }
                    flowableEmitter.onNext(books);
                } catch (Exception e) {
                    // Emitting the partial list from the catch keeps subscribers on the success
                    // path; the finally completes the stream in both cases.
                    flowableEmitter.onNext(books);
                } finally {
                    flowableEmitter.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Book> loadBook(String bookId) {
        return null;
    }

    @Override
    public Flowable<List<Book>> getBooksByFilter(int filterId, String categoryId, String title, String bookName) {
        return null;
    }

    @Override
    public Flowable<Book> getBookInfo(String isbn, String publishingId) {
        return null;
    }

    @Override
    public Flowable<List<LessonModel>> getLessonsByUnit(String bookIdentify, String publishingId, String lessonUnit, String lessonId) {
        // Delegates to remoteSource.loadLessonsWithWordCount, passing the lesson id as well as the
        // unit.
        return remoteSource.loadLessonsWithWordCount(bookIdentify, publishingId, lessonUnit, lessonId);
    }

    @Override
    public Flowable<Boolean> signToday() {
        return null;
    }

    /**
     * Emits loadBitmap's result once. A null bitmap from a missing file, an empty file or a failed
     * read or decode surfaces as a NullPointerException error from the emitter, not as a null
     * item.
     */
    @Override
    public Flowable<Bitmap> getPageImage(String bookId, String publishingId, int pageNo) {
        return Flowable.create(emitter -> {
            emitter.onNext(loadBitmap(bookId, publishingId, pageNo));
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }


    @Override
    public Flowable<List<Book>> getDownloadedBooks() {
        // Three outcomes: a non-empty list is emitted, an empty list gives an ApiException, and a
        // null list gives a plain Throwable with a fixed message. The emitter ignores the final
        // onComplete after either error.
        return Flowable.create(emitter -> {
            List<Book> books = queryDownloadedBooks();
            if (books != null) {
                if (books.isEmpty()) {
                    emitter.onError(new ApiException());
                } else {
                    emitter.onNext(books);
                }
            } else {
                emitter.onError(new Throwable("获取下载书本错误"));
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Result> submitFeedbackWithImage(String userId, String lessonId, RequestBody body) {
        return null;
    }

    /**
     * Reads listener books that have audio. Null and empty both become an ApiException, so a
     * successful emission always holds at least one book.
     */
    @Override
    public Flowable<List<Book>> getFreeBooks() {
        return Flowable.create(emitter -> {
            TextbookDao dao = TextbookDao.getInstance(this.context);
            try {
                List<Book> books = dao.getListenerBooksWithAudio();
                if (books != null && !books.isEmpty()) {
                    emitter.onNext(books);
                    emitter.onComplete();
                } else {
                    emitter.onError(new ApiException("未添加音频"));
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<SentenceModel>> getSentencesByPage(String bookIdentify, String publishingId, int pageNo) {
        // Pages are looked up through remoteSource.loadSentencesByPage by the given page number.
        return remoteSource.loadSentencesByPage(bookIdentify, publishingId, pageNo);
    }

    @Override
    public Flowable<Long> saveBooks(List<Book> books) {
        // Emits whatever saveListenerBooks returns without checking it, so unlike saveAudioList,
        // zero still counts as success. Only a thrown exception becomes an error.
        return Flowable.create(emitter -> {
            TextbookDao dao = TextbookDao.getInstance(this.context);
            try {
                emitter.onNext(dao.saveListenerBooks(books));
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Boolean> deleteScannedBook(String userId, String numberId) {
        // Reports the outcome as a value: true when the BooksDBOpenHelper delete for numberId
        // returns normally, false when it throws. In both cases the Flowable completes without an
        // error.
        return Flowable.create(flowableEmitter -> {
            try {
                BooksDBOpenHelper.getInstance().deleteBookDataFromLocal(numberId);
                flowableEmitter.onNext(true);
            } catch (Exception e) {
                flowableEmitter.onNext(false);
            } finally {
                flowableEmitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<HotWordModel>> getHotWords(String type) {
        // Emits the search-history list for the type even when it is empty. Only a null list, as
        // an ApiException, or a thrown exception becomes an error.
        return Flowable.create(emitter -> {
            TextbookDao dao = TextbookDao.getInstance(this.context);
            try {
                List<HotWordModel> words = dao.getSearchHistories(type);
                if (words != null) {
                    emitter.onNext(words);
                    emitter.onComplete();
                } else {
                    emitter.onError(new ApiException());
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<VipDetailModel> getVipDetail() {
        // Reads the "cache_vip_detail" entry. A null cached string makes Gson return null, which
        // becomes an ApiException, and malformed JSON throws inside the lambda, which
        // Flowable.create passes on as onError.
        return Flowable.create(new FlowableOnSubscribe<VipDetailModel>() {
            @Override
            public void subscribe(FlowableEmitter<VipDetailModel> flowableEmitter) {
                TextbookDao dao = TextbookDao.getInstance(context);
                String vipJson = dao.getDataCache("cache_vip_detail");
                VipDetailModel vipDetail = new Gson().fromJson(vipJson, VipDetailModel.class);
                if (vipDetail == null) {
                    flowableEmitter.onError(new ApiException());
                } else {
                    flowableEmitter.onNext(vipDetail);
                    flowableEmitter.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Result<UserBean>> uploadAvatar(RequestBody body) {
        return null;
    }

    @Override
    public Flowable<NewVersionModel> getNewVersion() {
        return null;
    }

    @Override
    public Flowable<List<PointTrackModel>> getPointTracks(int type) {
        return null;
    }


    @Override
    public Flowable<UserBean> register(String email, String code, String password, String confirm) {
        return null;
    }

    @Override
    public Flowable<Boolean> removeFromBookshelf(String phone, String oldPassword, String newPassword) {
        return null;
    }

    @Override
    public Flowable<List<BannerModel>> getBanners() {
        return null;
    }

    @Override
    public Flowable<VideoApiConfigModel> getVideoApiConfig() {
        return null;
    }

    @Override
    public Flowable<Result> logoutAccount(String messageId) {
        return null;
    }

    @Override
    public Flowable<List<GlobalConfigModel>> getGlobalConfigs(boolean isLocal, String code, String filter) {
        // The cache key ends with code: code "home" reads "cache_global_config_home", and a null
        // code reads "cache_global_config_null" through string concatenation. The element type for
        // Gson comes from GlobalConfigListToken, and a null parse result becomes an ApiException.
        return Flowable.create(emitter -> {
            TextbookDao dao = TextbookDao.getInstance(this.context);
            String cache = dao.getDataCache("cache_global_config_" + code);
            Type token = new GlobalConfigListToken(this).getType();
            List<GlobalConfigModel> data = new Gson().fromJson(cache, token);
            if (data == null) {
                emitter.onError(new ApiException());
            } else {
                emitter.onNext(data);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<AuthUrl> getPayUrl(String orderId, String payChannel) {
        return null;
    }

    @Override
    public Flowable<Boolean> modifyPassword(String userToken, String payType, String pageIndex) {
        return null;
    }
}
