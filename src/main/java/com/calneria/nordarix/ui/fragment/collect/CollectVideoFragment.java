/*
 * Shows the signed-in user's collected video books in a three-column grid, fetched 24 per page,
 * with pull-to-refresh, load-more and long-press removal. The fragment creates a
 * CollectVideoPresenter in onCreate and calls it only through mPresenter, which is filled by
 * setPresenter. loadData checks network and login, then asks the presenter for page pageNo.
 * Results come back through showCollectVideoList or showCollectVideoListFailed. pageNo is shared
 * state: refresh, login events and a successful delete reset it to 1, load-more raises it, and the
 * result callbacks read it to choose between replacing and appending rows.
 */
package com.calneria.nordarix.ui.fragment.collect;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alvimex.book.view.dialog.TBDialog;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.event.LoginEvent;
import com.calneria.nordarix.event.UpdateUserDataEvent;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.ui.adapter.VideoBookCollectAdapter;
import com.calneria.nordarix.ui.contract.CollectVideoContract;
import com.calneria.nordarix.ui.presenter.CollectVideoPresenter;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserUtils;
import com.calneria.nordarix.util.VibrateUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view of the collect-video contract, so it only renders what the presenter reports
 * and forwards user actions to it.
 */
public class CollectVideoFragment extends BaseFragment implements CollectVideoContract.View {

    private EmptyLayout emptylayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv_article;
    private VideoBookCollectAdapter mAdapter;
    /**
     * One-based page that was last requested; the result callbacks rely on it still matching the
     * request that produced their data.
     */
    private int pageNo = 1;
    /**
     * Page size sent with every request and reused to work out the last filled page after a failed
     * reload.
     */
    private final int limit = 24;

    /**
     * Host callback, set only when the attached context implements the interface; while it is
     * null, loading-state changes are dropped.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Null until setPresenter runs; every call site checks for null, so actions before that point
     * do nothing.
     */
    private CollectVideoContract.Presenter mPresenter;

    public CollectVideoFragment() {

    }

    public static CollectVideoFragment newInstance() {
        return new CollectVideoFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is only picked up when it implements the listener, so other hosts still work
        // but show no loading indicator.
        if (context instanceof CollectVideoFragment.OnItemClickListener) {
            onItemClickListener = (CollectVideoFragment.OnItemClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so login events reach the fragment for
        // its whole lifetime, even while its view is gone.
        EventBus.getDefault().register(this);
        // The new instance is not kept; the fragment reaches the presenter only through
        // mPresenter.
        new CollectVideoPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect, container, false);
        setupUI(view);
        return view;
    }

    private void setupUI(View contentView) {
        emptylayout = contentView.findViewById(R.id.emptylayout);
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // When offline, the refresh is finished as failed, and the error view's retry
                // button starts again from page 1.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    pageNo = 1;
                    loadData();
                } else {
                    showErrorMsg(SPUtils.getApp().getString(R.string.network_not_available));
                    refreshLayout.finishRefresh(false);
                    emptylayout.showEmpty();
                    emptylayout.setErrorImage(R.drawable.empty_no_net);
                    emptylayout.setRetryListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    // The page is raised before the request; showCollectVideoListFailed lowers it
                    // again if the request fails.
                    pageNo++;
                    loadData();
                } else {
                    showErrorMsg(SPUtils.getApp().getString(R.string.network_not_available));
                    // An offline load-more leaves pageNo unchanged, because no request was sent.
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
        // Item width: screen width minus one spacing per column, split evenly over the columns
        int screenWidth = DensityUtil.getScreenWidth();
        float padding = 16.0F;
        int space = DensityUtil.dip2px(SPUtils.getApp(), padding);
        int columnNum = 3;
        // Example: on a 1080 px screen at density 3, 16 dp is 48 px, so each item is (1080 - 3 ×
        // 48) / 3 = 312 px.
        int itemWidth = (int) ((screenWidth - space * columnNum) / (float) columnNum);
        rv_article = contentView.findViewById(R.id.rv_article);
        rv_article.setHasFixedSize(true);
        rv_article.setLayoutManager(new GridLayoutManager(getActivity(), columnNum));
        rv_article.setAdapter(mAdapter = new VideoBookCollectAdapter(null, itemWidth));
        ((SimpleItemAnimator) rv_article.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // After the fragment is detached, getActivity returns null, and the tap is ignored
                // instead of starting navigation.
                if (getActivity() != null) {
                    VideoBookModel book = (VideoBookModel) adapter.getData().get(position);
                    JumpUtils.goToVideoCourseListActivity(getActivity(), book.getId());
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Returning true consumes the long press, so the ordinary click listener does not
                // also open the item.
                VideoBookModel book = (VideoBookModel) adapter.getData().get(position);
                deleteCollectBook(book);
                return true;
            }
        });
    }

    /**
     * 删除收藏书籍
     */
    private void deleteCollectBook(VideoBookModel book) {
        // A 50 ms vibration confirms the long press before the dialog appears.
        VibrateUtils.vibrate(50L);
        new TBDialog.Builder(getActivity()).setTitle("取消收藏")
                .setMessage("确认将《" + book.getName() + "》从收藏夹中移除吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The list is not changed here; it is only reloaded once the presenter
                        // reports the outcome in showDeleteCollect.
                        if (mPresenter != null)
                            mPresenter.deleteCollectVideo(book.getId());
                    }
                })
                .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here because loadData touches emptylayout and refreshLayout, which
        // exist only after onCreateView has run.
        loadData();
    }

    /**
     * Chooses one of three outcomes: a request when online and signed in, a sign-in prompt when
     * online but signed out, and a no-network error otherwise.
     */
    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (UserUtils.getInstance().isLogin()) {
                if (null != mPresenter) {
                    mPresenter.loadCollectVideo(pageNo, limit);
                }
            } else {
                emptylayout.setErrorImage(R.drawable.empty_no_login);
                emptylayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens login with request code 1000; after sign-in, the list reloads
                        // through onLoginEvent.
                        JumpUtils.goToLoginActivity(getActivity(), 1000);
                    }
                });
                emptylayout.setErrorText("登录后才可以查看哦～");
                emptylayout.setRetryText("去登录");
                emptylayout.showError();
                // Pull-to-refresh stays off while signed out; a non-empty page in
                // showCollectVideoList turns it back on.
                refreshLayout.setEnableRefresh(false);
            }
        } else {
            showErrorMsg(SPUtils.getApp().getString(R.string.network_not_available));
            emptylayout.showEmpty();
            emptylayout.setErrorImage(R.drawable.empty_no_net);
            emptylayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This retry keeps the current pageNo, unlike the refresh retry, which resets
                    // it to 1.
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
        EventBus.getDefault().unregister(this);
        if (null != mPresenter) {
            mPresenter.unsubscribe();
        }
    }

    @Override
    public void showCollectVideoList(List<VideoBookModel> videoList) {
        // Example: page 1 with 24 videos replaces the grid, and page 3 with videos appends them;
        // an empty page 1 shows the no-collection placeholder, and an empty later page marks that
        // no more data is left.
        if (null != videoList && !videoList.isEmpty()) {
            emptylayout.showContent();
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
            if (pageNo == 1) {
                if (null != mAdapter)
                    mAdapter.setNewData(videoList);
            } else {
                if (null != mAdapter)
                    mAdapter.addData(videoList);
            }
        } else {
            if (pageNo == 1) {
                emptylayout.setEmptyImage(R.drawable.empty_no_collect);
                emptylayout.setEmptyText("暂无收藏");
                emptylayout.showEmpty();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        // Both are finished because the callback cannot tell whether a refresh or a load-more
        // started the request.
        if (null != refreshLayout) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showCollectVideoListFailed(String errMsg) {
        // The error replaces the screen only when nothing is listed; otherwise the existing rows
        // stay and only the toast appears.
        if (mAdapter.getData().isEmpty()) {
            emptylayout.setEmptyImage(R.drawable.empty_no_collect);
            emptylayout.setEmptyText(errMsg);
            emptylayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        }
        showToast(errMsg);
        // Example: a failed load of page 3 returns to 2, and a failed page-1 request gives 0,
        // which is raised to 1; if 30 videos are still listed, the next line makes it (30 + 23) /
        // 24 = 2.
        pageNo--;
        pageNo = pageNo >= 1 ? pageNo : 1;
        // A failed reload of page 1 with videos still listed goes back to the last page they fill.
        if (pageNo == 1 && !mAdapter.getData().isEmpty()) pageNo = (mAdapter.getData().size() + limit - 1) / limit;
        if (null != refreshLayout) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showDeleteCollect(Boolean isSuccess) {
        if (isSuccess) {
            // Tells other subscribers that user data changed, then reloads from page 1 so the
            // removed book disappears from the grid.
            EventBus.getDefault().post(new UpdateUserDataEvent());
            showToast("已移出收藏夹");
            pageNo = 1;
            loadData();
        } else {
            showToast("移出收藏夹失败");
        }
    }

    @Override
    public void showDeleteCollectFailed(String msg) {
        showToast(msg);
    }

    @Override
    public void setPresenter(CollectVideoContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setLoadingView(boolean active) {
        // Loading state is shown by the host activity, not by this fragment.
        if (null != onItemClickListener) {
            onItemClickListener.setLoadingView(active);
        }
    }

    @Override
    public void setNoDataView(boolean active) {
    }

    @Override
    public void setRetryView(boolean active) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Login events that arrive while still signed out are ignored, so the sign-in prompt stays
        // in place.
        if (event != null && UserUtils.getInstance().isLogin()) {
            pageNo = 1;
            loadData();
        }
    }

    @Override
    public void showErrorMsg(String errorMsg) {
    }

    /**
     * Implemented by the host activity to receive callbacks from this fragment, including the
     * loading state passed on by setLoadingView.
     */
    public interface OnItemClickListener {

        void onItemClick(VideoBookModel book);

        void setLoadingView(boolean active);
    }

}
