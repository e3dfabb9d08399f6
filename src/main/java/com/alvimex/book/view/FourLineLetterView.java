/*
 * Draws a four-line handwriting guide with a word centered on it. Solid lines sit at the top and
 * bottom edges, dashed lines at one and two thirds of the height, and the text is drawn one
 * character at a time with fixed spacing. onSizeChanged places the lines, and onDraw draws them
 * before the characters so the text sits on top. Each character can take a color from the phonics
 * list passed to setText, can be dimmed when it lies outside the word passed to setHighlight, and
 * is shifted vertically by two offset maps. setText clears the highlight word, so setHighlight
 * must be called after it.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alvimex.book.R;

import com.alvimex.book.bean.WordPhonics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FourLineLetterView extends View {

    private final Paint strokePaint; // 用于画线的画笔
    private final Paint textPaint;   // 用于绘制文字的画笔

    // 四条线的 Y 坐标（相对于 View 的高度）
    private float lineTop;
    /**
     * Set in onSizeChanged; all are 0 until the first layout.
     */
    private float lineMiddle;
    private float lineMiddleBottom;
    private float lineBottom;

    // 要显示的文字
    private String text = "a";
    /**
     * Each entry lists character positions in text and the color to use for them. If a position
     * appears in several entries, the last entry wins, because the break only leaves the inner
     * loop.
     */
    private List<WordPhonics> wordPhonicsList;
    private WordPhonics highlightWord;
    /**
     * Dimming applies only while this is true and highlightWord has a non-empty index list.
     */
    private boolean highlightEnabled;

    // 线条与文字颜色（来自 XML 属性）
    private int lineColor;
    private int midLineColor;
    private int textColor;

    // 字母间距（像素）
    private float letterSpacing = 12f; // 默认间距 12px

    // 每个字母在四线格中的垂直偏移（单位：px）
    private final Map<Character, Float> lowerOffsets = new HashMap<>();
    /**
     * upperOffsets is used for uppercase characters and lowerOffsets for every other character. A
     * missing key means no shift.
     */
    private final Map<Character, Float> upperOffsets = new HashMap<>();

    public FourLineLetterView(Context context) {
        this(context, null);
    }

    public FourLineLetterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FourLineLetterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 初始化画笔
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f); // 线条粗细

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT); // 从左到右绘制
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/PlaypenSans-Medium.ttf"));

        // 从 XML 属性读取配置（可选）
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FourLineLetterView);
        // The fallback colors apply when the XML attribute is absent.
        lineColor = ta.getColor(R.styleable.FourLineLetterView_lineColor,
                0xFF88C9A9);

        midLineColor = ta.getColor(R.styleable.FourLineLetterView_midLineColor,
                0xFFDDDDDD);

        textColor = ta.getColor(R.styleable.FourLineLetterView_android_textColor,
                Color.parseColor("#333333"));

        // textSize is in pixels, and is 30 px when unset.
        float textSize = ta.getDimension(R.styleable.FourLineLetterView_android_textSize,
                30f);
        // Left null when android:text is absent. drawLetters then draws nothing, but the guide
        // lines still appear.
        text = ta.getString(R.styleable.FourLineLetterView_android_text);
        ta.recycle();

        // 应用颜色和尺寸
        strokePaint.setColor(lineColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        initOffsets();
    }

    // 绘制四条参考线
    private void drawGuideLines(Canvas canvas) {
        // All four lines share strokePaint, so the path effect must be cleared before each solid
        // line. Otherwise those lines would be drawn dashed like the middle pair.
        int width = getWidth();

        // 实线颜色
        int solidColor = lineColor;
        // 虚线颜色
        int dashColor = midLineColor;

        // 上线：实线
        strokePaint.setColor(solidColor);
        strokePaint.setPathEffect(null); // 清除虚线效果
        canvas.drawLine(0, lineTop, width, lineTop, strokePaint);

        // 中间两条：虚线
        strokePaint.setColor(dashColor);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0)); // 8px 实线 + 8px 空隙

        // 第二线（lineMiddle）：虚线
        canvas.drawLine(0, lineMiddle, width, lineMiddle, strokePaint);

        canvas.drawLine(0, lineMiddleBottom, width, lineMiddleBottom, strokePaint);

        // 底线：实线
        strokePaint.setColor(solidColor);
        strokePaint.setPathEffect(null); // 清除虚线效果
        canvas.drawLine(0, lineBottom, width, lineBottom, strokePaint);
    }

    // 绘制中间的多个字母（单行）
    private void drawLetters(Canvas canvas) {
        if (text == null || text.isEmpty()) return;

        // The baseline puts the midpoint between ascent and descent at the center of the middle
        // band. For example, a height of 300 gives a band from 100 to 200. With ascent -28 and
        // descent 7 the baseline is 150 + 10.5 = 160.5, and the -15 letter offset moves it to
        // 145.5.
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        // 文字基线
        float textBaseline = lineMiddle + (lineMiddleBottom - lineMiddle) / 2f
                - (fm.ascent + fm.descent) / 2f;
        // 计算总宽度用于居中
        float totalWidth = 0;
        // Total width is each glyph's width plus the spacing, minus one spacing. Widths 16 and 17
        // with spacing 12 give 45, so in a view 300 px wide drawing starts at x 127.5. Text wider
        // than the view gets a negative start and is cut off on both sides.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            totalWidth += textPaint.measureText(String.valueOf(c)) + letterSpacing;
        }
        totalWidth -= letterSpacing; // 移除最后一个 letterSpacing

        float startX = (getWidth() - totalWidth) / 2f;

        // 逐个字母绘制
        float x = startX;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A negative offset raises the glyph, since y grows downward.
            float y = textBaseline;
            // 应用自定义偏移（根据大小写查对应 map）
            if (Character.isUpperCase(c)) {
                y += getOffset(upperOffsets, c);
            } else {
                y += getOffset(lowerOffsets, c);
            }
            // Spaces skip the color and alpha step and keep the previous character's paint state.
            // This is harmless because a space draws nothing.
            if (c != ' ') {
                // 1. 变色（空字符不变色）
                int color = textColor; // 默认颜色
                // Characters that appear in no entry keep textColor.
                if (wordPhonicsList != null && !wordPhonicsList.isEmpty()) {
                    for (int j = 0; j < wordPhonicsList.size(); j++) {
                        if (wordPhonicsList.get(j).getIndexs() != null) {
                            for (int m = 0; m < wordPhonicsList.get(j).getIndexs().size(); m++) {
                                if (i == wordPhonicsList.get(j).getIndexs().get(m)) {
                                    color = wordPhonicsList.get(j).getColor();
                                    break;
                                }
                            }
                        }
                    }
                }
                // setColor also resets the alpha from the color value, so alpha must be set after
                // it for dimming to take effect.
                textPaint.setColor(color); // 设置字符颜色
                // 2. 变透明度
                if (highlightEnabled && highlightWord != null && highlightWord.getIndexs() != null && !highlightWord.getIndexs().isEmpty()) {
                    boolean inHighlightWord = false;
                    for (int m = 0; m < highlightWord.getIndexs().size(); m++) {
                        if (i == highlightWord.getIndexs().get(m)) {
                            inHighlightWord = true;
                            break;
                        }
                    }
                    if (inHighlightWord) {
                        textPaint.setAlpha(255); // 完全不透明
                    } else {
                        textPaint.setAlpha(100); // 透明
                    }
                } else {
                    // 不透明
                    textPaint.setAlpha(255);
                }
            }
            // 3. 最终绘制 + 偏移位置
            canvas.drawText(String.valueOf(c), x, y, textPaint);
            // 更新下一个字符的 X 位置（基于当前字符宽度 + 间距）
            x += textPaint.measureText(String.valueOf(c)) + letterSpacing;
        }
    }

    // 辅助方法获取偏移值
    private float getOffset(Map<Character, Float> map, Character c) {
        // Unmapped characters get 0 and are drawn on the plain baseline.
        Float value = map.get(c);
        return value != null ? value : 0f;
    }

    // 初始化字母偏移
    private void initOffsets() {
        // Every ASCII letter is raised by 15 px and the hyphen by 10 px; all other characters stay
        // unshifted.
        lowerOffsets.put('a', -15f);
        lowerOffsets.put('b', -15f);
        lowerOffsets.put('c', -15f);
        lowerOffsets.put('d', -15f);
        lowerOffsets.put('e', -15f);
        lowerOffsets.put('f', -15f);
        lowerOffsets.put('g', -15f);
        lowerOffsets.put('h', -15f);
        lowerOffsets.put('i', -15f);
        lowerOffsets.put('j', -15f);
        lowerOffsets.put('k', -15f);
        lowerOffsets.put('l', -15f);
        lowerOffsets.put('m', -15f);
        lowerOffsets.put('n', -15f);
        lowerOffsets.put('o', -15f);
        lowerOffsets.put('p', -15f);
        lowerOffsets.put('q', -15f);
        lowerOffsets.put('r', -15f);
        lowerOffsets.put('s', -15f);
        lowerOffsets.put('t', -15f);
        lowerOffsets.put('u', -15f);
        lowerOffsets.put('v', -15f);
        lowerOffsets.put('w', -15f);
        lowerOffsets.put('x', -15f);
        lowerOffsets.put('y', -15f);
        lowerOffsets.put('z', -15f);

        upperOffsets.put('A', -15f);
        upperOffsets.put('B', -15f);
        upperOffsets.put('C', -15f);
        upperOffsets.put('D', -15f);
        upperOffsets.put('E', -15f);
        upperOffsets.put('F', -15f);
        upperOffsets.put('G', -15f);
        upperOffsets.put('H', -15f);
        upperOffsets.put('I', -15f);
        upperOffsets.put('J', -15f);
        upperOffsets.put('K', -15f);
        upperOffsets.put('L', -15f);
        upperOffsets.put('M', -15f);
        upperOffsets.put('N', -15f);
        upperOffsets.put('O', -15f);
        upperOffsets.put('P', -15f);
        upperOffsets.put('Q', -15f);
        upperOffsets.put('R', -15f);
        upperOffsets.put('S', -15f);
        upperOffsets.put('T', -15f);
        upperOffsets.put('U', -15f);
        upperOffsets.put('V', -15f);
        upperOffsets.put('W', -15f);
        upperOffsets.put('X', -15f);
        upperOffsets.put('Y', -15f);
        upperOffsets.put('Z', -15f);

        lowerOffsets.put('-', -10f);
    }

    // 动态调整接口
    public void setLowerOffset(char c, float offset) {
        // Any character that is not uppercase, including digits and punctuation, reads its shift
        // from this map.
        lowerOffsets.put(c, offset);
        invalidate();
    }

    public void setUpperOffset(char c, float offset) {
        upperOffsets.put(c, offset);
        invalidate();
    }

    // 设置文字（触发重绘）
    public void setText(String text, List<WordPhonics> wordPhonicsList) {
        // Stores the list reference as given. It clears the highlight word but leaves
        // highlightEnabled unchanged, so dimming stays off until setHighlight supplies a word.
        this.text = text;
        this.wordPhonicsList = wordPhonicsList;
        this.highlightWord = null;
        invalidate(); // 请求重绘
    }

    public void setHighlight(boolean show, WordPhonics wordPhonics) {
        this.highlightEnabled = show;
        this.highlightWord = wordPhonics;
        invalidate(); // 触发重绘
    }

    // 绘制方法
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGuideLines(canvas); // 先画线
        drawLetters(canvas);    // 再画字母，确保字母在线上方
    }

    // 完全由宽高决定四条线的位置
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The lines depend only on the height: h 240 gives 0, 80, 160 and 240. The width is read
        // only at draw time.
        super.onSizeChanged(w, h, oldw, oldh);

        // 根据高度平均划分四条线
        float segment = h / 3f;

        // lineTop 就是顶部（y=0）
        lineTop = 0f;

        // 中间两条在三等分处
        lineMiddle = segment;         // 第一等分点
        lineMiddleBottom = segment * 2; // 第二等分点

        // lineBottom 就是底部（y=h）
        lineBottom = h;
    }

    // 设置字间距（单位：像素）
    public void setLetterSpacing(float spacingPx) {
        // Only a redraw is requested, since no size in this view is derived from the text.
        this.letterSpacing = spacingPx;
        invalidate(); // 文本未变，但状态改变需重绘
    }
}
