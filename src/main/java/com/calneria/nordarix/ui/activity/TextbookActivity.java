/*
 * Shows the book-store list in one BookListFragment2 and handles the book actions: opening a book
 * after login, deleting a downloaded copy, and downloading then unpacking a book archive. Filter
 * ids (publishing, grade, subject) come from the intent or saved state and reach the fragment as
 * empty strings when absent. Download state is broadcast as TitledUrlEvent posts on EventBus: 0
 * while starting, 0–100 for progress, -1 on failure. The local database changes only after a
 * successful unpack or delete.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.BookChangedEvent;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.RightButtonBean;
import com.calneria.nordarix.ui.fragment.BookListFragment;
import com.calneria.nordarix.ui.fragment.BookListFragment2;
import com.nordarix.ui.presenter.BookshelfPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.util.VibratorUtils;

import holders.BookListRefreshEvent;

import java.io.File;

import contract.LoginContract;

import org.greenrobot.eventbus.EventBus;
import org.zeroturnaround.zip.ZipUtil;

public class TextbookActivity extends BaseWhiteTitleActivity implements BookListFragment2.OnBookActionListener, LoginContract.Presenter {
    /**
     * These keys serve both the launch intent extras and the saved-state bundle.
     */
    private static final String publishingIdKey = "publishingId";
    private static final String gradeIdKey = "gradeId";
    private static final String subjectIdKey = "subjectId";
    /**
     * Set in onCreate to a BookshelfPresenter built with this activity; setPresenter can replace
     * it.
     */
    private LoginContract.View2 presenter;
    private String publishingId;
    private String gradeId;
    private String subjectId;

    /**
     * Returns without a prompt unless the book has both ids and its resources are on disk.
     * Otherwise it vibrates briefly and asks for confirmation.
     */
    private void confirmDeleteBook(Book book) {
        if (book == null || TextUtils.isEmpty(book.getPublishingId()) || TextUtils.isEmpty(book.getBookId())
            || !BookPaths.hasBookResources(book.getPublishingId(), book.getBookId())) {
            return;
        }
        VibratorUtils.vibrate(50);
        new TwoButtonDialog.Builder(this)
            .setTitle("删除已下载书本")
            .setMessage("确认删除《" + book.getBookName() + "》吗？删除后重新下载才能继续学习哦～")
            .setConfirmButton(SPUtils.getApp().getString(R.string.dialog_positive_button_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        File dir = BookPaths.getBookDir(book.getPublishingId(), book.getBookId());
                        // The database row is removed and BookChangedEvent posted only when the
                        // directory was deleted. A failed delete changes neither, and any
                        // exception is only printed.
                        if (dir != null && FileUtils.deleteFileOrDir(dir)) {
                            TextbookDao.getInstance(SPUtils.getApp()).deleteDownloadBook(book.getPublishingId(), book.getBookId());
                            EventBus.getDefault().post(new BookChangedEvent(book));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            })
            .setCancelButton(SPUtils.getApp().getString(R.string.dialog_negative_button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .build().show();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, TextbookActivity.class);
    }

    /**
     * The parameters come in the order publishing, subject, grade, unlike the put order; each
     * value still goes under its own key.
     */
    public static Intent newIntentWithParams(Context context, String publishingId, String subjectId, String gradeId) {
        Intent intent = new Intent(context, TextbookActivity.class);
        intent.putExtra(publishingIdKey, publishingId);
        intent.putExtra(gradeIdKey, gradeId);
        intent.putExtra(subjectIdKey, subjectId);
        return intent;
    }

    private void restoreIds(Bundle savedInstanceState) {
        // Missing intent extras yield null here, and onCreate turns null or empty into empty
        // strings before building the fragment. Restored values default to empty strings.
        if (savedInstanceState == null) {
            publishingId = getIntent().getStringExtra(publishingIdKey);
            subjectId = getIntent().getStringExtra(subjectIdKey);
            gradeId = getIntent().getStringExtra(gradeIdKey);
        } else {
            publishingId = savedInstanceState.getString(publishingIdKey, "");
            subjectId = savedInstanceState.getString(subjectIdKey, "");
            gradeId = savedInstanceState.getString(gradeIdKey, "");
        }
    }

    @Override
    public void setPresenter(LoginContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showBookshelfResult(String message) {
        showToast(message);
        EventBus.getDefault().postSticky(new BookListRefreshEvent());
        finish();
    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    /**
     * The empty-state callback is accepted but ignored here, as is setRefreshing below.
     */
    @Override
    public void showEmpty(boolean isEmpty) {

    }

    @Override
    public void onBookDetail(Book book) {
        confirmDeleteBook(book);
    }

    @Override
    public void onBookClick(Book book) {
        // Without a signed-in user, the login screen opens with request code 1000 instead of the
        // book.
        if (!UserManager.getInstance().hasUser()) {
            // 未登录先登录
            ActivityNavigator.startOauthLoginForResult(this, 1000);
        } else {
            ActivityNavigator.startBookShow(this, book);
        }
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "书城";
    }

    @Override
    public void startDownload(AuthUrl authUrl) {
        // 下载并解压书本
        String publishingId = authUrl.getPublishingId();
        String bookId = authUrl.getBookId();
        // The archive name joins the two ids with no separator: publishingId "p1" and bookId "b2"
        // give p1b2.zip in the app files dir.
        String fileName = publishingId + bookId + ".zip";
        File file = new File(SPUtils.getApp().getFilesDir(), fileName);
        // Posting 0 right away lets listeners show the book as starting before the downloader
        // calls back.
        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
        // Allows one automatic retry, uses the URL as the task tag, and caps progress callbacks at
        // 100.
        FileDownloader.getImpl().create(authUrl.getUrl())
            .setAutoRetryTimes(1)
            .setPath(file.getAbsolutePath())
            .setCallbackProgressTimes(100)
            .setTag(authUrl.getUrl())
            .setListener(new FileDownloadSampleListener() {
                @Override
                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                    super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    LogUtils.e("CHAI", "download----->connected");
                    EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    super.completed(task);
                    try {
                        // If the archive is missing, nothing is posted and the book is not marked
                        // downloaded.
                        if (!file.exists()) {
                            return;
                        }
                        File path = new File(SPUtils.getApp().getFilesDir().getAbsolutePath(), "nordaRix");
                        if (!path.exists()) {
                            path.mkdir();
                        }
                        // Entries unpack into the shared nordaRix folder, so the zip's own paths
                        // decide where the book lands. The zip is deleted after unpacking and also
                        // when unpacking throws.
                        ZipUtil.unpack(file, path);
                        // 删除文件
                        file.delete();
                    } catch (Exception e) {
                        // On unpack failure the archive is removed and -1 reported, and the book
                        // stays unmarked.
                        file.delete();
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                        return;
                    }
                    // This is reached only after a successful unpack, and the book is then marked
                    // downloaded.
                    EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 100));
                    TextbookDao.getInstance(SPUtils.getApp()).markBookDownloaded(publishingId, bookId);
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    super.error(task, e);
                    LogUtils.e("CHAI", "error---->" + e.getMessage());
                    EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                    showToast("下载出错了");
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
                    // Skips counts above the total. For example, 512 of 2048 bytes gives
                    // (int)(0.25*100) = 25, and reaching the full size posts 100 before unpacking
                    // starts.
                    if (soFarBytes > totalBytes) {
                        return;
                    }
                    int progress = (int) ((float)soFarBytes / totalBytes * 100);
                    EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, progress));
                }

                @Override
                protected void started(BaseDownloadTask task) {
                    super.started(task);
                    LogUtils.e("CHAI", "download----->started");
                    EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                }
            }).start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreIds(savedInstanceState);
        presenter = new BookshelfPresenter(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each id is passed as an empty string when null or empty, so the fragment never receives
        // null.
        transaction.add(R.id.fl_container, BookListFragment2.newInstanceWithIds(
            TextUtils.isEmpty(publishingId) ? "" : publishingId, // 出版社id
            TextUtils.isEmpty(gradeId) ? "" : gradeId,  // 年级ID
            TextUtils.isEmpty(subjectId) ? "" : subjectId // 科目id
        ));
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the field is set only in onCreate or setPresenter.
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved so a recreated activity restores the same filters through restoreIds.
        outState.putString(publishingIdKey, publishingId);
        outState.putString(subjectIdKey, subjectId);
        outState.putString(gradeIdKey, gradeId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected RightButtonBean getRightButton() {
        RightButtonBean rightButtonBean = new RightButtonBean();
        rightButtonBean.setResId(R.drawable.icon_search2);
        // The search button opens the search screen with an empty string argument.
        rightButtonBean.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startSearch(TextbookActivity.this, "");
            }
        });
        return rightButtonBean;
    }

    @Override
    public void showProgress(boolean show) {
        showLoading(show);
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_container;
    }


    @Override
    public void onBackPressed() {
        // 查找容器中的 Fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        
        // Back first closes an open menu when the container holds a BookListFragment. If the
        // fragment is another type or no menu is showing, back leaves the screen as usual.
        if (fragment instanceof BookListFragment) {
            // 如果是 BookListFragment，检查菜单状态
            BookListFragment bookListFragment = (BookListFragment) fragment;
            if (bookListFragment.isMenuShowing()) {
                // 菜单是打开状态，关闭菜单
                bookListFragment.closeMenu2();
                return;
            }
        }
        
        super.onBackPressed();
    }
}
