/*
 * Shows one album's track list as a paged, sortable list, and starts and tracks audio downloads
 * for single tracks. Loads go through the presenter, which answers through the show… callbacks;
 * loadTrack picks the source each time. Offline it shows downloaded tracks. With a remembered
 * track it loads the page holding that track. Otherwise it pages through the album. mPageNo,
 * mTrackId and the static Constants.TRACK_SORT are the shared state that refresh, load-more and
 * the sort toggle reset before each reload. EventBus links the player and the downloads back to
 * the list, which updates the highlighted row and the progress on each row.
 */
package com.calneria.nordarix.ui.fragment.audio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.event.DownloadAudioEvent;
import com.calneria.nordarix.event.PlayStartEvent;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.PlayerManager;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.adapter.AudioTrackAdapter;
import com.calneria.nordarix.ui.contract.AlbumDetailCatalogueContract2;
import com.calneria.nordarix.ui.presenter.AlbumDetailCataloguePresenter2;
import com.calneria.nordarix.util.AudioUtil;
import com.calneria.nordarix.util.Constants;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.util.NetworkUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 专辑目录
 */

public class AlbumDetailCatalogueFragment2 extends BaseFragment implements AlbumDetailCatalogueContract2.View {

    /**
     * Page size sent with every presenter page request, both for album browsing and for the
     * last-played page.
     */
    private static final int COUNT = 20;

    /**
     * The same keys serve the factory arguments and the saved instance state, so onCreate reads
     * either source the same way.
     */
    private static final String ARGUMENT_ALBUM_ID = "argument_album_id";
    private static final String ARGUMENT_TRACK_ID = "argument_track_id";
    private static final String ARGUMENT_ADD_HEADER = "argument_add_header";
    private static final String ARGUMENT_TRACK_LIST = "argument_track_list";

    /**
     * 0 when it was never supplied, -1 once cleared by refresh, load-more or a sort change;
     * loadTrack uses it only while it is positive and mPageNo is 1.
     */
    private long mAlbumId;
    private long mTrackId;
    /**
     * When not null, onViewCreated shows this list at once and sends no request.
     */
    private XMLYTrackList mTrackList;
    /**
     * Built from the first list shown and written to the database beside each finished download;
     * stays null until a list arrives.
     */
    private XMLYAlbum mAlbum;
    /**
     * Page number counted from 1. Load-more adds one, a failed browse load takes one back, and
     * showLastPlayTracks replaces it with the page the server returns.
     */
    private int mPageNo = 1;

    private View layout_fragment_header;
    private TextView tv_track_count;
    private LinearLayout ll_track_order;
    private ImageView iv_track_order;
    private TextView tv_track_order;
    private RecyclerView rv_track;
    private SmartRefreshLayout smartRefreshLayout;

    private AudioTrackAdapter mAudioTrackAdapter;

    private AlbumDetailCatalogueContract2.Presenter mPresenter;

    /**
     * Track id and list are left out, so onCreate reads 0 and null and the first load is a plain
     * browse of page 1.
     */
    public static AlbumDetailCatalogueFragment2 newInstance(long albumId) {
        AlbumDetailCatalogueFragment2 fragment = new AlbumDetailCatalogueFragment2();
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_ALBUM_ID, albumId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A positive trackId makes the first online load fetch the page holding that track rather than
     * page 1.
     */
    public static AlbumDetailCatalogueFragment2 newInstance(long albumId, long trackId, XMLYTrackList xmlyTrackList) {
        AlbumDetailCatalogueFragment2 fragment = new AlbumDetailCatalogueFragment2();
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_ALBUM_ID, albumId);
        args.putLong(ARGUMENT_TRACK_ID, trackId);
        args.putParcelable(ARGUMENT_TRACK_LIST, xmlyTrackList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        // The new presenter is not kept here; mPresenter is filled only through setPresenter, and
        // every use checks it for null.
        new AlbumDetailCataloguePresenter2(this);

        // After recreation the saved state wins over the arguments; a missing key reads as 0 or
        // null.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mAlbumId = getArguments().getLong(ARGUMENT_ALBUM_ID);
                mTrackId = getArguments().getLong(ARGUMENT_TRACK_ID);
                mTrackList = getArguments().getParcelable(ARGUMENT_TRACK_LIST);
            }
        } else {
            mAlbumId = savedInstanceState.getLong(ARGUMENT_ALBUM_ID);
            mTrackId = savedInstanceState.getLong(ARGUMENT_TRACK_ID);
            mTrackList = savedInstanceState.getParcelable(ARGUMENT_TRACK_LIST);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(ARGUMENT_ALBUM_ID, mAlbumId);
        // A cleared id (-1) is not written, so after restore it reads back as 0, which loadTrack
        // treats the same way, since neither is positive.
        if (mTrackId > 0) {
            outState.putLong(ARGUMENT_TRACK_ID, mTrackId);
        }
        outState.putParcelable(ARGUMENT_TRACK_LIST, mTrackList);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_album_detail_catalogue2, container, false);

        setupUI(root);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate, so events reach this fragment from onCreate
        // through onDestroy.
        EventBus.getDefault().unregister(this);

        if (mPresenter != null) {
            mPresenter.unsubscribe();
        }
    }

    private void setupUI(View root) {
        layout_fragment_header = root.findViewById(R.id.layout_fragment_header);

        tv_track_count = layout_fragment_header.findViewById(R.id.tv_track_count);
        ll_track_order = layout_fragment_header.findViewById(R.id.ll_track_order);
        iv_track_order = layout_fragment_header.findViewById(R.id.iv_track_order);
        tv_track_order = layout_fragment_header.findViewById(R.id.tv_track_order);

        smartRefreshLayout = root.findViewById(R.id.smartRefreshLayout);
        rv_track = root.findViewById(R.id.rv_track);

        // Pull-to-refresh starts off and is switched on only by the last-played branch of
        // loadTrack, whose first page may not be the start of the album.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true);
        // Refresh reloads from page 1 with mTrackId cleared, so it browses from the start;
        // isAutoPlay false highlights the playing row without scrolling.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mPageNo = 1;
            mTrackId = -1;
            loadTrack(false);
        });
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // The page is advanced before the request; showAlbumBrowseFaild takes it back if the
            // load fails.
            mPageNo = mPageNo + 1;
            mTrackId = -1;
            loadTrack(false);
        });

        rv_track.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_track.setLayoutManager(layoutManager);

        mAudioTrackAdapter = new AudioTrackAdapter(null);
        rv_track.setAdapter(mAudioTrackAdapter);

        ((SimpleItemAnimator) rv_track.getItemAnimator()).setSupportsChangeAnimations(false);

        mAudioTrackAdapter.setListener(new AudioTrackAdapter.OnTrackActionListener() {
            @Override
            public void onItemClick(XMLYTrack xmlyTrack, int position) {
                JumpUtils.goToPlayXMLYAudioActivity(getActivity(), mAlbumId, xmlyTrack.getId(), false);
            }

            @Override
            public void onDownloadClick(XMLYTrack xmlyTrack, int position) {
                // With no URL yet the presenter fetches one, and showAudioUrl then stores it and
                // calls onDownloadTrack, so both paths end in the same download.
                if (TextUtils.isEmpty(xmlyTrack.getDownloadUrl())) {
                    if (mPresenter != null) {
                        mPresenter.loadAudioUrl(mAlbumId, xmlyTrack);
                    }
                } else {
                    onDownloadTrack(xmlyTrack);
                }
            }
        });

        // Makes the header match the sort order already held in the shared static before the user
        // touches it.
        initTrackOrder();

        ll_track_order.setOnClickListener(v -> {
            // Constants.TRACK_SORT is static, so this toggle also changes the order that any other
            // reader of it sees; a value other than "asc" or "desc" is left as it is.
            if (Constants.TRACK_SORT.equals("asc")) {
                Constants.TRACK_SORT = "desc";
            } else if (Constants.TRACK_SORT.equals("desc")) {
                Constants.TRACK_SORT = "asc";
            }

            initTrackOrder();

            // A new order makes the pages loaded so far invalid, so the list starts again at page
            // 1 without the last-played jump.
            mPageNo = 1;
            mTrackId = -1;
            loadTrack(false);
        });
    }

    /**
     * Only "asc" and "desc" change the label and icon; any other value leaves the header as it
     * was.
     */
    private void initTrackOrder() {
        if (Constants.TRACK_SORT.equals("asc")) {
            tv_track_order.setText("正序");
            iv_track_order.setImageResource(R.drawable.icon_ascending_order);
        } else if (Constants.TRACK_SORT.equals("desc")) {
            tv_track_order.setText("倒序");
            iv_track_order.setImageResource(R.drawable.icon_inverted_order);
        }
    }

    /**
     * Finds the first row whose id matches by a linear scan. A match is always highlighted, but
     * the list scrolls only when isAutoPlay is true. No match, or a trackId of -1, changes
     * nothing.
     */
    public void smoothScrollToPosition(boolean isAutoPlay, long trackId) {
        int position = -1;
        if (trackId > -1) {
            List<XMLYTrack> data = mAudioTrackAdapter.getData();
            if (!data.isEmpty()) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getId() == trackId) {
                        position = i;
                        break;
                    }
                }
            }
        }
        if (position > -1) {
            if (mAudioTrackAdapter != null) {
                mAudioTrackAdapter.setCheckedPosition(position);
            }
            if (isAutoPlay) {
                smoothMoveToPosition(rv_track, (LinearLayoutManager) rv_track.getLayoutManager(), position);
            }
        }
    }

    /**
     * Jumps without animation, and only when the target is at or outside the visible edges. With
     * rows 5 to 12 on screen, position 8 does nothing and 3 or 15 scrolls. With nothing laid out
     * both finders give -1, so any position from 0 upward passes the second test and scrolls.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final LinearLayoutManager mLayoutManager, final int position) {

        if (mRecyclerView == null || mLayoutManager == null || position < 0) {
            return;
        }

        int lastItem = mLayoutManager.findLastVisibleItemPosition();
        int firstItem = mLayoutManager.findFirstVisibleItemPosition();
        if (position <= firstItem) {
            // 目标项在当前显示的第一项之前，直接滚动到该项
            mRecyclerView.scrollToPosition(position);
        } else if (position >= lastItem) {
            // 目标项在当前显示的最后一项之后，直接滚动到该项
            mRecyclerView.scrollToPosition(position);
        }
    }

    /**
     * top is the header's starting offset; mScrollY adds up every vertical scroll delta since the
     * listener was attached.
     */
    private int top;
    private int mScrollY = 0;

    /**
     * Moves the header up with the list. With top 200, a total scroll of 150 gives 50 and a total
     * of 260 is held at 0. Scrolling back down brings the header back because negative deltas are
     * added too.
     */
    private void addScrollListener() {
        rv_track.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A horizontal-only or zero callback would not change the offset, so it is
                // skipped.
                if (dy == 0) {
                    return;
                }

                mScrollY = mScrollY + dy;
                // 头部随列表滚动上移，最多移到 0
                int translationY = top - mScrollY;
                if (translationY < 0) {
                    translationY = 0;
                }
                layout_fragment_header.setTranslationY(translationY);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A list passed in through the factory is shown with auto-scroll on; without one the first
        // load also scrolls to the playing track.
        if (mTrackList != null) {
            showAlbumBrowse(true, mTrackList);
        } else {
            loadTrack(true);
        }
    }

    /**
     * Does nothing while the presenter is null. Offline, paging is switched off and the downloaded
     * tracks of this album are shown, sorted by the shared order. Online, page 1 with a positive
     * mTrackId loads the page around that track; otherwise page mPageNo is browsed.
     */
    private void loadTrack(boolean isAutoPlay) {
        if (mPresenter != null) {
            if (!NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                smartRefreshLayout.setEnableRefresh(false);
                smartRefreshLayout.setEnableLoadMore(false);
                mPresenter.loadDownloadTrack(mAlbumId, Constants.TRACK_SORT);
            } else if (mPageNo == 1 && mTrackId > 0) {
                smartRefreshLayout.setEnableRefresh(true);
                mPresenter.loadLastPlayTracks(isAutoPlay, mAlbumId, mTrackId, COUNT, Constants.TRACK_SORT);
            } else {
                mPresenter.loadAlbumBrowse(isAutoPlay, mAlbumId, mPageNo, COUNT, Constants.TRACK_SORT);
            }
        }
    }

    /**
     * Each new playback start highlights the matching row and scrolls to it if it is off screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayStartEvent(PlayStartEvent event) {
        if (event != null) {
            smoothScrollToPosition(true, event.getTrackId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadAudioEvent event) {
        if (event != null) {
            long trackId = event.getTrackId();
            int progress = event.getProgress();
            if (progress < 0) { //下载失败
                if (mAudioTrackAdapter != null) {
                    mAudioTrackAdapter.removeProgress(trackId);
                }
            } else if (progress < 100) { //下载中
                if (mAudioTrackAdapter != null) {
                    mAudioTrackAdapter.updateProgress(trackId, progress);
                }
            } else { //下载完成
                if (mAudioTrackAdapter != null) {
                    mAudioTrackAdapter.removeProgress(trackId);
                }
            }
        }
    }

    /**
     * Builds mAlbum once, copying only non-empty title and cover fields. Stamps every track with
     * the album id, then either replaces or appends the rows. Ends both loading states and, while
     * something is playing, highlights the current track.
     */
    @Override
    public void showAlbumBrowse(boolean isAutoPlay, XMLYTrackList xmlyTrackList) {
        if (mAlbum == null) {
            mAlbum = new XMLYAlbum();
            mAlbum.setId(mAlbumId);

            String albumTitle = xmlyTrackList.getAlbum_title();
            if (!TextUtils.isEmpty(albumTitle)) {
                mAlbum.setAlbumTitle(albumTitle);
            }
            String coverUrlLarge = xmlyTrackList.getCover_url_large();
            if (!TextUtils.isEmpty(coverUrlLarge)) {
                mAlbum.setCoverUrlLarge(coverUrlLarge);
            }
            String coverUrlMiddle = xmlyTrackList.getCover_url_middle();
            if (!TextUtils.isEmpty(coverUrlMiddle)) {
                mAlbum.setCoverUrlMiddle(coverUrlMiddle);
            }
            String coverUrlSmall = xmlyTrackList.getCover_url_small();
            if (!TextUtils.isEmpty(coverUrlSmall)) {
                mAlbum.setCoverUrlSmall(coverUrlSmall);
            }
        }

        List<XMLYTrack> tracks = xmlyTrackList.getTracks();
        if (tracks != null && !tracks.isEmpty()) {
            for (XMLYTrack xmlyTrack : tracks) {
                xmlyTrack.setAlbumId(mAlbumId);
            }
            // Replacing also covers an empty list on a later page. For example, a last-played load
            // can set mPageNo to 3 before any rows exist. The episode total in the header is
            // refreshed only when the list is replaced.
            if (mPageNo == 1 || mAudioTrackAdapter.getData().isEmpty()) {
                tv_track_count.setText("共" + xmlyTrackList.getTotalCount() + "集");
                mAudioTrackAdapter.setNewData(tracks);
            } else {
                mAudioTrackAdapter.addData(tracks);
            }
        } else {
            // An empty page after rows exist marks the end of the album; an empty first result
            // shows nothing and leaves load-more enabled.
            if (!mAudioTrackAdapter.getData().isEmpty()) {
                if (smartRefreshLayout != null) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        }

        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh();
            smartRefreshLayout.finishLoadMore();
        }

        if (PlayerManager.getInstance(SPUtils.getApp()).isPlaying()) {
            XMLYTrack currTrack = PlayerManager.getInstance(SPUtils.getApp()).getCurrTrack();
            if (currTrack != null && currTrack.getId() > 0) {
                smoothScrollToPosition(isAutoPlay, currTrack.getId());
            }
        }
    }

    @Override
    public void showAlbumBrowseFaild(String e) {
        // A failed load-more gives back the page it advanced to, so the next attempt asks again.
        if (mPageNo > 1) {
            mPageNo = mPageNo - 1;
        }
        // Both indicators are closed because the failed request may have come from a refresh or
        // from a load-more.
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh();
            smartRefreshLayout.finishLoadMore();
        }
        showToast(e);
    }

    @Override
    public void showLastPlayTracks(boolean isAutoPlay, XMLYTrackList xmlyTrackList) {
        // Later load-more continues after the server's page; if it returns page 4, the next
        // request asks for page 5.
        mPageNo = xmlyTrackList.getCurrent_page();
        showAlbumBrowse(isAutoPlay, xmlyTrackList);
    }

    @Override
    public void showLastPlayTracksFailed(String e) {
        showToast(e);
    }

    @Override
    public void showDownloadTrack(List<XMLYTrack> xmlyTracks) {
        tv_track_count.setText("共" + xmlyTracks.size() + "集");
        mAudioTrackAdapter.setNewData(xmlyTracks);

        if (PlayerManager.getInstance(SPUtils.getApp()).isPlaying()) {
            XMLYTrack currTrack = PlayerManager.getInstance(SPUtils.getApp()).getCurrTrack();
            if (currTrack != null && currTrack.getId() > 0) {
                smoothScrollToPosition(true, currTrack.getId());
            }
        }
    }

    @Override
    public void showDownloadTrackFailed(String e) {

    }

    @Override
    public void showAudioUrl(XMLYTrack xmlyTrack, String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            xmlyTrack.setDownloadUrl(url);
            onDownloadTrack(xmlyTrack);
        }
    }

    @Override
    public void setPresenter(AlbumDetailCatalogueContract2.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        showToast(errorMsg);
    }

    /**
     * Loading, retry and no-data states have no view here, so these callbacks do nothing.
     */
    @Override
    public void setLoadingView(boolean active) {

    }

    @Override
    public void setRetryView(boolean active) {

    }

    @Override
    public void setNoDataView(boolean active) {

    }

    /**
     * Saves to a path built from album id, track id and the format taken from the URL. A 0
     * progress event is posted before the request starts, so the row shows progress at once. The
     * task retries once after an error and reports up to 100 progress callbacks.
     */
    public void onDownloadTrack(XMLYTrack xmlyTrack) {
        long trackId = xmlyTrack.getId();
        String downloadUrl = xmlyTrack.getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            showToast("不支持下载");
            return;
        }
        String audioFormat = AudioUtil.getAudioFormat(downloadUrl);
        final File trackPath = AudioUtil.getTrackPath(mAlbumId, trackId, audioFormat);
        showToast("已加入下载列表");
        EventBus.getDefault().post(new DownloadAudioEvent(mAlbumId, trackId, 0));
        FileDownloader.getImpl().create(xmlyTrack.getDownloadUrl())
                .setAutoRetryTimes(1)
                .setPath(trackPath.getAbsolutePath())
                .setCallbackProgressTimes(100)
                .setTag(xmlyTrack.getDownloadUrl())
                .setListener(new FileDownloadSampleListener() {
                    // Connecting, pending and started all post 0, keeping the row in the
                    // downloading state before any bytes arrive.
                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        EventBus.getDefault().post(new DownloadAudioEvent(mAlbumId, trackId, 0));
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        EventBus.getDefault().post(new DownloadAudioEvent(mAlbumId, trackId, 0));
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        EventBus.getDefault().post(new DownloadAudioEvent(mAlbumId, trackId, 0));
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // Stops any percentage above 100 from being posted.
                        if (soFarBytes > totalBytes) {
                            return;
                        }
                        // The size is recorded once, on the first progress call, and is stored
                        // with the track when the download completes.
                        if (xmlyTrack.getDownloadSize() == 0) {
                            xmlyTrack.setDownloadSize(totalBytes);
                        }
                        // 3,000,000 of 12,000,000 bytes gives 25. Truncation keeps 11,999,999 of
                        // 12,000,000 at 99, so only completed sends 100. With 0 of 0 the division
                        // gives NaN, which the int cast turns into 0.
                        int progress = (int) ((soFarBytes / (float) totalBytes) * 100f);
                        EventBus.getDefault().post(new DownloadAudioEvent(mAlbumId, trackId, progress));
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // 100 makes onDownloadEvent clear the row's progress.
                        EventBus.getDefault().post(new DownloadAudioEvent(mAlbumId, trackId, 100));

                        xmlyTrack.setAlbumId(mAlbumId);
                        // The track is stored with its album id set; the album row is written only
                        // once mAlbum has been built by showAlbumBrowse.
                        BooksDBOpenHelper.getInstance(SPUtils.getApp()).insertDownloadTrack(xmlyTrack);
                        if (mAlbum != null) {
                            BooksDBOpenHelper.getInstance(SPUtils.getApp()).insertDownloadAlbum(mAlbum);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // -1 makes onDownloadEvent clear the row's progress, as completion does.
                        EventBus.getDefault().post(new DownloadAudioEvent(mAlbumId, trackId, -1));
                        showToast("下载出错了");
                    }
                }).start();
    }

}
