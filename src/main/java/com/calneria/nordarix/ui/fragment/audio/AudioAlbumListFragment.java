/*
 * Shows a vertical list of albums for the album ids passed to newInstance, loaded through whatever
 * presenter is handed in by setPresenter. onCreate restores the id string and constructs
 * AlbumListPresenter5 with this fragment. onCreateView builds the list through initViews, and
 * onActivityCreated then makes the first loadAlbums call, so the views and adapter exist before
 * any request starts. Results come back through showRecommendAlbumList or showAlbumsError, which
 * switch the EmptyLayout between content, empty and error states and close any running refresh or
 * load-more.
 */
package com.calneria.nordarix.ui.fragment.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.LazyLoadFragment;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.ui.adapter.AudioAlbumAdapter;
import com.nordarix.ui.presenter.AlbumListPresenter5;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;
import contract.XmlyRecommendContract;

import java.util.List;

public class AudioAlbumListFragment extends LazyLoadFragment implements XmlyRecommendContract.Presenter {

    private static final String TAG3 = "n";
    private static final String ARG_ALBUM_IDS = "argument_album_ids";

    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView listRecycler;
    private AudioAlbumAdapter audioAdapter;

    /**
     * Assigned only through setPresenter; while it is null, loadAlbums sends no request even when
     * the network is available.
     */
    private XmlyRecommendContract.View2 presenter;
    /**
     * Comma-free opaque string passed unchanged to requestAlbums; it comes from the arguments on
     * first creation and from the saved state after recreation.
     */
    private String albumIds;

    /**
     * Entry point for the first load, pull-to-refresh and both retry buttons; it either delegates
     * to the presenter or, when offline, reports the failure in a way that depends on whether
     * anything is already listed.
     */
    private void loadAlbums() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (presenter != null) {
                presenter.requestAlbums(albumIds);
            }
        } else {
            // With nothing listed, the full-screen error view replaces the list; with data already
            // shown, only the pending load-more spinner is closed and the old items stay visible.
            if (audioAdapter.getData().isEmpty()) {
                showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
                emptyLayout.setErrorImage(R.drawable.empty_no_net);
                // Retry simply re-runs loadAlbums, so a second offline tap shows the same error
                // again rather than sending a request.
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAlbums();
                    }
                });
                emptyLayout.setErrorText("当前网络不可用哦～");
                emptyLayout.setRetryText("立即重试");
                emptyLayout.showError();
            } else {
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
            }
        }
    }

    /**
     * The ids travel in the arguments Bundle so that the system can recreate the fragment with the
     * same list.
     */
    public static AudioAlbumListFragment newInstance(String albumIds) {
        AudioAlbumListFragment fragment = new AudioAlbumListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ALBUM_IDS, albumIds);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        listRecycler = view.findViewById(R.id.rv_list);
        // Refresh and load-more start disabled; showRecommendAlbumList or showAlbumsError enables
        // refresh once the first response arrives.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadAlbums();
            }
        });

        listRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        audioAdapter = new AudioAlbumAdapter(null);
        listRecycler.setAdapter(audioAdapter);
        // Turning off change animations stops items from cross-fading when setNewData rebinds them
        // in place.
        if (listRecycler.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) listRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // Tapping an album opens its detail screen by id only.
        audioAdapter.setOnItemClickListener(new AudioAlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(XMLYAlbum album) {
                ActivityNavigator.startAlbumDetail(getActivity(), album.getId());
            }
        });
    }

    @Override
    public void setPresenter(XmlyRecommendContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showProgress(boolean active) {

    }

    @Override
    public void showEmpty(boolean isEmpty) {

    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    public void showAlbumsError(String tip) {
        // An error still enables pull-to-refresh, so the user can retry by pulling as well as by
        // the retry button.
        refreshLayout.setEnableRefresh(true);
        // Without data the error view shows the presenter's tip text and load-more is switched
        // off; with data the footer is marked as having no more data instead.
        if (audioAdapter.getData().isEmpty()) {
            emptyLayout.setErrorImage(R.drawable.empty_no_login);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            emptyLayout.setErrorText(tip);
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
            refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        // Passing false tells SmartRefreshLayout that the refresh and load-more ended in failure.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showRecommendAlbumList(List<XMLYAlbum> albums) {
        // Only a non-empty list replaces the adapter data and enables refresh; a null or empty
        // list shows the empty view and leaves refresh as it was.
        if (albums != null && !albums.isEmpty()) {
            emptyLayout.showContent();
            refreshLayout.setEnableRefresh(true);
            if (audioAdapter != null) {
                audioAdapter.setNewData(albums);
            }
        } else {
            emptyLayout.setEmptyImage(R.drawable.empty_no_login);
            emptyLayout.setEmptyText("暂无数据");
            emptyLayout.showEmpty();
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so audioAdapter and emptyLayout are already set when loadAlbums
        // checks them.
        loadAlbums();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so a recreated fragment keeps the ids it
        // last had.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                albumIds = getArguments().getString(ARG_ALBUM_IDS);
            }
        } else {
            albumIds = savedInstanceState.getString(ARG_ALBUM_IDS);
        }
        // The created instance is not stored here; this class keeps a presenter only if
        // setPresenter is called.
        new AlbumListPresenter5(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back, so the ids survive process death and
        // configuration changes.
        outState.putString(ARG_ALBUM_IDS, albumIds);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_common_list, container, false);
        initViews(v);
        return v;
    }
}
