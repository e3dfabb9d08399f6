package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

/**
 * 用途  契约视频播放
 */
public interface VideoBookContract {

    interface Presenter extends BaseView<View2> {

        void requestVideoBook(String localInfo); // 视频播放信息

        void showVideoBooks(List<VideoBookModel> data);// 显示视频信息

        /**
         * isVersion is a boxed Boolean and may be null. Unboxing a null throws
         * NullPointerException.
         */
        void requestVideoBooks(String type, boolean isForward, Boolean isVersion);// 获取指定视频列表数据

    }

    interface View2 extends LoadingView {

        /**
         * play is an int here, while showVideoStatus takes a boolean flag.
         */
        void showVideoPage(String mime, int play);// 加载指定视频播放页

        void showVideoStatus(String mime, boolean paused);// 显示视频播放状态
    }
}
