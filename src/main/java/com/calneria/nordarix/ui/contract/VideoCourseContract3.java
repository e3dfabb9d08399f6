/*
 * Serves a video course detail screen. The presenter loads detail by course id with a local flag,
 * and resolves a play URL from a course, a play flag and a start position. It also toggles
 * collection and records study history, clicks, URL uploads and statistics.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.VideoBookDetailModel;
import com.calneria.nordarix.model.VideoCourseModel;
import com.calneria.nordarix.model.VideoUrlModel;

public interface VideoCourseContract3 {
    interface View extends BaseView<Presenter> {
        void showVideoCourseDetail(VideoBookDetailModel data,boolean isCajl);

        void showVideoCourseDetailFailed(String message);

        void showVideoUrl(VideoUrlModel data);

        void showVideoUrlFailed(String message);

        /**
         * result is a primitive boolean here, so it can never be null.
         */
        void showAddCollect(String videoId, boolean isCollect, boolean result);
    }

    interface Presenter extends BasePresenter {

        void loadVideoCourseDetail(String courseId,boolean isLocal);

        void loadVideoUrl(VideoCourseModel courseModel,boolean isPlay,int currentDuration);

        void addStudyHistory(String videoId, String courseId, int duration);

        void uploadVideoUrl(String url);

        void apiStatistics(String videoId, String keyWord, String id, String key);

        void addCollect(String videoId, boolean isCollect);

        void updateVideoBookClick(String videoId, String courseId);
    }
}
