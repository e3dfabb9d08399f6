/*
 * Drives a book detail screen: it loads book info, lessons, sentences, the user's copy of the book
 * and auth or pay links from BookRepository2, and saves study history and favorite changes. Every
 * request subscribes on io, observes on ui and adds its Disposable to the shared
 * CompositeDisposable, so hideLoading cancels all pending work. Results reach the view held in the
 * view field through small private helpers. Failures of loadSentences, loadLessons and loadBook go
 * through showError, which also switches the view to its empty state. Favorite changes and study
 * history saves post events on the default EventBus.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.event.BookInfoEvent;
import com.calneria.nordarix.event.LockEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.LessonContract2;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class BookDetailPresenter2 implements LessonContract2.View2 {
    private static final String TAG = "x2";

    @NonNull
    private final LessonContract2.Presenter view;
    @NonNull
    private final BookRepository2 dataManager;
    @NonNull
    private final CompositeDisposable disposables;
    @NonNull
    private final SchedulerProvider schedulerProvider;

    public BookDetailPresenter2(@NonNull LessonContract2.Presenter view) {
        dataManager=BookRepository2.getInstance(SPUtils.getApp());
        this.disposables=new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        // showData runs last, after every field is set, so the view receives a fully built
        // presenter.
        this.view.showData(this);
    }

    @Override
    public void showLoading() {

    }
    @Override
    public void loadAuthUrl(String publishingId, String bookId) {
        // The flag passed to showAuthUrl is false here and true for getPayUrl. It is forwarded
        // unchanged to showDownloadDialog.
        Disposable d = dataManager.getAuthLink(publishingId, bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(authUrl -> showAuthUrl(authUrl,false),throwable -> view.showDownloadLinkError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(d);
    }

    @Override
    public void hideLoading() {
        disposables.clear();
    }

    private void showAuthUrl(AuthUrl authUrl,boolean isFree) {
        // Authorized links arrive encrypted and are decrypted before use
        if (authUrl.isAuth()) {
            // The same AuthUrl object is changed in place, so the view gets the decrypted link.
            // When isAuth is false the url reaches the view exactly as received.
            authUrl.setUrl(BookPaths.decrypt(authUrl.getUrl()));
        }
        view.showDownloadDialog(authUrl,isFree);
    }

    @Override
    public void loadSentences(String publishingId, String bookId) {
        // Errors here skip ErrorMessageUtils: the raw throwable message goes to showError, which
        // also sets the empty state.
        Disposable d = dataManager.searchSentences(publishingId, bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showSentences,throwable -> showError(throwable.getMessage()));
        disposables.add(d);
    }

    @Override
    public void updateCollectBook(String publishingId, String bookId, boolean collect) {
        // collect is captured in the lambda so updateFavorite knows which direction the emitted
        // success refers to.
        Disposable d = dataManager.setCollectByPublishing(publishingId, bookId, collect)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(success -> updateFavorite(publishingId,bookId,collect,success),throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(d);
    }
    // Updates the view and broadcasts the changed favorite state of the book
    private void updateFavorite(String publishingId,String bookId,boolean collect,Boolean success){
        // collect selects the direction: true reports an add and false a removal. A false result
        // does nothing, with no message and no event. A null result throws when unboxed.
        if (collect) {
            if(success){
                setFavoriteView(true);
                // The confirmation text goes through showError, the same channel used for
                // failures.
                view.showError("已添加收藏夹");
                // The event names the book in its author field as publishingId and bookId joined
                // by an underscore, for example P1 and B7 give P1_B7. The url field holds the
                // fixed text book, and the downloaded flag holds the new favorite state.
                BookInfoEvent event = new BookInfoEvent();
                event.setUrl("book");
                event.setAuthor(publishingId+"_"+bookId);
                event.setDownloaded(true);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        } else {
            if (success) {
                setFavoriteView(false);
                view.showError("已取消收藏");
                BookInfoEvent event = new BookInfoEvent();
                event.setUrl("book");
                event.setAuthor(publishingId+"_"+bookId);
                event.setDownloaded(false);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        }
    }
    private void setFavoriteView(Boolean isFavorite) {
        view.showCollectState(isFavorite);
    }
    private void showLessons(List<LessonModel> lessons) {
        view.showLessonItems(lessons);
    }
    /**
     * Used for loading failures: it shows the message and then marks the view empty.
     */
    private void showError(String error) {
        view.showError(error);
        view.showEmpty(true);
    }
    @Override
    public void showLessonDetail(String isbn, String isbn0) {
        // Fetches the pay link for the two ids and shows it with the flag true. loadAuthUrl takes
        // the same path with false.
        Disposable d = dataManager.getPayUrl(isbn, isbn0)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(authUrl -> showAuthUrl(authUrl,true),throwable -> view.showDownloadLinkError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(d);
    }

    @Override
    public void loadLessons(String publishingId, String bookId) {
        Disposable d = dataManager.getLessonsByBook(publishingId, bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showLessons,throwable -> showError(throwable.getMessage()));
        disposables.add(d);
    }
    @Override
    public void showLessonState(String bookId, boolean contentFree, boolean isFree, boolean isFav) {
        // contentFree and isFree are used only on the non-ApiException failure path. On success,
        // and on ApiException with a null UserBook, showUserBook receives isFav as its second
        // argument.
        Disposable d = dataManager.getUserBookById(bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(userBook -> showUserBook(userBook,isFav), throwable -> {
                            if (throwable instanceof ApiException){
                                showUserBook(null,isFav);
                            }else{
                                showVideoError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()),contentFree,isFree);
                            }
                        }
                );
        disposables.add(d);
    }

    @Override
    public void loadBook(String publishingId, String bookId) {
        Disposable d = dataManager.getBookInfo(publishingId, bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(view::showLessonBook,error->showError(ErrorMessageUtils.getErrorMessage(error.getMessage())));
        disposables.add(d);
    }
    private void showUserBook(UserBook userBook, boolean isFree) {
        view.updateLessonBook(userBook, isFree);
    }
    private void showVideoError(String string,boolean contentFree,boolean isFree) {
        view.requestLessonSync(string,contentFree,isFree);
    }
    private void showSentences(List<SentenceModel> sentenceModels) {
        view.showSentences(sentenceModels);
    }

    @Override
    public void saveStudyHistory(String userId, String bookId, String publishingId, int lastClosePage) {
        // On success the emitted String is ignored and only the sticky LockEvent is posted.
        Disposable d = dataManager.saveStudyHistory(userId, bookId, publishingId, lastClosePage)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::postRefreshEvent,throwable -> handleEmptyError(throwable.getMessage()));
        disposables.add(d);
    }

    private void handleEmptyError(String message) {

    }

    // Posts a sticky lock event once the request succeeded
    private void postRefreshEvent(String result){
        // Because it is sticky, the LockEvent stays on the default EventBus and is delivered to
        // subscribers that register later.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new LockEvent(true));
    }
}
