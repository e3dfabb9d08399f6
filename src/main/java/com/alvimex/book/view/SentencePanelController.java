/*
 * Drives a floating panel that shows the picture and text of the sentence playing on a book page,
 * plus a full-width split view that plays a sentence's sub-sentences one by one. Playback in panel
 * mode goes through the shared PlayerManager, whose callbacks update the pause flag and progress
 * or close the panel. Split mode instead owns a private SentencePlayer, whose listener moves the
 * highlighted child. The mode, sentence, paused and split fields are shared by both paths. Each
 * clear path releases the split player before hiding views, so no stale callbacks drive hidden
 * views.
 */
package com.alvimex.book.view;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.player.MediaResource;
import com.alvimex.book.player.PlayerControl;
import com.alvimex.book.player.PlayerManager;
import com.alvimex.book.player.SentencePlayer;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.PreferenceHelper;

import java.util.Collections;
import java.util.List;

import com.alvimex.book.R;

public class SentencePanelController implements PanelView.PanelListener, SplitPanelView.SplitListener {

    /**
     * MODE_PANEL uses the global player and the floating panel; MODE_SPLIT uses sentencePlayer and
     * the split view.
     */
    private static final int MODE_PANEL = 0;
    private static final int MODE_SPLIT = 1;

    private final BookPhotoView bookView;
    private final ViewGroup container;

    private final PanelView panelView;
    private final SplitPanelView splitPanelView;

    private Sentence sentence;
    private int mode = MODE_PANEL;
    private Bitmap bitmap;
    /**
     * True when panel-mode playback is treated as paused. It is set before PlayerManager is
     * paused, so onResourcePausing can tell a user pause from an outside interruption.
     */
    private boolean paused;

    /**
     * Reused scratch arrays for getLocationOnScreen, so each layout pass allocates no arrays.
     */
    private final int[] containerLocation = new int[2];
    private final int[] panelLocation = new int[2];

    private boolean showDisplayCN = true;

    private SentencePlayer sentencePlayer;
    /**
     * childIndex, splitPlaying and children mirror the split player's state. releaseSplitPlayer
     * resets the last two.
     */
    private int childIndex;
    private boolean splitPlaying;
    private List<SubSentence> children;

    private final PlayerControl.PlayerListener playerListener = new SentencePlayerListener();

    private View topControlPanel;
    private View bottomControlPanel;


    /**
     * Both views are added hidden. The split view fills the container, while the panel gets sized
     * margin params later in layoutPanel. The translation preference defaults to true; at this
     * point sentence is null and the panel is hidden, so applying it only sets flags.
     */
    public SentencePanelController(BookPhotoView bookView, ViewGroup container) {
        this.bookView = bookView;
        this.container = container;

        panelView = new PanelView(container.getContext());
        panelView.setPanelListener(this);
        container.addView(panelView);
        panelView.setVisibility(View.GONE);

        splitPanelView = new SplitPanelView(container.getContext());
        splitPanelView.setSplitListener(this);
        container.addView(
                splitPanelView,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        splitPanelView.setVisibility(View.GONE);

        bookView.setOnViewportChangedListener(this::onViewportChanged);
        PlayerManager.getInstance().addListener(playerListener);

        Boolean showTranslation = PreferenceHelper.getBooleanPref("key_pref_translation", true);
        setShowDisplayCN2(showTranslation);
        Logger.error("PANEL" , "translation--->" + showTranslation);
    }

    /**
     * Converts dp to pixels with rounding, e.g. 10dp at density 2.75 gives 27.5, which rounds to
     * 28.
     */
    private int dpToPx(float v) {
        float density = container.getResources().getDisplayMetrics().density;
        return Math.round(v * density);
    }

    /**
     * Does nothing without a sentence that has children. Sorting reorders the sentence's own child
     * list by getSort, so later reads of that list see the sorted order too.
     */
    private void showSplitPanel() {
        if (sentence == null) return;

        List<SubSentence> c = sentence.getChildren();
        if (c == null || c.isEmpty()) return;

        releaseSplitPlayer();
        Collections.sort(c, (a, b) -> Float.compare(a.getSort(), b.getSort()));
        children = c;
        childIndex = 0;

        sentencePlayer = new SentencePlayer();
        sentencePlayer.setListener(splitListener);
        sentencePlayer.setSentence(sentence);

        mode = MODE_SPLIT;
        splitPlaying = true;
        panelView.setVisibility(View.GONE);

        // The split view may take at most 60% of the height. With a 1000px container that is
        // 600px. The screen height is the fallback before the container has been laid out.
        int containerH = container.getHeight() > 0 ? container.getHeight() : bookView.getScreenHeightForPanel();
        int split = Math.round(containerH * 0.6f);
        splitPanelView.setMaxHeight(split);
        splitPanelView.bindSentences(children, childIndex, true);
        splitPanelView.setVisibility(View.VISIBLE);

        sentencePlayer.play();
    }

    /**
     * Returns from split mode to the floating panel. The paused flag is re-derived from the global
     * player, because the split player's state no longer applies.
     */
    private void restorePanel() {
        releaseSplitPlayer();
        mode = MODE_PANEL;
        childIndex = 0;
        splitPlaying = false;
        splitPanelView.setVisibility(View.GONE);

        if (sentence != null) {
            bookView.setPlayingSentence(sentence);
            updateBitmapAndText();
        }

        paused = !PlayerManager.getInstance().isPlaying();
        panelView.setPaused(paused);
        showPanel();
    }

    private void releaseSplitPlayer() {
        if (sentencePlayer != null) {
            sentencePlayer.stop();
            sentencePlayer = null;
        }
        splitPlaying = false;
        children = null;
    }

    /**
     * Looks up views outside this controller's container through the window root. Any failure
     * yields null, so callers treat the control bars as absent.
     */
    @Nullable
    private View findViewByIdSafe(int vid) {
        try {
            View root = container.getRootView();
            return (root == null) ? null : root.findViewById(vid);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private boolean hasChildren(@Nullable Sentence s) {
        List<SubSentence> c = (s != null) ? s.getChildren() : null;
        return c != null && !c.isEmpty();
    }

    /**
     * When a playing rect exists, the panel zooms back into it, and it is hidden and its bitmap
     * recycled only after the animation ends, while it is no longer drawn. Otherwise it hides at
     * once.
     */
    private void hidePanel() {
        if (panelView.getVisibility() == View.VISIBLE) {
            RectF rect = getPlayingRect();
            if (rect != null) {
                panelView.animateZoomToRect(rect, () -> {
                    panelView.setVisibility(View.GONE);
                    recycleBitmap();
                });
                return;
            }
            panelView.resetTransform();
        }
        panelView.setVisibility(View.GONE);
        recycleBitmap();
    }

    /**
     * Counts a view only if it is attached, shown and has a non-zero height, so collapsed control
     * bars do not restrict the panel.
     */
    private boolean isViewVisible(@Nullable View v) {
        return v != null && v.isShown() && v.getHeight() > 0;
    }

    /**
     * Picks RelativeLayout params when the container is one, so the margins are honoured there;
     * otherwise it uses generic margin params.
     */
    private void setPanelLayoutParams(int w, int h, int left, int top) {
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
            lp.leftMargin = left;
            lp.topMargin = top;
            panelView.setLayoutParams(lp);
        } else {
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(w, h);
            lp.leftMargin = left;
            lp.topMargin = top;
            panelView.setLayoutParams(lp);
        }
    }

    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Called after every split state change so the view's highlight and play icon match childIndex
     * and splitPlaying.
     */
    private void refreshSplitPanel() {
        // Needs a non-null sentencePlayer; getMode() == MODE_SINGLE is passed on as the single flag.
        boolean single = sentencePlayer.getMode() == SentencePlayer.MODE_SINGLE;
        splitPanelView.updatePlayState(childIndex, splitPlaying, single);
    }

    /**
     * Only a visible panel is re-laid out, so viewport changes while hidden cost nothing.
     */
    private void onViewportChanged() {
        if (panelView.getVisibility() != View.VISIBLE) return;
        layoutPanel();
    }

    /**
     * Measures the panel within bounds, asks the book view for a position near the sentence and
     * clamps it vertically between the control bars. Returns left, top, width, height. Example at
     * density 2: the margin is 20px. With bars giving top 150 and bottom 850, availH is 700; a
     * suggested top of 800 with h 200 is clamped to min(800, 650) = 650.
     */
    private int[] layoutPanel() {
        int bookW = bookView.getWidth() > 0 ? bookView.getWidth() : bookView.getScreenWidthForPanel();
        int bookH = bookView.getHeight() > 0 ? bookView.getHeight() : bookView.getScreenHeightForPanel();

        int marginY = dpToPx(10);

        int maxW = bookW - dpToPx(20);
        if (maxW < dpToPx(120)) maxW = dpToPx(120);

        int top = marginY;
        int bottom = (container.getHeight() > 0 ? container.getHeight() : bookH) - marginY;

        int[] limit = getControlPanelBounds();
        if (limit != null) {
            top = Math.max(top, limit[0]);
            bottom = Math.min(bottom, limit[1]);
        }

        int availH = bottom - top;
        int maxH = availH;
        // If the bars leave no room, it falls back to the book height minus 20dp. Both sizes are
        // floored at 120dp so measuring never gets a tiny or negative bound.
        if (availH <= 0) {
            maxH = bookH - dpToPx(20);
        }
        if (maxH < dpToPx(120)) maxH = dpToPx(120);

        panelView.measureWithMaxHeight(maxW, maxH);

        // Forced to at least 1px so computePanelRect never receives zero dimensions.
        int w = Math.max(panelView.getMeasuredWidth(), 1);
        int h = Math.max(panelView.getMeasuredHeight(), 1);

        RectF target = bookView.computePanelRect(w, h);
        int left = Math.round(target.left) + bookView.getLeft();
        int topPos = Math.round(target.top) + bookView.getTop();

        // The clamp is skipped when no space was available, because bottom - h could then lie
        // above top.
        if (availH > 0) {
            topPos = Math.max(top, Math.min(topPos, bottom - h));
        }

        setPanelLayoutParams(w, h, left, topPos);
        return new int[]{left, topPos, w, h};
    }

    /**
     * Gives the vertical band between the visible top and bottom control bars in container
     * coordinates, or null if neither bar is visible or the band is empty. Example: container at
     * screen y 100, top bar at y 100 with height 120, bottom bar at y 1000 give the band 120 to
     * 900.
     */
    @Nullable
    private int[] getControlPanelBounds() {
        // The bars are looked up once and cached; later calls reuse the stored references.
        if (topControlPanel == null) {
            topControlPanel = findViewByIdSafe(R.id.ll_top_control_panel);
        }
        if (bottomControlPanel == null) {
            bottomControlPanel = findViewByIdSafe(R.id.ll_bottom_control_panel);
        }

        boolean hasTop = isViewVisible(topControlPanel);
        boolean hasBottom = isViewVisible(bottomControlPanel);

        if (!hasTop && !hasBottom) return null;

        try {
            container.getLocationOnScreen(containerLocation);
        } catch (Throwable ignored) {
            return null;
        }

        Integer topLimit = null;
        if (hasTop) {
            topControlPanel.getLocationOnScreen(panelLocation);
            topLimit = (panelLocation[1] + topControlPanel.getHeight()) - containerLocation[1];
        }

        Integer bottomLimit = null;
        if (hasBottom) {
            bottomControlPanel.getLocationOnScreen(panelLocation);
            bottomLimit = panelLocation[1] - containerLocation[1];
        }

        int top = (topLimit != null) ? topLimit : 0;
        int bottom;
        if (bottomLimit != null) {
            bottom = bottomLimit;
        } else {
            bottom = (container.getHeight() > 0) ? container.getHeight() : bookView.getScreenHeightForPanel();
        }

        if (bottom - top <= 0) return null;
        return new int[]{top, bottom};
    }

    /**
     * Fits the page bitmap to the width of the sentence's on-page rect, capped by the book width
     * minus 32dp and half the book height. Example with maxW 984 and maxH 960: a 300x600 source at
     * desired width 600 would be 1200 tall. It is scaled by 0.8 to 480x960.
     */
    @Nullable
    private Bitmap scaleBitmap(@Nullable Bitmap src) {
        if (src == null || src.isRecycled()) return null;

        int bookW = bookView.getWidth() > 0 ? bookView.getWidth() : bookView.getScreenWidthForPanel();
        int bookH = bookView.getHeight() > 0 ? bookView.getHeight() : bookView.getScreenHeightForPanel();

        int maxW = bookW - dpToPx(32);
        int maxH = bookH / 2;

        RectF playingDst = bookView.getPlayingDstRect();
        float desiredW = (playingDst != null && playingDst.width() > 0) ? playingDst.width() : maxW;
        if (desiredW > maxW) desiredW = maxW;

        float desiredH = src.getHeight() * desiredW / src.getWidth();
        if (desiredH > maxH) {
            float s = maxH / desiredH;
            desiredW *= s;
            desiredH *= s;
        }

        // A result under 1px would give an empty bitmap, so the source is returned as is.
        if (desiredW < 1f || desiredH < 1f) return src;
        return Bitmap.createScaledBitmap(
                src,
                Math.round(desiredW),
                Math.round(desiredH),
                true
        );
    }

    /**
     * On first show, the panel is laid out and framed directly with layout() so the zoom transform
     * is computed against its final bounds. It then expands from the sentence's rect, or appears
     * plainly if no rect can be applied. If already visible, running animations and transforms are
     * cleared before re-measuring, so the new layout is not taken from a scaled view.
     */
    private void showPanel() {
        int[] rect;
        if (panelView.getVisibility() != View.VISIBLE) {
            rect = layoutPanel();
            panelView.layout(
                    rect[0],
                    rect[1],
                    rect[0] + rect[2],
                    rect[1] + rect[3]
            );

            RectF animRect = getPlayingRect();
            if (animRect != null && panelView.applyZoomToRect(animRect)) {
                panelView.setVisibility(View.VISIBLE);
                panelView.animateExpand(null);
            } else {
                panelView.resetTransform();
                panelView.setVisibility(View.VISIBLE);
            }
            return;
        }

        panelView.cancelAnimations();
        panelView.resetTransform();
        rect = layoutPanel();
        panelView.layout(
                rect[0],
                rect[1],
                rect[0] + rect[2],
                rect[1] + rect[3]
        );

        RectF anim = getPlayingRect();
        if (anim != null && panelView.applyZoomToRect(anim)) {
            panelView.animateExpand(null);
        }
    }

    /**
     * Split mode pauses or resumes only the private player. Panel mode drives the global player,
     * and the flag is flipped before the call so onResourcePausing sees a deliberate pause.
     */
    private void togglePlayback() {
        if (sentence == null) return;

        if (mode == MODE_SPLIT) {
            if (sentencePlayer == null) return;

            if (splitPlaying) {
                splitPlaying = false;
                sentencePlayer.pause();
            } else {
                sentencePlayer.resume();
                splitPlaying = true;
            }

            refreshSplitPanel();
            return;
        }

        if (paused) {
            paused = false;
            try {
                // resume() returning false means nothing was resumable, e.g. after
                // onResourceCompleted, so the sentence is queued again to replay it.
                boolean resumed = PlayerManager.getInstance().resume();
                if (!resumed) {
                    PlayerManager.getInstance().addResource(sentence);
                }
            } catch (Throwable ignored) {
            }
        } else {
            paused = true;
            try {
                PlayerManager.getInstance().pause();
            } catch (Throwable ignored) {
            }
        }
        panelView.setPaused(paused);
    }

    /**
     * Switches the split player's play mode, then redraws with the new single flag.
     */
    private void resumeSplitPanel() {
        if (sentencePlayer == null) return;
        sentencePlayer.toggleMode();
        boolean single = (sentencePlayer.getMode() == SentencePlayer.MODE_SINGLE);
        splitPanelView.updatePlayState(childIndex, splitPlaying, single);
    }

    /**
     * Copies the page rect and moves it into container coordinates by the book view's offset. An
     * empty or missing rect yields null, which disables zoom animations.
     */
    @Nullable
    private RectF getPlayingRect() {
        RectF src = bookView.getPlayingDstRect();
        if (src == null || src.width() <= 0 || src.height() <= 0) return null;
        RectF rect = new RectF(src);
        rect.offset(bookView.getLeft(), bookView.getTop());
        return rect;
    }

    /**
     * The old bitmap is recycled before being replaced unless it is the very object just produced,
     * so the panel never holds a recycled bitmap.
     */
    private void updateBitmapAndText() {
        if (sentence == null) return;
        Bitmap scaled = scaleBitmap(bookView.getPlayingBitmap());
        if (bitmap != null && bitmap != scaled) {
            bitmap.recycle();
        }
        bitmap = scaled;
        panelView.setContent(bitmap, buildDisplayText(sentence), hasChildren(sentence), paused);
    }

    /**
     * Without children it returns the sentence's own text. Otherwise it joins each non-empty child
     * text with newlines, skipping null children; this can give an empty string.
     */
    private String buildDisplayText(@Nullable Sentence s) {
        if (s == null) return null;
        List<SubSentence> c = s.getChildren();
        if (c == null || c.isEmpty()) {
            return s.getDisplayCN();
        }
        StringBuilder sb = new StringBuilder();
        for (SubSentence item : c) {
            if (item == null || TextUtils.isEmpty(item.getDisplayCN())) continue;
            if (sb.length() > 0) sb.append("\n");
            sb.append(item.getDisplayCN());
        }
        return sb.toString();
    }

    /**
     * Listener for the private split player. Its callbacks update childIndex and splitPlaying and
     * then redraw the split view.
     */
    private final SentencePlayer.SentenceListener splitListener = new SentencePlayer.SentenceListener() {
        @Override
        public void onIndexChanged(int index) {
            childIndex = index;
            splitPlaying = true;
            refreshSplitPanel();
        }

        @Override
        public void onFinished() {
            splitPlaying = false;
            clearSentence();
        }

        @Override
        public void onProgress(int index, int progress) {
            // children is null once the split player is released, so late progress callbacks are
            // dropped here.
            if (children == null || index < 0 || index >= children.size()) return;
            SubSentence child = children.get(index);
            splitPanelView.highlightSentence(child, progress);
        }
    };

    /**
     * Close path from the panel's close button. Unlike clearSentence it also pauses the global
     * player, so audio stops with the panel.
     */
    private void clearSentenceAndPause() {
        releaseSplitPlayer();
        splitPanelView.setVisibility(View.GONE);
        sentence = null;
        paused = false;
        mode = MODE_PANEL;
        childIndex = 0;
        bookView.clearPlaying(null);
        try {
            PlayerManager.getInstance().pause();
        } catch (Throwable ignored) {
        }
        hidePanel();
    }

    /**
     * Used when playback ends or is interrupted. It clears the book's highlight and hides both
     * views, but leaves the global player alone.
     */
    private void clearSentence() {
        releaseSplitPlayer();
        splitPanelView.setVisibility(View.GONE);
        sentence = null;
        paused = false;
        mode = MODE_PANEL;
        childIndex = 0;
        bookView.clearPlaying(null);
        hidePanel();
    }

    /**
     * Hides everything and forgets the sentence, but neither clears the book view's playing state
     * nor touches the global player.
     */
    public void reset() {
        releaseSplitPlayer();
        splitPanelView.setVisibility(View.GONE);
        sentence = null;
        paused = false;
        mode = MODE_PANEL;
        childIndex = 0;
        hidePanel();
    }

    /**
     * In speech-evaluation or repeat mode the panels are hidden and the stored sentence is left
     * unchanged. Re-showing an equal sentence keeps childIndex; a new one resets it.
     */
    public void showSentence(Sentence sentence, int duration) {
        if (sentence == null) return;

        if (bookView.isSpeechEvaluationMode() || bookView.isRepeatMode()) {
            releaseSplitPlayer();
            mode = MODE_PANEL;
            splitPanelView.setVisibility(View.GONE);
            hidePanel();
            return;
        }

        releaseSplitPlayer();
        splitPanelView.setVisibility(View.GONE);
        mode = MODE_PANEL;
        if (this.sentence == null || !this.sentence.equals(sentence)) {
            this.sentence = sentence;
            childIndex = 0;
        }
        paused = false;
        updateBitmapAndText();
        showPanel();
    }

    /**
     * The global listener is removed first so player callbacks cannot reach views that are about
     * to be removed.
     */
    public void destroy() {
        try {
            PlayerManager.getInstance().removeListener(playerListener);
        } catch (Throwable ignored) {
        }
        releaseSplitPlayer();
        splitPanelView.setVisibility(View.GONE);
        panelView.animate().cancel();
        panelView.resetTransform();
        panelView.setVisibility(View.GONE);
        recycleBitmap();
        bookView.setOnViewportChangedListener(null);
        container.removeView(panelView);
        container.removeView(splitPanelView);
    }

    /**
     * Turning translation on re-renders the content of a current sentence, and the panel is
     * re-laid out because its text height may change.
     */
    public void setShowDisplayCN2(boolean show) {
        showDisplayCN = show;
        if (panelView != null) {
            panelView.setShowDisplayCN(show);
            if (show && sentence != null) {
                updateBitmapAndText();
            }
            onViewportChanged(); // 重新排版并测量面板
        }
        if (splitPanelView != null) {
            splitPanelView.setShowDisplayCN(show);
        }
    }

    @Override
    public void onPlayPauseToggled(boolean playing) {
        togglePlayback();
    }

    @Override
    public void onCloseRequested() {
        clearSentenceAndPause();
    }

    @Override
    public void onLongSentenceSplitRequested() {
        showSplitPanel();
    }

    @Override
    public void onPlayModeClicked() {
        resumeSplitPanel();
    }

    @Override
    public void onOriginalClicked() {
        restorePanel();
    }

    @Override
    public void onSentenceClicked(int index) {
        if (sentencePlayer == null) return;
        sentencePlayer.playFrom(index);
    }

    /**
     * Listens to the global PlayerManager. Every callback that changes state first checks that a
     * sentence is shown, and most also check that the resource is a Sentence.
     */
    private class SentencePlayerListener implements PlayerControl.PlayerListener {

        @Override
        public void onResourceStopped(MediaResource mr) {
            if (!(mr instanceof Sentence)) return;
            if (sentence == null) return;
            clearSentence();
        }

        @Override
        public void onProgressChanged(int progress, int totalDuration) {
            // Progress from the global player is shown only in panel mode on a visible panel.
            if (mode != MODE_PANEL) return;
            if (sentence == null) return;
            if (panelView.getVisibility() != View.VISIBLE) return;
            panelView.setProgressAndScroll(progress, totalDuration);
        }

        @Override
        public void onResourceStarted(MediaResource mr, int duration) {
            if (!(mr instanceof Sentence)) return;
            if (sentence == null) return;
            paused = false;
            panelView.setPaused(false);
            panelView.resetProgress();
        }

        @Override
        public void onResourceCompleted(MediaResource mr) {
            if (!(mr instanceof Sentence)) return;
            if (sentence == null) return;
            // Marks completion as paused, so the next toggle goes through resume() and, failing
            // that, re-queues the sentence.
            paused = true;
            panelView.setPaused(true);
        }

        @Override
        public void onPreviousResource(MediaResource resource) {

        }

        @Override
        public void onResourcePausing(MediaResource mr) {
            if (sentence == null) return;
            // A pause arriving while this controller thinks playback is running comes from
            // elsewhere, so the panel closes. A pause it started itself only updates the paused
            // display.
            boolean isPlaying = (mode == MODE_SPLIT) ? splitPlaying : !paused;
            if (isPlaying) {
                clearSentence();
            } else {
                paused = true;
                panelView.setPaused(true);
                if (mode == MODE_SPLIT) refreshSplitPanel();
            }
        }

        @Override
        public void onNextResource(MediaResource resource) {

        }
    }
}
