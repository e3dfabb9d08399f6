/*
 * Declares the video operations that VideoRepository implements and passes on, all returning
 * RxJava Flowables. The boolean remote parameter on three reads lets callers pick between fetching
 * and reading stored data. VideoRepository's own routing is shown in that class.
 */
package com.calneria.nordarix.data;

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

public interface VideoDataSource {
    Flowable<List<VideoBookModel>> getVideoStudyHistory(boolean remote);

    Flowable<String> recordVideoClick(String bookId, String videoId);

    Flowable<List<VideoBookModel>> getVideoBooksByCategory(String categoryId, int page);

    Flowable<List<VideoBookModel>> searchVideos(String keyword, int pageNo);

    Flowable<UserVipModel> getUserVip(String token);

    /**
     * playTime is a long while playPosition is an int. VideoRepository.addStudyHistory always
     * supplies 0L for playTime.
     */
    Flowable<String> addVideoStudyHistory(String bookId, String videoId, int playPosition, long playTime);

    Flowable<VideoBookListModel> getVideoBookPage(String categoryId, int page, int limit, String attr);

    Flowable<VideoUrlModel> getVideoUrl(String bookId, String courseId, String videoId);

    Flowable<List<Video2ndCategoryModel>> getSecondCategories(String categoryId);

    Flowable<VideoBookModel> getVideoBook(String videoBookId);

    Flowable<List<Video2ndCategoryModel>> getSecondCategoriesByParent(String categoryId, int number);

    Flowable<List<VideoBookSubjectModel>> getVideoSubjects(int pageNo);

    /**
     * VideoRepository routes on remote for this method and for getVideoConfig, but not for
     * getVideoStudyHistory.
     */
    Flowable<List<VideoCategoryModel>> getVideoCategories(boolean remote);

    Flowable<Boolean> setVideoFavorite(String id, boolean favorite);


    Flowable<VideoBookDetailModel> getVideoBookDetail(String bookId);

    Flowable<Boolean> addVideoCollect(String bookId, boolean isCollect);

    Flowable<List<VideoBookModel>> getVideoBatch(String ids);
    Flowable<String> reportStatistics(String name);

    Flowable<String> reportStatisticsDetail(String name, String extra, String bookId, String courseId);
    Flowable<String> uploadLogFile(MultipartBody.Part body);
    Flowable<VideoApiConfigModel> getVideoApiConfig();
    Flowable<String> uploadLogData(String data);

    Flowable<List<VideoBookModel>> getVideoCollects(int pageNo, int limit);
    Flowable<VideoConfigModel> getVideoConfig(boolean remote);
    /**
     * Unlike most write operations here, which return Boolean or String, this one reports its
     * result as an Integer.
     */
    Flowable<Integer> deleteVideoStudyHistory(String userId, String bookId);
}
