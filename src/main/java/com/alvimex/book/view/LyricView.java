/*
 * Draws one line of text centered in the view, twice. The first pass draws it fully in the
 * unplayed color. The second draws it in the played color, clipped to the fraction playedDuration
 * / totalDuration of the text width, which gives a left-to-right fill. Defaults are a placeholder
 * text, a 60-second total and zero progress, and each setter requests a redraw.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LyricView extends View {
    private Paint playedPaint;
    private Paint unplayedPaint;
    private String lyricText;
    private long totalDuration;
    private long playedDuration;

    public LyricView(Context context){
        super(context);
        initPaints();
    }

    public LyricView(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaints();
    }

    public LyricView(Context context,AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        playedPaint = new Paint();
        playedPaint.setColor(Color.BLACK);
        playedPaint.setTextSize(50);
        playedPaint.setAntiAlias(true);

        unplayedPaint = new Paint();
        unplayedPaint.setColor(Color.GRAY);
        unplayedPaint.setTextSize(50);
        unplayedPaint.setAntiAlias(true);
        lyricText = "请设置歌词...";
        totalDuration = 60000; //默认60秒
        playedDuration = 0;
    }

    public void setPlayedDuration(long playedDuration) {
        this.playedDuration = playedDuration;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn for null text or a non-positive total, which also avoids dividing by
        // zero.
        if(lyricText == null || totalDuration <= 0){
            return;
        }

        //计算播放进度百分比
        float lyricTextPlayedRatio = (float) playedDuration / totalDuration;
        // Progress is clamped to the range 0 to 1, so out-of-range positions fill none or all of
        // the text.
        if(lyricTextPlayedRatio > 1.0f){
            lyricTextPlayedRatio = 1.0f;
        }
        if(lyricTextPlayedRatio < 0.0f){
            lyricTextPlayedRatio = 0.0f;
        }

        //计算文本绘制区域
        float lyricTextWidth = playedPaint.measureText(lyricText);
        float lyricTextHeight = playedPaint.descent() - playedPaint.ascent();

        //计算文本绘制起点(居中)
        float x =(getWidth() - lyricTextWidth) / 2;
        // y is a baseline: the text height is centered and then shifted down by -ascent. For
        // example, height 200, ascent -46 and descent 12 give 71 + 46 = 117.
        float y = (getHeight() - lyricTextHeight) / 2 - playedPaint.ascent();

        //绘制未播放的歌词
        canvas.drawText(lyricText, x, y, unplayedPaint);

        //按进度裁剪后绘制已播放部分
        canvas.save();
        // The clip covers the text from x to x + ratio × width. A ratio of 0.25 on a text 400 px
        // wide shows the played color over its first 100 px.
        canvas.clipRect(x, 0, x+lyricTextPlayedRatio * lyricTextWidth, getHeight());
        canvas.drawText(lyricText, x, y, playedPaint);
        canvas.restore();
    }

    public void setLyricText(String lyricText){
        this.lyricText = lyricText;
        invalidate();
    }

    public void setPlayedColor(int color){
        playedPaint.setColor(color);
        invalidate();
    }

    public void setUnplayedColor(int color){
        unplayedPaint.setColor(color);
        invalidate();
    }

    /**
     * Both paints get the same size so the clipped overlay lines up with the text beneath it.
     */
    public void setTextSize(float textSize){
        playedPaint.setTextSize(textSize);
        unplayedPaint.setTextSize(textSize);
        invalidate();
    }

    public void setTotalDuration(long duration){
        this.totalDuration = duration;
        invalidate();
    }
}
