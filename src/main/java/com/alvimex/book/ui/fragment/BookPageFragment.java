/*
 * Shows one textbook page. The presenter loads the page image, and once a bitmap arrives the
 * fragment either draws the page's own sentence regions or asks the presenter for them. Taps on
 * the picture are passed to the host activity through PageListener. Book id, type, subject and the
 * Page come from the arguments on first creation and from saved state after recreation, and
 * onSaveInstanceState writes them back. Each load call is skipped while no presenter has been set
 * through setPresenter. Main-thread EventBus events switch repeat mode, speech evaluation, touch
 * hints and translation on the page view, and the first two are also stored as preferences.
 */
package com.alvimex.book.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alvimex.book.R;

import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.ui.presenter.PageImagePresenter;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.view.BookPhotoView;
import com.alvimex.book.view.SentencePanelController;

import book.contract.SentenceContract;

import holders.BooleanBox;
import holders.BooleanHolder;
import holders.SentenceBox;
import holders.ToggleHolder;
import holders.TouchHitEvent;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookPageFragment extends Fragment implements SentenceContract.View2 {

    private static final String TAG = "e";

    /**
     * Bundle keys used both by the arguments written in newInstance and by the state written in
     * onSaveInstanceState, so onCreate reads either bundle with the same names.
     */
    public static final String ARG_BOOK_ID = "com.alvimex.textbook.argument_book_id";
    public static final String ARG_BOOK_TYPE = "com.alvimex.textbook.argument_book_type";
    public static final String ARG_BOOK_SUBJECT = "com.alvimex.textbook.argument_book_subject";
    public static final String ARG_PAGE = "com.alvimex.textbook.argument_page_bean";

    /**
     * Host activity, set in onAttach only when it implements PageListener; it stays null
     * otherwise, so every tap callback checks it first.
     */
    private PageListener listener;

    private String bookId;
    private String bookType;
    /**
     * Defaults to EN, but onCreate overwrites it with whatever the bundle holds, which is null
     * when the key is absent.
     */
    private String bookSubject = "EN";
    /**
     * Page being shown; setPage replaces it and showSentences stores newly loaded sentences in it.
     */
    private Page page;

    /**
     * Filled only through setPresenter; while it is null, image and sentence loads are skipped.
     */
    private SentenceContract.Presenter presenter;

    /**
     * Created in bindViews and destroyed and set to null in onDestroyView, which is why the event
     * handlers check it before use.
     */
    private SentencePanelController pageViewHelper;
    private BookPhotoView bookPhotoView;

    private LinearLayout loadingLayout, retryLayout;
    private TextView retryText, progressText;

    /**
     * Shows or hides the retry panel; a null or empty msg falls back to a fixed default prompt.
     */
    private void showRetry(boolean show, String msg) {
        if (retryLayout != null) {
            retryLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (retryText != null) {
            retryText.setText(TextUtils.isEmpty(msg) ? "点击重新加载" : msg);
        }
    }

    /**
     * sentenceCount is the page's expected sentence count, as every caller passes
     * getIncludeSentenceCount(). A null bookType is sent as "". Callers must ensure page is
     * non-null because it is dereferenced here. Does nothing until a presenter is set.
     */
    private void requestSentences(int sentenceCount) {
        if (presenter != null) {
            Logger.error("CHAI", "showSentences--->0000---->" + (page.getPageNo()) + " | " + sentenceCount);
            presenter.loadSentences(bookId, TextUtils.isEmpty(bookType) ? "" : bookType,
                    page.getPageNo(), sentenceCount);
        }
    }

    /**
     * Looks up the views in the inflated layout and wires the page taps and the retry button;
     * onCreateView calls it before any of these views is used.
     */
    private void bindViews(View root) {
        bookPhotoView = root.findViewById(R.id.bookPageLayout);

        // Blank taps and sentence taps on the page picture go to the host; a null sentence is
        // dropped.
        bookPhotoView.setOnClickListener2(new BookPhotoView.SentenceListener() {
            @Override
            public void onBlankTap() {
                if (listener != null) {
                    listener.onPageTap();
                }
            }

            @Override
            public void onSentenceTap(Sentence s) {
                if (s != null && listener != null) {
                    listener.onSentenceTap(s);
                }
            }
        });
        // The root is cast to ViewGroup here, so the layout's root element must be a ViewGroup.
        pageViewHelper = new SentencePanelController(bookPhotoView, (ViewGroup) root);

        loadingLayout = root.findViewById(R.id.ll_loading);
        retryLayout = root.findViewById(R.id.ll_retry);
        retryText = root.findViewById(R.id.tv_retry);
        progressText = root.findViewById(R.id.tv_progress);

        // A retry first needs a network; without one it shows a toast and leaves the retry panel
        // as it is.
        retryLayout.setOnClickListener(v -> {
            if (!NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext())) {
                ToastHelper toastHelper = new ToastHelper();
                toastHelper.makeToast("请检查网络是否可用！").show();
                return;
            }

            if (page != null) {
                // Drop the cached page image so that it is fetched again
                if (AppFileUtils.isValidRecordId(bookId)) {
                    // A valid record id keeps the image in the book's own page file. Other ids use
                    // a cache file built from book id, page number and URL, which is only looked
                    // up when the URL is non-empty.
                    File imgFile = BookFiles.getPageImageFile(bookId, page.getPageNo());
                    if (imgFile.exists()) {
                        AppFileUtils.deleteRecursively(imgFile);
                    }
                } else {
                    if (!TextUtils.isEmpty(page.getUrl())) {
                        String url = page.getUrl();
                        File cacheFile = AppFileUtils.getPageImageCacheFile(bookId, page.getPageNo(),
                                url);
                        if (cacheFile.exists()) {
                            AppFileUtils.deleteRecursively(cacheFile);
                        }
                    }
                }

                // The panel is hidden before the reload; if the reload ends in showPageImage with
                // a null bitmap, it is shown again.
                showRetry(false, "");

                if (presenter != null) {
                    if (!TextUtils.isEmpty(bookId) && page != null) {
                        presenter.loadPageImage(bookId, page);
                    }
                }
            }
        });
    }

    /**
     * Packs the four values into the arguments under the ARG_ keys, and onCreate reads them back
     * on first creation.
     */
    public static BookPageFragment newInstance(String bookId, String bookType, String bookSubject, Page page) {
        final BookPageFragment fragment = new BookPageFragment();
        final Bundle args = new Bundle();

        args.putString(ARG_BOOK_ID, bookId);
        args.putString(ARG_BOOK_TYPE, bookType);
        args.putString(ARG_BOOK_SUBJECT, bookSubject);
        args.putParcelable(ARG_PAGE, page);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Clears the playing highlight of s on the page view; does nothing before the view is bound.
     */
    public void clearPlayingSentence(Sentence s) {
        if (bookPhotoView != null) {
            bookPhotoView.clearPlaying(s);
        }
    }

    /**
     * Starts the playing highlight for s over duration on the page and also shows s in the panel
     * controller; each step is skipped while its view is missing.
     */
    public void updateSentence(Sentence s, int duration) {
        if (bookPhotoView != null) {
            bookPhotoView.startPlaying(s, duration);
        }

        if (pageViewHelper != null) {
            pageViewHelper.showSentence(s, duration);
        }
    }

    /**
     * A null page is ignored. The new sentences are drawn at once only if the view exists and the
     * list is non-empty; otherwise only the stored page changes.
     */
    public void setPage(Page page) {
        if (page != null) {
            this.page = page;

            List<Sentence> sentences = page.getSentences();

            if (bookPhotoView != null && sentences != null && !sentences.isEmpty()) {
                int w = this.page.getWidth();
                int h = this.page.getHeight();
                bookPhotoView.resetSentences(sentences, w, h);
            }
        }
    }

    /**
     * Callbacks to the host activity; this class itself only calls onPageTap and onSentenceTap.
     */
    public interface PageListener {
        void onPageTap();

        void onSentenceTap(Sentence sentence);

        void onSentenceLoadFailed(boolean retry, int stringId, String bookId);

        void onSentencesUpdated(boolean moveToNextPage, int pageCount, List<Sentence> newSet);
    }

    @Override
    public void showMessage(String msg) {
    }

    /**
     * Passes one sentence of this page to the host as if it were tapped: the player's resource at
     * index 0 if it is a Sentence that equals one in this page's list, otherwise the page's first
     * sentence. For example, with page sentences [a, b], player resource b sends b, and a resource
     * from another page sends a. Returns true if a sentence was sent, and false if the view, the
     * list or the listener is missing.
     */
    public boolean selectCurrentSentence() {
        if (bookPhotoView != null) {
            List<Sentence> sentences = bookPhotoView.getSentence();
            if (sentences != null && !sentences.isEmpty() && listener != null) {
                PlayerManager2 manager2 = PlayerManager2.getInstance(TextbookSdk.getAppContext());
                MediaResource mediaResource = manager2.getResource(0);
                if (mediaResource instanceof Sentence) {
                    Sentence sentence = (Sentence) mediaResource;
                    if (-1 != sentences.indexOf(sentence)) {
                        listener.onSentenceTap(sentence);
                    } else {
                        listener.onSentenceTap(sentences.get(0));
                    }
                } else {
                    listener.onSentenceTap(sentences.get(0));
                }

                return true;
            }
        }

        return false;
    }

    public void reset() {
    }

    @Override
    public void setEnabledState(boolean enabled) {

    }

    /**
     * Stores the presenter that every load call in this class goes through.
     */
    @Override
    public void setPresenter(SentenceContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setVisibleState(boolean visible) {

    }

    /**
     * Receives the loaded image. A null bitmap shows the retry panel with msg and stops. With a
     * bitmap, the picture is set and sentences are drawn or requested, but only while a page is
     * held.
     */
    @Override
    public void showPageImage(Page page, Bitmap bitmap, String msg) {
        if (bitmap == null) {
            showRetry(true, msg);
            return;
        }

        showRetry(false, "");

        if (this.page != null) {
            // For ids that are not valid record ids, the page's own sentences are reused only when
            // their count equals getIncludeSentenceCount(). For example, 5 expected but 3 held
            // means the presenter is asked for 5.
            if (!AppFileUtils.isValidRecordId(bookId)) {
                bookPhotoView.setImgBgBitmap(bitmap);
                int w = this.page.getWidth();
                int h = this.page.getHeight();
                List<Sentence> sentences = this.page.getSentences();

                if (sentences != null && !sentences.isEmpty() &&
                        this.page.getIncludeSentenceCount() == sentences.size()) {
                    if (bookPhotoView != null) {
                        bookPhotoView.resetSentences(sentences, w, h);
                    }
                } else {
                    requestSentences(this.page.getIncludeSentenceCount());
                }
            } else {
                // For valid record ids the sentences are always requested again, whatever the page
                // already holds.
                bookPhotoView.setImgBgBitmap(bitmap);
                requestSentences(this.page.getIncludeSentenceCount());
            }
        }
    }

    public void setRepeatEnd(Sentence s) {
        if (bookPhotoView != null) {
            bookPhotoView.setRepeatEndFlag(s);
        }
    }

    public void setRepeatStart(Sentence s) {
        if (bookPhotoView != null) {
            bookPhotoView.setRepeatStartFlag(s);
        }
    }

    public void clearRepeatFlags() {
        if (bookPhotoView != null) {
            bookPhotoView.clearRepeatFlags();
        }
    }

    /**
     * Returns the view's first click rectangle, or null when it has none; the view must already be
     * bound.
     */
    public RectF getFirstClickRect() {
        RectF rect = bookPhotoView.getFirstClickRectF();
        if (rect != null) {
            return rect;
        } else {
            return null;
        }
    }

    /**
     * Shows the loading panel while isLoading is true and removes it from the layout otherwise.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    public Page getPage() {
        return page;
    }

    /**
     * The listener is only kept when the context implements PageListener; any other host gets no
     * tap callbacks.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof PageListener) {
            listener = (PageListener) context;
        }
    }

    /**
     * Registers with EventBus before reading state, and onDestroy unregisters. State comes from
     * the saved bundle when there is one, otherwise from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        if (savedInstanceState == null) {
            if (getArguments() != null) {
                bookId = getArguments().getString(ARG_BOOK_ID);
                bookType = getArguments().getString(ARG_BOOK_TYPE);
                bookSubject = getArguments().getString(ARG_BOOK_SUBJECT);
                page = getArguments().getParcelable(ARG_PAGE);
            }
        } else {
            bookId = savedInstanceState.getString(ARG_BOOK_ID);
            bookType = savedInstanceState.getString(ARG_BOOK_TYPE);
            bookSubject = savedInstanceState.getString(ARG_BOOK_SUBJECT);
            page = savedInstanceState.getParcelable(ARG_PAGE);
        }

        // The presenter is built with this view but not kept here; the field is only filled when
        // setPresenter is called.
        new PageImagePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.textbook_fragment_tb_book_page, container, false);

        bindViews(root);
        return root;
    }

    /**
     * Tells the presenter that loading is over, then unregisters from EventBus to match the
     * register in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.onLoadFinish();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * The panel controller is tied to the views, so it is destroyed with them and cleared so that
     * later events skip it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (pageViewHelper != null) {
            pageViewHelper.destroy();
            pageViewHelper = null;
        }
    }

    /**
     * Applies the repeat toggle to the page, resets the panel and stores the value in the repeat
     * mode preference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRepeatModeEvent(ToggleHolder event) {
        if (event != null) {
            bookPhotoView.setRepeatMode(event.getValue());
            if (pageViewHelper != null) {
                pageViewHelper.reset();
            }

            PreferenceHelper.putBooleanPref("key_pref_repeat_mode", event.getValue());
        }
    }

    /**
     * A null or empty bookType is not saved, so after recreation onCreate reads null, which
     * requestSentences sends as an empty string.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(ARG_BOOK_ID, bookId);

        if (!TextUtils.isEmpty(bookType)) {
            outState.putString(ARG_BOOK_TYPE, bookType);
        }

        outState.putString(ARG_BOOK_SUBJECT, bookSubject);
        outState.putParcelable(ARG_PAGE, page);
        super.onSaveInstanceState(outState);
    }

    /**
     * Applies the speech evaluation flag to the page, resets the panel and stores the flag in its
     * preference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechEvaluationEventEvent(BooleanHolder event) {
        if (event != null) {
            bookPhotoView.setSpeechEvaluation(event.value);

            if (pageViewHelper != null) {
                pageViewHelper.reset();
            }

            PreferenceHelper.putBooleanPref("key_pref_speech_evaluation_mode", event.value);
        }
    }

    /**
     * Redraws a sentence only when it has sub-sentences or a speech evaluation result; events that
     * carry neither are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSpeechEvaluationEvent(SentenceBox event) {
        if (event != null) {
            Sentence sentence = event.getSentence();

            if (sentence != null) {
                List<SubSentence> subSentences = sentence.getChildren();
                if ((subSentences != null && !subSentences.isEmpty()) || sentence.getSpeechEvaluation() != null) {
                    bookPhotoView.updateSentence(sentence);
                }
            }
        }
    }

    /**
     * The event's content is not read; the touch hint flag comes from the preference and is true
     * when unset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTouchHitEvent(TouchHitEvent event) {
        if (bookPhotoView != null) {
            Boolean showTouchHit = PreferenceHelper.getBooleanPref("key_pref_show_touch_tips", true);
            bookPhotoView.setShowTouchHit(showTouchHit);
        }
    }

    /**
     * Switches the translation display on both the page view and the panel controller.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTranslationEvent(BooleanBox bx) {
        if (bx != null) {
            bookPhotoView.setShowDisplayCN(bx.value);
            if (pageViewHelper != null) {
                pageViewHelper.setShowDisplayCN2(bx.value);
            }
        }
    }

    /**
     * Starts the image load once the views exist so that showPageImage can draw into them; it
     * needs a presenter, a non-empty book id and a page.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (presenter != null) {
            if (!TextUtils.isEmpty(bookId) && page != null) {
                presenter.loadPageImage(bookId, page);
            }
        }
    }

    /**
     * Only logs the page number and the message; the view is left unchanged.
     */
    @Override
    public void showLoadSentencesError(String message) {
        int pageNo = page.getPageNo();
        Logger.error("CHAI", "showSentences--->" + (pageNo) + " | " + message);
    }

    /**
     * A non-empty list is drawn using the page's size and stored in the page, so it is saved with
     * the page in onSaveInstanceState; a null or empty list changes nothing.
     */
    @Override
    public void showSentences(List<Sentence> sentences) {
        if (sentences != null && !sentences.isEmpty()) {
            int pageNo = page.getPageNo();
            Logger.error("CHAI", "showSentences--->" + (pageNo) + " | " + sentences.size());

            if (page != null && bookPhotoView != null) {
                int w = page.getWidth();
                int h = page.getHeight();
                bookPhotoView.resetSentences(sentences, w, h);
                page.setSentences(sentences);
            }
        }
    }
}
