/*
 * Shows the logged-in user's collected audio albums in pages of 24 inside a pull-to-refresh list,
 * and opens an album's detail screen on tap. loadData checks network and login first, sends the
 * request through the presenter only when both hold, and otherwise shows an error screen with a
 * retry or login action. pageNo is shared by the gestures and callbacks: it is reset to 1 before
 * each full reload and advanced before load-more, and showCollectAudioList uses it to replace or
 * append rows. Full reloads follow a LoginEvent, a successful removal from the collection and a
 * return from the detail screen opened with request code 1018.
 */
package com.calneria.nordarix.ui.fragment.collect;

import android.content.Context;
import android.content.Intent;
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
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.event.LoginEvent;
import com.calneria.nordarix.event.UpdateUserDataEvent;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.ui.adapter.AudioAlbumAdapter;
import com.calneria.nordarix.ui.contract.CollectAudioContract;
import com.calneria.nordarix.ui.presenter.CollectAudioPresenter;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectAudioFragment extends BaseFragment implements CollectAudioContract.View {

    /**
     * Set only when the host context implements OnItemClickListener; used to forward the loading
     * indicator.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Null until setPresenter is called; loadData sends nothing while it is null.
     */
    private CollectAudioContract.Presenter mPresenter;

    /**
     * Page size of each request, also used to count how many pages the shown list fills after a
     * failure.
     */
    private static final int count = 24;
    /**
     * One-based page of the current request.
     */
    private int pageNo = 1;

    private EmptyLayout emptylayout;

    private SmartRefreshLayout refreshLayout;

    private RecyclerView rv_article;

    private AudioAlbumAdapter mAdapter;

    public static CollectAudioFragment newInstance() {
        return new CollectAudioFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnItemClickListener) {
            onItemClickListener = (OnItemClickListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onLoginEvent to receive events, and undone in onDestroy, so the registration
        // spans the fragment's whole life and not just its view.
        EventBus.getDefault().register(this);

        new CollectAudioPresenter(this);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect, container, false);
        setupUI(view);
        return view;
    }

    private void setupUI(View contentView) {
        emptylayout = contentView.findViewById(R.id.emptylayout);
        refreshLayout = contentView.findViewById(R.id.refreshLayout);

        // Both gestures stay off until a non-empty page is shown.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        // Keeps the footer following the content once finishLoadMoreWithNoMoreData marks the end
        // of the list.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // With no network the refresh shows the error screen instead. Its retry starts
                // again from page 1.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    pageNo = 1;
                    loadData();
                } else {
                    showErrorMsg(SPUtils.getApp().getString(R.string.network_not_available));
                    refreshLayout.finishRefresh(false);
                    emptylayout.showEmpty();
                    emptylayout.setErrorImage(R.drawable.icon_no_net);
                    emptylayout.setRetryListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pageNo = 1;
                            loadData();
                        }
                    });
                    emptylayout.setErrorText("当前网络不可用哦～");
                    emptylayout.setRetryText("立即重试");
                    emptylayout.showError();
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // Without network the page is not advanced, so the next load-more retries the same
                // page; the footer is ended as failed.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    pageNo++;
                    loadData();
                } else {
                    showErrorMsg(SPUtils.getApp().getString(R.string.network_not_available));
                    refreshLayout.finishLoadMore(false);
                }

            }
        });


        rv_article = contentView.findViewById(R.id.rv_article);

        rv_article.setHasFixedSize(true);
        rv_article.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_article.setAdapter(mAdapter = new AudioAlbumAdapter(null));
        ((SimpleItemAnimator) rv_article.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter.setOnItemClickLister(new AudioAlbumAdapter.OnItemClickLister() {
            @Override
            public void onItemClick(XMLYAlbum album) {
                // Skips the jump when the fragment is no longer attached to an activity.
                if (getActivity() == null) {
                    return;
                }
                // Request code 1018 makes onActivityResult reload the list from page 1 when the
                // detail screen returns.
                JumpUtils.goToAlbumDetailActivity(getActivity(), 1018, album.getId());
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    /**
     * Three outcomes: with network and a login, the current page goes to the presenter; with
     * network but no login, a prompt is shown whose action opens the login screen with request
     * code 1000; without network, the offline error is shown. This offline retry keeps pageNo,
     * unlike the refresh retry, which resets it to 1.
     */
    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (UserUtils.getInstance().isLogin()) {
                if (mPresenter != null) mPresenter.loadCollectAudio(pageNo, count);
            } else {
                emptylayout.setErrorImage(R.drawable.empty_no_login);
                emptylayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JumpUtils.goToLoginActivity(getActivity(), 1000);
                    }
                });
                emptylayout.setErrorText("登录后才可以查看哦～");
                emptylayout.setRetryText("去登录");
                emptylayout.showError();
                // Pull-to-refresh is turned off while the login prompt is shown;
                // showCollectAudioList turns it back on once rows arrive.
                refreshLayout.setEnableRefresh(false);
            }

        } else {
            showErrorMsg(SPUtils.getApp().getString(R.string.network_not_available));
            emptylayout.showEmpty();
            emptylayout.setErrorImage(R.drawable.icon_no_net);
            emptylayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
            emptylayout.setErrorText("当前网络不可用哦～");
            emptylayout.setRetryText("立即重试");
            emptylayout.showError();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate and calls the presenter's unsubscribe.
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) mPresenter.unsubscribe();
    }

    @Override
    public void setPresenter(CollectAudioContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setNoDataView(boolean active) {

    }

    @Override
    public void setLoadingView(boolean active) {
        // The loading state is not drawn here; it is forwarded to the host when the host
        // implements the listener.
        if (onItemClickListener != null) {
            onItemClickListener.setLoadingView(active);
        }
    }

    @Override
    public void setRetryView(boolean active) {

    }

    @Override
    public void showCollectAudioList(List<XMLYAlbum> albumList) {
        // A null or empty list shows the no-collection screen on page 1, and on a later page sets
        // the footer to no more data.
        if (albumList == null || albumList.isEmpty()) {
            if (pageNo == 1) {
                emptylayout.setEmptyImage(R.drawable.empty_no_collect);
                emptylayout.setEmptyText("暂无收藏");
                emptylayout.showEmpty();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            emptylayout.showContent();
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
            // Page 1 replaces the adapter data, which drops rows from earlier pages; later pages
            // are appended.
            if (pageNo == 1) {
                if (mAdapter != null) mAdapter.setNewData(albumList);
            } else {
                if (mAdapter != null) mAdapter.addData(albumList);
            }
        }

        // Both spinners finish regardless of which gesture started the request.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showCollectAudioListFailed(String errMsg) {
        // The full-screen message and the disabling of load-more apply only when no rows are
        // shown; the toast below is shown in every case.
        if (mAdapter.getData().isEmpty()) {
            emptylayout.setEmptyImage(R.drawable.empty_no_data);
            emptylayout.setEmptyText(errMsg);
            emptylayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        }

        showToast(errMsg);

        // After a failed page-1 reload with rows still shown, pageNo becomes the number of pages
        // they fill, rounding up: 50 albums with count 24 give (50 + 23) / 24 = 3. Otherwise it
        // steps back one page but not below 1, so a failed page 4 leaves 3, and the next load-more
        // asks for 4 again.
        if (pageNo == 1 && !mAdapter.getData().isEmpty()) {
            pageNo = (mAdapter.getData().size() + count - 1) / count;
        } else {
            pageNo = Math.max(--pageNo, 1);
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }

    }

    @Override
    public void showErrorMsg(String errorMsg) {

    }

    @Override
    public void showDeleteCollect(Boolean isSuccess) {
        // After a removal, an UpdateUserDataEvent is posted to other subscribers and the list is
        // rebuilt from page 1, since removed rows shift the paging.
        if (isSuccess) {
            EventBus.getDefault().post(new UpdateUserDataEvent());
            showToast("已移出收藏夹");
            pageNo = 1;
            loadData();
        } else {
            showToast("移出收藏夹失败");
        }
    }

    /**
     * Delivered on the main thread; reloads from page 1 only if the user is logged in at that
     * moment, so an event while logged out changes nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        if (event != null && UserUtils.getInstance().isLogin()) {
            pageNo = 1;
            loadData();
        }
    }

    @Override
    public void showDeleteCollectFailed(String msg) {
        showToast(msg);
    }

    private void deleteCollectBook(VideoBookModel book) {

    }

    /**
     * Implemented by the host context; this fragment calls setLoadingView on it.
     */
    public interface OnItemClickListener {
        void onItemClick(VideoBookModel book);

        void setLoadingView(boolean isShowLoading);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the detail screen opened with 1018 reloads the list from page 1,
        // whatever the result code.
        if (1018 == requestCode) {
            pageNo = 1;
            loadData();
        }
    }
}
