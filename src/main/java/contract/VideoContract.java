/*
 * Covers video playback. The presenter checks access, loads a VideoCourseModel with an int and a
 * flag, handles a File, reports progress, and requests a cover, info, a link, a segment and a URL
 * for string ids. The view gets access results, a VideoBookModel, the URL model with its
 * surrounding arguments, VIP data, and error or plain messages.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.UserVipModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.VideoCourseModel;
import com.calneria.nordarix.model.VideoUrlModel;

import java.io.File;

public interface VideoContract {
    public interface Presenter extends LoadingView {
        void checkVideoAccess(String str, boolean z);

        void loadVideoCourse(VideoCourseModel videoCourseModel, int i, boolean z);

        void onVideoFile(File file);

        void reportVideoProgress(String str, String str2, String str3, String str4);

        void requestVideoCover(String str);

        void requestVideoInfo(String str);

        void requestVideoLink(String str);

        void requestVideoSegment(String str, String str2, int i);

        void requestVideoUrl(String str, String str2);

        void updateVideoState(String str, boolean z);
    }

    public interface View2 extends BaseView<Presenter> {
        void showVideoAccess(String str, boolean z, boolean z2);

        void showVideoBook(VideoBookModel videoBookModel);

        void showVideoError(String str);

        void showVideoMessage(String str);

        /**
         * There are six positional parameters, with an unnamed boolean at each end, so swapping
         * the two booleans still compiles.
         */
        void showVideoUrl(boolean z, VideoUrlModel videoUrlModel, String str, String str2, int i, boolean z2);

        void showVipVideo(UserVipModel userVipModel, boolean z);
    }
}
