/*
 * Lets the user drag rectangles over an image, stores each finished one in rects, and reports it
 * to AddSentenceListener. A drag that is too small, or that does not go right and down, counts as
 * a tap instead. If the tap lands inside a stored rectangle, selected is set and onPointSelected
 * fires. onDraw strokes every stored rectangle in red, except that the first one holding the last
 * press point turns blue for one draw, which clears selected. setRectFList replaces the stored set
 * from outside.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.view.FillWidthImageView;
import com.calneria.nordarix.model.makebook.MakeBookSentenceModel;

import java.util.ArrayList;
import java.util.List;

public class MakeBookSentenceView extends FillWidthImageView {
    /**
     * Press point of the current or last gesture; zero counts as unset in the checks below. It is
     * kept after a tap so onDraw can find the rectangle to highlight, and cleared only after a
     * committed drag.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * Latest ACTION_MOVE point; the committed rectangle ends here, not at the ACTION_UP position.
     */
    private float moveX = 0;
    private float moveY = 0;

    /**
     * True from ACTION_DOWN to ACTION_UP; gates the live drag preview in onDraw.
     */
    private boolean drawing;
    /**
     * Set by a tap inside a rectangle or by setClicked; the next onDraw consumes it.
     */
    private boolean selected;

    /**
     * Finished rectangles in view coordinates, filled by drags and replaced by setRectFList.
     */
    private List<RectF> rects = new ArrayList<>();

    private Paint paint = new Paint();


    private AddSentenceListener listener;

    public MakeBookSentenceView(Context context) {
        this(context, null);
    }

    public MakeBookSentenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shared paint starts as a 5 px anti-aliased red stroke; onDraw recolours it per
     * rectangle.
     */
    public MakeBookSentenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rects != null && !rects.isEmpty()) {
            for (RectF rect : rects) {
                // Inclusive containment test: for rect (100,100,300,200) a press at (300,150)
                // counts as inside.
                if (downX >= rect.left) {
                    if (downY >= rect.top) {
                        if (downX <= rect.right) {
                            if (downY <= rect.bottom) {
                                // Clearing selected here means only the first containing rectangle
                                // in list order turns blue, and the next redraw paints it red
                                // again.
                                if (selected) {
                                    selected = false;
                                    paint.setColor(Color.parseColor("#1677FF"));
                                } else {
                                    paint.setColor(Color.RED);
                                }

                            } else {
                                paint.setColor(Color.RED);
                            }
                        } else {
                            paint.setColor(Color.RED);
                        }

                    } else {
                        paint.setColor(Color.RED);
                    }

                } else {
                    paint.setColor(Color.RED);
                }
                canvas.drawRect(rect, paint);
            }
        }

        // The live preview uses whatever colour the loop last gave the paint. It is skipped while
        // any coordinate is 0, which includes a press on the view's left or top edge.
        if (drawing && downX > 0 && downY > 0 && moveX > 0 && moveY > 0) {
            canvas.drawRect(downX, downY, moveX, moveY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawing = true;
                downX = x;
                downY = y;
                moveX = 0;
                moveY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = x;
                moveY = y;
                // Redraws only for a down-right drag over 50 px on both axes: down (100,100), move
                // (140,200) gives dx 40, so no redraw.
                if (moveX > downX && moveY > downY && Math.abs(moveX - downX) > 50 && Math.abs(moveY - downY) > 50) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // Same test as the preview, so upward, leftward or short drags fall through to the
                // tap branch below.
                if (downX > 0 && downY > 0 && moveX > 0 && moveY > 0 && moveX > downX && moveY > downY && Math.abs(moveX - downX) > 50 && Math.abs(moveY - downY) > 50) {
                    RectF rect = new RectF(downX, downY, moveX, moveY);
                    rects.add(rect);
                    if (listener != null) {
                        listener.onSentenceAdded(rect);
                    }

                    // Zeroing the press point stops onDraw from highlighting or previewing from
                    // the finished gesture.
                    downX = 0;
                    downY = 0;
                    moveX = 0;
                    moveY = 0;
                    invalidate();
                } else {
                    // Tap branch: the first rectangle containing the press point wins, and break
                    // stops the scan there.
                    for (RectF rect : rects) {
                        if (downX >= rect.left) {
                            if (downY >= rect.top) {
                                if (downX <= rect.right) {
                                    if (downY <= rect.bottom) {
                                        selected = true;
                                        Logger.error("CHAI", "点击-1->" + downX + "|" + downY);
                                        Logger.error("CHAI", "点击--->" + rect.left + "|" + rect.top + "|" + rect.right + "|" + rect.bottom);

                                        if (listener != null) {
                                            listener.onPointSelected(downX, downY);
                                        }
                                        invalidate();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        // Consumes every event, so MOVE and UP keep arriving after DOWN.
        return true;
    }

    public void setAddSentenceListener(AddSentenceListener addSentenceListener) {
        this.listener = addSentenceListener;
    }

    /**
     * Highlights, on the next draw, the stored rectangle that contains the last press point.
     */
    public void setClicked(boolean clicked) {
        selected = true;
        invalidate();
    }

    /**
     * Copies the list's RectF references into rects, so the caller's rectangle objects are shared;
     * null just empties it.
     */
    public void setRectFList(List<RectF> rectList) {
        if (rectList == null) {
            rects.clear();
        } else {
            rects.clear();
            rects.addAll(rectList);
        }

        invalidate();

    }

    /**
     * Callbacks for a committed drag and for a tap inside an existing rectangle.
     */
    public interface AddSentenceListener {
        void onSentenceAdded(RectF rect);

        void onPointSelected(float x, float y);
    }

    /**
     * A RectF that also carries a MakeBookSentenceModel in a public field.
     */
    public static class MyRectF extends RectF {
        public MakeBookSentenceModel model;
    }
}
