/*
 * Shows the signed-in user's collected video books as a three-column paged grid with
 * pull-to-refresh, load-more and removal by long press. The fragment is the view side of
 * VideoBookContract2: it asks the presenter for a page, and the answer comes back through
 * showVideoBooks on success or showMessage on failure. The page field is shared by every path.
 * Refresh, login and a successful removal reset it to 1, load-more raises it before the request,
 * and showMessage lowers it again. The views are built in onCreateView, so the first load waits
 * for onActivityCreated.
 */
package com.calneria.nordarix.ui.fragment.collect;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.event.ErrorEvent;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.ui.adapter.VideoBookCollectAdapter;
import com.nordarix.ui.presenter.VideoBookPresenter4;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.util.VibratorUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.VideoBookContract2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectFragment extends MessageFragment implements VideoBookContract2.VideoBookView {
    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;
    private VideoBookCollectAdapter adapter;
    /**
     * Stays null until setPresenter runs, so every call through it is guarded.
     */
    private VideoBookContract2.VideoBookPresenter presenter;
    /**
     * Set in onAttach only when the host activity implements CollectListener; otherwise progress
     * changes are not forwarded.
     */
    private CollectListener listener;

    /**
     * One-based number of the page last requested; showVideoBooks treats 1 as replace-all and any
     * larger value as append.
     */
    private int page = 1;
    private final int pageSize = 24;

    /**
     * Opened by a long press. Confirming passes the model id to presenter.removeVideoCollect, and
     * showRemoveCollectResult handles the outcome of the removal.
     */
    private void showCancelCollectDialog(VideoBookModel model) {
        // A short 50 ms vibration confirms that the long press was recognized.
        VibratorUtils.vibrate(50L);

        new TwoButtonDialog.Builder(getActivity())
                .setTitle("取消收藏")
                .setMessage("确认将《" + model.getName() + "》从收藏夹中移除吗？")
                .setConfirmButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (presenter != null) {
                            presenter.removeVideoCollect(model.getId());
                        }
                    }
                })
                .setCancelButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Picks one of three states and leaves page alone, so callers set it first. With no network it
     * shows the offline placeholder, a signed-in user gets a request for the current page, and a
     * guest gets a login prompt.
     */
    private void loadCollect() {

        //判断网络
        if (!NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            // showError has an empty body in this class, so what the user sees comes from the
            // placeholder calls below, and showError on the layout runs last so the error view is
            // the one left showing.
            showError(SPUtils.getApp().getString(R.string.network_not_available));
            emptyLayout.showEmpty();
            emptyLayout.setErrorImage(R.drawable.empty_no_net);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCollect();
                }
            });
            emptyLayout.setErrorText("当前网络不可用哦～");
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();


        } else {

            if (UserManager.getInstance().hasUser()) {
                if (presenter != null) {
                    presenter.loadVideoCollects(page, pageSize);
                }
            } else {
                emptyLayout.setErrorImage(R.drawable.empty_no_login);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts login with request code 1000; onLoginEvent reloads the list once
                        // a user exists.
                        ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
                    }
                });
                emptyLayout.setErrorText("登录后才可以查看哦～");
                emptyLayout.setRetryText("去登录");
                emptyLayout.showError();
                // Pull-to-refresh stays off for guests until showVideoBooks receives a non-empty
                // page and turns it back on.
                refreshLayout.setEnableRefresh(false);

            }
        }
    }

    public static CollectFragment newInstance() {
        return new CollectFragment();
    }

    //以下为CollectFragment方法
    private void initView(View view) {
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                //判断网络
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    // A refresh restarts from the first page so its result replaces the grid.
                    page = 1;
                    loadCollect();
                } else {
                    showError(SPUtils.getApp().getString(R.string.network_not_available));
                    emptyLayout.showEmpty();
                    emptyLayout.setErrorImage(R.drawable.empty_no_net);
                    emptyLayout.setRetryListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            page = 1;
                            loadCollect();
                        }
                    });
                    emptyLayout.setErrorText("当前网络不可用哦～");
                    emptyLayout.setRetryText("立即重试");
                    emptyLayout.showError();
                    // Stops the refresh header in a failed state, since no request was sent that
                    // would end it.
                    refreshLayout.finishRefresh(false);

                }
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //判断网络
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    // Raised before the request; if the request fails, showMessage lowers it back.
                    page = page + 1;
                    loadCollect();
                } else {
                    showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
                    // Ends the load-more animation as failed; page was not raised, so nothing
                    // needs rolling back.
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
        //初始化列表
        int columns = 3;
        // The 16 dp gap is counted once per column before dividing by three. For example, a 1080
        // px screen at density 3 makes 16 dp = 48 px, so each item is (1080 - 144) / 3 = 312 px
        // wide.
        int itemWidth = (int) ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(SPUtils.getApp(), 16f) * columns) / 3f);
        recyclerView = view.findViewById(R.id.rv_article);
        // The span count matches columns above, and both must change together for itemWidth to
        // fit.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new VideoBookCollectAdapter(null, itemWidth);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (getActivity() != null) {
                    VideoBookModel model = (VideoBookModel) adapter.getData().get(position);

                    ActivityNavigator.startVideoCourseList(getActivity(), model.getId());
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                VideoBookModel model = (VideoBookModel) adapter.getData().get(position);
                showCancelCollectDialog(model);
                // Returning true consumes the long press so the item click does not also fire.
                return true;

            }
        });

    }

    /**
     * Handles one page of results. An empty first page shows the no-collection placeholder, and an
     * empty later page marks the end of the list. A non-empty page replaces the grid when page is
     * 1 and is appended otherwise. Refresh and load-more are both finished because either may have
     * started the request.
     */
    @Override
    public void showVideoBooks(List<VideoBookModel> models) {

        if (models == null || models.isEmpty()) {
            if (page == 1) {
                emptyLayout.setEmptyImage(R.drawable.empty_no_collect);
                emptyLayout.setEmptyText("暂无收藏");
                emptyLayout.showEmpty();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            emptyLayout.showContent();
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
            if (page == 1) {
                if (adapter != null)
                    adapter.setNewData(models);
            } else {
                if (adapter != null)
                    adapter.addData(models);
            }
        }

        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showError(String message) {
    }

    @Override
    public void showRemoveCollectError(String message) {
        showShortToast(message);
    }

    @Override
    public void setPresenter(VideoBookContract2.VideoBookPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The presenter's progress flag is passed on to the host as an edit-mode change.
     */
    @Override
    public void showProgress(boolean show) {
        if (listener != null) {
            listener.onEditModeChanged(show);
        }
    }

    @Override
    public void showEmpty(boolean show) {

    }

    /**
     * Failure path for a page request. The message is always toasted, and if the grid is empty it
     * also becomes the placeholder text and load-more is switched off. Then page steps back, so
     * the next load-more asks for the failed page again.
     */
    @Override
    public void showMessage(String message) {
        // Uses adapter without a null check, so this must only run after initView.
        if (adapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_collect);
            emptyLayout.setEmptyText(message);
            emptyLayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        }

        showShortToast(message);

        // For example, a load-more that raised page from 2 to 3 and failed returns it to 2. A
        // failed page-1 refresh with 50 rows gives 0, which is clamped to 1 and then becomes (50 +
        // 23) / 24 = 3.
        page--;
        page = page < 1 ? 1 : page;
        // A failed reload of page 1 with videos still listed goes back to the last page they fill.
        if (page == 1 && !adapter.getData().isEmpty()) page = (adapter.getData().size() + pageSize - 1) / pageSize;

        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has set the views that loadCollect uses,
        // with page still at its initial 1.
        loadCollect();
    }
    //以上为CollectFragment方法


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CollectListener) {
            listener = (CollectListener) context;
        }
    }

    public interface CollectListener {
        void onEditModeChanged(boolean isEditMode);

        void onCancelCollect(VideoBookModel model);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so login events still arrive while the
        // view is torn down and rebuilt.
        EventBus.getDefault().register(this);
        // The presenter is built with this fragment as its view; the field itself is filled only
        // when setPresenter is called.
        new VideoBookPresenter4(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {
        if (event != null) {
            if (UserManager.getInstance().hasUser()) {
                page = 1;
                loadCollect();
            }
        }
    }

    @Override
    public void showRemoveCollectResult(Boolean success) {

        if (success) {
            EventBus.getDefault().post(new ErrorEvent());
            // 显示移出收藏成功的提示
            showShortToast("已移出收藏夹");

            page = 1;           // 重置页码
            loadCollect();      // 重新加载数据
        } else {
            showShortToast("移出收藏夹失败");
        }
    }

}
