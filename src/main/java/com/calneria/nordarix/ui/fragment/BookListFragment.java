/*
 * Shows a three-column grid of books that can be narrowed by grade, subject and publishing options
 * picked from a three-tab drop-down menu, with pull-to-refresh and page-by-page load-more. The
 * fragment is the view side of BookFilterContract: onCreate builds a ShelfSearchPresenter around
 * it, the fragment asks it for filter options and book pages, and the presenter answers through
 * the overridden show* and setRefreshing methods. The page counter and the check flags in the
 * three filter lists decide what each book request asks for. EventBus events for download
 * progress, book changes, collect state and login update single grid items or trigger a reload;
 * the subscription runs from onCreate to onDestroy.
 */
package com.calneria.nordarix.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.BookChangedEvent;
import com.calneria.nordarix.event.BookInfoEvent;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FilterModel;
import com.calneria.nordarix.ui.adapter.BookListAdapter2;
import com.calneria.nordarix.ui.adapter.FilterGradeAdapter;
import com.calneria.nordarix.ui.adapter.FilterSubjectAdapter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.DropDownMenu;
import com.calneria.nordarix.widget.EmptyLayout;
import com.nordarix.ui.presenter.ShelfSearchPresenter;
import contract.BookFilterContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookListFragment extends MessageFragment implements BookFilterContract.Presenter {

    /**
     * These keys name both the creation arguments and the saved-state entries, so the preselected
     * filter ids survive recreation of the fragment.
     */
    public static final String ARG_PUBLISHING_ID = "Publishingid";
    public static final String ARG_SUBJECT_ID = "SubjectId";
    public static final String ARG_GRADE_ID = "GradeId";

    /**
     * Filter ids to preselect. showFilterOptions checks the matching options and then sets these
     * to empty strings, so they take effect only on the first filter load that carries them.
     */
    private String publishingId;
    private String subjectId;
    private String gradeId;

    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private BookListAdapter2 bookAdapter;
    /**
     * All filter, book and collect requests go through this object; onCreate creates it, and
     * setPresenter can replace it.
     */
    private BookFilterContract.View2 presenter;

    /**
     * One-based page of the book query: 1 makes showFilterBooks replace the grid, higher values
     * append. Refresh, a filter change and the offline retry reset it to 1; load-more raises it.
     */
    private int page = 1;

    private RecyclerView bookListView;

    /**
     * Set in onAttach only when the host context implements BookActionListener; otherwise book
     * taps and long presses are dropped.
     */
    private BookActionListener actionListener;

    private DropDownMenu dropDownMenu;
    private FilterGradeAdapter gradeAdapter;
    private FilterSubjectAdapter subjectAdapter;
    private FilterSubjectAdapter publishingAdapter;
    /**
     * Options for each tab. After a non-empty result, showFilterOptions puts an entry with an
     * empty id at index 0 of each list, and the getChecked* helpers read the check flags from
     * these lists.
     */
    private final List<FilterModel> gradeFilters = new ArrayList<>();
    private final List<FilterModel> subjectFilters = new ArrayList<>();
    private final List<FilterModel> publishingFilters = new ArrayList<>();
    /**
     * Initial tab titles in grade, subject, publishing order; this order matches filterViews and
     * the tab indexes 0, 1 and 2 passed to setTabTextAt.
     */
    private final String[] filterTitles = new String[]{"全部年级", "全部学科", "全部版本"};
    private final List<View> filterViews = new ArrayList<>();

    public BookListFragment() {
    }

    /**
     * The bundle is empty, so onCreate reads null for all three ids and no option is preselected.
     */
    public static BookListFragment newInstance() {
        BookListFragment fragment = new BookListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The parameters come in publishing, grade, subject order; each is stored under its own key,
     * so the order only matters to callers.
     */
    public static BookListFragment newInstance(String publishingId,String gradeId,String subjectId) {
        BookListFragment fragment = new BookListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PUBLISHING_ID, publishingId);
        args.putString(ARG_GRADE_ID, gradeId);
        args.putString(ARG_SUBJECT_ID, subjectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BookActionListener) {
            actionListener = (BookActionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the ids come from the arguments; after recreation the saved state
        // wins, and it holds the field values at save time, including the empty strings written
        // once showFilterOptions has applied them.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                publishingId = getArguments().getString(ARG_PUBLISHING_ID);
                subjectId = getArguments().getString(ARG_SUBJECT_ID);
                gradeId = getArguments().getString(ARG_GRADE_ID);
            }
        } else {
            publishingId = savedInstanceState.getString(ARG_PUBLISHING_ID);
            subjectId = savedInstanceState.getString(ARG_SUBJECT_ID);
            gradeId = savedInstanceState.getString(ARG_GRADE_ID);
        }

        // This registration is paired with the unregister in onDestroy. Events can arrive before
        // the view exists, which is why the handlers check bookAdapter for null.
        EventBus.getDefault().register(this);

        // The presenter gets this fragment as its view, so its results come back through the
        // overridden show* methods below.
        presenter=new ShelfSearchPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_list, container, false);
        // initViews has to run before any presenter callback arrives, because several callbacks
        // use emptyLayout, refreshLayout and bookAdapter without a null check.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both requests are sent here. If the books are requested before showFilterOptions has
        // filled the lists, every getChecked* helper returns an empty id.
        page = 1;
        loadFilters();
        loadBooksIfLogin();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the pending preselection ids so onCreate can restore them.
        outState.putString(ARG_PUBLISHING_ID, publishingId);
        outState.putString(ARG_SUBJECT_ID, subjectId);
        outState.putString(ARG_GRADE_ID, gradeId);
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(TitledUrlEvent event) {
        if (event == null) {
            return;
        }

        String title = event.getTitle();
        String url = event.getUrl();
        int value = event.getIndex();
        if (value < 0) {
            if (bookAdapter != null){
                bookAdapter.removeProgress(title, url);
            }
        } else if (value < 100) {
            if (bookAdapter != null){
                bookAdapter.updateProgress(title, url, value);
            }
        } else {
            if (bookAdapter != null){
                bookAdapter.removeProgress(title, url);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteBookEvent(BookChangedEvent event) {
        if (event == null) {
            return;
        }

        Book book = event.getBook();
        if (book != null) {
            updateBookItem(book);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCollectStatus(BookInfoEvent event) {
        if (event == null) {
            return;
        }

        // This event's fields are read under other names: the url carries the publishing id, the
        // name carries the book id and the downloaded flag carries the collect state. Both ids
        // must be non-empty, or the event is ignored.
        String publishingId = event.getUrl();
        String bookId = event.getName();
        boolean collected = event.getDownloaded();
        if (!TextUtils.isEmpty(publishingId) && !TextUtils.isEmpty(bookId)) {
            if (bookAdapter != null){
                bookAdapter.updateCollectState(publishingId, bookId, collected);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {
        if (event != null) {
            loadBooksIfLogin();
        }
    }

    /**
     * Implemented by the host activity to receive taps and long presses on books in the grid.
     */
    public interface BookActionListener {
        void onBookLongPress(Book book);

        void onBookClick(Book book);
    }



    /**
     * Builds the three filter panels from one layout, places the book content under the drop-down
     * menu, and wires option clicks, refresh, load-more and the book grid callbacks.
     */
    private void initViews(View rootView) {

        //筛选
        dropDownMenu =  rootView.findViewById(R.id.dropDownMenu);

        //年级筛选菜单
        View gradeView = LayoutInflater.from(context).inflate(R.layout.dropdown_menu_publishing,null);
        RecyclerView gradeRecyclerView = gradeView.findViewById(R.id.rv_publishing);
        // The grade panel gets 10dp of vertical padding and a three-column grid; the subject and
        // publishing panels are single-column lists.
        gradeRecyclerView.setPadding(0, DensityUtil.dip2px(10),0, DensityUtil.dip2px(10));
        gradeRecyclerView.setLayoutManager(new GridLayoutManager(context,3));
        gradeRecyclerView.setAdapter(gradeAdapter=new FilterGradeAdapter(null));
        gradeRecyclerView.setNestedScrollingEnabled(false);

        //学科筛选菜单
        View subjectView = LayoutInflater.from(context).inflate(R.layout.dropdown_menu_publishing,null);
        RecyclerView subjectRecyclerView = subjectView.findViewById(R.id.rv_publishing);
        subjectRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        subjectRecyclerView.setAdapter(subjectAdapter=new FilterSubjectAdapter(null));
        subjectRecyclerView.setNestedScrollingEnabled(false);

        //版本筛选菜单
        View publishingView = LayoutInflater.from(context).inflate(R.layout.dropdown_menu_publishing,null);
        RecyclerView publishingRecyclerView = publishingView.findViewById(R.id.rv_publishing);
        publishingRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        publishingRecyclerView.setAdapter(publishingAdapter=new FilterSubjectAdapter(null));
        publishingRecyclerView.setNestedScrollingEnabled(false);

        View contentView = LayoutInflater.from(context).inflate(R.layout.content_book_list2,null,false);

        // onCreateView can run again for the same fragment instance, and filterViews is a field,
        // so it is cleared first to keep exactly one panel per title.
        filterViews.clear();
        filterViews.add(gradeRecyclerView);
        filterViews.add(subjectRecyclerView);
        filterViews.add(publishingRecyclerView);

        // DropDownMenu pairs titles with panels by index, so the two lists must have the same
        // length and order.
        dropDownMenu.setup(Arrays.asList(filterTitles),filterViews,contentView);
        dropDownMenu.setOnTabClickLisener(tabText -> {
        });

        // Each option click marks that option, puts its short name on the tab, closes the menu and
        // reloads from page 1 using the checked ids of all three tabs.
        gradeAdapter.setOnItemClickListener((adapter, view, position) -> {
            FilterModel filterModel = (FilterModel) adapter.getData().get(position);

            gradeAdapter.selectPosition(position);
            dropDownMenu.setTabText(filterModel.getShortName());
            dropDownMenu.closeMenu();

            reloadWithFilters();
        });

        subjectAdapter.setOnItemClickListener((adapter, view, position) -> {
            FilterModel filterModel = (FilterModel) adapter.getData().get(position);

            subjectAdapter.selectPosition(position);
            dropDownMenu.setTabText(filterModel.getShortName());
            dropDownMenu.closeMenu();
            reloadWithFilters();
        });
        publishingAdapter.setOnItemClickListener((adapter, view, position) -> {
            FilterModel filterModel = (FilterModel) adapter.getData().get(position);

            publishingAdapter.selectPosition(position);
            dropDownMenu.setTabText(filterModel.getShortName());
            dropDownMenu.closeMenu();

            reloadWithFilters();
        });

        //书架区域
        emptyLayout =  contentView.findViewById(R.id.emptylayout);

        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // A refresh goes back to page 1 and resets every tab to its first option. resetFilterTabs
        // runs before loadBooks so that the request reads the reset selection; the filters are
        // then fetched again.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    page = 1;
                    resetFilterTabs();
                    loadBooks(false);
                    loadFilters();
                } else {
                    showError(SPUtils.getApp().getString(R.string.network_not_available));
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    // Incremented before the request. showFilterBooksError decrements it again if
                    // the request fails.
                    page++;
                    loadBooks(true);
                } else {
                    showError(SPUtils.getApp().getString(R.string.network_not_available));

                }
            }
        });

        bookListView =  contentView.findViewById(R.id.rv_booklist);
        ((SimpleItemAnimator) bookListView.getItemAnimator()).setSupportsChangeAnimations(false);
        bookListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        bookListView.setAdapter(bookAdapter = new BookListAdapter2(null, true));
        bookAdapter.setListener(new BookListAdapter2.OnBookActionListener() {
            @Override
            public void onItemClick(Book book, int position) {
                if (actionListener != null) {
                    actionListener.onBookClick(book);
                }
            }

            @Override
            public void onCollectClick(Book book, int position) {
                // The third argument is the requested new state, the opposite of the current one.
                toggleCollect(book.getPublishingId(), book.getBookId(), !book.isCollect());
            }
        });
        bookAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Returning true consumes the long press, so it is not also handled as a click.
                Book book = (Book) adapter.getData().get(position);
                if (actionListener != null) {
                    actionListener.onBookLongPress(book);
                }
                return true;
            }
        });
    }

    /**
     * Needs both network and a logged-in user. Without a user, a dialog offers login, which starts
     * with request code 1011; without network only a toast appears. The server's answer arrives in
     * showCollectResult.
     */
    private void toggleCollect(String publishingId, String bookId, boolean collect) {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (UserManager.getInstance().hasUser()) {
                if (presenter != null) {
                    presenter.collectBook(publishingId, bookId, collect);
                }
            } else {
                new TwoButtonDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("登录后才可以加入收藏夹哦！")
                        .setCancelButton("稍后登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setConfirmButton("去登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ActivityNavigator.startOauthLoginForResult(getActivity(), 1011);
                            }
                        })
                        .build().show();
            }
        } else {
            showShortToast(getResources().getString(R.string.network_not_available));
        }
    }

    /**
     * Online, this goes straight to requestBooks with the current page. Offline, it shows a toast,
     * shows a retry page only if the grid is empty, turns load-more off and finishes any refresh
     * as failed.
     */
    private void loadBooks(boolean isLoadMore) {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            requestBooks(isLoadMore);
        } else {
            showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
            if (bookAdapter.getData().isEmpty()) {
                emptyLayout.setErrorImage(R.drawable.empty_no_net);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The retry starts over: page 1, then books and filters are requested
                        // again.
                        page = 1;
                        loadBooks(false);
                        loadFilters();
                    }
                });
                emptyLayout.setErrorText("当前网络不可用哦～");
                emptyLayout.setRetryText("立即重试");
                emptyLayout.showError();
            }
            // Load-more stays disabled until a successful result turns it back on in showFilterBooksState,
            // showFilterBooks or setRefreshing.
            refreshLayout.setEnableLoadMore(false);
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(false);
            }
        }
    }

    /**
     * Selects index 0 in each adapter and copies its short name onto tab 0, 1 or 2; after
     * showFilterOptions, index 0 holds the entry with the empty id. A tab whose adapter has no
     * data keeps its current text.
     */
    private void resetFilterTabs() {
        if (dropDownMenu != null) {
            if (gradeAdapter != null) {
                List<FilterModel> models = gradeAdapter.getData();
                if (!models.isEmpty()) {
                    FilterModel first = models.get(0);
                    gradeAdapter.selectPosition(0);
                    dropDownMenu.setTabTextAt(0, first.getShortName());
                }
            }

            if (subjectAdapter != null) {
                List<FilterModel> models = subjectAdapter.getData();
                if (!models.isEmpty()) {
                    FilterModel first = models.get(0);
                    subjectAdapter.selectPosition(0);
                    dropDownMenu.setTabTextAt(1, first.getShortName());
                }
            }

            if (publishingAdapter != null) {
                List<FilterModel> models = publishingAdapter.getData();
                if (!models.isEmpty()) {
                    FilterModel first = models.get(0);
                    publishingAdapter.selectPosition(0);
                    dropDownMenu.setTabTextAt(2, first.getShortName());
                }
            }
        }
    }

    /**
     * Offline, the presenter's loadRecommendedBooks (local books) is used instead of a network request.
     */
    private void loadBooksIfLogin() {
        // Online, books are requested by filter; offline, the presenter's local list arrives
        // through showRecommendedBooks.
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            loadBooks(false);
        } else {
            loadWithoutNetwork();
        }
    }

    private void loadWithoutNetwork() {
        if (presenter != null) {
            presenter.loadRecommendedBooks();
        }
    }

    @Override
    public void requestFilter(String filter) {
        requestBooks(false);
    }

    /**
     * Uses the page field as it stands, so callers must set page first. The locals shadow the
     * preselection fields, which are not read here.
     */
    private void requestBooks(boolean isLoadMore) {
        if (presenter != null) {
            String gradeId = getCheckedGradeId();
            String publishingId = getCheckedPublishingId();
            String subjectId = getCheckedSubjectId();

            presenter.loadBooksByFilter(isLoadMore, page, publishingId, gradeId, subjectId);
        }
    }

    /**
     * Returns the id of the first checked option, or an empty string when the list is empty or
     * nothing is checked. Choosing the index-0 entry also gives an empty string, since its id is
     * empty. Example: [index-0 entry unchecked, option with id "7" checked] returns "7".
     */
    private String getCheckedGradeId() {
        String value = "";
        if (!gradeFilters.isEmpty()) {
            for (FilterModel filterModel : gradeFilters) {
                if (filterModel.isCheck()) {
                    value = filterModel.getId();
                    break;
                }
            }
        }
        return value;
    }

    private String getCheckedPublishingId() {
        String value = "";
        if (!publishingFilters.isEmpty()) {
            for (FilterModel filterModel : publishingFilters) {
                if (filterModel.isCheck()) {
                    value = filterModel.getId();
                    break;
                }
            }
        }
        return value;
    }

    private String getCheckedSubjectId() {
        String value = "";
        if (!subjectFilters.isEmpty()) {
            for (FilterModel filterModel : subjectFilters) {
                if (filterModel.isCheck()) {
                    value = filterModel.getId();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Online, the presenter fetches fresh options; offline, it loads the saved ones.
     */
    private void loadFilters() {
        if (presenter != null) {
            if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                presenter.refreshFilters();
            } else {
                presenter.loadSavedFilters();
            }
        }
    }

    @Override
    public void setPresenter(BookFilterContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showCollectResult(String publishingId, String bookId, boolean collected, Boolean success) {
        // success reports whether the server call succeeded. collected is the collect state that
        // was requested.
        if (success) {
            if (bookAdapter != null) {
                bookAdapter.updateCollectState(publishingId, bookId, collected);
            }
            if (collected) {
                showShortToast("已收藏，可至“我的”-“我的收藏”查看");
            } else {
                showShortToast("已取消收藏");
            }
            BookInfoEvent event = new BookInfoEvent();
            event.setUrl("book");
            // Example: publishing id "12" and book id "345" give "12_345".
            event.setAuthor(publishingId + "_" + bookId);
            event.setDownloaded(collected);
            EventBus.getDefault().post(event);
        } else {
            if (collected) {
                showShortToast("收藏失败");
            } else {
                showShortToast("取消收藏失败");
            }
        }
    }

    @Override
    public void showFilterBooksError(String errMessage) {
        if (bookAdapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_search_no_data);
            emptyLayout.setEmptyText(errMessage);
            emptyLayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        }
        showShortToast(errMessage);
        page--;
        if (page < 1) {
            page = 1;
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showFiltersError(String errMessage) {

    }

    @Override
    public void showProgress(boolean show) {
    }

    @Override
    public void showFilterBooksState(boolean isLoadMore, boolean isEmpty, String errMessage) {
        if (isEmpty) {
            if (isLoadMore && !bookAdapter.getData().isEmpty()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                emptyLayout.setEmptyImage(R.drawable.empty_search_no_data);
                emptyLayout.setEmptyText(errMessage);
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
    public void showError(String errMessage) {
        showShortToast(errMessage);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showRecommendedBooks(List<Book> books) {
        if (bookAdapter != null){
            bookAdapter.setNewData(books);
        }
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())){
            requestBooks(false);
        } else {
            if (bookAdapter != null && bookAdapter.getData().isEmpty()){
                emptyLayout.setErrorImage(R.drawable.empty_no_net);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestBooks(false);
                    }
                });
                emptyLayout.setErrorText("当前网络不可用哦～");
                emptyLayout.setRetryText("立即重试");
                emptyLayout.showError();
            }
        }
    }

    @Override
    public void showFilterOptions(List<FilterModel> filterModels) {
        gradeFilters.clear();
        subjectFilters.clear();
        publishingFilters.clear();

        if (filterModels != null && !filterModels.isEmpty()) {
            for (FilterModel filterModel : filterModels) {
                // getType must not be null here, because equals is called on it.
                if (filterModel.getType().equals("grade")) {
                    gradeFilters.add(filterModel);
                } else if (filterModel.getType().equals("subject")) {
                    subjectFilters.add(filterModel);
                } else if (filterModel.getType().equals("publishing")) {
                    publishingFilters.add(filterModel);
                }
            }

            FilterModel gradeModel = new FilterModel();
            gradeModel.setId("");
            gradeModel.setName("全部年级");
            gradeModel.setShortName("全部年级");
            // Example: gradeId "7" checks the grade option whose id is "7", puts its short name on
            // tab 0 and leaves the index-0 entry unchecked. If no option matches, nothing in the
            // list is checked, tab 0 keeps its text, and getCheckedGradeId returns an empty
            // string.
            if (!TextUtils.isEmpty(gradeId)) {
                for (FilterModel one : gradeFilters) {
                    if (one.getId().equals(gradeId)) {
                        one.setCheck(true);
                        dropDownMenu.setTabTextAt(0,one.getShortName());
                        break;
                    }
                }
            } else {
                gradeModel.setCheck(true);
                dropDownMenu.setTabTextAt(0,gradeModel.getShortName());
            }
            gradeFilters.add(0, gradeModel);

            FilterModel subjectModel = new FilterModel();
            subjectModel.setId("");
            subjectModel.setName("全部学科");
            subjectModel.setShortName("全部学科");
            if (!TextUtils.isEmpty(subjectId)) {
                for (FilterModel one : subjectFilters) {
                    if (one.getId().equals(subjectId)) {
                        one.setCheck(true);
                        dropDownMenu.setTabTextAt(1,one.getShortName());
                        break;
                    }
                }
            } else {
                subjectModel.setCheck(true);
                dropDownMenu.setTabTextAt(1,subjectModel.getShortName());
            }
            subjectFilters.add(0, subjectModel);

            FilterModel publishingModel = new FilterModel();
            publishingModel.setId("");
            publishingModel.setName("全部版本");
            publishingModel.setShortName("全部版本");
            if (!TextUtils.isEmpty(publishingId)) {
                for (FilterModel one : publishingFilters) {
                    if (one.getId().equals(publishingId)) {
                        one.setCheck(true);
                        dropDownMenu.setTabTextAt(2,one.getShortName());
                        break;
                    }
                }
            } else {
                publishingModel.setCheck(true);
                dropDownMenu.setTabTextAt(2,publishingModel.getShortName());
            }
            publishingFilters.add(0, publishingModel);

            // Each adapter is given the same list that the getChecked* helpers read.
            gradeAdapter.setNewData(gradeFilters);
            subjectAdapter.setNewData(subjectFilters);
            publishingAdapter.setNewData(publishingFilters);

            //当筛选参数不为空时然后页面重新加载一次
            if (!TextUtils.isEmpty(gradeId) ||
                    !TextUtils.isEmpty(subjectId) ||
                    !TextUtils.isEmpty(publishingId)) {
                // Clearing the preselection makes it apply once, so later calls, such as the one
                // after a pull-to-refresh, check the index-0 entries instead.
                if (!TextUtils.isEmpty(gradeId)) {
                    gradeId = "";
                }
                if (!TextUtils.isEmpty(subjectId)) {
                    subjectId = "";
                }
                if (!TextUtils.isEmpty(publishingId)) {
                    publishingId = "";
                }

                // Reloads the books once with the preselected ids now checked, starting from page
                // 1.
                reloadWithFilters();
            }
        }
    }

    @Override
    public void showFilterBooks(List<Book> books) {
        if (bookAdapter != null) {
            if (page == 1) {
                bookAdapter.setNewData(books);
            } else {
                if (books.isEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    bookAdapter.addData(books);
                    refreshLayout.setEnableLoadMore(true);
                }
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    }

    @Override
    public void showEmpty(boolean firstPage) {

    }

    /**
     * Does nothing when the view hasn't been created yet or the menu is already closed.
     */
    public void closeMenu() {
        if (dropDownMenu != null && dropDownMenu.isOpen()) {
            dropDownMenu.closeMenu();
        }
    }

    public void closeMenu2() {
        if (dropDownMenu != null && dropDownMenu.isOpen()) {
            dropDownMenu.closeMenu();
        }
    }

    /**
     * Returns false before the view exists.
     */
    public boolean isMenuShowing2() {
        if (dropDownMenu != null) {
            return dropDownMenu.isOpen();
        }
        return false;
    }

    public boolean isMenuShowing() {
        if (dropDownMenu != null) {
            return dropDownMenu.isOpen();
        }
        return false;
    }

    @Override
    public void resetFilter() {
        loadBooks(false);
    }

    /**
     * Starts paging over from page 1, turning load-more back on and clearing the no-more-data
     * state so later pages can load. Offline, it only shows a toast and leaves page and the footer
     * as they are.
     */
    private void reloadWithFilters() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())){
            if (presenter != null) {
                page = 1;
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.resetNoMoreData();

                String gradeId = getCheckedGradeId();
                String publishingId = getCheckedPublishingId();
                String subjectId = getCheckedSubjectId();

                presenter.loadBooksByFilter(false, page, publishingId, gradeId, subjectId);
            }
        } else {
            showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
        }
    }

    @Override
    public void setRefreshing(boolean noData) {
        // When noData is true, this is treated as a result with no books: the empty page if
        // nothing is listed, otherwise the end of the list.
        if (noData) {
            // The empty page here uses its own image and text, which differ from those used for
            // filter results.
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
            // A call with books turns load-more back on, which undoes the disable made by
            // loadBooks when offline.
            emptyLayout.showContent();
            refreshLayout.setEnableLoadMore(true);
        }
    }

    /**
     * Only redraws the item; indexOf compares with Book.equals, and a book that is not found is
     * ignored.
     */
    private void updateBookItem(Book book) {
        if (bookAdapter != null) {
            List<Book> data = bookAdapter.getData();
            if (!data.isEmpty()) {
                int position = data.indexOf(book);
                if (position != -1) {
                    bookAdapter.notifyItemChanged(position);
                }
            }
        }
    }
}
