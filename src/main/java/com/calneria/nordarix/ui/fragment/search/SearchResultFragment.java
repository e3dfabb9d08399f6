/*
 * Shows paged album search results for one keyword in a RecyclerView, loading more pages as the
 * user scrolls to the end. The keyword comes from the arguments on first creation and from the
 * saved state after a restore. Page 1 is loaded in onResume whenever the list is empty, again on a
 * login event, and later pages through the load-more listener. The presenter answers with
 * showAlbumPage or showAlbumPageError, and the page field decides whether results replace or
 * extend the list and how empty or failed pages are shown. Tapping an album opens its detail
 * screen.
 */
package com.calneria.nordarix.ui.fragment.search;

import android.annotation.SuppressLint;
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
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.ui.adapter.AudioAlbumAdapter;
import com.nordarix.ui.presenter.AlbumListPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.AlbumListContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchResultFragment extends MessageFragment implements AlbumListContract.View2 {
    public interface OnVideoBookSelectedListener {
        void onVideoBookSelected(VideoBookModel videoBook);
    }

    /**
     * Bundle key shared by the newInstance arguments and the saved instance state.
     */
    private static final String KEY_WORD = "argument_key_word";

    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;
    private AlbumListContract.Presenter presenter;
    private AudioAlbumAdapter adapter;
    private OnVideoBookSelectedListener listener;
    /**
     * Page number of the latest request, starting at 1. For example, two load-mores raise it to 3,
     * and a call with clear set resets it to 1.
     */
    private int page = 1;
    private String keyWord;

    public SearchResultFragment() {
        // Required empty public constructor
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.rv_list);

        // Pull-to-refresh is off, so paging forward through load-more is the only gesture that
        // fetches data.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The network is checked before page++, so a load-more attempt while offline
                // leaves the page number unchanged.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    page++;
                    loadData(keyWord, false);
                } else {
                    showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created with null data; onResume and clearData then work through
        // adapter.getData().
        recyclerView.setAdapter(adapter = new AudioAlbumAdapter(null));
        //解决每次刷新都闪烁
        ((SimpleItemAnimator)recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new AudioAlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(XMLYAlbum album) {
                // Only the album id is passed on to the detail screen.
                ActivityNavigator.startAlbumDetail(getActivity(), album.getId());
            }
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SearchResultFragment.
     */
    public static SearchResultFragment newInstance(String keyWord) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString(KEY_WORD, keyWord);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(AlbumListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showProgress(boolean isShow) {

    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearData() {
        // Once the list is emptied, the next onResume reloads page 1 for the current keyword.
        if (adapter != null) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAlbumPage(List<XMLYAlbum> albums) {
        if (albums != null && !albums.isEmpty()) {
            emptyLayout.showContent();
            if (adapter != null) {
                // The current keyword is given to the adapter before the rows are set or added.
                adapter.setKeyword(keyWord);
                // Page 1 replaces the list contents, and any later page is appended, so the order
                // of pages follows the order of responses.
                if (page == 1) {
                    adapter.setNewData((albums));
                } else {
                    adapter.addData(albums);
                }
            }
        } else if (page == 1) {
            emptyLayout.setErrorImage(R.drawable.empty_search_no_data);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startFeedback(getActivity());
                }
            });
            emptyLayout.setErrorText("没有搜索结果");
            emptyLayout.setRetryText("去反馈");
            emptyLayout.showError();
        } else {
            // An empty later page ends paging; load-more stays off until loadData is called with
            // clear set to true.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        if (refreshLayout != null) {
            // Ends the load-more spinner on every path, including a first-page result.
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void setRefreshing(boolean isShow) {

    }

    @Override
    public void showEmpty(boolean visible) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnVideoBookSelectedListener) {
            listener = (OnVideoBookSelectedListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //接收登录成功广播
        EventBus.getDefault().register(this);
        new AlbumListPresenter(this);
        // Restored state takes priority over the arguments, so the keyword survives the fragment
        // being recreated.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                keyWord = bundle.getString(KEY_WORD);
            }
        } else {
            keyWord = savedInstanceState.getString(KEY_WORD);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_textbook, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the fragment stops receiving events once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 登录成功，重新加载数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent eventMsg) {
        // A successful login reloads the results from page 1, keeping the current keyword.
        if (eventMsg.getEnabled()) {
            loadData(keyWord, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter null check covers onResume running before onCreateView. An empty list
        // triggers a fresh first-page load.
        if (adapter != null && adapter.getData().isEmpty()) {
            page = 1;
            loadData(keyWord, true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back on restore.
        outState.putString(KEY_WORD, keyWord);
    }

    @Override
    public void showAlbumPageError(String message) {
        // A failed first page shows the presenter's message in the error view, with a button that
        // opens feedback.
        if (page == 1) {
            emptyLayout.setErrorImage(R.drawable.empty_search_no_data);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startFeedback(getActivity());
                }
            });
            emptyLayout.setErrorText(message);
            emptyLayout.setRetryText("去反馈");
            emptyLayout.showError();
        } else {
            // The page number is rolled back and never goes below 0. For example, a failed page 3
            // leaves page at 2, and loading is then marked as having no more data.
            page = Math.max(0, page = page - 1);
            if (refreshLayout != null) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    /**
     * When clear is true, paging restarts at page 1, the keyword is stored and the no-more-data
     * flag is reset. When clear is false, the current page is requested with the given keyword,
     * and the stored keyword is not changed.
     */
    public void loadData(String keyWord, boolean clear) {
        if (presenter != null) {
            if (clear) {
                page = 1;
                this.keyWord = keyWord;
                refreshLayout.resetNoMoreData();
            }
            // With no presenter, nothing is requested and the page and keyword stay as they are.
            presenter.requestAlbumPage(keyWord, page);
        }

    }
}
