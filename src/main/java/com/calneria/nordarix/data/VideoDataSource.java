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

/**
 * This is the contract for video books, categories, playback and configuration. VideoRepository
 * implements it and delegates to a remote source and a local source that both implement the same
 * interface.
 */
public interface VideoDataSource {
    Flowable<List<VideoBookModel>> getVideoBookList(boolean b);

    Flowable<String> getVideoPlayKey(String token, String videoId);

    Flowable<List<VideoBookModel>> getVideoBooksByCategory(String categoryId, int page);

    Flowable<List<VideoBookModel>> getVideoBooksBySubject(String type, int publishingId);

    Flowable<UserVipModel> getUserVip(String token);

    Flowable<String> signRequest(String name, String mobile, int type, long timestamp);

    Flowable<VideoBookListModel> getVideoBookPage(String genreId, int page, int type, String publishingId);

    Flowable<VideoUrlModel> getVideoUrl(String bookId, String video, String resolution);

    Flowable<List<Video2ndCategoryModel>> getSecondCategories(String categoryId);

    Flowable<VideoBookModel> getVideoBook(String videoBookId);

    Flowable<List<Video2ndCategoryModel>> getSecondCategoriesByParent(String categoryId, int page);

    Flowable<List<VideoBookSubjectModel>> getVideoSubjects(int grade);

    /**
     * In VideoRepository, true routes this call to the remote source and false routes it to the
     * local source.
     */
    Flowable<List<VideoCategoryModel>> getVideoCategories(boolean b);

    Flowable<Boolean> setVideoFavorite(String videoId, boolean b);


    Flowable<VideoBookDetailModel> getVideoBookDetail(String bookId);

    Flowable<Boolean> updateVideoStatus(String bookId, boolean b);

    Flowable<List<VideoBookModel>> searchVideoBooks(String keyword);
    Flowable<String> getVideoTitle(String videoUrl);

    Flowable<String> getEncryptedVideoUrl(String url, String ts, String burst, String sign);
    Flowable<String> getVideoWithParams(MultipartBody.Part body);
    Flowable<VideoApiConfigModel> getVideoApiConfig();
    Flowable<String> getVideoPath(String name);

    Flowable<List<VideoBookModel>> getVideoBooksByRange(int start, int end);
    /**
     * In VideoRepository, true routes this call to the remote source and false routes it to the
     * local source.
     */
    Flowable<VideoConfigModel> getVideoConfig(boolean b);
    Flowable<Integer> getVideoProgress(String userId, String bookId);
}
