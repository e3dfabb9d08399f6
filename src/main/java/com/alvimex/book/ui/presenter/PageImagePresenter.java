/*
 * Loads a page image for display and the sentences on that page, sending them to a
 * SentenceContract.View2. loadPageImage takes one of two routes: when AppFileUtils.isValidRecordId
 * accepts the record id, it decrypts a stored page file on the io scheduler; otherwise it uses a
 * cached download and, failing that, downloads the image with FileDownloader. Rx work and the
 * download both register with one CompositeDisposable, which onLoadFinish disposes, pausing the
 * download as well. Disposing rather than clearing means any subscription added after onLoadFinish
 * is disposed at once.
 */
package com.alvimex.book.ui.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.BookRepository;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.common.PreferenceHelper;

import book.contract.SentenceContract;

import scheduler.AppSchedulers;
import scheduler.SchedulerProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.io.File;
import java.util.List;

public class PageImagePresenter implements SentenceContract.Presenter {

    @NonNull
    private final BookRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final SentenceContract.View2 view;

    /**
     * Repository from the SDK application context, provider from AppSchedulers.getInstance(), and
     * onDataLoaded called last.
     */
    public PageImagePresenter(@NonNull SentenceContract.View2 tasksView) {
        repository = BookRepository.getInstance(TextbookSdk.getAppContext());
        disposables = new CompositeDisposable();
        schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");
        this.view = NullChecks.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.onDataLoaded(this);
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFinish() {
        // dispose ends every registered subscription and runs the pause action of each download
        // that was started.
        disposables.dispose();
    }

    private void showSentences(List<Sentence> sentences){
        view.showSentences(sentences);
    }

    @Override
    public void loadPageImage(final String recordId, final Page page) {
        // Every finishing path turns loading off, including the early returns on an empty page
        // URL.
        view.setLoading(true);
        // File reads, decryption and thumbnail writing in this branch all run inside the Flowable,
        // on the io scheduler.
        if (AppFileUtils.isValidRecordId(recordId)) {
            Disposable disposable = Flowable.create((FlowableEmitter<Bitmap> e) ->{
                Bitmap bitmap;
                try {
                    File infoFile = BookFiles.getPageImageFile(recordId, page.getPageNo());
                    if (infoFile.exists()) {
                        // 解密页面
                        bitmap = AppFileUtils.decodeEncryptedBitmap(infoFile);
                        // 创建缩略图
                        File thumbFile = AppFileUtils.getThumbnailHashFile(recordId, page.getPageNo());
                        // The thumbnail is written once from the decrypted bitmap and kept on
                        // later loads.
                        if(!thumbFile.exists()){
                            AppFileUtils.saveCompressedBitmap(bitmap, thumbFile);
                        }
                        e.onNext(bitmap);
                    } else {
                        // RxJava turns the null into an error, so the view offers its reload prompt.
                        e.onNext(null);
                    }
                } catch (Exception ex) {
                    // Only the message is kept; the view shows the reload prompt whatever the
                    // cause, and the onComplete in finally is ignored after the error.
                    e.onError(new Exception(ex.getMessage()));
                } finally {
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((bitmap) -> {
                                view.setLoading(false);
                                view.showPageImage(page, bitmap, "获取页面图片成功");
                            },
                            throwable -> {
                                view.setLoading(false);
                                view.showPageImage(page, null, "加载失败，点击重新加载");
                            }
                    );
            disposables.add(disposable);
            return;
        } else {
            String pageUrl = page.getUrl();
            if (TextUtils.isEmpty(pageUrl)) {
                view.setLoading(false);
                return;
            }
            final File tmpImageFile = AppFileUtils.getPageImageCacheFile(recordId, page.getPageNo(), pageUrl);
            // 优先加载缓存文件
            if (tmpImageFile.exists() && tmpImageFile.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(tmpImageFile.getAbsolutePath());
                if (bitmap != null) {
                    view.setLoading(false);
                    view.showPageImage(page, bitmap, "获取页面图片成功");
                    return;
                }
            }
            // 请检查网络连接
            if (!NetworkUtils.isConnected(PreferenceHelper.getAppContext())) {
                view.setLoading(false);
                view.showMessage("请检查网络连接");
                return;
            }
            String url = page.getUrl();
            if (TextUtils.isEmpty(url)) {
                view.setLoading(false);
                return;
            }
            // 清空缓存目录
            // 删除页面目录
            final File pageDir = AppFileUtils.getPageImageDir(recordId, page.getPageNo());
            // The page directory and the thumbnail directory for this record id and page number
            // are removed recursively before the download starts; missing directories are skipped.
            if (pageDir.isDirectory()) {
                AppFileUtils.deleteRecursively(pageDir);
            }
            // 删除缓存目录
            final File thumbDir = AppFileUtils.getThumbnailDir(recordId, page.getPageNo());
            if (thumbDir.isDirectory()) {
                AppFileUtils.deleteRecursively(thumbDir);
            }

            // Built from the same arguments as tmpImageFile, so a cache entry that failed to
            // decode is overwritten by the download.
            File cacheFile = AppFileUtils.getPageImageCacheFile(recordId, page.getPageNo(), url);
            // The task retries 3 times on its own, writes to cacheFile and is tagged with its URL;
            // start returns the id later used to pause it.
            try {
                // The download is tied to the disposables, so onLoadFinish pauses it and its
                // callbacks stop.
                final int downloadId = FileDownloader.getImpl().create(url)
                        .setAutoRetryTimes(3)
                        .setPath(cacheFile.getAbsolutePath())
                        .setCallbackProgressTimes(100)
                        .setTag(url)
                        .setListener(new FileDownloadSampleListener() {
                            @Override
                            protected void completed(BaseDownloadTask task) {
                                super.completed(task);
                                view.setLoading(false);
                                // decodeFile returns null for a file it cannot decode, in which
                                // case the view gets a null bitmap with the success text.
                                Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                                view.showPageImage(page, bitmap, "获取页面图片成功");
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                super.error(task, e);
                                view.setLoading(false);
                                // A download error only shows a message; unlike the Rx route,
                                // showPageImage is not called.
                                view.showMessage("图片下载失败");
                            }
                        })
                        .start();
                disposables.add(Disposables.fromAction(() -> FileDownloader.getImpl().pause(downloadId)));
            } catch (Exception ex) {
                // 删除页面目录
                final File pageDir2 = AppFileUtils.getPageImageDir(recordId, page.getPageNo());
                // If building or starting the task throws, the page directory is removed again
                // before the failure message is shown.
                if (pageDir.isDirectory()) {
                    AppFileUtils.deleteRecursively(pageDir2);
                }
                view.setLoading(false);
                view.showMessage("图片下载失败");
            }
        }
    }

    /**
     * Sentences go to showSentences and errors to showLoadSentencesError with the raw message; no
     * loading indicator is set.
     */
    @Override
    public void loadSentences(String bookId, String lessonId, int pageNo, int sentenceCount) {
        // pageNo and sentenceCount are passed to the repository unchanged.
        Disposable disposable = repository.loadSentences(bookId, lessonId, pageNo, sentenceCount)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::showSentences
                        ,throwable -> view.showLoadSentencesError(throwable.getMessage())
                );
        disposables.add(disposable);
    }
}
