/*
 * Serves video books, categories, playback URLs, collections, study history, statistics and log
 * uploads through a process-wide singleton. It holds one remote and one local VideoDataSource.
 * Only getVideoCategories and getVideoConfig choose between them, using their remote flag; every
 * other interface method goes to the remote source. A second set of public methods, named for
 * ui.presenter callers, each delegate to one interface method on this same instance. The result is
 * that both names share one code path, and a change to routing in the interface method reaches
 * both.
 */
package com.calneria.nordarix.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calneria.nordarix.data.local.VideoLocalDataSource;
import com.calneria.nordarix.data.remote.VideoRemoteDataSource;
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

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.MultipartBody;

public class VideoRepository implements VideoDataSource {
    private final Context appContext;

    @Nullable
    private static VideoRepository instance;
    @NonNull
    private final VideoDataSource remoteSource;
    @NonNull
    private final VideoDataSource localSource;

    /**
     * Double-checked locking, as in BookRepository2. The context is used only on the first call,
     * and its application context is what the sources receive.
     */
    public static VideoRepository getInstance(Context context) {
        if(instance==null){
            synchronized (VideoRepository.class){
                if(instance==null){
                    instance = new VideoRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    /**
     * Private so getInstance is the only way in. Both sources come from their own getInstance with
     * the application context.
     */
    private VideoRepository(Context context) {
        this.appContext=context;
        remoteSource= VideoRemoteDataSource.getInstance(context);
        localSource= VideoLocalDataSource.getInstance(context);
    }
    @Override
    public Flowable<List<VideoBookModel>> getVideoStudyHistory(boolean remote) {
        return remoteSource.getVideoStudyHistory(remote);
    }

    @Override
    public Flowable<String> recordVideoClick(String bookId, String videoId) {
        return remoteSource.recordVideoClick(bookId,videoId);
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoBooksByCategory(String categoryId, int page) {
        return remoteSource.getVideoBooksByCategory(categoryId,page);
    }

    @Override
    public Flowable<List<VideoBookModel>> searchVideos(String keyword, int pageNo) {
        return remoteSource.searchVideos(keyword,pageNo);
    }

    @Override
    public Flowable<UserVipModel> getUserVip(String token) {
        return remoteSource.getUserVip(token);
    }

    /**
     * All four values pass through unchanged; addStudyHistory below reaches here with playTime 0L.
     */
    @Override
    public Flowable<String> addVideoStudyHistory(String bookId, String videoId, int playPosition, long playTime) {
        return remoteSource.addVideoStudyHistory(bookId,videoId,playPosition,playTime);
    }

    @Override
    public Flowable<VideoBookListModel> getVideoBookPage(String categoryId, int page, int limit, String attr) {
        return remoteSource.getVideoBookPage(categoryId,page,limit,attr);
    }

    @Override
    public Flowable<VideoUrlModel> getVideoUrl(String bookId, String courseId, String videoId) {
        return remoteSource.getVideoUrl(bookId,courseId,videoId);
    }

    @Override
    public Flowable<List<Video2ndCategoryModel>> getSecondCategories(String categoryId) {
        return remoteSource.getSecondCategories(categoryId);
    }

    @Override
    public Flowable<VideoBookModel> getVideoBook(String videoBookId) {
        return remoteSource.getVideoBook(videoBookId);
    }

    @Override
    public Flowable<List<Video2ndCategoryModel>> getSecondCategoriesByParent(String categoryId, int number) {
        return remoteSource.getSecondCategoriesByParent(categoryId,number);
    }

    @Override
    public Flowable<List<VideoBookSubjectModel>> getVideoSubjects(int pageNo) {
        return remoteSource.getVideoSubjects(pageNo);
    }
    /**
     * remote true fetches from the remote source and false reads from the local one. The remote
     * result is not written back to the local source here.
     */
    @Override
    public Flowable<List<VideoCategoryModel>> getVideoCategories(boolean remote) {
        if (remote) {
            return remoteSource.getVideoCategories(remote);
        }else {
            return localSource.getVideoCategories(remote);
        }

    }

    @Override
    public Flowable<Boolean> setVideoFavorite(String id, boolean favorite) {
        return remoteSource.setVideoFavorite(id,favorite);
    }

    @Override
    public Flowable<VideoBookDetailModel> getVideoBookDetail(String bookId) {
        return remoteSource.getVideoBookDetail(bookId);
    }

    @Override
    public Flowable<Boolean> addVideoCollect(String bookId, boolean isCollect) {
        return remoteSource.addVideoCollect(bookId,isCollect);
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoBatch(String ids) {
        return remoteSource.getVideoBatch(ids);
    }
    @Override
    public Flowable<String> reportStatistics(String name) {
        return remoteSource.reportStatistics(name);
    }

    @Override
    public Flowable<String> reportStatisticsDetail(String name, String extra, String bookId, String courseId) {
        return remoteSource.reportStatisticsDetail(name,extra,bookId,courseId);
    }

    @Override
    public Flowable<String> uploadLogFile(MultipartBody.Part body) {
        return remoteSource.uploadLogFile(body);
    }
    @Override
    public Flowable<VideoApiConfigModel> getVideoApiConfig() {
        return remoteSource.getVideoApiConfig();
    }

    @Override
    public Flowable<String> uploadLogData(String data) {
        return remoteSource.uploadLogData(data);
    }

    @Override
    public Flowable<List<VideoBookModel>> getVideoCollects(int pageNo, int limit) {
        return remoteSource.getVideoCollects(pageNo,limit);
    }

    /**
     * remote true fetches from the remote source and false reads from the local one. The remote
     * result is not written back to the local source here.
     */
    @Override
    public Flowable<VideoConfigModel> getVideoConfig(boolean remote) {
        if (remote) {
            return remoteSource.getVideoConfig(remote);
        }else {
            return localSource.getVideoConfig(remote);
        }
    }

    @Override
    public Flowable<Integer> deleteVideoStudyHistory(String userId, String bookId) {
        return remoteSource.deleteVideoStudyHistory(userId,bookId);
    }

    // The ui.presenter side calls these under its own names; each is the same request as the
    // VideoDataSource method it returns.
    public Flowable<VideoBookListModel> loadVideoList(String categoryId, int page, int limit, String attr) {
        // This four-argument overload returns a paged VideoBookListModel. The two-argument
        // overload below returns a plain list from getVideoBooksByCategory, so the argument count
        // picks the request.
        return getVideoBookPage(categoryId, page, limit, attr);
    }

    public Flowable<List<VideoBookModel>> loadVideoList(String categoryId, int pageNo) {
        return getVideoBooksByCategory(categoryId, pageNo);
    }

    public Flowable<String> uploadLog(MultipartBody.Part file) {
        return uploadLogFile(file);
    }

    public Flowable<String> apiStatistics(String name) {
        return reportStatistics(name);
    }

    public Flowable<String> apiStatistics(String name, String extra, String bookId, String courseId) {
        return reportStatisticsDetail(name, extra, bookId, courseId);
    }

    public Flowable<List<VideoBookModel>> loadCollectVideo(int pageNo, int limit) {
        return getVideoCollects(pageNo, limit);
    }

    /**
     * addCollect and updateCollectVideo both reach addVideoCollect with the same arguments;
     * isCollect alone decides whether the book is added or removed.
     */
    public Flowable<Boolean> addCollect(String bookId, boolean isCollect) {
        return addVideoCollect(bookId, isCollect);
    }

    public Flowable<Boolean> updateCollectVideo(String bookId, boolean isCollect) {
        return addVideoCollect(bookId, isCollect);
    }

    public Flowable<List<VideoBookModel>> searchVideo(String keyword, int pageNo) {
        return searchVideos(keyword, pageNo);
    }

    public Flowable<List<VideoBookModel>> loadStudyHistory(boolean remote) {
        return getVideoStudyHistory(remote);
    }

    /**
     * Takes two arguments, unlike BookRepository2.deleteStudyHistory, and returns
     * deleteVideoStudyHistory's Integer result.
     */
    public Flowable<Integer> deleteStudyHistory(String userId, String bookId) {
        return deleteVideoStudyHistory(userId, bookId);
    }

    /**
     * With a number argument this goes to getSecondCategoriesByParent. The one-argument overload
     * below goes to getSecondCategories.
     */
    public Flowable<List<Video2ndCategoryModel>> loadVideo2ndCategory(String categoryId, int number) {
        return getSecondCategoriesByParent(categoryId, number);
    }

    public Flowable<List<Video2ndCategoryModel>> loadVideo2ndCategory(String categoryId) {
        return getSecondCategories(categoryId);
    }

    public Flowable<List<VideoBookModel>> loadBatchVideo(String ids) {
        return getVideoBatch(ids);
    }

    /**
     * bookId is passed as the token argument of getUserVip, so the remote source receives the book
     * id in that position.
     */
    public Flowable<UserVipModel> checkVip(String bookId) {
        return getUserVip(bookId);
    }

    /**
     * Despite the list-like name, this returns a single VideoBookModel from getVideoBook.
     */
    public Flowable<VideoBookModel> loadCourseList(String bookId) {
        return getVideoBook(bookId);
    }

    public Flowable<VideoUrlModel> loadVideoUrl(String bookId, String courseId, String videoId) {
        return getVideoUrl(bookId, courseId, videoId);
    }

    /**
     * Forwards the string to uploadLogData, the same request used for plain log text.
     */
    public Flowable<String> uploadVideoUrl(String data) {
        return uploadLogData(data);
    }

    /**
     * Fills playTime with 0L, so every record made through this method carries that value.
     */
    public Flowable<String> addStudyHistory(String bookId, String videoId, int playPosition) {
        return addVideoStudyHistory(bookId, videoId, playPosition, 0L);
    }

    public Flowable<String> updateVideoBookClick(String bookId, String videoId) {
        return recordVideoClick(bookId, videoId);
    }

    public Flowable<VideoBookDetailModel> loadVideoCourseDetail(String bookId) {
        return getVideoBookDetail(bookId);
    }

    public Flowable<List<VideoBookSubjectModel>> loadSubjectVideo(int pageNo) {
        return getVideoSubjects(pageNo);
    }
}
