/*
 * Shows a paged list of video subjects with pull-to-refresh and load-more, and tapping a subject
 * hands its link to UrlSchemeHandler. onActivityCreated starts the first request. showSubjects
 * replaces or appends according to the shared page field. showSubjectError and the no-network path
 * lower that field after a failure. The presenter field is filled only through setPresenter, and
 * requests are skipped while it is null.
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
import com.calneria.nordarix.model.VideoBookSubjectModel;
import com.calneria.nordarix.ui.adapter.VideoSubjectAdapter;
import com.nordarix.ui.presenter.VideoBookSubjectPresenter;
import com.calneria.nordarix.manager.UrlSchemeHandler;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.VideoSubjectContract;

/**
 * 视频专题
 */

public class VideoSubjectFragment extends MessageFragment implements VideoSubjectContract.View2 {

    private RecyclerView listRecycler;
    private VideoSubjectAdapter subjectAdapter;
    private SmartRefreshLayout refreshLayout;
    private VideoSubjectContract.Presenter presenter;

    private EmptyLayout emptyLayout;

    /**
     * One-based page number shared by the gestures, loadSubjects and the result callbacks. A value
     * of 1 makes the next result replace the list.
     */
    private int page = 1;

    public static VideoSubjectFragment newInstance() {
        return new VideoSubjectFragment();
    }

    /**
     * Runs after onCreateView, so the adapter and empty layout used by the callbacks already
     * exist.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadSubjects();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is built with this view, but no reference is kept here. The field is
        // assigned only in setPresenter.
        new VideoBookSubjectPresenter(this);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {

        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        listRecycler = view.findViewById(R.id.rv_list);

        // Both gestures stay off until showSubjects receives a non-empty page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadSubjects();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request. A failure lowers it again in loadSubjects
                // or showSubjectError.
                page++;
                loadSubjects();
            }
        });

        listRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        subjectAdapter = new VideoSubjectAdapter(null);
        listRecycler.setAdapter(subjectAdapter);

        if (listRecycler.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) listRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        subjectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = adapter.getData().get(position);

                if (item instanceof VideoBookSubjectModel) {
                    VideoBookSubjectModel model = (VideoBookSubjectModel) item;

                    // Navigation is decided by the link URL of the subject, not by an id.
                    UrlSchemeHandler.handleUrl(getActivity(), model.getLinkUrl());
                }
            }
        });
    }

    /**
     * With a network, this only sends the page to the presenter. Without one, it stops both
     * indicators, steps the page back and shows the offline error. Retry restarts at page 1.
     */
    private void loadSubjects() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (presenter != null) {
                presenter.requestSubjects(page);
            }
            return;
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        // A failed load-more at page 3 returns to 2. Page 1 stays 1.
        page = Math.max(page - 1, 1);

        emptyLayout.setErrorImage(R.drawable.empty_no_net);
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                loadSubjects();
            }
        });
        emptyLayout.setErrorText("当前网络不可用哦～");
        emptyLayout.setRetryText("立即重试");
        emptyLayout.showError();
    }

    @Override
    public void showSubjects(List<VideoBookSubjectModel> models) {
        // An empty result with no rows shown gives the empty state. With rows shown, it marks the
        // end of paging and the rows stay.
        if (models == null || models.isEmpty()) {
            if (subjectAdapter.getData().isEmpty()) {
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
            // Page 1 replaces the list. Later pages are appended after the rows already shown.
            if (page == 1) {
                if (subjectAdapter != null) {
                    subjectAdapter.setNewData(models);
                }
            } else {
                if (subjectAdapter != null) {
                    subjectAdapter.addData(models);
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
    public void showSubjectError(String error) {
        // With nothing shown, the error text becomes the empty-state message. With rows shown,
        // the refresh and load-more indicators stop.
        if (subjectAdapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_login);
            emptyLayout.setEmptyText(error);
            emptyLayout.showEmpty();
        } else {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
        // Runs in both branches. Page 3 becomes 2, and page 1 becomes 0 and is clamped back to 1.
        page = Math.max(--page, 1);
    }

    /**
     * Only place the presenter field is assigned.
     */
    @Override
    public void setPresenter(VideoSubjectContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String error) {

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
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            // Asks the presenter to hide any loading indicator when the fragment is destroyed.
            presenter.hideLoading();
        }
    }
}
