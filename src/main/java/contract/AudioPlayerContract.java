package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.util.List;

/**
 * 用途  契约音频播放
 */
public interface AudioPlayerContract {

    /**
     * Presenter both issues requests and receives album and track data. All of it is typed against
     * this contract's View2.
     */
    interface Presenter extends BaseView<View2> {

        void showAlbumError(String message);// 音频专辑加载失败

        void showRelatedAlbumsError(String message);// 相关专辑加载失败

        /**
         * Order is albumId, then trackId, then the playable url.
         */
        void showDownloadUrl(long albumId, long trackId, String playUrl);// 音频下载地址

        void showStudyHistory(AudioStudyHistoryModel audioStudyHistory);// 播放历史记录

        void showTrackListByAlbum(XMLYTrackList data);// 显示音频列表


        void showRelatedAlbums(List<XMLYAlbum> data);// 显示专辑列表

        void showAlbumInfo(XMLYAlbum album);

        void showTrackList(XMLYTrackList trackList);

        void showRecommendAlbums(List<XMLYAlbum> data);

        /**
         * Two positional booleans, so a swapped pair still compiles.
         */
        void showCollectResult(boolean collect, boolean success);

        void showRecommendAlbumsError(String message);

        void showTrackListError(String message);

        void setLoadingMore(boolean loadingMore);
    }

    interface View2 extends LoadingView {

        /**
         * Order is albumId, then trackId, as in loadLastPlayTracks and loadTrackListPage.
         */
        void loadStudyHistory(long albumId, long trackId);// 播放历史记录

        void loadLastPlayTracks(long albumId, long trackId, int pageSize, String sort);// 专辑音频列表


        void loadDownloadUrl(long albumId, long trackId);// 音频下载地址

        void loadAlbum(boolean refresh, long albumId);// 专辑信息

        /**
         * Order is albumId, trackId, sort. Two longs side by side can be swapped without a
         * compile error.
         */
        void loadTrackListPage(long albumId, long trackId, String sort);// 本地音频列表

        void loadRelatedAlbums(long albumId);// 相关专辑

        void collectAlbum(long albumId, boolean collect);// 收藏专辑

        void loadGuessLikeAlbums(int type);// 热门专辑


    }
}
