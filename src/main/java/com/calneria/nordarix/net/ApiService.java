/*
 * Declares the Retrofit endpoint interface for the app's backend. Each method maps to a path that
 * is resolved against the configured base URL. Arguments are sent as URL query parameters, or as a
 * raw body or multipart parts where annotated. Each method returns a cold RxJava Flowable, so the
 * request is made only when something subscribes. Every method wraps its payload in the Result
 * type, whose code, message and data ResultFunction can unwrap into plain data or an error.
 * Several paths, such as collect, userTrack, audio/url and get_last_play_tracks, are bound by more
 * than one method, so the server can tell those calls apart only by the parameters or body each
 * one sends.
 */
package com.calneria.nordarix.net;

import com.alvimex.book.bean.AdModel;
import com.calneria.nordarix.model.AudioConfigModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.BannerModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.ChineseModel;
import com.calneria.nordarix.model.EnglishModel;
import com.calneria.nordarix.model.FilterModel;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.HomeConfigModel;
import com.calneria.nordarix.model.HotWordModel;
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
import com.calneria.nordarix.model.SystemConfigModel;
import com.calneria.nordarix.model.SystemMessageModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.model.UserCenterConfigModel;
import com.calneria.nordarix.model.UserVipModel;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.model.VideoApiConfigModel;
import com.calneria.nordarix.model.VideoBookDetailModel;
import com.calneria.nordarix.model.VideoBookListModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.VideoBookSubjectModel;
import com.calneria.nordarix.model.VideoCategoryModel;
import com.calneria.nordarix.model.VideoConfigModel;
import com.calneria.nordarix.model.VideoUrlModel;
import com.calneria.nordarix.model.VipDetailModel;
import com.calneria.nordarix.model.VipInfoModel;
import com.calneria.nordarix.model.WXOpenCustomerServiceInfo;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.model.XMLYCategory;
import com.calneria.nordarix.model.XMLYMetaData;
import com.calneria.nordarix.model.XMLYTag;
import com.calneria.nordarix.player.model.XMLYTrackList;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Every method uses POST except deleteStudyHistory and deleteVideoStudyHistory, which use DELETE.
 * Query parameters go into the URL even on POST, so a POST here carries an empty request body
 * unless a Body or Part parameter is declared.
 */
public interface ApiService {
    /**
     * Retrofit leaves out a String query parameter whose argument is null instead of sending it.
     * Primitive parameters such as the int pageNo are always sent, including zero.
     */
    @POST("search/video")
    Flowable<Result<List<VideoBookModel>>> searchVideos(@Query("keyword") String keyword, @Query("pageNo") int pageNo);

    //获取基础信息
    @POST("systemConfig")
    Flowable<Result<SystemConfigModel>> getSystemConfig();

    //根据发布社、书籍id，判断有无收藏该书
    @POST("isCollect")
    Flowable<Result<Boolean>> isCollected(@Query("publishingId") String publishingId, @Query("bookId") String bookId);

    /**
     * banner
     */
    @POST("banner")
    Flowable<Result<List<BannerModel>>> getBanners();

    /**
     * 广告
     */
    @POST("ad")
    Flowable<Result<List<AdModel>>> getAds();

    /**
     * 免费 url
     */
    @POST("url/free")
    Flowable<Result<AuthUrl>> getFreeUrl(@Query("publishingId") String publishingId,
                                         @Query("bookId") String bookId);

    /**
     * 付费 url
     */
    @POST("url/pay")
    Flowable<Result<AuthUrl>> getPayUrl(@Query("publishingId") String publishingId,
                                        @Query("bookId") String bookId);

    /**
     * 课本
     */
    @POST("books")
    Flowable<Result<List<Book>>> getBooks(@Query("pageNo") int pageNo,
                                          @Query("publishingId") String publishingId,
                                          @Query("gradeId") String gradeId,
                                          @Query("subjectId") String subjectId);

    //已解锁的课本
    @POST("books/unlock")
    Flowable<Result<List<Book>>> getUnlockedBooks(@Query("userId") String userId,
                                                  @Query("pageNo") int pageNo);

    //学习记录
    @POST("books/studyHistory")
    Flowable<Result<List<Book>>> getStudyHistoryBooks();

    //书架
    @POST("booksOnShelf")
    Flowable<Result<List<Book>>> getBooksOnShelf(@Query("pageNo") int pageNo);

    //登录类 标识
    /**
     * 快捷登录
     */
    @POST("quickLogin")
    Flowable<Result<UserBean>> quickLogin(@Query("phoneNumber") String phoneNumber,@Query("smsCode") String smsCode);

    /**
     * 手机登录
     */
    @POST("login")
    Flowable<Result<UserBean>> login(@Query("phoneNumber") String phoneNumber,@Query("password") String password);

    /**
     * 发送验证码
     */
    @POST("sendSms")
    Flowable<Result> sendSms(@Query("phoneNumber") String phoneNumber,
                             @Query("smsType") String type,
                             @Query("channel") int channel);

    /**
     * Uses the same sendSms path as the three-argument overload but leaves out channel, so the
     * server receives only phoneNumber and smsType. Both overloads return a raw Result with no
     * declared data type.
     */
    @POST("sendSms")
    Flowable<Result> sendSms(@Query("phoneNumber") String phoneNumber, @Query("smsType") String type);

    /**
     * 校验验证码
     */
    @POST("checkoutSmsCode")
    Flowable<Result<Boolean>> checkSmsCode(@Query("phoneNumber") String phoneNumber,
                                           @Query("smsCode") String smsCode,
                                           @Query("smsType") String smsType);

    /**
     * 注册(手机号)
     */
    @POST("register")
    Flowable<Result<UserBean>> registerByPhone(@Query("phoneNumber") String phoneNumber,
                                               @Query("smsCode") String smsCode,
                                               @Query("password") String password);

    /**
     * Posts to the same register path as registerByPhone and adds shareCode. A null shareCode is
     * dropped from the query, and the call then sends exactly what registerByPhone sends.
     */
    @POST("register")
    Flowable<Result<UserBean>> registerWithShareCode(@Query("phoneNumber") String phoneNumber,
                                                     @Query("smsCode") String smsCode,
                                                     @Query("password") String password,
                                                     @Query("shareCode") String shareCode);

    /**
     * 绑定手机号
     */
    @POST("bindPhone")
    Flowable<Result<UserBean>> bindPhone(@Query("token") String token,
                                         @Query("phoneNumber") String phoneNumber,
                                         @Query("smsCode") String smsCode,
                                         @Query("password") String password);

    /**
     * 第三方登录
     */
    @POST("oauthLogin")
    Flowable<Result<UserBean>> oauthLogin(@Query("token") String token);


    /**
     * 同步用户信息
     */
    @POST("syncUserInfo")
    Flowable<Result<UserBean>> syncUserInfo();

    /**
     * 获取用户中心配置
     */
    @POST("userCenterConfig")
    Flowable<Result<UserCenterConfigModel>> getUserCenterConfig();

    /*修改密码*/
    @POST("modifyPassword")
    Flowable<Result<Boolean>> modifyPassword(@Query("phoneNumber") String phoneNumber,
                                             @Query("smsCode") String smsCode,
                                             @Query("password") String password);


    //是否会员
    @POST("isvip")
    Flowable<Result<UserVipModel>> checkVip(@Query("bookId") String bookId);

    //会员信息
    @POST("vipInfo")
    Flowable<Result<VipInfoModel>> getVipInfo(@Query("gradeId") String gradeId);

    //添加收藏 书架
    @POST("collect")
    Flowable<Result<Boolean>> setCollectByPublishing(@Query("publishingId") String publishingId,
                                                    @Query("bookId") String bookId,
                                                    @Query("collect") boolean collect);

    //添加收藏 书架
    @POST("addBookshelf")
    Flowable<Result<Boolean>> addToBookshelf(@Query("publishingId") String publishingId,
                                             @Query("bookId") String bookId,
                                             @Query("add") boolean collect);

    //添加收藏 书架
    @POST("collect")
    Flowable<Result<Boolean>> updateCollectStatus(@Query("type") String type,
                                                 @Query("bookId") String bookId,
                                                 @Query("collect") boolean collect);

    /**
     * Uses the same path and parameters as updateCollectStatus. setCollectByPublishing also
     * targets collect but sends publishingId where these two send type.
     */
    @POST("collect")
    Flowable<Result<Boolean>> updateCollect(@Query("type") String type,
                                            @Query("bookId") String bookId,
                                            @Query("collect") boolean collect);

    //获取收藏列表
    @POST("collectList")
    Flowable<Result<List<Book>>> getCollectList(@Query("pageNo") int pageNo);

    //产品信息
    @POST("vipList")
    Flowable<Result<VipDetailModel>> getVipList();

    //后台配置
    /**
     * 音频配置
     */
    @POST("audioConfig")
    Flowable<Result<AudioConfigModel>> getAudioConfig();

    //首页配置
    @POST("homeConfig")
    Flowable<Result<HomeConfigModel>> getHomeConfig(@Query("gradeId") String gradeId);

    /**
     * 全局配置
     */
    @POST("globalConfig")
    Flowable<Result<List<GlobalConfigModel>>> getGlobalConfig(@Query("type") String type,
                                                              @Query("gradeId") String gradeId);

    /**
     * 好评引导
     */
    @POST("marketPraise")
    Flowable<Result<MarketPraiseGuideModel>> getMarketPraiseGuide();

    /**
     * 上传好评截图
     */
    @Multipart
    @POST("praiseScreenshot")
    Flowable<Result<MarketPraiseModel>> uploadPraiseScreenshot(
            @Query("market") String market,
            @Part("upload\"; filename=\"praise_screenshot.jpg\"") RequestBody image);

    //签到
    /**
     * 签到
     */
    @POST("signToday")
    Flowable<Result<Boolean>> signToday();

    //支付信息
    /**
     * 生成订单
     */
    @POST("orderInfo")
    Flowable<Result<String>> getOrderInfo(@Query("userId") String userId,
                                          @Query("productionId") String productionId,
                                          @Query("productionName") String productionName,
                                          @Query("money") String money,
                                          @Query("points") int points,
                                          @Query("payType") String payType,
                                          @Query("extraProductionId") List<String> extraProductionId);

    /**
     * 微信支付所需预付订单信息
     */
    @POST("wechatOrderInfo")
    Flowable<Result<WeChatPayReq>> getWechatOrderInfo(@Query("userId") String userId,
                                                      @Query("productionId") String productionId,
                                                      @Query("productionName") String productionName,
                                                      @Query("money") String money,
                                                      @Query("points") int points,
                                                      @Query("payType") String payType,
                                                      @Query("tradeType") String tradeType,
                                                      @Query("extraProductionId") List<String> extraProductionId);

    /**
     * 查询订单结果
     */
    @POST("orderResult")
    Flowable<Result> getOrderResult(@Query("orderNo") String orderNo);

    /**
     * 积分解锁 或免费领取书籍
     */
    @POST("freeUnlockBook")
    Flowable<Result<UserBook>> unlockBookFree(@Query("productionId") String productionId,
                                              @Query("points") int points,
                                              @Query("extraProductionId") List<String> extraProductionId);

    //VIP
    @POST("freeUnlockVip")
    Flowable<Result<UserBean>> unlockVipFree(@Query("id") String productionId,
                                             @Query("points") int points);

    /**
     * 用户书籍信息
     */
    @POST("userbook")
    Flowable<Result<UserBook>> getUserBook(@Query("productionId") String productionId);

    /**
     * 产品详情
     */
    @POST("productionDetail")
    Flowable<Result<ProductionDetail>> getProductionDetail(@Query("productionId") String productionId);

    //搜索接口 和 监控统计数据
    @POST("search")
    Flowable<Result<List<SearchResultModel>>> searchAll(@Query("keyword") String keyword,
                                                        @Query("pageNo") int pageNo);

    /**
     * Searches textbooks only and returns Book items, paged by pageNo. searchAll uses the same
     * keyword and pageNo but returns mixed SearchResultModel results.
     */
    @POST("search/textbook")
    Flowable<Result<List<Book>>> searchTextbooks(@Query("keyword") String keyword,
                                                 @Query("pageNo") int pageNo);

    /**
     * Sends no user or book parameter, unlike saveStudyHistory, so nothing in this call chooses
     * whose history comes back.
     */
    @POST("latestStudyHistory")
    Flowable<Result<List<SearchResultModel>>> getLatestStudyHistory();

    /**
     * Saves the reading position as lastClosePage, keyed by userId, bookId and publishingId.
     * deleteStudyHistory removes an entry with the same three identifiers through DELETE on this
     * same path.
     */
    @POST("studyHistory")
    Flowable<Result<String>> saveStudyHistory(@Query("userId") String userId,
                              @Query("bookId") String bookId,
                              @Query("publishingId") String publishingId,
                              @Query("lastClosePage") int lastClosePage);

    /**
     * The path begins with v2/ and has no leading slash, so it resolves under the same base URL as
     * the unversioned paths. The version is just part of the path.
     */
    @POST("v2/search/hotWord")
    Flowable<Result<List<HotWordModel>>> getHotWords();

    /**
     * Sends only the name parameter to statistics. reportStatisticsDetail posts to the same path
     * and adds extra, bookId and courseId.
     */
    @POST("statistics")
    Flowable<Result<String>> reportStatistics(@Query("name") String typeEnum);

    /**
     * The typeEnum argument goes out under the query name name, as in reportStatistics. Any of
     * extra, bookId or courseId that is null is omitted, so the request then looks like the
     * shorter call.
     */
    @POST("statistics")
    Flowable<Result<String>> reportStatisticsDetail(@Query("name") String typeEnum,
                                                    @Query("extra") String extra,
                                                    @Query("bookId") String bookId,
                                                    @Query("courseId") String courseId);

    /**
     * Lists scanned books one page at a time. Entries listed here are removed one at a time by
     * deleteScannedBook, using their bookId.
     */
    @POST("v2/scanBook/list")
    Flowable<Result<List<Book>>> getScannedBooks(@Query("pageNo") int pageNo);

    /**
     * Returns a Boolean from the server, not the removed book.
     */
    @POST("v2/scanBook/delete")
    Flowable<Result<Boolean>> deleteScannedBook(@Query("bookId") String bookId);

    //英语词典接口
    @POST("dictinary/en")
    Flowable<Result<EnglishModel>> lookupEnglishWord(@Query("word") String word);

    //汉语词典接口
    @POST("dictinary/cn")
    Flowable<Result<ChineseModel>> lookupChineseWord(@Query("word") String word);

    /**
     * Fetches a single Book by productionId alone. getBookInfo identifies a book by publishingId
     * and bookId together.
     */
    @POST("book")
    Flowable<Result<Book>> loadBook(@Query("productionId") String productionId);

    //删除学习纪录
    //课本阅读历史记录 删除
    @DELETE("studyHistory")
    Flowable<Result<Book>> deleteStudyHistory(@Query("userId") String userId,
                                          @Query("bookId") String bookId,
                                          @Query("publishingId") String publishingId);

    //积分明细
    @POST("pointDetails")
    Flowable<Result<List<PointTrackModel>>> getPointDetails(@Query("pageNo") int pageNo);

    /**
     * 每日任务
     */
    @POST("dailyTask")
    Flowable<Result<Integer>> getDailyTask();

    //上课课件
    /**
     * 课件列表
     */
    @POST("course/get_course_lists")
    Flowable<Result<VideoBookModel>> getCourseList(@Query("book_id") String bookId);

    /**
     * 课件详情
     */
    @POST("course/get_course_detail")
    Flowable<Result<VideoBookDetailModel>> getCourseDetail(@Query("bookId") String bookId);

    //课件视频地址
    @POST("course/get_video_url")
    Flowable<Result<VideoUrlModel>> getCourseVideoUrlByBook(@Query("book_id") String bookId,
                                                            @Query("course_id") String courseId,
                                                            @Query("video_id") String videoId);

    //课件视频地址
    @POST("course/get_video_url")
    Flowable<Result<VideoUrlModel>> getCourseVideoUrl(@Query("course_id") String courseId,
                                                      @Query("video_id") String videoId);

    /**
     * ids is one string, so the caller must join the video ids into the format the server expects.
     * Retrofit URL-encodes the whole string as a single parameter value; getAlbumsBatch takes its
     * ids the same way.
     */
    @POST("video/get_batch_list")
    Flowable<Result<List<VideoBookModel>>> getVideoBatch(@Query("ids") String ids);

    //课外知识
    /**
     * 课外文章
     */
    @POST("article")
    Flowable<Result<List<OutClassArticleModel>>> getArticles(@Query("pageNo") int pageNo);

    //消息中心
    /**
     * 消息类型
     */
    @POST("messageType")
    Flowable<Result<List<MessageTypeModel>>> getMessageTypes();

    /**
     * Sends the message type, the lastDeleteMessageCreateAt string and the page. A null timestamp
     * is left out of the query, while pageNo is always sent.
     */
    @POST("messageCenter")
    Flowable<Result<List<MessageModel>>> getMessageCenter(@Query("type") String type,
                                                          @Query("lastDeleteMessageCreateAt") String lastDeleteMessageCreateAt,
                                                          @Query("pageNo") int pageNo);

    /**
     * Identifies what to delete by type and the recentlyMessageCreateAt string, not by a message
     * id.
     */
    @POST("deleteMessage")
    Flowable<Result<String>> deleteMessage(@Query("type") String type,
                                           @Query("recentlyMessageCreateAt") String recentlyMessageCreateAt);

    /**
     * 系统消息
     */
    @POST("systemMessage")
    Flowable<Result<List<SystemMessageModel>>> getSystemMessages(@Query("pageNo") int pageNo);

    /**
     * 第三方登录
     */
    @POST("thirdLogin")
    Flowable<Result<UserBean>> thirdPartyLogin(@Query("type") String type,
                                               @Query("code") String code);

    /**
     * 客服微信信息
     */
    @POST("wxCustomerServiceConfig")
    Flowable<Result<WXOpenCustomerServiceInfo>> getWxCustomerServiceInfo();

    //分类列表
    /**
     * 获取一级分类
     */
    @POST("category/get_top")
    Flowable<Result<List<VideoCategoryModel>>> getTopVideoCategories();

    /**
     * Second-level categories without a count: only category_id is sent.
     */
    @POST("category/get_erji")
    Flowable<Result<List<Video2ndCategoryModel>>> getSecondCategories(@Query("category_id") String categoryId);

    /**
     * Same path as getSecondCategories with one extra parameter: numberOfResults is sent under the
     * query name number.
     */
    @POST("category/get_erji")
    Flowable<Result<List<Video2ndCategoryModel>>> getSecondCategoriesPage(@Query("category_id") String categoryId,
                                                                             @Query("number") int numberOfResults);

    //课档 列表
    /**
     * 课档列表
     */
    @POST("book/get_book_lists")
    Flowable<Result<VideoBookListModel>> getBookLists(@Query("category_id") String categoryId,
                                                      @Query("page") int page,
                                                      @Query("limit") int limit,
                                                      @Query("attr") String attr);

    /**
     * 日志上传
     */
    @Multipart
    @POST("log")
    Flowable<Result<String>> uploadLog(@Part MultipartBody.Part file);

    /**
     * Sends the log content as the data query parameter in the URL, so long content makes the URL
     * itself long. uploadLog sends a multipart file part instead.
     */
    @POST("log2")
    Flowable<Result<String>> uploadLogData(@Query("data") String data);

    /**
     * 意见反馈
     */
    @POST("feedback")
    Flowable<Result> submitFeedback(@Body RequestBody body);

    /**
     * Sends only smsCode and returns a raw Result with no declared data type.
     */
    @POST("logoutAccount")
    Flowable<Result> logoutAccount(@Query("smsCode") String smsCode);

    /**
     * Takes no parameters and returns a raw Result.
     */
    @POST("logout")
    Flowable<Result> logout();

    /**
     * trackUser, reportPageStatistics and uploadListenRecord all post a caller-built RequestBody
     * to userTrack. The body's content and media type come entirely from the caller.
     */
    @POST("userTrack")
    Flowable<Result<String>> trackUser(@Body RequestBody body);

    /**
     * Same endpoint and signature shape as trackUser. Nothing in the request separates the two
     * except what the caller puts in the body.
     */
    @POST("userTrack")
    Flowable<Result<String>> reportPageStatistics(@Body RequestBody body);

    /**
     * A third binding of userTrack with the same body-only signature.
     */
    @POST("userTrack")
    Flowable<Result<String>> uploadListenRecord(@Body RequestBody body);

    /**
     * The audio endpoints below take category_id as an int, while the video endpoints send it as a
     * String. The audio ids are therefore always sent, even when zero.
     */
    @POST("audio/categories/list")
    Flowable<Result<List<XMLYCategory>>> getAudioCategories();

    /**
     * categoryId and type are primitive ints, so both are always in the query.
     */
    @POST("audio/tags/list")
    Flowable<Result<List<XMLYTag>>> getAudioTags(@Query("category_id") int categoryId,
                                                 @Query("type") int type);

    /**
     * 专辑列表
     */
    @POST("audio/albums/list")
    Flowable<Result<XMLYAlbumList>> getAlbumList(@Query("category_id") int categoryId,
                                                 @Query("tag_name") String tagName,
                                                 @Query("calc_dimension") int calcDimension,
                                                 @Query("page") int page,
                                                 @Query("count") int count);

    //元数据列表
    @POST("audio/metadata/list")
    Flowable<Result<List<XMLYMetaData>>> getMetadataList(@Query("category_id") int categoryId);

    //按元数据获取专辑
    @POST("audio/metadata/albums")
    Flowable<Result<XMLYAlbumList>> getMetadataAlbums(@Query("category_id") int categoryId,
                                                      @Query("metadata_attributes") String metadataAttributes,
                                                      @Query("calc_dimension") int calcDimension,
                                                      @Query("page") int page,
                                                      @Query("count") int count);

    /**
     * 专辑 浏览记录 albumId 和 trackId
     */
    @POST("audio/albumBrowseRecords")
    Flowable<Result<List<XMLYAlbum>>> getAlbumBrowseRecords(@Query("albumId") String albumId,
                                                            @Query("trackId") String trackId);

    //收藏 音频
    @POST("collect/audio")
    Flowable<Result<List<XMLYAlbum>>> getCollectedAudio(@Query("pageNo") int pageNo,
                                                        @Query("count") int count);

    /**
     * 多个aId查询
     */
    @POST("audio/albums/get_batch")
    Flowable<Result<List<XMLYAlbum>>> getAlbumsBatch(@Query("ids") String ids,
                                                     @Query("with_metadata") boolean withMetadata);

    /**
     * 专辑内容 分页获取接口
     */
    @POST("audio/albums/browse")
    Flowable<Result<XMLYTrackList>> browseAudioAlbum(@Query("album_id") long albumId,
                                                     @Query("page") int page,
                                                     @Query("count") int count,
                                                     @Query("sort") String sort);

    /**
     * 音频地址
     */
    @POST("audio/url")
    Flowable<Result<AuthUrl>> getAudioUrl(@Query("albumId") long albumId,
                                          @Query("id") long id);

    /**
     * Same audio/url path and parameters as getAudioUrl. albumId and id are primitive longs, so
     * both always appear in the query.
     */
    @POST("audio/url")
    Flowable<Result<AuthUrl>> loadAudioUrl(@Query("albumId") long albumId, @Query("id") long id);

    /**
     * A third method on audio/url with the same two long parameters as getAudioUrl and
     * loadAudioUrl.
     */
    @POST("audio/url")
    Flowable<Result<AuthUrl>> getTrackAuthUrl(@Query("albumId") long albumId, @Query("id") long id);

    /**
     * Sends the album as albumId. browseAudioAlbum and getLastPlayTracks name the same kind of
     * value album_id, so the two spellings must not be swapped.
     */
    @POST("audio/album/detail")
    Flowable<Result<XMLYAlbum>> getAlbumDetail(@Query("albumId") long albumId);

    /**
     * 上次播放的声音
     */
    @POST("audio/tracks/get_last_play_tracks")
    Flowable<Result<XMLYTrackList>> getLastPlayTracks(@Query("album_id") long albumId,
                                                      @Query("track_id") long trackId,
                                                      @Query("count") int count,
                                                      @Query("sort") String sort);

    /**
     * Same path and parameters as getLastPlayTracks. Of its four values only sort can be dropped,
     * when it is null.
     */
    @POST("audio/tracks/get_last_play_tracks")
    Flowable<Result<XMLYTrackList>> getTrackList(@Query("album_id") long albumId, @Query("track_id") long trackId,
                                                 @Query("count") int count, @Query("sort") String sort);

    /**
     * 猜你喜欢 专辑 推荐
     */
    @POST("audio/guessLikeAlbums")
    Flowable<Result<List<XMLYAlbum>>> getGuessLikeAlbums();

    /**
     * 搜索 所有专辑关键字
     */
    @POST("audio/searchAlbum")
    Flowable<Result<List<XMLYAlbum>>> searchAudioAlbums(@Query("keyword") String keyword,
                                                        @Query("page") int page);

    /**
     * 关键字搜索
     */
    @POST("audio/keyword/albums")
    Flowable<Result<List<XMLYAlbum>>> searchAudioAlbumsPaged(@Query("keyword") String keyword,
                                                             @Query("page") int page,
                                                             @Query("count") int count);

    /**
     * 相关专辑推荐
     */
    @POST("audio/relativeAlbums")
    Flowable<Result<List<XMLYAlbum>>> getRelativeAlbums(@Query("albumId") long albumId);

    //视频相关
    /*添加视频学习记录*/
    @POST("video/addStudyHistory")
    Flowable<Result<String>> addVideoStudyHistory(@Query("bookId") String bookId,
                                @Query("videoId") String videoId,
                                @Query("playPosition") int playPosition,
                                @Query("playTime") long playTime);

    /*获取所有学习记录*/
    @POST("video/studyHistory")
    Flowable<Result<List<VideoBookModel>>> getVideoStudyHistory();

    /*删除课档一条学习记录*/
    @DELETE("video/studyHistory")
    Flowable<Result<Integer>> deleteVideoStudyHistory(@Query("bookId") String bookId);

    /**
     * Paged by pageNo, with limit as the page size. The collected state of an entry is changed
     * through addVideoCollect.
     */
    @POST("video/collects")
    Flowable<Result<List<VideoBookModel>>> getVideoCollects(@Query("pageNo") int pageNo,
                                                            @Query("limit") int limit);

    /**
     * Retrofit converts the boolean isCollect to the text true or false, so one path serves both
     * states.
     */
    @POST("video/addCollect")
    Flowable<Result<Boolean>> addVideoCollect(@Query("bookId") String bookId,
                                              @Query("isCollect") boolean isCollect);

    /*所有视频分类*/
    @POST("video/subjects")
    Flowable<Result<List<VideoBookSubjectModel>>> getVideoSubjects(@Query("pageNo") int pageNo);

    /**
     * Takes no parameters. It is the config call not marked deprecated, unlike getVideoApiConfig
     * below.
     */
    @POST("videoConfig")
    Flowable<Result<VideoConfigModel>> getVideoConfig();

    /**
     * The Deprecated annotation makes every caller of getVideoApiConfig get a compiler warning.
     * The request itself is sent as usual.
     */
    @Deprecated
    @POST("getVideoApi")
    Flowable<Result<VideoApiConfigModel>> getVideoApiConfig();

    /**
     * category_id is a String here, so a null category is left out of the query. pageNo is always
     * sent.
     */
    @POST("video/list")
    Flowable<Result<List<VideoBookModel>>> getVideoList(@Query("category_id") String categoryId,
                                                        @Query("pageNo") int pageNo);

    /*记录课档点击量*/
    @POST("updateVideoClick")
    Flowable<Result<String>> recordVideoClick(@Query("bookId") String bookId,
                            @Query("videoId") String videoId);

    /**
     * Same updateVideoClick path as recordVideoClick, without videoId.
     */
    @POST("updateVideoClick")
    Flowable<Result<String>> recordBookClick(@Query("bookId") String bookId);

    //筛选
    /**
     * 筛选列表
     */
    @POST("filter")
    Flowable<Result<List<FilterModel>>> getFilters();

    //学习记录 通用
    /**
     * 阅读历史记录 保存
     */
    @POST("updateStudyHistory")
    Flowable<Result<String>> updateStudyHistory(@Body RequestBody body);

    //apk升级
    /**
     *版本
     */
    @POST("newVersion")
    Flowable<Result<NewVersionModel>> getNewVersion();

    /**
     * The part name embeds a quoted filename, so Retrofit writes a Content-Disposition of
     * form-data with name upload and filename avatar.jpg. The RequestBody's own media type becomes
     * the part's Content-Type. uploadPraiseScreenshot and submitFeedbackWithImage use the same
     * idiom with their own file names.
     */
    @Multipart
    @POST("uploadAvatar")
    Flowable<Result<UserBean>> uploadAvatar(@Part("upload\"; filename=\"avatar.jpg\"") RequestBody avatar);

    /**
     * The RequestBody is sent as given, so the caller decides how the profile fields are encoded.
     */
    @POST("modifyUserInfo")
    Flowable<Result<UserBean>> modifyUserInfo(@Body RequestBody body);

    //书籍信息
    @POST("bookInfo")
    Flowable<Result<Book>> getBookInfo(@Query("publishingId") String publishingId,
                                       @Query("bookId") String bookId);

    /**
     * 意见反馈
     */
    @Multipart
    @POST("feedback2")
    Flowable<Result> submitFeedbackWithImage(@Query("content") String content,
                                             @Query("contacts") String contacts,
                                             @Part("upload\"; filename=\"feedback.jpg\"") RequestBody image);
}
