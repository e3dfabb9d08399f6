/*
 * Serves video catalogue, playback, history, favourite and statistics requests by calling the
 * shared HttpManager API service and mapping each Result through ResultFunction, so callers get a
 * Flowable of the payload type. One instance is created lazily and keeps the first Context it was
 * given, for database access. Two paths write to TextbookDao as a side effect before unwrapping:
 * the category list and the video API config are stored as Gson JSON. getVideoUrl reads the
 * database first and answers from a stored URL when that entry is complete, calling the network
 * otherwise.
 */
package com.calneria.nordarix.data.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.VideoDataSource;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.Result;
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
import com.calneria.nordarix.net.HttpManager;
import com.calneria.nordarix.net.ResultFunction;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.MultipartBody;

/**
 * 视频远程数据源
 */
public class VideoRemoteDataSource implements VideoDataSource {
    /**
     * Created by the first getInstance call and reused by every later call.
     */
    private static VideoRemoteDataSource instance = null;

    /**
     * Context from the first getInstance call; the category and API config caching use it to reach
     * TextbookDao.
     */
    private final Context appContext;

    private VideoRemoteDataSource(@NonNull Context context) {
        this.appContext = Preconditions.requireNonNullWithMessage(context, "context cannot be null");
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building one. A
     * context passed after the first call is ignored.
     */
    public static VideoRemoteDataSource getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (VideoRemoteDataSource.class) {
                if (instance == null) {
                    instance = new VideoRemoteDataSource(context);
                }
            }
        }
        return instance;
    }

    @Override
    public Flowable<List<VideoBookSubjectModel>> getVideoSubjects(int pageNo) {
        // Each remote call follows one pattern: the API service yields a Flowable of Result, and
        // ResultFunction turns each Result into its payload, here the subject list for the
        // requested page.
        return HttpManager.getInstance().getApiService().getVideoSubjects(pageNo).map(new ResultFunction<>());

    }

    @Override
    public Flowable<List<VideoCategoryModel>> getVideoCategories(boolean top) {

        // The caching map runs before ResultFunction so it still sees the response code and the
        // whole Result; it returns the Result unchanged for unwrapping.
        return HttpManager.getInstance().getApiService().getTopVideoCategories().map(new Function<Result<List<VideoCategoryModel>>, Result<List<VideoCategoryModel>>>() {
            @Override
            public Result<List<VideoCategoryModel>> apply(Result<List<VideoCategoryModel>> result) throws Exception {
                cacheVideoCategories(result);
                return result;
            }
        }).map(new ResultFunction<>());
    }

    /**
     * Only a response with code 200 is stored: the data list is turned into JSON by Gson and saved
     * under the key cache_video_category.
     */
    private void cacheVideoCategories(Result<List<VideoCategoryModel>> result) {
        if (result.getCode() == 200) {
            Gson gson = new Gson();
            String categories = gson.toJson(result.getData());
            TextbookDao.getInstance(appContext).saveDataCache("cache_video_category", categories);
        }
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoStudyHistory(boolean remote) {
        return HttpManager.getInstance().getApiService().getVideoStudyHistory().map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoCollects(int pageNo, int limit) {
        return HttpManager.getInstance().getApiService().getVideoCollects(pageNo, limit).map(new ResultFunction<>());
    }

    @Override
    public Flowable<VideoBookModel> getVideoBook(String bookId) {
        return HttpManager.getInstance().getApiService().getCourseList(bookId).map(new ResultFunction<>());
    }

    @Override
    public Flowable<VideoBookDetailModel> getVideoBookDetail(String bookId) {
        return HttpManager.getInstance().getApiService().getCourseDetail(bookId).map(new ResultFunction<>());
    }


    @Override
    public Flowable<VideoBookListModel> getVideoBookPage(String categoryId, int page, int limit, String attr) {
        return HttpManager.getInstance().getApiService().getBookLists(categoryId, page, limit, attr).map(new ResultFunction<>());
    }

    @Override
    public Flowable<VideoUrlModel> getVideoUrl(String bookId, String courseId, String videoId) {

        // This lookup runs when getVideoUrl is called, not when the returned Flowable is
        // subscribed, so the database read happens on the caller's thread.
        VideoUrlModel cached = TextbookDao.getInstance(SPUtils.getApp())
                .getVideoUrl(bookId, courseId, videoId);
        // A cached entry is used only if url and format are both non-empty and the url ends with
        // the format text; e.g. url lesson/clip.mp4 with format mp4 passes, while the same url
        // with format m3u8 goes to the network.
        if (cached != null && !TextUtils.isEmpty(cached.getUrl()) &&
                !TextUtils.isEmpty(cached.getFormat()) && cached.getUrl().endsWith(cached.getFormat())) {
            // Emits the cached model once and then completes, so the buffer never holds more than
            // one item.
            return Flowable.create(new FlowableOnSubscribe<VideoUrlModel>() {
                @Override
                public void subscribe(FlowableEmitter<VideoUrlModel> emitter) {
                    cached.setThird(false);//是否需要用第三方播放器播放
                    emitter.onNext(cached);
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER);
        }

        // Network path: the fetched model gets the same marking as a cached one, but this method
        // does not write it to the database.
        return HttpManager.getInstance().getApiService().getCourseVideoUrlByBook(bookId, courseId, videoId)
                .map(new io.reactivex.functions.Function<Result<VideoUrlModel>, Result<VideoUrlModel>>() {
                    @Override
                    public Result<VideoUrlModel> apply(@NonNull Result<VideoUrlModel> videoUrlModelResult) throws Exception {
                        VideoUrlModel urlModel = videoUrlModelResult.getData();
                        // A Result with no data passes through untouched, leaving it to
                        // ResultFunction.
                        if (urlModel != null) {
                            urlModel.setThird(false);//是否需要用第三方播放器播放
                        }
                        return videoUrlModelResult;
                    }
                }).map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<VideoBookModel>> searchVideos(String keyword, int pageNo) {
        return HttpManager.getInstance().getApiService().searchVideos(keyword, pageNo).map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoBooksByCategory(String categoryId, int page) {
        return HttpManager.getInstance().getApiService().getVideoList(categoryId, page).map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoBatch(String ids) {
        return HttpManager.getInstance().getApiService().getVideoBatch(ids).map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<Video2ndCategoryModel>> getSecondCategories(String videoCategoryId) {
        return HttpManager.getInstance().getApiService().getSecondCategories(videoCategoryId).map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<Video2ndCategoryModel>> getSecondCategoriesByParent(String videoCategoryId, int number) {
        return HttpManager.getInstance().getApiService().getSecondCategoriesPage(videoCategoryId, number).map(new ResultFunction<>());
    }

    @Override
    public Flowable<UserVipModel> getUserVip(String userId) {
        return HttpManager.getInstance().getApiService().checkVip(userId).map(new ResultFunction<>());
    }

    @Override
    public Flowable<VideoConfigModel> getVideoConfig(boolean remote) {
        return HttpManager.getInstance().getApiService().getVideoConfig().map(new ResultFunction<>());
    }

    @Override
    public Flowable<String> recordVideoClick(String bookId, String videoId) {

        // A null or empty videoId selects the endpoint that takes only the book id.
        if (TextUtils.isEmpty(videoId)) {
            return HttpManager.getInstance().getApiService().recordBookClick(bookId).map(new ResultFunction<>());
        }
        return HttpManager.getInstance().getApiService().recordVideoClick(bookId, videoId).map(new ResultFunction<>());
    }

    @Override
    public Flowable<Integer> deleteVideoStudyHistory(String userId, String bookId) {
        return HttpManager.getInstance().getApiService().deleteVideoStudyHistory(bookId).map(new ResultFunction<>());
    }

    @Override
    public Flowable<Boolean> setVideoFavorite(String id, boolean favorite) {
        // The literal first argument tells the collect-status endpoint that the id refers to a
        // video; favorite is sent as given.
        return HttpManager.getInstance().getApiService().updateCollectStatus("video", id, favorite).map(new ResultFunction<>());

    }

    @Override
    public Flowable<String> addVideoStudyHistory(String bookId, String videoId, int playPosition, long playTime) {
        // Play position and play time are forwarded unchanged; no unit conversion happens here.
        return HttpManager.getInstance().getApiService().addVideoStudyHistory(bookId, videoId, playPosition, playTime).map(new ResultFunction<>());
    }

    @Override
    public Flowable<String> reportStatisticsDetail(String name, String extra, String bookId, String courseId) {
        return HttpManager.getInstance().getApiService().reportStatisticsDetail(name, extra, bookId, courseId).map(new ResultFunction<>());
    }

    @Override
    public Flowable<String> uploadLogFile(MultipartBody.Part requestBody) {
        // The multipart part is sent exactly as the caller built it.
        return HttpManager.getInstance().getApiService().uploadLog(requestBody).map(new ResultFunction<>());
    }

    @Override
    public Flowable<String> uploadLogData(String data) {
        return HttpManager.getInstance().getApiService().uploadLogData(data).map(new ResultFunction<>());
    }

    @Override
    public Flowable<String> reportStatistics(String name) {
        return HttpManager.getInstance().getApiService().reportStatistics(name).map(new ResultFunction<>());
    }

    @Override
    public Flowable<VideoApiConfigModel> getVideoApiConfig() {
        // Unlike the category cache, this store ignores the response code: any Result with
        // non-null data is saved as JSON through saveVideoApiConfig, then passed on for
        // unwrapping.
        return HttpManager.getInstance().getApiService().getVideoApiConfig()
                .map(new Function<Result<VideoApiConfigModel>, Result<VideoApiConfigModel>>() {
                    @Override
                    public Result<VideoApiConfigModel> apply(Result<VideoApiConfigModel> result) throws Exception {
                        VideoApiConfigModel model = result.getData();
                        if (model != null) {
                            Gson gson = new Gson();
                            String modelString = gson.toJson(model);
                            TextbookDao.getInstance(appContext).saveVideoApiConfig(modelString);
                        }
                        return result;
                    }
                })
                .map(new ResultFunction<>());
    }

    @Override
    public Flowable<Boolean> addVideoCollect(String bookId, boolean isCollect) {
        return HttpManager.getInstance().getApiService().addVideoCollect(bookId, isCollect).map(new ResultFunction<>());
    }
}
