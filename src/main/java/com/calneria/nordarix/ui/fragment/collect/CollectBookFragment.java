/*
 * Lists the signed-in user's favorite books in a three-column grid, paging requests through a
 * BookContract2 presenter that reaches the fragment only via showData. loadBooks checks the
 * network and the login before each request. Refresh restarts at page 1, load-more advances
 * pageNumber, and showBooks fills or extends the grid. pageNumber and loadedPageNumber together
 * let showSuccess step the page back without losing track of the pages the grid already holds. A
 * long press confirms and then asks the presenter to remove the book, showMessage toasts and
 * reloads from page 1, and TitledUrlEvent posts update per-book download progress in the adapter.
 */
package com.calneria.nordarix.ui.fragment.collect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.ui.adapter.BookListAdapter;
import com.nordarix.ui.presenter.FavoriteBookPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.util.VibratorUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.BookContract2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectBookFragment extends MessageFragment implements BookContract2.BookView {
    /**
     * The page last requested. Load-more increments it before the request, and refresh and the
     * reload paths reset it to 1.
     */
    private int pageNumber = 1;
    /**
     * The last page that returned a non-empty list. showBooks sets it, and showSuccess falls back
     * to it when a page-1 reload fails while books are still shown.
     */
    private int loadedPageNumber = 1;

    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;

    private BookListAdapter bookAdapter;

    private BookContract2.BookPresenter presenter;
    /**
     * The host activity when it implements BookCollectListener (see onAttach), otherwise null, and
     * clicks and progress are then ignored.
     */
    private BookCollectListener listener;

    public static CollectBookFragment newInstance() {
        return new CollectBookFragment();
    }

    /**
     * On confirm, the presenter's collectBook is called with the publishing id, the book id and
     * false. Cancel only closes the dialog. Confirm does nothing if no presenter has arrived
     * through showData yet.
     */
    private void showRemoveDialog(final Book book) {
        // Short vibration as feedback for the long press
        VibratorUtils.vibrate(50L);
        
        new TwoButtonDialog.Builder(getActivity())
                .setTitle("取消收藏")
                .setMessage("是否确认将《" + book.getBookName() + "》从收藏夹中移除吗？")
                .setConfirmButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (presenter != null) {
                            presenter.collectBook(book.getPublishingId(), book.getBookId(), false);
                        }
                    }
                })
                .setCancelButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Both gestures are on from the start. loadBooks turns refresh off when no user is signed
        // in.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Offline, refresh shows the no-network placeholder with a retry that restarts
                // from page 1, and ends the refresh as failed.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    pageNumber = 1;
                    loadBooks();
                } else {
                    showError(SPUtils.getApp().getString(R.string.network_not_available));
                    emptyLayout.showEmpty();
                    emptyLayout.setErrorImage(R.drawable.empty_no_net);
                    CollectBookFragment.this.emptyLayout.setRetryListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pageNumber = 1;
                            loadBooks();
                        }
                    });
                    CollectBookFragment.this.emptyLayout.setErrorText("当前网络不可用哦～");
                    CollectBookFragment.this.emptyLayout.setRetryText("立即重试");
                    CollectBookFragment.this.emptyLayout.showError();
                    refreshLayout.finishRefresh(false);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    // Advanced before the request. showSuccess steps it back by one, never below
                    // 1.
                    pageNumber++;
                    loadBooks();
                } else {
                    // Offline, pageNumber is left unchanged. showBooksError only shows a toast,
                    // and then the gesture ends as failed.
                    showBooksError(SPUtils.getApp().getString(R.string.network_not_available));
                    refreshLayout.finishLoadMore(false);
                }
            }
        });

        recyclerView = view.findViewById(R.id.rv_article);
        // Three columns. Click listeners read items back by position from the adapter's data list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(bookAdapter = new BookListAdapter(null, false));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        bookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                Book book = (Book) baseQuickAdapter.getData().get(position);
                
                // Let the listener handle the book action
                if (listener != null) {
                    // Without a host listener, a click does nothing.
                    listener.onBookClick(book);
                }
            }
        });
        
        // Long click offers removing the book from favorites
        bookAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Unlike a plain click, removal goes through this fragment's own dialog and
                // presenter, not the listener.
                Book book = (Book) baseQuickAdapter.getData().get(position);
                showRemoveDialog(book);
                return true; // return true to indicate that we handled the long click
            }
        });
    }

    @Override
    public void showData(BookContract2.BookPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean show) {
        // Forwarded to the host; nothing is shown if no listener is attached.
        if (listener != null) {
            listener.showProgress(show);
        }
    }

    /**
     * A non-empty page replaces the grid (page 1) or appends to it (later pages). Refresh and
     * load-more are both turned back on. An empty first page shows the
     * placeholder, and an empty later page marks that there is no more data.
     */
    @Override
    public void showBooks(List<Book> books) {
        if (books != null && !books.isEmpty()) {
            this.emptyLayout.showContent();
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
            // Recorded only for non-empty pages, so an empty later page never becomes the fallback
            // page.
            loadedPageNumber = pageNumber;
            if (pageNumber == 1) {
                if (bookAdapter != null) {
                    bookAdapter.setNewData(books);
                }
            } else {
                if (bookAdapter != null) {
                    bookAdapter.addData(books);
                }
            }
        } else if (pageNumber == 1) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_collect);
            emptyLayout.setEmptyText("暂无收藏");
            emptyLayout.showEmpty();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        // Both gestures end whatever the outcome.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showEmpty(boolean empty) {
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
    }

    @Override
    public void showError(String error) {
    }

    @Override
    public void showBooksError(String error) {
        // Only shows a toast. Unlike showSuccess, it neither moves pageNumber nor touches the
        // placeholder.
        showShortToast(error);
    }

    @Override
    public void showSuccess(String error) {
        // When the grid is empty, the message also becomes the placeholder text and load-more is
        // blocked. When books are listed, they stay on screen.
        if (bookAdapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_login);
            emptyLayout.setEmptyText(error);
            emptyLayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        }
        showShortToast(error);

        // Example: pages 1 to 3 loaded, then a refresh fails. pageNumber goes from 1 to 0, is
        // clamped to 1, and then takes loadedPageNumber 3, so the next load-more appends page 4.
        // After a failed page 4 request, it simply drops to 3.
        int previousPage = pageNumber - 1;
        pageNumber = previousPage;
        pageNumber = previousPage >= 1 ? previousPage : 1;
        // A failed reload of page 1 with books still listed goes back to the last page they came from.
        if (pageNumber == 1 && !bookAdapter.getData().isEmpty()) pageNumber = loadedPageNumber;

        if (refreshLayout != null) {
            // Ends both gestures with a failure result.
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showMessage(String msg) {
        // Reloads from page 1, so showBooks replaces the whole grid rather than appending to it.
        showShortToast(msg);
        pageNumber = 1;
        loadBooks();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load. It does nothing until showData has supplied the presenter.
        loadBooks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used by the login placeholder in loadBooks. Only a successful
        // login reloads from page 1.
        if (1000 == requestCode && Activity.RESULT_OK == resultCode) {
            pageNumber = 1;
            loadBooks();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BookCollectListener) {
            listener = (BookCollectListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here for TitledUrlEvent and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // The presenter object is not kept here; the field is set only through showData.
        new FavoriteBookPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(TitledUrlEvent event) {
        // The index is read as download progress. Below 0, or 100 and above, removes the book's
        // progress, and 0 to 99 updates it: 42 shows 42, and 100 clears it. The adapter receives
        // the title and url.
        if (event != null) {
            String bookName = event.getTitle();
            String url = event.getUrl();
            int progress = event.getIndex();
            if (progress < 0) {
                if (bookAdapter != null) {
                    bookAdapter.removeProgress(bookName, url);
                }
            } else if (progress < 100) {
                if (bookAdapter != null) {
                    bookAdapter.updateProgress(bookName, url, progress);
                }
            } else {
                if (bookAdapter != null) {
                    bookAdapter.removeProgress(bookName, url);
                }
            }
        }
    }

    /**
     * Offline, shows a no-network placeholder whose retry calls this again with the current
     * pageNumber. Signed out, shows a login placeholder that starts login with request code 1000
     * and turns off refresh. Otherwise it asks the presenter for page pageNumber; no page size is
     * passed from here.
     */
    private void loadBooks() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (UserManager.getInstance().hasUser()) {
                if (presenter != null) {
                    presenter.loadBooks(pageNumber);
                }
            } else {
                emptyLayout.setErrorImage(R.drawable.empty_no_login);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
                    }
                });
                emptyLayout.setErrorText("登录后才可以查看哦～");
                emptyLayout.setRetryText("去登录");
                emptyLayout.showError();
                refreshLayout.setEnableRefresh(false);
            }
        } else {
            showError(SPUtils.getApp().getString(R.string.network_not_available));
            emptyLayout.showEmpty();
            emptyLayout.setErrorImage(R.drawable.empty_no_net);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadBooks();
                }
            });
            emptyLayout.setErrorText("当前网络不可用哦～");
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
        }
    }

    /**
     * Implemented by the host activity. Only onBookClick and showProgress are called in this file.
     */
    public interface BookCollectListener {
        void onBookClick(Book book);

        void onBookAction(Book book);

        void showProgress(boolean isProgress);
        
        void onUpdateRequested();
    }
}
