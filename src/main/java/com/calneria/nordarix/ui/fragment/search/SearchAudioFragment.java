/*
 * Shows paged audio album search results for one keyword and opens an album's detail screen when a
 * row is tapped. The keyword comes from the fragment arguments or, after recreation, from saved
 * state. It is sent with pageNo to the presenter held in mPresenter, and search does nothing until
 * setPresenter has supplied one. Results return through showSearchResult or
 * showSearchResultFailed. Those use pageNo to choose between replacing the list, appending to it,
 * showing the error layout, or ending load-more, and a login event on the default EventBus
 * restarts from page one.
 */
package com.calneria.nordarix.ui.fragment.search;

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
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.event.LoginEvent;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.ui.adapter.AudioAlbumAdapter;
import com.calneria.nordarix.ui.contract.SearchAudioContract;
import com.calneria.nordarix.ui.presenter.SearchAudioPresenter;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchAudioFragment extends BaseFragment implements SearchAudioContract.View {

    /**
     * Serves as the key for both the creation arguments and the saved instance state, so the
     * keyword is read back the same way on first start and after recreation.
     */
    private static final String ARGUMENT_KEY_WORD = "argument_key_word";
    private RecyclerView rv_search_result;
    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptylayout;
    private SearchVideoFragmentListener searchVideoFragmentListener;
    private String mKeyword;
    /**
     * One-based page counter shared by load-more, search and both result callbacks; the value 1
     * means a result replaces the list instead of being appended.
     */
    private int pageNo = 1;

    private SearchAudioContract.Presenter mPresenter;
    private AudioAlbumAdapter mAdapter;

    public SearchAudioFragment() {

    }

    public static SearchAudioFragment newInstance(String keyword) {
        SearchAudioFragment fragment = new SearchAudioFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_KEY_WORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empties the adapter's list in place, so the next onResume finds no data and searches again
     * from page one.
     */
    public void clearSearchResult() {
        if (null != mAdapter) {
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    public interface SearchVideoFragmentListener {
        void shareVideo(VideoBookModel videoBook);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is only set when the host implements the interface; otherwise the field
        // stays null.
        if (context instanceof SearchVideoFragmentListener) {
            searchVideoFragmentListener = (SearchVideoFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so login events are received for the fragment's
        // whole lifetime.
        EventBus.getDefault().register(this);
        // The presenter is not stored here; mPresenter is assigned only through setPresenter.
        new SearchAudioPresenter(this);
        // Saved state takes priority over the arguments, keeping the keyword last searched rather
        // than the one the fragment was created with.
        if (null == savedInstanceState) {
            if (getArguments() != null) {
                mKeyword = getArguments().getString(ARGUMENT_KEY_WORD);
            }
        } else {
            mKeyword = savedInstanceState.getString(ARGUMENT_KEY_WORD);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_KEY_WORD, mKeyword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_textbook, container, false);
        setupUI(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setupUI(View fragmentView) {
        emptylayout = fragmentView.findViewById(R.id.emptylayout);
        refreshLayout = fragmentView.findViewById(R.id.refreshLayout);
        rv_search_result = fragmentView.findViewById(R.id.rv_list);
        // Pull-to-refresh is off; the list grows only through load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The offline check runs before pageNo is incremented, so no page is skipped when
                // no request is sent.
                if (!NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    showToast(SPUtils.getApp().getString(R.string.network_not_available));
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                // The page is advanced before the request, and showSearchResultFailed steps it
                // back if that page fails.
                pageNo++;
                search(mKeyword, false);
            }
        });

        rv_search_result.setHasFixedSize(true);
        rv_search_result.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is assigned in the same expression, so mAdapter is non-null from the moment
        // the view exists.
        rv_search_result.setAdapter(mAdapter = new AudioAlbumAdapter(null));
        ((SimpleItemAnimator) rv_search_result.getItemAnimator()).setSupportsChangeAnimations(false);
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the view is created, the first resume finds an empty list and runs a page-one
        // search; later resumes search again only if the list was left empty.
        if (null != mAdapter && mAdapter.getData().isEmpty()) {
            pageNo = 1;
            search(mKeyword, true);
        }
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

    /**
     * With isNewKeyword true, the page, the stored keyword and the no-more-data state are reset;
     * with false, the current pageNo is requested and mKeyword is left unchanged.
     */
    public void search(String keyword, boolean isNewKeyword) {
        if (null != mPresenter) {
            if (isNewKeyword) {
                pageNo = 1;
                mKeyword = keyword;
                refreshLayout.resetNoMoreData();
            }
            mPresenter.search(keyword, pageNo);
        }
    }

    @Override
    public void showSearchResult(List<XMLYAlbum> bookList) {
        if (null != bookList && !bookList.isEmpty()) {
            emptylayout.showContent();
            if (null != mAdapter) {
                mAdapter.setKeyword(mKeyword);
                // For example, the first search arrives with pageNo 1 and replaces the list, while
                // after two load-mores pageNo is 3 and the albums are appended.
                if (pageNo == 1) {
                    mAdapter.setNewData(bookList);
                } else {
                    mAdapter.addData(bookList);
                }
            }
        } else {
            // An empty first page shows the error layout with a feedback action, while an empty
            // later page means the end of the results.
            if (pageNo == 1) {
                emptylayout.setErrorImage(R.drawable.empty_search_no_data);
                emptylayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpUtils.goToFeedbackActivity(getActivity());
                    }
                });
                emptylayout.setErrorText( "没有搜索结果");
                emptylayout.setRetryText("去反馈");
                emptylayout.showError();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        // This runs on every path, so the load-more spinner always stops, including after no more
        // data has been marked.
        if (null != refreshLayout) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showErrorMsg(String errorMsg) {

    }

    @Override
    public void showSearchResultFailed(String msg) {
        if (pageNo == 1) {
            emptylayout.setErrorImage(R.drawable.empty_search_no_data);
            emptylayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtils.goToFeedbackActivity(getActivity());
                }
            });
            emptylayout.setErrorText(msg);
            emptylayout.setRetryText("去反馈");
            emptylayout.showError();
        } else {
            // Undoes the increment from onLoadMore, so a failure loading page 3 leaves pageNo at
            // 2, and Math.max keeps the value from going below zero.
            pageNo--;
            pageNo = Math.max(0, pageNo);
            if (null != refreshLayout) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Only a login, not a logout, restarts the current keyword from page one.
        if (event.isLogin()) {
            search(mKeyword, true);
        }
    }

    @Override
    public void setPresenter(SearchAudioContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
