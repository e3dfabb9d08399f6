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
     * Single shared instance, created lazily by getInstance and never reset in this class.
     */
    private static VideoRemoteDataSource instance = null;

    /**
     * Used for the database cache writes. It comes from whichever caller reached getInstance
     * first.
     */
    private final Context appContext;

    private VideoRemoteDataSource(@NonNull Context context) {
        this.appContext = Preconditions.requireNonNullWithMessage(context, "context cannot be null");
    }

    /**
     * Only the first call's context is stored. Later calls return the existing instance and ignore
     * their argument. The null check is repeated inside the lock so that two threads passing the
     * first check together still create only one instance.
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
    public Flowable<List<VideoBookSubjectModel>> getVideoSubjects(int parentId) {
        return HttpManager.getInstance().getApiService().getVideoSubjects(parentId).map(new ResultFunction<>());

    }

    @Override
    public Flowable<List<VideoCategoryModel>> getVideoCategories(boolean top) {

        // The caching step runs before ResultFunction, while the raw Result and its code are still
        // available.
        return HttpManager.getInstance().getApiService().getTopVideoCategories().map(new Function<Result<List<VideoCategoryModel>>, Result<List<VideoCategoryModel>>>() {
            @Override
            public Result<List<VideoCategoryModel>> apply(Result<List<VideoCategoryModel>> result) throws Exception {
                cacheVideoCategories(result);
                return result;
            }
        }).map(new ResultFunction<>());
    }

    /**
     * Stores the list as JSON under the key cache_video_category, and only when the code is 200.
     * Any other code leaves the previous cache as it was.
     */
    private void cacheVideoCategories(Result<List<VideoCategoryModel>> result) {
        if (result.getCode() == 200) {
            Gson gson = new Gson();
            String categories = gson.toJson(result.getData());
            TextbookDao.getInstance(appContext).saveDataCache("cache_video_category", categories);
        }
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoBookList(boolean top) {
        return HttpManager.getInstance().getApiService().getVideoStudyHistory().map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoBooksByRange(int category, int subject) {
        return HttpManager.getInstance().getApiService().getVideoCollects(category, subject).map(new ResultFunction<>());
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
    public Flowable<VideoBookListModel> getVideoBookPage(String categoryId, int index, int size, String subjectId) {
        return HttpManager.getInstance().getApiService().getBookLists(categoryId, index, size, subjectId).map(new ResultFunction<>());
    }

    @Override
    public Flowable<VideoUrlModel> getVideoUrl(String categoryId, String videoId, String extra) {

        // The cache is read when this method is called, on the caller's thread, not at
        // subscription.
        VideoUrlModel cached = TextbookDao.getInstance(SPUtils.getApp())
                .getVideoUrl(categoryId, videoId, extra);
        // A cached entry is used only when url and format are both non-empty and the url ends with
        // the format. For example, a url ending in .mp4 with format mp4 passes. Otherwise the
        // server is asked.
        if (cached != null && !TextUtils.isEmpty(cached.getUrl()) &&
                !TextUtils.isEmpty(cached.getFormat()) && cached.getUrl().endsWith(cached.getFormat())) {
            // Emits the cached entry once and completes, with no network request.
            return Flowable.create(new FlowableOnSubscribe<VideoUrlModel>() {
                @Override
                public void subscribe(FlowableEmitter<VideoUrlModel> emitter) {
                    cached.setThird(false);//是否需要用第三方播放器播放
                    emitter.onNext(cached);
                    emitter.onComplete();
                }
            }, BackpressureStrategy.BUFFER);
        }

        // On the network path the flag is cleared before ResultFunction unwraps the data, so both
        // paths hand out false. A null data is left alone.
        return HttpManager.getInstance().getApiService().getCourseVideoUrlByBook(categoryId, videoId, extra)
                .map(new io.reactivex.functions.Function<Result<VideoUrlModel>, Result<VideoUrlModel>>() {
                    @Override
                    public Result<VideoUrlModel> apply(@NonNull Result<VideoUrlModel> videoUrlModelResult) throws Exception {
                        VideoUrlModel urlModel = videoUrlModelResult.getData();
                        if (urlModel != null) {
                            urlModel.setThird(false);//是否需要用第三方播放器播放
                        }
                        return videoUrlModelResult;
                    }
                }).map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoBooksBySubject(String categoryId, int subjectCode) {
        return HttpManager.getInstance().getApiService().searchVideos(categoryId, subjectCode).map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoBooksByCategory(String subjectId, int grade) {
        return HttpManager.getInstance().getApiService().getVideoList(subjectId, grade).map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<VideoBookModel>> searchVideoBooks(String key) {
        return HttpManager.getInstance().getApiService().getVideoBatch(key).map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<Video2ndCategoryModel>> getSecondCategories(String videoCategoryId) {
        return HttpManager.getInstance().getApiService().getSecondCategories(videoCategoryId).map(new ResultFunction<>());
    }

    @Override
    public Flowable<List<Video2ndCategoryModel>> getSecondCategoriesByParent(String videoCategoryId, int index) {
        return HttpManager.getInstance().getApiService().getSecondCategoriesPage(videoCategoryId, index).map(new ResultFunction<>());
    }

    @Override
    public Flowable<UserVipModel> getUserVip(String userId) {
        return HttpManager.getInstance().getApiService().checkVip(userId).map(new ResultFunction<>());
    }

    @Override
    public Flowable<VideoConfigModel> getVideoConfig(boolean top) {
        return HttpManager.getInstance().getApiService().getVideoConfig().map(new ResultFunction<>());
    }

    @Override
    public Flowable<String> getVideoPlayKey(String itemId, String authkey) {

        // A null or empty authkey selects the endpoint that takes no auth key.
        if (TextUtils.isEmpty(authkey)) {
            return HttpManager.getInstance().getApiService().recordBookClick(itemId).map(new ResultFunction<>());
        }
        return HttpManager.getInstance().getApiService().recordVideoClick(itemId, authkey).map(new ResultFunction<>());
    }

    @Override
    public Flowable<Integer> getVideoProgress(String bookId, String chapterId) {
        return HttpManager.getInstance().getApiService().deleteVideoStudyHistory(chapterId).map(new ResultFunction<>());
    }

    @Override
    public Flowable<Boolean> setVideoFavorite(String id, boolean favorite) {
        // The type string is fixed to video for every call.
        return HttpManager.getInstance().getApiService().updateCollectStatus("video", id, favorite).map(new ResultFunction<>());

    }

    @Override
    public Flowable<String> signRequest(String nonce, String method, int id, long timestamp) {
        return HttpManager.getInstance().getApiService().addVideoStudyHistory(nonce, method, id, timestamp).map(new ResultFunction<>());
    }

    @Override
    public Flowable<String> getEncryptedVideoUrl(String url, String token, String timestamp, String sign) {
        return HttpManager.getInstance().getApiService().reportStatisticsDetail(url, token, timestamp, sign).map(new ResultFunction<>());
    }

    @Override
    public Flowable<String> getVideoWithParams(MultipartBody.Part requestBody) {
        return HttpManager.getInstance().getApiService().uploadLog(requestBody).map(new ResultFunction<>());
    }

    @Override
    public Flowable<String> getVideoPath(String url) {
        return HttpManager.getInstance().getApiService().uploadLogData(url).map(new ResultFunction<>());
    }

    @Override
    public Flowable<String> getVideoTitle(String url) {
        return HttpManager.getInstance().getApiService().reportStatistics(url).map(new ResultFunction<>());
    }

    @Override
    public Flowable<VideoApiConfigModel> getVideoApiConfig() {
        return HttpManager.getInstance().getApiService().getVideoApiConfig()
                .map(new Function<Result<VideoApiConfigModel>, Result<VideoApiConfigModel>>() {
                    @Override
                    public Result<VideoApiConfigModel> apply(Result<VideoApiConfigModel> result) throws Exception {
                        // The config is saved whenever data is non-null, without checking the
                        // code, unlike the category cache, which requires 200. This step runs
                        // before ResultFunction, so the save does not depend on what that step
                        // does with the result.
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
    public Flowable<Boolean> updateVideoStatus(String id, boolean visible) {
        return HttpManager.getInstance().getApiService().addVideoCollect(id, visible).map(new ResultFunction<>());
    }
}
