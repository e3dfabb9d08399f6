/*
 * Draws a row of rating stars and fills them in proportion to a score with one decimal place.
 * Attributes give the count, size and spacing, whether touch is handled, an outline drawable and a
 * fill drawable. The fill drawable is drawn once into a star-sized bitmap that serves as a clamped
 * shader. onDraw paints every outline, then shows the fill by drawing shader rects star by star.
 * Touches map the x position to a score through setMark, which rounds it, notifies the listener
 * and redraws.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calneria.nordarix.R;

public class StarView extends View {
    /**
     * Score in stars, from 0 up to starCount when set by touch; setMark keeps one decimal.
     */
    private float mark = 0f;
    private int starCount = 5;
    private int starHeight;
    private int starWidth;
    private int starSpacing;
    private boolean clickable = true;
    private Drawable starDrawable;
    private Bitmap fillBitmap;
    private Paint paint;
    private MarkChangeListener listener;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Uses starWidth and starHeight, so it must run after they are read; Bitmap.createBitmap
        // throws if either is 0.
        Bitmap bitmap = Bitmap.createBitmap(starWidth, starHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, starWidth, starHeight);
        drawable.draw(canvas);
        return bitmap;

    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Values are read by position in the styleable array: 0 outline drawable, 1 clickable, 2
        // spacing, 3 fill drawable, 4 height, 5 width, 6 count.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.starView);
        starCount = typedArray.getInteger(6, starCount);
        starHeight = (int) typedArray.getDimension(4, 0f);
        starWidth = (int) typedArray.getDimension(5, 0f);
        starSpacing = (int) typedArray.getDimension(2, 0f);
        clickable = typedArray.getBoolean(1, false);
        starDrawable = typedArray.getDrawable(0);
        fillBitmap = (toBitmap(typedArray.getDrawable(3)));
        typedArray.recycle();
        setClickable(clickable);
        paint = new Paint();
        paint.setAntiAlias(true);
        // The shader works in the canvas's local coordinates, so translating the canvas in onDraw
        // moves the fill image onto each star in turn.
        if (fillBitmap != null) {
            paint.setShader(new BitmapShader(fillBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }


    public float getMark() {
        return mark;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn unless both drawables were supplied.
        if (fillBitmap == null || starDrawable == null) {
            return;
        }
        for (int i = 0; i < starCount; i++) {
            starDrawable.setBounds(starWidth * i + starSpacing * i, 0, starWidth * (i + 1) + starSpacing * i, starHeight);
            starDrawable.draw(canvas);
        }

        // For mark 3.5, the first star is filled here, the loop fills two more for i 1 and 2, then
        // one more translate and a half-width rect finish the fill; mark 3.0 takes the else branch
        // and fills three.
        if (mark > 1) {
            canvas.drawRect(0, 0, starWidth, starHeight, paint);

            if (mark - (int) mark != 0) {
                for (int i = 1; i < mark - 1; i++) {
                    canvas.translate((starWidth + starSpacing), 0);
                    canvas.drawRect(0, 0, starWidth, starHeight, paint);
                }
                canvas.translate(starWidth + starSpacing, 0);
                // Rounds the fractional part to one decimal, so 0.46 becomes 0.5 and the partial
                // rect grows in tenth-of-a-star steps.
                float round = Math.round((mark - (int) mark) * 10) * 1.0f / 10;
                canvas.drawRect(0, 0, starWidth * round, starHeight, paint);
            } else {
                for (int i = 1; i < mark; i++) {
                    canvas.translate(starWidth + starSpacing, 0);
                    canvas.drawRect(0, 0, starWidth, starHeight, paint);
                }
            }

        } else {
            // A score of 1 or less draws one partial rect on the first star, which has zero width
            // at 0.
            canvas.drawRect(0, 0, starWidth * mark, starHeight, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size ignores the parent's constraints: 5 stars 20px wide with 4px spacing measure
        // 116 wide by starHeight high.
        setMeasuredDimension(starWidth * starCount + starSpacing * (starCount - 1), starHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!clickable) {
            return super.onTouchEvent(event);
        }

        // x is clamped to the view so the score stays between 0 and starCount.
        int left = (int) event.getX();
        if (left < 0) {
            left = 0;
        }
        if (left > getMeasuredWidth()) {
            left = getMeasuredWidth();
        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The score is x divided by each star's share of the width, spacing included: at
                // width 116 and 5 stars each share is 23.2, so x 58 gives 2.5.
                setMark(left * 1f / (getMeasuredWidth() * 1f / starCount));
                break;
            case MotionEvent.ACTION_MOVE:
                setMark(left * 1f / (getMeasuredWidth() * 1f / starCount));
                break;
            case MotionEvent.ACTION_UP:
                setMark(left * 1f / (getMeasuredWidth() * 1f / starCount));
                break;
            default:
                break;
        }


        // Returning true keeps the gesture, so MOVE and UP events keep arriving.
        return true;
    }

    public void setMark(Float mark) {
        // Rounds to one decimal, so 2.46 becomes 2.5; the listener is called on every call,
        // including each MOVE, even when the value has not changed.
        this.mark = (Math.round(mark * 10) * 1.0f / 10);
        if (listener != null) {
            listener.onMarkChanged(this.mark);
        }
        invalidate();
    }

    public void setStarChangeLister(MarkChangeListener listener) {
        this.listener = listener;
    }

    public interface MarkChangeListener {
        void onMarkChanged(Float mark);
    }
}
