/*
 * Exports a book by id through MakeBookRepository.exportBook, always passing false as its second
 * argument, and reports the outcome to a HintContract.View2. The call runs on the io scheduler and
 * its result is handled on the ui scheduler. Any emitted Result counts as success and shows a
 * fixed message, while a failure passes the throwable's raw message. hideLoading cancels a pending
 * export.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.nordarix.model.Result;
import com.alvimex.book.data.MakeBookRepository;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.HintContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class ImportBookPresenter implements HintContract.Presenter {
    private static final String TAG = "s6";
    @NonNull
    private final BookRepository2 repository;
    private final MakeBookRepository makeBookRepository;
    @NonNull
    private final CompositeDisposable disposables;
    @NonNull
    private final SchedulerProvider schedulerProvider;
    @NonNull
    private final HintContract.View2 view;

    /**
     * A mutable holder pairing two book lists. The getters return the stored references as they
     * are, and the setters replace them.
     */
    public static class BookPair {
        List<Book> firstBooks;
        List<Book> secondBooks;

        public BookPair(List<Book> list, List<Book> list2) {
            this.firstBooks = list;
            this.secondBooks = list2;
        }

        public List<Book> getFirstBooks() {
            return this.firstBooks;
        }

        public List<Book> getSecondBooks() {
            return this.secondBooks;
        }

        public void setFirstBooks(List<Book> list) {
            this.firstBooks = list;
        }

        public void setSecondBooks(List<Book> list) {
            this.secondBooks = list;
        }
    }

    public ImportBookPresenter(@NonNull HintContract.View2 view2) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.makeBookRepository = MakeBookRepository.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view2, "tasksView cannot be null!");
        this.view.setPresenter(this);
    }

    /**
     * The Result is not inspected, so any code or message the repository returns still shows the
     * same success text.
     */
    private void onBookExported(Result result) {
        this.view.showExportBookSuccess("书本导入成功！");
    }

    /**
     * Unlike the other presenters, this does not map the message through ErrorMessageUtils;
     * th.getMessage() is passed as it is and may be null.
     */
    private void onExportFailed(Throwable th) {
        this.view.showExportBookFailed(th.getMessage());
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Disposes a pending export so that neither callback reaches the view; the composite can
        // still take new requests.
        this.disposables.clear();
    }

    @Override
    public void exportBook(final String bookId) {
        // The method reference and the lambda play the same roles as the anonymous Consumers used
        // elsewhere. bookId goes through unchanged.
        addDisposable(this.makeBookRepository.exportBook(bookId, false).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(this::onBookExported, error -> this.onExportFailed(error)));
    }

    /**
     * Tracks the export subscription so that hideLoading can cancel it.
     */
    private void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }
}
