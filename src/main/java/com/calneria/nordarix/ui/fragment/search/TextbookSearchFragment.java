/*
 * Shows paged textbook search results for one keyword and lets the user open, favorite or share a
 * book. loadBooks asks the presenter field for a page, and the answer comes back through showBooks
 * or showBooksError, which fill the list or show the empty layout. The page and keyword fields are
 * shared by the load-more listener, onResume, login events and these callbacks. A favorite change
 * goes out through the presenter, returns in showCollectResult, and is then broadcast as a
 * BookInfoEvent that subscribers, this one included, apply to the same item. setPresenter and
 * onCreateView must have run before loadBooks can reset a search.
 */
package com.calneria.nordarix.ui.fragment.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.calneria.nordarix.event.BookInfoEvent;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.ui.adapter.SearchTextbookAdapter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.EmptyLayout;
import com.nordarix.ui.presenter.FavoritePresenter;

import java.util.List;

import contract.BookListContract2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 教材搜索结果碎片
 */
public class TextbookSearchFragment extends com.calneria.nordarix.base.MessageFragment implements BookListContract2.Presenter {
    /**
     * The same key is used for the creation arguments and for the saved instance state, so
     * onCreate reads the keyword from either bundle in the same way.
     */
    private static final String ARG_KEY_WORD = "argument_key_word";
    /**
     * 关键词
     */
    private String keyword;
    private EmptyLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SearchTextbookAdapter adapter;
    private BookListContract2.View2 presenter;
    /**
     * One-based page of the last request. Load more raises it before asking, a reset sets it back
     * to 1, and a failed later page lowers it again. showBooks and showBooksError check whether it
     * equals 1 to choose between replacing and appending, or between the empty layout and the
     * end-of-list state.
     */
    private int page = 1;
    /**
     * Set in onAttach only when the hosting context implements OnBookActionListener; while it is
     * null, share clicks do nothing.
     */
    private OnBookActionListener listener;

    /**
     * The keyword travels in the arguments bundle and is read back in onCreate, so it is still
     * there when the system recreates the fragment.
     */
    public static TextbookSearchFragment newInstance(String keyword) {
        TextbookSearchFragment fragment = new TextbookSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_WORD, keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 初始化界面
     *
     * @param view
     */
    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.rv_list);

        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised only when a request will be sent. Offline, the load-more
                // indicator is closed as failed and the page stays where it was, so the next
                // attempt asks for the same page.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    page++;
                    loadBooks(keyword, false);
                } else {
                    message(SPUtils.getApp().getString(R.string.network_not_available));
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SearchTextbookAdapter(null);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setListener(new SearchTextbookAdapter.BookActionListener() {
            @Override
            public void onItemClick(Book book) {
                ActivityNavigator.startBookShow(getActivity(), book);
            }

            @Override
            public void onCollectClick(Book book) {
                // Without a signed-in user no request is sent, and the login screen is opened for
                // a result with request code 1000.
                if (!UserManager.getInstance().hasUser()) {
                    // 未登录， 启动登录页
                    com.calneria.nordarix.util.ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
                    return;
                }
                if (null != presenter && null != book) {
                    boolean collect = book.isCollect();
                    // Requests the opposite of the current state. The result comes back in
                    // showCollectResult with that same value.
                    presenter.collectBook(book.getPublishingId(), book.getBookId(), !collect);
                }
            }

            @Override
            public void onShareClick(Book book) {
                if (null != listener && null != book) {
                    listener.onBookAction(book);
                }
            }
        });
    }

    /**
     * 加载数据
     *
     * @param keyword      搜索关键词
     * @param resetAdapter 是否重置
     */
    public void loadBooks(String keyword, boolean resetAdapter) {
        // Does nothing, not even the reset, until setPresenter has run. With resetAdapter true it
        // touches the refresh layout, so the views must already exist.
        if (null != presenter) {
            if (resetAdapter) {
                page = 1;
                this.keyword = keyword;
                refreshLayout.resetNoMoreData();
            }
            // The request uses the keyword argument, but the field is replaced only on a reset;
            // load more passes the field itself. Example: after loadBooks("math", true) and two
            // load-mores, this asks for "math", page 3.
            presenter.loadBooksBySeries(keyword, page);
        }
    }

    @Override
    public void setPresenter(BookListContract2.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String msg) {
    }

    @Override
    public void showProgress(boolean active) {

    }

    @Override
    public void showEmpty(boolean active) {

    }

    @Override
    public void showBooks(List<Book> books) {
        // Null and empty results are treated alike. On page 1 the search found nothing, so the
        // empty layout offers a feedback link. On a later page it only means the list has ended.
        if (null == books || books.isEmpty()) {
            if (page == 1) {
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
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            emptyLayout.showContent();
            if (null != adapter) {
                adapter.setKeyword(keyword);
                // Page 1 replaces whatever the adapter held, as a reset or a reload from onResume
                // needs; later pages are appended after the existing rows.
                if (page == 1) {
                    adapter.setNewData(books);
                } else {
                    adapter.addData(books);
                }
            }
        }
        // Runs on every path, including after finishLoadMoreWithNoMoreData, to close any open
        // load-more indicator.
        if (null != refreshLayout) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBookActionListener) {
            listener = (OnBookActionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregistering in onDestroy, so events arrive for the whole fragment
        // lifetime.
        EventBus.getDefault().register(this);
        // The new object is not kept here; the presenter field is filled only through
        // setPresenter.
        new FavoritePresenter(this);
        // A fresh fragment takes the keyword from its arguments. A recreated one uses the value
        // written by onSaveInstanceState, which may be a newer keyword from a reset search.
        if (null == savedInstanceState) {
            if (null != getArguments()) {
                keyword = getArguments().getString(ARG_KEY_WORD);
            }
        } else {
            keyword = savedInstanceState.getString(ARG_KEY_WORD);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_textbook, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list, on first display or after clearAdapter, starts a new search from page 1
        // with the current keyword each time the fragment resumes. A filled list is kept as it is.
        if (null != adapter && adapter.getData().isEmpty()) {
            page = 1;
            loadBooks(keyword, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {
        // Only an enabled event restarts the search from page 1 and replaces the list; a disabled
        // one is ignored.
        if (event.getEnabled()) {
            loadBooks(keyword, true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_KEY_WORD, keyword);
    }


    @Override
    public void showBooksError(String msg) {
        // A first-page failure shows the given message in the empty layout, with the same feedback
        // link as an empty result.
        if (page == 1) {
            emptyLayout.setErrorImage(R.drawable.empty_search_no_data);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startFeedback(getActivity());
                }
            });
            emptyLayout.setErrorText(msg);
            emptyLayout.setRetryText("去反馈");
            emptyLayout.showError();
        } else {
            // Undoes the raise from load more so that the failed page can be asked for again.
            // Example: page 3 fails and 2 is left; Math.max keeps the value from going below 0.
            // The end-of-list state set next blocks further load-more until loadBooks resets.
            page = Math.max(0, --page);
            if (null != refreshLayout) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    @Override
    public void showCollectResult(String publishingId, String bookId, boolean collect, Boolean success) {
        if (success) {
            if (null != adapter) {
                adapter.updateCollectState(publishingId, bookId, collect);
            }
            // collect is the state that was requested, so both the adapter update and the message
            // describe the new state.
            if (collect) {
                message("已收藏");
            } else {
                message("已取消收藏");
            }
            // Broadcasts the change under url "book" with the key "publishingId_bookId". This
            // fragment's own updateCollectEvent also receives it and applies the same state again.
            BookInfoEvent infoEvent = new BookInfoEvent();
            infoEvent.setUrl("book");
            infoEvent.setAuthor(publishingId + "_" + bookId);
            infoEvent.setDownloaded(collect);
            EventBus.getDefault().post(infoEvent);
        } else {
            if (collect) {
                message("收藏失败");
            } else {
                message("取消收藏失败");
            }
        }
    }

    /**
     * 更新收藏情况
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollectEvent(BookInfoEvent event) {
        if (null == event) {
            return;
        }
        String url = event.getUrl();
        String author = event.getAuthor();
        boolean collected = event.getDownloaded();
        // Accepts only keys that split into exactly two parts. "P1_B7" gives publishing id "P1"
        // and book id "B7"; an id holding an underscore makes three or more parts, and the event
        // is skipped. A "video_12" key also splits in two and reaches the adapter as "video" and
        // "12".
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(author) && 2 == author.split("_").length) {
            String[] ids = author.split("_");
            if (null != adapter) {
                adapter.updateCollectState(ids[0], ids[1], collected);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearAdapter() {
        if (null == adapter) {
            return;
        }
        // Empties the adapter's list in place and redraws every row; the next onResume then sees
        // an empty list and searches again.
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
    }

    /**
     * 教材动作事件交互接口
     */
    public interface OnBookActionListener {
        /**
         * Receives the book whose share button was tapped; it is never null when called from this
         * fragment.
         */
        void onBookAction(Book book);
    }
}
