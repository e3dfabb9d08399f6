/*
 * Lists audio albums for one category id, metadata attribute string and calc dimension, 20 per
 * page, and tells the host activity when the scroll direction changes. onCreate reads the three
 * values from the arguments or the saved state and constructs a MetaDataAlbumPresenter with this
 * fragment; onActivityCreated requests the first page. loadAlbums checks the network and asks the
 * presenter for the current page. The result comes back through showAlbumList or
 * showAlbumListFaild, which read and adjust the shared page counter. onAttach keeps the host as a
 * ScrollListener if it implements the interface, and the RecyclerView scroll callback calls it
 * once per change of direction.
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
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.model.XMLYTag;
import com.calneria.nordarix.ui.adapter.AudioAlbumAdapter;
import com.calneria.nordarix.ui.adapter.AudioAlbumTagAdapter;
import com.calneria.nordarix.ui.presenter.MetaDataAlbumPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import com.calneria.nordarix.ui.contract.MetaDataAlbumContract;

public class AudioMetadataAlbumFragment extends MessageFragment implements MetaDataAlbumContract.View {

    private static final String TAG = "q";
    /**
     * These keys serve both the arguments from newInstance and the saved state, so onCreate reads
     * either the same way.
     */
    private static final String ARGUMENT_CATEGORY_ID = "argument_category_id";
    private static final String ARGUMENT_METADATA_ATTR = "argument_metadata_attr";
    private static final String ARGUMENT_CALC_DIMENSION = "argument_calc_dimension";

    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;

    private AudioAlbumAdapter albumAdapter;
    private AudioAlbumTagAdapter tagAdapter;
    private MetaDataAlbumContract.Presenter presenter;
    /**
     * The host activity when it implements ScrollListener; otherwise null, and scroll changes go
     * unreported.
     */
    private ScrollListener scrollListener;

    private int categoryId;
    private String metadataAttr;
    private int calcDimension;
    /**
     * Direction last reported to scrollListener; onScrolled compares against it so the listener
     * hears only changes.
     */
    private boolean scrolledDown;
    /**
     * One-based number of the page last requested; gestures set it before loadAlbums and the
     * failure paths move it back.
     */
    private int page = 1;
    /**
     * Sent with each request and used to turn the number of listed albums back into a page number.
     */
    private final int pageSize = 20;
    private final List<XMLYTag> tags = null;

    public static AudioMetadataAlbumFragment newInstance(
            int categoryId, String metadataAttr, int calcDimension) {
        AudioMetadataAlbumFragment fragment = new AudioMetadataAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_CATEGORY_ID, categoryId);
        bundle.putString(ARGUMENT_METADATA_ATTR, metadataAttr);
        bundle.putInt(ARGUMENT_CALC_DIMENSION, calcDimension);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.rv_list);

        // Both gestures start disabled until a non-empty page arrives in showAlbumList.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        // Auto load-more lets reaching the bottom of the list start a load-more once load-more is
        // enabled.
        refreshLayout.setEnableAutoLoadMore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Back to page 1 so showAlbumList replaces the list.
                page = 1;
                loadAlbums();
            }
        });
        //上提加载监听事件
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Moved forward first, so showAlbumList sees page above 1 and appends.
                page += 1;
                loadAlbums();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(albumAdapter = new AudioAlbumAdapter(null));
        // Turns off the change animation so rebinding an item does not cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        albumAdapter.setOnItemClickListener(new AudioAlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(XMLYAlbum album) {
                ActivityNavigator.startAlbumDetail(getActivity(), album.getId());
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy above 0 is scrolling toward the end of the list; 0 or below counts as the
                // other direction. Example: scroll deltas 10, 5 and 8 give one
                // animateFloatView(true), and a later -4 gives one animateFloatView(false).
                if (dy > 0) {
                    if (!scrolledDown) {
                        scrolledDown = true;
                        if (null != scrollListener)
                            scrollListener.animateFloatView(true);
                    }
                } else {
                    if (scrolledDown) {
                        scrolledDown = false;
                        if (null != scrollListener)
                            scrollListener.animateFloatView(false);
                    }
                }
            }

            // Only calls super; scroll state changes do not affect the float view.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Requests the current page when online. Offline with nothing to keep, a full-screen error
     * with retry is shown. Offline with albums already listed, the page goes back to the last one
     * listed and only the refresh and load-more spinners are stopped.
     */
    private void loadAlbums() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (presenter != null) {
                presenter.loadMetaDataAlbumList(categoryId, metadataAttr, calcDimension, page, pageSize);
            }
        } else {
            //加载网络错误界面
            if (albumAdapter.getData().isEmpty()) {
                showMessage(SPUtils.getApp().getString(R.string.network_not_available));
                emptyLayout.setErrorImage(R.drawable.empty_no_net);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry starts over at page 1 so a success replaces the list.
                        page = 1;
                        loadAlbums();
                    }
                });
                emptyLayout.setErrorText("当前网络不可用哦～");
                emptyLayout.setRetryText("立即重试");
                emptyLayout.showError();
            } else {
                // Example: going offline while loading page 4 puts page back at 3; an offline page
                // 1 refresh with 45 albums listed sets it to (45 + 19) / 20 = 3.
                if (page > 1) page--;
                else page = (albumAdapter.getData().size() + pageSize - 1) / pageSize;
                if (null != refreshLayout) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }
            }
        }
    }

    /**
     * Left empty, as are showProgress, showEmpty and setRefreshing.
     */
    @Override
    public void showError(String error) {

    }

    @Override
    public void showProgress(boolean isShowProgress) {

    }

    @Override
    public void showEmpty(boolean isShowEmpty) {

    }

    @Override
    public void setRefreshing(boolean isRefresh) {

    }

    /**
     * Moves page back one, never below 1, so the next load-more asks for the failed page again; a
     * failed page 3 leaves page at 2. For a failed page 1 reload with 45 albums listed, the next
     * line sets (45 + 19) / 20 = 3.
     */
    @Override
    public void showAlbumListFaild(String error) {
        page = Math.max(--page, 1);
        // A failed reload of page 1 with albums still listed goes back to the last page they fill.
        if (page == 1 && !albumAdapter.getData().isEmpty()) page = (albumAdapter.getData().size() + pageSize - 1) / pageSize;
        // With no albums, the error text becomes the empty state and load-more is switched off.
        // Otherwise the footer stays enabled so load-more can be tried again.
        if (albumAdapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_login);
            emptyLayout.setEmptyText(error);
            emptyLayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }
        // Stops both spinners with the failure flag, whichever gesture started the request.
        if (null != refreshLayout) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    /**
     * A non-empty page replaces the list on page 1 and appends otherwise, then enables both
     * gestures, which stay off until this point. A null or empty result shows a "暂无数据" empty state
     * on page 1. On a later page the footer is marked as having no more data, and page is left at
     * the empty page's number.
     */
    @Override
    public void showAlbumList(XMLYAlbumList albumBean) {
        if (null != albumBean && null != albumBean.getAlbums()
                && !albumBean.getAlbums().isEmpty()) {
            //隐藏加载网络错误界面
            emptyLayout.showContent();
            List<XMLYAlbum> albums = albumBean.getAlbums();
            if (page == 1 && null != albumAdapter) {
                albumAdapter.setNewData(albums);
            } else if (null != albumAdapter) {
                albumAdapter.addData(albums);
            }
            //设置上拉加载、下拉刷新状态可用
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        } else {
            if (page == 1) {
                emptyLayout.setEmptyImage(R.drawable.empty_no_data);
                emptyLayout.setEmptyText("暂无数据");
                emptyLayout.showEmpty();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        // The spinners stop in every case, including the empty result.
        if (null != refreshLayout) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Filled only here; loadAlbums sends nothing while presenter is null.
     */
    @Override
    public void setPresenter(MetaDataAlbumContract.Presenter presenter) {
        this.presenter = presenter;
    }


    /**
     * First request, with page still 1.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAlbums();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ScrollListener simply gets no direction callbacks.
        if (context instanceof ScrollListener) {
            scrollListener = (ScrollListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated, the three values come from the saved state rather than the arguments.
        if (null == savedInstanceState) {
            if (getArguments() != null) {
                categoryId = getArguments().getInt(ARGUMENT_CATEGORY_ID);
                metadataAttr = getArguments().getString(ARGUMENT_METADATA_ATTR);
                calcDimension = getArguments().getInt(ARGUMENT_CALC_DIMENSION);
            }
        } else {
            categoryId = savedInstanceState.getInt(ARGUMENT_CATEGORY_ID);
            metadataAttr = savedInstanceState.getString(ARGUMENT_METADATA_ATTR);
            calcDimension = savedInstanceState.getInt(ARGUMENT_CALC_DIMENSION);
        }
        // The presenter is not kept here; the presenter field is only filled through setPresenter.
        new MetaDataAlbumPresenter(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onCreate reads when the fragment is recreated.
        outState.putInt(ARGUMENT_CATEGORY_ID, categoryId);
        outState.putString(ARGUMENT_METADATA_ATTR, metadataAttr);
        outState.putInt(ARGUMENT_CALC_DIMENSION, calcDimension);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio_metadata_album, container, false);
        initViews(root);
        return root;
    }

    /**
     * Implemented by the host activity. scrolledDown is true after scrolling down and false once
     * the direction reverses.
     */
    public interface ScrollListener {
        /**
         * Called from onScrolled once per change of direction, not on every scroll event.
         */
        void animateFloatView(boolean scrolledDown);
    }
}
