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

        void requestAlbum(String localInfo);// 加载音频专辑信息

        void requestPlayUrl(String videoId);// 获取音频播放地址

        /**
         * Order is progress, then position. The view callbacks below do not all use the same
         * order.
         */
        void saveProgress(long progress, long position, String trackId);// 保存播放进度信息

        void recordStudyHistory(AudioStudyHistoryModel audioStudyHistory);// 播放历史记录

        void loadTrackList(XMLYTrackList data);// 显示音频列表


        void showAlbumsPage(List<XMLYAlbum> data);// 显示专辑列表

        void showAlbumInfo(XMLYAlbum album);

        void showTrackList(XMLYTrackList trackList);

        void showRecommendAlbums(List<XMLYAlbum> data);

        /**
         * Two positional booleans, so a swapped pair still compiles.
         */
        void setPlayerControls(boolean playing, boolean loading);

        void showRecommendAlbumsError(String message);

        void requestTrackInfo(String message);

        void setLoadingMore(boolean loadingMore);
    }

    interface View2 extends LoadingView {

        /**
         * Order is progress, then position. This is the reverse of onHistoryRecorded and
         * onPlayProgress.
         */
        void onBufferProgress(long progress, long position);// 音频缓存进度

        void onHistoryRecorded(long position, long progress, int state, String trackId);// 历史记录


        void onDurationChanged(long duration, long position);// 播放时长

        void onSeekDone(boolean success, long position);// 播放位置移动

        /**
         * Order is position, progress, trackId. Two longs side by side can be swapped without a
         * compile error.
         */
        void onPlayProgress(long position, long progress, String trackId);// 播放进度更新

        void onCategoryAlbums(long albumId);// 相关专辑

        void onPlayStateChanged(long totalDuration, boolean isPlaying);// 播放状态更新

        void onPlayError(int type);// 播放错误


    }
}
