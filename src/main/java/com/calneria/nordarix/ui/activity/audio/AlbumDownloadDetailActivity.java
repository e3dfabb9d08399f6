/*
 * Lists the tracks of one album that are stored on the device and lets the user play or delete
 * each one. onCreate reads the album id, wires the list and its click listener, creates the
 * presenter and asks it for the album and for its tracks. The presenter answers through the View
 * callbacks, which set the title, fill the adapter or switch the EmptyLayout to its no-data state.
 * Deletion runs in the activity itself: the file is removed first, and the row only after that
 * succeeds.
 */
package com.calneria.nordarix.ui.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.ui.adapter.DownloadTrackAdapter;
import com.calneria.nordarix.ui.contract.AlbumDownloadDetailContract;
import com.calneria.nordarix.ui.presenter.AlbumDownloadDetailPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.AudioFileUtils;
import com.calneria.nordarix.widget.EmptyLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * The downloaded tracks of one album: a tap plays the track (the player takes the local file), the
 * delete button removes its file and record.
 */
public class AlbumDownloadDetailActivity extends BaseWhiteTitleActivity implements AlbumDownloadDetailContract.View {
    private static final String EXTRA_ALBUM_ID = "com.zhuiling.tingshu.intent_extra_param_album_id";

    private long albumId;
    private AlbumDownloadDetailContract.Presenter presenter;
    private EmptyLayout emptyLayout;
    private DownloadTrackAdapter adapter;

    public static Intent newIntent(Context context, long albumId) {
        return new Intent(context, AlbumDownloadDetailActivity.class).putExtra(EXTRA_ALBUM_ID, albumId);
    }

    public static Intent getCallingIntent(Context context, long albumId) {
        return newIntent(context, albumId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without the extra yields album id 0, which is then passed as is to the
        // presenter and to the player.
        albumId = getIntent().getLongExtra(EXTRA_ALBUM_ID, 0);
        SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh and load-more are both off because the tracks arrive in one
        // showDownloadTrack call that replaces the whole list.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        emptyLayout = findViewById(R.id.emptylayout);
        RecyclerView recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data; setNewData fills it once the presenter answers.
        recyclerView.setAdapter(adapter = new DownloadTrackAdapter(null));
        adapter.setListener(new DownloadTrackAdapter.TrackActionListener() {
            @Override
            public void onTrackClick(XMLYTrack track) {
                ActivityNavigator.startAudioPlayer(AlbumDownloadDetailActivity.this, albumId, track.getId());
            }

            @Override
            public void onDeleteClick(XMLYTrack track, int position) {
                // The row is removed only after the file deletion reports true, so a failed delete
                // leaves the list and the storage matching. Removing the last row, for example
                // going from 1 track to 0, switches to the empty view.
                if (AudioFileUtils.deleteAudio(albumId, track.getId())) {
                    showToast("已删除");
                    adapter.remove(position);
                    if (adapter.getData().isEmpty()) setNoDataView(true);
                } else {
                    showToast("删除失败");
                }
            }
        });
        // presenter is assigned only in setPresenter, so the two calls below rely on this
        // constructor handing itself back through it; they would throw a NullPointerException
        // otherwise.
        new AlbumDownloadDetailPresenter(this);
        presenter.loadDownloadAlbum(albumId);
        presenter.loadDownloadTrack(albumId, AppConstants.SORT_ORDER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before the presenter was set.
        if (presenter != null) presenter.unsubscribe();
    }

    @Override
    public void setPresenter(AlbumDownloadDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDownloadAlbum(XMLYAlbum album) {
        // Replaces the default title from getTitleText once the album has loaded.
        setTitleText(album.getAlbumTitle());
    }

    @Override
    public void showDownloadAlbumFailed(String msg) {
        if (!TextUtils.isEmpty(msg)) showToast(msg);
    }

    @Override
    public void showDownloadTrack(List<XMLYTrack> trackList) {
        // A null list and an empty list both show the empty state; the adapter keeps its old data
        // in that case.
        if (trackList == null || trackList.isEmpty()) {
            setNoDataView(true);
        } else {
            emptyLayout.showContent();
            adapter.setNewData(trackList);
        }
    }

    @Override
    public void showDownloadTrackFailed(String msg) {
        // Shares the album-failure handling, so a null or empty message shows no toast.
        showDownloadAlbumFailed(msg);
    }

    @Override
    public void setNoDataView(boolean active) {
        // Image and text are set on every call, so the empty view always shows the no-download
        // image and message.
        emptyLayout.setEmptyImage(R.drawable.empty_no_data);
        emptyLayout.setEmptyText("还没有下载音频哦～");
        emptyLayout.showEmpty();
    }

    @Override
    protected String getTitleText() {
        return "已下载";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_common_list;
    }
}
