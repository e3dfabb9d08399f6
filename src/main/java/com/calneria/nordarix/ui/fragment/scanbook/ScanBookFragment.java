/*
 * Shows the user's scanned books in a three-column grid that always ends with an "add book" tile,
 * loaded page by page through a book presenter. Two SmartRefreshLayouts split the gestures: the
 * outer one handles pull-to-refresh and the inner one handles load-more. Both share the page
 * counter that showBooks and showBooksError read to decide whether to replace or append. An edit
 * toggle puts the adapter into edit mode, where tapping a book asks for confirmation and deletes
 * it through the presenter; outside edit mode, tapping a book opens it in the reader SDK. EventBus
 * events, received between onCreate and onDestroy, reload from page 1.
 */
package com.calneria.nordarix.ui.fragment.scanbook;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alvimex.book.utils.Navigator;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.DebouncedClickListener;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.utils.sign.SignHelper;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.ui.adapter.ScanBookAdapter;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.nordarix.ui.presenter.BookPresenter;

import java.util.ArrayList;
import java.util.List;

import contract.BookContract;

import holders.BookListRefreshEvent2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanBookFragment extends MessageFragment implements BookContract.View2 {


    public static ScanBookFragment newInstance() {
        return new ScanBookFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_scan_book, container, false);
        initViews(root);
        return root;
    }

    private BookContract.Presenter presenter;
    private RecyclerView recyclerView;
    private ScanBookAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private SmartRefreshLayout loadMoreLayout;
    private ImageView editButton;
    /**
     * View-tag key under which the edit button keeps its current edit state as a Boolean. The
     * click handler reads that tag back to decide the next state.
     */
    private final int editTagKey = R.id.key_tag_scan_book_home_page_edit;

    /**
     * Changes only the button's tag and icon; callers set the adapter's edit mode themselves.
     * Calls made before the button is found return early.
     */
    private void updateEditState(boolean editing) {
        if (editButton == null) return;

        if (editing) {
            editButton.setTag(editTagKey, true);
            editButton.setImageResource(R.drawable.icon_toolbar_complete);
        } else {
            editButton.setTag(editTagKey, false);
            editButton.setImageResource(R.drawable.icon_toolbar_edit);
        }
    }

    /**
     * 1-based page of the latest request, shared by both refresh layouts and the EventBus
     * handlers.
     */
    private int page = 1;

    private void initViews(@NonNull View view) {
        View statusBar = view.findViewById(R.id.view_status);
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        // Sizes the placeholder view to the status bar height so the content starts below it.
        params.height = StatusBarUtils.getStatusBarHeight();
        statusBar.setLayoutParams(params);
        editButton = view.findViewById(R.id.ivEdit);
        updateEditState(false);
        editButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A tag that is not a Boolean makes the click do nothing. Otherwise the button and
                // the adapter are both flipped to the opposite state.
                Object tag = editButton.getTag(editTagKey);
                if (tag instanceof Boolean) {
                    boolean originValue = (Boolean) tag;
                    updateEditState(!originValue);
                    if (adapter != null) {
                        adapter.setEditMode(!originValue);
                    }
                }
            }
        });

        recyclerView = view.findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter = new ScanBookAdapter(null));
        adapter.setListener(new ScanBookAdapter.OnBookActionListener() {
            @Override
            public void onEditClick(Book book) {
                // The dialog needs a host activity, so taps while detached are ignored.
                if (getActivity() == null) return;
                new TwoButtonDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("删除书本后将无法找回，请慎重操作！")
                        .setCancelButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setConfirmButton("继续删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (presenter != null) {
                                    // The outcome comes back through showBookDeleted or
                                    // showDeleteBookError.
                                    presenter.deleteBook(book);
                                }
                            }
                        })
                        .build().show();
            }

            @Override
            public void onBookClick(Book book) {
                openBook(book);
            }

            @Override
            public void onAddClick(Book book) {
                Navigator.openScanBookForResult(getActivity(), 1);
            }
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting the no-more-data flag on the inner layout lets load-more work again
                // after an earlier page hit the end.
                page = 1;
                loadMoreLayout.resetNoMoreData();
                loadPage();
            }
        });

        loadMoreLayout = view.findViewById(R.id.refreshLayout2);
        loadMoreLayout.setEnableRefresh(false);
        loadMoreLayout.setEnableLoadMore(true);
        loadMoreLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With no network, neither the page nor the request changes, and the footer is
                // closed at once.
                if (!NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {//检测网络是否连接
                    showError(SPUtils.getApp().getString(R.string.network_not_available));
                    refreshLayout.finishLoadMore();
                    return;
                }
                // Page is advanced before the request. A failure reported through showBooksError
                // steps it back.
                page++;
                loadPage();
            }
        });
    }

    /**
     * The read mode starts as trial. It becomes formal only when a logged-in user has at least one
     * local record for this book id and publishing id. The sign JSON built from the id and mode is
     * passed with the book id to the SDK.
     */
    private void openBook(Book book) {
        if (book == null) return;

        String bookId = book.getBookId();
        String sign = "TRIAL_READ";
        if (UserManager.getInstance().hasUser()) {
            UserBean user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                int count = TextbookDao.getInstance(requireActivity()).hasUserBook(user.getUserId(), bookId, book.getPublishingId());
                if (count > 0) {
                    sign = "FORMAL_READ";
                }
            }
        }
        String signStr = SignHelper.getSignApi().getSignJson(bookId, sign);
        TextbookSdk.openBookDetailsWithParams(requireActivity(), bookId, String.valueOf(6), signStr);
    }

    /**
     * Single path to the presenter; every caller sets page first. Nothing is requested while the
     * presenter is unset.
     */
    private void loadPage() {
        if (presenter != null) {
            presenter.requestBookPage(page);
        }
    }


    @Override
    public void showBookDeleted(Book book, String hint) {
        if (!TextUtils.isEmpty(hint)) showMessage(hint);

        // Removes the first Book whose id equals the deleted one and hands the same list back to
        // refresh the grid. If no id matches, the list is left untouched.
        List<MultiItemEntity> originList = adapter.getData();
        int position = -1;
        for (int i = 0; i < originList.size(); i++) {
            Object object = originList.get(i);
            if (object instanceof Book && ((Book) object).getBookId().equals(book.getBookId())) {
                position = i;
                break;
            }
        }

        if (position != -1 && position < originList.size()) {
            originList.remove(position);
            adapter.setNewData(originList);
        }
    }

    @Override
    public void showBooks(List<Book> list) {
        if (adapter != null) {
            List<MultiItemEntity> originList = adapter.getData();
            // Page 1, or an empty adapter, rebuilds the list as the given books plus one add tile
            // (item type 1) at the end. For example, two books give three items, and an empty
            // result gives just the tile.
            if (originList.isEmpty() || page == 1) {
                List<MultiItemEntity> data = new ArrayList<>();
                if (list != null && !list.isEmpty()) {
                    data.addAll(list);
                }
                // trailing "add book" item
                Book addButtonItem = new Book();
                addButtonItem.setItemType(1);
                data.add(addButtonItem);
                adapter.setNewData(data);
            } else {
                if (list != null && !list.isEmpty()) {
                    // Later pages go in just before the add tile so it stays last. With four books
                    // plus the tile (size 5), new books are inserted from index 4.
                    adapter.addData(originList.size() - 1, list);
                }
            }
        }
        // Page 1 comes from refresh or a first load, so the outer layout is finished. Later pages
        // close the inner footer, and an empty later page marks it as having no more data.
        if (page == 1) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        } else {
            if (list != null && !list.isEmpty()) {
                if (loadMoreLayout != null) {
                    loadMoreLayout.finishLoadMore();
                }
            } else {
                if (loadMoreLayout != null) {
                    loadMoreLayout.finishLoadMoreWithNoMoreData();
                }
            }
        }
    }

    @Override
    public void showBooksError(String note) {
        showError(note);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        if (loadMoreLayout != null) {
            loadMoreLayout.finishRefresh();
            loadMoreLayout.finishLoadMore();
        }
        // Steps back the optimistic advance. A failed page 3 returns to 2 so the next load-more
        // asks for 3 again, and a failed page 1 stays at 1.
        page = Math.max(1, --page);
    }

    @Override
    public void showDeleteBookError(Book book, String msg) {
        if (!TextUtils.isEmpty(msg)) showMessage(msg);
    }

    @Override
    public void setRefreshing(boolean active) {

    }

    @Override
    public void setPresenter(BookContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the event handlers live for the
        // fragment's whole lifetime, even while its view is gone.
        EventBus.getDefault().register(this);
        new BookPresenter(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, not once per fragment. A recreated view has a new, empty
        // adapter, so loading starts again from the first page.
        page = 1;
        loadPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always drops edit mode on both the button and the adapter, so
        // returning starts in browse mode.
        updateEditState(false);
        if (adapter != null) {
            adapter.setEditMode(false);
        }
    }

    @Override
    public void showProgress(boolean active) {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void showBookHint(String msg) {

    }

    /**
     * Delivered on the main thread; reloads the shelf from page 1, which replaces the current
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateScanBookshelfEvent(BookListRefreshEvent2 event) {
        page = 1;
        loadPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {
        // A login event reloads from page 1 so the list matches the current user; null events are
        // ignored.
        if (event != null) {
            page = 1;
            loadPage();
        }
    }

}
