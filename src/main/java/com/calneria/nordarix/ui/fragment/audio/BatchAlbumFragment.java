/*
 * Shows one unpaged list of audio albums for the id string given to newInstance. onCreate reads
 * the ids from the arguments or, after recreation, from saved state, and creates the presenter.
 * onCreateView builds the list, and onActivityCreated starts the first load. loadAlbumList either
 * asks the presenter or, when offline, shows the error page. The answer arrives in showAlbumList
 * or showAlbumListFaild, which switch the EmptyLayout between content, empty and error and stop
 * the spinners.
 */
package com.calneria.nordarix.ui.fragment.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.LazyLoadFragment;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.ui.adapter.AudioAlbumAdapter;
import com.calneria.nordarix.ui.contract.BatchAlbumContract;
import com.calneria.nordarix.ui.presenter.BatchAlbumPresenter;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

public class BatchAlbumFragment extends LazyLoadFragment implements BatchAlbumContract.View {
    private static final String TAG = "BatchAlbumFragment";
    /**
     * One key serves both the arguments bundle written by newInstance and the saved state written
     * by onSaveInstanceState.
     */
    private static final String ARGUMENT_ALBUM_IDS = "argument_album_ids";

    private BatchAlbumContract.Presenter mPresenter;

    /**
     * Handed unchanged to the presenter on every load; stays null if the fragment was built
     * without arguments.
     */
    private String mAlbumIds;

    private EmptyLayout emptylayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv_list;

    private AudioAlbumAdapter mAdapter;

    public BatchAlbumFragment() {
        // Required empty public constructor
    }

    public static BatchAlbumFragment newInstance(String albumIds) {
        BatchAlbumFragment fragment = new BatchAlbumFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_ALBUM_IDS, albumIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the ids come from the arguments; after recreation they come from what
        // onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mAlbumIds = getArguments().getString(ARGUMENT_ALBUM_IDS);
            }
        } else {
            mAlbumIds = savedInstanceState.getString(ARGUMENT_ALBUM_IDS);
        }
        // The new presenter is not kept here; mPresenter is filled only through setPresenter, and
        // loadAlbumList sends nothing while it is null.
        new BatchAlbumPresenter(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_ALBUM_IDS, mAlbumIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_common_list, container, false);
        setupUI(fragmentView);
        return fragmentView;
    }

    private void setupUI(View fragmentView) {
        emptylayout = fragmentView.findViewById(R.id.emptylayout);
        refreshLayout = fragmentView.findViewById(R.id.refreshLayout);
        rv_list = fragmentView.findViewById(R.id.rv_list);
        // Pull-to-refresh starts off and is turned on only once the presenter answers; load-more
        // is never turned on in this file, since the whole id list is requested at once.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);//滚动自动加载更多
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh repeats the same request for the whole id list, as there is no page
                // number to reset.
                loadAlbumList();
            }
        });

        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter = new AudioAlbumAdapter(null));
        // Turning off change animations stops rows that are updated in place from cross-fading.
        if (rv_list.getItemAnimator() instanceof SimpleItemAnimator) {((SimpleItemAnimator) rv_list.getItemAnimator()).setSupportsChangeAnimations(false);}
        mAdapter.setOnItemClickLister(new AudioAlbumAdapter.OnItemClickLister() {
            @Override
            public void onItemClick(XMLYAlbum album) {
                JumpUtils.goToAlbumDetailActivity(getActivity(), album.getId());
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the views from onCreateView exist, because the offline branch
        // of loadAlbumList writes to emptylayout.
        loadAlbumList();
    }

    private void loadAlbumList() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (mPresenter != null) {
                mPresenter.loadAlbumList(mAlbumIds);
            }
        } else {
            // Offline with nothing listed, the error page with a retry button replaces the list.
            // Offline with rows shown, they stay and only the refresh and load-more spinners stop.
            if (mAdapter.getData().isEmpty()) {
                showToast(SPUtils.getApp().getString(R.string.network_not_available));
                emptylayout.setErrorImage(R.drawable.empty_no_net);
                emptylayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAlbumList();
                    }
                });
                emptylayout.setErrorText("当前网络不可用哦～");
                emptylayout.setRetryText("立即重试");
                emptylayout.showError();
            } else {
                if (refreshLayout != null) {refreshLayout.finishRefresh(false); refreshLayout.finishLoadMore();}
            }
        }
    }

    @Override
    public void setPresenter(BatchAlbumContract.Presenter presenter) {
        mPresenter = presenter;
    }


    /**
     * The loading, no-data, retry and message hooks of the contract do nothing here; all visible
     * state is set by showAlbumList and showAlbumListFaild.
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

    }

    @Override
    public void showAlbumList(List<XMLYAlbum> albumList) {
        // A null or empty answer shows the empty page and leaves pull-to-refresh as it was, so a
        // first load that returns nothing gives the user no pull to reload.
        if (albumList == null || albumList.isEmpty()) {
            emptylayout.setEmptyImage(R.drawable.empty_no_login);
            emptylayout.setEmptyText("暂无数据");
            emptylayout.showEmpty();
        } else {
            emptylayout.showContent();
            refreshLayout.setEnableRefresh(true);
            // setNewData replaces the whole list rather than appending, matching the single
            // unpaged request.
            if (mAdapter != null) {mAdapter.setNewData(albumList);}
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showAlbumListFaild(String errMsg) {
        // Refresh is turned on even after a failure, so once rows are listed the user can pull to
        // try again.
        refreshLayout.setEnableRefresh(true);
        // With nothing listed the error page carries errMsg and a retry button; with rows listed
        // they stay and the footer is set to show no more data.
        if (mAdapter.getData().isEmpty()) {
            emptylayout.setEmptyImage(R.drawable.empty_no_login);
            emptylayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbumList();
                }
            });
            emptylayout.setErrorText(errMsg);
            emptylayout.setRetryText("立即重试");
            emptylayout.showError();
            refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }

        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }
}
