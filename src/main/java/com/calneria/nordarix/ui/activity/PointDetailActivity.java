/*
 * Shows the user's point-trade history as a paged list with pull-to-refresh and load-more. In
 * onCreate the views are built first, then a PointTrackPresenter is created with this view, then
 * the first page is requested. The presenter reaches loadData only after showData has stored it.
 * The pageIndex field is shared by all paths: refresh and retry reset it to 1, load-more
 * increments it, and showPointTracks reads it to decide whether results replace the list, fill an
 * empty list, or are appended.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.model.PointTrackModel;
import com.calneria.nordarix.ui.adapter.PointDetailAdapter;
import com.nordarix.ui.presenter.PointTrackPresenter;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.PointTrackContract;

/**
 * 积分明细：History of integral trade
 */
public class PointDetailActivity extends BaseWhiteTitleActivity implements PointTrackContract.View2 {

    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;
    private PointDetailAdapter adapter;
    /**
     * Stays null until showData supplies it. While it is null, loadData sends no request.
     */
    private PointTrackContract.Presenter presenter;
    //当前页数,默认1
    private int pageIndex = 1;

    /**
     * Builds a plain explicit intent with no extras, since the screen needs no arguments to load
     * page 1.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, PointDetailActivity.class);
    }

    /**
     * Must run before loadData and before any presenter callback, because both use emptyLayout,
     * refreshLayout and adapter without null checks.
     */
    private void initViews() {
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        refreshLayout.setEnableRefresh(true);//刷新
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Without a network the refresh indicator is closed at once and pageIndex keeps
                // its value, so the list shown is not disturbed.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    // Going back to page 1 makes showPointTracks replace the adapter contents
                    // instead of appending to them.
                    pageIndex = 1;
                    loadData();
                } else {
                    showToast(SPUtils.getApp().getString(R.string.network_not_available));
                    refreshLayout.finishRefresh();
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    // The page number goes up before the request is sent, so the response is seen
                    // as a later page and is appended. For example, after page 1 the next load
                    // asks for page 2.
                    pageIndex += 1;
                    loadData();
                } else {
                    showMessage(SPUtils.getApp().getString(R.string.network_not_available));
                    // Closes the load-more footer, because no request was made and showPointTracks
                    // will not run to close it.
                    refreshLayout.finishLoadMore();
                }
            }
        });

        emptyLayout = findViewById(R.id.emptylayout);
        recyclerView = findViewById(R.id.rv_details);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created without rows; they arrive only through setNewData or addData in
        // showPointTracks.
        adapter = new PointDetailAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks the presenter for the page held in pageIndex. With no network it instead shows the
     * no-network error state, whose retry button restarts from page 1.
     */
    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (presenter != null) {
                presenter.requestPointTracks(pageIndex);
            }
        } else {
            showToast(SPUtils.getApp().getString(R.string.network_not_available));
            emptyLayout.setErrorImage(R.drawable.empty_no_net);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry always starts over from the first page, so its result replaces
                    // whatever is listed.
                    pageIndex = 1;
                    loadData();
                }
            });
            emptyLayout.setErrorText("当前网络不可用哦～");
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
        }
    }

    @Override
    public void showData(PointTrackContract.Presenter presenter) {
        // Once this is stored, loadData can send requests.
        this.presenter = presenter;
    }

    @Override
    public void setRefreshing(boolean active) {

    }

    @Override
    public void showLoading(boolean isNeedMask) {

    }

    public void hideLoading(boolean result) {

    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showPointTracks(List<PointTrackModel> result) {
        if (adapter != null) {
            if (pageIndex == 1) {
                if (result != null && !result.isEmpty()) {
                    emptyLayout.showContent();
                    adapter.setNewData(result);
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    emptyLayout.setEmptyText("您暂无积分明细");
                    emptyLayout.showEmpty();
                    // Turning off load-more on an empty first page keeps the user from paging past
                    // data that does not exist. A later non-empty page 1 turns it back on.
                    refreshLayout.setEnableLoadMore(false);
                }
            } else {
                // Covers a later page arriving while the list is still empty, so the result is
                // applied with setNewData rather than appended.
                if (adapter.getData().isEmpty()) {
                    if (result != null && !result.isEmpty()) {
                        emptyLayout.showContent();
                        adapter.setNewData(result);
                    } else {
                        emptyLayout.setEmptyText("您暂无积分明细");
                        emptyLayout.showEmpty();
                    }
                } else {
                    if (result != null && !result.isEmpty()) {
                        emptyLayout.showContent();
                        adapter.addData(result);
                    } else {
                        // An empty later page means there is no further data. The footer switches
                        // to its no-more-data state instead of offering more loads.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        }
        // Both indicators are closed whatever started the load, so the active spinner, refresh or
        // load-more, always ends.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    protected String getTitleText() {
        return "积分明细";
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_point_detail;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before the presenter is created and calls back into this activity.
        initViews();

        // the presenter registers itself with this view
        new PointTrackPresenter(this);
        // First request; pageIndex is still at its initial value of 1.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.hideLoading();
    }
}
