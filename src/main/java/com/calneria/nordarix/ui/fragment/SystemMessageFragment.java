/*
 * Shows system messages in a paged list with pull-to-refresh and load-more. The presenter field is
 * set only through setPresenter; onCreate builds a MessagePresenter2 with this fragment and keeps
 * no reference to it. onActivityCreated asks for page 1, and the two gesture listeners move
 * currentPage before calling loadPage. Answers come to showSystemMessages, which replaces the list
 * on page 1 and appends otherwise, or to showSystemMessageError, which rolls the page back. Both
 * gestures start disabled and are switched on by these answers.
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.model.SystemMessageModel;
import com.calneria.nordarix.ui.adapter.SystemMessageAdapter;
import com.nordarix.ui.presenter.MessagePresenter2;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.SystemMessageContract;

public class SystemMessageFragment extends MessageFragment implements SystemMessageContract.Presenter {
    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;
    private SystemMessageAdapter adapter;
    private SystemMessageContract.View2 presenter;

    /**
     * 1-based page of the latest request. The listeners change it before loadPage, and the answer
     * handlers read it to choose between replacing and appending.
     */
    private int currentPage = 1;

    /**
     * Page shown before a pull-to-refresh, restored if that refresh fails; 0 when no refresh is pending.
     */
    private int pageBeforeRefresh = 0;

    private void initViews(final View root) {
        emptyLayout = root.findViewById(R.id.emptylayout);
        refreshLayout = root.findViewById(R.id.refreshLayout);

        // list layout
        recyclerView = root.findViewById(R.id.rv_list);

        // first disable all action.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh Data call
                pageBeforeRefresh = currentPage;
                currentPage = 1;
                loadPage();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page advances before the request; showSystemMessageError steps it back if
                // the request fails.
                currentPage++;
                loadPage();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter = new SystemMessageAdapter(null));
        // Change animations are switched off only when the animator is a SimpleItemAnimator, the
        // type that offers this setting.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator())
                    .setSupportsChangeAnimations(false);
        }
    }

    private void loadPage() {
        // Does nothing until setPresenter has supplied a presenter.
        if (presenter != null) {
            presenter.requestSystemMessages(currentPage);
        }
    }

    public static SystemMessageFragment newInstance() {
        return new SystemMessageFragment();
    }

    @Override
    public void showSystemMessageError(String result) {
        // The error replaces the list with the empty view only when nothing has loaded yet; with
        // data on screen it appears only as a toast.
        if (adapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_login);
            emptyLayout.setEmptyText(result);
            emptyLayout.showEmpty();

            refreshLayout.setEnableLoadMore(false);
        }

        showShortToast(result);

        // Undoes the page step without going below 1. A failed page 3 goes back to 2; a failed
        // page 1 stays at 1, and a failed refresh goes back to the page shown before it.
        currentPage = pageBeforeRefresh > 0 ? pageBeforeRefresh : Math.max(--currentPage, 1);
        pageBeforeRefresh = 0;
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(true);
            // Passing false ends whichever gesture is running and marks it as failed.
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showSystemMessages(List<SystemMessageModel> messages) {
        // A successful answer clears the refresh marker, so a later error steps back one page
        // instead of restoring an old one.
        pageBeforeRefresh = 0;
        if (messages != null && !messages.isEmpty()) {
            // save first message id.
            SPUtils.setPreference("key_pref_system_message", messages.get(0).getId());

            emptyLayout.showContent();

            // Page 1 replaces the list, so a refresh drops earlier pages; any later page appends.
            if (currentPage == 1) {
                // load new data
                if (adapter != null) {
                    adapter.setNewData(messages);
                }
            } else {
                if (adapter != null) {
                    // load more data
                    adapter.addData(messages);
                }
            }

            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        } else {
            // load no data.
            if (currentPage == 1) {
                emptyLayout.setEmptyImage(R.drawable.empty_no_login);
                emptyLayout.setEmptyText("暂无数据");
                emptyLayout.showEmpty();
                refreshLayout.setEnableRefresh(true);
            } else {
                // An empty later page tells the layout there is no more data; currentPage stays at
                // that empty page number.
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        // Runs after every answer, so the running gesture animation always ends.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every time the activity is created the list starts again from page 1.
        currentPage = 1;
        loadPage();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new MessagePresenter2(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rooView = inflater.inflate(R.layout.fragment_common_list, container, false);

        // init view.
        initViews(rooView);
        return rooView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null)
            presenter.hideLoading();
    }

    @Override
    public void setPresenter(SystemMessageContract.View2 presenter) {
        this.presenter = presenter;
    }
}
