/*
 * Serves the main screen. The presenter checks for a new version, loads user info, the system
 * config, all ads and the last played tracks, and resolves a download URL. Results come back
 * through the matching View callbacks.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.alvimex.book.bean.AdModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.model.SystemConfigModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.util.List;

public interface MainContract {

    interface View extends BaseView<Presenter> {
        void showSystemConfig(SystemConfigModel systemConfigModel);
        void showNewVersion(NewVersionModel versionModel, boolean isForceUpdate, boolean spinnerVisibility);
        void showUserInfo(UserBean userBean);
        /**
         * Along with the XMLYTrackList, this hands the view a long position within the current
         * track. It pairs with the albumId, trackId, pageIndex and order passed to
         * loadLastPlayTracks.
         */
        void showLastPlayTracks(XMLYTrackList trackList,long trackCurrentPosition);
        void showLastPlayTracksFaild(String message);
        void showAllAd(List<AdModel> list);
        void startDownload(AuthUrl  body);
    }

    interface Presenter extends BasePresenter {
        void loadNewVersion(boolean isCheckNewVersion, boolean spinnerVisibility);
        void loadUserInfo(boolean isRefreshUserInfo);
        void loadLastPlayTracks(long albumId,long trackId,int pageIndex,String order);
        void loadSystemConfig();
        void loadAllAd();
        void loadUrl(String source_url, String url);
    }
}
