/*
 * Shows the signed-in user's unlocked books as a paged grid with three columns, with
 * pull-to-refresh and load-more. onLazyLoad and the refresh gestures set the shared `page` counter
 * and call loadBooks, which either shows a login or offline state or asks the presenter for that
 * page. The presenter answers through showRecommendBooks, setRefreshing or requestRecommendBooks,
 * and each of these reads `page` to tell a first page from an appended one. EventBus subscriptions
 * live from onCreate to onDestroy: they reload the list after login, show per-book download
 * progress and rebind changed rows. Clicks and the unlock prompt are passed to the host activity.
 */
package com.calneria.nordarix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.LazyLoadFragment;
import com.calneria.nordarix.event.BookChangedEvent;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.ui.adapter.UnlockBookListAdapter;
import com.nordarix.ui.presenter.BookHistoryPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.BookRecommendContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 解锁书本
 */
public class UnlockBookFragment extends LazyLoadFragment implements BookRecommendContract.Presenter {
    /**
     * Set in onAttach only when the host context implements OnBookActionListener; otherwise it
     * stays null and every click, long-press and unlock callback is silently ignored.
     */
    private OnBookActionListener listener;
    private RecyclerView recyclerView;
    private UnlockBookListAdapter adapter;
    private EmptyLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created in onCreate with this fragment as its view; setPresenter can replace it later.
     */
    private BookRecommendContract.View2 presenter;
    /**
     * One-based page number shared by both gestures and every result callback. Callers set it
     * before loadBooks, and requestRecommendBooks steps it back when a request fails.
     */
    private int page = 1;

    public static UnlockBookFragment newInstance() {
        Bundle args = new Bundle();
        UnlockBookFragment fragment = new UnlockBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the subscriptions follow the fragment's
        // create/destroy lifetime, not its view's.
        EventBus.getDefault().register(this);
        presenter = new BookHistoryPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine2, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        emptyLayout = view.findViewById(R.id.emptylayout);
        recyclerView = view.findViewById(R.id.rv_content);

        refreshLayout.setEnableRefresh(true);
        // Keeps the footer attached below the last item once finishLoadMoreWithNoMoreData has been
        // called.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Network is checked before touching `page`, so an offline pull leaves the counter
                // unchanged; showError ends the spinner.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    page = 1;
                    loadBooks(false);
                } else {
                    showError(SPUtils.getApp().getString(R.string.network_not_available));
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    // The page is advanced before the request is made; if it fails,
                    // requestRecommendBooks moves it back so the next attempt asks for the same
                    // page.
                    page++;
                    loadBooks(false);
                } else {
                    showError(SPUtils.getApp().getString(R.string.network_not_available));
                }
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter = new UnlockBookListAdapter(null));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Guards the cast, so a non-Book entry is ignored on click.
                if (baseQuickAdapter.getData().get(position) instanceof Book) {
                    Book book = (Book) baseQuickAdapter.getData().get(position);
                    if (listener != null) {
                        listener.onBookClick(book);
                    }
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                Book book = (Book) baseQuickAdapter.getData().get(position);
                if (listener != null) {
                    listener.onBookLongClick(book);
                }
                // Returning true consumes the long press, so a click is not also delivered for the
                // same touch.
                return true;
            }
        });
    }

    @Override
    public void showError(String msg) {
        showShortToast(msg);
        // refreshLayout exists only after onCreateView. Passing false finishes both gestures as
        // failed.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void setPresenter(BookRecommendContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEmpty(boolean empty) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBookActionListener) {
            listener = (OnBookActionListener) context;
        }
    }

    /**
     * Loads the current `page`; isInit is only forwarded to the presenter. There are three
     * outcomes: an offline state, a login prompt when no user exists, or a request when the user
     * has a non-empty id.
     */
    private void loadBooks(boolean isInit) {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (!UserManager.getInstance().hasUser()) {
                emptyLayout.setErrorImage(R.drawable.empty_no_login);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the login screen for a result with request code 1000; after login,
                        // onLoginEvent reloads the list.
                        ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
                    }
                });
                emptyLayout.setErrorText("登录后才可以查看哦～");
                emptyLayout.setRetryText("去登录");
                emptyLayout.showError();
                // Both gestures stay disabled while logged out, until a later result callback
                // enables them again.
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableLoadMore(false);
                return;
            }
            UserBean userBean = UserManager.getInstance().getCurrentUser();
            // No request is made when the user record is missing or has an empty id.
            if (userBean != null && !TextUtils.isEmpty(userBean.getUserId())) {
                if (presenter != null) {
                    presenter.showRecommendResult(isInit, userBean.getUserId(), page);
                }
            }
        } else {
            // The offline error view replaces the list only when it is empty; books already shown
            // stay visible and only the gestures are stopped.
            if (adapter.getData().isEmpty()) {
                emptyLayout.setErrorImage(R.drawable.empty_no_net);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reuses whatever `page` currently holds.
                        loadBooks(true);
                    }
                });
                emptyLayout.setErrorText("当前网络不可用哦～");
                emptyLayout.setRetryText("立即重试");
                emptyLayout.showError();
            }
            refreshLayout.setEnableLoadMore(false);
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(false);
            }
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // A lazy first load always starts from page 1.
        page = 1;
        loadBooks(true);
    }

    @Override
    public void showRecommendBooks(List<Book> books) {
        if (adapter != null) {
            // Page 1 replaces the whole list through setNewData. An empty first page goes to
            // setRefreshing(true), which shows the "no unlocked books" state.
            if (page == 1) {
                if (books == null || books.isEmpty()) {
                    setRefreshing(true);
                } else {
                    refreshLayout.setEnableRefresh(true);
                    adapter.setNewData(books);
                }
            } else {
                if (books != null && !books.isEmpty()) {
                    List<Book> oldBooks = adapter.getData();
                    if (!oldBooks.isEmpty()) {
                        // Removes from the live adapter list each incoming book already present,
                        // as judged by equals, before appending. Example: old [A,B,C] and page
                        // [C,D] give [A,B] after removal and [A,B,C,D] after addData.
                        for (int i = 0; i < books.size(); i++) {
                            int position = oldBooks.indexOf(books.get(i));
                            if (position != -1) {
                                adapter.remove(position);
                            }
                        }
                    }
                    adapter.addData(books);
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    // An empty later page marks the end, and load-more shows its no-more-data
                    // footer.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        }
        // Both gestures are finished because this callback does not know which one started the
        // request.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void requestRecommendBooks(String msg) {
        showShortToast(msg);
        // The error view, with a retry that restarts from page 1, is shown only when no books are
        // displayed; otherwise only the toast appears.
        if (adapter.getData().isEmpty()) {
            emptyLayout.setErrorImage(R.drawable.empty_no_net);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page = 1;
                    loadBooks(true);
                }
            });
            emptyLayout.setErrorText(msg);
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
            refreshLayout.setEnableLoadMore(false);
        }
        // Undoes the increment from load-more without going below 1. For example, a failed page 3
        // leaves page 2, and a failed page 1 goes to 0 and is clamped back to 1.
        page = Math.max(--page, 1);

        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showProgress(boolean show) {
        if (emptyLayout != null) {
            if (show) {
                emptyLayout.showLoading();
            } else {
                emptyLayout.showContent();
            }
        }
    }

    @Override
    public void setRefreshing(boolean noData) {
        if (noData) {
            // With no data, an empty list or a first page shows the empty state; a later empty
            // page only shows the no-more-data footer.
            if (adapter.getData().isEmpty() || page == 1) {
                // When AppConstants.CURRENT_MODE is 1, a plain empty view without a button is
                // shown. Any other value shows an error-style view whose button asks the host to
                // start unlocking.
                if (AppConstants.CURRENT_MODE == 1) {
                    emptyLayout.setEmptyImage(R.drawable.empty_no_data);
                    emptyLayout.setEmptyText("还未解锁书本哦～");
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.setRetryListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onUnlockRequested();
                            }
                        }
                    });
                    emptyLayout.setErrorImage(R.drawable.empty_no_data);
                    emptyLayout.setErrorText("还未解锁书本哦～");
                    emptyLayout.setRetryText("去解锁");
                    emptyLayout.showError();
                }
                // Refresh stays available so the user can pull again after unlocking, but
                // load-more is off because there is nothing to page.
                refreshLayout.setEnableRefresh(true);
                refreshLayout.setEnableLoadMore(false);
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        } else {
            // With data present, the list is shown and load-more is enabled.
            emptyLayout.showContent();
            refreshLayout.setEnableLoadMore(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {
        // Sent when the login state changes; the list reloads from the first page.
        page = 1;
        loadBooks(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(TitledUrlEvent event) {
        if (event == null) {
            return;
        }
        String bookName = event.getTitle();
        String savePath = event.getUrl();
        int progress = event.getIndex();
        // A negative index or any value of 100 or more clears that book's progress marker, and
        // 0–99 sets it. For example, 45 shows 45, and 100 removes the marker.
        if (progress < 0) {
            if (adapter != null) {
                adapter.clearSelection(bookName, savePath);
            }
        } else if (progress < 100) {
            if (adapter != null) {
                adapter.setSelection(bookName, savePath, progress);
            }
        } else {
            if (adapter != null) {
                adapter.clearSelection(bookName, savePath);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteBookEvent(BookChangedEvent event) {
        if (event == null) {
            return;
        }
        Book book = event.getBook();
        if (book == null) {
            return;
        }
        refreshBookItem(book);
    }

    /**
     * Finds the book by equals and rebinds only that row; the item is not removed, so the adapter
     * redraws its current state.
     */
    private void refreshBookItem(Book book) {
        if (adapter != null) {
            List<Book> list = adapter.getData();
            if (!list.isEmpty()) {
                int position = list.indexOf(book);
                if (position != -1) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Lets the presenter drop any loading indicator when the fragment is destroyed.
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    /**
     * Implemented by the host activity to handle taps, long presses and the "去解锁" button of the
     * empty state.
     */
    public interface OnBookActionListener {
        void onBookClick(Book book);

        void onBookLongClick(Book book);

        void onUnlockRequested();
    }
}
