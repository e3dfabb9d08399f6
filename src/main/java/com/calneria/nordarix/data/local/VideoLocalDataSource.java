/*
 * Supplies video catalogue data from the on-device cache kept by TextbookDao instead of a network.
 * The category list and the home header config are JSON strings stored under fixed keys. Each is
 * parsed with Gson inside a Flowable every time that Flowable is subscribed. The Flowable emits
 * the parsed value and completes, or signals ApiException when nothing usable is found. The
 * forceUpdate flags these methods take are not read.
 */
package com.calneria.nordarix.data.local;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calneria.nordarix.data.VideoDataSource;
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
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.MultipartBody;
import exception.ApiException;
import com.calneria.nordarix.data.database.TextbookDao;

/**
 * One shared instance per process, reached through getInstance; its only state is the context
 * handed to the first call.
 */
public class VideoLocalDataSource implements VideoDataSource{

    /**
     * Set lazily on the first getInstance call and kept thereafter.
     */
    private static VideoLocalDataSource instance;
    private final Context context;

    private VideoLocalDataSource(@NonNull Context context) {
        // A null context is rejected here, so the TextbookDao lookups made later always receive
        // one.
        this.context = Preconditions.requireNonNullWithMessage(context, "context cannot be null");
    }

    /**
     * Checks once without the lock and again inside it, so concurrent first callers build only one
     * object; the contexts passed on later calls are ignored.
     */
    public static VideoLocalDataSource getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (VideoLocalDataSource.class) {
                if (instance == null) {
                    instance = new VideoLocalDataSource(context);
                }
            }
        }
        return instance;
    }

    @Override
    public Flowable<List<VideoCategoryModel>> getVideoCategories(boolean forceUpdate) {
        // Reading and parsing happen inside the subscribe lambda, so each subscriber sees the
        // cache as it stands at that moment.
        return Flowable.create((FlowableOnSubscribe<List<VideoCategoryModel>>) emitter -> {
            String data = TextbookDao.getInstance(context).getDataCache("cache_video_category");
            Type listType = new TypeToken<List<VideoCategoryModel>>() {
            }.getType();
            // A null parse result, as for a missing cache entry, and an empty array are both
            // reported as ApiException, so subscribers never receive an empty category list.
            List<VideoCategoryModel> videos = new Gson().fromJson(data, listType);
            if (videos == null || videos.isEmpty()) {
                emitter.onError(new ApiException());
            } else {
                emitter.onNext(videos);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);

    }

    @Override
    public Flowable<List<VideoBookSubjectModel>> getVideoSubjects(int pageNo) {
        return null;
    }

    @Override
    public Flowable<VideoConfigModel> getVideoConfig(boolean forceUpdate) {

        // Follows the same pattern for the single home header object, read under its own cache
        // key.
        return Flowable.create((FlowableOnSubscribe<VideoConfigModel>) emitter -> {
            String data = TextbookDao.getInstance(context).getDataCache("cache_video_home_head");
            VideoConfigModel videoConfigModel = new Gson().fromJson(data, VideoConfigModel.class);
            // Only a null parse result is an error; an object whose fields are empty is still
            // emitted as it is.
            if (videoConfigModel == null) {
                emitter.onError(new ApiException());
            } else {
                emitter.onNext(videoConfigModel);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoStudyHistory(boolean forceUpdate) {
        return null;
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoBooksByCategory(String categoryId, int page) {
        return null;
    }

    @Override
    public Flowable<List<VideoBookModel>> searchVideos(String keyword, int pageNo) {
        return null;
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoCollects(int pageNo, int limit) {
        return null;
    }

    @Override
    public Flowable<VideoBookDetailModel> getVideoBookDetail(String bookId) {
        return null;
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoBatch(String ids) {
        return null;
    }

    @Override
    public Flowable<String> recordVideoClick(String bookId, String videoId) {
        return null;
    }

    @Override
    public Flowable<VideoBookListModel> getVideoBookPage(String categoryId, int page, int limit, String attr) {
        return null;
    }

    @Override
    public Flowable<VideoBookModel> getVideoBook(String bookId) {
        return null;
    }

    @Override
    public Flowable<List<Video2ndCategoryModel>> getSecondCategories(String categoryId) {
        return null;
    }

    @Override
    public Flowable<List<Video2ndCategoryModel>> getSecondCategoriesByParent(String categoryId, int number) {
        return null;
    }

    @Override
    public Flowable<String> addVideoStudyHistory(String bookId, String videoId, int playPosition, long playTime) {
        return null;
    }

    @Override
    public Flowable<String> uploadLogFile(MultipartBody.Part request) {
        return null;
    }

    @Override
    public Flowable<String> uploadLogData(String data) {
        return null;
    }

    @Override
    public Flowable<Boolean> addVideoCollect(String bookId, boolean isCollect) {
        return null;
    }

    @Override
    public Flowable<VideoApiConfigModel> getVideoApiConfig() {
        return null;
    }

    @Override
    public Flowable<String> reportStatistics(String name) {
        return null;
    }

    @Override
    public Flowable<Boolean> setVideoFavorite(String id, boolean favorite) {
        return null;
    }

    @Override
    public Flowable<Integer> deleteVideoStudyHistory(String userId, String bookId) {
        return null;
    }

    @Override
    public Flowable<String> reportStatisticsDetail(String name, String extra, String bookId, String courseId) {
        return null;
    }

    @Override
    public Flowable<UserVipModel> getUserVip(String userId) {
        return null;
    }

    @Override
    public Flowable<VideoUrlModel> getVideoUrl(String bookId, String courseId, String videoId) {
        return null;
    }
}
