/*
 * Presenter for a book screen that asks BookDetailRepository for a free download URL, toggles the
 * book's favourite flag and its bookshelf entry, and turns each outcome into calls on
 * TextbookContract.View. Every request runs on the io scheduler, delivers on the ui scheduler, and
 * is stored in one CompositeDisposable that unsubscribe clears. The favourite and bookshelf
 * requests raise the view's loading indicator first, and the private show helpers lower it again
 * on every result and error path. Favourite changes also post a sticky UpdateUserDataEvent so that
 * other screens can refresh user data.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.event.UpdateUserDataEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.TextbookContract;
import com.calneria.nordarix.util.BookUtil;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class TextbookPresenter implements TextbookContract.Presenter {

    private static final String TAG = TextbookPresenter.class.getSimpleName();

    private final TextbookContract.View mTextbookView;

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    /**
     * All fields are assigned before setPresenter(this) hands the instance to the view, so the
     * view may call back into the presenter at once; the repository comes from
     * BookDetailRepository.getInstance with the application from SPUtils.getApp().
     */
    public TextbookPresenter(TextbookContract.View view) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mTextbookView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        mTextbookView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear disposes every pending request but keeps the container usable, so later calls can
        // add new requests; results of cleared requests never reach the view.
        mCompositeDisposable.clear();
    }

    @Override
    public void loadUrl(String publishingId, String bookId) {

        // Work runs on the io scheduler and results are observed on the ui scheduler so
        // startDownload and showLoadError can touch the view; no loading indicator is raised here,
        // although both handlers lower it.
        Disposable disposable = mBookDetailRepository.loadFreeUrl(publishingId, bookId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::startDownload,
                        r -> showLoadError(ExceptionMessageUtils.errorMsg(r.getMessage())));

        mCompositeDisposable.add(disposable);
    }

    @Override
    public void updateCollectBook(String publishingId, String bookId, boolean collect) {
        mTextbookView.setLoadingView(true);
        Disposable disposable = mBookDetailRepository.updateCollectBook(publishingId, bookId, collect)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(b -> {
                            // The collect flag captured from the call picks the message:
                            // collect=true with a true result shows the added-to-favourites text,
                            // while collect=false with a false result shows the cancel-failed
                            // text.
                            if (collect) {
                                showAddCollectResult(b);
                            } else {
                                showRemoveCollectResult(b);
                            }
                        },
                        r -> showLoadError(ExceptionMessageUtils.errorMsg(r.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void updateBookshelf(String publishingId, String bookId, boolean add) {
        mTextbookView.setLoadingView(true);
        Disposable disposable = mBookDetailRepository.updateBookshelf(publishingId, bookId, add)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(b -> {
                            // As with collect, the add flag chooses between the add and remove
                            // message helpers, and the boolean from the server picks the success
                            // or failure text inside them.
                            if (add) {
                                showUpdateBookshelfResult(b);
                            } else {
                                showRemoveBookshelfResult(b);
                            }
                        },
                        r -> {
                            mTextbookView.setLoadingView(false);
                            showLoadError(ExceptionMessageUtils.errorMsg(r.getMessage()));
                        });
        mCompositeDisposable.add(disposable);

    }

    private void showUpdateBookshelfResult(Boolean aBoolean) {
        mTextbookView.setLoadingView(false);
        mTextbookView.showUpdateBookshelfResult(aBoolean ? "已添加到书架" : "添加失败");
    }

    private void showRemoveBookshelfResult(Boolean aBoolean) {
        mTextbookView.setLoadingView(false);
        mTextbookView.showUpdateBookshelfResult(aBoolean ? "已从书架移除" : "移除失败");
    }

    /**
     * Shared error path for loadUrl, updateCollectBook and updateBookshelf: it hides loading,
     * shows the message and turns on the retry view.
     */
    private void showLoadError(String errorMsg) {
        mTextbookView.setLoadingView(false);
        mTextbookView.showErrorMsg(errorMsg);
        mTextbookView.setRetryView(true);
    }

    /**
     * Both outcomes are shown through showErrorMsg, and the UpdateUserDataEvent is posted even
     * when the server reports failure; because it is sticky, subscribers that register after the
     * post still receive it.
     */
    private void showAddCollectResult(boolean msg) {
        mTextbookView.setLoadingView(false);
        mTextbookView.showErrorMsg(msg ? "已添加收藏夹" : "添加失败");
        EventBus.getDefault().postSticky(new UpdateUserDataEvent());
    }

    private void showRemoveCollectResult(boolean msg) {
        mTextbookView.setLoadingView(false);
        mTextbookView.showErrorMsg(msg ? "已取消收藏" : "取消收藏失败");
        EventBus.getDefault().postSticky(new UpdateUserDataEvent());
    }

    private void startDownload(AuthUrl authUrl) {
        mTextbookView.setLoadingView(false);
        // Only URLs flagged by isAuth are decrypted with BookUtil.decrypt, and the result
        // overwrites the URL inside authUrl itself before the object goes to the view; other URLs
        // reach the view unchanged.
        if (authUrl.isAuth()) {
            authUrl.setUrl(BookUtil.decrypt(authUrl.getUrl()));
        }
        mTextbookView.startDownload(authUrl);
    }

}
