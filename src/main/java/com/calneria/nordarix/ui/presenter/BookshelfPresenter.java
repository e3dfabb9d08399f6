/*
 * Fills and edits a bookshelf screen. The first page merges two repository loads, one with the
 * flag false and one with true, into a single list, while later pages load only the true variant.
 * Deletion takes one of two routes by book type: the book-making repository, or the remote
 * bookshelf for the logged-in user. Books can also be exported through the book-making repository.
 * All results are observed on the UI scheduler and held in one CompositeDisposable that
 * unsubscribe() clears.
 */
package com.calneria.nordarix.ui.presenter;

import android.text.TextUtils;

import com.alvimex.book.data.MakeBookRepository;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.ui.contract.BookshelfContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.UserUtils;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BookshelfPresenter implements BookshelfContract.Presenter {

    private static final String TAG = BookshelfContract.class.getSimpleName();

    private final BookDetailRepository mBookDetailRepository;
    private final MakeBookRepository makeBookRepository;
    private final BookshelfContract.View mView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public BookshelfPresenter(BookshelfContract.View view) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        makeBookRepository = MakeBookRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void loadBookshelf(int pageNo) {
        if (pageNo == 1) {
            // Both loads are subscribed on Schedulers.io() directly and zipped. Each pair of
            // emissions yields one new list with the flag-false books first. zip emits only as
            // many lists as the shorter source, and an error from either source ends the zipped
            // stream.
            Disposable disposable = Flowable.zip(mBookDetailRepository.loadBookshelf(false, pageNo).subscribeOn(Schedulers.io()),
                    mBookDetailRepository.loadBookshelf(true, pageNo).subscribeOn(Schedulers.io()),
                    (books, books2) -> {
                        List<Book> booksResult = new ArrayList<>();
                        booksResult.addAll(books);
                        booksResult.addAll(books2);
                        return booksResult;
                    })
                    .observeOn(mSchedulerProvider.ui())
                    .subscribe(this::showRemoteBooks, e -> {
                        // No data, from either source, reaches the view as a null list rather than
                        // as a failure.
                        if (e instanceof NoDataException) {
                            showRemoteBooks(null);
                        } else {
                            mView.showRemoteBooksFailed(e.getMessage());
                        }
                    });
            mCompositeDisposable.add(disposable);
        } else {
            // Pages after the first load only the flag-true list, with the same handling of empty
            // and failed replies.
            Disposable disposable = mBookDetailRepository.loadBookshelf(true, pageNo)
                    .subscribeOn(mSchedulerProvider.io())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribe(this::showRemoteBooks, e -> {
                        if (e instanceof NoDataException) {
                            showRemoteBooks(null);
                        } else {
                            mView.showRemoteBooksFailed(e.getMessage());
                        }
                    });
            mCompositeDisposable.add(disposable);
        }
    }

    private void showRemoteBooks(List<Book> bookList) {
        mView.showRemoteBooks(bookList);
    }

    @Override
    public void deleteBook(Book book) {
        // Type 4 goes to the book-making repository. On that path the server's message is shown
        // when it is not empty, and a fixed deletion message is used otherwise. The first argument
        // to the view's delete callbacks is true on this path and false on the bookshelf path.
        if (book.getBookType() == 4) {
            // 用户制作的电子书
            Disposable disposable = makeBookRepository.deleteMakeBook(book.getBookId())
                    .subscribeOn(mSchedulerProvider.io())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribe(result -> mView.showDeleteBookSuccess(true, !TextUtils.isEmpty(result.getMessage()) ? result.getMessage() : "书本已删除！"),
                            e -> mView.showDeleteBookFailed(true, e.getMessage()));
            mCompositeDisposable.add(disposable);
        } else {
            // 书本从书架删除
            if (UserUtils.getInstance().isLogin()) {
                UserBean user = UserUtils.getInstance().getCurrentUser();
                // The current user's id and the book's publishing and book ids identify the shelf
                // entry. Success always shows the fixed deletion message.
                Disposable disposable = mBookDetailRepository.deleteBookFromBookshelf(user.getUserId(), book.getPublishingId(), book.getBookId())
                        .subscribeOn(mSchedulerProvider.io())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribe(b -> mView.showDeleteBookSuccess(false, "书本已删除！"),
                                e -> mView.showDeleteBookFailed(false, e.getMessage()));
                mCompositeDisposable.add(disposable);
            }
        }
    }

    @Override
    public void exportBook(String bookId) {
        // Passes false as the second argument. On success a fixed message is shown, and errors
        // pass their raw message to the view.
        Disposable disposable = makeBookRepository.exportBook(bookId, false)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(result -> mView.showExportBookSuccess("书本导入成功！"),
                        e -> mView.showExportBookFailed(e.getMessage()));
        mCompositeDisposable.add(disposable);
    }

}
