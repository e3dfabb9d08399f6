/*
 * Lists audio albums for one category, metadata attribute and calculation dimension, fetched page
 * by page through a presenter and shown in a RecyclerView inside a pull-to-refresh layout. The
 * three filter values come from the arguments on first creation and from the saved state after
 * recreation, and each request passes them unchanged. mPageNo is shared by the refresh, load-more,
 * retry and result callbacks: it is set or stepped before loadAlbumList runs, and showAlbumList
 * reads it to choose between replacing and appending rows. Changes of scroll direction are
 * reported to a hosting context that implements the nested listener interface.
 */
package com.calneria.nordarix.ui.fragment.audio;

import android.content.Context;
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
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.model.XMLYTag;
import com.calneria.nordarix.ui.adapter.AudioAlbumAdapter;
import com.calneria.nordarix.ui.adapter.AudioAlbumTagAdapter;
import com.calneria.nordarix.ui.contract.MetaDataAlbumContract;
import com.calneria.nordarix.ui.presenter.MetaDataAlbumPresenter;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

public class MetaDataAlbumFragment extends BaseFragment implements MetaDataAlbumContract.View {

    private static final String TAG = "MetaDataAlbumFragment";

    /**
     * Bundle keys used both for the creation arguments and for the saved instance state, so both
     * paths in onCreate read the same three values.
     */
    private static final String ARGUMENT_CATEGORY_ID = "argument_category_id";
    private static final String ARGUMENT_METADATA_ATTR = "argument_metadata_attr";
    private static final String ARGUMENT_CALC_DIMENSION = "argument_calc_dimension";

    /**
     * Null until setPresenter is called; loadAlbumList sends no request while it is null.
     */
    private MetaDataAlbumContract.Presenter mPresenter;

    private int mCategoryId;
    private String mMetadataAttr;
    private int mCalcDimension;
    /**
     * One-based page of the current request; each request asks for mCount albums of this page.
     */
    private int mPageNo = 1;

    /**
     * Page size sent with each request, and also used to work out how many pages the shown list
     * fills after a failure.
     */
    private final int mCount = 20;

    // views
    private EmptyLayout emptylayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv_list;
    private AudioAlbumAdapter mAdapter;

    private final List<XMLYTag> mTagList = null;
    private AudioAlbumTagAdapter mTagAdapter;

    //上滑监听
    private boolean scrollUp;
    /**
     * Set in onAttach only when the host context implements the interface; otherwise scroll
     * changes are not reported anywhere.
     */
    private MetaDataAlbumFragmentListener mMetaDataAlbumFragmentListener;

    public MetaDataAlbumFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MetaDataAlbumFragmentListener) {
            mMetaDataAlbumFragmentListener = (MetaDataAlbumFragmentListener) context;
        }
    }

    /**
     * Stores the three filter values as arguments, so they are still present when the system
     * recreates the fragment through the empty constructor.
     */
    public static MetaDataAlbumFragment newInstance(int categoryId, String metadataAttr, int calc_dimension) {
        MetaDataAlbumFragment fragment = new MetaDataAlbumFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_CATEGORY_ID, categoryId);
        args.putString(ARGUMENT_METADATA_ATTR, metadataAttr);
        args.putInt(ARGUMENT_CALC_DIMENSION, calc_dimension);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments once the fragment has been recreated;
        // both hold the same keys, written by newInstance and onSaveInstanceState. With neither
        // present, the ids stay 0 and the attribute stays null.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mCategoryId = getArguments().getInt(ARGUMENT_CATEGORY_ID);
                mMetadataAttr = getArguments().getString(ARGUMENT_METADATA_ATTR);
                mCalcDimension = getArguments().getInt(ARGUMENT_CALC_DIMENSION);
            }
        } else {
            mCategoryId = savedInstanceState.getInt(ARGUMENT_CATEGORY_ID);
            mMetadataAttr = savedInstanceState.getString(ARGUMENT_METADATA_ATTR);
            mCalcDimension = savedInstanceState.getInt(ARGUMENT_CALC_DIMENSION);
        }

        // 创建presenter
        new MetaDataAlbumPresenter(this);
    }

    /**
     * Writes the current filter values under the argument keys, which onCreate reads back on
     * recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGUMENT_CATEGORY_ID, mCategoryId);
        outState.putString(ARGUMENT_METADATA_ATTR, mMetadataAttr);
        outState.putInt(ARGUMENT_CALC_DIMENSION, mCalcDimension);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_metadata_album, container, false);
        setupUI(view);
        return view;
    }

    private void setupUI(View fragmentView) {
        emptylayout = fragmentView.findViewById(R.id.emptylayout);
        refreshLayout = fragmentView.findViewById(R.id.refreshLayout);
        rv_list = fragmentView.findViewById(R.id.rv_list);

        // Both gestures stay off until showAlbumList receives a non-empty page, so an empty or
        // failed first load cannot be pulled or paged.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        // Once load-more is enabled, reaching the bottom of the list starts it without an extra
        // pull.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts at page 1, which makes showAlbumList replace the rows instead
                // of appending them.
                mPageNo = 1;
                loadAlbumList();

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request; the no-network path and the failure
                // callback step it back.
                mPageNo++;
                loadAlbumList();
            }
        });

        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter = new AudioAlbumAdapter(null));
        // The instanceof check covers an animator of another type; change animations are turned
        // off so a rebound row is not cross-faded.
        if (rv_list.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) rv_list.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        mAdapter.setOnItemClickLister(new AudioAlbumAdapter.OnItemClickLister() {
            @Override
            public void onItemClick(XMLYAlbum album) {
                JumpUtils.goToAlbumDetailActivity(getActivity(), album.getId());
            }
        });
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a change of direction is reported: a run of positive dy sends one true, and
                // the first zero or negative dy afterwards sends one false. For example, dy values
                // 5, 8, -3 give the calls true, then false.
                if (dy > 0) {
                    // 上滑
                    if (!scrollUp) {
                        scrollUp = true;
                        if (mMetaDataAlbumFragmentListener != null)
                            mMetaDataAlbumFragmentListener.scrollUp(scrollUp);
                    }
                } else {
                    // 下滑
                    if (scrollUp) {
                        scrollUp = false;
                        if (mMetaDataAlbumFragmentListener != null)
                            mMetaDataAlbumFragmentListener.scrollUp(scrollUp);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load of the list, using the current mPageNo, which starts at 1.
        loadAlbumList();
    }

    /**
     * Only checks connectivity and hands the current page and filters to the presenter; rows
     * change only in the view callbacks below.
     */
    private void loadAlbumList() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (mPresenter != null)
                mPresenter.loadMetaDataAlbumList(mCategoryId, mMetadataAttr, mCalcDimension, mPageNo, mCount);
        } else {
            // With no network on the first page or an empty list, a full-screen error is shown.
            // Its retry starts again from page 1. If rows are already on screen, only the
            // load-more spinner is stopped and the page incremented by load-more is stepped back.
            if (mPageNo == 1 || mAdapter.getData().isEmpty()) {
                showToast(SPUtils.getApp().getString(R.string.network_not_available));
                emptylayout.setErrorImage(R.drawable.empty_no_net);
                emptylayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPageNo = 1;
                        loadAlbumList();
                    }
                });
                emptylayout.setErrorText("当前网络不可用哦～");
                emptylayout.setRetryText("立即重试");
                emptylayout.showError();
            } else {
                mPageNo--;
                if (refreshLayout != null) refreshLayout.finishLoadMore();
            }
        }

    }

    @Override
    public void setPresenter(MetaDataAlbumContract.Presenter presenter) {
        mPresenter = presenter;
    }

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
    public void showAlbumList(XMLYAlbumList xmlyAlbumList) {
        // A null list, null albums or no albums all count as empty: on page 1 the empty screen is
        // shown, and on a later page the footer switches to its no-more-data state so load-more
        // stops.
        if (xmlyAlbumList == null || xmlyAlbumList.getAlbums() == null || xmlyAlbumList.getAlbums().isEmpty()) {
            if (mPageNo == 1) {
                emptylayout.setEmptyImage(R.drawable.empty_no_data);
                emptylayout.setEmptyText("暂无数据");
                emptylayout.showEmpty();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            emptylayout.showContent();
            List<XMLYAlbum> list = xmlyAlbumList.getAlbums();
            // Page 1 replaces the adapter data, so a refresh drops rows from earlier pages; later
            // pages are appended.
            if (mPageNo == 1) {
                if (mAdapter != null) mAdapter.setNewData(list);
            } else {
                if (mAdapter != null) mAdapter.addData(list);
            }
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        }

        // Both spinners are finished whichever gesture started the request, since this callback
        // cannot tell which one did.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showAlbumListFaild(String errMsg) {
        // Steps back to the last page that succeeded, never below 1: page 3 failing gives 2, and
        // page 1 failing gives 0, then 1. If rows are still listed, the next check replaces 1 with
        // the pages they fill, rounding up: 45 albums with mCount 20 give (45 + 19) / 20 = 3.
        mPageNo = Math.max(--mPageNo, 1);
        // A failed reload of page 1 with albums still listed goes back to the last page they fill.
        if (mPageNo == 1 && !mAdapter.getData().isEmpty()) mPageNo = (mAdapter.getData().size() + mCount - 1) / mCount;
        // With nothing shown yet, the message fills the screen and load-more is turned off.
        // Otherwise the load-more spinner is stopped so that paging can be tried again.
        if (mAdapter.getData().isEmpty()) {
            emptylayout.setEmptyImage(R.drawable.empty_no_login);
            emptylayout.setEmptyText(errMsg);
            emptylayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }

        // Ends both spinners in their failed state, whichever gesture was running.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showErrorMsg(String errorMsg) {

    }

    /**
     * Implemented by a host context to learn whether the list is being scrolled up (true) or down
     * (false); it is called only when the direction changes.
     */
    public interface MetaDataAlbumFragmentListener {
        void scrollUp(boolean isUp);
    }


}
