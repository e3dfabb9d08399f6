/*
 * Lists an album's tracks, paging them from a presenter when online and asking it for local tracks
 * when offline, and runs per-track downloads. loadTracks picks the presenter request from
 * pageIndex and trackId. The presenter answers through showTrackPage, showLocatedTrackPage or
 * showLocalTracks, which fill the adapter and then call locateTrack to mark the playing track.
 * Downloads post TimeRangeEvent values on EventBus, which onDownloadEvent receives to update row
 * progress. The sort order lives in the static AppConstants.SORT_ORDER, so it is shared beyond
 * this fragment.
 */
package com.calneria.nordarix.ui.fragment.audio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.nordarix.ui.presenter.XmlyTrackPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.AudioFileUtils;
import com.calneria.nordarix.util.NetworkUtils;
import contract.PlayerTrackContract;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumCatalogueFragment extends MessageFragment implements PlayerTrackContract.View2 {

    /**
     * These keys serve both the arguments and onSaveInstanceState, so onCreate reads either bundle
     * the same way.
     */
    private static final String ARG_ALBUM_ID = "argument_album_id";
    private static final String ARG_TRACK_ID = "argument_track_id";
    private static final String ARG_TRACK_LIST = "argument_track_list";
    private static final String ARG_ADD_HEADER = "argument_add_header";

    /**
     * Tracks requested per page, for both plain page requests and located requests.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Stays null until showData supplies it; loadTracks and the download click do nothing while it
     * is null.
     */
    private PlayerTrackContract.Presenter presenter;

    private RecyclerView trackList;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private AudioTrackAdapter adapter;
    /**
     * Built once, by the first showTrackPage, from the list's title and covers; saved alongside
     * each downloaded track on completion if present.
     */
    private XMLYAlbum album;
    private TextView trackCountText;
    /**
     * 1-based page for the next online request: reset to 1 by refresh and sort changes, advanced
     * by load-more, and overwritten with the server's page by showLocatedTrackPage.
     */
    private int pageIndex = 1;
    private long albumId;
    /**
     * Track to locate; when above 0 and pageIndex is 1, loadTracks asks for the page holding it.
     * Every user-driven reload sets it to -1 so later requests page normally.
     */
    private long trackId;
    /**
     * List given to newInstanceWithTrack; when present, onViewCreated shows it instead of
     * requesting a first page.
     */
    private XMLYTrackList initialTrackList;

    // 头布局
    private View headerView;
    private LinearLayout orderLayout;
    private ImageView orderIcon;
    private TextView orderText;

    // 顶部控制条的高度
    private int headerHeight;
    // recyclerView滑动的距离
    private int scrolledOffset;

    /**
     * Without a track id the argument reads back as 0, so the first load is a plain page-1
     * request.
     */
    public static AlbumCatalogueFragment newInstance(long albumId) {
        AlbumCatalogueFragment fragment = new AlbumCatalogueFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_ALBUM_ID, albumId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The given list is shown directly by onViewCreated as an already located page.
     */
    public static AlbumCatalogueFragment newInstanceWithTrack(long albumId, long trackId, XMLYTrackList trackList) {
        AlbumCatalogueFragment fragment = new AlbumCatalogueFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_ALBUM_ID, albumId);
        arguments.putLong(ARG_TRACK_ID, trackId);
        arguments.putParcelable(ARG_TRACK_LIST, trackList);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Looks up the header and list views, then wires three reload triggers (refresh, load-more,
     * sort toggle), each of which clears trackId before calling loadTracks.
     */
    private void initViews(View view) {
        headerView = view.findViewById(R.id.layout_fragment_header);
        trackCountText = headerView.findViewById(R.id.tv_track_count);
        orderLayout = headerView.findViewById(R.id.ll_track_order);
        orderIcon = headerView.findViewById(R.id.iv_track_order);
        orderText = headerView.findViewById(R.id.tv_track_order);

        // 刷新
        refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        trackList = view.findViewById(R.id.rv_track);
        // Pull-to-refresh starts off and is turned on only when a located page is requested or
        // shown, so the user can pull back to page 1 from there.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            pageIndex = 1;
            trackId = -1;
            loadTracks(false);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Load-more advances one page; clearing trackId keeps loadTracks from switching back
            // to a located request.
            pageIndex++;
            trackId = -1;
            loadTracks(false);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        trackList.setLayoutManager(layoutManager);

        // The adapter starts empty and the presenter callbacks fill it. Change animations are
        // switched off next so per-row progress updates redraw without the change cross-fade.
        adapter = new AudioTrackAdapter(null);
        trackList.setAdapter(adapter);

        ((SimpleItemAnimator) Objects.requireNonNull(trackList.getItemAnimator())).setSupportsChangeAnimations(false);
        adapter.setListener(new AudioTrackAdapter.OnTrackActionListener() {

            @Override
            public void onItemClick(XMLYTrack item, int position) {
                // 启动音频播放器
                ActivityNavigator.startAudioPlayerWithOption(getActivity(), albumId, item.getId(), false);
            }

            @Override
            public void onDownloadClick(XMLYTrack item, int position) {
                // With no download URL, the presenter is asked for the track. startTrackDownload
                // starts the download once it gets an http URL.
                if (TextUtils.isEmpty(item.getDownloadUrl())) {
                    // If no presenter has been set yet, the click does nothing.
                    if (presenter != null) {
                        presenter.loadAuthUrl(albumId, item);
                    }
                } else {
                    startDownload(item);
                }
            }
        });

        // Sets the label from the current shared order before any data arrives.
        updateOrderText();

        // Toggles the shared order between asc and desc; any other value is left as is, and the
        // reload still runs.
        orderLayout.setOnClickListener(v -> {
            if (AppConstants.SORT_ORDER.equals("asc")) {
                AppConstants.SORT_ORDER = "desc";
            } else if (AppConstants.SORT_ORDER.equals("desc")) {
                AppConstants.SORT_ORDER = "asc";
            }
            // 更新text
            updateOrderText();

            // 加载数据
            pageIndex = 1;
            // Clearing trackId makes the reload a plain first-page request in the new order.
            trackId = -1;
            loadTracks(false);
        });
    }

    /**
     * Slides the header with the list: scrolledOffset adds up every dy, and the header's
     * translation is headerHeight minus that sum, floored at 0. With headerHeight 120 and 50 px
     * scrolled down, the header sits at 70; past 120 px it stays at 0.
     */
    private void addScrollListener() {
        trackList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy == 0) return;
                scrolledOffset += dy;
                int value = headerHeight - scrolledOffset;
                if (value < 0) {
                    value = 0;
                }
                headerView.setTranslationY(value);
            }
        });
    }

    /**
     * Any order other than asc or desc leaves the label and icon unchanged.
     */
    private void updateOrderText() {
        if (AppConstants.SORT_ORDER.equals("asc")) {
            orderText.setText("正序");
            orderIcon.setImageResource(R.drawable.icon_ascending_order);
        } else if (AppConstants.SORT_ORDER.equals("desc")) {
            orderText.setText("倒序");
            orderIcon.setImageResource(R.drawable.icon_inverted_order);
        }
    }

    /**
     * 滚动到指定位置
     */
    private void scrollToItem(RecyclerView view, LinearLayoutManager layoutManager, int position) {
        // Scrolls only when the target is at or before the first visible row, or at or after the
        // last one. Rows strictly between are already on screen and cause no scroll.
        if (view == null || layoutManager == null || position < 0) return;
        int last = layoutManager.findLastVisibleItemPosition();
        if (position <= layoutManager.findFirstVisibleItemPosition()) {
            view.scrollToPosition(position);
        } else if (position >= last) {
            view.scrollToPosition(position);
        }
    }

    /**
     * Online, a page-1 request with a positive trackId becomes a located request for the page
     * holding that track; anything else is a plain request for pageIndex. scrollToPlaying is
     * passed on to the presenter unchanged.
     */
    private void loadTracks(boolean scrollToPlaying) {
        if (presenter != null) {
            // 首先判断网络是否可用
            if (!NetworkUtils.isConnected(SPUtils.getApp())) {
                // When offline, both gestures are disabled and only loadLocalTracks is requested,
                // with no paging.
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableLoadMore(false);
                presenter.loadLocalTracks(albumId, AppConstants.SORT_ORDER);
            } else { // 数据
                // Re-enables load-more that an earlier offline call turned off.
                refreshLayout.setEnableLoadMore(true);
                if (pageIndex == 1 && trackId > 0) { // 定位
                    // Refresh is allowed here so the user can pull back to page 1 from the located
                    // page.
                    refreshLayout.setEnableRefresh(true);
                    presenter.loadLastPlayTracks(scrollToPlaying, albumId, trackId, PAGE_SIZE, AppConstants.SORT_ORDER);
                } else {
                    presenter.loadTrackPage(scrollToPlaying, albumId, pageIndex, PAGE_SIZE, AppConstants.SORT_ORDER);
                }
            }
        }
    }

    /**
     * XMLY 专辑详情
     *
     * @param trackList
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void showTrackPage(boolean scrollToPlaying, XMLYTrackList trackList) {
        // 表头
        if (album == null) {
            // The album is taken only from the first list that arrives; later pages never
            // overwrite it. Empty title or cover fields are skipped and keep the album's defaults.
            album = new XMLYAlbum();
            album.setId(albumId);
            String albumTitle = trackList.getAlbum_title();
            if (!TextUtils.isEmpty(albumTitle)) {
                album.setAlbumTitle(albumTitle);
            }
            String coverUrlLarge = trackList.getCover_url_large();
            if (!TextUtils.isEmpty(coverUrlLarge)) {
                album.setCoverUrlLarge(coverUrlLarge);
            }
            String coverUrlMiddle = trackList.getCover_url_middle();
            if (!TextUtils.isEmpty(coverUrlMiddle)) {
                album.setCoverUrlMiddle(coverUrlMiddle);
            }
            String coverUrlSmall = trackList.getCover_url_small();
            if (!TextUtils.isEmpty(coverUrlSmall)) {
                album.setCoverUrlSmall(coverUrlSmall);
            }
        }
        // 数据
        List<XMLYTrack> tracks = trackList.getTracks();
        if (tracks != null && !tracks.isEmpty()) {
            // Stamps every track with albumId, so each row carries the album it was listed under.
            for (XMLYTrack t : tracks) {
                t.setAlbumId(albumId);
            }

            // Later pages are appended. Page 1, or any page arriving while the adapter is empty,
            // replaces the data and resets the count from getTotalCount. For example, a located
            // page 3 shown into an empty list replaces rather than appends.
            if (pageIndex != 1 && !adapter.getData().isEmpty()) {
                adapter.addData(tracks);
            } else {
                trackCountText.setText("共" + trackList.getTotalCount() + "集");
                adapter.setNewData(tracks);
            }
        } else {
            // An empty page after rows are already shown means the end was reached, so load-more
            // is closed. An empty first page leaves it open.
            if (!adapter.getData().isEmpty() && refreshLayout != null) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        // Both indicators are stopped, whichever gesture triggered the request.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }

        // 定位专辑的位置
        if (PlayerManager.getInstance(SPUtils.getApp()).isPlaying2()) { // playing
            XMLYTrack track = PlayerManager.getInstance(SPUtils.getApp()).getCurrentTrack();
            if (track != null && track.getId() > 0) {
                locateTrack(scrollToPlaying, track.getId());
            }
        }
    }

    /**
     * XMLY
     *
     * @param error
     */
    @Override
    public void showError(String error) {
        showShortToast(error);
    }


    /**
     * 简单的下载器
     *
     * @param track
     */
    public void startDownload(XMLYTrack track) {
        // The target file comes from albumId, the track id and the URL's extension. A 0 event is
        // posted at once, and again on pending, connected and started, so the row shows progress
        // before any bytes arrive.
        final long id = track.getId();
        String downloadUrl = track.getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            showShortToast("不支持下载");
            return;
        }
        String type = AudioFileUtils.getExtension(downloadUrl);
        File audioFile = AudioFileUtils.getAudioFile(albumId, id, type);

        showShortToast("已加入下载列表");
        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, 0));
        // One automatic retry and up to 100 progress callbacks; the URL doubles as the task tag.
        FileDownloader.getImpl().create(track.getDownloadUrl())
                .setAutoRetryTimes(1)
                .setPath(audioFile.getAbsolutePath())
                .setCallbackProgressTimes(100)
                .setTag(track.getDownloadUrl())
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, 0));
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, 0));
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // Reports where soFar exceeds total are skipped, keeping the value at or
                        // under 100. The first report fills the track's size if it is still 0.
                        if (soFarBytes > totalBytes) return;
                        if (track.getDownloadSize() == 0) {
                            track.setDownloadSize(totalBytes);
                        }
                        // Truncated percentage: 3,500 of 10,000 bytes gives (int) 35.0 = 35.
                        int progress = (int) ((float) soFarBytes / totalBytes * 100.0f);
                        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, progress));
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // -1 makes onDownloadEvent drop the row's progress.
                        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, -1));
                        showShortToast("下载出错了");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, 0));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // 100 makes onDownloadEvent remove the row's progress indicator.
                        EventBus.getDefault().post(new TimeRangeEvent(albumId, id, 100));
                        // 更新数据
                        track.setAlbumId(albumId);
                        // The album is saved only if showTrackPage built it; showLocalTracks
                        // never does.
                        TextbookDao.getInstance(SPUtils.getApp()).saveAudioTrack(track);
                        if (album != null)
                            TextbookDao.getInstance(SPUtils.getApp()).saveAudioAlbum(album);
                    }

                }).start();
    }

    @Override
    public void showData(PlayerTrackContract.Presenter presenter) {
        // Must run before onViewCreated's loadTracks, or the initial request is skipped.
        this.presenter = presenter;
    }

    /**
     * XMLY 单集
     *
     * @param trackList
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void showLocalTracks(List<XMLYTrack> trackList) {
        // Offline list: the count is the list size rather than a server total, and the whole list
        // replaces the adapter data since there is no paging. The playing track is always scrolled
        // to here.
        trackCountText.setText("共" + trackList.size() + "集");

        adapter.setNewData(trackList);

        if (PlayerManager.getInstance(SPUtils.getApp()).isPlaying2()) { // playing
            XMLYTrack track = PlayerManager.getInstance(SPUtils.getApp()).getCurrentTrack();
            if (track != null && track.getId() > 0) {
                locateTrack(true, track.getId());
            }
        }
    }


    @Override
    public void showLocalTracksError(String error) {

    }

    /**
     * XMLY 播放
     *
     * @param track
     * @param url
     */
    @Override
    public void startTrackDownload(XMLYTrack track, String url) {
        // Only URLs starting with http, which includes https, are accepted; a null, empty or other
        // URL ends the request silently.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            // 更新下载地址
            track.setDownloadUrl(url);

            // 启动下载操作
            startDownload(track);
        }
    }

    @Override
    public void showProgress(boolean isPullDown) {

    }

    /**
     * 定位正在播放的专辑节目
     *
     * @param smooth
     * @param trackId
     */
    public void locateTrack(boolean smooth, long trackId) {
        // Linear search for the row by id. A negative id, an empty adapter or no match leaves
        // index at -1, and nothing changes. When found, the row is marked checked and, if smooth
        // is true, scrolled into view.
        int index = -1;
        if (trackId > -1 && !adapter.getData().isEmpty()) {
            List<XMLYTrack> data = adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getId() == trackId) {
                    index = i;
                    break;
                }
            }
        }
        if (index > -1) {
            if (adapter != null) adapter.setCheckedPosition(index);

            if (smooth) {
                // 滚动
                scrollToItem(trackList, (LinearLayoutManager) trackList.getLayoutManager(), index);
            }
        }
    }

    @Override
    public void showTrackPageError(String msg) {
    }

    @Override
    public void showTrackListError(String message) {
        showShortToast(message);
    }

    @Override
    public void showLocatedTrackPage(boolean scrollToPlaying, XMLYTrackList trackList) {
        // Adopts the server's page so load-more continues from there: current page 4 means the
        // next load-more asks for page 5.
        pageIndex = trackList.getCurrent_page();
        showTrackPage(scrollToPlaying, trackList);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers for download and play events before any can be posted here.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The presenter is not kept here; the field is filled only when showData is called.
        new XmlyTrackPresenter(this);
        // 提取之前的数据
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                albumId = getArguments().getLong(ARG_ALBUM_ID);
                trackId = getArguments().getLong(ARG_TRACK_ID);
                initialTrackList = getArguments().getParcelable(ARG_TRACK_LIST);
            }
        } else {
            // onSaveInstanceState skips non-positive track ids, so the id may read back as 0, and
            // then no located request is made.
            albumId = savedInstanceState.getLong(ARG_ALBUM_ID);
            trackId = savedInstanceState.getLong(ARG_TRACK_ID);
            initialTrackList = savedInstanceState.getParcelable(ARG_TRACK_LIST);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_detail_catalogue2, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Asks the presenter to hide any loading it shows.
        if (presenter != null) presenter.hideLoading();
    }

    /**
     * 下载事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(TimeRangeEvent event) {
        if (event != null) {
            // The track id is read from getEndTime and the percentage from getType. The branches
            // match what startDownload posts: -1, 0 to 99, and 100.
            long trackId = event.getEndTime();
            int progress = event.getType();
            if (progress < 0) {
                // 下载出错
                if (adapter != null) adapter.removeProgress(trackId);
            } else if (progress < 100) {
                // 更新进度
                if (adapter != null) adapter.updateProgress(trackId, progress);
            } else {
                // 下载已经完成
                if (adapter != null) adapter.removeProgress(trackId);
            }
        }
    }

    /**
     * 监听播放
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStartEvent(TimestampEvent event) {
        if (event != null) {
            // 定位到指定的数据
            long playingTrackId = event.getTimestamp();
            locateTrack(true, playingTrackId);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong(ARG_ALBUM_ID, albumId);
        // Non-positive ids, including the -1 set by reloads, are not saved.
        if (trackId > 0) {
            outState.putLong(ARG_TRACK_ID, trackId);
        }

        // The initial list is saved even after further pages load, so a recreated fragment shows
        // that list again instead of requesting fresh pages.
        outState.putParcelable(ARG_TRACK_LIST, initialTrackList);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An initial list is shown with scrollToPlaying set to true, so the playing track is also scrolled
        // to.
        if (initialTrackList != null) {
            // Refresh is enabled because the given list may not start at page 1.
            refreshLayout.setEnableRefresh(true);
            showLocatedTrackPage(true, initialTrackList);
        } else {
            loadTracks(true);
        }
    }

    /**
     * 显示空页面
     *
     * @param show
     */
    @Override
    public void showEmpty(boolean show) {

    }

    @Override
    public void setRefreshing(boolean show) {

    }
}
