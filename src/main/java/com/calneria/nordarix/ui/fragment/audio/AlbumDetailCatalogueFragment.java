/*
 * Shows an album's tracks in a paged RecyclerView, loading either tracks stored on the device or
 * pages from a presenter, and marks the track the player is currently playing. onCreate reads
 * albumId, trackId and isLocal from arguments or saved state, and onViewCreated calls loadTracks.
 * loadTracks picks a local, last-played or paged request, and the presenter answers through
 * showLocalTracks, showLastPlayTracks or showTrackPage. Downloads started from a row post
 * TimeRangeEvent progress on EventBus, and this fragment receives those events in onDownloadEvent
 * to update the row, so registering in onCreate and unregistering in onDestroy must stay paired.
 * The sort order is the shared static AppConstants.SORT_ORDER, so toggling it here changes it for
 * every other reader of that field.
 */
package com.calneria.nordarix.ui.fragment.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.TimeRangeEvent;
import com.calneria.nordarix.event.TimestampEvent;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.PlayerManager;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.adapter.AudioTrackAdapter;
import com.nordarix.ui.presenter.AlbumTrackPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.AudioFileUtils;

import contract.TrackContract;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bridges the presenter's callbacks into the track adapter and the header views.
 */
public class AlbumDetailCatalogueFragment extends MessageFragment implements TrackContract.View2{
    private static final String ARGUMENT_LOCAL = "argument_local";
    private static final String ARGUMENT_ALBUM_ID = "argument_album_id";
    private static final String ARGUMENT_TRACK_ID = "argument_track_id";
    private static final String ARGUMENT_ADD_HEADER = "argument_add_header";

    /**
     * Number of tracks requested per page, also passed to the last-played request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * One-based page of the latest request; load-more increments it before loading, and
     * showLastPlayTracks overwrites it with the page the response reports.
     */
    private int pageIndex = 1;//页码
    private long albumId;
    /**
     * A positive value makes the first load fetch the page around that track. Refresh and
     * load-more set it to -1 so later loads use plain paging, and a value missing from saved state
     * reads as 0, which has the same effect.
     */
    private long trackId;
    private boolean isLocal;
    /**
     * Last scroll direction reported to scrollListener, so the listener hears only about changes
     * of direction and not about every scroll event.
     */
    private boolean scrolledDown;

    private View headerView;
    private TextView trackCountText;
    private LinearLayout orderLayout;
    private ImageView orderIcon;
    private TextView orderText;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView trackList;

    private TrackContract.Presenter presenter;
    private XMLYAlbum album;
    private AudioTrackAdapter trackAdapter;
    private ScrollVisibilityListener scrollListener;
    private View catalogueHeaderView;

    /**
     * Implemented by the hosting activity, which onAttach picks up; it receives true when the list
     * starts scrolling down and false when it stops or reverses.
     */
    public interface ScrollVisibilityListener {

        void animateFloatView(boolean scrollingDown);
    }

    @Override
    public void setPresenter(TrackContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean active) {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void setRefreshing(boolean refresh) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showTrackPage(XMLYTrackList album) {
        // The album is built only from the first response, and later pages never overwrite it;
        // blank title or cover fields are left unset. A finished download saves this album
        // alongside the track.
        if (this.album == null) {
            this.album = new XMLYAlbum();
            this.album.setId(albumId);
            String albumTitle = album.getAlbum_title();
            if (!TextUtils.isEmpty(albumTitle)) {
                this.album.setAlbumTitle(albumTitle);
            }

            String coverUrlLarge = album.getCover_url_large();
            if (!TextUtils.isEmpty(coverUrlLarge)) {
                this.album.setCoverUrlLarge(coverUrlLarge);
            }

            String coverUrlMiddle = album.getCover_url_middle();
            if (!TextUtils.isEmpty(coverUrlMiddle)) {
                this.album.setCoverUrlMiddle(coverUrlMiddle);
            }

            String coverUrlSmall = album.getCover_url_small();
            if (!TextUtils.isEmpty(coverUrlSmall)) {
                this.album.setCoverUrlSmall(coverUrlSmall);
            }
        }
        List<XMLYTrack> trackList = album.getTracks();
        // An empty page while rows are already shown means paging has reached the end; an empty
        // first page only finishes the indicators below.
        if (trackList == null || trackList.isEmpty()) {
            if (!trackAdapter.getData().isEmpty() && refreshLayout != null) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            // Each track is stamped with this fragment's albumId, so rows, downloads and saved
            // tracks carry the album whatever the response held.
            for (XMLYTrack track : trackList) {
                track.setAlbumId(albumId);
            }

            // The first page, or any page while nothing is shown, replaces the list and rewrites
            // the total count; otherwise rows are appended. Example: with pageIndex 3 and 40 rows
            // shown, 20 more rows make 60.
            if (pageIndex == 1 || trackAdapter.getData().isEmpty()) {
                trackCountText.setText("共" + album.getTotalCount() + "集");
                trackAdapter.setNewData(trackList);
            } else {
                trackAdapter.addData(trackList);
            }

        }

        // Both indicators are finished on every response, empty or not, so no spinner stays up
        // after a reply.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }

        // Re-marks the playing track after each page, so a newly added row that matches it is
        // highlighted.
        syncPlayingTrack();
    }

    private void syncPlayingTrack() {
        // Runs only while the player reports playing; an id of 0 or less is treated as no current
        // track.
        if (PlayerManager.getInstance(SPUtils.getApp()).isPlaying2()) {
            XMLYTrack currentTrack = PlayerManager.getInstance(SPUtils.getApp()).getCurrentTrack();
            if (currentTrack != null && currentTrack.getId() > 0L) {
                markPlayingTrack(currentTrack.getId());
            }
        }
    }

    @Override
    public void showEmpty(boolean show) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showLocalTracks(List<XMLYTrack> result) {
        // The count comes from the list size, because this path has no total from a response.
        trackCountText.setText("共" + result.size() + "集");
        trackAdapter.setNewData(result);
    }

    @Override
    public void showLastPlayTracksError(String message) {

    }

    @Override
    public void showTrackPageError(String message) {

    }

    @Override
    public void showLocalTracksError(String error) {

    }

    @Override
    public void showLastPlayTracks(XMLYTrackList album) {
        // The page number comes from the response. After a load by track id, load-more therefore
        // continues from the page that held the track, not from page 2.
        // A load by track id always replaces the list, whatever page holds the track.
        pageIndex = 1;
        showTrackPage(album);
        pageIndex = album.getCurrent_page();
    }

    /**
     * Creates a fragment that pages remotely from page 1; isLocal and trackId are absent from the
     * arguments, so they read as false and 0.
     */
    public static AlbumDetailCatalogueFragment newInstance(long id) {
        AlbumDetailCatalogueFragment fragment = new AlbumDetailCatalogueFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ARGUMENT_ALBUM_ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates a fragment that opens on local tracks when isLocal is true, or otherwise on the page
     * that holds trackId.
     */
    public static AlbumDetailCatalogueFragment newInstanceWithTrack(boolean isLocal, long albumId, long trackId) {
        AlbumDetailCatalogueFragment fragment = new AlbumDetailCatalogueFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARGUMENT_LOCAL, isLocal);
        bundle.putLong(ARGUMENT_ALBUM_ID, albumId);
        bundle.putLong(ARGUMENT_TRACK_ID, trackId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, scrollListener stays null.
        if (context instanceof ScrollVisibilityListener) {
            this.scrollListener = (ScrollVisibilityListener)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The presenter object is not stored here. The presenter field is set only through
        // setPresenter, and loadTracks does nothing while it is null.
        new AlbumTrackPresenter(this);
        // On recreation, saved state takes priority over the arguments, so a trackId cleared by
        // refresh or load-more is not brought back from the original arguments.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                isLocal = getArguments().getBoolean(ARGUMENT_LOCAL);
                albumId = getArguments().getLong(ARGUMENT_ALBUM_ID);
                trackId = getArguments().getLong(ARGUMENT_TRACK_ID);
            }
        } else {
            isLocal = savedInstanceState.getBoolean(ARGUMENT_LOCAL);
            albumId = savedInstanceState.getLong(ARGUMENT_ALBUM_ID);
            trackId = savedInstanceState.getLong(ARGUMENT_TRACK_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_detail_catalogue, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs after initViews, because loadTracks needs refreshLayout and the
        // adapter.
        loadTracks();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("CHAI","目录--onResume--");
        // Re-marks the playing track when the screen returns, since the player may have moved on
        // while it was hidden.
        syncPlayingTrack();
    }

    private void initViews(View view) {
        this.headerView = view.findViewById(R.id.layout_fragment_header);
        trackCountText = headerView.findViewById(R.id.tv_track_count);
        orderLayout = headerView.findViewById(R.id.ll_track_order);
        orderIcon = headerView.findViewById(R.id.iv_track_order);
        orderText = headerView.findViewById(R.id.tv_track_order);
        refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        trackList = view.findViewById(R.id.rv_track);

        // Change animations are turned off so that progress and check updates redraw rows in
        // place. requireNonNull throws if the list has no animator, and the cast assumes a
        // SimpleItemAnimator.
        RecyclerView.ItemAnimator itemAnimator = trackList.getItemAnimator();
        Objects.requireNonNull(itemAnimator);
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        // Pull-to-refresh stays off until a last-played load enables it, which lets the user go
        // back to plain page 1; load-more fetches the following pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            pageIndex = 1;
            trackId = -1;
            loadTracks();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Clearing trackId makes loadTracks take the paged branch from now on.
            pageIndex++;
            trackId = -1;
            loadTracks();
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        trackList.setLayoutManager(layoutManager);
        trackAdapter = new AudioTrackAdapter(null);
        trackList.setAdapter(trackAdapter);
        trackList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy of 0 counts as not scrolling down, so it also reports false once after a
                // downward scroll.
                if (dy > 0) {
                    if (!scrolledDown) {
                        scrolledDown = true;
                        scrollListener.animateFloatView(true);
                    }
                } else if (scrolledDown) {
                    scrolledDown = false;
                    scrollListener.animateFloatView(false);
                }

            }
        });
        trackAdapter.setListener(new AudioTrackAdapter.OnTrackActionListener() {
            public void onDownloadClick(XMLYTrack track, int position) {
                AlbumDetailCatalogueFragment.this.downloadTrack(track);
            }

            public void onItemClick(XMLYTrack track, int position) {
                ActivityNavigator.startAudioPlayer(AlbumDetailCatalogueFragment.this.getActivity(), AlbumDetailCatalogueFragment.this.albumId, track.getId());
            }
        });
        // The catalogue header is the first adapter row; its laid-out top is used to float the
        // separate headerView over the list.
        catalogueHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.header_album_detail_catalogue, trackList, false);
        trackAdapter.addHeaderView(catalogueHeaderView);
        catalogueHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Reads the row's top after its first layout and then removes this listener, so
                // the scroll binding is added only once.
                headerTop = catalogueHeaderView.getTop();
                bindHeaderTranslation();
                catalogueHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        headerView.setTranslationY(headerTop);
        updateSortOrderLabel();
        orderLayout.setOnClickListener(v -> {
            // Any value other than "asc" or "desc" is left unchanged. The reload keeps trackId, so
            // a still-positive trackId sends it through requestLastPlayTracks again.
            if (AppConstants.SORT_ORDER.equals("asc")) {
                AppConstants.SORT_ORDER = "desc";
            } else if (AppConstants.SORT_ORDER.equals("desc")) {
                AppConstants.SORT_ORDER = "asc";
            }
            updateSortOrderLabel();

            pageIndex = 1;
            loadTracks();
        });
    }

    /**
     * Top of the catalogue header row within the list, captured once after layout and 0 until
     * then.
     */
    private int headerTop;
    /**
     * 控制HeaderView在滑动范围
     */
    private void bindHeaderTranslation() {
        // headerView follows the header row as the list scrolls and stays pinned at 0 once the row
        // has passed the top.
        trackList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy == 0) {
                    return;
                }
                // scrollOffset sums every dy seen so far, which gives the distance scrolled from
                // the start. Example: with headerTop 300, a scroll of 120 gives 180, and a scroll
                // of 450 gives -150, which is clamped to 0.
                scrollOffset += dy;
                int y = headerTop - scrollOffset;
                if (y < 0) {
                    y = 0;
                }
                headerView.setTranslationY(y);
            }
        });
    }

    private int scrollOffset;

    /**
     * An unknown value leaves both the label and the icon unchanged.
     */
    private void updateSortOrderLabel() {
        if (AppConstants.SORT_ORDER.equals("asc")) {
            orderText.setText("正序");
            orderIcon.setImageResource(R.drawable.icon_ascending_order);
        } else if (AppConstants.SORT_ORDER.equals("desc")) {
            orderText.setText("倒序");
            orderIcon.setImageResource(R.drawable.icon_inverted_order);
        }

    }

    private void loadTracks() {
        if (presenter != null) {
            // Local tracks arrive in one list, so refresh and load-more are both turned off.
            if (isLocal) {
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableLoadMore(false);
                presenter.requestLocalTracks(albumId, AppConstants.SORT_ORDER);
            } else {
                // Only a first-page load with a positive trackId asks for the page around that
                // track; every other load is a plain page request.
                if (pageIndex == 1 && trackId > 0L) {
                    refreshLayout.setEnableRefresh(true);
                    presenter.requestLastPlayTracks(albumId, trackId, PAGE_SIZE, AppConstants.SORT_ORDER);
                } else {
                    presenter.requestTrackPage(albumId, pageIndex, PAGE_SIZE, AppConstants.SORT_ORDER);
                }

            }
        }
    }

    /**
     * 标记正在播放的声音
     *
     * @param trackId 正在播放的声音ID
     */
    public void markPlayingTrack(long trackId) {
        // Returns early when the adapter does not exist yet, before initViews. Only the first row
        // whose id matches is checked, and every other row is cleared; with no match, all rows are
        // cleared. Example: for rows 11, 12 and 13, trackId 12 leaves only 12 checked, and trackId
        // 99 clears all three.
        if (trackAdapter == null)
            return;
        List<XMLYTrack> data = trackAdapter.getData();
        if (data.isEmpty())
            return;

        int position = -1;
        for (int i = 0, size = data.size(); i < size; i++) {
            if (data.get(i).getId() == trackId) {
                position = i;
                break;
            }
        }

        if (position > -1) {
            for (int j = 0; j < data.size(); j++) {
                if (j == position) {
                    if (!data.get(j).isCheck())
                        data.get(j).setCheck(true);
                } else if (data.get(j).isCheck())
                    data.get(j).setCheck(false);
            }
        } else if (!data.isEmpty()) {
            for (XMLYTrack track : data) {
                track.setCheck(false);
            }
        }

        // The whole list is redrawn, because any row may have changed its check.
        trackAdapter.notifyDataSetChanged();
    }

    /**
     * 下载声音
     *
     * @param track 要下载的声音
     */
    public void downloadTrack(XMLYTrack track) {
        // A blank download URL shows a toast and starts nothing.
        String downloadUrl = track.getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            showShortToast("不支持下载");
            return;
        }
        long trackId = track.getId();
        String ext = AudioFileUtils.getExtension(downloadUrl);
        // The target path is built from albumId, trackId and the extension taken from the URL.
        File file = AudioFileUtils.getAudioFile(albumId, trackId, ext);

        showShortToast("已加入下载列表");
        // Posting 0 right away puts progress on the row before the downloader reports anything;
        // pending, started and connected post 0 again.
        EventBus.getDefault().post(new TimeRangeEvent(albumId, trackId, 0));
        // Allows one automatic retry and up to 100 progress callbacks, and tags the task with its
        // URL.
        FileDownloader.getImpl().create(track.getDownloadUrl())
                .setAutoRetryTimes(1).setPath(file.getAbsolutePath())
                .setCallbackProgressTimes(100)
                .setTag(track.getDownloadUrl()).setListener(new FileDownloadSampleListener() {
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
                EventBus.getDefault().post(new TimeRangeEvent(albumId, trackId, 0));
            }

            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                if (soFarBytes > totalBytes) {
                    return;
                }

                // Example: 512 of 2048 bytes posts 25. If both counts are 0, the division gives
                // NaN, and the int cast turns it into 0.
                EventBus.getDefault().post(new TimeRangeEvent(albumId, trackId, (int)((float)soFarBytes / (float)totalBytes * 100.0F)));
            }

            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // Posting 100 removes the row's progress. The album is saved only when a track
                // page has built it, which never happens for local loads.
                EventBus.getDefault().post(new TimeRangeEvent(albumId, trackId, 100));
                track.setAlbumId(albumId);
                TextbookDao.getInstance(SPUtils.getApp()).saveAudioTrack(track);
                if (AlbumDetailCatalogueFragment.this.album != null) {
                    TextbookDao.getInstance(SPUtils.getApp()).saveAudioAlbum(album);
                }

            }

            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                // Posting -1 also removes the row's progress, and the toast reports the failure.
                EventBus.getDefault().post(new TimeRangeEvent(albumId, trackId, -1));
                showShortToast("下载出错了");
            }

            protected void started(BaseDownloadTask task) {
                super.started(task);
                EventBus.getDefault().post(new TimeRangeEvent(albumId, trackId, 0));
            }

            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // A pause posts nothing, so the row keeps its last progress.
                super.paused(task, soFarBytes, totalBytes);
            }

            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                EventBus.getDefault().post(new TimeRangeEvent(albumId, trackId, 0));
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStartEvent(TimestampEvent event) {
        if (event == null) {
            return;
        }
        // The event's timestamp is used as the id of the track that started playing.
        long playingTrackId = event.getTimestamp();
        LogUtils.e("CHAI","目录--onPlayStartEvent--");
        markPlayingTrack(playingTrackId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(TimeRangeEvent event) {
        if (event == null) {
            return;
        }

        // The track id is read from getEndTime and the progress from getType. Values below 0 and
        // values of 100 or more both remove the row's progress, and values in between update it.
        // Events arrive on the main thread, where the adapter is changed.
        long trackId = event.getEndTime();
        int progress = event.getType();
        if (progress < 0) {
            if (trackAdapter != null) {
                trackAdapter.removeProgress(trackId);
            }
        } else if (progress < 100) {
            if (trackAdapter != null) {
                trackAdapter.updateProgress(trackId, progress);
            }
        } else if (trackAdapter != null) {
            trackAdapter.removeProgress(trackId);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        savedInstanceState.putLong(ARGUMENT_ALBUM_ID, this.albumId);
        // A trackId of 0 or less is not saved, so it restores as 0 and the next start uses plain
        // paging.
        if (this.trackId > 0L) {
            savedInstanceState.putLong(ARGUMENT_TRACK_ID, this.trackId);
        }

        savedInstanceState.putBoolean(ARGUMENT_LOCAL, this.isLocal);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop reaching the fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        LogUtils.e("CHAI","目录--onDestroy--");
    }

}
