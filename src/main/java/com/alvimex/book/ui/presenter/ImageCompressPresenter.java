/*
 * Compresses one image, given as a content Uri or a File, on the io scheduler and hands the
 * resulting File to a FileExportContract.View2, with a loading indicator around the work.
 * compressImage is the only entry point, and its subscription joins a CompositeDisposable that
 * onLoadFinish clears.
 */
package com.alvimex.book.ui.presenter;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.alvimex.book.data.MakeBookRepository;
import com.alvimex.book.utils.common.ImageCompressor;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.UriFileConverter;

import book.contract.FileExportContract;

import scheduler.AppSchedulers;
import scheduler.SchedulerProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;

/**
 * Compresses one picked image, given by URI or file, off the main thread. Same flow as
 * MakeBookPresenter.compressImage but with limits 1024 and 0.
 */
public class ImageCompressPresenter implements FileExportContract.Presenter {
    private static final String TAG = "d";
    @NonNull
    private final MakeBookRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final FileExportContract.View2 view;

    /**
     * Uses the PreferenceHelper application context for MakeBookRepository; the view gets the
     * presenter through onDataLoaded only after all fields are set.
     */
    public ImageCompressPresenter(@NonNull FileExportContract.View2 tasksView) {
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
        disposables.clear();
    }

    @Override
    public void compressImage(Uri uri, File file) {
        view.setLoading(true);
        Disposable disposable = Flowable.create((FlowableEmitter<File> e) ->{
            try {
                // Exactly one of uri and file is expected; when both or neither are set, the
                // stream completes with no item, so neither subscriber callback runs.
                if(uri != null && file == null){ // 处理的是 uri
                    // 压缩图片
                    File compressFile = ImageCompressor.compressUri(PreferenceHelper.getAppContext(), uri,1024, 0);
                    // When the compressor returns null, the uncompressed image is emitted instead,
                    // resolved from the Uri to a File.
                    if (compressFile == null) {
                        e.onNext(UriFileConverter.getFileFromUri(PreferenceHelper.getAppContext(), uri));
                    } else {
                        e.onNext(compressFile);
                    }
                } else if(uri == null && file != null){ // 处理的是 file
                    // 压缩图片
                    File compressFile = ImageCompressor.compressFile(PreferenceHelper.getAppContext(), file,1024, 0);
                    // For a File input the fallback is the input file itself, passed on unchanged.
                    if (compressFile == null) {
                        e.onNext(file);
                    } else {
                        e.onNext(compressFile);
                    }
                }
            } catch (Exception ex) {
                // Only the message survives the rewrap, and the view receives it as text; the
                // onComplete in finally is ignored after onError because the emitter has already
                // terminated.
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
                            // Failure is signalled by a null file, with the error message as the
                            // text.
                            view.showFile(null, throwable.getMessage());
                        }
                );
        disposables.add(disposable);
    }

}
