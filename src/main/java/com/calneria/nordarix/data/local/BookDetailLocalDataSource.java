/*
 * Serves the book data-source interface from on-device storage: SQLite helpers, a JSON cache table
 * read by fixed keys, and encrypted page image files. Most storage methods wrap one synchronous
 * query or write in Flowable.create with BUFFER backpressure, so nothing runs until subscription
 * and then runs on whatever scheduler the subscriber chooses. Results reach subscribers as onNext,
 * or as NoDataException and other errors through onError. Cached configuration is stored as JSON
 * text and parsed with Gson per call. Sentence, lesson and word reads go to a second helper that
 * already returns Flowables. One shared instance is built from the first Context handed to
 * getInstance.
 */
package com.calneria.nordarix.data.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.data.BookDetailDataSource;
import com.calneria.nordarix.data.database.IndependentDBHelper;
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
import com.calneria.nordarix.util.BookUtil;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.UserUtils;
import com.calneria.nordarix.util.exception.NoDataException;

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

public class BookDetailLocalDataSource implements BookDetailDataSource {

    /**
     * Single shared instance, assigned at most once inside the class lock in getInstance and never
     * reset.
     */
    private static BookDetailLocalDataSource INSTANCE;

    /**
     * Passed to the local BooksDBOpenHelper.getInstance on every storage call; because the
     * singleton is never reset, this context is held for as long as the process lives.
     */
    private final Context mContext;

    private final IndependentDBHelper independentDBHelper;//课本词典、课本句子表

    /**
     * Private, so getInstance is the only way to get an instance; the null check runs before the
     * context is used to fetch the sentence and dictionary helper.
     */
    private BookDetailLocalDataSource(Context context){
        this.mContext = Preconditions.checkNotNull(context, "context cannot be null");
        independentDBHelper = IndependentDBHelper.getInstance(mContext);
    }

    /**
     * Double-checked creation: the outer check skips locking once an instance exists, and the
     * inner check stops two threads that both saw null from each building one. After the first
     * call, the context argument of later calls is ignored.
     */
    public static BookDetailLocalDataSource getInstance(Context context){
        if(null==INSTANCE){
            synchronized (BookDetailLocalDataSource.class){
                if(null==INSTANCE){
                    INSTANCE = new BookDetailLocalDataSource(context);
                }
            }
        }

        return INSTANCE;
    }

    @Override
    public Flowable<List<Book>> loadBookshelf(boolean remote, int pageNo) {
        return Flowable.create(e -> {
            List<Book> bookList = new ArrayList<>();
            try {
                // This is the imported com.alvimex BooksDBOpenHelper, which takes no
                // Context. Every other method uses the fully qualified com.calneria.nordarix one, a
                // separate class.
                List<BookDetail> bookDetailList = BooksDBOpenHelper.getInstance().queryBookShelf();
                // A null or empty query result skips the loop, so an empty list is emitted rather
                // than an error.
                if(null!=bookDetailList && !bookDetailList.isEmpty()){
                    for (BookDetail bookDetail : bookDetailList) {
                        Book book = new Book();
                        book.setBookId(bookDetail.getBookId());
                        String publishingId = bookDetail.getPublishingId();
                        // Guard example: a row with publishing id "" leaves Book.setPublishingId
                        // uncalled instead of storing the empty string.
                        if(!TextUtils.isEmpty(publishingId)){
                            book.setPublishingId(publishingId);
                        }
                        book.setBookName(bookDetail.getBookName());
                        book.setBookType(bookDetail.getBookType());
                        book.setSubjectId(bookDetail.getSubject());
                        String imageUrl = bookDetail.getImageUrl();
                        if(!TextUtils.isEmpty(imageUrl)){
                            book.setImageUrl(imageUrl);
                        }
                        String description = bookDetail.getDescription();
                        if(!TextUtils.isEmpty(description)){
                            book.setDescription(description);
                        }
                        bookList.add(book);
                    }
                }
                e.onNext(bookList);
            } catch (Exception ex) {
                // on failure, emit whatever was collected so far
                e.onNext(bookList);
            } finally {
                // Runs on both the success and failure paths, so each subscriber receives exactly
                // one list followed by completion.
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<HotWordModel>> loadSearchHistory(String type) {
        return Flowable.create(e -> {
            try {
                List<HotWordModel> hotWordModelList = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).querySearchHistory(type);
                if(null!=hotWordModelList){
                    e.onNext(hotWordModelList);
                    e.onComplete();
                }else{
                    e.onError(new NoDataException());
                }
            } catch (Exception e1) {
                e.onError(e1);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<AudioModel> deleteAudioFromAudioList(AudioModel audioModel) {
        return Flowable.create(e -> {
            try {
                AudioModel id = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).deleteAudio(audioModel);
                if(null!=id){
                    e.onNext(id);
                    e.onComplete();
                }else{
                    e.onError(new Exception("删除音频失败"));
                }

            } catch (Exception ex) {
                e.onError(ex);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Long> deleteBookFromAudioList(String publishingId, String bookId) {
        return Flowable.create(e -> {
            try {
                Book book = new Book(bookId, publishingId);
                Book result = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).deleteListenerBookList(book);
                if(null!=result){
                    e.onNext(1L);
                    e.onComplete();
                }else{
                    e.onError(new NoDataException("未添加音频"));
                }
            } catch (Exception ex) {
                e.onError(ex);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<Book>> loadBookListWithAudio() {
        return Flowable.create(e -> {
            try {
                List<Book> bookList = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).queryBookListWithAudio();
                if(null!=bookList && !bookList.isEmpty()){
                    e.onNext(bookList);
                    e.onComplete();
                }else{
                    e.onError(new NoDataException("未添加音频"));
                }
            } catch (Exception ex) {
                e.onError(ex);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Book> deleteListenerBook(Book book) {
        return Flowable.create(e -> {
            try {
                Book result = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).deleteListenerBookList(book);
                if(null!=result){
                    e.onNext(result);
                    e.onComplete();
                }else{
                    e.onError(new NoDataException("该课本该未添加"));
                }
            } catch (Exception ex) {
                e.onError(ex);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Long> saveAudioList(List<AudioModel> audioModelList) {
        return Flowable.create(e -> {
            try {
                long id = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).insertAudioList(audioModelList);
                if(id>0){
                    e.onNext(id);
                    e.onComplete();
                }else{
                    e.onError(new Exception("添加音频失败"));
                }

            } catch (Exception ex) {
                e.onError(ex);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Long> saveListenerBookList(List<Book> bookList) {
        return Flowable.create(e -> {
            try {
                long id = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).insertListenerBookList(bookList);
                e.onNext(id);
                e.onComplete();
            } catch (Exception ex) {
                e.onError(ex);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<Book>> loadListenerBookList() {
        return Flowable.create(e -> {
            try {
                List<Book> bookList = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).queryListenerBookList();
                e.onNext(bookList);
                e.onComplete();
            } catch (Exception ex) {
                e.onError(ex);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<BannerModel>> loadBannerList() {
        return null;
    }

    @Override
    public Flowable<List<AdModel>> loadAllAd() {
        return null;
    }

    @Override
    public Flowable<Book> loadBook(String productionId) {
        return null;
    }

    @Override
    public Flowable<UserBean> login(String phoneNumber, String password) {
        return null;
    }

    @Override
    public Flowable<UserBean> registerOrLogin(String phoneNumber, String smsCode, String password, String shareCode) {
        return null;
    }

    @Override
    public Flowable<Result> logout() {
        return null;
    }

    @Override
    public Flowable<UserBean> uploadAvatar(RequestBody body) {
        return null;
    }

    @Override
    public Flowable<Result<UserBean>> modifyUserInfo(RequestBody body) {
        return null;
    }

    @Override
    public Flowable<UserBook> loadUserBook(String productionId) {
        return null;
    }

    @Override
    public Flowable<UserBook> loadPermission(String productionId) {
        return null;
    }

    @Override
    public Flowable<Boolean> checkoutSmsCode(String phoneNumber, String smsCode, String smsType) {
        return null;
    }

    @Override
    public Flowable<UserBean> quickLogin(String phoneNumber, String smsCode) {
        return null;
    }

    @Override
    public Flowable<Result> sendSms(String phoneNumber, String smsType) {
        return null;
    }

    @Override
    public Flowable<Boolean> modifyPassword(String phoneNumber, String smsCode, String password) {
        return null;
    }

    @Override
    public Flowable<UserBean> syncUserInfo() {
        return null;
    }

    @Override
    public Flowable<HomeConfigModel> loadHomeConfig(boolean forceUpdate, String gradeId) {
        return Flowable.create(e -> {
            String hotWordJsonString = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).queryDataCache("cache_home_config");
            HomeConfigModel homeConfigModel = new Gson().fromJson(hotWordJsonString, HomeConfigModel.class);
            if(null!=homeConfigModel){
                e.onNext(homeConfigModel);
                e.onComplete();
            }else{
                e.onError(new NoDataException());
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<GlobalConfigModel>> globalConfig(boolean forceUpdate, String type, String gradeId) {
        return Flowable.create(e -> {
            String hotWordJsonString = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).queryDataCache("cache_global_config_"+type);
            Type listType = new TypeToken<List<GlobalConfigModel>>(){}.getType();
            List<GlobalConfigModel> list = new Gson().fromJson(hotWordJsonString, listType);
            if(null!=list){
                e.onNext(list);
                e.onComplete();
            }else{
                e.onError(new NoDataException());
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<HotWordModel>> loadHotWord() {
        return null;
    }

    @Override
    public Flowable<VipInfoModel> loadVipInfo(boolean isForceUpdate, String gradeId) {
        return Flowable.create(e -> {
            String vipInfoJsonString = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).queryDataCache("cache_vip_info");
            VipInfoModel vipInfoModel = new Gson().fromJson(vipInfoJsonString, VipInfoModel.class);
            if(null!=vipInfoModel){
                e.onNext(vipInfoModel);
                e.onComplete();
            }else{
                e.onError(new NoDataException());
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<VipDetailModel> loadVipList() {
        return Flowable.create(e -> {
            String vipDetailModelJsonString = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).queryDataCache("cache_vip_detail");
            VipDetailModel vipDetailModel = new Gson().fromJson(vipDetailModelJsonString, VipDetailModel.class);
            if(null!=vipDetailModel){
                e.onNext(vipDetailModel);
                e.onComplete();
            }else{
                e.onError(new NoDataException());
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<AuthUrl> loadFreeUrl(String publishingId, String bookId) {
        return null;
    }

    @Override
    public Flowable<AuthUrl> loadPayUrl(String publishingId, String bookId) {
        return null;
    }

    @Override
    public Flowable<List<SearchResultModel>> search(String keyword, int pageNo) {
        return null;
    }

    @Override
    public Flowable<EnglishModel> searchEnglishWord(String keyWord) {
        return null;
    }

    @Override
    public Flowable<ChineseModel> searchWord(String keyWord) {
        return null;
    }

    @Override
    public Flowable<List<SearchResultModel>> loadStudyHistoryTop3() {
        return null;
    }

    @Override
    public Flowable<List<PointTrackModel>> pointDetail(int pageNo) {
        return null;
    }

    @Override
    public Flowable<MarketPraiseModel> uploadPraiseScreenshot(String market, RequestBody imags) {
        return null;
    }

    @Override
    public Flowable<MarketPraiseGuideModel> loadMarketPraise() {
        return null;
    }

    @Override
    public Flowable<NewVersionModel> loadNewVersion() {
        return null;
    }

    @Override
    public Flowable<ProductionDetail> loadProductionInfo(String productionId) {
        return null;
    }

    @Override
    public Flowable<Result<String>> deleteMessage(String type, String lastRecentlyMessageCreateAt) {
        return null;
    }

    @Override
    public Flowable<SystemConfigModel> loadSystemConfig() {
        return null;
    }

    @Override
    public Flowable<WeChatPayReq> loadWeChatOrderInfo(String userId, String productionId, String productionName, String money, int points, String payType, String tradeType, List<String> extraProductionIds) {
        return null;
    }

    @Override
    public Flowable<String> loadOrderInfo(String userId, String productionId, String productionName, String money, int points, String payType, List<String> productionIds) {
        return null;
    }

    @Override
    public Flowable<Result> checkPayResult(String orderNo) {
        return null;
    }

    @Override
    public Flowable<Result> uploadFeedback(String content, String contacts, RequestBody imags) {
        return null;
    }

    @Override
    public Flowable<Result> uploadFeedback(RequestBody body) {
        return null;
    }

    @Override
    public Flowable<UserBook> freeUnlockBook(String productionId, int points, List<String> extraProductionIds) {
        return null;
    }

    @Override
    public Flowable<UserBean> freeUnlockVip(String productionId, int points) {
        return null;
    }

    @Override
    public Flowable<Result<Integer>> dailyTask() {
        return null;
    }

    @Override
    public Flowable<Boolean> signToday() {
        return null;
    }

    @Override
    public Flowable<UserCenterConfigModel> loadUserCenterConfig() {
        return null;
    }

    @Override
    public Flowable<Result<UserBean>> oauthLogin(String token) {
        return null;
    }

    @Override
    public Flowable<List<OutClassArticleModel>> loadOutClassArticle(int pageNo) {
        return null;
    }

    @Override
    public Flowable<Result<WXOpenCustomerServiceInfo>> loadWXOpenCustomerServiceInfo() {
        return null;
    }

    @Override
    public Flowable<VideoApiConfigModel> loadVideoApiConfig() {
        return null;
    }

    @Override
    public Flowable<Result<UserBean>> thirdLogin(String type, String code) {
        return null;
    }

    @Override
    public Flowable<UserBean> bindPhone(String token, String phoneNumber, String smsCode, String password) {
        return null;
    }

    @Override
    public Flowable<Result> closeAccount(String smsCode) {
        return null;
    }

    @Override
    public Flowable<List<SystemMessageModel>> loadMessageList(int pageNo) {
        return null;
    }

    @Override
    public Flowable<List<MessageModel>> loadMessageList(String type, String lastDeleteMessageCreateAt, int pageNo) {
        return null;
    }

    @Override
    public Flowable<List<MessageTypeModel>> loadMessageTypeList(boolean remote) {
        return Flowable.create(e -> {
            String hotWordJsonString = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).queryDataCache("cache_message_type");
            Type type = new TypeToken<List<MessageTypeModel>>(){}.getType();
            List<MessageTypeModel> list = new Gson().fromJson(hotWordJsonString, type);
            if(null!=list){
                e.onNext(list);
                e.onComplete();
            }else{
                e.onError(new NoDataException());
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<FilterModel>> loadFilterList(boolean isRemote) {
        return Flowable.create(e -> {
            List<FilterModel> filterList = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).queryFilterList();
            if(filterList.isEmpty()){
                e.onError(new NoDataException());
            }else{
                e.onNext(filterList);
            }
            e.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<Book>> loadBookListFromLocal() {
        return Flowable.create(e -> {
            List<Book> bookList = getBookListFromDB();
            if(bookList.isEmpty()){
                e.onError(new NoDataException());
            }else{
                e.onNext(bookList);
            }
            e.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<Book>> loadDownloadBooks() {
        return Flowable.create(e -> {
            List<Book> bookList = getDownloadFromDB();
            if(null!=bookList){
                if(bookList.isEmpty()){
                    e.onError(new NoDataException());
                }else{
                    e.onNext(bookList);
                }
            }else{
                e.onError(new Throwable("获取下载书本错误"));
            }
            e.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    private List<Book> getDownloadFromDB() {
        return com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).queryDownloadBooks();
    }

    @Override
    public Flowable<List<Book>> loadStudyHistory(boolean isRemote) {
        return Flowable.create(emitter -> {
            List<Book> bookList = getStudyHistoryFromDB();
            emitter.onNext(null != bookList ? bookList : new ArrayList<>());
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Book> deleteStudyHistory(boolean isRemote, String userId, String bookId, String publishingId) {
        return Flowable.create(emitter -> {
            Book book = deleteStudyHistoryFromDB(userId, bookId, publishingId);
            emitter.onNext(book);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    private Book deleteStudyHistoryFromDB(String userId, String bookId, String publishingId) {
        return com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).deleteStudyHistory(userId, bookId, publishingId);
    }

    private List<Book> getStudyHistoryFromDB() {
        // History is scoped to the current user id. The method returns null, instead of querying,
        // when no one is logged in or the user has no id.
        if(UserUtils.getInstance().isLogin()){
            UserBean userBean = UserUtils.getInstance().getCurrentUser();
            if(null!=userBean&&!TextUtils.isEmpty(userBean.getUserId())){
                return com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).queryStudyHistory(userBean.getUserId());
            }
        }
        return null;
    }

    @Override
    public Flowable<String> uploadStudyHistory(RequestBody body) {
        return null;
    }

    @Override
    public Flowable<String> uploadStudyHistory(String userId, String bookId, String publishingId, int lastClosePage) {
        return null;
    }

    private List<Book> getBookListFromDB() {
        return com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).queryBookList();
    }

    @Override
    public Flowable<Boolean> loadCollectStatus(String publishingId, String bookId) {
        return null;
    }

    @Override
    public Flowable<Boolean> updateCollectBook(String publishingId, String bookId, boolean collect) {
        return null;
    }

    @Override
    public Flowable<List<Book>> loadCollectBook(int pageNo) {
        return null;
    }

    @Override
    public Flowable<Boolean> updateBookshelf(String publishingId, String bookId, boolean add) {
        return null;
    }

    @Override
    public Flowable<Boolean> deleteBookFromBookshelf(String userId, String publishingId, String bookId) {
        return null;
    }

    @Override
    public Flowable<Book> loadBookInfo(String publishingId, String bookId) {
        return null;
    }

    @Override
    public Flowable<List<Book>> searchTextbook(String keyword, int pageNo) {
        return null;
    }

    @Override
    public Flowable<List<Book>> loadBookList(int pageNo, String publishingId, String gradeId, String subjectId) {
        return null;
    }

    @Override
    public Flowable<List<Book>> loadBookList(String userId, int pageNo) {
        return null;
    }

    @Override
    public Flowable<Bitmap> loadBookPage(final String publishingId, final String bookId, final int pageNo) {
        return Flowable.create(e -> {
            Bitmap bitmap = getBookPageFromFile(publishingId, bookId, pageNo);
            if(null!=bitmap){
                e.onNext(bitmap);
                e.onComplete();
            }else{
                e.onError(new NoDataException());
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<SentenceModel>> loadSentenceList(String publishingId, String bookId) {
        // Returns the helper's Flowable unwrapped, so threading and the error behaviour for empty
        // results are whatever that helper defines; the same holds for the other sentence, lesson
        // and word methods below.
        return independentDBHelper.loadSentences(publishingId, bookId);
    }

    @Override
    public Flowable<List<SentenceModel>> loadSentenceList(String publishingId, String bookId, int pageNo) {
        return independentDBHelper.loadSentencesWithPageNo(publishingId, bookId, pageNo);
    }

    @Override
    public Flowable<List<SentenceModel>> loadSentenceListOfLesson(String publishingId, String bookId, String lessonId) {
        return independentDBHelper.loadSentencesOfLesson(publishingId, bookId, lessonId);
    }

    @Override
    public Flowable<List<LessonModel>> loadLessonList(String publishingId, String bookId) {
        return independentDBHelper.loadLessons(publishingId, bookId);
    }

    @Override
    public Flowable<List<LessonModel>> loadLessonList(String publishingId, String bookId, String kindId) {
        return independentDBHelper.loadLessons(publishingId, bookId, kindId);
    }

    @Override
    public Flowable<List<LessonModel>> loadLessonListWithWordSize(String publishingId, String bookId, String subjectId, String kindId) {
        return independentDBHelper.loadLessonListWithWordSize(publishingId, bookId, subjectId, kindId);
    }

    @Override
    public Flowable<List<WordModel>> loadWordList(String publishingId, String bookId, String subjectId, String lessonId) {
        return independentDBHelper.loadWords(publishingId, bookId, subjectId, lessonId);
    }

    @Override
    public Flowable<List<HotWordModel>> searchHistory(String type) {
        return Flowable.create(new FlowableOnSubscribe<List<HotWordModel>>() {
            @Override
            public void subscribe(FlowableEmitter<List<HotWordModel>> e) throws Exception {
                List<HotWordModel> list = com.calneria.nordarix.data.database.BooksDBOpenHelper.getInstance(mContext).querySearchHistory(type);
                if(null!=list&&!list.isEmpty()){
                    e.onNext(list);
                    e.onComplete();
                }else{
                    e.onError(new NoDataException());
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Locates the page file through BookUtil, reads the whole file into memory, decrypts it with
     * BookUtil, then decodes the result into a Bitmap. Every failure path, including a blank path,
     * a missing file and OutOfMemoryError, ends in a null return.
     */
    private Bitmap getBookPageFromFile(String publishingId, String bookId, int pageNo) {
        String pageFilePath = BookUtil.getPageImagePath(publishingId, bookId, pageNo);
        if (!TextUtils.isEmpty(pageFilePath)) {
            File pageFile = new File(pageFilePath);
            // File.length() is 0 for a missing file as well as an empty one, so both skip straight
            // to the null return without opening a stream.
            if (pageFile.length() > 0) {
                try {
                    InputStream pageInputStream = new FileInputStream(pageFile);
                    byte[] encryptedBytes;
                    try {
                        encryptedBytes = IOUtils.toByteArray(pageInputStream);
                    } finally {
                        pageInputStream.close();
                    }
                    byte[] imagesBytes = BookUtil.decryptedByteArray(encryptedBytes);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 1 decodes at full resolution. RGB_565 stores 2 bytes per
                    // pixel, so a 1000x1500 page takes 3,000,000 bytes instead of 6,000,000 with
                    // ARGB_8888, at the cost of transparency.
                    options.inSampleSize = 1;
                    options.inPurgeable = true;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inJustDecodeBounds = false;
                    return BitmapFactory.decodeByteArray(imagesBytes, 0, encryptedBytes.length, options);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

}
