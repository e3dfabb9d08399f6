/*
 * Drives a book-selection screen: three wrapping chip rows (subject, grade and term) pick the
 * filters, and a paged list below shows the matching books with load-more. On start it asks the
 * presenter for the filter options, fresh when online and saved when offline, builds the chips in
 * showSelectOptions, then requests books. Results come back through the overridden callbacks,
 * which replace the list on page one and append on later pages. The shared page counter ties these
 * together: each chip click resets it to 1 before reloading, load-more advances it, and failures
 * step it back. EventBus subscribers keep rows in step with changes made elsewhere.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.BookChangedEvent;
import com.calneria.nordarix.event.BookInfoEvent;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FilterModel;
import com.calneria.nordarix.ui.adapter.BookListAdapter3;
import com.calneria.nordarix.ui.adapter.PublishingAdapter;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;
import com.nordarix.ui.presenter.ShelfBookPresenter;
import contract.BookSelectContract;
import holders.BookListRefreshEvent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The presenter is created in onCreate with this fragment as its view and can be replaced through
 * setPresenter; every presenter call here is skipped while it is null.
 */
public class BookListFragment2 extends MessageFragment implements BookSelectContract.Presenter {

    public static final String PUBLISHING_ID_KEY = "Publishingid";
    public static final String SUBJECT_ID_KEY = "SubjectId";
    public static final String GRADE_ID_KEY = "GradeId";

    private RecyclerView bookRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;

    private String subjectId;
    private String publishingId;
    private String gradeId;

    /**
     * Set in onAttach only when the host activity implements OnBookActionListener; otherwise it
     * stays null and book clicks are ignored.
     */
    private OnBookActionListener actionListener;

    /**
     * Chip adapters, each holding its own checked position, which getSelectedSubjectId and
     * getSelectedGradeAndTerm read when a request is built.
     */
    private PublishingAdapter subjectAdapter;
    private PublishingAdapter gradeAdapter;
    private PublishingAdapter termAdapter;
    private BookListAdapter3 bookAdapter;

    /**
     * Lists handed to the chip adapters; showSelectOptions clears and refills all three on each
     * call.
     */
    private final List<FilterModel> gradeList = new ArrayList<>();
    private final List<FilterModel> subjectList = new ArrayList<>();
    private final List<FilterModel> termList = new ArrayList<>();

    /**
     * One-based page of the book request. showSelectItems treats 1 as a fresh list and anything
     * higher as an append, so it must be set before a request goes out.
     */
    private int page = 1;

    private BookSelectContract.View2 presenter;

    /**
     * 初始化view
     *
     * @param view view
     */
    private void initViews(View view) {
        // A row-direction flexbox with wrapping lays the chips left to right and breaks them onto
        // new lines instead of one scrolling row.
        RecyclerView recyclerView = view.findViewById(R.id.rv_subject);
        FlexboxLayoutManager mFlexboxLayoutManager = new FlexboxLayoutManager(getActivity());
        mFlexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        mFlexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        recyclerView.setLayoutManager(mFlexboxLayoutManager);
        subjectAdapter = new PublishingAdapter(null);
        recyclerView.setAdapter(subjectAdapter);
        subjectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The checked chip must change before the reload because fetchBooks reads the
                // checked items at request time; page is reset so the result replaces the list
                // rather than appending to it.
                subjectAdapter.setCheckedPosition(position);
                page = 1;
                reloadBooks();
            }
        });
        recyclerView = view.findViewById(R.id.rv_grade);
        mFlexboxLayoutManager = new FlexboxLayoutManager(getActivity());
        mFlexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        mFlexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        recyclerView.setLayoutManager(mFlexboxLayoutManager);
        gradeAdapter = new PublishingAdapter(null);
        recyclerView.setAdapter(gradeAdapter);
        gradeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                gradeAdapter.setCheckedPosition(position);
                page = 1;
                reloadBooks();
            }
        });
        recyclerView = view.findViewById(R.id.rv_term);
        mFlexboxLayoutManager = new FlexboxLayoutManager(getActivity());
        mFlexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        mFlexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        recyclerView.setLayoutManager(mFlexboxLayoutManager);
        termAdapter = new PublishingAdapter(null);
        recyclerView.setAdapter(termAdapter);
        termAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                termAdapter.setCheckedPosition(position);
                // Only the term pick is written to preferences; showSelectOptions reads it back to
                // pre-check the matching term chip, while subject and grade clicks are not stored
                // here.
                Object object = adapter.getData().get(position);
                if (object instanceof FilterModel) {
                    SPUtils.setPreference("com.calneria.nordarix.pref_key_book_select_term", ((FilterModel) object).getId());
                }
                page = 1;
                reloadBooks();
            }
        });

        bookRecyclerView = view.findViewById(R.id.rv_list);
        // Change animations are off so that single-row updates, such as refreshBookItem's
        // notifyItemChanged, redraw in place without the default cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) bookRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        bookRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        bookAdapter = new BookListAdapter3(null);
        bookRecyclerView.setAdapter(bookAdapter);
        // Row clicks go to the host listener; shelf toggles go to the presenter, and this fragment
        // shows the outcome in showAddToBookshelfResult.
        bookAdapter.setListener(new BookListAdapter3.OnBookshelfListener() {
            @Override
            public void onItemClick(Book book) {
                if (actionListener != null) {
                    actionListener.onBookClick(book);
                }
            }

            @Override
            public void onBookshelfToggle(Book book, boolean isCollect) {
                if (presenter != null) {
                    presenter.addToBookshelf(book, isCollect);
                }
            }
        });
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off and only bottom load-more is used; the footer stays under the
        // last row once no more data is marked.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Offline, load-more is finished as failed through showError without touching
                // page, so the next attempt asks for the same page.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    // The page is advanced before the request is sent; the failure paths
                    // (showSelectItemsError) step it back.
                    page++;
                    loadBookList(true);
                } else {
                    showError(SPUtils.getApp().getString(R.string.network_not_available));
                }
            }
        });
    }

    /**
     * Builds the grade filter by appending the checked term id to the checked grade id. Grade ids
     * lose their "a"/"b" in showSelectOptions, so grade "3" with term "b" gives "3b"; with no
     * grade checked only the term id is returned, and with neither an empty string.
     */
    private String getSelectedGradeAndTerm() {
        String gradeId = "";
        if (gradeAdapter != null) {
            FilterModel gradeModel = gradeAdapter.getCheckedItem();
            if (gradeModel != null) {
                gradeId = gradeModel.getId();
            }
        }
        if (termAdapter != null) {
            FilterModel termModel = termAdapter.getCheckedItem();
            if (termModel != null) {
                gradeId = gradeId + termModel.getId();
            }
        }
        return gradeId;
    }

    /**
     * Returns the checked subject's id, or an empty string when the adapter is missing or nothing
     * is checked.
     */
    private String getSelectedSubjectId() {
        String subjectId = "";
        if (subjectAdapter != null) {
            FilterModel subjectModel = subjectAdapter.getCheckedItem();
            if (subjectModel != null) {
                subjectId = subjectModel.getId();
            }
        }
        return subjectId;
    }

    /**
     * 重新加载课本列表
     */
    private void reloadBooks() {
        // Leaves page as it is; callers that want a fresh first page set it to 1 first.
        loadBookList(false);
    }

    /**
     * 获取过滤条件
     */
    private void loadFilters() {
        if (presenter != null) {
            presenter.loadRecommendedBooks();
        }
    }

    /**
     * 加载课本列表
     */
    private void loadBookList(boolean isLoadMore) {
        // Offline, no request is made. A toast is shown each time, but the full-screen error with
        // retry is used only when the list is empty, so books already loaded stay visible.
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            fetchBooks(isLoadMore);
        } else {
            showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
            if (bookAdapter.getData().isEmpty()) {
                emptyLayout.setErrorImage(R.drawable.empty_no_net);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The retry starts over: page back to 1, the book request, and through
                        // loadPageData the filter options as well.
                        page = 1;
                        loadBookList(false);
                        loadPageData();
                    }
                });
                emptyLayout.setErrorText("当前网络不可用哦～");
                emptyLayout.setRetryText("立即重试");
                emptyLayout.showError();
            }
            // Load-more stays off until a later non-empty result turns it back on, for example in
            // showSelectItemsState, showSelectItems or setRefreshing.
            refreshLayout.setEnableLoadMore(false);
        }
    }

    /**
     * Online asks for fresh filter options, offline for the saved ones.
     */
    private void loadPageData() {
        if (presenter != null) {
            if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                presenter.refreshFilters();
            } else {
                presenter.loadSavedFilters();
            }
        }
    }

    /**
     * 请求当前页的课本列表
     *
     * @param isLoadMore 是否加载更多
     */
    private void fetchBooks(boolean isLoadMore) {
        if (presenter != null) {
            // Sends the current page with an empty publishing id, the combined grade-and-term id
            // and the subject id.
            presenter.loadBooksByFilter(isLoadMore, page, getPublishingId(), getSelectedGradeAndTerm(), getSelectedSubjectId());
        }
    }

    /**
     * An empty arguments bundle is still attached, so onCreate finds arguments and reads all three
     * ids as null.
     */
    public static BookListFragment2 newInstance() {
        BookListFragment2 fragment = new BookListFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 加载特定科目的页面
     */
    public static BookListFragment2 newInstanceWithIds(String publishingid, String gradeId, String subjectId) {
        // These keys are the ones onCreate reads and onSaveInstanceState writes, so the ids
        // survive recreation.
        BookListFragment2 fragment = new BookListFragment2();
        Bundle args = new Bundle();
        args.putString(PUBLISHING_ID_KEY, publishingid);
        args.putString(GRADE_ID_KEY, gradeId);
        args.putString(SUBJECT_ID_KEY, subjectId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds the row through Book equality in indexOf and redraws only that row; a book not in the
     * list is ignored.
     */
    private void refreshBookItem(final Book book) {
        if (bookAdapter != null) {
            List<Book> books = bookAdapter.getData();
            if (!books.isEmpty()) {
                int index = books.indexOf(book);
                if (index != -1) {
                    bookAdapter.notifyItemChanged(index);
                }
            }
        }
    }

    /**
     * Returns an empty string in every case, so each book request goes out with an empty
     * publishing id.
     */
    private String getPublishingId() {
        return "";
    }

    @Override
    public void requestSelect(String msg) {
        // Re-requests whatever page is current, without resetting it to 1.
        fetchBooks(false);
    }

    @Override
    public void showAddToBookshelfResult(Book book, boolean addToShelf, Boolean resultOk) {
        // Nothing happens on failure. On success a sticky BookListRefreshEvent is posted, so a
        // subscriber registered later still receives it, and then the row's shelf state is
        // updated.
        if (resultOk) {
            if (addToShelf) {
                showShortToast("已添加到书架");
            } else {
                showShortToast("已从书架中移除");
            }
            //更新书架
            EventBus.getDefault().postSticky(new BookListRefreshEvent());
            if (bookAdapter != null) {
                bookAdapter.updateBookshelf(book, addToShelf);
            }
        }
    }

    @Override
    public void showSelectItemsError(String msg) {
        // The empty view and disabled load-more apply only when no books are shown yet; otherwise
        // the toast alone reports the error.
        if (bookAdapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_search_no_data);
            emptyLayout.setEmptyText(msg);
            emptyLayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        }
        showShortToast(msg);
        // The pre-decrement lowers page and Math.max keeps it at least 1: a failed page 3 leaves
        // page 2, and a failed page 1 drops to 0 and is clamped back to 1.
        page = Math.max(--page, 1);
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showSelectItemsState(boolean loadMore, boolean empty, String msg) {
        // For an empty result, a load-more with rows already shown only marks that no more data
        // exists; any other empty result shows the empty view instead of the list.
        if (empty) {
            if (loadMore && !bookAdapter.getData().isEmpty()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                emptyLayout.setEmptyImage(R.drawable.empty_search_no_data);
                emptyLayout.setEmptyText(msg);
                emptyLayout.showEmpty();
            }
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
            }
        } else {
            // A non-empty result shows the list and turns load-more back on after any earlier
            // disable.
            emptyLayout.showContent();
            refreshLayout.setEnableLoadMore(true);
        }
    }

    @Override
    public void showError(String errorMsg) {
        showShortToast(errorMsg);
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showRecommendedBooks(List<Book> books) {
        if (bookAdapter != null) {
            // The given books are shown first; when online, the filtered request for the current
            // page follows.
            bookAdapter.setNewData(books);
        }
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            fetchBooks(false);
        } else {
            if (bookAdapter != null) {
                if (bookAdapter.getData().isEmpty()) {
                    emptyLayout.setErrorImage(R.drawable.empty_no_net);
                    emptyLayout.setRetryListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This retry calls fetchBooks directly, so it keeps the current page
                            // and does not reload the filter options.
                            fetchBooks(false);
                        }
                    });
                    emptyLayout.setErrorText("当前网络不可用哦～");
                    emptyLayout.setRetryText("立即重试");
                    emptyLayout.showError();
                }
            }
        }
    }

    @Override
    public void showSelectOptionsError(String msg) {
        // A failure to load the filter options still loads books, using whichever chips remain
        // checked.
        reloadBooks();
    }

    @Override
    public void resetSelect() {
        loadBookList(false);
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void showSelectOptions(List<FilterModel> list) {
        // Each call rebuilds all three chip rows from scratch.
        gradeList.clear();
        subjectList.clear();
        termList.clear();
        // The checked grade comes from the home screen's grade preference, default "3"; an empty
        // or "0" value falls back to "1".
        String curSelectedGradeId = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "3");
        if (TextUtils.isEmpty(curSelectedGradeId) || "0".equals(curSelectedGradeId)) {
            curSelectedGradeId = "1";
        }
        // A LinkedHashSet keeps first-seen order and drops grade models that FilterModel's equals
        // treats as duplicates, so per-term variants of one grade can merge into one chip.
        Set<FilterModel> grades = new LinkedHashSet<>();
        if (list != null && list.isEmpty() == false) {
            for (FilterModel filterModel : list) {
                if (filterModel.getType().equals("grade")) {
                    // Removing "a" and "b" from the id, and the 上 and 下 characters from the short
                    // name, gives a term-free grade: id "3a" becomes "3". getSelectedGradeAndTerm
                    // adds the term back.
                    String gradeId = filterModel.getId().replace("a", "").replace("b", "");
                    FilterModel gradeModel = new FilterModel();
                    gradeModel.setId(gradeId);
                    gradeModel.setType(filterModel.getType());
                    gradeModel.setShortName(filterModel.getShortName().replace("上", "").replace("下", ""));
                    // The match happens after stripping, so a saved "3" checks the chip built from
                    // "3a" or "3b".
                    if (curSelectedGradeId.equals(gradeId)) {
                        gradeModel.setCheck(true);
                    }
                    grades.add(gradeModel);
                } else if (filterModel.getType().equals("subject")) {
                    subjectList.add(filterModel);
                }
            }
            if (subjectAdapter != null) {
                subjectAdapter.setNewData(subjectList);
            }
            // Grade chips are replaced only when at least one grade arrived, although gradeList
            // was cleared above in either case.
            if (grades.isEmpty() == false) {
                gradeList.addAll(grades);
                gradeAdapter.setNewData(gradeList);
            }

            // The two term chips are fixed, with ids "a" and "b"; the saved term, default "a",
            // decides which one is checked, and a saved value that is neither leaves both
            // unchecked.
            String curSelectedContentId = SPUtils.getPreference("com.calneria.nordarix.pref_key_book_select_term", "a");

            //添加学期过滤器
            FilterModel termA = new FilterModel();
            termA.setId("a");
            termA.setShortName("上学期");
            termA.setCheck("a".equals(curSelectedContentId));
            FilterModel termB = new FilterModel();
            termB.setId("b");
            termB.setShortName("下学期");
            termB.setCheck("b".equals(curSelectedContentId));

            termList.add(termA);
            termList.add(termB);
            if (termAdapter != null) {
                termAdapter.setNewData(termList);
            }
        }

        // Runs even when the list is null or empty, so books are still requested; page is not
        // reset here.
        reloadBooks();
    }

    @Override
    public void showSelectItems(List<Book> bookList) {
        if (bookAdapter != null) {
            // Page 1 replaces the list, scrolls to the top and clears any earlier no-more-data
            // mark so load-more works again under the new filter.
            if (page == 1) {
                if (bookRecyclerView != null) {
                    bookRecyclerView.scrollToPosition(0);
                }
                refreshLayout.resetNoMoreData();
                bookAdapter.setNewData(bookList);
            } else {
                // On later pages an empty batch marks the end of the data, and a non-empty batch
                // is appended.
                if (bookList.isEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    bookAdapter.addData(bookList);
                    refreshLayout.setEnableLoadMore(true);
                }
            }
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
            }
        }
    }

    /**
     * callback for some actions
     */
    public interface OnBookActionListener {
        void onBookDetail(Book book);

        /**
         * on book item clicked
         *
         * @param book book
         */
        void onBookClick(Book book);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts from the first page each time the host activity is created, then loads the filter
        // options.
        page = 1;
        loadPageData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBookActionListener) {
            actionListener = (OnBookActionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so ids restored after recreation take priority.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                publishingId = getArguments().getString(PUBLISHING_ID_KEY);
                subjectId = getArguments().getString(SUBJECT_ID_KEY);
                gradeId = getArguments().getString(GRADE_ID_KEY);
            }
        } else {
            publishingId = savedInstanceState.getString(PUBLISHING_ID_KEY);
            subjectId = savedInstanceState.getString(SUBJECT_ID_KEY);
            gradeId = savedInstanceState.getString(GRADE_ID_KEY);
        }
        // Registered here and unregistered in onDestroy, so the subscribers below get events over
        // that same span.
        EventBus.getDefault().register(this);
        //初始化presenter
        presenter = new ShelfBookPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_list2, container, false);
        initViews(view);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteBookEvent(BookChangedEvent bookChangedEvent) {
        if (bookChangedEvent != null) {
            Book book = bookChangedEvent.getBook();
            if (book != null) {
                refreshBookItem(book);
            }
        }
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
    public void onLoginEvent(EnabledEvent enabledEvent) {
        if (enabledEvent != null) {
            // Any EnabledEvent restarts the list from page 1 with the current chips.
            page = 1;
            reloadBooks();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(PUBLISHING_ID_KEY, publishingId);
        outState.putString(SUBJECT_ID_KEY, subjectId);
        outState.putString(GRADE_ID_KEY, gradeId);
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCollectStatus(BookInfoEvent bookInfoEvent) {
        if (bookInfoEvent != null) {
            // The event's cover and name go to updateCollectState as its first and second ids, the
            // same order showCollectResult uses for publishing id and book id, and its downloaded
            // flag becomes the collect state; both ids must be non-empty.
            String id = bookInfoEvent.getCover();
            String contentId = bookInfoEvent.getName();
            boolean operation = bookInfoEvent.getDownloaded();
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(contentId)) {
                if (bookAdapter != null) {
                    bookAdapter.updateCollectState(id, contentId, operation);
                }
            }
        }
    }

    @Override
    public void showCollectResult(String publishingId, String bookId, boolean collected, Boolean resultOk) {
        // On success the row is updated, a toast is shown and a plain, non-sticky BookInfoEvent is
        // posted; on failure only a toast is shown and the row stays as it was.
        if (resultOk) {
            if (bookAdapter != null) {
                bookAdapter.updateCollectState(publishingId, bookId, collected);
            }
            if (collected) {
                showShortToast("已收藏，可至“我的”-“我的收藏”查看");
            } else {
                showShortToast("已取消收藏");
            }
            BookInfoEvent bookInfoEvent = new BookInfoEvent();
            bookInfoEvent.setUrl("book");
            // The posted event carries "book" as its url and "publishingId_bookId" as its author; for
            // example, publishing id "12" and book id "7" give "12_7".
            bookInfoEvent.setAuthor(publishingId + "_" + bookId);
            bookInfoEvent.setDownloaded(collected);
            EventBus.getDefault().post(bookInfoEvent);

        } else {
            if (collected) {
                showShortToast("收藏失败");
            } else {
                showShortToast("取消收藏失败");
            }
        }
    }

    @Override
    public void setRefreshing(boolean noData) {

        // Follows the same pattern as showSelectItemsState, but the empty view uses the
        // not-logged-in image and a fixed text.
        if (noData) {
            if (bookAdapter.getData().isEmpty()) {
                emptyLayout.setEmptyImage(R.drawable.empty_no_login);
                emptyLayout.setEmptyText("书本列表为空");
                emptyLayout.showEmpty();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
            }
        } else {
            emptyLayout.showContent();
            refreshLayout.setEnableLoadMore(true);
        }
    }

    @Override
    public void setPresenter(BookSelectContract.View2 presenter) {
        // Replaces the presenter created in onCreate, so later calls go to the new one.
        this.presenter = presenter;
    }
}
