/*
 * Shows the video books that a presenter loads for one ids string, and opens a book's course list
 * when an item is tapped. The ids come in through the arguments set by newInstance or come back
 * from saved state, and they are passed unchanged to loadBatchVideo. Loading starts in
 * onActivityCreated and runs again on pull-to-refresh or on the offline retry button. The
 * presenter answers through showVideoList or showVideoListFailed, which switch the EmptyLayout
 * between content, empty and error pages, and onDestroy unsubscribes it.
 */
package com.calneria.nordarix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.ui.adapter.VideoListAdapter;
import com.calneria.nordarix.ui.contract.VideoBatchContract;
import com.calneria.nordarix.ui.presenter.VideoBatchPresenter;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

public class VideoBatchFragment extends BaseFragment implements VideoBatchContract.View {

    private VideoBatchContract.Presenter mPresenter;
    private EmptyLayout emptylayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv_search_result;
    private VideoListAdapter mAdapter;
    /**
     * Kept under ARGUMENT_IDS both in the arguments and in saved state, so the same ids are
     * requested again after the fragment is recreated.
     */
    private String mIds;
    public static final String ARGUMENT_IDS = "argument_ids";

    public static VideoBatchFragment newInstance(String ids) {
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_IDS, ids);

        VideoBatchFragment fragment = new VideoBatchFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the ids are read, and setPresenter can replace it later.
        mPresenter = new VideoBatchPresenter(this);
        // After recreation the saved state is read instead of the arguments; if neither holds the
        // key, mIds stays null and null is what loadBatchVideo receives.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mIds = getArguments().getString(ARGUMENT_IDS);
            }
        } else {
            mIds = savedInstanceState.getString(ARGUMENT_IDS);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_IDS, mIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        setupUI(view);
        return view;
    }

    private void setupUI(View fragmentView) {
        emptylayout = fragmentView.findViewById(R.id.emptylayout);
        refreshLayout = fragmentView.findViewById(R.id.refreshLayout);
        rv_search_result = fragmentView.findViewById(R.id.rv_list);

        // Pull-to-refresh stays off until showVideoList gets a non-empty list, and load-more is
        // never turned on in this fragment.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadVideo();
            }
        });

        rv_search_result.setHasFixedSize(true);
        rv_search_result.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with null data and is assigned only here, so the callbacks that read
        // mAdapter.getData() depend on setupUI having run first.
        rv_search_result.setAdapter(mAdapter = new VideoListAdapter(null));
        // Change animations are switched off so replaced items are redrawn without the cross-fade.
        if (rv_search_result.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) rv_search_result.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data, and only VideoBookModel items
                // navigate, using their id.
                Object object = adapter.getData().get(position);
                if (object instanceof VideoBookModel) {
                    VideoBookModel bookModel = (VideoBookModel) object;
                    // When the fragment is detached getActivity() is null, and the tap is ignored.
                    if (getActivity() != null) {
                        JumpUtils.goToVideoCourseListActivity(getActivity(), bookModel.getId());
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView, so the offline branch can already use
        // emptylayout.
        loadVideo();
    }

    private void loadVideo() {
        // When offline the presenter is not called at all, and an error page is shown in its
        // place.
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (mPresenter != null) {
                mPresenter.loadBatchVideo(mIds);
            }
        } else {
            // 显示联网页面
            emptylayout.setErrorImage(R.drawable.empty_no_net);
            // Retry calls loadVideo again, so the network is checked anew before any request.
            emptylayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadVideo();
                }
            });
            emptylayout.setErrorText("当前网络不可用哦～");
            emptylayout.setRetryText("立即重试");
            emptylayout.showError();
            // Stops a refresh that was started while offline, so its indicator does not keep
            // spinning.
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        }
    }


    @Override
    public void setPresenter(VideoBatchContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * These three callbacks do nothing; the page states are set in showVideoList and
     * showVideoListFailed.
     */
    @Override
    public void setLoadingView(boolean active) {

    }

    @Override
    public void setNoDataView(boolean active) {

    }

    @Override
    public void setRetryView(boolean active) {

    }

    @Override
    public void showErrorMsg(String errorMsg) {
        showToast(errorMsg);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unsubscribe();
        }
    }

    @Override
    public void showVideoList(List<VideoBookModel> videoBookModels) {
        // A non-empty list replaces all current items and enables refresh. If the list is null or
        // empty, an empty adapter shows the "no data" page, while an adapter that already holds
        // items keeps them and is marked as having no more data.
        if (videoBookModels != null && !videoBookModels.isEmpty()) {
            emptylayout.showContent();
            if (mAdapter != null) {
                mAdapter.setNewData(videoBookModels);
            }
            refreshLayout.setEnableRefresh(true);
        } else {
            if (mAdapter.getData().isEmpty()) {
                // emptyview
                emptylayout.setEmptyImage(R.drawable.empty_no_login);
                emptylayout.setEmptyText("暂无数据");
                emptylayout.showEmpty();
            } else {
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        }
        // Runs in every branch, so no refresh or load-more indicator is left running after a
        // result.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showVideoListFailed(String msg) {
        // A failure with nothing shown puts the message on the empty page; if items are already
        // shown they stay, and only the indicators are stopped.
        if (mAdapter.getData().isEmpty()) {
            // emptyview
            emptylayout.setEmptyImage(R.drawable.empty_no_login);
            emptylayout.setEmptyText(msg);
            emptylayout.showEmpty();
        } else {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    }
}
