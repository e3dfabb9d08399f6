/*
 * Serves a video course player. The presenter loads a video's course list, toggles collection, and
 * resolves a play URL from a course, start position and local flag. It also records study history
 * and clicks, uploads URLs, files and statistics, and checks VIP status for a user id.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.UserVipModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.VideoCourseModel;
import com.calneria.nordarix.model.VideoUrlModel;

import java.io.File;

public interface VideoCourseContract {
    interface View extends BaseView<Presenter> {
        void showCourseList(VideoBookModel data);

        void showCourseListFailed(String message);

        void showAddCollect(String videoId, boolean isCollect, boolean result);

        void showVideoUrl(boolean isLocal, VideoUrlModel data, String videoId, String courseId, int pos, boolean caiji);

        void showVideoUrlFailed(String message);

        void showCheckVip(UserVipModel data,boolean play);
    }

    interface Presenter extends BasePresenter {
        void getCourseList(String videoId);

        void addCollect(String videoId, boolean isCollect);

        void getVideoUrl(VideoCourseModel courseModel, int currentDuration,boolean isLocal);

        void addStudyHistory(String videoId, String courseId, int duration);

        void uploadVideoUrl(String url);

        /**
         * apiStatistics is overloaded with one or four String parameters, so Java picks the
         * version by the number of arguments.
         */
        void apiStatistics(String videoId, String keyWord, String id, String key);

        void apiStatistics(String videoId);

        void checkVip(String uid,boolean play);

        void uploadVideoData(File file);

        void updateVideoBookClick(String videoId, String courseId);
    }
}
