/*
 * Hosts the unlocked-books list in one container and handles its actions: a click opens the book,
 * a long press offers to delete its downloaded files, and an unlock request opens the textbook
 * screen. The class implements LoginContract.Presenter and holds a View2, which is set in onCreate
 * as a new BookshelfPresenter and can also be set through setPresenter. startDownload fetches a
 * book zip with FileDownloader, unpacks it under filesDir/nordaRix, records the book in
 * TextbookDao and reports its state through TitledUrlEvent on the default EventBus. Deleting a
 * book removes its folder and database row, then posts BookChangedEvent.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.BookChangedEvent;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.ui.fragment.UnlockBookFragment;
import com.nordarix.ui.presenter.BookshelfPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.VibratorUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import contract.LoginContract;

/**
 * 我的解锁界面
 */
public class UnlockActivity extends BaseWhiteTitleActivity implements UnlockBookFragment.OnBookActionListener, LoginContract.Presenter {

    /**
     * The contract's View2 partner; onCreate and setPresenter both write it, and onDestroy uses it
     * to hide loading.
     */
    private LoginContract.View2 presenter;

    /**
     * Plain intent with no extras; the screen needs no arguments.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, UnlockActivity.class);
    }

    @Override
    public void setPresenter(LoginContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showBookshelfResult(String message) {
        // DO NOTHING
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The BookshelfPresenter is built with this activity as its partner and kept in the field
        // so onDestroy can reach it.
        presenter = new BookshelfPresenter(this);

        // The list itself lives in UnlockBookFragment inside fl_container; its book actions arrive
        // here through the OnBookActionListener methods this activity implements.
        loadFragment(R.id.fl_container, UnlockBookFragment.newInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any loading indicator still shown through the presenter is hidden when the screen goes
        // away; the null check covers a presenter that was never set.
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_container;
    }

    /**
     * Presenter errors surface only as a toast.
     */
    @Override
    public void showError(String errorMsg) {
        showToast(errorMsg);
    }

    /**
     * pullToRefresh is passed straight to the base showLoading as its flag.
     */
    @Override
    public void showProgress(boolean pullToRefresh) {
        showLoading(pullToRefresh);
    }

    /**
     * Does nothing here; refresh and empty states are not reflected on this screen.
     */
    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    public void showEmpty(boolean show) {

    }

    @Override
    public void onBookClick(Book book) {
        ActivityNavigator.startBookShow(this, book);
    }

    /**
     * A long press means delete, handled only for books that have downloaded resources.
     */
    @Override
    public void onBookLongClick(Book book) {
        deleteDownloadedBook(book);
    }

    /**
     * Returns silently when the book, its publishing id or its book id is missing, or when
     * BookPaths reports no resources for that pair, so a long press on a book that was never
     * downloaded does nothing, not even vibrate.
     */
    private void deleteDownloadedBook(Book book) {
        if(book == null || TextUtils.isEmpty(book.getPublishingId()) || TextUtils.isEmpty(book.getBookId())) {
            return;
        }
        if (!BookPaths.hasBookResources(book.getPublishingId(), book.getBookId())) {
            return;
        }
        // Haptic cue, given only once the checks above have passed.
        VibratorUtils.vibrate(50);

        // Confirmation dialog; nothing is removed unless the confirm button is pressed.
        new TwoButtonDialog.Builder(this)
                .setTitle("删除已下载书本")
                .setMessage("确认删除《" + book.getBookName() + "》吗？删除后重新下载才能继续学习哦～")
                .setConfirmButton(
                        SPUtils.getApp().getString(R.string.dialog_positive_button_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed before the deletion runs, so it closes
                                // even if deletion throws.
                                dialog.dismiss();
                                try {
                                    File bookFile = BookPaths.getBookDir(book.getPublishingId(), book.getBookId());
                                    if (bookFile != null ) {
                                        // The database row and the change event follow only a
                                        // successful delete; if deleteFileOrDir returns false the
                                        // book stays recorded as downloaded and no event is
                                        // posted.
                                        if (FileUtils.deleteFileOrDir(bookFile)) {
                                            TextbookDao.getInstance(SPUtils.getApp()).deleteDownloadBook(book.getPublishingId(), book.getBookId());
                                            // Posted on the default EventBus so subscribers can
                                            // react to the removal of this book.
                                            org.greenrobot.eventbus.EventBus.getDefault().post(new BookChangedEvent(book));
                                        }
                                    }
                                } catch(Exception e) {
                                    // Failures are only printed; the user sees no message and no
                                    // event is posted.
                                    e.printStackTrace();
                                }
                            }
                        }
                )
                .setCancelButton(
                        SPUtils.getApp().getString(R.string.dialog_negative_button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .build()
                .show();
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected String getTitleText() {
        return "我的解锁";
    }

    /**
     * An unlock request from the fragment opens the textbook screen.
     */
    @Override
    public void onUnlockRequested() {
        ActivityNavigator.startTextbook(this);
    }

    /**
     * Extracts every entry of zip into targetDir. An entry whose canonical path falls outside
     * targetDir, for example a name starting with ../, raises an IOException that aborts the whole
     * extraction; files written before that point remain on disk.
     */
    private static void unpackZip(File zip, File targetDir) throws IOException {
        // The trailing separator makes the prefix check exact. For a target "/files/nordaRix"
        // the base is "/files/nordaRix/", so a sibling such as "/files/nordaRix2/a" fails the
        // check.
        String basePath = targetDir.getCanonicalPath() + File.separator;
        // One 8 KB buffer is reused for all entries.
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)))) {
            ZipEntry entry;
            // getNextEntry moves the stream to the start of the next entry; null means the archive
            // is exhausted.
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Entry outside target directory: " + entry.getName());
                }
                // Directory entries only create the folder; their names have already passed the
                // containment check above.
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created on demand, so a file entry still unpacks when the
                // archive lists no directory entry for its folder.
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // An existing file at the same path is overwritten.
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                    int n;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, not
                    // the archive, so this loop copies exactly one entry.
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Downloads the book zip from authUrl and unpacks it into filesDir/nordaRix. State is
     * reported through TitledUrlEvent: 0 to 100 is progress, -1 is failure, and 100 is posted on
     * completion.
     */
    @Override
    public void startDownload(AuthUrl authUrl) {
        // 真正的业务处理，获取到链接之后
        String publishingId = authUrl.getPublishingId();
        // The callbacks below capture publishingId, bookId and file; every TitledUrlEvent posted
        // here carries the same id pair so subscribers can match it to a book.
        String bookId = authUrl.getBookId();
        // Temporary zip named by joining the two ids, e.g. publishing id P1 and book id B2 give
        // P1B2.zip in filesDir; completed deletes it after extraction, whether extraction succeeds
        // or fails.
        String name = publishingId + bookId + ".zip";
        File file = new File(SPUtils.getApp().getFilesDir(), name);
        // Posting 0 immediately lets listeners show the book as in progress before FileDownloader
        // reports anything.
        org.greenrobot.eventbus.EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
        // The URL doubles as the task tag; one automatic retry and up to 100 progress callbacks
        // are requested.
        FileDownloader.getImpl().create(authUrl.getUrl())
                .setAutoRetryTimes(1)
                .setPath(file.getAbsolutePath())
                .setCallbackProgressTimes(100)
                .setTag(authUrl.getUrl())
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        com.calneria.baselibrary.utils.LogUtils.e("CHAI", "download----->connected");
                        // connected, pending and started each repost 0, so the state stays at the
                        // starting value until real progress arrives.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // Skips reports where soFarBytes exceeds totalBytes; this also drops every
                        // report while totalBytes is negative.
                        if(soFarBytes > totalBytes) {
                            return;
                        }
                        // Percent truncated toward zero: 512 of 2048 bytes gives 0.25 * 100 = 25,
                        // and 2047 of 2048 gives 99. When both counts are 0 the division yields
                        // NaN, which the int cast turns into 0.
                        int progress = (int) ((soFarBytes / (float) totalBytes) * 100);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, progress));
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        com.calneria.baselibrary.utils.LogUtils.e("CHAI", "error---->" + e.getMessage());
                        // -1 marks failure for subscribers; the toast is the only message the user
                        // sees.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                        showToast("下载出错了");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Pausing posts nothing, so subscribers keep the last progress value.
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        try {
                            // If the zip is missing nothing is posted, so subscribers keep the
                            // last progress value rather than 100 or -1.
                            if (!file.exists()) {
                                return;
                            }
                            // Books are unpacked under filesDir/nordaRix; mkdir creates only this
                            // one level, which is enough because filesDir is its parent.
                            File desFile = new File(SPUtils.getApp().getFilesDir().getAbsolutePath(), "nordaRix");
                            if(!desFile.exists()){
                                desFile.mkdir();
                            }
                            unpackZip(file, desFile);

                            // The zip is removed once its contents are unpacked.
                            file.delete();
                        } catch (Exception e) {
                            // On failure the zip is deleted and -1 is posted; files already
                            // extracted stay in place and the book is not marked downloaded.
                            file.delete();
                            org.greenrobot.eventbus.EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                            return;
                        }
                        // This runs only after a successful extraction, because the catch above
                        // returns.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 100));
                        // markBookDownloaded is the counterpart of the deleteDownloadBook call in
                        // deleteDownloadedBook.
                        TextbookDao.getInstance(SPUtils.getApp()).markBookDownloaded(publishingId, bookId);
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        com.calneria.baselibrary.utils.LogUtils.e("CHAI", "download----->started");
                        org.greenrobot.eventbus.EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                    }
                })
                .start();
    }
}
