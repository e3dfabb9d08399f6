/*
 * Shows a floating sentence panel: an optional bitmap at its pixel size, an optional Chinese
 * translation in a height-limited scroll area with per-character highlight, and a row of split,
 * play/pause and close buttons that report through PanelListener. The host calls setContent, then
 * measureWithMaxHeight to fit the panel into the space it has, and may then run the zoom methods
 * between an anchor rectangle and full size. Every zoom or expand animation captures
 * animationVersion, and cancelAnimations or a newer animation increments it, so stale end actions
 * return without running their callbacks. The play state lives in a view tag on the play/pause
 * button rather than in a field.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvimex.book.R;

import com.alvimex.book.utils.common.DebouncedClickListener;

public class PanelView extends LinearLayout {

    /** 播放/暂停按钮的 tag key，取值为当前是否处于播放状态。 */
    private final int playStateTagKey = R.id.key_tag_play_or_pause;

    /**
     * All callbacks are fired from debounced click listeners and only when a listener has been
     * set.
     */
    public interface PanelListener {
        /** 长难句拆分 */
        void onLongSentenceSplitRequested();

        /** 播放/暂停切换，playing=true 表示进入播放，false 表示暂停。 */
        void onPlayPauseToggled(boolean playing);

        /** 关闭浮窗 */
        void onCloseRequested();
    }

    private final ImageView playOrPauseIcon;
    private final TextView playOrPauseText;
    private ImageView pausedStateIcon;
    private TextView pausedStateText;
    private final SentenceProgressView progressView;
    private final MaxHeightScrollView scrollView;
    private final LinearLayout translationContainer;
    private final PartialRoundFrameLayout roundContainer;
    private final ImageView panelBitmap;
    private final LinearLayout splitLayout;
    private final LinearLayout longSentenceSplitLayout;
    private final LinearLayout playOrPauseLayout;
    private final LinearLayout closeLayout;

    // 动画版本号，自增后所有正在运行的动画回调都会被废弃
    private long animationVersion;

    /**
     * ITEM_SIZE_DP times four gives the minimum panel width while the button row shows: 160 dp,
     * which is 320 px at density 2.
     */
    private static final int ITEM_SIZE_DP = 40;
    private static final int ICON_SIZE_DP = 22;
    private static final int PADDING_DP = 16;

    /**
     * Shared by the zoom-to-anchor and expand animations.
     */
    private static final long ANIMATION_DURATION_MS = 300;
    // 翻译区内容是否显示
    private boolean showDisplayCN = false;

    private PanelListener panelListener;

    public PanelView(Context context) {
        this(context, null);
    }

    public PanelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.bg_panel_view);
        setElevation(dpToPx(4));
        // Being clickable makes the panel consume taps on its body, so they do not reach views
        // behind it.
        setClickable(true);

        // With attachToRoot set to true, the inflated children become children of this
        // LinearLayout, which lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.textbook_view_sentence_panel, this, true);

        translationContainer = findViewById(R.id.layout_panel_translation);
        roundContainer = findViewById(R.id.roundContainer);
        panelBitmap = findViewById(R.id.panel_bitmap);
        splitLayout = findViewById(R.id.llSplit);
        longSentenceSplitLayout = findViewById(R.id.llLongSentenceSpilt);
        playOrPauseLayout = findViewById(R.id.llPlayOrPause);
        playOrPauseIcon = findViewById(R.id.ivPlayOrPause);
        playOrPauseText = findViewById(R.id.tvPlayOrPause);
        // 初始状态为播放中
        playOrPauseLayout.setTag(playStateTagKey, true);
        setPlayOrPauseUI(true);
        closeLayout = findViewById(R.id.llClose);
        progressView = findViewById(R.id.tvDisplayCN);
        scrollView = findViewById(R.id.sv_cn_display);
        // showDisplayCN is still false here, so the translation area starts hidden until
        // setShowDisplayCN turns it on.
        scrollView.setVisibility(showDisplayCN ? VISIBLE : GONE);


    }

    /**
     * 设置面板内容：图片、中文翻译区与操作按钮区。
     */
    public void setContent(@Nullable Bitmap bitmap, @Nullable String displayCN, boolean showPlayButtons, boolean isLongSentence) {
        // 显示操作按钮时设置最小宽度
        setMinimumWidth(showPlayButtons ? dpToPx((ITEM_SIZE_DP * 4)) : 0);

        // panel_bitmap：有内容时设 bitmap 并按真实尺寸摆放；无内容时清空 src 并隐藏，避免旧图残留。
        if (bitmap != null && !bitmap.isRecycled()) {
            panelBitmap.setImageBitmap(bitmap);

            FrameLayout.LayoutParams bitmapParams = (FrameLayout.LayoutParams) panelBitmap.getLayoutParams();
            // The size comes from the bitmap's raw pixel dimensions, not dp, so the image is laid
            // out unscaled.
            bitmapParams.width = bitmap.getWidth();
            bitmapParams.height = bitmap.getHeight();
            panelBitmap.setLayoutParams(bitmapParams);

            panelBitmap.setVisibility(VISIBLE);
        } else {
            // The old drawable is cleared so that a previous sentence's image does not linger
            // behind a hidden view.
            panelBitmap.setImageDrawable(null);
            panelBitmap.setVisibility(GONE);
        }

        // 翻译区：开启中文显示且有译文时设置文本、滚回顶部并显示滚动容器，否则清空并隐藏
        if (showDisplayCN && !TextUtils.isEmpty(displayCN)) {
            progressView.setText(displayCN);
            if (scrollView != null) {
                // Returning to the top means a new sentence starts at its first line, even if the
                // previous one had been scrolled.
                scrollView.scrollTo(0, 0);
                scrollView.setVisibility(VISIBLE);
            }
        } else {
            progressView.setText("");
            if (scrollView != null) {
                scrollView.setVisibility(GONE);
            }
        }

        // 操作按钮区
        if (showPlayButtons) {
            // Only the top corners are rounded, because the button row sits below the rounded
            // container.
            roundContainer.setCornerRadiiDp(12, 12, 0, 0);
            splitLayout.setVisibility(VISIBLE);

            // The listeners are created again on every call that shows buttons, and each one
            // replaces the previous listener.
            longSentenceSplitLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (panelListener != null) {
                        panelListener.onLongSentenceSplitRequested();
                    }
                }
            });

            playOrPauseLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The state is read from the tag that setPlayOrPauseUI keeps current. For
                    // example, a tag of true (playing) switches the UI to "播放" and reports false,
                    // meaning paused.
                    Object tag = playOrPauseLayout.getTag(playStateTagKey);
                    if (tag instanceof Boolean) {
                        boolean wasPlaying = (Boolean) tag;
                        setPlayOrPauseUI(!wasPlaying);
                        if (panelListener != null) {
                            panelListener.onPlayPauseToggled(!wasPlaying);
                        }
                    }
                }
            });

            closeLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (panelListener != null) {
                        panelListener.onCloseRequested();
                    }
                }
            });
        } else {
            // 没有按钮，只有翻译区（show_display_cn=true）时让翻译区顶部呈圆角
            if (showDisplayCN && !TextUtils.isEmpty(displayCN)) {
                // A translation below the image squares off the bottom corners; an image alone
                // gets all four corners rounded.
                roundContainer.setCornerRadiiDp(12, 12, 0, 0);
            } else {
                roundContainer.setCornerRadiiDp(12, 12, 12, 12);
            }
            splitLayout.setVisibility(GONE);
        }
        translationContainer.setVisibility(VISIBLE);

        // Tapping the translation area always asks to close the panel, whether or not the buttons
        // are shown.
        translationContainer.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (panelListener != null) {
                    panelListener.onCloseRequested();
                }
            }
        });
    }

    /**
     * 刷新浮层动画版本号，废弃之前已注册的任何动画回调，并取消正在运行的动画
     */
    public void cancelAnimations() {
        // After this increment, any end action still pending from animateZoomToRect or
        // animateExpand sees a different version and returns without calling back.
        ++animationVersion;
        animate().cancel();
        panelBitmap.animate().cancel();
    }

    /**
     * 按给定最大高度对 PanelView 进行测量。
     * <ol>
     *     <li>先把 scrollView 的 maxHeight 临时放开（Integer.MAX_VALUE），高度不限地 measure 一次，拿到 PanelView 的"自然总高度"。</li>
     *     <li>若 scrollView 可见且自然高度超过 {@code availableHeight}，把超出的像素从 scrollView.maxHeight 里扣掉（至少降到 0）。</li>
     *     <li>以 {@code availableHeight} 为上限再测量一次。</li>
     * </ol>
     *
     * @param maxWidth         宽度上限（以 AT_MOST 方式测量）
     * @param availableHeight  可用最大高度
     */
    public void measureWithMaxHeight(int maxWidth, int availableHeight) {
        if (scrollView != null) {
            // The cap is lifted so that the first pass reports the scroll view's full content
            // height.
            scrollView.setMaxHeight(Integer.MAX_VALUE);
        }

        // maxWidth is a pixel size, not an encoded spec.
        int specWidth = android.view.View.MeasureSpec.makeMeasureSpec(maxWidth, android.view.View.MeasureSpec.AT_MOST);
        // An UNSPECIFIED height lets the panel report its natural, uncapped height.
        int specHeightUnspecified = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
        measure(specWidth, specHeightUnspecified);

        int natural = getMeasuredHeight();
        if (scrollView != null && scrollView.getVisibility() == View.VISIBLE && natural > availableHeight) {
            int scrollNatural = scrollView.getMeasuredHeight();
            // For example, a natural height of 900 px with 700 available gives an overflow of 200;
            // a scroll view measured at 400 is then capped at 200.
            int overflow = natural - availableHeight;
            // If the overflow is larger than the scroll content, the cap is clamped to 0; the
            // AT_MOST pass below still limits the panel's own height.
            int newScrollHeight = Math.max(scrollNatural - overflow, 0);
            scrollView.setMaxHeight(newScrollHeight);
        }

        int specHeightAtMost = android.view.View.MeasureSpec.makeMeasureSpec(availableHeight, android.view.View.MeasureSpec.AT_MOST);
        // The second measurement applies the new scroll cap and leaves the final size in
        // getMeasuredWidth/Height for the caller.
        measure(specWidth, specHeightAtMost);
    }

    /**
     * 立即把浮层变换到贴靠 anchor 矩形的状态：pivot 为浮层中心，scale=min(anchorW/W, anchorH/H)，
     * 并平移使图片（可见时）或浮层中心对齐 anchor 中心。
     *
     * @return true 已应用，false 因浮层或 anchor 尺寸无效跳过
     */
    public boolean applyZoomToRect(@Nullable RectF anchor) {
        float[] transform = computeTransform(anchor);
        // computeTransform returns null for a bad anchor, an unmeasured panel, or an anchor that
        // would not shrink the panel, and nothing is changed in those cases.
        if (transform == null) return false;
        animate().cancel();
        panelBitmap.animate().cancel();
        // The pivot must be the panel centre, because computeTransform's translation assumes
        // scaling about that point.
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
        setScaleX(transform[0]);
        setScaleY(transform[1]);
        setTranslationX(transform[2]);
        setTranslationY(transform[3]);
        return true;
    }

    /**
     * 计算把浮层贴到 anchor 区域所需的目标 scale 与 translation。
     *
     * @return float[]{scaleX, scaleY, translationX, translationY}；参数无效时返回 null
     */
    @Nullable
    private float[] computeTransform(@Nullable RectF anchor) {
        if (anchor == null || anchor.width() <= 0 || anchor.height() <= 0) {
            return null;
        }
        float popW = getWidth();
        float popH = getHeight();
        float popLeft = getLeft();
        float popTop = getTop();
        // A panel that has not been laid out yet has zero size and cannot be fitted.
        if (popW <= 0 || popH <= 0) {
            return null;
        }
        // Taking the smaller ratio keeps the aspect ratio and fits inside the anchor: a 100×50
        // anchor over a 400×200 panel gives 0.25.
        float scale = Math.min(anchor.width() / popW, anchor.height() / popH);
        // A scale of 0.999 or more means the anchor is at least as large as the panel in both
        // dimensions, so there is nothing to zoom.
        if (scale <= 0 || scale >= 0.999f) {
            return null;
        }
        float imageCenterX = popW / 2f;
        float imageCenterY = popH / 2f;
        // When an image is showing, the image's centre is aligned with the anchor instead of the
        // panel's centre.
        if (panelBitmap.getVisibility() == VISIBLE && panelBitmap.getWidth() > 0) {
            float imageOffsetX = 0f;
            float imageOffsetY = 0f;
            View cur = panelBitmap;
            // Adding up getLeft/getTop along the parent chain converts the image's position into
            // this panel's coordinates.
            while (cur != null && cur != this) {
                imageOffsetX += cur.getLeft();
                imageOffsetY += cur.getTop();
                cur = (View) cur.getParent();
            }
            imageCenterX = imageOffsetX + panelBitmap.getWidth() / 2f;
            imageCenterY = imageOffsetY + panelBitmap.getHeight() / 2f;
        }
        // With the pivot at the centre, a local x lands at popLeft + popW/2 + (x − popW/2)·scale +
        // dx. Solving this for the image centre gives dx. For example, anchor centre 300, popLeft
        // 50, popW 400 and a centred image give dx = 50.
        float dx = anchor.centerX() - popLeft - popW / 2f - (imageCenterX - popW / 2f) * scale;
        float dy = anchor.centerY() - popTop - popH / 2f - (imageCenterY - popH / 2f) * scale;
        return new float[]{scale, scale, dx, dy};
    }

    /**
     * 从当前位置/scale 动画 300ms 过渡到贴靠 anchor 区域的目标变换，结束后复位变换并回调。
     * <p>
     * 浮层 pivot 设为浮层中心，{@code AccelerateInterpolator}。
     *
     * @param anchor            目标区域
     * @param onZoomEnd         缩放动画结束后回调；anchor 无效时立即执行
     */
    public void animateZoomToRect(@Nullable RectF anchor, @Nullable Runnable onZoomEnd) {
        float[] transform = computeTransform(anchor);
        // For an invalid anchor, the callback runs at once so the caller's flow still continues.
        if (transform == null) {
            if (onZoomEnd != null) {
                onZoomEnd.run();
            }
            return;
        }
        // 递增动画版本号，之后注册的回调都用这个版本作用域，
        // 取消时直接把 animationVersion 再自增一次即可废弃之前所有正在运行的回调。
        final long version = ++animationVersion;
        // Running animations are cancelled so the new targets are not mixed with an earlier zoom
        // or expand.
        animate().cancel();
        panelBitmap.animate().cancel();

        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
        animate()
                .scaleX(transform[0])
                .scaleY(transform[1])
                .translationX(transform[2])
                .translationY(transform[3])
                .setDuration(ANIMATION_DURATION_MS)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> {
                    // A newer animation or cancelAnimations has incremented the version, so this
                    // ending is stale.
                    if (version != animationVersion) {
                        return;
                    }
                    // The transform is reset before the callback runs, so the panel is back at
                    // normal scale and position for its next showing.
                    resetTransform();
                    if (onZoomEnd != null) {
                        onZoomEnd.run();
                    }
                })
                .start();
    }

    /**
     * 先贴到 anchor 区域，再一次 animate 回正常状态展示整体。
     *
     * @param anchor            目标区域；无效时不播动画，直接回调
     * @param onExpandEnd       展开动画结束后回调
     */
    public void zoomToRectThenExpand(@Nullable RectF anchor, @Nullable Runnable onExpandEnd) {
        // 第一阶段：直接设置到目标变换（无动画）
        if (applyZoomToRect(anchor)) {
            // 第二阶段：从目标状态一次 animate 回正常状态
            animateExpand(onExpandEnd);
        } else {
            // anchor 无效，直接回调
            if (onExpandEnd != null) onExpandEnd.run();
        }
    }

    /**
     * 从缩放状态动画回到正常状态。
     *
     * @param onExpandEnd 展开动画结束后回调
     */
    public void animateExpand(@Nullable Runnable onExpandEnd) {
        // The new version makes any earlier zoom end action that still fires skip both
        // resetTransform and its callback.
        final long version = ++animationVersion;
        animate()
                .scaleX(1f)
                .scaleY(1f)
                .translationX(0f)
                .translationY(0f)
                .setDuration(ANIMATION_DURATION_MS)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> {
                    if (version != animationVersion) return;
                    if (onExpandEnd != null) onExpandEnd.run();
                })
                .start();
    }

    /**
     * 把逐字进度条与文本滚动位置复位（清除高亮 + 文字回到顶部）。
     */
    public void resetProgress() {
        if (progressView != null) {
            // A progress of 0 clears the character highlight.
            progressView.setProgress(0f);
        }
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /** 清理 scale/translation 属性，保证下次显示时浮层处于正常状态 */
    public void resetTransform() {
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
        // The bitmap's own scale is reset as well, in case another caller scaled it.
        panelBitmap.setScaleX(1f);
        panelBitmap.setScaleY(1f);
    }

    /**
     * The icon shows the action that is available: while playing it shows pause ("暂停"), while
     * paused it shows play ("播放").
     */
    private void setPlayOrPauseUI(boolean playing) {
        if (playing) {
            playOrPauseIcon.setImageResource(R.drawable.icon_long_sentence_pause);
            playOrPauseText.setText("暂停");
        } else {
            playOrPauseIcon.setImageResource(R.drawable.icon_long_sentence_play);
            playOrPauseText.setText("播放");
        }
        // 切换播放/暂停图标时，把新状态写进 tag，供 playOrPauseLayout 的点击监听读取。
        playOrPauseLayout.setTag(playStateTagKey, playing);
    }

    public void setPanelListener(@Nullable PanelListener listener) {
        panelListener = listener;
    }

    /**
     * 更新"播放/暂停"状态 UI（换图标 + 换文案）。
     */
    public void setPaused(boolean paused) {
        // paused is inverted to a playing state; for example, paused=true shows play and stores
        // false in the tag, so the next click resumes playback.
        setPlayOrPauseUI(!paused);
        if (pausedStateIcon != null) {
            pausedStateIcon.setImageResource(paused
                    ? R.drawable.icon_listener_book_play
                    : R.drawable.icon_listener_book_pause);
        }
        if (pausedStateText != null) {
            pausedStateText.setText(paused ? "播放" : "暂停");
        }
    }

    public void setShowDisplayCN(boolean showDisplayCN) {
        // The flag also decides whether a later setContent fills and shows the translation area.
        this.showDisplayCN = showDisplayCN;
        if (progressView != null) {
            // 关闭时清空文本，开启时保留当前文本；PanelView 不缓存翻译正文。
            progressView.setText(showDisplayCN ? progressView.getText() : "");
            if (scrollView != null) {
                scrollView.setVisibility(showDisplayCN ? VISIBLE : GONE);
            }
        }
        // A relayout is requested because showing or hiding the scroll view changes the panel's
        // height.
        requestLayout();
    }

    private int dpToPx(float dp) {
        // The result is rounded to the nearest pixel; for example, 4 dp at density 2.625 is 10.5,
        // which rounds to 11.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * 按播放进度刷新逐字高亮，并让 scrollView 自动滚到当前高亮位置。
     */
    public void setProgressAndScroll(int currentCharIndex, int totalChars) {
        if (progressView == null) return;
        progressView.setProgressRatio(currentCharIndex, totalChars);
        // The highlight is updated first, so scrollToHighlight reads its new position.
        scrollToHighlight();
    }

    /**
     * 让 scrollView 滚动到当前高亮位置。处于可见中部时不滚动，靠近边缘时才居中以回到中部位置。
     */
    private void scrollToHighlight() {
        if (scrollView == null || progressView == null) return;
        if (scrollView.getVisibility() != VISIBLE) return;
        // The visible height excludes the scroll view's padding.
        int viewportH = scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
        if (viewportH <= 0) return;
        // If maxScroll is zero or less, the text fits in the viewport and there is nothing to
        // scroll.
        int maxScroll = progressView.getHeight() - viewportH;
        if (maxScroll <= 0) return;
        float highlightCenterY = progressView.getHighlightCenterY();
        int currentScrollY = scrollView.getScrollY();

        // The margin is a fifth of the viewport. For example, a 500 px viewport gives 100, so a
        // highlight between scrollY+100 and scrollY+400 causes no scroll.
        int margin = Math.max(viewportH / 5, 1);
        boolean inCenterBand = highlightCenterY >= currentScrollY + margin
                && highlightCenterY <= currentScrollY + viewportH - margin;
        if (inCenterBand) return;

        // The target centres the highlight and is clamped to the range 0..maxScroll. For example,
        // a highlight at 650 in a 500 px viewport gives 400.
        int target = Math.round(highlightCenterY - viewportH / 2f);
        target = Math.max(0, Math.min(target, maxScroll));
        // No scroll is started when the view is already at the target position.
        if (target != currentScrollY) {
            scrollView.smoothScrollTo(0, target);
        }
    }
}
