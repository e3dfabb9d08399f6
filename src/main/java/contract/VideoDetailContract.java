package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookDetailModel;
import com.calneria.nordarix.model.VideoCourseModel;
import com.calneria.nordarix.model.VideoUrlModel;

/**
 * View2 is bound to this Presenter through BaseView.
 */
public interface VideoDetailContract {
    public interface Presenter extends LoadingView {
        void checkVideoStatus(String str, boolean z);

        void loadVideoLesson(VideoCourseModel videoCourseModel, boolean z, int i);

        /**
         * The final parameter is a long and can carry values beyond int range; the int before it
         * cannot.
         */
        void recordVideoWatch(String str, String str2, int i, long j);

        void reportVideoState(String str, String str2, String str3, String str4);

        void requestVideoDetail(String str, String str2);

        void requestVideoTitle(String str);

        void verifyVideoAccess(String str, boolean z);
    }

    public interface View2 extends BaseView<Presenter> {
        void showVideoDetail(VideoBookDetailModel videoBookDetailModel, boolean z);

        void showVideoNotice(String str);

        void showVideoSource(VideoUrlModel videoUrlModel);

        /**
         * A string followed by two booleans. Swapping the booleans compiles silently.
         */
        void showVideoStatus(String str, boolean z, boolean z2);

        void showVideoTip(String str);
    }
}
