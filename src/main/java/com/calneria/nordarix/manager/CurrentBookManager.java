/*
 * Holds the book currently in use as a process-wide singleton and answers whether the signed-in
 * user owns it. setCurrentBook must be called before hasPurchased or verifyPurchase, because both
 * throw IllegalArgumentException when the book or one of its required ids is missing. hasPurchased
 * reads only the local TextbookDao record. verifyPurchase asks the server on an io thread,
 * delivers the answer on the main thread, and on a match stores the ownership in TextbookDao so
 * that later hasPurchased calls return true without the network. cancelRequests disposes what the
 * latest verifyPurchase is still waiting on.
 */
package com.calneria.nordarix.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.net.HttpManager;
import com.calneria.nordarix.net.ResultFunction;
import com.calneria.nordarix.util.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CurrentBookManager {

    public static CurrentBookManager instance;
    private Book currentBook;
    @NonNull
    private CompositeDisposable disposables;

    private CurrentBookManager() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CurrentBookManager getInstance() {
        if (instance == null) {
            synchronized (CurrentBookManager.class) {
                if (instance == null) {
                    instance = new CurrentBookManager();
                }
            }
        }
        return instance;
    }

    public Book getCurrentBook() {
        return currentBook;
    }

    /**
     * True only when a user is signed in and the local store counts at least one row for that
     * user, book id and publishing id. With no user it returns false rather than throwing.
     */
    public boolean hasPurchased() {
        if (currentBook == null)
            throw new IllegalArgumentException("currentBook is null");
        if (TextUtils.isEmpty(currentBook.getBookId()))
            throw new IllegalArgumentException("bookId is empty");
        if (TextUtils.isEmpty(currentBook.getPublishingId()))
            throw new IllegalArgumentException("publishingId is empty");
        if (UserManager.getInstance().hasUser()) {
            String userId = UserManager.getInstance().getCurrentUser().getUserId();
            int count = TextbookDao.getInstance(SPUtils.getApp())
                    .hasUserBook(userId, currentBook.getBookId(), currentBook.getPublishingId());

            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    public void verifyPurchase(final PurchaseCallback callback) {
        // A new CompositeDisposable replaces the previous one on every call, so cancelRequests
        // clears only the request of the latest verifyPurchase.
        disposables = new CompositeDisposable();
        if (currentBook == null) {
            throw new IllegalArgumentException("currentBook is null");
        }
        if (TextUtils.isEmpty(currentBook.getBookId())) {
            throw new IllegalArgumentException("bookId is empty");
        }
        if (TextUtils.isEmpty(currentBook.getPublishingId())) {
            throw new IllegalArgumentException("publishingId is empty");
        }
        // productionId is required here because the server lookup uses it; hasPurchased does not
        // need it.
        if (TextUtils.isEmpty(currentBook.getProductionId())) {
            throw new IllegalArgumentException("productionId is empty");
        }
        if (UserManager.getInstance().hasUser()) {
            final String userId = UserManager.getInstance().getCurrentUser().getUserId();
            Disposable bookDisposable = HttpManager.getInstance().getApiService()
                    .getUserBook(currentBook.getProductionId())
                    .map(new ResultFunction<UserBook>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<UserBook>() {
                        @Override
                        public void accept(UserBook userBook) throws Exception {
                            if (callback != null) {

                                // The returned record must match the current user, book id and
                                // publishing id; equals is called on the server values, so each of
                                // them is expected to be non-null.
                                if (userBook.getUserId().equals(userId)
                                        && userBook.getBookId().equals(currentBook.getBookId())
                                        && userBook.getPublishingId().equals(currentBook.getPublishingId())) {
                                    // The ownership is saved before the callback runs, so a
                                    // callback that calls hasPurchased already gets true.
                                    TextbookDao.getInstance(SPUtils.getApp())
                                            .saveUserBook(userId,
                                                    currentBook.getBookId(),
                                                    currentBook.getPublishingId());
                                    callback.onResult(true);
                                }

                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Any error from the request chain is reported as not purchased.
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    });
            disposables.add(bookDisposable);
        } else {
            // With no signed-in user, false is reported synchronously and no request is made.
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    public void cancelRequests() {
        if (disposables != null)
            disposables.clear();
    }

    /**
     * Returns this so a caller can chain, as in setCurrentBook(book).hasPurchased().
     */
    public CurrentBookManager setCurrentBook(Book currentBook) {
        this.currentBook = currentBook;
        return this;
    }

    public interface PurchaseCallback {
        void onResult(boolean result);
    }
}
