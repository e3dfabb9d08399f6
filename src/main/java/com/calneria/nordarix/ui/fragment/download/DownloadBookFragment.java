/*
 * Shows downloaded books in a three-column grid. It reloads them on pull-to-refresh, on a
 * BookChangedEvent, and on a TitledUrlEvent whose index is at least 100. Loading goes through a
 * BookListPresenter2 built in onCreate and kept as a View2 in the field named presenter, while
 * this class implements the contract's Presenter callbacks that receive the books and the empty
 * flag. Clicks, long presses and the go-to-download button are all forwarded to the host activity
 * through DownloadBookListener, so they do nothing if the host does not implement it.
 */
package com.calneria.nordarix.ui.fragment.download;

import android.content.Context;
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.BookChangedEvent;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.ui.adapter.BookListAdapter;
import com.nordarix.ui.presenter.BookListPresenter2;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.BookCategoryContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadBookFragment extends MessageFragment implements BookCategoryContract.Presenter {
    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;
    /**
     * Assigned directly in onCreate and again by setPresenter if that is called; the later
     * assignment is the one used.
     */
    private BookCategoryContract.View2 presenter;
    private BookListAdapter adapter;
    private DownloadBookListener listener;

    /**
     * Reloads by calling loadBookShelf on the stored View2. The list and the placeholder are
     * updated through showBookShelf and setRefreshing.
     */
    private void loadData() {
        if (presenter != null) {
            presenter.loadBookShelf();
        }
    }

    public static DownloadBookFragment newInstance() {
        return new DownloadBookFragment();
    }

    //以下为布局
    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setEnableRefresh(true);
        // Load-more stays off because loadBookShelf takes no page argument and each load asks for
        // the whole shelf.
        refreshLayout.setEnableLoadMore(false);

        emptyLayout = view.findViewById(R.id.emptylayout);
        recyclerView = view.findViewById(R.id.rv_content);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new BookListAdapter(null, false);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // On click, rows that are not a Book are ignored.
                if (adapter.getData().get(position) instanceof Book) {
                    Book book = (Book) adapter.getData().get(position);
                    if (listener != null) {
                        listener.onBookClick(book);
                    }
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                Book book = (Book) adapter.getData().get(position);
                if (listener != null) {
                    listener.onBookLongClick(book);
                }
                // Consumes the long press so the item click does not also fire.
                return true;
            }
        });
    }
    //以上为布局

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void showError(String msg) {
        // Only toasts the message; the list and placeholder are left unchanged.
        showShortToast(msg);
    }

    @Override
    public void showEmpty(boolean show) {

    }

    //以下为Presenter
    @Override
    public void showBookShelfError(String msg) {
        showShortToast(msg);
    }

    @Override
    public void showBookShelf(List<Book> books) {
        // Replaces the grid contents outright, because each result is the whole shelf.
        if (adapter != null)
            adapter.setNewData(books);
    }
    //以上为Presenter


    @Override
    public void setRefreshing(boolean noData) {
        // The flag means the shelf is empty: true shows a placeholder and false shows the grid.
        // The refresh header is finished in every case.
        if (noData) {
            // When AppConstants.CURRENT_MODE is 1 the placeholder is plain. In any other mode it
            // is the error layout, whose button hands off to the host's onGoToDownload.
            if (AppConstants.CURRENT_MODE == 1) {
                emptyLayout.setEmptyImage(R.drawable.empty_no_data);
                emptyLayout.setEmptyText("还没有下载哦～");
                emptyLayout.showEmpty();
            } else {
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onGoToDownload();
                        }
                    }
                });
                emptyLayout.setErrorImage(R.drawable.empty_no_data);
                emptyLayout.setErrorText("还没有下载课本哦～");
                emptyLayout.setRetryText("去下载");
                emptyLayout.showError();
            }
        } else {
            emptyLayout.showContent();
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    public interface DownloadBookListener {

        void onBookClick(Book book);

        void onBookLongClick(Book book);

        void onGoToDownload();
    }

    @Override
    public void setPresenter(BookCategoryContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this, the click, long-press and go-to-download callbacks are dropped.
        if (context instanceof DownloadBookListener) {
            listener = (DownloadBookListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BookListPresenter2(this);
        // Paired with unregister in onDestroy, so events arrive for the fragment's whole life,
        // including while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_download, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads once the views from initView exist, since the result callbacks write to them.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            // Stops any loading the presenter still shows.
            presenter.hideLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEvent(BookChangedEvent event) {
        // Any non-null BookChangedEvent reloads the shelf.
        if (event != null) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(TitledUrlEvent event) {
        // Only events with an index of 100 or more reload the shelf; lower indexes are ignored.
        if (event != null && event.getIndex() >= 100) {
            loadData();
        }
    }
}
