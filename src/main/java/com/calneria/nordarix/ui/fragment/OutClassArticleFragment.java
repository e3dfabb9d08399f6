/*
 * Shows a paged list of articles in a pull-to-refresh list and opens an article's link in a web
 * page when it is tapped. In onCreate the presenter is built and hands itself back through
 * setPresenter. The first load runs in onActivityCreated, pull-to-refresh goes back to page 1, and
 * load-more moves to the next page. The presenter answers through showArticles or
 * showArticlesError, which replace or append the adapter data, close the refresh and load-more
 * indicators, and on failure restore the page number. Every request checks the network first, and
 * when it is down the empty layout shows an error with a retry button.
 */
package com.calneria.nordarix.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.model.OutClassArticleModel;
import com.calneria.nordarix.ui.adapter.OutClassArticleAdapter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;
import com.nordarix.ui.presenter.OutClassArticlePresenter;

import java.util.List;

import contract.OutClassArticleContract;

/**
 *
 * 课外文章
 */
public class OutClassArticleFragment extends MessageFragment implements OutClassArticleContract.OutClassArticleView {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView articleList;
    private EmptyLayout emptyLayout;
    private OutClassArticleAdapter articleAdapter;

    private OutClassArticleContract.OutClassArticlePresenter presenter;

    /**
     * One-based page number of the latest request; at 1 a result replaces the adapter data, and
     * above 1 it is appended.
     */
    private int pageIndex = 1;

    /**
     * The page reached before a pending pull-to-refresh, or 0 when no refresh is pending.
     */
    private int pageBeforeRefresh = 0;

    /**
     * Called from onCreateView, so the views and adapter exist before onActivityCreated starts the
     * first load.
     */
    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Saves the current page so a failed refresh can return to it, e.g. at page 4 a
                // refresh asks for page 1, and if that fails showArticlesError sets the page back
                // to 4.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    pageBeforeRefresh = pageIndex;
                    pageIndex = 1;
                    loadArticles();
                } else {
                    OutClassArticleFragment.this.showError(SPUtils.getApp().getString(R.string.network_not_available));
                    emptyLayout.showEmpty();
                    emptyLayout.setErrorImage(R.drawable.empty_no_net);
                    emptyLayout.setRetryListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadArticles();
                        }
                    });
                    emptyLayout.setErrorText("当前网络不可用哦～");
                    emptyLayout.setRetryText("立即重试");
                    emptyLayout.showError();
                    // No request was sent, so the refresh indicator is closed here as failed.
                    refreshLayout.finishRefresh(false);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    // Advance the page before the request. showArticlesError steps it back if the
                    // request fails.
                    pageIndex++;
                    loadArticles();
                } else {
                    showMessage(SPUtils.getApp().getString(R.string.network_not_available));
                    // Closes the load-more indicator as failed without changing the page, since no
                    // request went out.
                    refreshLayout.finishLoadMore(false);
                }
            }
        });

        articleList = view.findViewById(R.id.rv_article);
        articleList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no items; rows arrive only through showArticles.
        articleAdapter = new OutClassArticleAdapter(null);
        articleList.setAdapter(articleAdapter);

        articleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data; an article with an empty link
                // does nothing when tapped.
                List<OutClassArticleModel> data = adapter.getData();
                OutClassArticleModel article = data.get(position);
                String url = article.getLinkUrl();
                if (!TextUtils.isEmpty(url)) {
                    ActivityNavigator.startWebPage(getActivity(), url);
                }
            }
        });
    }

    /**
     * Asks the presenter for whatever page pageIndex holds and sends nothing if no presenter has
     * been set. When offline it shows the error layout instead, and its retry button calls this
     * method again for the same page.
     */
    private void loadArticles() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (null != presenter) {
                presenter.loadArticles(pageIndex);
            }
        } else {
            OutClassArticleFragment.this.showError(SPUtils.getApp().getString(R.string.network_not_available));
            emptyLayout.showEmpty();
            emptyLayout.setErrorImage(R.drawable.empty_no_net);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadArticles();
                }
            });
            emptyLayout.setErrorText("当前网络不可用哦～");
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
        }
    }

    public static OutClassArticleFragment newInstance() {
        return new OutClassArticleFragment();
    }

    @Override
    public void setPresenter(OutClassArticleContract.OutClassArticlePresenter presenter) {
        // Called by the presenter's constructor during onCreate, before the first load.
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void showError(String error) {

    }

    /**
     * An empty or null result on page 1 shows the empty placeholder, and on a later page marks the
     * list as having no more data. A non-empty page 1 replaces the list, while later pages are
     * appended.
     */
    @Override
    public void showArticles(List<OutClassArticleModel> articles) {
        if (articles == null || articles.isEmpty()) {
            if (pageIndex == 1) {
                emptyLayout.setEmptyImage(R.drawable.empty_no_login);
                emptyLayout.setEmptyText("暂无数据");
                emptyLayout.showEmpty();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            emptyLayout.showContent();
            // Turns load-more back on, since showArticlesError turns it off when a failure leaves
            // the list empty.
            refreshLayout.setEnableLoadMore(true);
            if (pageIndex == 1 && null != articleAdapter) {
                articleAdapter.setNewData(articles);
            } else if (null != articleAdapter) {
                articleAdapter.addData(articles);
            }
        }
        // A success clears the saved page, so a later failure steps back by one page instead of
        // returning to an old one.
        pageBeforeRefresh = 0;
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    /**
     * Shows the error text in the empty layout and turns load-more off only when the adapter holds
     * no items. The message is also shown as a notice in every case.
     */
    @Override
    public void showArticlesError(String error) {
        if (articleAdapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_login);
            emptyLayout.setEmptyText(error);
            emptyLayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        }
        showMessage(error);
        // Undo the page step taken for this failed request so the next load-more asks for the same
        // page again. A failed page 3 drops back to 2. A failed first page would fall to 0, so it
        // is clamped back to 1. A failed refresh returns to the page reached before it.
        if (pageBeforeRefresh > 0) {
            pageIndex = pageBeforeRefresh;
            pageBeforeRefresh = 0;
        } else {
            pageIndex--;
            pageIndex = pageIndex >= 1 ? pageIndex : 1;
        }
        // Closes both indicators as failed, whichever of the two was running.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    /**
     * Starts the first load of page 1 once the views exist and the presenter was set in onCreate.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadArticles();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter registers itself with this view through setPresenter
        new OutClassArticlePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, so the fragment system can add the returned
        // view itself.
        View root = inflater.inflate(R.layout.fragment_outclass_article, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the presenter to hide any loading state it still shows when the fragment is
        // destroyed.
        if (null != presenter) {
            presenter.hideLoading();
        }
    }
}
