/*
 * Draws wrapped text twice: first all of it in the background color, then a prefix in the
 * foreground color whose length is progress times the sum of per-character pixel widths. The
 * character at the boundary is clipped so it changes color partway. onMeasure builds a
 * StaticLayout for the padded width, capped by maxWidth, and measures each code point's width; the
 * layout is cached per width and dropped by setText and text-size changes, which request a new
 * layout pass. Drawing and getHighlightCenterY walk characters in the same line order, so callers
 * can learn which line holds the highlight edge.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvimex.book.R;

/**
 * 句子播放进度视图 - 双色渐显样式
 *
 * 特点：
 * 1. 背景色代表句子全文，前景色代表当前播放进度（按字符逐步变色）
 * 2. 文字超出宽度时自动换行
 * 3. 支持通过 setMaxWidth 设置最大宽度
 */
public class SentenceProgressView extends View {

    // 默认字号（sp）
    private static final float DEFAULT_TEXT_SIZE = 12f;
    // 行间距（dp）
    private static final float LINE_SPACING = 2f;

    // 默认颜色
    private static final int DEFAULT_BG_COLOR = Color.parseColor("#ADADAD");
    private static final int DEFAULT_FG_COLOR = Color.parseColor("#666666");


    // 视图
    private int textBackgroundColor = DEFAULT_BG_COLOR;
    private int textForegroundColor = DEFAULT_FG_COLOR;
    /**
     * Text size in pixels, converted from sp on the way in.
     */
    private float textSize;
    private String text = "";

    /**
     * Cap in pixels on content width; zero or less means no cap.
     */
    private int maxWidth; // 最大宽度

    // 动画/进度
    private float progress = 0f; // 0 .. 1

    // 文本相关
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until onMeasure builds it, and null again while text is empty.
     */
    @Nullable private StaticLayout layout;
    /**
     * Indexed by UTF-16 position: each code point's width sits at its first unit, while the second
     * surrogate unit and newline, carriage return and tab stay 0.
     */
    @Nullable private float[] charWidths;
    private float totalWidth;
    /**
     * Width the current layout was built for; -1 means none is built.
     */
    private int layoutWidth = -1;


    public SentenceProgressView(Context context) {
        this(context, null);
    }

    public SentenceProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SentenceProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
        readAttributes(attrs);
    }


    private void readAttributes(@Nullable AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SentenceProgressView);
        try {
            // -1 is a sentinel, so only a positive attribute replaces the 12sp default.
            float attrTextSize = typedArray.getDimension(R.styleable.SentenceProgressView_textSize, -1);
            if (attrTextSize > 0) {
                textSize = attrTextSize;
                textPaint.setTextSize(textSize);
            }

            textBackgroundColor = typedArray.getColor(R.styleable.SentenceProgressView_textBackgroundColor, textBackgroundColor);
            textForegroundColor = typedArray.getColor(R.styleable.SentenceProgressView_textForegroundColor, textForegroundColor);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Adds 2dp between lines with multiplier 1, and leaves out font padding so height fits the
     * glyph lines.
     */
    private StaticLayout buildLayout(String source, TextPaint paint, int width) {
        float lineSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                LINE_SPACING,
                getResources().getDisplayMetrics());
        return StaticLayout.Builder.obtain(source, 0, source.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(lineSpacing, 1f)
                .setIncludePad(false)
                .build();
    }

    /**
     * With totalWidth 300 and progress 0.5, 150 pixels of character widths are recolored in line
     * order, and a final character of width 20 with 10 left is clipped to its left half.
     */
    private void drawHighlight(@NonNull Canvas canvas) {
        StaticLayout textLayout = layout;
        float leftToDraw = progress * totalWidth;
        int lineCount = textLayout.getLineCount();
        boolean stop = false;
        for (int line = 0; line < lineCount && !stop; line++) {
            int lineStart = textLayout.getLineStart(line);
            int lineEnd = textLayout.getLineEnd(line);
            float baseline = textLayout.getLineBaseline(line);
            int lineTop = textLayout.getLineTop(line);
            int lineBottom = textLayout.getLineBottom(line);
            for (int index = lineStart; index < lineEnd; index++) {
                float width = charWidths[index];
                // Skips zero-width entries: second surrogate units and the control characters
                // measureCharWidths left out.
                if (width <= 0f) continue;
                if (leftToDraw <= 0f) {
                    stop = true;
                    break;
                }
                // Uses the layout's own x for the character so the overdraw lands on the
                // background glyph.
                float x = textLayout.getPrimaryHorizontal(index);
                // Extends past a surrogate pair so the whole code point is drawn.
                int charEnd = index + Character.charCount(text.codePointAt(index));
                if (leftToDraw >= width) {
                    canvas.drawText(text, index, charEnd, x, baseline, textPaint);
                    leftToDraw -= width;
                } else {
                    canvas.save();
                    canvas.clipRect(x, lineTop, x + leftToDraw, lineBottom);
                    canvas.drawText(text, index, charEnd, x, baseline, textPaint);
                    canvas.restore();
                    stop = true;
                    leftToDraw = 0f;
                    break;
                }
            }
        }
    }


    /**
     * Keeps the requested width rather than the 1-pixel floor, so the next call with the same
     * value hits the cache.
     */
    private void updateLayout(int availableWidth) {
        if (TextUtils.isEmpty(text)) {
            if (layout != null) {
                layout = null;
                charWidths = null;
                totalWidth = 0f;
                layoutWidth = -1;
            }
            return;
        }
        if (layout != null && layoutWidth == availableWidth) {
            return;
        }

        int safeWidth = Math.max(availableWidth, 1);
        layout = buildLayout(text, textPaint, safeWidth);
        measureCharWidths();
        layoutWidth = availableWidth;
    }

    private void initDefaults() {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                DEFAULT_TEXT_SIZE,
                getResources().getDisplayMetrics());
        textPaint.setColor(DEFAULT_FG_COLOR);
        textPaint.setTextSize(textSize);
    }

    /**
     * Adds top padding because layout coordinates start at the content area, giving a y in view
     * coordinates.
     */
    private float getLineCenterY(int lineIndex) {
        return (layout.getLineTop(lineIndex) + layout.getLineBottom(lineIndex)) / 2f + getPaddingTop();
    }

    private void measureCharWidths() {
        String content = text;
        int length = content.length();
        float[] widths = new float[length];
        float total = 0f;
        for (int i = 0; i < length; i++) {
            char ch = content.charAt(i);
            if (ch == '\n' || ch == '\r' || ch == '\t') continue;
            int end = i + Character.charCount(content.codePointAt(i));
            float width = textPaint.measureText(content, i, end);
            widths[i] = width;
            total += width;
            // Jumps to the code point's last unit so the loop's increment lands on the next code
            // point.
            i = end - 1;
        }
        charWidths = widths;
        totalWidth = total;
    }

    private void resetLayout() {
        layout = null;
        charWidths = null;
        totalWidth = 0f;
        layoutWidth = -1;
        // requestLayout makes onMeasure rebuild the layout, since draw code skips a null layout.
        requestLayout();
        invalidate();
    }

    /**
     * Returns 0 with no text or layout; otherwise walks widths until the remaining distance falls
     * inside a character, and returns that line's center. At progress 1 the distance is never
     * inside one, so the last line is used.
     */
    public float getHighlightCenterY() {
        if (layout == null || TextUtils.isEmpty(text) || totalWidth <= 0f) {
            return 0f;
        }
        float distance = progress * totalWidth;
        int lineCount = layout.getLineCount();
        for (int line = 0; line < lineCount; line++) {
            int start = layout.getLineStart(line);
            int end = layout.getLineEnd(line);
            for (int index = start; index < end; index++) {
                float width = charWidths != null ? charWidths[index] : 0f;
                if (width <= 0f) continue;
                if (distance < width) {
                    return getLineCenterY(line);
                }
                distance -= width;
            }
        }
        return getLineCenterY(lineCount - 1);
    }

    public float getProgress() {
        return progress;
    }

    public String getText() {
        return text;
    }

    /**
     * Ignores non-positive totals and negative current; 3 of 4 gives 0.75, and current above total
     * is clamped to 1 by setProgress.
     */
    public void setProgressRatio(int current, int total) {
        if (total > 0 && current >= 0) {
            setProgress((float) current / total);
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        if (TextUtils.isEmpty(text) || layout == null) {
            return;
        }

        canvas.save();
        // Shifts by padding since the layout draws from its own origin.
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // The layout draws with this same paint, so changing its color before each draw switches
        // between the two colors.
        textPaint.setColor(textBackgroundColor);
        layout.draw(canvas);

        textPaint.setColor(textForegroundColor);

        // At full progress the whole layout is drawn again rather than walked character by
        // character.
        if (progress >= 1f) {
            layout.draw(canvas);
        } else if (progress > 0f && totalWidth > 0f) {
            drawHighlight(canvas);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        // May go negative with large padding; it is floored at 0 below.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;

        int availableWidth = widthSize;
        if (maxWidth > 0) {
            availableWidth = Math.min(availableWidth, maxWidth);
        }
        availableWidth = Math.max(availableWidth, 0);

        updateLayout(availableWidth);

        int measuredWidth = 0;
        int measuredHeight = 0;

        if (layout != null) {
            int lines = layout.getLineCount();
            int widestLineWidth = 0;
            for (int i = 0; i < lines; i++) {
                // Measured width is the widest line rounded up, so a short sentence does not take
                // the full spec width.
                float lineWidth = layout.getLineRight(i) - layout.getLineLeft(i);
                if (lineWidth > widestLineWidth) {
                    widestLineWidth = (int) Math.ceil(lineWidth);
                }
            }
            measuredWidth = widestLineWidth;
            measuredHeight = layout.getHeight();
        }

        measuredWidth += horizontalPadding;
        measuredHeight += getPaddingTop() + getPaddingBottom();

        measuredWidth = Math.max(measuredWidth, getSuggestedMinimumWidth());
        measuredHeight = Math.max(measuredHeight, getSuggestedMinimumHeight());

        // resolveSize respects an exact or at-most spec from the parent.
        setMeasuredDimension(
                resolveSize(measuredWidth, widthMeasureSpec),
                resolveSize(measuredHeight, heightMeasureSpec)
        );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || TextUtils.isEmpty(text)) {
            return;
        }
        int availableWidth = w - getPaddingLeft() - getPaddingRight();
        if (maxWidth > 0) {
            availableWidth = Math.min(availableWidth, maxWidth);
        }
        // Rebuilds only when the final size is wider than the layout onMeasure built; measured at
        // 200 and laid out at 300, the text is rewrapped at 300.
        if (availableWidth > layoutWidth) {
            updateLayout(availableWidth);
            invalidate();
        }
    }

    /**
     * The new cap takes effect in the next onMeasure.
     */
    public void setMaxWidth(int maxWidth) {
        if (maxWidth == this.maxWidth) {
            return;
        }
        this.maxWidth = maxWidth;
        requestLayout();
        invalidate();
    }

    public void setProgress(float value) {
        float clamped = Math.max(0f, Math.min(1f, value));
        // Changes under 0.0001 are ignored to skip redundant redraws.
        if (Math.abs(clamped - progress) < 0.0001f) {
            return;
        }
        progress = clamped;
        invalidate();
    }

    /**
     * Null counts as empty; the same text is a no-op, while new text restarts progress at 0.
     */
    public void setText(@Nullable String newText) {
        if (newText == null) {
            newText = "";
        }
        if (text.equals(newText)) {
            return;
        }
        text = newText;
        progress = 0f;
        resetLayout();
    }

    public void setTextBackgroundColor(int color) {
        if (color != textBackgroundColor) {
            textBackgroundColor = color;
            invalidate();
        }
    }

    public void setTextForegroundColor(int color) {
        if (color != textForegroundColor) {
            textForegroundColor = color;
            invalidate();
        }
    }

    public void setTextSize(float textSizeSp) {
        float newSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                textSizeSp,
                getResources().getDisplayMetrics());
        setTextSizePx(newSizePx);
    }

    public void setTextSizePx(float newSizePx) {
        // Ignores non-positive or NaN sizes and changes of 0.1 pixels or less.
        if (!(newSizePx > 0 && Math.abs(newSizePx - textSize) > 0.1f)) {
            return;
        }
        textSize = newSizePx;
        textPaint.setTextSize(textSize);
        resetLayout();
    }
}
