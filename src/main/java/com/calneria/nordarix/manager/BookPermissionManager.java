/*
 * Decides whether the logged-in user may use a textbook, through one process-wide instance.
 * Callers first set the current book and then ask in one of two ways. The synchronous way checks
 * the local user-book table. The asynchronous way asks the server and, when the record matches,
 * stores it locally so that the synchronous check passes next time. Pending network requests are
 * kept together and are cancelled by release.
 */
package com.calneria.nordarix.manager;

import android.text.TextUtils;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.net.ApiManage;
import com.calneria.nordarix.net.RxSwaFuction;
import com.calneria.nordarix.util.UserUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 获取课本的权限
 */
public class BookPermissionManager {

    /**
     * Created on the first getInstence call and shared by all callers, so a book set by one caller
     * is seen by every other.
     */
    public static BookPermissionManager instance;
    /**
     * Read by both checks; they throw if it was not set.
     */
    private Book currentBook;
    private CompositeDisposable mCompositeDisposable;

    public interface Callback {
        void isAllow(boolean isAllow);
    }


    private BookPermissionManager() {
    }

    public static BookPermissionManager getInstence() {
        if (instance == null) {
            synchronized (BookPermissionManager.class) {
                if (instance == null) {
                    instance = new BookPermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns this so a check can be chained, as in getInstence().setCurrentBook(book).isAllow().
     */
    public BookPermissionManager setCurrentBook(Book currentBook) {
        this.currentBook = currentBook;
        return this;
    }

    public Book getCurrentBook() {
        return currentBook;
    }

    /**
     * Throws IllegalArgumentException when the book, its book id or its publishing id is missing.
     * Otherwise it returns true only when a user is logged in and queryUserBook returns more than
     * 0 for that user, book and publishing id.
     */
    public boolean isAllow() {
        if (currentBook == null) {
            throw new IllegalArgumentException("currentBook is null");
        }
        if (TextUtils.isEmpty(currentBook.getBookId())) {
            throw new IllegalArgumentException("bookId is empty");
        }
        if (TextUtils.isEmpty(currentBook.getPublishingId())) {
            throw new IllegalArgumentException("publishingId is empty");
        }

        if (UserUtils.getInstance().isLogin()) {
            String userId = UserUtils.getInstance().getCurrentUser().getUserId();
            long insertResult = BooksDBOpenHelper.getInstance(SPUtils.getApp()).queryUserBook(userId, currentBook.getBookId(), currentBook.getPublishingId());
            if (insertResult > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also requires a production id, which the server lookup uses. The callback may be null. The
     * request runs on an IO thread and reports on the main thread. When no user is logged in,
     * false is reported at once on the calling thread.
     */
    public void isAllowAsyn(final Callback callback) {
        // Created once and reused, so release() clears every pending request.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        if (currentBook == null) {
            throw new IllegalArgumentException("currentBook is null");
        }
        if (TextUtils.isEmpty(currentBook.getBookId())) {
            throw new IllegalArgumentException("bookId is empty");
        }
        if (TextUtils.isEmpty(currentBook.getPublishingId())) {
            throw new IllegalArgumentException("publishingId is empty");
        }
        if (TextUtils.isEmpty(currentBook.getProductionId())) {
            throw new IllegalArgumentException("productionId is empty");
        }

        if (UserUtils.getInstance().isLogin()) {
            final String userId = UserUtils.getInstance().getCurrentUser().getUserId();

            Disposable d = ApiManage.getInstence().getApiService()
                    .getUserBook(currentBook.getProductionId())
                    .map(new RxSwaFuction<UserBook>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<UserBook>() {
                        @Override
                        public void accept(UserBook book) throws Exception {
                            // If the user id, book id or publishing id differs, the callback is
                            // never called, neither with true nor with false. currentBook is read
                            // when the response arrives, so a book set in the meantime is the one
                            // compared and stored.
                            if (callback != null && book.getUserId().equals(userId) &&
                                    book.getBookId().equals(currentBook.getBookId()) &&
                                    book.getPublishingId().equals(currentBook.getPublishingId())) {
                                // Caching the grant lets the synchronous isAllow pass later
                                // without a network call.
                                BooksDBOpenHelper.getInstance(SPUtils.getApp()).insertUserBook(userId, currentBook.getBookId(), currentBook.getPublishingId());
                                callback.isAllow(true);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Any failed request reports false.
                            if (callback != null) {
                                callback.isAllow(false);
                            }
                        }
                    });
            mCompositeDisposable.add(d);

        } else {
            if (callback != null) {
                callback.isAllow(false);
            }
        }
    }

    /**
     * clear cancels pending requests but leaves the container usable for later isAllowAsyn calls.
     */
    public void release() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

}
