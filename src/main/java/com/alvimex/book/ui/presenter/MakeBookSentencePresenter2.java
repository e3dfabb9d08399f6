/*
 * Backs a sentence editing screen for a made book: it loads a page image from local storage, loads
 * the page's sentences and saves edited sentences through the shared MakeBookRepository. Work runs
 * on the io scheduler and results reach the SentenceEditContract view on the main thread. Every
 * subscription sits in one CompositeDisposable. onLoadFinish clears it, which cancels pending work
 * but still lets later calls subscribe.
 */
package com.alvimex.book.ui.presenter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.MakeBookRepository;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.common.PreferenceHelper;

import book.contract.SentenceEditContract;

import archive.ArchiveException;

import schedulers.AppSchedulers;
import schedulers.SchedulerProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

/**句编辑
 *
 */
public class MakeBookSentencePresenter2 implements SentenceEditContract.Presenter {

    private static final String TAG = SentenceEditContract.class.getSimpleName();

    @NonNull
    private final MakeBookRepository repository;

    @NonNull
    private final SentenceEditContract.View2 view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public MakeBookSentencePresenter2(@NonNull SentenceEditContract.View2 tasksView) {
        this.repository = MakeBookRepository.getInstance(PreferenceHelper.getAppContext());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");

        this.view = NullChecks.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        // Called last, after all fields are set, so the view can use the presenter right away.
        this.view.onDataLoaded(this);
    }

    @Override
    public void onLoadStart() {

    }


    @Override
    public void onLoadFinish() {
        if (disposables != null) {
            // clear rather than dispose keeps the container usable for loads started afterwards.
            disposables.clear();
        }
    }


    /**
     * Reads and decrypts the page image for bookId and pageId and shows it. Both callbacks switch
     * loading off.
     */
    @Override
    public void loadPageImage(String bookId, String pageId) {
        // Loading is switched on synchronously, on the caller's thread, before anything is
        // subscribed.
        view.setLoading(true);
        disposables.add(
                Flowable.<Bitmap>create(emitter -> {
                    try {
                        // Reading and decryption run on the io scheduler set below; a missing or
                        // zero-length file takes the else branch.
                        File imageFile = BookFiles.getMakeBookPageImageFile(bookId, pageId);
                        if (imageFile.exists() && imageFile.length() > 0) {
                            Bitmap pageImage = AppFileUtils.decodeEncryptedBitmap(imageFile);
                            emitter.onNext(pageImage);
                        } else {
                            // Nothing is emitted here; the empty list below stands for no image.
                        }
                    } catch (Exception exception) {
                        // Only the message is kept, and the error callback shows it as the image
                        // failure text.
                        emitter.onError(new Exception(exception.getMessage()));
                    } finally {
                        // This also runs after onError; the emitter accepts only the first
                        // terminal event, so the onComplete is then ignored.
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                        .subscribeOn(schedulerProvider.io())
                        .toList()
                        .observeOn(schedulerProvider.mainThread())
                        .subscribe(images -> {
                            // toList gathers the zero or one bitmap into a single list, so this
                            // callback runs once per call.
                            view.setLoading(false);
                            // No image gives a null message, which the view shows as its own failure text.
                            view.showSentenceImage(images.isEmpty() ? null : images.get(0), images.isEmpty() ? null : "图片加载成功");
                        }, throwable -> {
                            view.setLoading(false);
                            // On failure the image is null and the message carries the error text.
                            view.showSentenceImage(null, throwable.getMessage());
                        })
        );
    }


    @Override
    public void updateSentence(Sentence sentence, String saveSuccessMsg, String saveFailMsg) {
        // The repository emits a count; here subscribeOn comes before observeOn, which does not
        // change where each part runs.
        disposables.add(repository.updateMakeBookSentence(sentence)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        integer -> {
                            // A count above zero counts as saved. Both outcomes are reported
                            // through showSentenceSaved, with the caller's message.
                            if (integer > 0) {
                                view.showSentenceSaved(saveSuccessMsg);
                            } else {
                                view.showSentenceSaved(saveFailMsg);
                            }
                        },
                        throwable -> {
                            // Errors also go through showSentenceSaved, with the throwable's
                            // message in place of the caller's failure text.
                            view.showSentenceSaved(throwable.getMessage());
                        }));
    }

    @Override
    public void loadMakeBookSentence(String bookId, String pageId) {
        // Sentences arrive on the main thread and go straight to showSentences.
        disposables.add(repository.loadMakeBookSentence(bookId, pageId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        view::showSentences,
                        throwable -> {
                            // An ArchiveException is shown as an empty sentence list rather than
                            // an error. Any other failure goes to showSentenceError as text.
                            if (throwable instanceof ArchiveException) {
                                view.showSentences(null);
                            } else {
                                view.showSentenceError(throwable.getMessage());
                            }
                        }));
    }
}
