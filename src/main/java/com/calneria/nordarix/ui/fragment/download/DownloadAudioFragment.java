/*
 * Lists downloaded audio albums in a single column and lets the user open an album's download
 * detail or delete its files. A presenter built in onCreate loads the albums once the view exists.
 * Results come back through showAlbums, and errors come back as a message through showAlbumError.
 * Pull-to-refresh starts disabled and is switched on only after a non-empty list arrives, while
 * load-more is never enabled here.
 */
package com.calneria.nordarix.ui.fragment.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.ui.adapter.DownloadAudioAdapter;
import com.nordarix.ui.presenter.AlbumListPresenter4;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AudioFileUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;
import java.util.Objects;

import contract.AlbumContract;

/**
 * 我的-下载-音频
 */

public class DownloadAudioFragment extends MessageFragment implements AlbumContract.View2 {
    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;
    /**
     * Null until setPresenter runs; loadData and onDestroy skip the call in that case.
     */
    private AlbumContract.Presenter presenter;
    private DownloadAudioAdapter adapter;

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // Refresh is off so an empty screen cannot be pulled; showAlbums enables it once albums
        // are shown.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        emptyLayout = view.findViewById(R.id.emptylayout);
        recyclerView = view.findViewById(R.id.rv_list);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reloads the whole album list, since there is no paging.
                loadData();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DownloadAudioAdapter(null);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        // Open and delete actions come through the adapter's own listener rather than the item
        // click listener below.
        adapter.setListener(new DownloadAudioAdapter.OnAlbumActionListener() {
            @Override
            public void onAlbumClick(XMLYAlbum album) {
                if (getActivity() != null) {
                    // Ignored when the fragment is detached.
                    ActivityNavigator.startAlbumDownloadDetail(getActivity(), album.getId());
                }
            }

            @Override
            public void onAlbumDelete(XMLYAlbum album, int position) {
                // The files are removed from storage by album id first, and the row is dropped
                // only when that succeeds, so a failed delete leaves the row in place.
                boolean deleted = AudioFileUtils.deleteAudioFile(album.getId());
                if (deleted) {
                    showShortToast("已删除");
                    // position comes straight from the adapter callback and is used as the index
                    // to remove.
                    adapter.remove(position);
                } else {
                    showShortToast("删除失败");
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter.getData().get(position) instanceof XMLYAlbum) {
                    XMLYAlbum album = (XMLYAlbum) adapter.getData().get(position);
                }
            }
        });
    }

    private void loadData() {
        if (presenter != null) {
            presenter.loadAlbums();
        }
    }

    public static DownloadAudioFragment newInstance() {
        return new DownloadAudioFragment();
    }

    @Override
    public void setPresenter(AlbumContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showEmpty(boolean show) {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built with this fragment as its view; the field is filled through
        // setPresenter.
        new AlbumListPresenter4(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);

        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads here rather than in onCreate because showAlbums writes to the views that initView
        // has just set.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Stops any loading still shown when the fragment is destroyed.
            presenter.hideLoading();
        }
    }

    @Override
    public void showAlbums(List<XMLYAlbum> models) {
        if (models == null || models.isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_data);
            emptyLayout.setEmptyText("还没有下载音频哦～");
            emptyLayout.showEmpty();
        } else {
            refreshLayout.setEnableRefresh(true);
            emptyLayout.showContent();
            if (adapter != null)
                adapter.setNewData(models);
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void showAlbumError(String message) {
        showShortToast(message);
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }
}
