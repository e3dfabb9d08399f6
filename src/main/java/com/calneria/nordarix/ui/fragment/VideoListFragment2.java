/*
 * Shows a paged, single-column list of video books for one category id, with pull-to-refresh and
 * load-more. The id comes from the fragment arguments, or from saved state when the fragment is
 * recreated. onActivityCreated requests the first page through the presenter built in onCreate.
 * Results come back through showVideoList, which replaces or appends according to the shared page
 * field. showVideoListError and the no-network path in loadVideos lower that field after a
 * failure. Tapping a row opens the course list for that book.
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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.ui.adapter.VideoListAdapter;
import com.nordarix.ui.presenter.VideoBookPresenter2;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.VideoListContract;

/**
 * 视频列表
 */

public class VideoListFragment2 extends MessageFragment implements VideoListContract.View2 {

    /**
     * Bundle key used for the category id in both the creation arguments and the saved instance
     * state.
     */
    public static final String ARGUMENT_ID = "argument_id";

    private RecyclerView listRecycler;
    private VideoListAdapter videoAdapter;
    private SmartRefreshLayout refreshLayout;
    private VideoListContract.Presenter presenter;

    private EmptyLayout emptyLayout;

    /**
     * Stays null if no arguments were supplied, and is passed to the presenter as is.
     */
    private String categoryId;
    private int page = 1;

    /**
     * Storing the id in arguments lets it survive the system recreating the fragment from its
     * default constructor.
     */
    public static VideoListFragment2 newInstance(String categoryId) {
        VideoListFragment2 fragment = new VideoListFragment2();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadVideos();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is kept directly here. A later setPresenter call replaces it.
        presenter = new VideoBookPresenter2(this);

        // On recreation the saved id is used. Otherwise it is read from the arguments.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                categoryId = getArguments().getString(ARGUMENT_ID);
            }
        } else {
            categoryId = savedInstanceState.getString(ARGUMENT_ID);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the id after recreation without relying on the arguments.
        outState.putString(ARGUMENT_ID, categoryId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view){

        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        listRecycler = view.findViewById(R.id.rv_list);

        // Both gestures stay off until showVideoList receives a non-empty page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadVideos();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request. A failure lowers it again in loadVideos
                // or showVideoListError.
                page++;
                loadVideos();
            }
        });

        listRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoAdapter = new VideoListAdapter(null);
        listRecycler.setAdapter(videoAdapter);

        // Without change animations, updated rows are rebound in place instead of cross-fading.
        if (listRecycler.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) listRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = adapter.getData().get(position);

                if (item instanceof VideoBookModel) {
                    VideoBookModel videoBookModel = (VideoBookModel) item;

                    // A fragment that is no longer attached has no activity, so the tap is
                    // ignored.
                    if (getActivity() != null) {
                        ActivityNavigator.startVideoCourseList(getActivity(), videoBookModel.getId());
                    }

                }
            }
        });
    }

    /**
     * With a network, this only sends the id and page to the presenter. Without one, it stops both
     * indicators, steps the page back and shows the offline error. Retry restarts at page 1.
     */
    private void loadVideos() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (presenter != null) {
                presenter.requestVideoList(categoryId, page);
            }
            return;
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        // A failed load-more at page 2 returns to 1. Page 1 stays 1.
        page = Math.max(page - 1, 1);
        emptyLayout.setErrorImage(R.drawable.empty_no_net);
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;

                loadVideos();
            }
        });
        emptyLayout.setErrorText("当前网络不可用哦～");
        emptyLayout.setRetryText("立即重试");
        emptyLayout.showError();
    }
    @Override
    public void setPresenter(VideoListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Generic errors only show a toast. The list and the empty layout are left as they are.
     */
    @Override
    public void showError(String error) {
        showShortToast(error);
    }

    @Override
    public void showProgress(boolean active) {

    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    public void showVideoList(List<VideoBookModel> videoBookModels) {
        // An empty result with no rows shown gives the empty state. With rows shown, it marks the
        // end of paging and the rows stay, even when page is 1.
        if (videoBookModels == null || videoBookModels.isEmpty()) {
            if (videoAdapter.getData().isEmpty()) {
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
            // Page 1, from the first load, a refresh or a retry, replaces the list. Later pages
            // are appended.
            if (page == 1) {
                if (videoAdapter != null) {
                    videoAdapter.setNewData(videoBookModels);
                }
            } else {
                if (videoAdapter != null) {
                    videoAdapter.addData(videoBookModels);
                }
            }

            // This is the only place the gestures are turned on, after the first non-empty page.
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        }

        // Runs in every branch, so neither indicator keeps spinning.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showVideoListError(String error) {
        // With nothing shown, the error text becomes the empty-state message. With rows shown,
        // both indicators stop, a failed later page is stepped back, and the rows stay.
        if (videoAdapter.getData().isEmpty()) {
            // In this branch page keeps its value. The empty state has no retry, so a refresh or a
            // restart sets the next request.
            emptyLayout.setEmptyImage(R.drawable.empty_no_login);
            emptyLayout.setEmptyText(error);
            emptyLayout.showEmpty();
        } else {
            // Example: a failed load-more at page 4 returns to 3, so the next load-more asks for 4
            // again.
            if (page > 1) {
                page--;
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Asks the presenter to hide any loading indicator when the fragment is destroyed.
        if (presenter != null) {
            presenter.hideLoading();
        }
    }
}
