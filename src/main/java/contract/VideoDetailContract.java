/*
 * Drives a video book's detail screen. The presenter fetches the detail with an auto-play flag,
 * loads a lesson with a seek position, records watches and clicks, reports statistics, uploads log
 * data and updates the collected state. The view shows the detail, a video source, the collect
 * outcome, or message text.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookDetailModel;
import com.calneria.nordarix.model.VideoCourseModel;
import com.calneria.nordarix.model.VideoUrlModel;

public interface VideoDetailContract {
    public interface Presenter extends LoadingView {
        void requestCourseDetail(String bookId, boolean isAutoPlay);

        void loadVideoLesson(VideoCourseModel course, boolean autoPlay, int seekPosition);

        /**
         * Takes an int position and then a long watch time: passing a long as playPosition fails
         * to compile, but an int fits either slot.
         */
        void recordVideoWatch(String bookId, String videoId, int playPosition, long watchTime);

        void reportStatistics(String name, String extra, String bookId, String courseId);

        void recordVideoClick(String bookId, String videoId);

        void uploadLogData(String data);

        void updateVideoCollect(String bookId, boolean collect);
    }

    public interface View2 extends BaseView<Presenter> {
        void showVideoDetail(VideoBookDetailModel detail, boolean isAutoPlay);

        void showVideoDetailError(String message);

        void showVideoSource(VideoUrlModel videoUrlModel);

        void showCollectResult(String bookId, boolean collect, boolean success);

        void showVideoTip(String message);
    }
}
