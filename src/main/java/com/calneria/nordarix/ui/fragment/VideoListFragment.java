/*
 * Shows a single vertical list of video books, fetched by VideoBookPresenter3 for the `ids` string
 * this fragment was created with. The first load starts in onActivityCreated. Each result replaces
 * the whole list, so there is no paging and load-more stays off. Pull-to-refresh is off at first;
 * showVideoBooks turns it on after the first non-empty result, and it then calls loadVideos again.
 * `ids` is kept in the arguments and saved state, so a recreated fragment asks for the same items.
 */
package com.calneria.nordarix.ui.fragment;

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
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.ui.adapter.VideoListAdapter;
import com.nordarix.ui.presenter.VideoBookPresenter3;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.VideoBookDetailContract;

public class VideoListFragment extends MessageFragment implements VideoBookDetailContract.VideoBookDetailView {
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private EmptyLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private VideoBookDetailContract.VideoBookDetailPresenter presenter;
    /**
     * Passed to the presenter unchanged; null when neither the arguments nor the saved state hold
     * ARG_IDS.
     */
    private String ids;

    public final static String ARG_IDS = "argument_ids";

    private void loadVideos() {
        // When offline, the error view always replaces the list, even if data is already shown,
        // and its retry calls this method again.
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (presenter != null) {
                presenter.loadVideoBooks(ids);
            }
        } else {
            emptyLayout.setErrorImage(R.drawable.empty_no_net);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadVideos();
                }
            });
            emptyLayout.setErrorText("当前网络不可用哦～");
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
            // Ends a pull that started while offline.
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        }
    }

    public static VideoListFragment newInstance(String ids) {
        Bundle args = new Bundle();
        args.putString(ARG_IDS, ids);
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void showError(String msg) {
        showShortToast(msg);
    }

    @Override
    public void showVideoBooksError(String msg) {
        // With nothing shown, the message becomes the empty-state text. When the list already has
        // items, they stay and only the gestures are finished.
        if (adapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_login);
            emptyLayout.setEmptyText(msg);
            emptyLayout.showEmpty();
        } else {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    public void setPresenter(VideoBookDetailContract.VideoBookDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showVideoBooks(List<VideoBookModel> books) {
        // An empty result shows "暂无数据" only if the list was empty. Otherwise the old items remain
        // and the footer is marked with no more data.
        if (books == null || books.isEmpty()) {
            if (adapter.getData().isEmpty()) {
                emptyLayout.setEmptyImage(R.drawable.empty_no_login);
                emptyLayout.setEmptyText("暂无数据");
                emptyLayout.showEmpty();
            } else {
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        } else {
            emptyLayout.showContent();
            if (adapter != null) {
                // Replaces all items; results are never appended.
                adapter.setNewData(books);
            }
            // Refresh is enabled only once real data has arrived; it is disabled in initViews.
            refreshLayout.setEnableRefresh(true);
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.rv_list);

        refreshLayout.setEnableRefresh(false);
        // Load-more is never enabled here, so only refresh can call loadVideos again.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadVideos();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter = new VideoListAdapter(null));
        // The getItemAnimator check guards the cast; change animations are turned off so rows
        // update without the cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                Object object = baseQuickAdapter.getData().get(position);
                if (object instanceof VideoBookModel) {
                    VideoBookModel item = (VideoBookModel) object;
                    // getActivity is null once the fragment is detached, so a late tap does not
                    // navigate.
                    if (getActivity() != null) {
                        ActivityNavigator.startVideoCourseList(getActivity(), item.getId());
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before `ids` is read; it is only used later, in loadVideos.
        presenter = new VideoBookPresenter3(this);
        // Saved state takes precedence over the arguments, matching what onSaveInstanceState
        // writes.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                ids = getArguments().getString(ARG_IDS);
            }
        } else {
            ids = savedInstanceState.getString(ARG_IDS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView, because loadVideos may use emptyLayout and
        // refreshLayout.
        loadVideos();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_IDS, ids);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Lets the presenter drop any loading indicator when the fragment is destroyed.
            presenter.hideLoading();
        }
    }
}
