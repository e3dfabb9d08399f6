/*
 * Loads user books, lesson lists and audio links from BookRepository2, and saves audio and book
 * lists, for an AudioBookContract.Presenter that this class holds as view and registers with
 * through showData. Each call builds an Rx chain that works off the main thread, delivers on the
 * main thread and adds its Disposable to a CompositeDisposable cleared by hideLoading. loadLessons
 * also filters lessons by their local sentence counts from TextbookDataSource before the list
 * reaches the view. Errors are turned into text with ErrorMessageUtils and routed to different
 * view methods depending on the request.
 */
package com.nordarix.ui.presenter;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.data.database.TextbookDataSource;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import exception.ApiException;

import contract.AudioBookContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class LessonPresenter2 implements AudioBookContract.View2 {
    private static final String TAG = "pf";

    @NonNull
    private final AudioBookContract.Presenter view;

    @NonNull
    private final BookRepository2 dataSource;

    @NonNull
    private final CompositeDisposable subscriptions;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public LessonPresenter2(@NonNull AudioBookContract.Presenter tasksView) {
        dataSource = BookRepository2.getInstance(SPUtils.getApp());
        subscriptions = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.showData(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        subscriptions.clear();
    }

    @Override
    public void showAudioError(String userBookId) {
        // Looks up the user book by id; a found book reaches the view through updateUserBook.
        Disposable disposable = dataSource.getUserBookById(userBookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::showUserBook,
                        throwable -> {
                            // An ApiException is treated as no user book and sends null to
                            // updateUserBook. Other errors go as text to requestAudioList.
                            if (throwable instanceof ApiException) {
                                showUserBook(null);
                            } else {
                                showErrorMessage(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                            }
                        }
                );
        subscriptions.add(disposable);
    }

    @Override
    public void showAudioProgress(TextView textView, ProgressBar progressBar, TextView statusView, String checkUrl2, String errorUrl) {
        // The three views are not used here. They are carried through the chain and handed back
        // with the result to loadAudioCover. Errors go as text to requestAudioBook instead.
        Disposable disposable = dataSource.getPayUrl(checkUrl2, errorUrl)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        response -> handleAuthUrl(response, textView, progressBar, statusView),
                        throwable -> view.requestAudioBook(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))
                );
        subscriptions.add(disposable);
    }

    private void handleAuthUrl(AuthUrl response, TextView textView, ProgressBar progressBar, TextView statusView) {
        if (response.isAuth()) {
            // Auth urls are decrypted in place with BookPaths.decrypt before the same AuthUrl
            // object is passed on.
            response.setUrl(BookPaths.decrypt(response.getUrl()));
        }
        view.loadAudioCover(response, textView, progressBar, statusView);
    }

    @Override
    public void loadLessons(String publishingId, String bookId) {
        Disposable disposable = dataSource.getLessonsByBook(publishingId, bookId)
                .subscribeOn(schedulerProvider.io())
                .map(new Function<List<LessonModel>, List<LessonModel>>() {
                    @Override
                    public List<LessonModel> apply(List<LessonModel> lessonModels) throws Exception {
                        // Keep only lessons that have sentences stored locally
                        List<LessonModel> result = new ArrayList<>();
                        // Order is kept. With counts 4, 0 and 2 for three lessons, the first and
                        // third are returned in that order, and an empty input gives an empty
                        // list.
                        for (LessonModel lesson : lessonModels) {
                            // TextbookDataSource is fetched once per lesson, each time with the
                            // same publishingId and bookId and only the lesson id changing.
                            int count = TextbookDataSource.getInstance(SPUtils.getApp())
                                    .countSentences(publishingId, bookId, lesson.getLessonId());
                            if (count > 0) {
                                result.add(lesson);
                            }
                        }
                        return result;
                    }
                })
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::showLessons,
                        throwable -> showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))
                );
        subscriptions.add(disposable);
    }

    @Override
    public void saveAudioList(List<AudioModel> audios) {
        Disposable disposable = dataSource.saveAudioList(audios)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        view::showSaveAudioSuccess,
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))
                );
        subscriptions.add(disposable);
    }

    @Override
    public void saveBooks(List<Book> books) {
        Disposable disposable = dataSource.saveBooks(books)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::handleLongResult,
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))
                );
        subscriptions.add(disposable);
    }

    private void handleLongResult(Long result) {

    }

    private void showLessons(List<LessonModel> lessonList) {
        view.showLessons(lessonList);
    }

    /**
     * Used by loadLessons: shows the message and then the empty state.
     */
    private void showError(String message) {
        view.showError(message);
        view.showEmpty(true);
    }

    private void showUserBook(UserBook userBook) {
        view.updateUserBook(userBook);
    }

    /**
     * Forwards the error text from showAudioError to the view's requestAudioList.
     */
    private void showErrorMessage(String message) {
        view.requestAudioList(message);
    }

}
