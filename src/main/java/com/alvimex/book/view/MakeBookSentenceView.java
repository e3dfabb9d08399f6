/*
 * Draws sentence rectangles over the image and lets the user add, select and resize them by touch.
 * A down-right drag over 50 px on both axes adds a rect. A tap selects the rect under it. A touch
 * near a corner of the selected rect moves that corner. onTouchEvent records points and flags, and
 * onDraw reads those same fields to decide what to paint. Results go out through SentenceListener,
 * and setRectFList replaces the whole list.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.alvimex.book.utils.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class MakeBookSentenceView extends FillWidthImageView {

    /**
     * downX/downY hold the last ACTION_DOWN point. Zero in any of the four coordinates means
     * "unset", so the preview and the new-rect check need all four to be positive.
     */
    private float downX = 0.0f;  //屏幕坐标
    private float downY = 0.0f;  //屏幕坐标
    private float currentX = 0.0f; //屏幕坐标
    private float currentY = 0.0f; //屏幕坐标
    /**
     * New rects are appended on ACTION_UP, and setRectFList replaces the contents wholesale.
     */
    private List<RectF2> rects = new ArrayList<>(); //手机屏幕坐标
    /**
     * One Paint is shared by every draw call, and its colour, style and path effect are reset per
     * rect in onDraw.
     */
    private Paint paint = new Paint();
    private Paint highlightPaint;
    private boolean drawing;
    /**
     * One-shot flag: set by a tap or by setClicked, and cleared by the next non-editing onDraw
     * once it has drawn handles.
     */
    private boolean highlighted;
    /**
     * True only while the current gesture began within 50 px of a corner of the selected rect. It
     * decides whether onDraw shows selection handles and whether ACTION_UP commits a resize or a
     * new rect.
     */
    private boolean editing;
    private DashPathEffect dashEffect;
    private SentenceListener listener;
    /**
     * The element of rects picked by the last tap, so corner drags change that list entry in
     * place.
     */
    private RectF2 selectedRect;
    /**
     * Set on ACTION_DOWN to mark which corner or corners follow the finger on ACTION_MOVE.
     */
    private boolean dragBottomRight;
    private boolean dragTopLeft;
    private int pendingIndex;
    private int pendingCount;

    public MakeBookSentenceView(Context context) {
        this(context, null);
    }

    public MakeBookSentenceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MakeBookSentenceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.parseColor("#1677FF"));
        dashEffect = new DashPathEffect(new float[]{10, 10}, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In editing mode every rect is outlined, and any rect whose sentenceId matches the
        // selection also gets filled circles at its top-left and bottom-right corners.
        if (editing) {
            if (rects != null && !rects.isEmpty()) {
                for (RectF2 rect : rects) {
                    if (selectedRect == null) {
                        paint.setPathEffect(null);
                        paint.setColor(Color.RED);
                    } else {
                        // Selection is matched by sentenceId rather than by reference, so any rect
                        // with the same id is drawn with handles.
                        if (rect.sentenceId == selectedRect.sentenceId) {
                            paint.setColor(Color.parseColor("#1677FF"));
                            paint.setStyle(Paint.Style.FILL);
                            paint.setPathEffect(dashEffect);
                            canvas.drawCircle(rect.left, rect.top, 10, paint);
                            canvas.drawCircle(rect.right, rect.bottom, 10, paint);
                        } else {
                            paint.setPathEffect(null);
                            paint.setColor(Color.RED);
                        }
                    }
                    // Style goes back to STROKE after a handle fill so the outline itself is never
                    // filled.
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(rect, paint);
                }
            }
        } else {
            if (rects != null && !rects.isEmpty()) {
                for (RectF2 rect : rects) {
                    // Handles appear only for the rect containing the last down point, and only on
                    // the first draw after highlighted was set, because it is cleared here; a
                    // later redraw outlines that rect in red.
                    if (downX >= rect.left && downY >= rect.top && downX <= rect.right && downY <= rect.bottom) {
                        if (highlighted) {
                            highlighted = false;
                            paint.setColor(Color.parseColor("#1677FF"));
                            paint.setStyle(Paint.Style.FILL);
                            paint.setPathEffect(dashEffect);
                            canvas.drawCircle(rect.left, rect.top, 10, paint);
                            canvas.drawCircle(rect.right, rect.bottom, 10, paint);
                        } else {
                            paint.setPathEffect(null);
                            paint.setColor(Color.RED);
                        }
                    } else {
                        paint.setPathEffect(null);
                        paint.setColor(Color.RED);
                    }
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(rect, paint);
                }
            }
            if (drawing) {
                // The preview rectangle uses the paint as the loop above left it, and is skipped
                // while any coordinate is still the zero sentinel.
                if (downX > 0 && downY > 0 && currentX > 0 && currentY > 0) {
                    canvas.drawRect(downX, downY, currentX, currentY, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates come from MotionEvent.getX/getY relative to this view and are truncated to
        // whole pixels.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.error("SENTENCE", "点击区域---->" + (selectedRect == null ? "null" : new Gson().toJson(selectedRect)));
                editing = false;
                dragTopLeft = false;
                dragBottomRight = false;
                // Corner hit test: a touch within 50 px on both axes of the selected rect's
                // top-left or bottom-right starts a resize and snaps that corner to the touch at
                // once. If the touch is in range of both corners, both flags are set and both
                // corners follow the finger.
                for (RectF2 rect : rects) {
                    if (selectedRect != null && (selectedRect.sentenceId == rect.sentenceId) && (x > rect.left - 50 && x < rect.left + 50) && (y > rect.top - 50 && y < rect.top + 50)) {
                        selectedRect.left = x;
                        selectedRect.top = y;
                        editing = true;
                        dragTopLeft = true;
                    }
                    if (selectedRect != null && (selectedRect.sentenceId == rect.sentenceId) && (x > rect.right - 50 && x < rect.right + 50) && (y > rect.bottom - 50 && y < rect.bottom + 50)) {
                        selectedRect.right = x;
                        selectedRect.bottom = y;
                        editing = true;
                        dragBottomRight = true;
                    }
                }
                // Any other touch starts a new rectangle. currentX/currentY go back to the
                // sentinel so a tap with no move is never taken as a drag.
                if (!editing) {
                    drawing = true;
                    downX = x;
                    downY = y;
                    currentX = 0.0f;
                    currentY = 0.0f;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!editing) {
                    drawing = false;
                    boolean canDrag = false;
                    if (downX > 0 && downY > 0 && currentX > 0 && currentY > 0) {
                        // A rect is kept only for a down-right drag over 50 px on both axes. For
                        // example, (100,100) to (180,170) is 80 by 70 and is added, while
                        // (100,100) to (140,300) is only 40 wide and falls through to the tap
                        // path.
                        if (currentX > downX && currentY > downY && (Math.abs(currentX - downX) > 50) && (Math.abs(currentY - downY) > 50)) {
                            canDrag = true;
                        }
                    }
                    if (canDrag) {
                        RectF2 rect = new RectF2(downX, downY, currentX, currentY);
                        // The current time in milliseconds becomes the id that selection and
                        // handle matching compare.
                        rect.sentenceId = System.currentTimeMillis();
                        rects.add(rect);
                        if (listener != null) {
                            listener.onRectAdded(rect);
                        }
                        // Clearing the points back to the sentinel lets the next gesture start
                        // fresh, and stops onDraw's hit test from matching the new rect.
                        downX = 0.0f;
                        downY = 0.0f;
                        currentX = 0.0f;
                        currentY = 0.0f;
                        invalidate();
                    } else {
                        // Tap path: the first rect in list order containing the down point becomes
                        // the selection, and a tap on empty space leaves it null. downX/downY are
                        // left in place because onDraw uses them to find which rect gets handles.
                        selectedRect = null;
                        for (RectF2 rect : rects) {
                            if ((downX >= rect.left && downY >= rect.top && downX <= rect.right && downY <= rect.bottom)) {
                                highlighted = true;
                                selectedRect = rect;
                                Logger.error("SENTENCE", "点击-1->" + downX + "|" + downY);
                                Logger.error("SENTENCE", "点击--->" + rect.left + "|" + rect.top + "|" + rect.right + "|" + rect.bottom);
                                if (listener != null) {
                                    listener.onPointClicked(downX, downY);
                                }
                                invalidate();
                                break;
                            }
                        }
                    }
                } else {
                    // Corner drags can cross over, so swapping restores left <= right and top <=
                    // bottom before listeners see the rect; for example, left 300 and right 200
                    // become left 200 and right 300.
                    if (selectedRect.top > selectedRect.bottom) {
                        float top = selectedRect.top;
                        selectedRect.top = selectedRect.bottom;
                        selectedRect.bottom = top;
                    }
                    if (selectedRect.left > selectedRect.right) {
                        float left = selectedRect.left;
                        float right = selectedRect.right;
                        selectedRect.right = left;
                        selectedRect.left = right;
                    }

                    if (listener != null) {
                        listener.onRectChanged(selectedRect);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // During a resize the dragged corner follows the finger and the view redraws on
                // every move.
                if (editing) {
                    if (dragTopLeft) {
                        selectedRect.left = x;
                        selectedRect.top = y;
                    }
                    if (dragBottomRight) {
                        selectedRect.right = x;
                        selectedRect.bottom = y;
                    }
                    invalidate();
                } else {
                    currentX = x;
                    currentY = y;
                    // The view redraws only once the drag qualifies as a rect, so the preview
                    // appears only for drags that ACTION_UP would keep.
                    if (currentX > downX && currentY > downY && (Math.abs(currentX - downX) > 50) && (Math.abs(currentY - downY) > 50)) {
                        invalidate();
                    }
                }
                break;
        }
        // Returning true claims the whole gesture, so MOVE and UP events keep arriving here.
        return true;
    }

    public void setAddSentenceListener(SentenceListener listener) {
        this.listener = listener;
    }

    /**
     * Arms the one-shot highlight and redraws, so the rect containing the last down point shows
     * its handles on the next draw.
     */
    public void setClicked(boolean clicked) {
        this.highlighted = true;
        invalidate();
    }

    /**
     * Copies the given elements into the existing list instead of keeping the caller's list, and
     * null just empties it.
     */
    public void setRectFList(List<RectF2> list) {
        if (list == null) {
            rects.clear();
        } else {
            rects.clear();
            rects.addAll(list);
        }
        invalidate();
    }

    /**
     * All callbacks fire from onTouchEvent. onRectAdded runs after a new rect is appended,
     * onRectChanged after a resize is normalised, and onPointClicked receives the down point when
     * a tap selects a rect.
     */
    public interface SentenceListener {
        void onRectAdded(RectF2 rect);

        void onRectChanged(RectF2 rect);

        void onPointClicked(float x, float y);
    }

    /**
     * sentenceId is the identity used for selection and handle matching.
     */
    public static class RectF2 extends RectF {
        public long sentenceId;

        /**
         * Sets the four RectF fields directly, and sentenceId stays 0 until a caller assigns it.
         */
        public RectF2(float left, float top, float right, float bottom) {
            this.left=left;
            this.top=top;
            this.right=right;
            this.bottom=bottom;
        }
    }
}
