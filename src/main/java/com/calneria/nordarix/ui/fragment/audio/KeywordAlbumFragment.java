/*
 * Searches albums by a keyword and lists them a page of 20 at a time. The keyword comes from
 * newInstance and survives recreation through saved state; onActivityCreated requests page 1,
 * pull-to-refresh goes back to page 1, and scrolling to the end asks for the next page. mPageNo is
 * the page being requested and mLoadedPageNo the last one that arrived, so a failed or offline
 * request can roll back. Answers come back through showAlbumList, which replaces the list for page
 * 1 and appends otherwise, or through showAlbumListFaild.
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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.XMLYTag;
import com.calneria.nordarix.ui.adapter.AudioAlbumAdapter;
import com.calneria.nordarix.ui.adapter.AudioAlbumTagAdapter;
import com.calneria.nordarix.ui.contract.KeywordAlbumContract;
import com.calneria.nordarix.ui.presenter.KeywordAlbumPresenter;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

public class KeywordAlbumFragment extends BaseFragment implements KeywordAlbumContract.View{
    private static final String TAG = "KeywordAlbumFragment";

    /**
     * Same key for the arguments from newInstance and for the saved state.
     */
    private static final String ARGUMENT_KEYWORD = "argument_keyword";

    private KeywordAlbumContract.Presenter mPresenter;

    private String mKeyword;

    private EmptyLayout emptylayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv_list;

    private AudioAlbumAdapter mAdapter;
    private AudioAlbumTagAdapter mTagAdapter;
    private final List<XMLYTag> mTagList = null;

    /**
     * 1-based page that the next request sends; load-more raises it before the request is made.
     */
    private  int mPageNo = 1;
    /**
     * Last page the presenter delivered, copied back into mPageNo when a request fails.
     */
    private int mLoadedPageNo = 1;
    /**
     * Page size passed with every request.
     */
    private final int mCount = 20;

    public KeywordAlbumFragment() {
        // Required empty public constructor
    }
    public static KeywordAlbumFragment newInstance(String keyword) {
        KeywordAlbumFragment fragment = new KeywordAlbumFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation reads the keyword from the arguments; recreation reads what
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mKeyword = getArguments().getString(ARGUMENT_KEYWORD);
            }
        } else {
            mKeyword = savedInstanceState.getString(ARGUMENT_KEYWORD);
        }
        // The new presenter is not kept here; mPresenter is set only through setPresenter, and
        // loadAlbumList sends nothing while it is null.
        new KeywordAlbumPresenter(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_KEYWORD, mKeyword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_audio_keyword_album, container, false);
        setupUI(fragmentView);
        return fragmentView;
    }

    private void setupUI(View fragmentView) {
        emptylayout = fragmentView.findViewById(R.id.emptylayout);
        refreshLayout = fragmentView.findViewById(R.id.refreshLayout);
        rv_list = fragmentView.findViewById(R.id.rv_list);
        // Both gestures start off and are turned on by the first successful answer in
        // showAlbumList.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);//滚动自动加载更多
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 makes the answer replace the list instead of appending to
                // it.
                mPageNo = 1;
                loadAlbumList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request: with page 2 shown, load-more asks for
                // page 3.
                mPageNo++;
                loadAlbumList();
            }
        });

        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter = new AudioAlbumAdapter(null));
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
        loadAlbumList();
    }

    private void loadAlbumList() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (mPresenter != null) {
                mPresenter.loadKeywordAlbumList(mKeyword, mPageNo, mCount);
            }
        } else {
            // Offline on page 1, including a pull-to-refresh, or with nothing listed, the error
            // page is shown and its retry starts again from page 1.
            if (mPageNo == 1 || mAdapter.getData().isEmpty()) {
                showToast(SPUtils.getApp().getString(R.string.network_not_available));
                emptylayout.setErrorImage(R.drawable.empty_no_net);
                emptylayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPageNo = 1;
                        loadAlbumList();
                    }
                });
                emptylayout.setErrorText("当前网络不可用哦～");
                emptylayout.setRetryText("立即重试");
                emptylayout.showError();
            } else {
                // Offline during load-more, the increment is undone so the next load-more asks for
                // the same page again: page 3 goes back to 2 and the rows stay.
                mPageNo--;
                if (refreshLayout != null) {refreshLayout.finishLoadMore();}
            }
        }
    }




    @Override
    public void setPresenter(KeywordAlbumContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * These contract hooks do nothing here; visible state comes from showAlbumList and
     * showAlbumListFaild.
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
        emptylayout.showContent();
        // Recorded before the rows change, so a later failure can return to this page.
        mLoadedPageNo = mPageNo;
        // Page 1 replaces the rows and any later page is appended: pages 1 and 2 of 20 albums each
        // give 40 rows.
        if (mPageNo == 1) {
            if (mAdapter != null) {mAdapter.setNewData(albumList);}
        } else {
            if (mAdapter != null) {mAdapter.addData(albumList);}
        }
        // Refresh and load-more become available only after the first successful answer.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showAlbumListFaild(String errMsg) {
        // The page goes back to the last page that loaded: a failed page 3 goes back to 2, and a
        // failed refresh keeps the page of the rows still listed.
        boolean refreshFailed = mPageNo == 1;
        mPageNo = mLoadedPageNo;
        // If nothing is listed, the message goes on the empty page and load-more is turned off. If
        // rows are listed, they stay and after a failed load-more the footer is set to no more data.
        if (mAdapter.getData().isEmpty()) {
            emptylayout.setEmptyImage(R.drawable.empty_no_login);
            emptylayout.setEmptyText(errMsg);
            emptylayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        } else if (!refreshFailed) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }

        if (refreshLayout != null) {
            // Passing false ends both spinners marked as failed.
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }
}
