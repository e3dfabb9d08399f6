/*
 * Shows one textbook page: the page image, its tappable sentence regions and the loading and retry
 * overlays, and passes taps and play requests to the host activity. setData picks a source for the
 * image: for a made book, a finished image file; otherwise a cached file if it is non-empty, else
 * a download by URL. Sentences come from the page bean when its list is complete, or else from the
 * presenter, which answers through showSentences. The host activity drives playback highlighting,
 * repeat markers and loop start through the public methods, and EventBus events switch evaluation,
 * touch hints and translation display.
 */
package com.alvimex.book.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvimex.book.R;
import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.event.SpeechEvaluationEvent;
import com.alvimex.book.event.UpdateTouchHintEvent;
import com.alvimex.book.event.UpdateTranslationEvent;
import com.alvimex.book.player.IResource;
import com.alvimex.book.player.PlayerManager;
import com.alvimex.book.ui.contract.BookPageContract;
import com.alvimex.book.ui.presenter.BookPagePresenter;
import com.alvimex.book.utils.MakeBookUtil;
import com.alvimex.book.utils.Textbook;
import com.alvimex.book.utils.common.BookUtils;
import com.alvimex.book.utils.common.LogUtils;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.SPUtils;
import com.alvimex.book.utils.common.ToastUtils;
import com.alvimex.book.view.BookPhotoView;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TBBookPageFragment extends Fragment implements BookPageContract.View {

    private static final String TAG = "TBBookPageFragment";

    public static final String ARGUMENT_BOOK_ID = "com.alvimex.textbook.argument_book_id";
    public static final String ARGUMENT_BOOK_SUBJECT = "com.alvimex.textbook.argument_book_subject";
    public static final String ARGUMENT_PAGE_BEAN = "com.alvimex.textbook.argument_page_bean";

    private BookPhotoView bookPageLayout;
    private LinearLayout ll_loading, ll_retry;
    private TextView tv_progress;
    private BookPageContract.Presenter mPresenter;
    private BookPageFragmentListener bookPageFragmentListener;
    /**
     * The "EN" default does not survive onCreate, which always overwrites it from the arguments or
     * saved state, so it becomes null when that key is absent.
     */
    private String mBookId, mSubject = "EN";
    private Page mPage;
    /**
     * Set only when a non-empty list arrives, either from the page bean in setData or from the
     * presenter in showSentences; startLoopPlay reads it to pick where looping begins.
     */
    private List<Sentence> sentences;

    /**
     * Returns true only when a play request was passed to the host; false when no sentences are
     * loaded yet or no listener is attached, so the caller can try again later.
     */
    public boolean startLoopPlay() {
        if (sentences != null && !sentences.isEmpty() && bookPageFragmentListener != null) {

            // Looks at the resource in slot 0 of the shared player so a loop that is started on
            // the page already playing resumes from the current sentence instead of restarting.
            IResource iResource = PlayerManager.getInstance(Textbook.getApplicationContext()).getPlayingResource(0);
            if (iResource instanceof Sentence) {
                Sentence startSentence = (Sentence) iResource;
                // indexOf matches by Sentence equality; a sentence from another page is not found
                // and the loop starts at this page's first sentence instead.
                if (sentences.indexOf(startSentence) != -1) {
                    bookPageFragmentListener.onPlaySentence(startSentence);  //播放取范围内的句子
                } else {
                    bookPageFragmentListener.onPlaySentence(sentences.get(0));  //从该页的第一个句子开始播放
                }
            } else {
                bookPageFragmentListener.onPlaySentence(sentences.get(0));  //从该页的第一个句子开始播放
            }
            return true;
        }
        return false;
    }

    public void setRepeatStartFlag(Sentence sentence) {
        if (bookPageLayout != null) {
            bookPageLayout.setRepeatStartFlag(sentence);
        }
    }

    public void setRepeatEndFlag(Sentence sentence) {
        if (bookPageLayout != null) {
            bookPageLayout.setRepeatEndFlag(sentence);
        }
    }

    public void clearRepeatFlag() {
        if (bookPageLayout != null) {
            bookPageLayout.clearRepeatFlag();
        }
    }

    /**
     * Needs the view to have been created, since bookPageLayout is only assigned in setupUI; the
     * layout's null result for "no region" is passed through unchanged.
     */
    public RectF getFirstClickView() {
        RectF rectF = bookPageLayout.getFirstClickRectF();
        return rectF == null ? null : rectF;
    }

    /**
     * Page is stored as a Parcelable in the arguments so that onCreate can restore it after the
     * system recreates the fragment.
     */
    public static TBBookPageFragment newInstance(String bookId, String subject, Page bean) {
        TBBookPageFragment fragment = new TBBookPageFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_BOOK_ID, bookId);
        args.putString(ARGUMENT_BOOK_SUBJECT, subject);
        args.putParcelable(ARGUMENT_PAGE_BEAN, bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host activity does not implement the listener, every tap, play and download
        // callback in this class is dropped without notice.
        if (context instanceof BookPageFragmentListener) {
            bookPageFragmentListener = (BookPageFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and released in onDestroy, so events can
        // arrive while the view is torn down and rebuilt.
        EventBus.getDefault().register(this);
        // After recreation the saved state wins over the original arguments; both paths fill the
        // same three fields.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mBookId = getArguments().getString(ARGUMENT_BOOK_ID);
                mSubject = getArguments().getString(ARGUMENT_BOOK_SUBJECT);
                mPage = getArguments().getParcelable(ARGUMENT_PAGE_BEAN);
            }
        } else {
            mBookId = savedInstanceState.getString(ARGUMENT_BOOK_ID);
            mSubject = savedInstanceState.getString(ARGUMENT_BOOK_SUBJECT);
            mPage = savedInstanceState.getParcelable(ARGUMENT_PAGE_BEAN);
        }
        // mPresenter is assigned only through setPresenter, so loadSentences does nothing until
        // the presenter has called back into this view.
        new BookPagePresenter(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARGUMENT_BOOK_ID, mBookId);
        outState.putString(ARGUMENT_BOOK_SUBJECT, mSubject);
        // Fields are written before super so that they are part of the bundle handed back to
        // onCreate.
        outState.putParcelable(ARGUMENT_PAGE_BEAN, mPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.textbook_fragment_tb_book_page, container, false);
        setupUI(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }

    private void setupUI(View root) {
        bookPageLayout = root.findViewById(R.id.bookPageLayout);
        bookPageLayout.setOnClickListener2(new BookPhotoView.OnClickListener2() {
            @Override
            public void onClickImg() {
                if (bookPageFragmentListener != null) {
                    bookPageFragmentListener.onClickImg();
                }
            }

            @Override
            public void onPlaySentence(Sentence playSentence) {
                if (bookPageFragmentListener != null) {
                    bookPageFragmentListener.onPlaySentence(playSentence);
                }
            }
        });

        ll_loading = root.findViewById(R.id.ll_loading);
        ll_retry = root.findViewById(R.id.ll_retry);
        tv_progress = root.findViewById(R.id.tv_progress);
        // The network check runs first so that a retry while offline keeps the cached file and
        // shows a toast instead.
        ll_retry.setOnClickListener(view -> {
            if (!NetworkUtils.isNetworkAvailable(Textbook.getApplicationContext())) {
                new ToastUtils().toast("请检查网络是否可用！").show();
                return;
            }
            if (mPage != null && !TextUtils.isEmpty(mPage.getUrl())) {
                String url = mPage.getUrl();
                // Deleting the cached image makes the cache check in setData fail, which forces a
                // fresh download from the URL.
                File pageImageFile = BookUtils.createPageImageFile(mBookId, mPage.getPageNo(), url);
                if (pageImageFile.exists()) {
                    BookUtils.delAllFileWithSelf(pageImageFile);
                }
                setErrorLayout(false);
                setData();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setData();
    }

    private void setData() {
        // Doubles as a flag: it becomes false once the cached file has been handed to the decode
        // task, which skips the URL download below.
        boolean isShowLoading = true;
        setLoadingView(isShowLoading);

        if (mPage != null) {
            // Made books read a finished local image and always fetch sentences through the
            // presenter; no page image or audio is downloaded on this path.
            if (BookUtils.isMakeBook(mBookId)) {
                File pageImageFile2 = MakeBookUtil.getPageImageFileCompleted(mBookId, mPage.getPageNo());
                if (pageImageFile2.exists()) {
                    LogUtils.e("CHAI", "pageImageFile2--->" + pageImageFile2.getAbsolutePath());
                    Bitmap bitmap = BookUtils.getBookPageFromFile(pageImageFile2);
                    bookPageLayout.setImgBgBitmap(bitmap);

                    //设置缩略图
                    File thumbnailFile = BookUtils.createThumbnailFile2(mBookId, mPage.getPageNo());
                    // The thumbnail is written only once; later visits reuse the existing file.
                    if (!thumbnailFile.exists()) {
                        BookUtils.savePageThumbnail(bitmap, thumbnailFile);
                    }
                }
                // The sentence count is passed along even when the image file is missing.
                int includeCount = mPage.getIncludeSentenceCount();
                loadSentences(includeCount);

                // The overlays are cleared here whether or not the image file existed.
                setLoadingView(false);
                setErrorLayout(false);

            } else {
                String url = mPage.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    File pageImageFile = BookUtils.createPageImageFile(mBookId, mPage.getPageNo(), url);
                    // A zero-length file counts as missing, so a cut-off earlier download falls
                    // through to the URL load.
                    if (pageImageFile.exists() && pageImageFile.length() > 0) {
                        try {
                            // Decoding is queued on the view instead of done inline; a null
                            // bitmap, as from an unreadable file, shows the retry layout.
                            bookPageLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmap = BitmapFactory.decodeFile(pageImageFile.getAbsolutePath());
                                    // Once the fragment is detached getActivity returns null and
                                    // the decoded result is discarded.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> {
                                            setLoadingView(false);
                                            if (bitmap == null) {
                                                setErrorLayout(true);
                                            } else {
                                                bookPageLayout.setImgBgBitmap(bitmap);
                                            }
                                        });
                                    }
                                }
                            });
                            // If post throws, the flag stays true and the page falls back to the
                            // network load below.
                            isShowLoading = false;
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (isShowLoading) {
                    String imgUrl = mPage.getUrl();
                    if (!TextUtils.isEmpty(imgUrl) && bookPageLayout != null) {
                        // The callback clears the loading view and shows retry only on failure,
                        // then reports the download to the host in both cases so it can record or
                        // cache the image.
                        bookPageLayout.setImgBgUrl(imgUrl, success -> {
                            setLoadingView(false);
                            setErrorLayout(!success);

                            if (bookPageFragmentListener != null) {
                                bookPageFragmentListener.downloadPageImage(mPage.isFree(), mPage.getPageNo(), imgUrl);
                            }
                        });
                    }
                }

                int highParse = mPage.getWidth();
                int widthPareSe = mPage.getHeight();
                List<Sentence> sentences = mPage.getSentences();
                // The bean's list is used only when it is complete: with an includeSentenceCount
                // of 5 and a list of 3 sentences, the presenter is asked instead.
                if (sentences != null && !sentences.isEmpty() && mPage.getIncludeSentenceCount() == sentences.size()) {
                    this.sentences = sentences;
                    if (bookPageLayout != null) {
                        bookPageLayout.setSentences(sentences, highParse, widthPareSe);
                    }
                    if (bookPageFragmentListener != null) {
                        bookPageFragmentListener.downloadAudio(mPage.isFree(), mPage.getPageNo(), sentences);
                    }
                } else {
                    int includeCount = mPage.getIncludeSentenceCount();
                    loadSentences(includeCount);
                }
            }
        }
    }

    /**
     * Reads mPage without a null check, so callers invoke it only after confirming mPage is set.
     */
    private void loadSentences(int includeSentenceCount) {
        if (mPresenter != null) {
            mPresenter.loadSentences(mBookId, mPage.getPageNo(), includeSentenceCount);
        }
    }

    @Override
    public void setPresenter(BookPageContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setLoadingView(boolean active) {
        if (ll_loading != null) {
            ll_loading.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setNoDataView(boolean active) {

    }

    @Override
    public void setRetryView(boolean active) {

    }

    private void setErrorLayout(boolean active) {
        if (ll_retry != null) {
            ll_retry.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showErrorMsg(String errorMsg) {

    }

    @Override
    public void showSentences(List<Sentence> sentencesList) {
        // Empty or null results leave the current sentences and layout untouched.
        if (sentencesList == null || sentencesList.isEmpty()) {
            return;
        }
        LogUtils.e("CHAI", "showSentences--->" + mPage.getPageNo() + " | " + sentencesList.size());
        sentences = sentencesList;
        if(mPage!=null&&bookPageLayout!=null){
            int hightParse = mPage.getWidth();
            int wightParse = mPage.getHeight();
            // Width and height are read from the page in the same order used by setSentences in
            // setData.
            bookPageLayout.addSentences(sentences, hightParse, wightParse);
            // Audio is requested only for downloaded books, which matches setData where the
            // made-book path never calls downloadAudio.
            if (!BookUtils.isMakeBook(mBookId)) {
                if (bookPageFragmentListener != null) {
                    bookPageFragmentListener.downloadAudio(mPage.isFree(), mPage.getPageNo(), sentencesList);
                }
            }
        }
    }

    @Override
    public void showSentencesFailed(String errorMsg) {
        LogUtils.e("CHAI", "showSentences--->" + mPage.getPageNo() + " | " + errorMsg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechEvaluationEventEvent(SpeechEvaluationEvent event) {
        if (event != null) {
            bookPageLayout.setSpeechEvaluation(event.speech);
            // The chosen mode is persisted so that pages created later start in the same
            // evaluation mode.
            SPUtils.setPreference("key_pref_speech_evaluation_mode", event.speech);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTouchHitEvent(UpdateTouchHintEvent event) {
        if (bookPageLayout != null) {
            // The event carries no value; the current preference is re-read, with touch hints
            // shown by default.
            Boolean showTouchHint = SPUtils.getPreference("key_pref_show_touch_tips", true);
            bookPageLayout.setShowTouchHit(showTouchHint);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTranslationEvent(UpdateTranslationEvent event) {
        if (event != null) {
            bookPageLayout.setShowDisplayCN(event.show);
        }
    }

    /**
     * Called by the host as the player starts and finishes a sentence; before the view exists
     * these calls do nothing.
     */
    public void onPlayStart(Sentence sentence) {
        if (bookPageLayout != null) {
            bookPageLayout.startAnimation(sentence);
        }
    }

    public void onComplete(Sentence sentence) {
        if (bookPageLayout != null) {
            bookPageLayout.endAnimation(sentence);
        }
    }

    public void stopPlay() {

    }

    /**
     * Implemented by the host activity and attached in onAttach; covers image taps, sentence play
     * requests and downloads of page audio and images.
     */
    public interface BookPageFragmentListener {
        void onClickImg();

        void onPlaySentence(Sentence playSentence);

        void downloadAudio(boolean isFree, int pageNo, List<Sentence> sentences);

        void downloadPageImage(boolean isFree, int pageNo, String imgUrl);
    }
}
