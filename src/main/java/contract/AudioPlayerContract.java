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

        void requestAlbum(String message);// 加载音频专辑信息

        void requestPlayUrl(String message);// 获取音频播放地址

        /**
         * Order is albumId, then trackId, then the playable url.
         */
        void saveProgress(long albumId, long trackId, String playUrl);// 保存播放进度信息

        void recordStudyHistory(AudioStudyHistoryModel audioStudyHistory);// 播放历史记录

        void loadTrackList(XMLYTrackList data);// 显示音频列表


        void showAlbumsPage(List<XMLYAlbum> data);// 显示专辑列表

        void showAlbumInfo(XMLYAlbum album);

        void showTrackList(XMLYTrackList trackList);

        void showRecommendAlbums(List<XMLYAlbum> data);

        /**
         * Two positional booleans, so a swapped pair still compiles.
         */
        void setPlayerControls(boolean isSubscription, boolean success);

        void showRecommendAlbumsError(String message);

        void requestTrackInfo(String message);

        void setLoadingMore(boolean loadingMore);
    }

    interface View2 extends LoadingView {

        /**
         * Order is albumId, then trackId, as in onHistoryRecorded and onPlayProgress.
         */
        void onBufferProgress(long albumId, long trackId);// 音频缓存进度

        void onHistoryRecorded(long albumId, long trackId, int pageSize, String sort);// 历史记录


        void onDurationChanged(long albumId, long trackId);// 播放时长

        void onSeekDone(boolean refresh, long albumId);// 播放位置移动

        /**
         * Order is albumId, trackId, sort. Two longs side by side can be swapped without a
         * compile error.
         */
        void onPlayProgress(long albumId, long trackId, String sort);// 播放进度更新

        void onCategoryAlbums(long categoryId);// 相关专辑

        void onPlayStateChanged(long albumId, boolean isSubscription);// 播放状态更新

        void onPlayError(int type);// 播放错误


    }
}
