/*
 * A textbook picker screen: the user narrows books by grade, subject and publishing edition,
 * checks books in a three-column grid and confirms to save them. onCreate builds the presenter,
 * onCreateView builds a drop-down menu whose three panels are filter lists above a pull-to-refresh
 * book grid, and onActivityCreated asks for recommended books and for the filter lists. Results
 * come back through the View2 callbacks, such as showRecommendedBooks, showBooks and
 * showBookFilters. pageIndex is the shared paging state: refresh and filter changes set it back to
 * 1, and only showBooks advances it. selectedBooks holds the checked books until confirm hands
 * them to presenter.saveBooks, and showBookCount then closes the screen.
 */
package com.calneria.nordarix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.CourseEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FilterModel;
import com.calneria.nordarix.ui.adapter.AddBookAdapter;
import com.calneria.nordarix.ui.adapter.FilterGradeAdapter;
import com.calneria.nordarix.ui.adapter.FilterSubjectAdapter;
import com.nordarix.ui.presenter.BookManagePresenter;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.DropDownMenu;
import com.calneria.nordarix.widget.EmptyLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contract.BookListContract;

/**
 * 添加课本
 */

public class AddBookFragment extends MessageFragment implements BookListContract.View2, View.OnClickListener {
    /**
     * Holds three tabs in the order grade, subject, publishing; the fixed tab indexes 0 to 2 in
     * resetFilterTabs rely on that order.
     */
    private DropDownMenu dropDownMenu;
    private TextView cancelTextView, confirmTextView;
    private FilterGradeAdapter gradeAdapter;
    private FilterSubjectAdapter subjectAdapter, publishingAdapter;
    /**
     * Drop-down panels, rebuilt on every initViews; each index pairs with the title at the same
     * index in filterTitles.
     */
    private final List<View> filterViews = new ArrayList<>();
    /**
     * Next page to request; at 1, showBooks replaces the list, above 1 it appends.
     */
    private int pageIndex = 1;
    private EmptyLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView bookRecyclerView;
    private BookListContract.Presenter presenter;
    private AddBookAdapter bookAdapter;
    /**
     * Filter entries split by type in showBookFilters; the getChecked*Id methods read the isCheck
     * flags from these lists.
     */
    private final List<FilterModel> gradeFilters = new ArrayList<>();
    private final List<FilterModel> subjectFilters = new ArrayList<>();
    private final List<FilterModel> publishingFilters = new ArrayList<>();
    /**
     * Books currently checked in the grid; the confirm button sends them and the cancel button
     * empties them.
     */
    private final List<Book> selectedBooks = new ArrayList<>();


    /**
     * 重置筛选条件
     */
    private void resetFilterTabs() {
        // Before initViews has run there is no menu, so there is nothing to reset.
        if (dropDownMenu == null) return;

        // Index 0 holds the checked "all" entry that showBookFilters inserts, so selecting it
        // restores the unfiltered state and its label; an empty list is skipped.
        if (gradeAdapter != null) {
            List<FilterModel> grades = gradeAdapter.getData();
            if (!grades.isEmpty()) {
                FilterModel defGrade = grades.get(0);
                gradeAdapter.selectPosition(0);
                dropDownMenu.setTabTextAt(0, defGrade.getShortName());
            }
        }

        if (subjectAdapter != null) {
            List<FilterModel> subjects = subjectAdapter.getData();
            if (!subjects.isEmpty()) {
                FilterModel defSubject = subjects.get(0);
                subjectAdapter.selectPosition(0);
                dropDownMenu.setTabTextAt(1, defSubject.getShortName());
            }
        }

        if (publishingAdapter != null) {
            List<FilterModel> publishings = publishingAdapter.getData();
            if (!publishings.isEmpty()) {
                FilterModel defPublishing = publishings.get(0);
                publishingAdapter.selectPosition(0);
                dropDownMenu.setTabTextAt(2, defPublishing.getShortName());
            }
        }
    }

    /**
     * 筛选课本
     *
     * @param loadMore 是否加载更多
     */
    private void loadBooks(final boolean loadMore) {
        // The presenter is null until onCreate or showData sets it.
        if (presenter == null) return;
        // Each id is "" when no entry is checked, which is also the id of the "all" entries, so an
        // untouched tab and an unloaded list send the same value.
        String bookEdition = getCheckedPublishingId();
        String gradeId = getCheckedGradeId();
        String subjectId = getCheckedSubjectId();
        // pageIndex is passed as is; only showBooks moves it forward.
        presenter.loadBooksByFilter(loadMore, pageIndex, bookEdition, gradeId, subjectId);
    }

    /**
     * Returns the id of the first checked entry in list order, or "" for an empty list or when
     * nothing is checked.
     */
    private String getCheckedGradeId() {
        if (!gradeFilters.isEmpty()) {
            for (FilterModel f : gradeFilters) {
                if (f.isCheck()) {
                    return f.getId();
                }
            }
        }
        return "";
    }

    private String getCheckedPublishingId() {
        if (!publishingFilters.isEmpty()) {
            for (FilterModel f : publishingFilters) {
                if (f.isCheck()) {
                    return f.getId();
                }
            }
        }
        return "";
    }

    private String getCheckedSubjectId() {
        if (!subjectFilters.isEmpty()) {
            for (FilterModel f : subjectFilters) {
                if (f.isCheck()) {
                    return f.getId();
                }
            }
        }
        return "";
    }

    /**
     * Recommended books load first; both showRecommendedBooks and showRecommendedBooksError then
     * start the filtered page load.
     */
    private void startPresenter() {
        if (presenter != null) {
            presenter.loadRecommendedBooks();
        }
    }

    private void initViews(View view) {
        dropDownMenu = view.findViewById(R.id.dropDownMenu);
        cancelTextView = view.findViewById(R.id.tv_cancel);
        confirmTextView = view.findViewById(R.id.tv_confirm);
        cancelTextView.setOnClickListener(this);
        confirmTextView.setOnClickListener(this);
        // 初始化下拉列表
        RecyclerView gradeRv = new RecyclerView(context);
        // A 10dp top padding, converted to pixels, on the three-column grade grid.
        gradeRv.setPadding(0, DensityUtil.dip2px(10), 0, 0);
        gradeRv.setBackgroundResource(R.color.white);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gradeRv.setLayoutManager(gridLayoutManager);
        // Adapters start with no data; showBookFilters fills them later.
        gradeAdapter = new FilterGradeAdapter(null);
        gradeRv.setAdapter(gradeAdapter);
        gradeRv.setNestedScrollingEnabled(false);

        RecyclerView subjectRv = new RecyclerView(context);
        subjectRv.setBackgroundResource(R.color.white);
        subjectRv.setLayoutManager(new LinearLayoutManager(context));
        subjectAdapter = new FilterSubjectAdapter(null);
        subjectRv.setAdapter(subjectAdapter);
        subjectRv.setNestedScrollingEnabled(false);

        RecyclerView publishingRv = new RecyclerView(context);
        publishingRv.setBackgroundResource(R.color.white);
        publishingRv.setLayoutManager(new LinearLayoutManager(context));
        publishingAdapter = new FilterSubjectAdapter(null);
        publishingRv.setAdapter(publishingAdapter);
        publishingRv.setNestedScrollingEnabled(false);

        // Inflated without a parent because the DropDownMenu places it below its tabs.
        final View contentView = LayoutInflater.from(context).inflate(R.layout.content_add_book, null, false);
        //添加年级，学科，种类列表视图
        filterViews.clear();
        filterViews.add(gradeRv);
        filterViews.add(subjectRv);
        filterViews.add(publishingRv);
        // The tab labels come from filterTitles, so the panel order in filterViews must match it.
        dropDownMenu.setup(Arrays.asList(filterTitles), filterViews, contentView);
        dropDownMenu.setOnTabClickLisener(new DropDownMenu.OnTabClickListener() {
            @Override
            public void onTabClick(String tab) {
            }
        });
        // All three panel listeners follow the same path: select the entry, write its short name
        // on the active tab, close the menu and reload from page 1.
        gradeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FilterModel f = (FilterModel) adapter.getData().get(position);
                gradeAdapter.selectPosition(position);
                dropDownMenu.setTabText(f.getShortName());
                dropDownMenu.closeMenu();
                reloadBooksByFilter();
            }
        });
        subjectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FilterModel f = (FilterModel) adapter.getData().get(position);
                subjectAdapter.selectPosition(position);
                dropDownMenu.setTabText(f.getShortName());
                dropDownMenu.closeMenu();
                reloadBooksByFilter();
            }
        });
        publishingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FilterModel f = (FilterModel) adapter.getData().get(position);
                publishingAdapter.selectPosition(position);
                dropDownMenu.setTabText(f.getShortName());
                dropDownMenu.closeMenu();
                reloadBooksByFilter();
            }
        });

        // The empty layout, the refresh layout and the book list live in contentView, not in the
        // fragment root, so they are looked up there.
        emptyLayout = contentView.findViewById(R.id.emptylayout);
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // A pull to refresh goes back to page 1, puts every filter back on "all", and reloads both
        // the books and the filter lists.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    // Set before requestBooks so that showBooks replaces the list instead of
                    // appending to it.
                    AddBookFragment.this.pageIndex = 1;
                    resetFilterTabs();
                    requestBooks(false);
                    loadFilters();
                } else {
                    showError(SPUtils.getApp().getString(R.string.network_not_available));
                }
            }
        });
        // Load more asks for the current pageIndex, which the last showBooks already moved
        // forward.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    requestBooks(true);
                } else {
                    showError(SPUtils.getApp().getString(R.string.network_not_available));
                }
            }
        });

        bookRecyclerView = contentView.findViewById(R.id.rv_booklist);
        // 去除更新动画
        ((SimpleItemAnimator) bookRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        bookRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        bookAdapter = new AddBookAdapter(null, false);
        bookRecyclerView.setAdapter(bookAdapter);
        bookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only Book items toggle; other item types are ignored.
                if (adapter.getData().get(position) instanceof Book) {
                    // toggleCheck returns the book with its new state, and selectedBooks follows
                    // it: checked books are added and unchecked ones removed.
                    Book book = bookAdapter.toggleCheck(position);
                    if (book.isCheck()) {
                        selectedBooks.add(book);
                    } else {
                        if (selectedBooks.indexOf(book) != -1) {
                            selectedBooks.remove(book);
                        }
                    }
                }
            }
        });
        // Returning true consumes the long press, which does nothing else.
        bookAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                return true;
            }
        });
    }

    /**
     * When online, loads the page; when offline, shows a toast, shows the retry error view only if
     * the grid is empty, and stops the refresh spinner.
     */
    private void requestBooks(boolean loadMore) {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            loadBooks(loadMore);
        } else {
            showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
            if (bookAdapter.getData().isEmpty()) {
                emptyLayout.setErrorImage(R.drawable.empty_no_net);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry does what pull-to-refresh does, except that the filter tabs are
                        // not reset.
                        AddBookFragment.this.pageIndex = 1;
                        requestBooks(false);
                        loadFilters();
                    }
                });
                emptyLayout.setErrorText("当前网络不可用哦～");
                emptyLayout.setRetryText("立即重试");
                emptyLayout.showError();
            }
            // 禁止上拉加载更多
            refreshLayout.setEnableLoadMore(false);
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(false);
            }
        }
    }

    /**
     * 按筛选条件从第一页重新加载课本
     */
    private void reloadBooksByFilter() {
        // Offline, only a toast is shown; the new filter selection is kept, but the list still
        // shows books for the old one.
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (presenter != null) {
                pageIndex = 1;
                refreshLayout.setEnableLoadMore(true);
                // Clears the no-more-data footer left by the last page of the previous filter.
                refreshLayout.resetNoMoreData();
                String bookEdition = getCheckedPublishingId();
                String gradeId = getCheckedGradeId();
                String subjectId = getCheckedSubjectId();
                presenter.loadBooksByFilter(false, pageIndex, bookEdition, gradeId, subjectId);
            }
        } else {
            showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
        }
    }


    /**
     * Initial tab labels; they use the same text as the "all" entries, so resetting a tab shows
     * the same label.
     */
    private final String[] filterTitles = new String[]{"全部年级", "全部学科", "全部版本"};

    /**
     * Asks for the saved filters first, then for a refresh.
     */
    private void loadFilters() {
        if (presenter != null) {
            presenter.loadSavedFilters();
            presenter.refreshFilters();
        }
    }

    public AddBookFragment() {

    }

    public static AddBookFragment newInstance() {
        return new AddBookFragment();
    }

    @Override
    public void showRecommendedBooksError(String message) {
        // A failed recommendation does not stop the screen; it still loads the filtered books for
        // the current page.
        loadBooks(false);
    }

    /**
     * pageIndex only advances in showBooks, so after a failed request it still points at the page
     * that failed and the next load-more asks for that page again.
     */
    @Override
    public void showBooksError(String msg) {
        // The empty view replaces the grid only when nothing is shown; with books already listed,
        // only the toast appears.
        if (bookAdapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_login);
            emptyLayout.setEmptyText(msg);
            emptyLayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        }
        showShortToast(msg);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showBookState(boolean loadMore, boolean noMoreData, String emptyText) {
        if (noMoreData) {
            if (loadMore && !bookAdapter.getData().isEmpty()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                emptyLayout.setEmptyImage(R.drawable.empty_no_login);
                emptyLayout.setEmptyText(emptyText);
                emptyLayout.showEmpty();
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        } else {
            emptyLayout.showContent();
            refreshLayout.setEnableLoadMore(true);
        }
    }

    @Override
    public void showData(BookListContract.Presenter presenter) {
        // Replaces the presenter created in onCreate.
        this.presenter = presenter;
    }

    @Override
    public void showError(String errorMsg) {
        // Shows the message and stops both spinners, marking them as failed.
        showShortToast(errorMsg);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showRecommendedBooks(List<Book> books) {
        if (bookAdapter != null) {
            bookAdapter.setNewData(books);
        }
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            loadBooks(false);
        } else {
            if (bookAdapter != null && bookAdapter.getData().isEmpty()) {
                emptyLayout.setErrorImage(R.drawable.empty_no_net);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This retry reloads only the books, not the filter lists.
                        loadBooks(false);
                    }
                });
                emptyLayout.setErrorText("当前网络不可用哦～");
                emptyLayout.setRetryText("立即重试");
                emptyLayout.showError();
            }
        }
    }

    @Override
    public void showFiltersError(String errorMsg) {

    }

    @Override
    public void showBookEmpty() {
        // Goes back to the normal page request, which includes the network check.
        requestBooks(false);
    }

    /**
     * Does nothing before initViews or when the menu is already closed.
     */
    public void dismissDropDownMenu() {
        if (dropDownMenu != null && dropDownMenu.isOpen()) {
            dropDownMenu.closeMenu();
        }
    }

    @Override
    public void showBookFilters(List<FilterModel> filters) {
        gradeFilters.clear();
        subjectFilters.clear();
        publishingFilters.clear();
        if (filters == null || filters.isEmpty()) return;
        for (FilterModel f : filters) {
            if (f.getType().equals("grade")) {
                gradeFilters.add(f);
            } else if (f.getType().equals("subject")) {
                subjectFilters.add(f);
            } else if (f.getType().equals("publishing")) {
                publishingFilters.add(f);
            }
        }
        // Each list gets a checked "all" entry at index 0 with id "", so getChecked*Id returns ""
        // until another entry is selected.
        FilterModel allGrade = new FilterModel();
        allGrade.setCheck(true);
        allGrade.setId("");
        allGrade.setName("全部年级");
        allGrade.setShortName("全部年级");
        gradeFilters.add(0, allGrade);

        FilterModel allSubject = new FilterModel();
        allSubject.setCheck(true);
        allSubject.setId("");
        allSubject.setName("全部学科");
        allSubject.setShortName("全部学科");
        subjectFilters.add(0, allSubject);

        FilterModel allEdition = new FilterModel();
        allEdition.setCheck(true);
        allEdition.setId("");
        allEdition.setName("全部版本");
        allEdition.setShortName("全部版本");
        publishingFilters.add(0, allEdition);

        gradeAdapter.setNewData(gradeFilters);
        subjectAdapter.setNewData(subjectFilters);
        publishingAdapter.setNewData(publishingFilters);
    }

    @Override
    public void showBookCount(long count) {
        if (count > 0) {
            if (getActivity() != null) {
                EventBus.getDefault().post(new CourseEvent());
                getActivity().onBackPressed();
            }
        } else {
            showShortToast("添加课本失败");
        }
    }

    @Override
    public void showBooks(List<Book> books) {
        if (bookAdapter != null) {
            if (pageIndex == 1) {
                bookAdapter.setNewData(books);
            } else {
                if (books.isEmpty()) {
                    // An empty later page shows the no-more footer; pageIndex still advances
                    // below.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    bookAdapter.addData(books);
                    refreshLayout.setEnableLoadMore(true);
                }
            }
            pageIndex++;
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run at this point, so the views the callbacks use exist before
        // the requests start.
        pageIndex = 1;
        startPresenter();
        loadFilters();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            if (bookAdapter != null) {
                bookAdapter.clearChecked();
                // Cleared together, so the checked items in the adapter and selectedBooks stay
                // matched.
                selectedBooks.clear();
            }
        } else if (id == R.id.tv_confirm) {
            if (selectedBooks.isEmpty()) {
                showShortToast("请选择书本");
                return;
            }
            if (presenter != null) {
                presenter.saveBooks(selectedBooks);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before onCreateView, so the listeners built there can reach it.
        presenter = new BookManagePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_book, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Tells the presenter to hide any loading it shows when the fragment is destroyed.
            presenter.hideLoading();
        }
    }

    @Override
    public void showEmpty(boolean empty) {

    }

    public boolean isDropDownMenuShowing() {
        // Returns false before the views exist.
        if (dropDownMenu != null) {
            return dropDownMenu.isOpen();
        }
        return false;
    }

    @Override
    public void setRefreshing(boolean noMoreData) {
        if (noMoreData) {
            if (bookAdapter.getData().isEmpty()) {
                emptyLayout.setEmptyImage(R.drawable.empty_no_login);
                emptyLayout.setEmptyText("书本列表为空");
                emptyLayout.showEmpty();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        } else {
            emptyLayout.showContent();
            refreshLayout.setEnableLoadMore(true);
        }
    }
}
