/*
 * Lets the user pick a textbook from ListenerFragment. When the book's resources are not on the
 * device yet, it asks for confirmation, checks the network, records the book and requests an
 * authorized URL from the presenter. startDownload then fetches the zip into filesDir, unpacks it
 * into filesDir/nordaRix and marks the book downloaded in TextbookDao. Progress goes out on the
 * default EventBus as TitledUrlEvent values keyed by publishingId and bookId: 0 around start-up, a
 * percentage while running, 100 after a good unpack and -1 on failure. Every other interface
 * callback here has an empty body.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.bean.AdModel;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.TitledUrlEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.model.SystemConfigModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.player.model.XMLYTrackList;
import com.calneria.nordarix.ui.fragment.ListenerFragment;
import com.nordarix.ui.presenter.AppInitPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import contract.MainContract;

import org.greenrobot.eventbus.EventBus;
import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Hosts ListenerFragment and downloads book resource packs. The field named presenter is typed
 * MainContract.View2 and is built as AppInitPresenter(this). Its answer comes back through
 * startDownload(AuthUrl).
 */
public class ListenerTextbookActivity extends BaseActivity implements ListenerFragment.ListenerFragmentListener, MainContract.Presenter {
    /**
     * Null until onCreate. Each use below checks for null first, including the hideLoading call in
     * onDestroy.
     */
    private MainContract.View2 presenter;

    /**
     * Builds an intent with no extras, so the screen needs no arguments to start.
     */
    public static Intent newIntent(final Context context) {
        return new Intent(context, ListenerTextbookActivity.class);
    }

    @Override
    public void checkNewVersion(NewVersionModel mNewVersion, boolean isCheck, boolean autoCheck) {

    }

    @Override
    public void onBookSelected(Book book) {
        // If resources are already on disk, the download is skipped and book details open for a
        // result with request code 1003. This class does not override onActivityResult.
        if (BookPaths.hasBookResources(book.getPublishingId(), book.getBookId())) {
            ActivityNavigator.startBookDetailsForResult(this, 1003, book);
        } else {
            // Otherwise a two-button dialog asks first. Its cancel button only dismisses it.
            TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(this);
            TwoButtonDialog dialog = builder
                    .setTitle("提示")
                    .setMessage("需要下载书本资源包才可以开始学习哦，下载后的书本可以在\"我的下载\"中查看！")
                    .setConfirmButton("开始下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 如果无网络，需要提示
                            if (!NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                                showToast(SPUtils.getApp().getString(R.string.network_not_available));
                                return;
                            }
                            // 如果流量连接，需要提示
                            if (NetworkUtils.isMobileConnected(SPUtils.getApp())) {
                                // Inside the anonymous listener, plain this is the listener, so
                                // the builder needs ListenerTextbookActivity.this as its context.
                                TwoButtonDialog.Builder builder = new TwoButtonDialog.Builder(ListenerTextbookActivity.this);
                                builder
                                        .setTitle("提示")
                                        .setMessage(SPUtils.getApp().getString(R.string.download_net_tips))
                                        .setConfirmButton("继续下载", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (presenter != null) {
                                                    // The book is saved to the download list before the
                                                    // URL request, so it stays recorded even if the
                                                    // request or download later fails. Both steps are
                                                    // skipped when presenter is null.
                                                    TextbookDao.getInstance(SPUtils.getApp()).saveDownloadBook(book);
                                                    presenter.loadAuthUrl(book.getPublishingId(), book.getBookId());
                                                }
                                            }
                                        })
                                        .setCancelButton("稍后下载", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).build().show();
                            } else {
                                // Same save-then-request pair as the mobile path, run without a
                                // second prompt.
                                if (presenter != null) {
                                    TextbookDao.getInstance(SPUtils.getApp()).saveDownloadBook(book);
                                    presenter.loadAuthUrl(book.getPublishingId(), book.getBookId());
                                }
                            }
                        }
                    }).setCancelButton("稍后下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).build();
            dialog.show();
        }
    }

    @Override
    public void onBookRemoved(Book book) {

    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void updateUserInfo(UserBean userBean) {

    }

    @Override
    public void showAdList(List<AdModel> mAdModelList) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        StatusBarUtils.setStatusBarLightMode(this, true);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        StatusBarUtils.adjustForStatusBar(findViewById(R.id.fl_container));
        presenter = new AppInitPresenter(this);
        addFragment(R.id.fl_container, ListenerFragment.newInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Runs after super.onDestroy. The presenter field itself is left set.
            presenter.hideLoading();
        }
    }

    @Override
    public void showSystemConfig(SystemConfigModel systemConfigModel) {

    }

    @Override
    public void setPresenter(MainContract.View2 presenter) {

    }

    @Override
    public void showTrackList(XMLYTrackList trackList, long trackId) {

    }

    @Override
    public void showTrackListError(String message) {

    }

    @Override
    public void startDownload(AuthUrl authUrl) {
        // The ids come from the AuthUrl, not from the chosen Book, so the events and the database
        // update follow whatever the presenter returned.
        final String publishingId = authUrl.getPublishingId();
        final String bookId = authUrl.getBookId();
        // The ids are joined with no separator. For example, publishingId "p1" and bookId "b7"
        // give filesDir/p1b7.zip, and a repeat download of the same book targets the same path.
        final String zipName = publishingId + bookId + ".zip";
        final File zipFile = new File(SPUtils.getApp().getFilesDir(), zipName);
        // Subscribers see 0 for this book before the task is even created, and again on pending,
        // started and connected.
        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
        // One automatic retry, at most 100 progress callbacks over the whole download, and the URL
        // as the tag. The listener below maps each state to a TitledUrlEvent.
        FileDownloader
                .getImpl()
                .create(authUrl.getUrl())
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
                            // A completed task with no zip on disk returns silently: no 100 or -1
                            // event is posted and the book is not marked downloaded.
                            if (zipFile.exists()) {
                                // 解压资源包到 nordaRix 目录，然后删除压缩包
                                File root = new File(SPUtils.getApp().getFilesDir().getAbsolutePath(), "nordaRix");
                                // getFilesDir already exists, so a single-level mkdir is enough
                                // for the nordaRix folder.
                                if (!root.exists()) {
                                    root.mkdir();
                                }
                                // Entries go into filesDir/nordaRix, filtered by entriesInside.
                                // The zip is deleted after unpacking, and also when unpacking
                                // throws.
                                ZipUtil.unpack(zipFile, root, entriesInside(root));
                                zipFile.delete();
                            } else {
                                return;
                            }
                        } catch (Exception e) {
                            // Any exception from unpacking is logged and posts -1, and the book is
                            // not marked downloaded. Entries written before the failure stay in
                            // nordaRix.
                            zipFile.delete();
                            LogUtils.e("CHAI", "unpack error---->" + e.getMessage());
                            EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                            return;
                        }
                        // 100 is posted before the book is marked downloaded in TextbookDao.
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 100));
                        TextbookDao.getInstance(SPUtils.getApp()).markBookDownloaded(publishingId, bookId);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        LogUtils.e("CHAI", "error---->" + e.getMessage());
                        // Reached once the single automatic retry is used up. It posts -1 and
                        // shows a toast.
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, -1));
                        showToast("下载出错了");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Pausing posts no event, so subscribers keep the last percentage they
                        // saw.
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
                        // Skips counts where soFar exceeds the total. A negative total with a
                        // non-negative soFar also returns here, so no event is posted.
                        if (soFarBytes > totalBytes) {
                            return;
                        }
                        // Float division avoids integer truncation: 512 of 2048 bytes gives 25.0,
                        // posted as 25. With both counts at 0 the result is NaN, which the int
                        // cast turns into 0.
                        float percent = soFarBytes / (float) totalBytes * 100;
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, (int) percent));
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        EventBus.getDefault().post(new TitledUrlEvent(publishingId, bookId, 0));
                    }
                }).start();
    }

    /**
     * Keeps an entry only if its canonical path stays under root; returning null makes ZipUtil
     * skip it. The trailing separator stops a sibling such as nordaRix2/a from passing the
     * prefix check. An entry like "../x" resolves outside root and is skipped.
     */
    private static NameMapper entriesInside(final File root) {
        return new NameMapper() {
            @Override
            public String map(String name) {
                try {
                    // Canonical paths resolve ".." and symbolic links, so the comparison sees
                    // where the entry would really land.
                    String base = root.getCanonicalPath() + File.separator;
                    String target = new File(root, name).getCanonicalPath();
                    return target.startsWith(base) ? name : null;
                } catch (IOException e) {
                    // An entry whose path cannot be resolved is skipped rather than unpacked.
                    return null;
                }
            }
        };
    }

    @Override
    public void showEmpty(boolean show) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

}
