/*
 * Drives the voice generation screen: it asks the shared BookRepository to generate sentence
 * audio, load voice timbres and update scanned-book sentences, each on the IO scheduler with
 * results delivered on the UI scheduler. generateSounds and updateScanBookSentences switch the
 * view's loading state on before subscribing and off in both callbacks. Errors in all three flows
 * take the same shape: with a network the throwable's message is shown, without one a fixed
 * network-unavailable text, and if the check itself throws, that exception's message. Every
 * subscription goes into one CompositeDisposable that onLoadFinish clears.
 */
package com.alvimex.book.ui.presenter;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.BookRepository;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.NullChecks;

import book.contract.VoiceGenerationContract;

import schedulers.AppSchedulers;
import schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class SentencePresenter implements VoiceGenerationContract.Presenter {

    @NonNull
    private final BookRepository repository;

    @NonNull
    private final VoiceGenerationContract.View2 view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public SentencePresenter(@NonNull VoiceGenerationContract.View2 view) {
        repository = BookRepository.getInstance(TextbookSdk.getAppContext());
        disposables = new CompositeDisposable();
        schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");
        this.view = NullChecks.requireNonNullWithMessage(view, "tasksView cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void onLoadStart() {

    }


    @Override
    public void onLoadFinish() {
        // clear() keeps the container reusable, so generation or loading can start again after a
        // finish.
        disposables.clear();
    }

    @Override
    public void generateSounds(String bookNo, int version, List<Sentence> sentences) {
        // Loading is switched on before subscribing and switched off first in both callbacks, so
        // the indicator is reset whichever outcome arrives.
        view.setLoading(true);
        Disposable disposable = repository.generateSounds(bookNo, version, sentences)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(result -> {
                    view.setLoading(false);
                    // Only code 200 counts as success. Any other code is passed to showProgress
                    // unchanged with the server message, e.g. a result with code 500 reaches
                    // showProgress(500, message).
                    if (result.getCode() == 200) {
                        // A 200 with null or empty data is still reported through showProgress
                        // with code 0 and a fixed empty-list text, not as generated sentences.
                        if (result.getData() != null && !result.getData().isEmpty()) {
                            view.showGeneratedSentences(result.getData());
                        } else {
                            view.showProgress(0, "返回句子列表为空！");
                        }
                    } else {
                        view.showProgress(result.getCode(), result.getMessage());
                    }
                }, throwable -> {
                    view.setLoading(false);
                    // If the network check itself throws, that exception's message replaces the
                    // original error in the view.
                    try {
                        if (NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext())) {
                            // With a network present, the failure's own message is shown with code
                            // 0; this message may be null.
                            view.showProgress(0, throwable.getMessage());
                        } else {
                            view.showProgress(0, "网络不可用");
                        }
                    } catch (Exception e) {
                        view.showProgress(0, e.getMessage());
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void loadVoiceTimbre() {
        // Timbre loading has no loading indicator; failures go to showLoadVoiceTimbreError through
        // the same network check used by generateSounds.
        Disposable disposable = repository.loadVoiceTimbre()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(timbres -> view.showVoiceTimbres(timbres), throwable -> {
                    try {
                        if (NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext())) {
                            view.showLoadVoiceTimbreError(throwable.getMessage());
                        } else {
                            view.showLoadVoiceTimbreError("网络不可用");
                        }
                    } catch (Exception e) {
                        view.showLoadVoiceTimbreError(e.getMessage());
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void updateScanBookSentences(String book_no, int version, List<Sentence> sentences, List<Sentence> newSentences) {
        view.setLoading(true);
        // Both the current and the new sentence lists go to the repository, and the list it emits
        // replaces what the view shows through showSentences.
        Disposable disposable = repository.updateScanBookSentences(book_no, version, sentences, newSentences)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(sentenceList -> {
                    view.setLoading(false);
                    view.showSentences(sentenceList);
                }, throwable -> {
                    view.setLoading(false);
                    try {
                        if (NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext())) {
                            view.showError(throwable.getMessage());
                        } else {
                            view.showError("网络不可用");
                        }
                    } catch (Exception e) {
                        view.showError(e.getMessage());
                    }

                });
        // Tracked so that onLoadFinish can cancel an update still running.
        disposables.add(disposable);
    }
}
