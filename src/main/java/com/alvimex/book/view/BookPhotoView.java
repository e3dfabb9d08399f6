/*
 * Draws tappable sentence regions over a zoomable book-page image and reports taps on them.
 * Sentences carry page-pixel coordinates as strings; every matrix change maps them into view
 * coordinates as MyRectF entries in rects, then recomputes the playing sentence's destination rect
 * and notifies the viewport listener. onDraw then chooses one of three layers from flags first
 * read from preferences: speech evaluation (dark overlay with holes and score badges), repeat
 * (overlay with holes, a highlighted playing sentence and animated begin/end markers), or reading
 * (filled hint rectangles). Taps are hit-tested against rects and forwarded to a SentenceListener,
 * while a Handler message hides the blank-tap tip after two seconds. repeatState is static, so
 * every instance shares it.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvimex.book.R;

import com.github.chrisbanes.photoview.PhotoView;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SpeechEvaluationBean;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.utils.ScoreUtils;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BookPhotoView extends PhotoView {

    private static final String TAG = "BookPhotoView";

    //region 语音评分模式显示
    private float lastScale, minScale;
    private final Context context;
    boolean showDisplayCN;//是否显示中文翻译
    private boolean showTouchHit; //是否显示可点击提示
    boolean speechEvaluationMode; //是否是语音评分模式
    boolean repeatMode; //是否是跟读模式
    List<Sentence> sentences;
    /**
     * View-coordinate rectangles, one per sentence and in the same order as sentences; hit
     * testing, drawing and playing-rect lookup all read this list, and onDraw draws no overlay
     * while it is empty.
     */
    private final List<MyRectF> rects; //用来保存rectF的数组
    /**
     * Run after each matrix change, once rects and playingDstRect already reflect the new
     * viewport.
     */
    private Runnable viewportChangedListener;
    /**
     * Latest display rect reported by the matrix listener; it stays null until the first matrix
     * change, and the repeat and reset methods rebuild rects from it.
     */
    public RectF displayRect;
    /**
     * Delivers the delayed message with what == 1 that turns showTip off again.
     */
    private final ViewHandler handler;
    private boolean showTip; //画布上显示文字提示
    int imageWidth;//图片宽度
    int imageHeight;//图片高度
    private final Paint strokePaint;//画笔对象
    /**
     * Horizontal inset of the score badge; half of it is also added above and below the text.
     */
    private int badgePadding = 10;// badge的padding
    private final Paint badgePaint;
    /**
     * Shared CLEAR mode used to punch fully transparent holes into the dark overlay layer.
     */
    PorterDuffXfermode clearXfermode;
    private final Paint clearPaint; //透明画笔
    private final TextPaint scorePaint; // 分数画笔
    //endregion
    int screenWidthCache = ScreenUtils.getDefaultWidth(), screenHeightCache = ScreenUtils.getDefaultHeight(); //屏幕宽高缓存。
    //跟读
    private final Movie repeatBeginMovie, repeatEndMovie;
    /**
     * Uptime at which each marker animation was first drawn; zero means not started yet, and the
     * first draw sets it.
     */
    private long beginAnimStartTime, endAnimStartTime;


    /**
     * Matched against each rect's sentence with equals, so it must be equal to an element of the
     * current sentence list to be found.
     */
    Sentence playingSentence;//新的播放句子对象
    int playingDuration; // 当前播放句子的时长
    long playStartTime;  // 播放起始时间（开机后经过的时间）
    /**
     * Source image for cropping the playing sentence; sentence coordinates are used directly as
     * pixel offsets into it.
     */
    Bitmap imageBitmap; // 原始位图，用于生成播放句子图片
    Bitmap playingBitmap = null; // 用于绘制的播放句子图片
    /**
     * Created once and then changed in place, so getPlayingDstRect always returns this same
     * object; it is empty when no rect matches.
     */
    RectF playingDstRect = null; // 用于强调句子显示的缩放后的矩形坐标

    public BookPhotoView(Context context) {
        this(context, null);
    }

    public BookPhotoView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    /**
     * Reads the display flags from preferences, builds the paints, installs the tap and matrix
     * listeners and decodes the two marker GIFs whose sizes drive the marker scaling.
     */
    public BookPhotoView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        this.context = ctx;
        screenWidthCache = getScreenWidth();
        screenHeightCache = getScreenHeight();
        showDisplayCN = PreferenceHelper.getBooleanPref("key_pref_translation", true);
        showTouchHit = PreferenceHelper.getBooleanPref("key_pref_show_touch_tips", true);
        speechEvaluationMode = PreferenceHelper.getBooleanPref("key_pref_speech_evaluation_mode", false);
        repeatMode = PreferenceHelper.getBooleanPref("key_pref_repeat_mode", false);
        rects = new ArrayList<>();
        handler = new ViewHandler(BookPhotoView.this);
        playingDstRect = new RectF(); // 提前创建，避免空指针
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        screenWidthCache = getScreenWidth();
        screenHeightCache = ScreenUtils.getDefaultHeight();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.RED);
        strokePaint.setAlpha(255);
        strokePaint.setStrokeWidth(4);
        strokePaint.setStyle(Paint.Style.STROKE);
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.parseColor("#fe555c"));
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scorePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        scorePaint.setColor(Color.WHITE);
        scorePaint.setStyle(Paint.Style.FILL);
        scorePaint.setTextSize(28); //设置文字大小
        scorePaint.setAntiAlias(true);//去除文字边缘锯齿 抗锯齿
        scorePaint.setTextAlign(Paint.Align.LEFT); //设置绘制文字时候的位置，这里使用的由左下角
        // x and y are view coordinates, the same space as rects, so they can be tested directly;
        // when rects overlap, the first one in list order wins.
        setOnViewTapListener((view, x, y) -> {
            if (!rects.isEmpty()) {
                int index = -1;
                for (int i = 0; i < rects.size(); i++) {
                    MyRectF rectF = rects.get(i);
                    if (x >= rectF.left && x <= rectF.right && y >= rectF.top && y <= rectF.bottom) {
                        index = i;
                        break;
                    }
                }

                // Only the rect at index reaches the listener, so a hit produces exactly one
                // onSentenceTap call.
                if (index > -1) {
                    for (int i = 0; i < rects.size(); i++) {
                        if (i == index) {
                            Sentence sentence = rects.get(i).sentence;
                            if (clickListener != null) {
                                clickListener.onSentenceTap(sentence);
                            }
                        }
                    }
                    invalidate();
                } else {
                    if (clickListener != null) {
                        clickListener.onBlankTap();
                    }
                    // 若没有点到任何句子且之前没有提示显示画布上显示字符串
                    if (!showTouchHit) {
                        showTip = true;
                        invalidate();
                        // Each blank tap queues another message; the first one to fire clears
                        // every pending message through hideTip, so the tip hides two seconds
                        // after the earliest of those taps.
                        handler.sendEmptyMessageDelayed(1, 2000);
                    }
                }
            } else {
                if (clickListener != null) {
                    clickListener.onBlankTap();
                }
                // 若没有点到任何句子且之前没有提示显示画布上显示字符串
                if (!showTouchHit) {
                    showTip = true;
                    invalidate();
                    handler.sendEmptyMessageDelayed(1, 2000);
                }
            }
        });
        // Order matters: rects must be rebuilt from the new display rect before updatePlayingRect
        // searches them, or the playing rect would come from the previous viewport.
        setOnMatrixChangeListener(rectF -> {
            displayRect = rectF;
            rebuildRects(rectF.left, rectF.top, rectF.right, rectF.bottom);
            updatePlayingRect();
            if (viewportChangedListener != null) {
                viewportChangedListener.run();
            }
        });

        //region 跟读模式
        Resources resources = ctx.getResources();
        // Both GIFs are decoded fully before their streams are closed, and their pixel sizes are
        // read once for the marker scaling in the draw helpers.
        InputStream beginStream = resources.openRawResource(R.raw.icon_repeat_begin);
        repeatBeginMovie = Movie.decodeStream(beginStream);
        InputStream endStream = resources.openRawResource(R.raw.icon_repeat_end);
        repeatEndMovie = Movie.decodeStream(endStream);
        closeQuietly(beginStream);
        closeQuietly(endStream);
        repeatBeginWidth = repeatBeginMovie.width();
        repeatBeginHeight = repeatBeginMovie.height();
        repeatEndWidth = repeatEndMovie.width();
        repeatEndHeight = repeatEndMovie.height();
        //endregion
    }

    /**
     * Swallows the IOException from close, since the stream has already been fully read.
     */
    private static void closeQuietly(InputStream stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * A view-space rectangle that also holds the sentence it was built from, so a tap or a draw
     * can get back to its sentence.
     */
    public static class MyRectF extends RectF {
        public Sentence sentence; // 句子实例
    }

    /**
     * Linear search by equals; returns null when nothing is playing or when rects has not yet been
     * built for the playing sentence.
     */
    @Nullable
    private MyRectF findPlayingRect() {
        if (playingSentence == null) return null;

        for (MyRectF rect : rects) {
            if (rect.sentence != null && rect.sentence.equals(playingSentence)) {
                return rect;
            }
        }
        return null;
    }

    /**
     * Scales the matched rect by 1.5 about its centre, capping width at 95% of screen width with
     * the aspect ratio kept. Example: a 200x40 rect centred at (300,500) on a 1080-wide screen
     * becomes 300x60, left 150 to right 450, top 470 to bottom 530. An 800-wide rect would be
     * 1200, over 1026, so it becomes 1026 wide and 1026/800*40 = 51.3 tall.
     */
    private void fitPlayingRect(RectF cachedRect) {
        float centerX = cachedRect.centerX();
        float centerY = cachedRect.centerY();
        float originalWidth = cachedRect.width();
        float originalHeight = cachedRect.height();

        // Step 1: 初始放大倍数
        float scale = 1.5f;
        float finalWidth = originalWidth * scale;
        float finalHeight = originalHeight * scale;

        // Step 2: 限制宽度不超过屏幕的 95%
        if (finalWidth > getScreenWidth() * 0.95) {
            finalWidth = getScreenWidth() * 0.95f;
            finalHeight = finalWidth / originalWidth * originalHeight;
        }

        // Step 3: 将矩形以中心居中显示
        playingDstRect.left = centerX - finalWidth / 2f;
        playingDstRect.top = centerY - finalHeight / 2f;
        playingDstRect.right = centerX + finalWidth / 2f;
        playingDstRect.bottom = centerY + finalHeight / 2f;

        // 左边界限制
        if (playingDstRect.left < 0) {
            Logger.error("TRACE", "draw--test--11--playingDstRect.left <0");
            playingDstRect.right += Math.abs(playingDstRect.left) + 10;
            playingDstRect.left = 10;
        }

        // 右边界限制
        if (playingDstRect.right > getScreenWidth()) {
            Logger.error("TRACE", "draw--test--22--playingDstRect.right:" + playingDstRect.right + " getScreenWidth():" + getScreenWidth());
            playingDstRect.left -= (playingDstRect.right - getScreenWidth() + 10);
            playingDstRect.right = getScreenWidth() - 10;
        }
    }

    /**
     * Holds the view only weakly, so a queued delayed message does not keep a detached view
     * reachable; messages arriving after the view is collected are dropped.
     */
    public static class ViewHandler extends Handler {
        private final WeakReference<BookPhotoView> viewRef;

        public ViewHandler(BookPhotoView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            BookPhotoView view = viewRef.get();
            if (view != null) {
                view.hideTip(msg);
            }
        }
    }

    /**
     * Removes every pending message and callback before hiding, so tip messages queued by earlier
     * taps do not fire again.
     */
    private void hideTip(Message msg) {
        if (msg.what == 1) {
            handler.removeCallbacksAndMessages(null);
            showTip = false;
            invalidate();
        }
    }

    /**
     * The frame is the time since the first draw modulo the GIF duration, and a zero duration
     * falls back to 1000 to avoid a modulo by zero. The canvas is scaled by 0.6, so the rect's
     * origin is divided by 0.6 first. Example: rect at (300,200) gives x = 500-50 = 450 and y =
     * 333.3-80 = 253.3, which land at view (270,152).
     */
    private void drawRepeatBegin(Canvas canvas, Movie repeatMovie, MyRectF rectF) {
        long nowTime = SystemClock.uptimeMillis();
        if (beginAnimStartTime == 0) {
            beginAnimStartTime = nowTime;
        }
        if (repeatMovie != null) {
            int durationTime = repeatMovie.duration();
            if (durationTime == 0) {
                durationTime = 1000;
            }
            int relTime = (int) ((nowTime - beginAnimStartTime) % durationTime);
            repeatMovie.setTime(relTime);
            canvas.save();
            float scaledWidth = repeatBeginWidth * 0.6f;
            float scaledHeight = repeatBeginHeight * 0.6f;
            canvas.scale(scaledWidth / repeatBeginWidth, scaledHeight / repeatBeginHeight);
            float x = rectF.left * repeatBeginWidth / scaledWidth - 50;
            float y = rectF.top * repeatBeginHeight / scaledHeight - 80;
            repeatMovie.draw(canvas, x, y);
            canvas.restore();
        }
    }

    /**
     * Same frame timing and 0.6 scaling as drawRepeatBegin, using the end GIF's own size and
     * timer.
     */
    private void drawRepeatEnd(Canvas canvas, Movie repeatMovie, MyRectF rectF) {
        long nowTime = SystemClock.uptimeMillis();
        if (endAnimStartTime == 0) {
            endAnimStartTime = nowTime;
        }
        if (repeatMovie != null) {
            int durationTime = repeatMovie.duration();
            if (durationTime == 0) {
                durationTime = 1000;
            }
            int relTime = (int) ((nowTime - endAnimStartTime) % durationTime);
            repeatMovie.setTime(relTime);
            canvas.save();
            float scaledWidth = repeatEndWidth * 0.6f;
            float scaledHeight = repeatEndHeight * 0.6f;
            canvas.scale(scaledWidth / repeatEndWidth, scaledHeight / repeatEndHeight);
            float x = rectF.left * repeatEndWidth / scaledWidth - 50;
            float y = rectF.top * repeatEndHeight / scaledHeight - 80;
            repeatMovie.draw(canvas, x, y);
            canvas.restore();
        }
    }



    /**
     * Emptied first, so a playing sentence with no matching rect leaves no stale highlight
     * position behind.
     */
    private void updatePlayingRect() {
        playingDstRect.setEmpty();
        MyRectF matchedRect = findPlayingRect();
        if (matchedRect != null) {
            fitPlayingRect(matchedRect);
        }
    }

    /**
     * Crops the playing sentence out of imageBitmap, but only in reading mode and only once rects
     * exist; in every other case playingBitmap stays null.
     */
    private void updatePlayingBitmap() {
        updatePlayingRect();
        playingBitmap = null;
        if (playingSentence == null) return;
        if (speechEvaluationMode) return;
        if (repeatMode) return;
        if (imageBitmap == null || imageBitmap.isRecycled() || rects.isEmpty())
            return;

        try {
            float left = Float.parseFloat(playingSentence.getStartX());
            float top = Float.parseFloat(playingSentence.getStartY());
            float right = Float.parseFloat(playingSentence.getEndX());
            float bottom = Float.parseFloat(playingSentence.getEndY());

            // Example with a 1000x800 bitmap: a sentence from (950,100) to (1100,150) gives left
            // 950, top 100, width clamp(150,1,50) = 50 and height 50. If left is 1000 or more,
            // width is forced to 1 past the edge and createBitmap throws, which the catch turns
            // into null.
            int safeLeft = clamp((int) left, 0, imageBitmap.getWidth());
            int safeTop = clamp((int) top, 0, imageBitmap.getHeight());
            int safeWidth = clamp((int) (right - left), 1, imageBitmap.getWidth() - safeLeft);
            int safeHeight = clamp((int) (bottom - top), 1, imageBitmap.getHeight() - safeTop);

            playingBitmap = Bitmap.createBitmap(imageBitmap, safeLeft, safeTop, safeWidth, safeHeight);
        } catch (Throwable ignored) {
            // 忽略异常，不影响绘制
            playingBitmap = null;
        }
    }

    /**
     * If min is greater than max, min is returned, as the width clamp does when the left edge sits
     * at the bitmap edge.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Only stores the data; rects are rebuilt on the next matrix change, unlike resetSentences,
     * which rebuilds right away when a display rect is known.
     */
    public void setSentenceList(List<Sentence> sentenceList, int imgW, int imgH) {
        this.sentences = sentenceList;
        this.imageWidth = imgW;
        this.imageHeight = imgH;
    }

    /**
     * The sentence must not be null, because the log line dereferences it before anything else
     * runs.
     */
    public void startPlaying(Sentence sentence, int duration) {
        this.playingSentence = sentence;
        this.playingDuration = duration;
        this.playStartTime = SystemClock.elapsedRealtime();
        Logger.error("TRACE", "play--start--00--" + System.currentTimeMillis() + " | " + sentence.getDisplayCN() + " | " + duration);
        updatePlayingBitmap();
        invalidate();
    }

    /**
     * A null sentence is ignored rather than stopping playback; clearPlaying is the way to clear
     * it.
     */
    public void setPlayingSentence(@Nullable Sentence sentence) {
        if (sentence == null) {
            return;
        }
        this.playingSentence = sentence;
        updatePlayingBitmap();
        invalidate();
    }

    /**
     * The argument is not read; playingDstRect keeps its last value until the next matrix change
     * or playing update empties it.
     */
    public void clearPlaying(Sentence sentence) {
        this.playingSentence = null;
        this.playingDuration = 0;
        this.playStartTime = 0L;
        this.playingBitmap = null;
        invalidate();
    }

    /**
     * Native pixel sizes of the marker GIFs, read once in the constructor.
     */
    private int repeatBeginWidth, repeatBeginHeight;
    private int repeatEndWidth, repeatEndHeight;

    /**
     * The page image is drawn by super first, then one overlay; speech evaluation takes priority
     * over repeat mode, which takes priority over reading.
     */
    @Override
    protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (rects.isEmpty()) return;
            int saved = -1;
            //region 语音评测模式读写
            if (speechEvaluationMode) {
                // An offscreen layer is required so the CLEAR holes erase only overlay pixels and
                // leave the page image underneath visible.
                saved = canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), null);
                // 先绘制半透明 Overlay
                canvas.drawColor(Color.parseColor("#AA000000"));
                // 挖洞（每个句子的 rect 区域）
                clearPaint.setColor(Color.TRANSPARENT);
                clearPaint.setXfermode(clearXfermode);
                // No hole is cut for sentences whose English text is empty or just "-", so those
                // areas stay dimmed.
                for (MyRectF rectF : rects) {
                    if (rectF.sentence != null
                            && !TextUtils.isEmpty(rectF.sentence.getDisplayEN())
                            && !"-".equals(rectF.sentence.getDisplayEN().trim())) {
                        canvas.drawRoundRect(rectF, 16, 16, clearPaint);
                    }
                }

                // 绘制badge
                for (MyRectF rectF : rects) {
                    // 统一处理每个矩形的分数
                    int score = -1;
                    List<SubSentence> children = rectF.sentence.getChildren();
                    if (children != null && !children.isEmpty()) {
                        int totalScore = 0;
                        boolean scored = false;
                        for (int i = 0; i < children.size(); i++) {
                            SubSentence subSentence = children.get(i);
                            SpeechEvaluationBean speechEvaluation = subSentence.getSpeechEvaluation();
                            if (speechEvaluation != null) {
                                totalScore += (int) speechEvaluation.getSuggestedScore();
                                scored = true;
                            }
                        }
                        if (scored) {
                            score = Math.round((float) totalScore / children.size());
                        }
                    } else {
                        SpeechEvaluationBean speechEvaluation = rectF.sentence.getSpeechEvaluation();
                        if (speechEvaluation != null) {
                            score = (int) Math.round(speechEvaluation.getSuggestedScore());
                        }
                    }

                    // 统一绘制分数标记
                    if (score != -1) {
                        String scoreText = String.valueOf(score);
                        Rect bounds = new Rect();
                        scorePaint.getTextBounds(scoreText, 0, scoreText.length(), bounds);
                        // Height of the glyphs above the baseline, less the descent, used to
                        // centre the text in the badge.
                        float lineHeight = (-scorePaint.ascent() - scorePaint.descent());
                        // The badge spans from 10 px left of the rect's right edge to text width
                        // plus 20 beyond that, and the text starts at the right edge. Example:
                        // right edge 500, text 30 wide gives a badge from 490 to 540, with 10 px
                        // on each side of the text.
                        int top = (int) (rectF.top - (badgePadding / 2.0f));
                        int left = (int) (rectF.right - badgePadding);
                        int right = (int) (rectF.right - badgePadding + bounds.width() + badgePadding * 2);
                        int bottom = (int) (rectF.top + bounds.height() + (badgePadding / 2.0f));
                        float cy = rectF.top + (bounds.height() + badgePadding) / 2f + (lineHeight * 2 / 3f) - scorePaint.descent();

                        badgePaint.setColor(ScoreUtils.getScoreColor(score));
                        canvas.drawRoundRect(left, top, right, bottom, 6, 6, badgePaint);
                        canvas.drawText(scoreText, rectF.right, cy, scorePaint);
                    }
                }
                // Composites the layer and returns, so the repeat-mode restore below is never
                // reached for this layer.
                canvas.restoreToCount(saved);
                return;
            }
            //endregion
            else if (repeatMode) {
                // 跟读模式
                saved = canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), null);
                // 先绘制半透明 Overlay
                canvas.drawColor(Color.parseColor("#AA000000"));
                // 挖洞（每个句子的 rect 区域）
                //储存开始标记、结束标记
                MyRectF repeatBegin = null;
                MyRectF repeatEnd = null;
                clearPaint.setColor(Color.TRANSPARENT);
                clearPaint.setXfermode(clearXfermode);
                // The playing sentence is painted with SRC mode in the highlight colour, replacing
                // overlay pixels, while others get CLEAR holes; both branches set colour and mode,
                // so no paint state carries over between rects.
                for (MyRectF rectF : rects) {
                    //循环查找播放的矩形，进行重点强调
                    if (rectF.sentence.equals(playingSentence)) {
                        //设置播放的圆角的宽度、颜色
                        clearPaint.setStrokeWidth(8);
                        clearPaint.setColor(ContextCompat.getColor(context, R.color.colorSentencePlaying2));
                        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    } else {
                        clearPaint.setColor(Color.TRANSPARENT);
                        clearPaint.setXfermode(clearXfermode);
                    }
                    // Flag 1 marks the loop start sentence and 2 the end, as set by
                    // setRepeatStartFlag and setRepeatEndFlag.
                    if (rectF.sentence.getRepeatFlag() == 1) {
                        repeatBegin = rectF;
                    }
                    if (rectF.sentence.getRepeatFlag() == 2) {
                        repeatEnd = rectF;
                    }
                    // Markers are drawn inside the loop once their flagged rect has been reached,
                    // and invalidate keeps frames coming while state is START or END so the GIFs
                    // animate.
                    if ((repeatState == STATE_REPEAT_START) || (repeatState == STATE_REPEAT_END)) {
                        if (repeatBegin != null) {
                            drawRepeatBegin(canvas, repeatBeginMovie, repeatBegin);
                        }
                        if (repeatEnd != null) {
                            drawRepeatEnd(canvas, repeatEndMovie, repeatEnd);
                        }

                        invalidate();
                    }
                    canvas.drawRoundRect(rectF, 16, 16, clearPaint);
                }
            } else {//阅读模式
                MyRectF repeatBegin = null;
                MyRectF repeatEnd = null;
                // The playing sentence's rect is left unfilled only while state is NONE or END.
                // Other rects get the tip colour when touch hints are on or the tip is showing,
                // and otherwise a transparent fill.
                for (MyRectF rectF : rects) {
                    if (!rectF.sentence.equals(playingSentence) || (repeatState != STATE_NONE && repeatState != STATE_REPEAT_END)) {
                        if (showTouchHit) {
                            strokePaint.setStrokeWidth(4);
                            strokePaint.setStyle(Paint.Style.FILL);
                            strokePaint.setColor(ContextCompat.getColor(context, R.color.colorSentenceTips));
                        } else if (showTip) {
                            strokePaint.setStrokeWidth(4);
                            strokePaint.setStyle(Paint.Style.FILL);
                            strokePaint.setColor(ContextCompat.getColor(context, R.color.colorSentenceTips));
                        } else {
                            strokePaint.setStrokeWidth(1);
                            strokePaint.setStyle(Paint.Style.FILL);
                            strokePaint.setColor(ContextCompat.getColor(context, R.color.transparent));
                        }
                        canvas.drawRoundRect(rectF, 16, 16, strokePaint);
                    }
                    if (rectF.sentence.getRepeatFlag() == 1) {
                        repeatBegin = rectF;
                    }
                    if (rectF.sentence.getRepeatFlag() == 2) {
                        repeatEnd = rectF;
                    }
                    if ((repeatState == STATE_REPEAT_START) || (repeatState == STATE_REPEAT_END)) {
                        if (repeatBegin != null) {
                            drawRepeatBegin(canvas, repeatBeginMovie, repeatBegin);
                        }
                        if (repeatEnd != null) {
                            drawRepeatEnd(canvas, repeatEndMovie, repeatEnd);
                        }

                        invalidate();
                    }
                }
            }
            // Only the repeat branch can reach here with a saved layer, because the evaluation
            // branch restores and returns itself.
            if (saved != -1 && repeatMode) { // 跟读模式saved还原
                canvas.restoreToCount(saved);
            }


    }



    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getScreenHeightForPanel() {
        return getScreenHeight();
    }

    /**
     * Landscape uses the shorter screen side as height and the longer one as width; portrait swaps
     * them, as getScreenWidth does.
     */
    private int getScreenHeight() {
        if (isLandscape(PreferenceHelper.getAppContext())) {
            return ScreenUtils.getShorterSide();
        }
        return ScreenUtils.getLongerSide();
    }

    public int getScreenWidthForPanel() {
        return getScreenWidth();
    }

    private int getScreenWidth() {
        if (isLandscape(PreferenceHelper.getAppContext())) {
            return ScreenUtils.getLongerSide();
        }
        return ScreenUtils.getShorterSide();
    }


    // //////////////////////////////////////////////////////////////////////
    // View 生命周期
    // //////////////////////////////////////////////////////////////////////

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // //////////////////////////////////////////////////////////////////////
    // 外部getter
    // //////////////////////////////////////////////////////////////////////

    public List<Sentence> getSentence() {
        return sentences;
    }

    /**
     * First rect in sentence order, or null before any rects are built.
     */
    public RectF getFirstClickRectF() {
        if(rects==null || rects.isEmpty()) {
            return null;
        }
        return rects.get(0);
    }

    @Nullable
    public Bitmap getPlayingBitmap() {
        // Returns null for a recycled crop so callers never draw a recycled bitmap.
        return playingBitmap == null || playingBitmap.isRecycled() ? null : playingBitmap;
    }

    @Nullable
    public RectF getPlayingDstRect() {
        return playingDstRect;
    }

    // //////////////////////////////////////////////////////////////////////
    // 回调接口
    // //////////////////////////////////////////////////////////////////////

    private SentenceListener clickListener;

    public interface SentenceListener {

        void onSentenceTap(Sentence sentence);

        void onBlankTap(); //添加点击空白处监听
    }

    // ///////////////////////////////////////////////////////////////
    // Setting
    // ///////////////////////////////////////////////////////////////
    public void setShowDisplayCN(Boolean isShowDisplayCN) {
        this.showDisplayCN = isShowDisplayCN;
        invalidate();
    }

    public void setShowTouchHit(Boolean isShowTouchHit) {
        this.showTouchHit = isShowTouchHit;
        invalidate();
    }

    public boolean isRepeatMode() {
        return repeatMode;
    }

    public boolean isSpeechEvaluationMode() {
        return speechEvaluationMode;
    }

    public void setSpeechEvaluation(boolean speechEvaluationMode) {
        this.speechEvaluationMode = speechEvaluationMode;
        invalidate();
    }

    public void setRepeatMode(boolean repeatMode) {
        this.repeatMode = repeatMode;
        invalidate();
    }

    /**
     * Matches by book id, which must not be null, and by sentence id. Non-empty children are
     * copied in preference to an evaluation; the loop stops at the first match that had something
     * to copy, and a match with neither keeps the scan going.
     */
    public void updateSentence(Sentence sentence) {
        if (rects != null && !rects.isEmpty()) {
            for (final MyRectF rectF : rects) {
                if (rectF.sentence.getBookId().equals(sentence.getBookId())
                        && rectF.sentence.getSentenceId() == sentence.getSentenceId()) {
                    List<SubSentence> children = sentence.getChildren();
                    if (children != null && !children.isEmpty()) {
                        rectF.sentence.setChildren(children);
                        break;
                    }
                    if (sentence.getSpeechEvaluation() != null) {
                        rectF.sentence.setSpeechEvaluation(sentence.getSpeechEvaluation());
                        break;
                    }
                }
            }
        }
        invalidate();
    }

    public void setOnClickListener2(SentenceListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnViewportChangedListener(@Nullable Runnable listener) {
        this.viewportChangedListener = listener;
    }

    /**
     * A null bitmap is ignored and the previous image stays. An existing crop is only remade on
     * the next playing update.
     */
    public void setImgBgBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.imageBitmap = bitmap;
            setImageBitmap(bitmap);
        }
    }

    /**
     * An empty or null sentence list clears the rects from the previous list and returns. A
     * coordinate string that is not a number throws NumberFormatException out of this method.
     */
    private void rebuildRects(float left, float top, float right, float bottom) {
        rects.clear();
        if (sentences == null || sentences.isEmpty()) {
            invalidate();
            return;
        }
        for (int i = 0; i < sentences.size(); i++) {
            Sentence sentence = sentences.get(i);
            float x0 = Float.parseFloat(sentence.getStartX());
            float y0 = Float.parseFloat(sentence.getStartY());
            float x1 = Float.parseFloat(sentence.getEndX());
            float y1 = Float.parseFloat(sentence.getEndY());
            float displayW = right - left;
            float displayH = bottom - top;
            float imgW = imageWidth;
            float imgH = imageHeight;
            float vx0 = left + (x0 * displayW / imgW);
            float vy0 = top + (y0 * displayH / imgH);
            float vx1 = vx0 + displayW * (x1 - x0) / imgW;
            float vy1 = vy0 + displayH * (y1 - y0) / imgH;
            MyRectF rectF = new MyRectF();
            rectF.left = vx0;
            rectF.top = vy0;
            rectF.right = vx1;
            rectF.bottom = vy1;
            rectF.sentence = sentences.get(i);
            rects.add(rectF);
            invalidate();
        }
    }

    /**
     * Rebuilds at once when a display rect is known; otherwise the rects come from the first
     * matrix change.
     */
    public void resetSentences(List<Sentence> sentenceList, int imageWidth, int imageHeight) {
        this.sentences = sentenceList;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        if (displayRect != null) {
            rebuildRects(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
        }

    }
    //region 跟读模式

    private static final int STATE_NONE = 0;
    private static final int STATE_REPEAT_START = 1;
    private static final int STATE_REPEAT_END = 2;
    private static final int STATE_REPEAT_ALL = 3;
    private static int repeatState = STATE_NONE;

    /**
     * Finds the sentence by equals in the current list, flags it as the loop start and rebuilds
     * rects; displayRect must already be set when a match is found.
     */
    public void setRepeatStartFlag(Sentence sentence) {
        if (sentence != null && sentences != null) {
            int position = sentences.indexOf(sentence);
            if (position != -1) {
                Sentence selectSentence = sentences.get(position);
                selectSentence.setRepeatFlag(1);
                repeatState = STATE_REPEAT_START;
                rebuildRects(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
            }
        }
    }

    /**
     * If a start-flagged sentence has a larger id than the chosen end, the two swap roles.
     * Example: start on id 7 and end chosen on id 3 gives id 7 flag 2 and id 3 flag 1, a range
     * from 3 to 7.
     */
    public void setRepeatEndFlag(Sentence sentence) {
        if (sentence != null && sentences != null) {
            int position = sentences.indexOf(sentence);
            if (position != -1) {
                int repeatFlag = 2;
                for (int i = 0; i < sentences.size(); i++) {
                    Sentence other = sentences.get(i);
                    if (other.getRepeatFlag() == 1 && other.getSentenceId() > sentence.getSentenceId()) {
                        other.setRepeatFlag(2);
                        repeatFlag = 1;
                    }
                }
                Sentence selectSentence = sentences.get(position);
                selectSentence.setRepeatFlag(repeatFlag);
                repeatState = STATE_REPEAT_END;
                rebuildRects(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
            }
        }
    }

    /**
     * With a null or empty list nothing changes, including repeatState.
     */
    public void clearRepeatFlags() {
        if (sentences != null && !sentences.isEmpty()) {
            // 重置所有句子的跟读标志位
            for (Sentence sentence : sentences) {
                if (sentence.getRepeatFlag() != 0) {
                    sentence.setRepeatFlag(0);
                }
            }
            // 重置当前状态
            repeatState = STATE_NONE;
            //强制重新重绘
            if (displayRect != null) {
                rebuildRects(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
            }
        }
    }

    /**
     * Centres the panel on the playing sentence, or puts it at the top-left pad, then clamps it
     * inside the view with a 10 dp margin. Example at density 2 on a 1080x1920 view: a 600x400
     * panel around (900,300) starts at left 600, top 100 and is clamped to left min(600,
     * 20+1040-600) = 460. A panel larger than the available area is pinned at the pad and runs
     * past the far edge.
     */
    public RectF computePanelRect(int panelW, int panelH) {
        RectF res = new RectF();
        // 画布的逻辑屏宽高（View 像素尺寸；若有偏移可减去 paddingLeft/paddingTop）
        int scrW = getWidth() > 0 ? getWidth() : getScreenWidthForPanel();
        int scrH = getHeight() > 0 ? getHeight() : getScreenHeightForPanel();

// 边距（按需调整）
        float pad = dpToPx(10);

        float avW = scrW - dpToPx(20);
        float avH = scrH - dpToPx(20);
// 兜底最小窗口（防止 panel 过大超出可用区）
        float minW = dpToPx(120);
        float minH = dpToPx(120);
        if (avW < minW) avW = minW;
        if (avH < minH) avH = minH;

// 以句子中心居中（若没有命中，就把面板放到 (pad,pad) 角落）
        RectF r = findPlayingRect();
        float left, top;
        if (r != null) {
            left = r.centerX() - panelW / 2f;
            top = r.centerY() - panelH / 2f;
        } else {
            left = pad;
            top = pad;
        }

// 夹到可见边界内
        float x = Math.max(pad, Math.min(left, pad + avW - panelW));
        float y = Math.max(pad, Math.min(top, pad + avH - panelH));

        res.set(x, y, x + panelW, y + panelH);
        return res;
    }

    /**
     * Converts using the display density of the view's resources, so results scale with screen
     * density.
     */
    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
