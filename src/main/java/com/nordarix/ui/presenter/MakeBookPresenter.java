/*
 * Backs a bookshelf edit screen that lists shelf books, deletes them and exports a book. It uses
 * two repositories: BookRepository2 for shelf lists and shelf removal, and MakeBookRepository for
 * exporting and for deleting books of type 4 or 5. Every request adds its Disposable to one
 * CompositeDisposable, so hideLoading cancels all of them. Results reach the view held in the view
 * field, which receives this presenter through showData at the end of the constructor.
 */
package com.nordarix.ui.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alvimex.book.data.MakeBookRepository;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import contract.BookShelfEditContract;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class MakeBookPresenter implements BookShelfEditContract.View2 {

    private static final String TAG = BookShelfEditContract.class.getSimpleName();

    @NonNull
    private final BookShelfEditContract.Presenter view;

    @NonNull
    private final BookRepository2 dataManager;

    private final MakeBookRepository makeBookRepository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public MakeBookPresenter(@NonNull BookShelfEditContract.Presenter view) {

        dataManager = BookRepository2.getInstance(SPUtils.getApp());
        makeBookRepository=MakeBookRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        this.view.showData(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        disposables.clear();
    }

    @Override
    public void exportBook(String bookId) {
        // exportBook is called with false as its second argument. The emitted code is ignored, and
        // the view gets a fixed success text.
        Disposable d = makeBookRepository.exportBook(bookId,false)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(code -> view.showBookExported("书本导入成功！"),
                        throwable -> view.showExportBookError(throwable.getMessage()));
        disposables.add(d);
    }

    @Override
    public void loadBooks(int page) {
        // Only page 1 fetches both lists and concatenates them, with the false list first. For
        // example, 3 and 5 books give 8, and the first 3 come from the false list. Every other
        // page fetches only the true list.
        if (page == 1) {
            // Loads both book lists in parallel and merges them into one
            Disposable d = Flowable.zip(dataManager.getBooksOnShelf(false,page).subscribeOn(Schedulers.io()), dataManager.getBooksOnShelf(true,page).subscribeOn(Schedulers.io()), (bookCategories, bookCategories2) -> {
                // zip pairs the first item of each source, so both requests must emit before the
                // merged list exists, and an error from either one ends the whole request. Each
                // source subscribes on Schedulers.io directly rather than through
                // schedulerProvider, so the two run at the same time.
                List<Book> books = new ArrayList<>();
                books.addAll(bookCategories);
                books.addAll(bookCategories2);
                return books;
            })
                    .observeOn(schedulerProvider.ui())
                    .subscribe(this::showBooks, throwable -> {
                        // On ApiException the view gets a null list instead of an error text.
                        // Other failures pass the raw message to showBooksError.
                        if (throwable instanceof  ApiException){
                            showBooks(null);
                        }else{
                            view.showBooksError(throwable.getMessage());
                        }
                    });
            disposables.add(d);

        } else {
            Disposable d = dataManager.getBooksOnShelf(true,page)
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe(this::showBooks, throwable -> {
                        // Same failure handling as the page 1 branch.
                        if (throwable instanceof  ApiException){
                            showBooks(null);
                        }else{
                            view.showBooksError(throwable.getMessage());
                        }
                    });
            disposables.add(d);
        }
    }

    private void showBooks(List<Book> bookCategories) {
        view.showBooks(bookCategories);
    }

    @Override
    public void deleteBook(Book book) {
        // Book types 4 and 5 are self-made books kept in the make-book repository
        if(book.getBookType()==4||book.getBookType()==5){
            // The message carried by the deletion result is shown when it is not empty, otherwise
            // a fixed text.
            Disposable d = makeBookRepository.deleteMakeBook(book.getBookId())
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe(aBoolean -> view.showBookDeleted(book,!TextUtils.isEmpty(aBoolean.getMessage())?aBoolean.getMessage():"书本已删除！"), throwable -> view.showDeleteBookError(book,throwable.getMessage()));
            disposables.add(d);
        }else{
            // Other book types are removed for the current user only. With no user signed in,
            // nothing is requested and the view gets no callback at all.
            if (UserManager.getInstance().hasUser()) {
                UserBean userBean = UserManager.getInstance().getCurrentUser();
                Disposable d = dataManager.removeFromBookshelf(userBean.getUserId(), book.getPublishingId(), book.getBookId())
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe(aBoolean -> view.showBookDeleted(book,"书本已删除！"), throwable -> view.showDeleteBookError(book,throwable.getMessage()));
                disposables.add(d);
            }
        }
    }
}
