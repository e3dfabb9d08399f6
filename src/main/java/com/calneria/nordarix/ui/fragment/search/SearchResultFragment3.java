/*
 * Shows search results for one keyword as tabs, two or three depending on
 * AppConstants.CURRENT_MODE, each a child search fragment that the ViewPager2 hosts. Page loads
 * are sent to whichever child is showing, and tab changes are reported to the host activity. The
 * fragment also keeps its own paged result list, and it receives collect, book and download-link
 * callbacks from the object passed to setPresenter. A textbook download saves a zip under the
 * app's files directory, unpacks it into a "nordaRix" folder and posts progress as TitledUrlEvent
 * on EventBus, which onDownloadEvent turns into progress on list rows. Collect changes are
 * re-posted as BookInfoEvent so every registered instance, this one included, updates its rows.
 */
package com.calneria.nordarix.ui.fragment.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.BookInfoEvent;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SearchResultModel;
import com.calneria.nordarix.ui.adapter.PagerFragmentAdapter;
import com.calneria.nordarix.ui.adapter.SearchResultAdapter;
import com.nordarix.ui.presenter.BookPresenter4;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.EmptyLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import contract.BookSearchContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipUtil;

public class SearchResultFragment3 extends MessageFragment implements BookSearchContract.Presenter{
    /**
     * Implemented by the host activity. onAttach stores it only when the context implements it, so
     * otherwise tab and share callbacks are dropped.
     */
    public interface OnSearchResultListener {
        void onResultClicked(SearchResultModel result);
        /**
         * Receives "book", "video" or "audio", chosen from the tab position in onPageSelected.
         */
        void onTabTypeSelected(String tabType);
    }

    /**
     * The same two keys are used for the arguments bundle and for saved instance state, so
     * onCreate can read either source the same way.
     */
    private static final String KEY_WORD_ARG = "argument_key_word";
    private static final String TAB_TYPE_ARG = "argument_search_tab_type";
    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;
    private SearchResultAdapter searchResultAdapter;
    private OnSearchResultListener listener;
    private String keyWord;
    private String tabType;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Page 1 replaces the list contents and any higher page appends to them. It is reset in
     * onActivityCreated and advanced by load-more.
     */
    private int pageNumber = 1;
    private BookSearchContract.View2 presenter;
    private PagerFragmentAdapter pagerAdapter;
    /**
     * Records the item last passed to toggleCollect from a collect click.
     */
    private SearchResultModel currentModel;

    /**
     * 收藏/取消收藏
     */
    private void toggleCollect(SearchResultModel result) {

        // A non-zero collect value means the item is already collected, so the request asks to
        // remove it (false), while zero asks to add it (true).
        if(result.getType().equals("video")) {
            if(result.getCollect()!=0) {
                if(presenter!=null){
                    presenter.collectVideo(result.getId(), false);
                }
            }
            else {
                if(presenter!=null){
                    presenter.collectVideo(result.getId(), true);
                }
            }
        }
        else if(result.getType().equals("book")) {
            // Book ids have the form "publishingId_bookId", so "12_345" gives publishingId "12"
            // and bookId "345". Ids like "12345" or "1_2_3" split into 1 or 3 parts and are
            // ignored, as is "12_", because split drops trailing empty strings and leaves one
            // part.
            String id = result.getId();
            if(TextUtils.isEmpty(id)) return;
            if(id.split("_").length!=2) return;

            String[] split = id.split("_");
            String publishingId = split[0];
            String bookId = split[1];
            if(result.getCollect()!=0) {
                if(presenter!=null){
                    presenter.collectBook(publishingId, bookId, false);
                }
            }
            else {
                if(presenter!=null){
                    presenter.collectBook(publishingId, bookId, true);
                }
            }
        }
    }





    /**
     * Keyword and tab type go into the arguments bundle so they survive recreation by the
     * framework, and onCreate reads them back.
     */
    public static SearchResultFragment3 newInstance(String keyWord, String tabType) {
        SearchResultFragment3 fragment = new SearchResultFragment3();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_WORD_ARG, keyWord);
        bundle.putString(TAB_TYPE_ARG, tabType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Relies on keyWord and tabType having been set in onCreate, because the child fragments are
     * built with keyWord and the starting tab comes from tabType.
     */
    private void initViews(View root) {

        tabLayout = root.findViewById(R.id.tablayout);
        viewPager = root.findViewById(R.id.viewpager);

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        // Tab order sets the positions: in mode 1, position 0 is video and 1 is audio; otherwise 0
        // is textbook, 1 video, 2 audio. onPageSelected and the initial-selection block below both
        // depend on this order.
        if (AppConstants.CURRENT_MODE == 1) {
            fragments.add(VideoSearchFragment.newInstance(keyWord));

            fragments.add(SearchResultFragment.newInstance(keyWord));


            titles.add(getString(R.string.main_tab_name_video));
            titles.add(getString(R.string.main_tab_name_listener));
        }

        else {
            fragments.add(TextbookSearchFragment.newInstance(keyWord));
            fragments.add(VideoSearchFragment.newInstance(keyWord));
            fragments.add(SearchResultFragment.newInstance(keyWord));

            titles.add("课本");
            titles.add(getString(R.string.main_tab_name_video));
            titles.add(getString(R.string.main_tab_name_listener));
        }

        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        pagerAdapter = new PagerFragmentAdapter(getActivity(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Labels each tab by position from titles, which is filled in the same order as fragments,
        // so both lists must stay the same length.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(titles.get(position));
            }
        }).attach();

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if(listener!=null){
                    if(AppConstants.CURRENT_MODE==1) {
                        if(position==0) listener.onTabTypeSelected("video");
                        else if(position==1) listener.onTabTypeSelected("audio");
                    }
                    else {
                        if(position==0) listener.onTabTypeSelected("book");
                        else if(position==1) listener.onTabTypeSelected("video");
                        else if(position==2) listener.onTabTypeSelected("audio");
                    }
                }
            }
        });

        // Opens on the tab named by tabType. A null or unrecognised value leaves the pager on
        // position 0.
        if(AppConstants.CURRENT_MODE==1) {
            if(TextUtils.equals(tabType, "video")) {
                viewPager.setCurrentItem(0);
            }
            else if(TextUtils.equals(tabType, "audio")) {
                viewPager.setCurrentItem(1);
            }
        }
        else {
            if(TextUtils.equals(tabType, "book")) {
                viewPager.setCurrentItem(0);
            }
            else if(TextUtils.equals(tabType, "video")) {
                viewPager.setCurrentItem(1);
            }
            else if(TextUtils.equals(tabType, "audio")) {
                viewPager.setCurrentItem(2);
            }
        }


        emptyLayout = root.findViewById(R.id.emptylayout);
        refreshLayout = root.findViewById(R.id.refreshLayout);
        recyclerView = root.findViewById(R.id.rv_list);

        // Only pull-up load-more is enabled. There is no pull-to-refresh on this list.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // With a network, the page number is advanced before loading. Without one, the
                // spinner ends as failed and pageNumber is left unchanged.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    pageNumber++;
                    loadFragmentData(keyWord, false);
                } else {
                    showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
                    refreshlayout.finishLoadMore(false);
                }

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no data; rows arrive through showSearchResults.
        searchResultAdapter = new SearchResultAdapter(null, false);
        recyclerView.setAdapter(searchResultAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        searchResultAdapter.setListener(new SearchResultAdapter.OnSearchResultListener() {
            @Override
            public void onVideoClick(String key) {
                if(getActivity()!=null){
                    ActivityNavigator.startVideoCourseList(getActivity(), key);
                }
            }

            @Override
            public void onShareClick(SearchResultModel result) {
                if(listener!=null){
                    listener.onResultClicked(result);
                }
            }

            @Override
            public void onCollectClick(SearchResultModel result) {
                // A logged-out user is sent to login with request code 1000, which
                // onActivityResult handles. If the activity is gone, the check does not return and
                // the collect toggle still runs.
                if (!UserManager.getInstance().isLoggedIn()) {
                    // 跳转到登录界面
                    if (getActivity() != null) {
                        ActivityNavigator.startLoginForResult(getActivity(), 1000);
                        return;
                    }
                }

                currentModel = result;
                toggleCollect(result);
            }

            @Override
            public void onBookClick(String publishingAndBookId) {
                if(presenter!=null){
                    presenter.loadBook(publishingAndBookId);
                }
            }


        });
    }

    @Override
    public void requestAuthUrl(AuthUrl authUrl) {
        String publishingId = authUrl.getPublishingId();
        String bookId = authUrl.getBookId();
        // The two ids are joined with no separator, so "12" and "345" give "12345.zip" in the
        // app's files directory.
        String name = publishingId + bookId + ".zip";
        File zipFile = new File(SPUtils.getApp().getFilesDir(), name);
        // Rejects names that resolve outside the files directory, for example ids containing
        // "../", and reports failure with -1 without downloading.
        if (!isInsideDir(SPUtils.getApp().getFilesDir(), zipFile)) {
            EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
            return;
        }

        // Posting 0 at once makes a progress indicator appear on the row before the downloader
        // reports anything.
        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
        // Retries once on failure, reports progress up to 100 times, and saves to the checked zip
        // path.
        FileDownloader.getImpl().create(authUrl.getUrl())
                .setAutoRetryTimes(1)
                .setPath(zipFile.getAbsolutePath())
                .setCallbackProgressTimes(100)
                .setTag(authUrl.getUrl())
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        try {
                            // If the file is missing, the method returns before any event is
                            // posted or the book is recorded.
                            if (!zipFile.exists()) return;
                            File nordaRix = new File(SPUtils.getApp().getFilesDir().getAbsolutePath(), "nordaRix");
                            // mkdir creates only one level, which is enough because the files
                            // directory itself exists.
                            if (!nordaRix.exists()) nordaRix.mkdir();
                            // Entries whose path would land outside nordaRix map to null, and
                            // ZipUtil skips them, so only entries inside the folder are written.
                            ZipUtil.unpack(zipFile, nordaRix, new NameMapper() {
                                @Override
                                public String map(String entryName) {
                                    return isInsideDir(nordaRix, new File(nordaRix, entryName)) ? entryName : null;
                                }
                            });
                            // After a successful unpack the zip is deleted, so only the extracted
                            // files remain.
                            zipFile.delete();

                        } catch (Exception e) {
                            // Any exception while unpacking deletes the zip and reports failure.
                            // The return skips the 100 event and the database record.
                            zipFile.delete();
                            EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                            return;
                        }
                        // Success is posted before the book is recorded as downloaded in
                        // TextbookDao.
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 100));
                        TextbookDao.getInstance(SPUtils.getApp()).addDownloadedBook(publishingId, bookId);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                        showShortToast("下载出错了");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // Skips reports where more bytes arrived than the total. A negative
                        // totalBytes with any non-negative soFarBytes also returns here.
                        if (soFarBytes > totalBytes) return;

                        // Float division keeps the fraction: 512 of 2048 bytes gives 0.25 × 100 =
                        // 25. If both are 0, the result is NaN, which casts to 0. A full download
                        // gives 100, which onDownloadEvent treats as finished.
                        int progress = (int) (soFarBytes / (float) totalBytes * 100);

                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, progress));
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);

                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                    }
                }).start();

    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Requiring the separator
     * after the base stops a sibling such as "/x/files2/a" matching base "/x/files". An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Empties every child tab without reloading. It does nothing if called before initViews has
     * created the pager and adapter.
     */
    public void refreshTabFragments() {
        if(viewPager==null) return;
        if(pagerAdapter==null) return;

        List<Fragment> fragments = pagerAdapter.getFragments();
        if(fragments==null || fragments.isEmpty()) return;

        for (Fragment f: fragments) {
            if (f instanceof TextbookSearchFragment) {
                ((TextbookSearchFragment)f).clearAdapter();
            }
            else if (f instanceof VideoSearchFragment) {
                ((VideoSearchFragment)f).clearAdapter();
            }
            else if (f instanceof SearchResultFragment) {
                ((SearchResultFragment)f).clearData();
            }
        }

    }

    @Override
    public void showError(String error) {
        showShortToast(error);
    }

    @Override
    public void showProgress(boolean isShow) {

    }

    /**
     * Switches the empty layout to its loading state. It does nothing before the views exist.
     */
    public void hideEmptyLayout(){
        if(emptyLayout!=null) emptyLayout.showLoading();
    }

    @Override
    public void showSearchResults(List<SearchResultModel> books) {

        // An empty first page shows the no-results view, whose button opens feedback. An empty
        // later page marks the end of the data instead.
        if(books==null || books.isEmpty()) {
            if(pageNumber==1) {
                // emptyLayout is used without a null check, so results must not arrive before
                // initViews has run.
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
            }
            else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        else {
            emptyLayout.showContent();
            if(searchResultAdapter!=null) {
               // The first page replaces the adapter data; later pages are appended after the
               // existing rows.
               if(pageNumber==1) searchResultAdapter.setNewData(books);
               else searchResultAdapter.addData(books);
            }

        }

        // Always stops the load-more spinner, whichever branch ran.
        if(refreshLayout!=null) refreshLayout.finishLoadMore();
    }

    @Override
    public void showEmpty(boolean isEmpty) {

    }

    @Override
    public void openBook(Book book) {
        if(book!=null) ActivityNavigator.startBookShow(getActivity(), book);
    }

    @Override
    public void showSearchResultsError(String error) {
        // Only a first-page failure replaces the list with the error view. For later pages only
        // the spinner stops, and pageNumber stays at the failed page.
        if(pageNumber==1) {
            emptyLayout.setErrorImage(R.drawable.empty_search_no_data);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startFeedback(getActivity());
                }
            });
            emptyLayout.setErrorText(error);
            emptyLayout.setRetryText("去反馈");
            emptyLayout.showError();
        }

        if(refreshLayout!=null) refreshLayout.finishLoadMore();
    }

    @Override
    public void setPresenter(BookSearchContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setRefreshing(boolean refreshStatus) {

    }

    @Override
    public void showCollectVideoResult(String videoId, boolean collected, Boolean isSuccess) {
        if(isSuccess) {
            if(searchResultAdapter!=null) searchResultAdapter.setVideoCollect(videoId, collected);

            if(collected) {
                showShortToast("已收藏");
            }
            else {
                showShortToast("已取消收藏");
            }

            // This instance is registered too, so its own updateCollectEvent receives the event
            // and sets the same state again. Other registered fragments update their rows the same
            // way.
            BookInfoEvent event = new BookInfoEvent();
            event.setUrl("video");
            event.setAuthor(videoId);
            event.setDownloaded(collected);
            EventBus.getDefault().post(event);
        }
        else {
            if(collected) {
                showShortToast("收藏失败");
            }
            else showShortToast("取消收藏失败");
        }
    }

    @Override
    public void showCollectResult(String publishingId, String bookId, boolean collected, Boolean isSuccess) {
        if(isSuccess) {
            if(searchResultAdapter!=null) searchResultAdapter.setBookCollect(publishingId, bookId, collected);

            if(collected) {
                showShortToast("已收藏");
            }
            else {
                showShortToast("已取消收藏");
            }

            BookInfoEvent event = new BookInfoEvent();
            event.setUrl("book");
            event.setAuthor(publishingId + "_" + bookId);
            event.setDownloaded(collected);
            EventBus.getDefault().post(event);
        }
        else {
            if(collected) {
                showShortToast("收藏失败");
            }
            else showShortToast("取消收藏失败");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnSearchResultListener) {
            listener = (OnSearchResultListener) context;
        }
    }

    /**
     * Registers with EventBus once per instance, matched by the unregister in onDestroy. Saved
     * state, when present, takes precedence over the original arguments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // The presenter is built with this fragment as its argument. The object used for requests
        // is the one passed to setPresenter.
        new BookPresenter4(this);

        if (savedInstanceState == null) {
            if (getArguments() != null) {
                keyWord = getArguments().getString(KEY_WORD_ARG);
                tabType = getArguments().getString(TAB_TYPE_ARG);
            }
        } else {
            keyWord = savedInstanceState.getString(KEY_WORD_ARG);
            tabType = savedInstanceState.getString(TAB_TYPE_ARG);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_WORD_ARG, keyWord);
        outState.putString(TAB_TYPE_ARG, tabType);
    }

    /**
     * The inflated layout must contain every id that initViews looks up, since those views are
     * used without null checks.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_result, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts at page 1 and loads the tab that is showing once the view hierarchy exists.
        pageNumber = 1;
        loadFragmentData(keyWord, false);

    }

    /**
     * Forwards the load to the child fragment at the pager's current position. It returns early if
     * called before initViews, when pager or adapter is null.
     */
    public void loadFragmentData(String key, boolean isRefresh) {
        if(viewPager==null) return;
        if(pagerAdapter==null) return;

        int currentItem = viewPager.getCurrentItem();

        List<Fragment> fragments = pagerAdapter.getFragments();
        if(fragments==null) return;
        Fragment f = fragments.get(currentItem);
        if (f instanceof TextbookSearchFragment) {
            ((TextbookSearchFragment)f).loadBooks(key, isRefresh);
        }
        else if (f instanceof VideoSearchFragment) {
            ((VideoSearchFragment)f).loadVideos(key, isRefresh);
        }
        else if (f instanceof SearchResultFragment) {
            ((SearchResultFragment)f).loadData(key, isRefresh);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    loadFragmentData(keyWord, false);
                    break;

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Asks the presenter to hide any loading indicator it still shows after the fragment is
        // gone.
        if(presenter!=null) presenter.hideLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(TitledUrlEvent event) {
        if(event==null) return;
        String title = event.getTitle();
        String url = event.getUrl();
        int index = event.getIndex();

        if(index<0) {
            if(searchResultAdapter!=null) {
                searchResultAdapter.removeProgress(title, url);
            }
        }
        else if(index<100) {
            if(searchResultAdapter!=null) {
                searchResultAdapter.setProgress(title, url, index);
            }

        }
        else {
            if(searchResultAdapter!=null) {
                searchResultAdapter.removeProgress(title, url);

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollectEvent(BookInfoEvent event) {
        if(event==null) return;
        String type = event.getUrl();
        String identifier = event.getAuthor();
        boolean collected = event.getDownloaded();

        // Events missing a type or identifier are ignored.
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(identifier)) return;

        if(type.equals("book")) {

            // Book identifiers must split into exactly two parts on "_", the same form produced by
            // showCollectResult.
            if(identifier.split("_").length==2) {
                String[] split = identifier.split("_");
                if(searchResultAdapter!=null) {
                    searchResultAdapter.setBookCollect(split[0], split[1], collected);
                }
            }

        }
        else if(type.equals("video")) {

            if(searchResultAdapter!=null) {
                searchResultAdapter.setVideoCollect(identifier, collected);
            }
        }

    }
}
