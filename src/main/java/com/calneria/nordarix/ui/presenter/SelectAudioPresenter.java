/*
 * Presents the audio-selection screen: it fetches a book's lessons, the download address, and the
 * user's permission for a product, and it saves audio and book lists, all through the shared
 * BookDetailRepository. Each public method builds an RxJava chain that runs on the io scheduler
 * and delivers on the ui scheduler. The outcome goes to the view either directly or through a
 * private helper. Every subscription is added to one CompositeDisposable, so unsubscribe cancels
 * whatever is still in flight.
 */
package com.calneria.nordarix.ui.presenter;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.data.database.IndependentDBHelper;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.SelectAudioContract;
import com.calneria.nordarix.util.BookUtil;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class SelectAudioPresenter implements SelectAudioContract.Presenter {

    private static final String TAG = SelectAudioPresenter.class.getSimpleName();

    private final BookDetailRepository mBookDetailRepository;

    private final SelectAudioContract.View mSelectAudioView;

    /**
     * Holds every in-flight subscription. clear() in unsubscribe disposes them but leaves the
     * container usable, so loads started later are still tracked.
     */
    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public SelectAudioPresenter(SelectAudioContract.View selectAudioView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider
                .getInstance(), "schedulerProvider cannot be null");
        mSelectAudioView = Preconditions.checkNotNull(selectAudioView, "tasksView cannot be null!");
        // Registering with the view happens last, after all fields are set, so the view can call
        // back into the presenter straight away.
        mSelectAudioView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * 课程列表
     *
     * @param publishingId
     * @param bookId
     */
    @Override
    public void loadLessonList(String publishingId, String bookId) {
        // Lessons without sentences are dropped before display. The map step sits before
        // observeOn, so the per-lesson database count runs on the io thread, not the ui thread.
        Disposable disposable = mBookDetailRepository
                .loadLessonList(publishingId, bookId)
                .subscribeOn(mSchedulerProvider.io())
                .map(new Function<List<LessonModel>, List<LessonModel>>() {
                    @Override
                    public List<LessonModel> apply(List<LessonModel> lessonModels) throws Exception {
                        List<LessonModel> lessonModels1 = new ArrayList<>();
                        // Keeps the input order and filters by one count lookup per lesson. For
                        // lessons with counts 5, 0 and 2, only the first and third reach the view.
                        // An empty input gives an empty list, not an error.
                        for (LessonModel lessonModel : lessonModels) {
                            int sentenceCount = IndependentDBHelper.getInstance(SPUtils.getApp()).loadSentenceCountOfLesson(publishingId, bookId, lessonModel.getLessonId());
                            if (sentenceCount > 0) {
                                lessonModels1.add(lessonModel);
                            }
                        }

                        return lessonModels1;
                    }
                })
                .observeOn(mSchedulerProvider.ui())
                .subscribe(lessonModels -> showLessonList(lessonModels), throwable -> {
                    // Any failure ends here, including one thrown by the database lookup inside
                    // map. showLoadError also switches the view to its retry state.
                    showLoadError(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 获取下载地址
     */
    @Override
    public void loadUrl(TextView btnConfirm, ProgressBar progressBarDown, TextView tv_progress, String publishingId, String bookId) {
        // The three view widgets are only carried through to the view's showDownloadUrl callback;
        // the presenter does not touch them itself.
        Disposable disposable = mBookDetailRepository
                .loadPayUrl(publishingId, bookId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(url -> showDownloadUrl(url, btnConfirm, progressBarDown, tv_progress), throwable -> {
                    mSelectAudioView.showDownloadUrlFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 保存audio
     *
     * @param audioModelList 音频列表
     */
    @Override
    public void saveAudioList(List<AudioModel> audioModelList) {
        Disposable disposable = mBookDetailRepository
                .saveAudioList(audioModelList)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(result -> mSelectAudioView.showSaveAudioSuccess(result), throwable -> {
                    mSelectAudioView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 获取判断是否是会员
     */
    @Override
    public void loadPermission(String proId) {
        Disposable disposable = mBookDetailRepository
                .loadPermission(proId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(userBook -> showPermission(userBook), throwable -> {
                    // A NoDataException is not treated as an error: the view receives
                    // showPermission(null), so it must read null as no permission record. Other
                    // failures go to showPermissionFailed.
                    if (throwable instanceof NoDataException) {
                        showPermission(null);
                    } else {
                        showPermissionFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void showPermissionFailed(String message) {
        mSelectAudioView.showPermissionFailed(message);
    }

    private void showPermission(UserBook userBook) {
        mSelectAudioView.showPermission(userBook);
    }


    /**
     * Unlike the other error paths in this class, a lesson-list failure also enables the retry
     * view.
     */
    private void showLoadError(String errorMsg) {
        mSelectAudioView.showErrorMsg(errorMsg);
        mSelectAudioView.setRetryView(true);
    }

    private void showDownloadUrl(AuthUrl authUrl, TextView btnConfirm, ProgressBar progressBarDown, TextView tv_progress) {
        // Only when isAuth() is true is the url replaced in place by the output of
        // BookUtil.decrypt. The same AuthUrl object is then handed to the view; otherwise it is
        // passed on as received.
        if (authUrl.isAuth()) {
            authUrl.setUrl(BookUtil.decrypt(authUrl.getUrl()));
        }
        mSelectAudioView.showDownloadUrl(authUrl, btnConfirm, progressBarDown, tv_progress);
    }

    private void showLessonList(List<LessonModel> lessonModels) {
        mSelectAudioView.showLessonList(lessonModels);
    }

    @Override
    public void saveListenerBookList(List<Book> bookList) {
        Disposable disposable = mBookDetailRepository
                .saveListenerBookList(bookList)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(result -> showSaveListenerBookListResult(result), throwable -> {
                    mSelectAudioView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(disposable);
    }

    private void showSaveListenerBookListResult(Long aLong) {

    }
}
