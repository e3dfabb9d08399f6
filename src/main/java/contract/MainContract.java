package contract;

import com.alvimex.book.bean.AdModel;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.model.SystemConfigModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.util.List;

/**
 * 用途  主契约Activity
 */
public interface MainContract {

    /**
     * Bound to MainContract's own View2, whose implementations also satisfy LoadingView.
     */
    interface Presenter extends BaseView<View2> {

        void requestMainData(String userId);// 处理用户信息

        /**
         * lessonId is a primitive long, so it always has a value.
         */
        void showTrackProgress(XMLYTrackList data, long lessonId);// 显示当前播放进度

        /**
         * isForward and isVersion are both primitive here, unlike the boxed Boolean used by the
         * search contracts.
         */
        void checkNewVersion(NewVersionModel data, boolean isForward, boolean isVersion);// 显示新的版本更新

        void loadUserInfo(UserBean auth);// 加载用户信息

        void requestAuthUrl(AuthUrl kid);// 请求授权

        void showAdList(List<AdModel> data);// 显示广告信息

        void showSystemConfig(SystemConfigModel data);// 显示系统配置信息
    }

    interface View2 extends LoadingView {

        /**
         * Two positional booleans, so a swapped pair still compiles.
         */
        void setMainState(boolean isPlaying, boolean b);// 设置界面状态

        void showMainError(String type, String authUrl);// 显示异常

        /**
         * Order is position, progress, state, trackId. This matches
         * AudioPlayerContract.View2.onHistoryRecorded.
         */
        void onMainPlayProgress(long position, long progress, int state, String trackId);// 播放进度

        void showMainUpdate();// 显示界面更新

        void showMainTab(boolean postId);// 显示界面内容

        void showMainLoading();// 显示加载状态
    }
}
