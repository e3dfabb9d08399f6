/*
 * Drives a book's purchase, collection, study-history and authorization screens by calling
 * BookRepository2 and passing each outcome to a BookPurchaseContract.Presenter view. Every request
 * runs on the io scheduler, is delivered on the ui scheduler and is tracked in one
 * CompositeDisposable that hideLoading clears. Some results also have side effects beyond the
 * view. A fetched user book is written to or cleared from the local TextbookDao, a successful
 * collect change posts a BookInfoEvent, and saving study history posts a sticky LockEvent on the
 * default EventBus.
 */
package com.nordarix.ui.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.BookInfoEvent;
import com.calneria.nordarix.event.LockEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.UserManager;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import contract.BookPurchaseContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class BookPresenter3 implements BookPurchaseContract.View2 {
    private static final String TAG = "n4";

    @NonNull
    private final BookRepository2 repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final BookPurchaseContract.Presenter view;

    public BookPresenter3(@NonNull BookPurchaseContract.Presenter view) {
        repository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        // The presenter hands itself to the view only after every field is set, so any call the
        // view makes back right away sees a complete object.
        this.view.showData(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showPurchaseState(String isbn, boolean downloaded) {
        // On success the downloaded flag rides along to handleUserBook; on failure the view gets
        // the raw throwable message with the same flag, not run through ErrorMessageUtils.
        disposables.add(repository.getUserBookById(isbn)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(userBook -> BookPresenter3.this.handleUserBook(userBook, downloaded), throwable -> view.requestPurchaseStatus(throwable.getMessage(), downloaded)));
    }

    @Override
    public void hideLoading() {
        disposables.clear();
    }

    @Override
    public void showPurchaseResult(boolean refresh, String gradeId) {
        // The config group is fixed to "bookShow" and refresh reaches showPurchaseItems unchanged;
        // a failure with a null or empty message is dropped without telling the view.
        disposables.add(repository.getGlobalConfigs(refresh, "bookShow", gradeId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(globalConfigModels -> BookPresenter3.this.showGlobalConfigs(globalConfigModels, refresh), throwable -> {
                    String message = throwable.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        view.requestPurchase(ErrorMessageUtils.getErrorMessage(message));
                    }
                }));
    }

    @Override
    public void showPurchaseDialog(String publishingId, String bookId, boolean collect) {
        // The Boolean result of the collect change reaches notifyBookChanged as success, together
        // with the requested collect value.
        disposables.add(repository.setCollectByPublishing(publishingId, bookId, collect)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(aBoolean -> BookPresenter3.this.notifyBookChanged(publishingId, bookId, collect, aBoolean), throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void showPurchaseInfo(String publishingId, String bookId) {
        disposables.add(repository.getBookInfo(publishingId, bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showBook, throwable -> {
                    String message = throwable.getMessage();
                    // A null or empty message is replaced by a fixed fallback text; unlike most
                    // handlers here, the message is not passed through ErrorMessageUtils.
                    view.requestPurchaseInfo(TextUtils.isEmpty(message) ? "加载书本数据失败" : message);
                }));
    }

    @Override
    public void showPurchaseError(String isbn, String publish) {
        // Success goes to showAuthUrl; failure goes to showError, which also hides progress and
        // turns on the empty state.
        disposables.add(repository.getAuthLink(isbn, publish)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showAuthUrl, throwable -> BookPresenter3.this.showError(throwable.getMessage())));
    }

    @Override
    public void saveStudyHistory(String userId, String bookId, String publishingId, int lastClosePage) {
        // The saved result string is ignored by postRefreshEvent; failures are mapped by
        // ErrorMessageUtils inside showMessage.
        disposables.add(repository.saveStudyHistory(userId, bookId, publishingId, lastClosePage)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::postRefreshEvent, throwable -> BookPresenter3.this.showMessage(throwable.getMessage())));
    }

    @Override
    public void loadCollectStatus(String publishingId, String bookId) {
        // Any failure is shown as not collected rather than as an error.
        disposables.add(repository.isCollected(publishingId, bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(collect -> BookPresenter3.this.showCollectStatus(collect), throwable -> view.setPurchaseState(false)));
    }

    private void handleUserBook(UserBook book, boolean downloaded) {
        // Local syncing happens only with a signed-in user whose id is non-empty, but in every
        // case the view still receives the book through updatePurchase.
        if (UserManager.getInstance().hasUser()) {
            UserBean user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                String userId = user.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    // isbn is read from getPublishingId and publish from getBookId, and
                    // saveUserBook receives publish first, then isbn.
                    String isbn = book.getPublishingId();
                    String publish = book.getBookId();
                    // 本地保存用户书本
                    if (!TextUtils.isEmpty(publish) && !TextUtils.isEmpty(isbn)) {
                        // Both ids must be non-empty to save; a single empty id sends the call to
                        // the delete branch, which removes the user's books rather than only this
                        // one.
                        TextbookDao dao = TextbookDao.getInstance(SPUtils.getApp());
                        dao.saveUserBook(userId, publish, isbn);
                    } else {
                        // 删除用户关联的书本
                        TextbookDao dao = TextbookDao.getInstance(SPUtils.getApp());
                        dao.deleteUserBooks(userId);
                    }
                }
            }
        }
        view.updatePurchase(book, downloaded);
    }

    private void showCollectStatus(boolean collect) {
        view.setPurchaseState(collect);
    }

    private void showBook(Book book) {
        view.requestPurchaseBook(book);
    }

    private void showGlobalConfigs(List<GlobalConfigModel> globalConfigs, boolean refresh) {
        view.showPurchaseItems(globalConfigs, refresh);
    }

    private void showMessage(String message) {
        view.showError(ErrorMessageUtils.getErrorMessage(message));
    }

    private void showError(String error) {
        // Used for auth-link failures: progress is hidden, the raw message is shown unmapped, and
        // the empty state is turned on.
        view.showProgress(false);
        view.showError(error);
        view.showEmpty(true);
    }

    /**
     * The view always gets the check result, but a BookInfoEvent is posted only when success is
     * true. Its author key joins publishingId and bookId with an underscore, so "9787" and "pep"
     * give "9787_pep". The two branches differ only in the downloaded flag they set.
     */
    private void notifyBookChanged(String publishingId, String bookId, boolean collect, boolean success) {
        view.requestPurchaseCheck(publishingId, bookId, collect, success);
        if (collect) {
            if (success) {
                BookInfoEvent event = new BookInfoEvent();
                event.setUrl("book");
                event.setAuthor(publishingId + "_" + bookId);
                event.setDownloaded(true);
                EventBus.getDefault().post(event);
            }
        } else {
            if (success) {
                BookInfoEvent event = new BookInfoEvent();
                event.setUrl("book");
                event.setAuthor(publishingId + "_" + bookId);
                event.setDownloaded(false);
                EventBus.getDefault().post(event);
            }
        }
    }

    private void showAuthUrl(AuthUrl authUrl) {
        view.showProgress(false);
        // Only an authorized result has its url passed through BookPaths.decrypt and written back
        // into the same object before it reaches the view; otherwise the url is forwarded as
        // received.
        if (authUrl.isAuth()) {
            String url = authUrl.getUrl();
            url = BookPaths.decrypt(url);
            authUrl.setUrl(url);
        }
        view.requestPurchaseAuth(authUrl);
    }

    /**
     * result is not used. Posting sticky means a subscriber that registers later still
     * receives the latest LockEvent.
     */
    private void postRefreshEvent(String result) {
        EventBus.getDefault().postSticky(new LockEvent(true));
    }
}
