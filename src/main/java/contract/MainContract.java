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

        void showTrackListError(String message);// 显示音频列表错误

        /**
         * trackId is a primitive long, so it always has a value.
         */
        void showTrackList(XMLYTrackList data, long trackId);// 显示音频列表

        /**
         * isForward and isVersion are both primitive here, unlike the boxed Boolean used by the
         * search contracts.
         */
        void checkNewVersion(NewVersionModel data, boolean isForward, boolean isVersion);// 显示新的版本更新

        void updateUserInfo(UserBean user);// 更新用户信息

        void startDownload(AuthUrl authUrl);// 开始下载

        void showAdList(List<AdModel> data);// 显示广告信息

        void showSystemConfig(SystemConfigModel data);// 显示系统配置信息
    }

    interface View2 extends LoadingView {

        /**
         * Two positional booleans, so a swapped pair still compiles.
         */
        void loadNewVersion(boolean showProgress, boolean isPeriod);// 检查新版本

        void loadAuthUrl(String publishingId, String bookId);// 请求下载链接

        /**
         * Order is albumId, trackId, pageSize, sort, as DataRepository.getLastPlayTracks takes
         * them.
         */
        void loadLastPlayTracks(long albumId, long trackId, int pageSize, String sort);// 加载上次播放的音频列表

        void loadSystemConfig();// 加载系统配置

        void loadCurrentUser(boolean showError);// 加载用户信息

        void loadAds();// 加载广告
    }
}
