/*
 * Stand-in for PlainPie (az.plainpie:library, not served by any registry): a round view that fills
 * the given percentage as a pie slice, with an inner disc showing the percentage as text.
 */
package az.plainpie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mPercentage;

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** 0-100; values outside are held to that range. */
    public void setPercentage(float percentage) {
        mPercentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = size / 2f;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        mPaint.setColor(0xFFE0E0E0);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(0xFF3F8CFF);
        canvas.drawArc(mOval, -90, mPercentage * 3.6f, true, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, cy, r * 0.75f, mPaint);
        mPaint.setColor(0xFF333333);
        mPaint.setTextSize(r * 0.5f);
        canvas.drawText(Math.round(mPercentage) + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
