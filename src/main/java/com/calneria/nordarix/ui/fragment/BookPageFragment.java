/*
 * Shows one page of a book as an image, with clickable rectangles laid over it for its sentences.
 * Once the activity is created, the presenter is asked for the page image. showSentenceImage fits
 * that image to the screen width, then takes the page's sentences from a parent BookDetailFragment
 * or asks the presenter for them. showSentenceList turns kind 1 and 2 sentences into overlay
 * views, whose clicks go to the presenter, and notifySentenceClick passes those kinds on to the
 * host's OnSentenceClickListener. EventBus events rebuild the overlays or refresh their
 * backgrounds, while showTranslation and resetTouchArea toggle a highlight and a translation text
 * view.
 */
package com.calneria.nordarix.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.ProgressEvent;
import com.calneria.nordarix.event.SearchEvent;
import com.calneria.nordarix.model.SentenceModel;
import com.nordarix.ui.presenter.SentencePresenter;

import contract.SentenceContract2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment passes itself to the SentencePresenter constructor and keeps the result in a
 * View2-typed field, which setPresenter can also replace.
 */
public class BookPageFragment extends MessageFragment implements SentenceContract2.Presenter, View.OnClickListener {

    private static final String TAG = "f";

    /**
     * These argument keys are also the saved-state keys in onSaveInstanceState, so onCreate reads
     * either source with the same names.
     */
    public final static String ARG_PUBLISHING_ID = "com.calneria.nordarix.argument_publishing_id";
    public final static String ARG_BOOK_ID = "com.calneria.nordarix.argument_book_id";
    public final static String ARG_PAGE_NO = "com.calneria.nordarix.argument_page_no";

    private String publishingId;
    private String bookId;

    /**
     * Filters the parent's sentences in showSentenceImage and is sent with each page image and
     * sentence request; it stays 0 when neither arguments nor saved state supply it.
     */
    private int pageNo;

    private FrameLayout pageContainer;
    private ImageView pageImage;
    private TextView translationView;

    /**
     * Both start negative as a not-yet-measured marker; addTouchAreas adds nothing while scale is
     * below zero, and showSentenceImage sets both once a bitmap arrives.
     */
    private int topOffset = -1;
    private float scale = -1;

    /**
     * Last list passed to showSentenceList, read by findFirstImageSentence; it is null until the
     * first call.
     */
    private List<SentenceModel> sentences;
    private SentenceContract2.View2 presenter;

    /**
     * Overlay views keyed by sentence id; imageAreaViews is the map showTranslation looks
     * sentences up in.
     */
    private final SparseArray<View> imageAreaViews = new SparseArray<>();
    private final SparseArray<TextView> textAreaViews = new SparseArray<>();
    private final SparseArray<EditText> inputAreaViews = new SparseArray<>();
    private final SparseArray<TextView> extraAreaViews = new SparseArray<>();

    /**
     * Kind 5 sentences from the latest showSentenceList call, cleared at the start of each call.
     */
    private final List<SentenceModel> extraSentences = new ArrayList<>();

    /**
     * Stores the ids and page in the arguments, which onCreate reads when there is no saved state.
     */
    public static BookPageFragment newInstance(String publishingId, String bookId, int pageNo) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_PUBLISHING_ID, publishingId);
        arguments.putString(ARG_BOOK_ID, bookId);
        arguments.putInt(ARG_PAGE_NO, pageNo);
        BookPageFragment fragment = new BookPageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the listener only if it implements OnSentenceClickListener; otherwise
        // listener stays null and notifySentenceClick drops clicks.
        if (context instanceof OnSentenceClickListener) {
            listener = (OnSentenceClickListener) context;
        }
    }

    @Override
    public void setPresenter(SentenceContract2.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String msg) {
        showShortToast(msg);
    }


    @Override
    public void showProgress(boolean active) {

    }

    /**
     * Scans in list order and returns the first kind 1 or 2 sentence, or null when
     * showSentenceList has not run, the list is empty or no such sentence exists.
     */
    public SentenceModel findFirstImageSentence() {
        if (sentences != null && !sentences.isEmpty()) {
            for (SentenceModel sentence : sentences) {
                if (sentence.getKindId() == 2 || sentence.getKindId() == 1) {
                    return sentence;
                }
            }
        }
        return null;
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    /**
     * Only views tagged with a SentenceModel react. The click goes to presenter, which is set in
     * onActivityCreated.
     */
    private final View.OnClickListener touchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof SentenceModel) {
                SentenceModel sentence = (SentenceModel) tag;
                presenter.clickSentence(sentence);
            }
        }
    };

    @Override
    public void notifySentenceClick(SentenceModel sentence) {
        // Only kinds 1 and 2 reach the host listener, both in the same way; any other kind, or a
        // click with no listener attached, is ignored.
        switch (sentence.getKindId()) {
            case 1: {
                if (listener != null) {
                    listener.onSentenceClick(sentence);
                }
                break;
            }
            case 2: {
                if (listener != null) {
                    listener.onSentenceClick(sentence);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void showSentenceImage(Bitmap result) {
        // A null bitmap or an unbound pageImage returns without touching scale or topOffset.
        if (result != null) {
            if (pageImage != null) {
                // Building the BitmapDrawable with the app's resources makes the intrinsic size
                // read below depend on those resources' display density.
                pageImage.setImageDrawable(new BitmapDrawable(SPUtils.getApp().getResources(), result));
                if (pageImage.getDrawable() != null) {
                    int intrinsicWidth = pageImage.getDrawable().getIntrinsicWidth();
                    int intrinsicHeight = pageImage.getDrawable().getIntrinsicHeight();
                    // Example: a 1080-pixel screen and a 720-pixel intrinsic width give scale 1080
                    // / 720 = 1.5.
                    int width = DensityUtil.getScreenWidth();
                    DensityUtil.getScreenHeight();
                    DensityUtil.getScreenHeightExceptNavigationBar(getActivity());

                    // Sentence coordinates are scaled to the page image shown at screen width
                    scale = width / (float) intrinsicWidth;
                    // Height of the image at screen width, in integer pixels: a 720 by 1000 image
                    // on a 1080-wide screen gives 1080 * 1000 / 720 = 1500.
                    int realTargetHeight = width * intrinsicHeight / intrinsicWidth;
                    topOffset = 0;
                    Fragment parentFragment = getParentFragment();
                    // Sentences are loaded here only when the parent is a BookDetailFragment; with
                    // any other parent, nothing is shown or requested.
                    if (parentFragment instanceof BookDetailFragment) {
                        List<SentenceModel> sentences = ((BookDetailFragment) parentFragment).getSentences();
                        // The parent's list is filtered to this page number, and even an empty
                        // result still goes to showSentenceList.
                        if (sentences != null && !sentences.isEmpty()) {
                            List<SentenceModel> pageSentences = new ArrayList<>();
                            for (SentenceModel sentence : sentences) {
                                if (sentence.getPageNo() == pageNo) {
                                    pageSentences.add(sentence);
                                }
                            }
                            showSentenceList(pageSentences);
                        } else {
                            // A null or empty parent list falls back to asking the presenter for
                            // this page's sentences.
                            if (presenter != null) {
                                presenter.requestPageSentences(publishingId, bookId, pageNo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Coordinates are strings in page-image pixels. Float.valueOf throws on null or non-numeric
     * values. Each area is kept in areaViews under its sentence id. A duplicate id replaces the
     * earlier entry, but both views stay in the container.
     */
    private void addTouchAreas(List<SentenceModel> sentences, SparseArray areaViews) {
        // Nothing is added while scale still holds its initial -1, that is, before
        // showSentenceImage has measured an image.
        if (sentences != null && !sentences.isEmpty() && !(scale < 0)) {
            for (int i = 0; i < sentences.size(); i++) {
                SentenceModel sentence = sentences.get(i);
                // Example with scale 1.5 and a sentence from (100, 40) to (300, 80): width 300,
                // height 60, top 60, left 150.
                float width = (Float.valueOf(sentence.getEndX()) - Float.valueOf(sentence.getStartX())) * scale;
                float height = (Float.valueOf(sentence.getEndY()) - Float.valueOf(sentence.getStartY())) * scale;
                float top = Float.valueOf(sentence.getStartY()) * scale;
                // Only a positive top gets topOffset added; a top of 0 or less is not shifted.
                if (top > 0) {
                    top += topOffset;
                }
                float left = Float.valueOf(sentence.getStartX()) * scale;

                // Areas with zero or negative size, such as an end coordinate before its start,
                // are skipped, and sizes and margins are truncated to int.
                if (width > 0 && height > 0) {
                    FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams((int) width, (int) height);
                    imageParams.topMargin = (int) top;
                    imageParams.leftMargin = (int) left;
                    switch (sentence.getKindId()) {
                        case 1:
                        case 2: {
                            View view = new ImageView(getActivity());
                            view.setTag(sentence);
                            view.setLayoutParams(imageParams);
                            view.setOnClickListener(touchListener);
                            // Each view is added after the container's existing children, so it
                            // draws above them.
                            pageContainer.addView(view);
                            areaViews.put(sentence.getSentenceId(), view);
                            applyTouchAreaBackground(view);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    private void applyTouchAreaBackground(View v) {
        // The touch-tips preference defaults to true and shows the hint drawable; when it is off,
        // the area gets a fully transparent color but keeps its click listener.
        boolean showTouchTips = SPUtils.getPreference("key_pref_show_touch_tips", true);
        if (showTouchTips) {
            v.setBackgroundResource(R.drawable.bg_hint_touch_area);
        } else {
            v.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        }
    }

    @Override
    public void showSentenceList(List<SentenceModel> sentences) {
        // sentences must not be null, since size() is called before anything else.
        LogUtils.e(TAG, "showSentences----->" + sentences.size() + " | mPageNo:" + pageNo);
        this.sentences = sentences;

        // Grouping by kind fixes the order of overlays: kind 2 areas are added before kind 1, so
        // kind 1 areas draw above kind 2 where they overlap.
        List<SentenceModel> sentenceList2 = new ArrayList<>();
        List<SentenceModel> sentenceList1 = new ArrayList<>();
        List<SentenceModel> sentenceList3 = new ArrayList<>();
        List<SentenceModel> sentenceList4 = new ArrayList<>();
        extraSentences.clear();
        for (SentenceModel sentence : sentences) {
            switch (sentence.getKindId()) {
                case 1:
                    sentenceList1.add(sentence);
                    break;
                case 2:
                    sentenceList2.add(sentence);
                    break;
                case 3:
                    sentenceList3.add(sentence);
                    break;
                case 4:
                    sentenceList4.add(sentence);
                    break;
                case 5:
                    extraSentences.add(sentence);
                    break;
                default:
                    break;
            }
        }

        // Kinds 2 and 1 share imageAreaViews, so a kind 1 sentence with the same id as a kind 2
        // one replaces its entry.
        addTouchAreas(sentenceList2, imageAreaViews);
        addTouchAreas(sentenceList1, imageAreaViews);
        addTouchAreas(extraSentences, extraAreaViews);
        addTouchAreas(sentenceList3, textAreaViews);
        addTouchAreas(sentenceList4, inputAreaViews);
    }

    @Override
    public void showEmpty(boolean show) {
        LogUtils.e(TAG, "setRetryView----->" + show);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTouchArea(ProgressEvent event) {
        if (presenter != null) {
            int childCount = pageContainer.getChildCount();
            // Views are collected first and removed afterwards, because removing inside the index
            // loop would shift later children and skip some.
            List<View> removeViews = new ArrayList<>();
            for (int i = 0; i < childCount; i++) {
                View childAt = pageContainer.getChildAt(i);
                // Children tagged with a SentenceModel are removed; untagged children stay in the
                // container.
                if (childAt.getTag() instanceof SentenceModel) {
                    removeViews.add(childAt);
                }
            }
            if (!removeViews.isEmpty()) {
                for (View view : removeViews) {
                    pageContainer.removeView(view);
                }
            }
            // Re-requests the page image with the same arguments as onActivityCreated; overlays
            // return only through a later showSentenceImage call.
            presenter.requestPageImage(true, publishingId, bookId, pageNo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTouchableHint(SearchEvent event) {
        // Only checks the event for null and does nothing before the views are bound; it then
        // applies the same rule as applyTouchAreaBackground to every tagged child.
        if (event == null || pageContainer == null) {
            return;
        }
        int count = pageContainer.getChildCount();
        boolean showTouchTips = SPUtils.getPreference("key_pref_show_touch_tips", true);
        for (int i = 0; i < count; i++) {
            View childAt = pageContainer.getChildAt(i);
            if (childAt != null) {
                Object tag = childAt.getTag();
                if (tag instanceof SentenceModel) {
                    if (showTouchTips) {
                        childAt.setBackgroundResource(R.drawable.bg_hint_touch_area);
                    } else {
                        childAt.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                    }
                }
            }
        }
    }

    public void showTranslation(SentenceModel sentence) {
        // Lookup is by sentence id in imageAreaViews, so only kind 1 and 2 sentences shown on this
        // page get highlighted; an unknown id does nothing.
        View view = imageAreaViews.get(sentence.getSentenceId());
        if (view != null) {
            highlightView(view);
            String cn = sentence.getDisplayCN();
            // The highlight is applied even without an activity or text; in those cases
            // translationView keeps its current visibility.
            if (getActivity() != null && !TextUtils.isEmpty(cn)) {
                boolean showTranslation = SPUtils.getPreference("key_pref_translation", true);
                if (showTranslation) {
                    translationView.setVisibility(View.VISIBLE);
                    // bringToFront lifts the text above the overlays that were added after
                    // inflation.
                    translationView.bringToFront();
                    translationView.setText(cn);
                } else {
                    translationView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void resetTouchArea(SentenceModel sentence) {
        // Unlike showTranslation, this finds the view by comparing each tagged child's sentence
        // with equals; the translation is hidden whether or not a view is found.
        View areaView = findAreaView(sentence);
        if (areaView != null) {
            applyTouchAreaBackground(areaView);
        }
        if (translationView != null) {
            translationView.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the first container child whose tag equals the sentence, or null when none matches
     * or no view is bound.
     */
    private View findAreaView(SentenceModel sentence) {
        if (pageContainer != null) {
            int childCount = pageContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = pageContainer.getChildAt(i);
                if (childAt != null && childAt.getTag() instanceof SentenceModel) {
                    SentenceModel areaSentence = (SentenceModel) childAt.getTag();
                    if (areaSentence.equals(sentence)) {
                        return childAt;
                    }
                }
            }
        }
        return null;
    }

    private void highlightView(View v) {
        if (v != null) {
            v.setBackgroundResource(R.drawable.bg_touch_area);
        }
    }

    private OnSentenceClickListener listener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has read the ids, replaces any presenter set through setPresenter,
        // and sends the first page-image request at once.
        presenter = new SentencePresenter(this);
        presenter.requestPageImage(true, publishingId, bookId, pageNo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Saved state takes precedence over arguments, and both use the same keys.
        if (null != savedInstanceState) {
            publishingId = savedInstanceState.getString(ARG_PUBLISHING_ID);
            bookId = savedInstanceState.getString(ARG_BOOK_ID);
            pageNo = savedInstanceState.getInt(ARG_PAGE_NO);
        } else {
            if (getArguments() != null) {
                publishingId = getArguments().getString(ARG_PUBLISHING_ID);
                bookId = getArguments().getString(ARG_BOOK_ID);
                pageNo = getArguments().getInt(ARG_PAGE_NO);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; bindViews must run before any presenter callback touches
        // pageImage or pageContainer.
        View view = inflater.inflate(R.layout.fragment_book_page, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        pageContainer = view.findViewById(R.id.fl_page_container);
        pageImage = view.findViewById(R.id.iv_page_image);
        translationView = view.findViewById(R.id.tv_translation);
        // Clicks on pageImage go to this fragment's onClick, not to touchListener, so the image
        // itself never reaches the presenter.
        pageImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus before asking the presenter to hide its loading state.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the ids under the argument keys, so onCreate can restore them after recreation.
        outState.putString(ARG_PUBLISHING_ID, publishingId);
        outState.putString(ARG_BOOK_ID, bookId);
        outState.putInt(ARG_PAGE_NO, pageNo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Implemented by the host context and picked up in onAttach; it receives kind 1 and 2
     * sentences from notifySentenceClick.
     */
    public interface OnSentenceClickListener {
        void onSentenceClick(SentenceModel sentence);
    }
}
