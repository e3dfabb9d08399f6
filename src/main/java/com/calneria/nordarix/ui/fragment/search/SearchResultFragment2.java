/*
 * Shows paged search results for one keyword and lets the user collect videos and books, open
 * books and download book archives. The keyword is read in onCreate, onActivityCreated asks the
 * presenter for page 1, and load-more asks for each later page; showSearchResults or
 * showSearchResultsError then fill the list or the empty view. Collect clicks go to the presenter,
 * and its answers update the adapter and are broadcast as BookInfoEvent, which updateCollectEvent
 * also receives from other senders. requestAuthUrl downloads and unpacks a book archive, posting
 * TitledUrlEvent values that onDownloadEvent turns into progress on the matching adapter item.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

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
import com.calneria.nordarix.ui.adapter.SearchResultAdapter;
import com.nordarix.ui.presenter.BookPresenter4;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.EmptyLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

import contract.BookSearchContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Acts as the view side of the search flow: the presenter answers through the show and open
 * methods, and this class calls the presenter only after setPresenter has stored one, checking it
 * for null on each use.
 */
@Deprecated
public class SearchResultFragment2 extends MessageFragment implements BookSearchContract.Presenter {

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {
    }

    /**
     * Implemented by the host activity to receive share clicks; onAttach picks it up when the host
     * implements it.
     */
    public interface OnSearchResultListener {
        void onSearchResultClick(SearchResultModel book);
    }

    private static final String KEY_WORD = "argument_key_word";

    private RecyclerView recyclerView;
    private EmptyLayout emptyLayout;
    private SearchResultAdapter adapter;
    private OnSearchResultListener listener;

    /**
     * Filled only by setPresenter and null until then, which is why every call through it is
     * guarded.
     */
    private BookSearchContract.View2 presenter;

    /**
     * One-based page of the current search. Load-more raises it before the request, a failed later
     * page lowers it again, and page 1 decides between replacing the list and appending to it.
     */
    private int page = 1;
    private SmartRefreshLayout refreshLayout;
    /**
     * Restored from the arguments or the saved state in onCreate and written back in
     * onSaveInstanceState under the same key.
     */
    private String keyWord;

    /**
     * Last item whose collect button was clicked by a signed-in user.
     */
    private SearchResultModel currentModel;

    public SearchResultFragment2() {
    }


    /**
     * Inverts the item's collect state: a non-zero getCollect asks the presenter to uncollect
     * (false), zero asks it to collect (true). Types other than video and book are ignored. The
     * adapter is not touched here; it changes only when showCollectVideoResult or
     * showCollectResult reports success.
     */
    private void toggleCollect(SearchResultModel currentModel) {
        if (currentModel.getType().equals("video")) {
            if (currentModel.getCollect() != 0) {
                if (presenter != null) {
                    presenter.collectVideo(currentModel.getId(), false);
                }
            } else if (presenter != null) {
                presenter.collectVideo(currentModel.getId(), true);
            }
        } else if (currentModel.getType().equals("book")) {
            String text = currentModel.getId();
            if (!TextUtils.isEmpty(text)) {
                // Book ids have the form "publishingId_bookId". Any other number of parts leaves
                // the click without effect. The same format is built in showCollectResult and split
                // again in updateCollectEvent.
                String[] arr = text.split("_");
                if (arr.length == 2) {
                    String publishingId = arr[0];
                    String bookId = arr[1];
                    if (currentModel.getCollect() != 0) {
                        if (presenter != null) {
                            presenter.collectBook(publishingId, bookId, false);
                        }
                    } else if (presenter != null) {
                        presenter.collectBook(publishingId, bookId, true);
                    }
                }
            }
        }
    }

    /**
     * The keyword travels in the arguments under KEY_WORD, which onCreate reads when there is no
     * saved state.
     */
    public static SearchResultFragment2 newInstance(String word) {
        SearchResultFragment2 fragment = new SearchResultFragment2();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_WORD, word);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView(View view) {
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.rv_list);

        // Pull-to-refresh is off; only load-more at the bottom requests data.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Without a network the page number is left unchanged, so the next attempt asks
                // for the same page.
                if (NetworkUtils.isNetworkConnected(SPUtils.getApp())) {
                    page++;
                    loadData(keyWord, false);
                } else {
                    showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new SearchResultAdapter(null, false);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter.setListener(new SearchResultAdapter.OnSearchResultListener() {
            @Override
            public void onCollectClick(SearchResultModel book) {
                // Without a signed-in user the click starts login with request code 1000, the code
                // onActivityResult checks. The clicked item is not stored on this path.
                if (!UserManager.getInstance().hasUser() && getActivity() != null) {
                    ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
                } else {
                    currentModel = book;
                    toggleCollect(currentModel);
                }
            }

            @Override
            public void onBookClick(String bookId) {
                if (presenter != null) {
                    presenter.loadBook(bookId);
                }
            }

            @Override
            public void onShareClick(SearchResultModel book) {
                // Share clicks reach the host only when it implements OnSearchResultListener.
                if (listener != null) {
                    listener.onSearchResultClick(book);
                }
            }

            @Override
            public void onVideoClick(String videoId) {
                if (getActivity() != null) {
                    ActivityNavigator.startVideoCourseList(getActivity(), videoId);
                }
            }
        });

    }

    @Override
    public void showSearchResultsError(String msg) {
        // The error view is only for the first page. On later pages the existing list stays, the
        // page number goes back to the failed page and the load-more spinner is finished.
        if (page == 1) {
            emptyLayout.setErrorImage(R.drawable.empty_search_no_data);
            // The retry button of the error view opens the feedback screen instead of repeating
            // the search.
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转反馈页面
                    ActivityNavigator.startFeedback(getActivity());
                }
            });
            emptyLayout.setErrorText(msg);
            emptyLayout.setRetryText("去反馈");
            emptyLayout.showError();
        } else {
            page--;
        }
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void requestAuthUrl(final AuthUrl authUrl) {
        final String publishingId = authUrl.getPublishingId();
        final String bookId = authUrl.getBookId();
        // Both ids are joined without a separator, so publishing id "12" and book id "345" give
        // "12345.zip".
        final String fileName = publishingId + bookId + ".zip";
        final File filesDir = SPUtils.getApp().getFilesDir();
        final File downloadFile = new File(filesDir, fileName);
        // Ids that make the path resolve outside the files directory, for example through "..",
        // stop the download before any event is posted.
        if (!isInsideDir(filesDir, downloadFile)) {
            showShortToast("下载出错了");
            return;
        }

        // Posting 0 before the download starts lets the list show progress for this book at once.
        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));

        // The URL also serves as the task tag; one automatic retry is allowed and progress
        // callbacks are limited to about 100 for the whole download.
        FileDownloader.getImpl().create(authUrl.getUrl())
                .setAutoRetryTimes(1)
                .setPath(downloadFile.getAbsolutePath())
                .setCallbackProgressTimes(100)
                .setTag(authUrl.getUrl())
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // A negative total makes any non-negative soFarBytes larger, so nothing is
                        // posted while the size is unknown.
                        if (soFarBytes > totalBytes) {
                            return;
                        }
                        // The percentage is truncated: 512 of 2048 bytes gives 0.25 * 100 = 25.
                        // When soFarBytes equals totalBytes it gives 100, which onDownloadEvent
                        // treats as finished.
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, (int) (1.0f * soFarBytes / totalBytes * 100)));
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // -1 makes onDownloadEvent remove the progress display for this book.
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                        showShortToast("下载出错了");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Pausing posts nothing, so the item keeps its last progress value.
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                    }

                    @Override
                    protected void completed(final BaseDownloadTask task) {
                        super.completed(task);
                        try {
                            // If the file is missing no event is posted, and the item keeps its
                            // last progress value.
                            if (!downloadFile.exists()) {
                                return;
                            }
                            // Archives are unpacked into the nordaRix folder inside the app files
                            // directory; a single mkdir is enough because that directory is its
                            // only parent.
                            File textbookDir = new File(SPUtils.getApp().getFilesDir().getAbsolutePath(), "nordaRix");
                            if (!textbookDir.exists()) {
                                textbookDir.mkdir();
                            }
                            // The zip is deleted both after c1 returns and after it throws. The
                            // 100 event and the database mark follow only when it returns.
                            ZipUtil.unpack(downloadFile, textbookDir);
                            downloadFile.delete();
                        } catch (Exception e) {
                            downloadFile.delete();
                            EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                            showShortToast("下载出错了");
                            return;
                        }
                        // 100 is the completion signal; onDownloadEvent removes the progress
                        // display, and the database mark records the book as stored on the device.
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 100));
                        //更新数据库状态,表示该本书已经下载到本地
                        TextbookDao.getInstance(SPUtils.getApp()).markBookDownloaded(publishingId, bookId);
                    }
                }).start();
    }

    /**
     * Compares canonical paths, so "." and ".." segments and links are resolved before the check.
     * An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The separator is appended so a sibling such as "files2/x" does not pass as being
            // under "files", and the directory itself does not count as inside.
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void showError(String errorMsg) {
        showShortToast(errorMsg);
    }

    @Override
    public void setPresenter(BookSearchContract.View2 presenter) {
        // The only place the presenter field is set; until it runs, loadData and the click
        // handlers do nothing.
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean show) {
    }

    @Override
    public void openBook(Book book) {
        // A null book is ignored and nothing opens.
        if (book != null) {
            ActivityNavigator.startBookShow(getActivity(), book);
        }
    }

    @Override
    public void showCollectVideoResult(String videoId, boolean collect, Boolean success) {
        // Only on success is the adapter changed and the new state
        // broadcast.
        if (success) {
            if (adapter != null) {
                adapter.setVideoCollect(videoId, collect);
            }
            if (collect) {
                showShortToast("已收藏");
            } else {
                showShortToast("已取消收藏");
            }
            //广播收藏状态变化
            BookInfoEvent event = new BookInfoEvent();
            // The event carries the kind ("video") in its url field, the id in its author field
            // and the collect flag in its downloaded field; updateCollectEvent reads them back the
            // same way.
            event.setUrl("video");
            event.setAuthor(videoId);
            event.setDownloaded(collect);
            // This fragment is registered too, so it receives its own event and sets the same
            // state on the adapter a second time.
            EventBus.getDefault().post(event);
        } else {
            if (collect) {
                showShortToast("收藏失败");
            } else {
                showShortToast("取消收藏失败");
            }
        }
    }

    @Override
    public void showCollectResult(String publishingId, String bookId, boolean collect, Boolean success) {
        if (success) {
            if (adapter != null) {
                adapter.setBookCollect(publishingId, bookId, collect);
            }
            if (collect) {
                showShortToast("已收藏");
            } else {
                showShortToast("已取消收藏");
            }
            //广播收藏状态变化
            BookInfoEvent event = new BookInfoEvent();
            event.setUrl("book");
            // The id is rebuilt as "publishingId_bookId", the form updateCollectEvent splits
            // again.
            event.setAuthor(publishingId + "_" + bookId);
            event.setDownloaded(collect);
            EventBus.getDefault().post(event);
        } else {
            if (collect) {
                showShortToast("收藏失败");
            } else {
                showShortToast("取消收藏失败");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves listener null, and share clicks then have no effect.
        if (context instanceof OnSearchResultListener) {
            listener = (OnSearchResultListener) context;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // reset is false here, so the keyword read in onCreate is searched from page 1 without
        // clearing the no-more-data state.
        page = 1;
        loadData(keyWord, false);
    }

    /**
     * Without reset the given keyword is searched at the current page but not stored; with reset,
     * page goes back to 1, the keyword is stored and the no-more-data footer is cleared. Nothing
     * happens while presenter is null.
     */
    public void loadData(String keyWord, boolean reset) {
        if (presenter != null) {
            if (reset) {
                page = 1;
                this.keyWord = keyWord;
                // refreshLayout is used without a null check, so a reset needs onCreateView to
                // have run.
                refreshLayout.resetNoMoreData();
            }
            presenter.searchBooks(keyWord, page);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events still arrive between
        // onDestroyView and onDestroy.
        EventBus.getDefault().register(this);
        // The new object is not stored here; the presenter field is filled only through
        // setPresenter.
        new BookPresenter4(this);
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                keyWord = getArguments().getString(KEY_WORD);
            }
        } else {
            // Saved state wins over the arguments when the fragment is recreated.
            keyWord = savedInstanceState.getString(KEY_WORD);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_WORD, keyWord);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // After a successful login started by a collect click, the list is fetched again from
            // page 1 under the same keyword.
            if (requestCode == 1000) {
                loadData(keyWord, true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // hideLoading runs after unregistering, and only when a presenter was set.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCollectEvent(BookInfoEvent event) {
        if (event != null) {
            String url = event.getUrl();
            String author = event.getAuthor();
            boolean collected = event.getDownloaded();
            // Book ids must split into exactly two parts on "_"; other kinds or malformed ids are
            // ignored.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(author) && url.equals("book")) {
                //显然这是一本数字教材书籍
                String[] arr = author.split("_");
                if (arr.length == 2) {
                    if (adapter != null) {
                        adapter.setBookCollect(arr[0], arr[1], collected);
                    }
                }

            } else if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(author) && url.equals("video")) {
                //显然这是一个视频
                if (adapter != null) {
                    adapter.setVideoCollect(author, collected);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(TitledUrlEvent event) {
        if (event != null) {
            String title = event.getTitle();
            String url = event.getUrl();
            int index = event.getIndex();
            // Index values encode the state: below 0 is an error, 0 to 99 is progress, and 100 or
            // more is completion, which removes the progress display like an error does.
            if (index < 0) {
                //下载出错
                //根据title和url 拿到对应的item,显示进度为无效果
                if (adapter != null) {
                    adapter.removeProgress(title, url);
                }
            } else if (index < 100) {
                //下载中  更新进度
                if (adapter != null) {
                    adapter.setProgress(title, url, index);
                }
            } else {
                //下载完成  移除进度
                if (adapter != null) {
                    adapter.removeProgress(title, url);
                }
            }
        }
    }

    /**
     * Switches the empty view to its loading state, for use before a new search is started.
     */
    public void resetEmptyState() {
        if (emptyLayout != null) {
            emptyLayout.showLoading();
        }
    }


    @Override
    public void showSearchResults(List<SearchResultModel> content) {
        if (content == null || content.isEmpty()) {
            // An empty first page shows the no-results view; an empty later page marks the end of
            // the list and keeps what is shown, e.g. page 3 returning nothing leaves pages 1 and 2
            // in place.
            if (page == 1) {
                emptyLayout.setErrorImage(R.drawable.empty_search_no_data);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转反馈页面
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
            if (adapter != null) {
                // Page 1 replaces the list, so a reset search does not keep items from the
                // previous keyword; later pages append.
                if (page == 1) {
                    adapter.setNewData(content);
                } else {
                    adapter.addData(content);
                }
            }
        }
        // finishLoadMore is called on every path, including after finishLoadMoreWithNoMoreData, so
        // the load-more spinner never stays visible.
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
        }
    }
}
