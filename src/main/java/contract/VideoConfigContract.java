/*
 * Requests the video configuration and passes three boolean events to the presenter. The view
 * receives the VideoConfigModel, a list of Video2ndCategoryModel, an RxDoubleVideoDataModel, and
 * hint, title and warning strings.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.RxDoubleVideoDataModel;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.model.VideoConfigModel;

import java.util.List;

public interface VideoConfigContract {
    public interface Presenter extends LoadingView {
        /**
         * Each of the three boolean hooks takes one unnamed flag, so only the method name tells
         * them apart.
         */
        void onVideoChecked(boolean z);

        void onVideoLoaded(boolean z);

        void onVideoState(boolean z);

        void requestVideoConfig();
    }

    public interface View2 extends BaseView<Presenter> {
        void showDoubleVideo(RxDoubleVideoDataModel rxDoubleVideoDataModel);

        void showVideoCategories(List<Video2ndCategoryModel> list);

        void showVideoConfig(VideoConfigModel videoConfigModel);

        void showVideoHint(String str);

        void showVideoTitle(String str);

        void showVideoWarning(String str);
    }
}
