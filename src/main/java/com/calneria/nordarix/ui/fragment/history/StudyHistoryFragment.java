/*
 * Shows the signed-in user's study history as books grouped under date headings, lets the user
 * delete an entry, and downloads and unpacks a book archive. After the view is built, loadHistory
 * picks between a login prompt, an offline screen or a request to the BookDetailPresenter held in
 * the presenter field, which reports back through the showStudyHistory, showStudyHistoryError and
 * showStudyHistoryDeleted callbacks. groupByDate turns the flat list into Books groups, and the
 * same group list goes to both the adapter and the SuspensionDecoration. EventBus links the rest:
 * requestShelfAuth posts TitledUrlEvent progress that onDownloadEvent applies to the adapter, and
 * EnabledEvent and LockEvent trigger reloads.
 */
package com.calneria.nordarix.ui.fragment.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.BookChangedEvent;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.event.LockEvent;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.Books;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.ui.adapter.BookGroupAdapter;
import com.nordarix.ui.presenter.BookDetailPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.util.VibratorUtils;
import com.calneria.nordarix.widget.EmptyLayout;
import com.calneria.nordarix.widget.itemDecoration.SuspensionDecoration;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import contract.BookShelfContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.zeroturnaround.zip.ZipUtil;

public class StudyHistoryFragment extends MessageFragment implements BookShelfContract.Presenter {
    private EmptyLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BookGroupAdapter adapter;
    private SuspensionDecoration itemDecoration;

    /**
     * Null unless the host context implements OnGoStudyListener, in which case the empty-state
     * "去学习" button does nothing when tapped.
     */
    private OnGoStudyListener listener;
    /**
     * Created in onCreate with this fragment as its callback target; setPresenter can replace it
     * later.
     */
    private BookShelfContract.View2 presenter;
    private boolean needsRefresh = false;

    public static StudyHistoryFragment newInstance() {
        return new StudyHistoryFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnGoStudyListener) {
            listener = (OnGoStudyListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so every @Subscribe method below receives
        // events from creation until destruction.
        EventBus.getDefault().register(this);
        presenter = new BookDetailPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_history, container, false);
        // Views must exist before onViewCreated calls loadHistory, which writes to emptyLayout,
        // refreshLayout and the adapter.
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load passes true; pull-to-refresh and the event handlers pass false, and the
        // flag reaches presenter.loadStudyHistory unchanged.
        loadHistory(true);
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
    public void onDeleteBookEvent(BookChangedEvent event) {
        // Runs on the main thread; events without a book are ignored.
        if (event != null) {
            Book book = event.getBook();
            if (book != null) {
                removeBook(book);
            }
        }
    }

    private void removeBook(Book book) {
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        emptyLayout = view.findViewById(R.id.emptylayout);
        recyclerView = view.findViewById(R.id.rv_study);

        refreshLayout.setEnableRefresh(true);
        // Load-more stays off, so only pull-to-refresh or loadHistory can request the list again.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // When offline, loadHistory is not called; showError shows a toast and ends the
                // refresh spinner as failed.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    loadHistory(false);
                } else {
                    showError(SPUtils.getApp().getString(R.string.network_not_available));
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no groups until showStudyHistory passes some in.
        recyclerView.setAdapter(adapter = new BookGroupAdapter(context, null));
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        adapter.setOnBookClickListener(new BookGroupAdapter.BookClickListener() {
            @Override
            public void onBookClick(Book book) {
                if (getActivity() != null) {
                    ActivityNavigator.startBookShow(getActivity(), book);
                }
            }
        });
        adapter.setOnBookLongClickListener(new BookGroupAdapter.BookLongClickListener() {
            @Override
            public void onBookLongClick(Book book) {
                showDeleteDialog(book);
            }
        });

        // Styled with header colours and sizes, and kept in step with the adapter by receiving the
        // same group list whenever the data changes.
        itemDecoration = new SuspensionDecoration(context);
        // Offsets and heights are given in dp and converted to pixels through DensityUtil.
        itemDecoration.setBackgroundColor(Color.parseColor("#ffffff")).setTextColor(Color.parseColor("#000000"))
                .setTextLeftOffset(DensityUtil.dip2px(SPUtils.getApp(), 20f))
                .setTextSize((int) SPUtils.getApp().getResources().getDimension(R.dimen.text_size_14))
                .setSuspensionHeight(DensityUtil.dip2px(SPUtils.getApp(), 40f));

        recyclerView.addItemDecoration(itemDecoration);
    }

    private void showDeleteDialog(Book book) {
        if (getActivity() == null) {
            return;
        }
        // Falls back to "unknown" when no user is signed in or the current user is null; the
        // delete calls below still run with that id.
        String userId = "unknown";
        if (UserManager.getInstance().hasUser()) {
            UserBean userBean = UserManager.getInstance().getCurrentUser();
            if (userBean != null) {
                userId = userBean.getUserId();
            }
        }
        // 震动反馈
        VibratorUtils.vibrate(50L);
        // The copy is needed because the anonymous listener can only capture an effectively final
        // variable, and userId is reassigned above.
        String finalUserId = userId;
        new TwoButtonDialog.Builder(getActivity())
                .setTitle("删除学习记录")
                .setMessage("你确定删除 " + book.getBookName() + " 的学习记录吗？")
                .setConfirmButton(SPUtils.getApp().getString(R.string.dialog_positive_button_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes before the presenter is called, so its result
                                // callbacks arrive with the dialog already gone.
                                dialog.dismiss();
                                if (presenter != null) {
                                    // deleteLocalStudyHistory runs even offline. deleteStudyHistory is only
                                    // requested when the network is up.
                                    presenter.deleteLocalStudyHistory(finalUserId,book.getBookId(), book.getPublishingId());
                                    if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                                            presenter.deleteStudyHistory(finalUserId,book.getBookId(), book.getPublishingId());
                                    }
                                }
                            }
                        })
                .setCancelButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .build().show();
    }

    private void showEmptyTrack() {
        // The empty state is shown first, then switched to the error style so it can show the
        // image, the text and a "去学习" button that calls the host listener.
        emptyLayout.showEmpty();
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStudyClick();
                }
            }
        });
        emptyLayout.setErrorImage(R.drawable.empty_no_track);
        emptyLayout.setErrorText("还没有学习记录哦～");
        emptyLayout.setRetryText("去学习");
        emptyLayout.showError();
    }

    /**
     * Four outcomes: online and signed in loads through the presenter; online and signed out shows
     * a login prompt; offline with an empty list shows a network error with retry; offline with
     * groups already shown does nothing and keeps the current list.
     */
    private void loadHistory(boolean autoLoad) {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (UserManager.getInstance().hasUser()) {
                // 已登录，正常加载书籍
                loadBooks(autoLoad);
            } else {
                // 未登录，显示登录引导
                emptyLayout.setErrorImage(R.drawable.empty_no_login);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The login screen is opened for a result with request code 1000.
                        ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
                    }
                });
                emptyLayout.setErrorText("登录后才可以查看哦～");
                emptyLayout.setRetryText("去登录");
                emptyLayout.showError();
                // 禁用下拉刷新
                refreshLayout.setEnableRefresh(false);
            }
        } else if (adapter != null && adapter.getData().isEmpty()) {
            // 网络异常空数据，提示网络问题
            emptyLayout.setErrorImage(R.drawable.empty_no_net);
            // Retry repeats the whole check with autoLoad true, so a restored network leads to a
            // normal load.
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadHistory(true);
                }
            });
            emptyLayout.setErrorText("当前网络不可用哦～");
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
        }
    }

    private void loadBooks(boolean autoLoad) {
        if (presenter != null) {
            // The second argument is always true from this fragment; autoLoad is passed through as
            // given.
            presenter.loadStudyHistory(autoLoad, true);
        }
    }

    @Override
    public void setPresenter(BookShelfContract.View2 presenter) {
        // Replaces the presenter created in onCreate, so later loads and deletes go to the new
        // instance.
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean show) {
        // Guarded because the presenter may call this while no view exists.
        if (emptyLayout != null) {
            if (show) {
                emptyLayout.showLoading();
            } else {
                emptyLayout.showContent();
            }
        }
    }

    @Override
    public void showStudyHistoryError(String msg) {
        showShortToast(msg);
        // Only an empty list is replaced by the error screen; groups already shown stay visible,
        // with just the toast.
        if (adapter.getData().isEmpty()) {
            emptyLayout.setErrorImage(R.drawable.empty_no_net);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadHistory(true);
                }
            });
            emptyLayout.setErrorText(msg);
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
        }
        if (refreshLayout != null) {
            // Passing false ends the refresh and load-more animations as failed rather than
            // successful.
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showStudyHistory(List<Book> bookList) {
        // A null or empty result shows the empty-history screen instead of clearing the adapter.
        if (bookList != null && !bookList.isEmpty()) {
            List<Books> groups = groupByDate(bookList);
            if (adapter != null) {
                adapter.setNewData(groups);
            }
            if (itemDecoration != null) {
                itemDecoration.setItems(groups);
            }
            // Re-enables pull-to-refresh, which the login prompt in loadHistory turns off.
            refreshLayout.setEnableRefresh(true);
        } else if (adapter != null) {
            showEmptyTrack();
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus one as used in groupByDate.
     */
    String[] weekdayNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    @NonNull
    private List<Books> groupByDate(List<Book> bookList) {
        List<Books> groups = new ArrayList<>();

        if (bookList.isEmpty()) {
            return groups;
        }
        // 获取今天日期
         @SuppressLint("SimpleDateFormat")
         SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
         // Today and yesterday are formatted once per call in the same pattern as each book's day,
         // so plain string equality decides the group.
         String todayDate = todayFormat.format(new Date());

        // 获取昨天日期
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat yesterdayFormat = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
        String yesterdayDate = yesterdayFormat.format(yesterday.getTime());

        for (Book book : bookList) {
            String dateString = book.getLastOpenDate();
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat openDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            try {
                Date date = openDateFormat.parse(dateString);
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
                String formattedDate = dayFormat.format(date);
                Calendar bookCal = Calendar.getInstance();
                bookCal.setTime(date);
                int dayOfWeek = bookCal.get(Calendar.DAY_OF_WEEK) - 1; // 周日是1，所有要减一

                String groupTitle;
                if (todayDate.equals(formattedDate)) {
                    groupTitle = "今天";
                } else if (yesterdayDate.equals(formattedDate)) {
                    groupTitle = "昨天";
                } else {
                    // 构建"自定日期 星期几"
                    groupTitle = formattedDate + " " + weekdayNames[dayOfWeek];
                }

                // 查找是否已存在相同标题的分组
                boolean found = false;
                // Titles are unique in groups because a new group is only created when none
                // matched, so at most one group takes the book.
                for (Books group : groups) {
                    if (group.getDate().equals(groupTitle)) {
                        if (group.getBookList() == null) {
                            group.setBookList(new ArrayList<>());
                        }
                        group.getBookList().add(book);
                        found = true;
                    }
                }

                // 如果不存在，创建新分组
                if (!found) {
                    Books newGroup = new Books();
                    List<Book> newBookList = new ArrayList<>();
                    newBookList.add(book);
                    newGroup.setDate(groupTitle);
                    newGroup.setBookList(newBookList);
                    groups.add(newGroup);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return groups;
    }

    @Override
    public void showStudyHistoryDeleted(Book book) {
        if (adapter != null && book != null) {
            // The adapter reports whether it actually held the book; the toast, the header update
            // and the LockEvent only follow a real removal.
            boolean removed = adapter.removeBook(book);
            if (removed) {
                showShortToast("学习记录已删除");
                List<Books> groups = adapter.getData();
                // The decoration is only updated while groups remain; an empty list is handled by
                // setRefreshing below.
                if (groups != null && !groups.isEmpty()) {
                    itemDecoration.setItems(groups);
                }

                // Posted through the RecyclerView's handler, so the LockEvent(false) goes out on
                // the UI thread about 500 ms after the removal and reaches every LockEvent
                // subscriber.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new LockEvent(false));
                    }
                }, 500);
            }
            // An emptied list passes true and shows the empty-history screen; otherwise false
            // shows the content.
            setRefreshing(adapter.getData().isEmpty());
        }
    }

    @Override
    public void showDeleteStudyHistoryError(String msg) {
        showShortToast(msg);
    }

    @Override
    public void showError(String msg) {
        showShortToast(msg);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void setRefreshing(boolean noData) {
        // With noData true, an empty adapter shows the empty-history screen, while a non-empty one
        // only marks the footer as having no more data.
        if (noData) {
            if (adapter.getData().isEmpty()) {
                showEmptyTrack();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        } else {
            emptyLayout.showContent();
        }
    }

    @Override
    public void showEmpty(boolean isVisible) {
    }

    @Override
    public void requestShelfAuth(AuthUrl authUrl) {
        // Downloads the book archive from authUrl into the app files directory, unpacks it into
        // the nordaRix subfolder, deletes the archive and marks the book downloaded in
        // TextbookDao. Progress is reported as TitledUrlEvent with -1 for failure, 0 to 99 while
        // running and 100 when unpacked.
        final String publishingId = authUrl.getPublishingId();
        final String bookId = authUrl.getBookId();
        // The archive name joins both ids; ids "p1" and "b2" give "p1b2.zip".
        final String fileName = publishingId + bookId + ".zip";
        final File filesDir = SPUtils.getApp().getFilesDir();
        final File zipFile = new File(filesDir, fileName);
        // Ids that contain path parts such as "../" can resolve outside filesDir; such a name is
        // reported as a failure and nothing is downloaded.
        if (!isInsideDir(filesDir, zipFile)) {
            EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
            showShortToast("下载出错了");
            return;
        }
        // 初始化下载进度（0表示开始）
        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));

        // One automatic retry is allowed, progress callbacks are limited to about 100, and the URL
        // is used as the task tag.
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
                            if (!zipFile.exists()) {
                                return; // 未找到下载文件，中止
                            }
                            // filesDir already exists, so a single-level mkdir is enough for the
                            // extract folder.
                            File extractDir = new File(SPUtils.getApp().getFilesDir().getAbsolutePath(), "nordaRix");
                            if (!extractDir.exists()) {
                                extractDir.mkdir();
                            }
                            // 解压
                            ZipUtil.unpack(zipFile, extractDir);
                            // 删除压缩包
                            zipFile.delete();
                        } catch (Exception e) {
                            zipFile.delete(); // 出错时删除压缩包
                            EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                            showShortToast("下载出错了");
                            return;
                        }

                        // 标记下载完成（100进度）
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 100));

                        // Runs only after a successful unpack and the 100 event.
                        TextbookDao.getInstance(SPUtils.getApp()).markBookDownloaded(publishingId, bookId);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // 通知下载失败
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                        // Reached after the one automatic retry also fails.
                        showShortToast("下载出错了");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // No event is posted on pause, so the item keeps its last shown percent.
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
                        // A total smaller than the bytes received, such as a negative unknown
                        // length, skips the update. Example: 512 of 2048 bytes gives 0.25 * 100 =
                        // 25; 0 of 0 gives NaN, which the int cast turns into 0.
                        if (soFarBytes > totalBytes) {
                            return; // 进度数据异常，跳过
                        }
                        int progress = (int) ((soFarBytes / (float) totalBytes) * 100);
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
     * Canonical paths resolve ".." and symlinks before comparing. Adding the separator stops a
     * sibling such as "files-other" from matching the base "files". An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(TitledUrlEvent urlEvent) {
        if (urlEvent != null) {
            String publishingId = urlEvent.getTitle();
            String bookId = urlEvent.getUrl();
            int percent = urlEvent.getIndex();
            if (percent < 0){
                if (adapter != null) {
                    adapter.updateBookByIds(publishingId, bookId);
                }
            } else if (percent < 100){
                if (adapter != null) {
                    adapter.updateBookProgress(publishingId, bookId, percent);
                }
            } else {
                if (adapter != null) {
                    adapter.updateBookByIds(publishingId, bookId);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {
        // Reloads at once only while the fragment's user-visible hint is set.
        if (getUserVisibleHint()) {
            loadHistory(false);
        } else {
            // 未显示：标记需要刷新
            needsRefresh = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStudyHistoryUpdate(LockEvent lockEvent) {
        if (getUserVisibleHint()) {
            // Only a locked event reloads. The LockEvent(false) that showStudyHistoryDeleted posts after a
            // delete therefore does not reload this list while it is visible.
            if (lockEvent != null && lockEvent.getLocked())
            loadHistory(false);
        } else {
            // 未显示：标记需要刷新
            needsRefresh = true;
        }
    }

    /**
     * Implemented by the host to handle the empty-state "去学习" button.
     */
    public interface OnGoStudyListener {
        void onStudyClick();
    }
}
