/*
 * Renders one picture-book page as an image with tappable sentence areas and keeps it in step with
 * playback and reading modes. The book id, subject and page come from the arguments or saved state
 * in onCreate. Once the view exists, onViewCreated asks the presenter for the page image, and the
 * presenter answers through showPageImage, and later showSentences when sentences must be loaded.
 * The sentence list goes to BookPhotoView and is reported to the host activity through
 * PageListener. EventBus events received on the main thread switch the repeat, speech evaluation,
 * translation and touch-hint display; the repeat and speech evaluation choices are also stored in
 * preferences.
 */
package com.alvimex.book.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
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

import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.ui.presenter.PageImagePresenter;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.view.BookPhotoView;
import com.alvimex.book.view.SentencePanelController;

import book.contract.SentenceContract;
import holders.BooleanBox;
import holders.BooleanHolder;
import holders.SentenceBox;
import holders.ToggleHolder;
import holders.TouchHitEvent;
import com.alvimex.book.R;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one picture book page with its clickable sentences.
 */

public class PictureBookPageFragment extends Fragment implements SentenceContract.View2 {
    private static final String TAG = "l";

    /**
     * Panel drawn over the page view. It is created in bindViews and destroyed and nulled in
     * onDestroyView, so each use checks it for null.
     */
    private SentencePanelController overlay;

    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;

    private TextView retryText;
    private TextView progressText;

    public static final String ARGUMENT_BOOK_ID = "com.alvimex.textbook.argument_book_id";
    public static final String ARGUMENT_BOOK_SUBJECT = "com.alvimex.textbook.argument_book_subject";
    public static final String ARGUMENT_PAGE_BEAN = "com.alvimex.textbook.argument_page_bean";

    private String bookId;
    /**
     * Replaced in onCreate by the argument or saved value, which is null when that bundle lacks
     * the key.
     */
    private String bookSubject = "EN";
    private Page page;
    /**
     * Sentences currently on the page, taken either from the page's embedded list or from
     * showSentences; playCurrentSentence picks from this list.
     */
    private List<Sentence> sentences;

    /**
     * Host callbacks, set in onAttach only when the activity implements PageListener; while null,
     * taps and ready notices are dropped.
     */
    private PageListener listener;
    /**
     * Assigned only in setPresenter; each load call checks it for null first.
     */
    private SentenceContract.Presenter presenter;

    private BookPhotoView photoView;

    /**
     * Shows or hides the retry area. A null or empty text falls back to the built-in prompt, so
     * showPageImage can pass the failing path straight through.
     */
    private void showRetry(boolean visible, String text) {
        if (retryLayout != null) {
            retryLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (retryText != null) {
            retryText.setText(TextUtils.isEmpty(text) ? "点击重新加载" : text);
        }
    }

    /**
     * Asks the presenter for this page's sentences with the expected count; the result arrives in
     * showSentences, a failure in showLoadSentencesError. Callers make sure page is not null.
     */
    private void loadSentences(int sentenceSum) {
        if (presenter != null) {
            presenter.loadSentences(bookId, String.valueOf(5), page.getPageNo(), sentenceSum);
        }
    }

    /**
     * Marks a sentence as playing in both the page view and the overlay panel for the given
     * duration; a part that has not been built is skipped.
     */
    public void highlightSentence(Sentence sentence, int duration) {
        if (photoView != null) {
            photoView.startPlaying(sentence, duration);
        }
        if (overlay != null) {
            overlay.showSentence(sentence, duration);
        }
    }

    /**
     * Looks up the layout's views and wires their taps: blank and sentence taps on the page go to
     * the host listener, and a tap on the retry area reloads the page image.
     */
    private void bindViews(View view) {
        photoView = view.findViewById(R.id.bookPageLayout);
        photoView.setOnClickListener2(new BookPhotoView.SentenceListener() {
            @Override
            public void onBlankTap() {
                if (listener != null) {
                    listener.onPageClick();
                }
            }

            @Override
            public void onSentenceTap(Sentence sentence) {
                if (listener != null) {
                    listener.onSentenceClick(sentence);
                }
            }
        });

        // Needs photoView already looked up, since the panel is tied to it and to the fragment's
        // root view.
        overlay = new SentencePanelController(photoView, (ViewGroup) view);

        loadingLayout = view.findViewById(R.id.ll_loading);
        retryLayout = view.findViewById(R.id.ll_retry);

        retryText = view.findViewById(R.id.tv_retry);
        progressText = view.findViewById(R.id.tv_progress);

        retryLayout.setOnClickListener(v -> {
            // Without a network the retry stops here with a toast, and the retry area stays
            // visible.
            if (!NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext())) {
                new ToastHelper().makeToast("请检查网络是否可用！").show();
                return;
            }
            if (page != null) {
                // drop the cached page image so that it is fetched again
                if (AppFileUtils.isValidRecordId(bookId)) {
                    File pageImageFile = BookFiles.getPageImageFile(bookId, page.getPageNo());
                    if (pageImageFile.exists()) {
                        AppFileUtils.deleteRecursively(pageImageFile);
                    }
                } else if (!TextUtils.isEmpty(page.getUrl())) {
                    String file_url = page.getUrl();
                    File pageImageCacheFile = AppFileUtils.getPageImageCacheFile(bookId, page.getPageNo(), file_url);
                    if (pageImageCacheFile.exists()) {
                        AppFileUtils.deleteRecursively(pageImageCacheFile);
                    }
                }
                // The retry area is hidden before the reload so that a new failure can show it
                // again through showPageImage.
                showRetry(false, "");
                if (presenter != null && !TextUtils.isEmpty(bookId) && page != null) {
                    presenter.loadPageImage(bookId, page);
                }
            }
        });

    }

    /**
     * Packs the book id, subject and page into arguments so they survive re-creation; onCreate
     * reads them back under the same keys.
     */
    public static PictureBookPageFragment newInstance(String bookId, String bookSubject, Page page) {
        PictureBookPageFragment fragment = new PictureBookPageFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_BOOK_ID, bookId);
        arguments.putString(ARGUMENT_BOOK_SUBJECT, bookSubject);
        arguments.putParcelable(ARGUMENT_PAGE_BEAN, page);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof PageListener) {
            listener = (PageListener) context;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Registers for events, then restores state: a saved bundle takes priority, and the arguments
     * are read only on a first creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                bookId = getArguments().getString(ARGUMENT_BOOK_ID);
                bookSubject = getArguments().getString(ARGUMENT_BOOK_SUBJECT);
                page = getArguments().getParcelable(ARGUMENT_PAGE_BEAN);
            }
        } else {
            bookId = savedInstanceState.getString(ARGUMENT_BOOK_ID);
            bookSubject = savedInstanceState.getString(ARGUMENT_BOOK_SUBJECT);
            page = savedInstanceState.getParcelable(ARGUMENT_PAGE_BEAN);
        }

        // The created object is not kept here. The presenter field is filled only through
        // setPresenter, and onViewCreated loads nothing until then.
        new PageImagePresenter(this);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.textbook_fragment_tb_picture_book_page, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter finish its loading work, then stops event delivery, matching the
        // registration in onCreate.
        if (presenter != null) {
            presenter.onLoadFinish();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the panel makes later events and highlights skip it once the view is gone.
        if (overlay != null) {
            overlay.destroy();
            overlay = null;
        }
    }

    /**
     * 听读模式更改之后，此处调用，控制重读标记清除
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRepeatModeEvent(ToggleHolder repeatHolder) {
        if (repeatHolder != null) {
            photoView.setRepeatMode(repeatHolder.getValue());

            if (overlay != null) {
                overlay.reset();
            }
            // Stored under a preference key so the mode outlives this fragment.
            PreferenceHelper.putBooleanPref("key_pref_repeat_mode", repeatHolder.getValue());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Same keys as the arguments, so onCreate reads either bundle the same way.
        outState.putString(ARGUMENT_BOOK_ID, bookId);
        outState.putString(ARGUMENT_BOOK_SUBJECT, bookSubject);
        outState.putParcelable(ARGUMENT_PAGE_BEAN, page);
        super.onSaveInstanceState(outState);
    }

    /**
     * Switches speech evaluation display on the page, clears the overlay panel and stores the
     * choice, in the same way as the repeat-mode handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechEvaluationEventEvent(BooleanHolder holder) {
        if (holder != null) {
            photoView.setSpeechEvaluation(holder.value);
            if (overlay != null) {
                overlay.reset();
            }
            PreferenceHelper.putBooleanPref("key_pref_speech_evaluation_mode", holder.value);
        }
    }

    /**
     * 更新语音评测之后交由此方法进行处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSpeechEvaluationEvent(SentenceBox sentenceBox) {
        // Only a sentence that carries speech evaluation data is redrawn; other boxes are ignored.
        if (sentenceBox != null) {
            Sentence sentence = sentenceBox.getSentence();
            if (sentence != null && sentence.getSpeechEvaluation() != null) {
                photoView.updateSentence(sentence);
            }
        }
    }

    /**
     * The event's contents are not read; it only makes the page re-read the touch-tips preference,
     * which counts as true when unset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTouchHitEvent(TouchHitEvent touchHit) {
        if (photoView != null) {
            Boolean showTouchTips = PreferenceHelper.getBooleanPref("key_pref_show_touch_tips", true);
            photoView.setShowTouchHit(showTouchTips);
        }
    }

    /**
     * Toggles the translation on the page and in the overlay; unlike the mode handlers, it neither
     * resets the overlay nor stores the value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTranslationEvent(BooleanBox box) {
        if (box != null) {
            photoView.setShowDisplayCN(box.value);
            if (overlay != null) {
                overlay.setShowDisplayCN2(box.value);
            }
        }
    }

    /**
     * Starts the image load only after the views exist, so the presenter's answer can use
     * photoView; nothing happens without a presenter, a book id or a page.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null && !TextUtils.isEmpty(bookId) && page != null) {
            presenter.loadPageImage(bookId, page);
        }
    }

    @Override
    public void setEnabledState(boolean enable) {
    }

    @Override
    public void setLoading(boolean active) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
    }

    /**
     * A failed sentence load is only logged; the page keeps its image and any sentences it already
     * had.
     */
    @Override
    public void showLoadSentencesError(String message) {
        Logger.error("CHAI", "showSentences--->" + page.getPageNo() + " | " + message);
    }

    /**
     * A null bitmap means the load failed, so the retry area is shown with the path as its text.
     * Otherwise the image is set. For a valid record id, sentences are always loaded through the
     * presenter. For other books the page's embedded list is used only when it is non-empty and
     * its size equals getIncludeSentenceCount; for example, a count of 3 with 2 embedded sentences
     * falls through to loadSentences(3).
     */
    @Override
    public void showPageImage(Page page, Bitmap bitmap, String path) {
        if (bitmap == null) {
            showRetry(true, path);//显示重试图标和提示文字
        } else {
            showRetry(false, "");//隐藏重试图标和提示文字
            if (this.page != null) {
                if (AppFileUtils.isValidRecordId(bookId)) {
                    photoView.setImgBgBitmap(bitmap);
                    loadSentences(this.page.getIncludeSentenceCount());
                } else {
                    photoView.setImgBgBitmap(bitmap);
                    int width = this.page.getWidth();
                    int height = this.page.getHeight();
                    List<Sentence> sentences = this.page.getSentences();
                    if (sentences != null && !sentences.isEmpty() && (this.page.getIncludeSentenceCount() == sentences.size())) {
                        this.sentences = sentences;
                        if (photoView != null) {
                            photoView.setSentenceList(sentences, width, height);
                        }
                        if (listener != null) {
                            // Only this embedded-list path notifies the host here; loaded
                            // sentences are announced from showSentences.
                            listener.onSentencesReady(this.page.isFree(), this.page.getPageNo(), sentences);
                        }
                    } else {
                        loadSentences(this.page.getIncludeSentenceCount());
                    }
                }
            }

        }
    }

    /**
     * A null or empty result is ignored and earlier sentences stay. A non-empty list replaces them
     * and is drawn on the page; the host hears of it only when the book id is not a valid record
     * id.
     */
    @Override
    public void showSentences(List<Sentence> sentences) {
        if (sentences == null || sentences.isEmpty()) {
            return;
        }

        Logger.error("CHAI", "showSentences--->" + page.getPageNo() + " | " + sentences.size());
        this.sentences = sentences;

        if (page != null && photoView != null) {
            int width = page.getWidth();
            int height = page.getHeight();
            photoView.resetSentences(this.sentences, width, height);
            if (!AppFileUtils.isValidRecordId(bookId)) {
                if (listener != null) {
                    listener.onSentencesReady(page.isFree(), page.getPageNo(), sentences);
                }
            }

        }

    }

    public void clearSentences() {
    }

    public void clearPlayingSentence(Sentence sentence) {
        if (photoView != null) {
            photoView.clearPlaying(sentence);
        }
    }

    /**
     * Returns false when there are no sentences or no host listener. Otherwise the host is asked
     * to play the player's first resource if it is a Sentence found in this page's list (indexOf,
     * so matched by equals). Any other case falls back to the page's first sentence, and the
     * result is true.
     */
    public boolean playCurrentSentence() {
        if (sentences == null || sentences.isEmpty() || listener == null) {
            return false;
        }
        // continue with the player's current sentence when it belongs to this page
        MediaResource mediaResource = PlayerManager2.getInstance(TextbookSdk.getAppContext()).getResource(0);
        if (mediaResource instanceof Sentence) {
            Sentence sentence = (Sentence) mediaResource;
            if (sentences.indexOf(sentence) != -1) {
                listener.onSentenceClick(sentence);
            } else {
                listener.onSentenceClick(sentences.get(0));
            }
        } else {
            listener.onSentenceClick(sentences.get(0));
        }
        return true;
    }

    public void clearRepeatFlags() {
        if (photoView != null) {
            photoView.clearRepeatFlags();
        }
    }

    @Override
    public void setPresenter(SentenceContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Returns the page view's first tap area, or null when it has none; it reads photoView
     * directly, so call it only after the view is built.
     */
    public RectF getFirstClickRect() {
        RectF mFirstClickRectF = photoView.getFirstClickRectF();
        return mFirstClickRectF == null ? null : mFirstClickRectF;
    }

    @Override
    public void setVisibleState(boolean isVisible) {
    }

    /**
     * Marks where a repeat range ends on the page; ignored before the view is built.
     */
    public void setRepeatEnd(Sentence sentence) {
        if (photoView != null) photoView.setRepeatEndFlag(sentence);
    }

    /**
     * Marks where a repeat range starts on the page; ignored before the view is built.
     */
    public void setRepeatStart(Sentence sentence) {
        if (photoView != null) photoView.setRepeatStartFlag(sentence);
    }

    /**
     * Callbacks the host activity implements to receive page taps, sentence taps and ready
     * sentence lists.
     */
    public interface PageListener {

        void onPageImageReady(boolean isCache, int pageNo, String path);

        void onPageClick();

        void onSentenceClick(Sentence sentence);

        void onSentencesReady(boolean isFree, int pageNo, List<Sentence> sentences);
    }

}
