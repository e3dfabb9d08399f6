/*
 * Backs an audio playback screen: it loads the list of books that have audio, deletes a whole book
 * or a single audio item from that list, and fetches the sentences of one lesson. Each method
 * sends one repository request on mSchedulerProvider.io(), switches to mSchedulerProvider.ui(),
 * and forwards the outcome to a matching view callback. All subscriptions share one
 * CompositeDisposable that unsubscribe clears. The playback flags given to loadBookListWithAudio
 * are captured by the lambda and returned alongside the list, so the view knows which request the
 * list answers.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.PlayAudioContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class PlayAudioPresenter implements PlayAudioContract.Presenter {
    private static final String TAG = "PlayAudioPresenter";

    private final BookDetailRepository mBookDetailRepository;
    private final PlayAudioContract.View mPlayAudioView;
    private final BaseSchedulerProvider mSchedulerProvider;
    /**
     * Holds every in-flight request; clear() in unsubscribe disposes them but keeps the container
     * reusable.
     */
    private final CompositeDisposable mCompositeDisposable;

    public PlayAudioPresenter(PlayAudioContract.View playAudioView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(),
                "schedulerProvider cannot be null");

        mPlayAudioView = Preconditions.checkNotNull(playAudioView, "tasksView cannot be null!");
        // Runs after all fields are set, so the view receives a fully built presenter.
        mPlayAudioView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void loadBookListWithAudio(boolean isPlayNext, boolean isAutoPlay) {
        Disposable disposable = mBookDetailRepository.loadBookListWithAudio()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        books -> showBookListWithAudio(books, isPlayNext, isAutoPlay),
                        throwable -> {
                            // An empty result is not treated as an error: the view gets a null
                            // list with both flags false, so it never auto-plays or moves to the
                            // next item.
                            if (throwable instanceof NoDataException) {
                                mPlayAudioView.showBookListWithAudio(null, false, false);
                            } else {
                                // Any other failure only produces a message through
                                // ExceptionMessageUtils.errorMsg; the book list callback is not
                                // called.
                                mPlayAudioView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                            }
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void deleteBookFromAudioList(String publishingId, String bookId) {
        // publishingId and bookId are captured so the view is told exactly which book went away
        // once the repository reports a count.
        Disposable disposable = mBookDetailRepository.deleteBookFromAudioList(publishingId, bookId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> showDeleteBookResult(result, publishingId, bookId),
                        throwable -> mPlayAudioView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void deleteAudioFromAudioList(AudioModel audioModel) {
        // The repository emits the removed AudioModel, which goes straight to the view.
        Disposable disposable = mBookDetailRepository.deleteAudioFromAudioList(audioModel)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showDeleteAudioResult,
                        throwable -> mPlayAudioView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadSentenceOfLesson(String publishingId, String bookId, String lessonId) {
        // Sentences are looked up by the full publishing, book and lesson key; errors go to the
        // shared showErrorMsg path.
        Disposable disposable = mBookDetailRepository.loadSentenceListOfLesson(publishingId, bookId, lessonId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showSentenceList,
                        throwable -> mPlayAudioView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    private void showSentenceList(List<SentenceModel> sentenceModels) {
        mPlayAudioView.showSentenceList(sentenceModels);
    }

    private void showDeleteAudioResult(AudioModel audioModel) {
        mPlayAudioView.showDeleteAudioResult(audioModel);
    }

    private void showDeleteBookResult(Long result, String publishingId, String bookId) {
        // The repository's Long result must be positive to count as deleted; for example 1 reports
        // the removed book, while 0 shows the fixed error text.
        if (result > 0) {
            mPlayAudioView.showDeleteBookResult(publishingId, bookId);
        } else {
            mPlayAudioView.showErrorMsg("书本删除失败");
        }
    }

    private void showBookListWithAudio(List<Book> books, boolean isPlayNext, boolean isAutoPlay) {
        mPlayAudioView.showBookListWithAudio(books, isPlayNext, isAutoPlay);
    }
}
