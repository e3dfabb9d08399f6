/*
 * Lists audio albums that match a search keyword, 20 per page, in a RecyclerView wrapped by a
 * SmartRefreshLayout. onCreate reads the keyword from the arguments or the saved state and
 * constructs an AlbumSearchPresenter with this fragment, and onActivityCreated requests the first
 * page. loadAlbums checks the network and calls searchAlbums on the object given to setPresenter.
 * Results come back through showAlbums, which replaces the list on page 1 and appends otherwise,
 * or through showSearchError, which moves page back. page is the state they share: the refresh and
 * load-more gestures set it before each request and the callbacks read it.
 */
package com.calneria.nordarix.ui.fragment.audio;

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
import com.calneria.nordarix.model.XMLYTag;
import com.calneria.nordarix.ui.adapter.AudioAlbumAdapter;
import com.calneria.nordarix.ui.adapter.AudioAlbumTagAdapter;
import com.nordarix.ui.presenter.AlbumSearchPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.XmlyAlbumContract;

public class AudioKeywordAlbumFragment extends MessageFragment implements XmlyAlbumContract.Presenter {

    private static final String TAG = "p";
    /**
     * Same key in the arguments and the saved state, so onCreate reads the keyword the same way
     * from either.
     */
    private static final String ARGUMENT_KEYWORD = "argument_keyword";

    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;

    private AudioAlbumAdapter albumAdapter;
    private AudioAlbumTagAdapter tagAdapter;
    /**
     * Filled only by setPresenter; loadAlbums sends nothing while it is null.
     */
    private XmlyAlbumContract.View2 presenter;

    private String keyword;
    /**
     * One-based number of the page last requested; gestures set it before loadAlbums and failures
     * move it back.
     */
    private int page = 1;
    /**
     * Sent with each request, and used to turn the number of listed albums back into a page
     * number.
     */
    private final int pageSize = 20;
    private final List<XMLYTag> tags = null;

    public static AudioKeywordAlbumFragment newInstance(String keyword) {
        AudioKeywordAlbumFragment fragment = new AudioKeywordAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_KEYWORD, keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.rv_list);

        // Both gestures stay off until showAlbums first enables them; auto load-more lets reaching
        // the bottom of the list start a load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Back to page 1 so showAlbums replaces the list instead of appending.
                page = 1;
                loadAlbums();
            }
        });
        //上提加载监听事件
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Moved forward before the request, so showAlbums sees page above 1 and appends.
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
    }

    /**
     * Online, the request goes out for the current page. Offline on page 1 or with nothing listed,
     * a full-screen error replaces the list, with a retry that restarts at page 1. Offline during
     * load-more with albums listed, only the footer stops.
     */
    private void loadAlbums() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (presenter != null)
                presenter.searchAlbums(keyword, page, pageSize);
        } else {
            //加载网络错误界面
            if (page == 1 || albumAdapter.getData().isEmpty()) {
                showMessage(SPUtils.getApp().getString(R.string.network_not_available));
                emptyLayout.setErrorImage(R.drawable.empty_no_net);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        page = 1;
                        loadAlbums();
                    }
                });
                emptyLayout.setErrorText("当前网络不可用哦～");
                emptyLayout.setRetryText("立即重试");
                emptyLayout.showError();
            } else {
                // Undoes the step made by onLoadMore, so going offline while moving from page 3 to
                // 4 leaves page at 3.
                page = Math.max(page - 1, 1);
                if (null != refreshLayout) refreshLayout.finishLoadMore();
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

    @Override
    public void showSearchError(String error) {
        // Steps the page back, never below 1, so the next load-more asks for the failed page
        // again. For example, a failed page 3 leaves page at 2, and the next load-more requests 3.
        // A failed page 1 stays at 1, unless albums are still listed: then it goes back to the
        // last page they fill and load-more stays on.
        boolean refreshFailed = page == 1 && !albumAdapter.getData().isEmpty();
        page = Math.max(--page, 1);
        // Example: a failed page 1 reload with 45 albums listed sets page to (45 + 19) / 20 = 3.
        if (refreshFailed) page = (albumAdapter.getData().size() + pageSize - 1) / pageSize;
        // With nothing listed, the error text becomes the empty state and load-more is switched
        // off; a failed load-more instead marks the footer as having no more data, which stops
        // further load-more.
        if (albumAdapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_login);
            emptyLayout.setEmptyText(error);
            emptyLayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        } else if (!refreshFailed) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        if (null != refreshLayout) {
            // Both spinners are stopped with the failure flag, whichever gesture started the
            // request.
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    /**
     * Page 1 replaces the list and later pages append; this is where both gestures are first
     * enabled, and where the spinners stop after a success.
     */
    @Override
    public void showAlbums(List<XMLYAlbum> albums) {
        //隐藏加载网络错误界面
        emptyLayout.showContent();
        if (page == 1 && null != albumAdapter) {
            albumAdapter.setNewData(albums);
        } else if (null != albumAdapter) {
            albumAdapter.addData(albums);
        }
        //设置上拉加载、下拉刷新状态可用
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        if (null != refreshLayout) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void setPresenter(XmlyAlbumContract.View2 presenter) {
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

    /**
     * When recreated, the keyword comes from the saved state rather than the arguments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == savedInstanceState) {
            if (getArguments() != null) {
                keyword = getArguments().getString(ARGUMENT_KEYWORD);
            }
        } else {
            keyword = savedInstanceState.getString(ARGUMENT_KEYWORD);
        }
        // The presenter is not kept here; the presenter field is only filled through setPresenter.
        new AlbumSearchPresenter(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_KEYWORD, keyword);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio_keyword_album, container, false);
        initViews(root);
        return root;
    }
}
