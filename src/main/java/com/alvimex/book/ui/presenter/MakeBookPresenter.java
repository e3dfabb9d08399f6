/*
 * Drives the make-book screens: deleting a page's files and database rows, compressing page
 * images, exporting a book, and loading or updating books and their lessons through
 * MakeBookRepository, with each result going to a MakeBookContract.View2. Every operation
 * subscribes on the provider's io scheduler, observes on its main scheduler and adds its
 * Disposable to one CompositeDisposable that onLoadFinish clears. Several loaders turn an
 * ArchiveException into a fixed message and pass other errors through as their raw message.
 * Operations that show a loading indicator turn it off in both the success and the error callback.
 */
package com.alvimex.book.ui.presenter;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.MakeBookModel;
import com.alvimex.book.bean.Page;
import com.alvimex.book.data.MakeBookRepository;
import com.alvimex.book.data.database.MakeBookDBHelper;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.common.FileUtils;
import com.alvimex.book.utils.common.ImageCompressor;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.UriFileConverter;

import archive.ArchiveException;

import book.contract.MakeBookContract;

import scheduler.AppSchedulers;
import scheduler.SchedulerProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

/**
 * Holds no state besides its four final fields; operations are independent, so calls may overlap
 * and each result arrives on its own.
 */
public class MakeBookPresenter implements MakeBookContract.Presenter {
    private static final String TAG = "a1";
    @NonNull
    private final MakeBookRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final MakeBookContract.View2 view;

    /**
     * Same wiring as the other presenters: repository from the PreferenceHelper context, provider
     * from AppSchedulers.getInstance(), and onDataLoaded called last.
     */
    public MakeBookPresenter(@NonNull MakeBookContract.View2 tasksView) {
        repository = MakeBookRepository.getInstance(PreferenceHelper.getAppContext());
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
        // clear disposes current subscriptions, so their results no longer reach the view, and
        // keeps the container open for later calls.
        disposables.clear();
    }

    private void showMakeBookList(List<MakeBookModel> modelList){
        view.showMakeBooks(modelList);
    }

    @Override
    public void deletePage(Page page) {
        // Removes the page's image file, then its audio directory, then its sentence rows and
        // finally its page row; a step that throws skips all later steps, so a failure can leave
        // the page partly deleted.
        Disposable disposable = Flowable.create((FlowableEmitter<String> e) ->{
            try {
                // 删除页面图片
                File imageFile = BookFiles.getMakeBookPageImageFile(page.getBookId(), page.getPageId());
                // Each file is deleted only if it exists, so a page with no image or audio still
                // reaches the database steps.
                if(imageFile.exists()){
                    FileUtils.deleteFile(imageFile);
                }
                // 删除音频目录
                File audioDir = BookFiles.getMakeBookPageAudioDir(page.getBookId(), page.getPageId());
                if(audioDir.exists()){
                    FileUtils.deleteFile(audioDir);
                }
                // 删除句子
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(PreferenceHelper.getAppContext());
                dbHelper.deleteMakeBookSentence(page.getBookId(), page.getPageId());
                // 删除页面
                dbHelper.deleteMakeBookPage(page.getBookId(), page.getLessonId(), page.getPageId());
                // The success text goes to showDeletePageResult, the same view method used for failures
                // below.
                e.onNext("删除完成！");
            } catch (Exception ex) {
                // Only the message text survives the rewrap; the onComplete in finally is ignored
                // after onError because the emitter has already terminated.
                e.onError(new Exception(ex.getMessage()));
            } finally {
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(view::showDeletePageResult,
                        throwable -> view.showDeletePageResult(throwable.getMessage())
                );
        // Registered like every other operation, so onLoadFinish drops a pending delete result.
        disposables.add(disposable);
    }

    @Override
    public void compressImage(Uri uri, File file) {
        // Same Uri-or-File choice as ImageCompressPresenter, with 300 and 500 as the compressor's
        // limits; when both or neither argument is set, no item is emitted and neither callback
        // runs.
        view.setLoading(true);
        Disposable disposable = Flowable.create((FlowableEmitter<File> e) ->{
            try {
                if(uri != null && file == null){ // 处理的是 uri
                    // 压缩图片
                    File compressFile = ImageCompressor.compressUri(PreferenceHelper.getAppContext(), uri,300, 500);
                    // A null compressor result falls back to the uncompressed image, resolved from
                    // the Uri.
                    if (compressFile == null) {
                        e.onNext(UriFileConverter.getFileFromUri(PreferenceHelper.getAppContext(), uri));
                    } else {
                        e.onNext(compressFile);
                    }
                } else if(uri == null && file != null){ // 处理的是 file
                    // 压缩图片
                    File compressFile = ImageCompressor.compressFile(PreferenceHelper.getAppContext(), file,300, 500);
                    if (compressFile == null) {
                        e.onNext(file);
                    } else {
                        e.onNext(compressFile);
                    }
                }
            } catch (Exception ex) {
                e.onError(new Exception(ex.getMessage()));
            } finally {
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe((imageFile) -> {
                            view.setLoading(false);
                            view.showFile(imageFile, "压缩成功");
                        },
                        throwable -> {
                            view.setLoading(false);
                            view.showFile(null, throwable.getMessage());
                        }
                );
        disposables.add(disposable);

    }

    /**
     * 导出书本
     */
    @Override
    public void exportBook(String bookId, boolean exportToLocal) {
        view.setLoading(true);
        // The export result value is ignored; failures are reported through showExportBookFailed.
        Disposable disposable = repository.exportBook(bookId, exportToLocal)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe((result) -> {
                            view.setLoading(false);
                            // Echoes bookId and exportToLocal back to the view together with a
                            // fixed success text.
                            view.showExportBookSuccess(bookId, exportToLocal, "导出成功，可以从书架上查看该书！");
                        },

                        throwable -> {
                            view.setLoading(false);
                            // Failures go to showExportBookFailed with the raw message after
                            // loading is cleared.
                            view.showExportBookFailed(throwable.getMessage());
                        });
        disposables.add(disposable);
    }

    @Override
    public void exportBook2Local(String bookId, String fileName) {
        view.setLoading(true);
        // Passes fileName to the repository and reports through its own pair of view methods,
        // separate from those of exportBook.
        Disposable disposable = repository.exportBook2Local(bookId, fileName)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe((result) -> {
                            view.setLoading(false);
                            // The success text is HTML markup with line breaks and a colored
                            // anchor whose target uses a custom scheme, so the view receives
                            // markup rather than plain text.
                            String s = "导出成功，可以从书架上查看该书！"
                                    + "<br>"
                                    + "同时书本包已导出到本地目录：<br>"
                                    + "<font color='#1482f0'>" +"<a href="
                                    + "kbddt://setImportDir"
                                    + ">"
                                    +"Download/makebook（点击设置该目录为导入常用目录）"+"</a></font>";
                            view.showExportBook2LocalSuccess(s);
                        },

                        throwable -> {
                            view.setLoading(false);
                            view.showExportBook2LocalFailed(throwable.getMessage());
                        });
        disposables.add(disposable);
    }

    @Override
    public void loadMakingBook(int[] itemIds) {
        // itemIds pass to the repository unchanged; the list reaches the view through
        // showMakeBookList.
        Disposable disposable = repository.loadMakeBook(itemIds)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::showMakeBookList
                        ,throwable -> {
                            // An ArchiveException is shown as a fixed no-book-in-progress message;
                            // any other error shows its raw message.
                            if(throwable instanceof ArchiveException){
                                view.showMakingBookFailed("没有制作中的书本～");
                                return;
                            }
                            view.showMakingBookFailed(throwable.getMessage());
                        }
                );
        disposables.add(disposable);

    }

    @Override
    public void loadBook(String bookId) {
        // No loading indicator here, unlike reEditBook; results and errors go straight to the
        // view.
        Disposable disposable = repository.loadBook(bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(model -> view.showMakeBook(model)
                        ,throwable -> {
                                // loadBook and reEditBook both map ArchiveException to the same
                                // fixed book-not-found message through showBookError.
                                if(throwable instanceof ArchiveException){
                                    view.showBookError("没有找到书本！");
                                    return;
                                }
                                view.showBookError(throwable.getMessage());
                        }
                );
        disposables.add(disposable);
    }

    @Override
    public void loadMakeBookLesson(String bookId) {
        Disposable disposable = repository.loadMakeBookLesson(bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(list -> view.showLessons(list)
                        ,throwable -> {
                            // Here an ArchiveException becomes a fixed no-units message for
                            // showMakeBookLessonFailed.
                            if(throwable instanceof ArchiveException){
                                view.showMakeBookLessonFailed("未添加单元～");
                                return;
                            }
                            view.showMakeBookLessonFailed(throwable.getMessage());
                        }
                );
        disposables.add(disposable);
    }

    @Override
    public void reEditBook(String bookId) {
        // Same result path as loadBook, but wrapped in the loading indicator, which both callbacks
        // turn off before showing anything.
        view.setLoading(true);
        Disposable disposable = repository.reEditBook(bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe((model) ->{
                            view.setLoading(false);
                            view.showMakeBook(model);
                        }
                        ,throwable -> {
                            // Loading is turned off before the ArchiveException check, so the
                            // early return cannot leave the indicator on.
                            view.setLoading(false);
                            if(throwable instanceof ArchiveException){
                                view.showBookError("没有找到书本！");
                                return;
                            }
                            view.showBookError(throwable.getMessage());
                        }
                );
        disposables.add(disposable);
    }

    @Override
    public void updateMakeBook(MakeBookModel model) {
        // Errors reuse showUpdateMakeBookResult with the raw message, so the view method alone
        // does not tell an error from the fixed failure text.
        Disposable disposable = repository.updateMakeBook(model)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(count -> {
                            // A count above zero means a row changed; zero counts as failure. Both
                            // go through showUpdateMakeBookResult.
                            if(count > 0){
                                view.showUpdateMakeBookResult("更新成功");
                            } else {
                                view.showUpdateMakeBookResult("更新失败");
                            }
                        },
                        throwable -> view.showUpdateMakeBookResult(throwable.getMessage())
                );
        disposables.add(disposable);
    }
}
