/*
 * Draws group headers for a RecyclerView whose items implement SuspensionItem; an item starts a
 * group when it is first in the list or its tag differs from the previous item's. getItemOffsets
 * reserves suspensionHeight pixels above each group start, onDraw paints the tag into that gap,
 * and onDrawOver pins the first visible item's header to the top, pushing it up as the next group
 * arrives. Adapter positions are shifted by headerCount so they index into items.
 */
package com.calneria.nordarix.widget.itemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    /**
     * 标题的高度
     */
    private int suspensionHeight;
    /***
     * 标题的字体的大小
     */
    private static int textSize;
    /**
     * 标题的字体颜色，背景色
     */
    private int backgroundColor = Color.parseColor("#FFFFFFFF"), textColor = Color.parseColor("#FF000000")
            , placeholderColor = Color.parseColor("#FFd8d8d8");
    /**
     * When non-zero, drawSuspension centres each tag inside this width by rewriting
     * textLeftOffset.
     */
    private int suspensionWidth;

    //标题的内容的左边距
    private int textLeftOffset = 0;
    /**
     * Shared by every drawing path; its colour is switched between background and text before each
     * draw.
     */
    private final Paint paint;
    private final Rect textBounds;
    /**
     * Starts as an empty list, so nothing is offset or drawn until items are supplied.
     */
    private List<? extends SuspensionItem> items = Collections.emptyList();
    private final LayoutInflater inflater;
    /***
     *  当Recyclerview有Header的时候，此Count指定header
     */
    private int headerCount = 0;

    /**
     * @param context Activity
     */
    public SuspensionDecoration(Context context) {
        this.paint = new Paint();
        this.textBounds = new Rect();
        // Both constructors use a 30dp header height and 14sp text, converted to pixels with the
        // context's display metrics.
        this.suspensionHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, context.getResources().getDisplayMetrics());
        // textSize is static, so each construction overwrites it for all instances, while
        // setTextSize changes only this instance's paint.
        this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 构造
     *
     * @param context context上下文context
     * @param items   List .
     */

    public SuspensionDecoration(Context context, List<? extends SuspensionItem> items) {
        this.items = items;
        this.paint = new Paint();
        this.textBounds = new Rect();
        this.suspensionHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, context.getResources().getDisplayMetrics());
        this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        this.inflater = LayoutInflater.from(context);
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public SuspensionDecoration setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }
    public SuspensionDecoration setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }
    public SuspensionDecoration setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
        return this;
    }
    public SuspensionDecoration setSuspensionWidth(int suspensionWidth) {
        this.suspensionWidth = suspensionWidth;
        return this;
    }
    public SuspensionDecoration setTextSize(int textSize) {
        this.paint.setTextSize(textSize);
        return this;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Subtracting headerCount maps the adapter position to an index in items. Adapter headers
        // get a negative index and are skipped by the guard below.
        int position = layoutParams.getViewLayoutPosition() - getHeaderCount();
        if (items == null || items.isEmpty() || position > items.size() - 1 || position <= -1) {
            return;
        }
        SuspensionItem item = items.get(position);
        if (!item.isShowSuspension()) {
            return;
        }
        // Position 0 always opens a group and gets the gap whatever its tag. Later items get it
        // only when their non-null tag differs from the previous item's, e.g. tags A, A, B reserve
        // space above indexes 0 and 2.
        if (position == 0) {
            outRect.set(0, suspensionHeight, 0, 0);
        } else {
            if (item.getSuspensionTag() != null) {
                if (!item.getSuspensionTag().equals(items.get(position - 1).getSuspensionTag())) {
                    outRect.set(0, suspensionHeight, 0, 0);
                }
            }
        }



    }

    public SuspensionDecoration setTextLeftOffset(int textLeftOffset) {
        this.textLeftOffset = textLeftOffset;
        return this;
    }

    /**
     * Stores the reference only; offsets and headers change the next time RecyclerView lays out or
     * draws.
     */
    public SuspensionDecoration setItems(List<? extends SuspensionItem> items) {
        this.items = items;
        return this;
    }

    public SuspensionDecoration setSuspensionHeight(int suspensionHeight) {
        this.suspensionHeight = suspensionHeight;
        return this;
    }

    /**
     * 绘制各分组的悬浮标题
     *
     * @param c
     * @param parent
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Headers span the parent's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int position = params.getViewLayoutPosition() - getHeaderCount();
            if (items == null || items.isEmpty() || position > items.size() - 1 || position < 0) {
                continue;
            }
            if (items.get(position).isShowSuspension()) {
                // Mirrors getItemOffsets, except that a null tag is never drawn. The null check
                // comes first, so position 0 with a null tag never reaches items.get(position -
                // 1).
                if (position == 0 && items.get(position).getSuspensionTag() != null) {
                    drawSuspension(c, left, right, child, params, position);
                } else {
                    if (items.get(position).getSuspensionTag() != null && !items.get(position).getSuspensionTag().equals(items.get(position - 1).getSuspensionTag())) {
                        drawSuspension(c, left, right, child, params, position);
                    }
                }
            }
        }
    }

    private void drawSuspension(Canvas c, int left, int right, View child,
                                RecyclerView.LayoutParams params, int position) {
        paint.setColor(backgroundColor);
        // The header fills the gap reserved by getItemOffsets, ending at the edge of the child's
        // top margin.
        c.drawRect(left, child.getTop() - params.topMargin - suspensionHeight, right, child.getTop() - params.topMargin, paint);
        paint.setColor(textColor);
        paint.getTextBounds(items.get(position).getSuspensionTag(), 0, items.get(position).getSuspensionTag().length(), textBounds);
        String indexStr = items.get(position).getSuspensionTag();

        // Centres the tag in suspensionWidth, e.g. width 100 and a 40-wide tag give an offset of
        // 30, and a wider tag is clamped to 0. The result is kept in the field, so onDrawOver uses
        // it too.
        if (suspensionWidth != 0) {
            Rect rect = new Rect();
            paint.getTextBounds(indexStr, 0, indexStr.length(), rect);
            int offset = rect.width();
            this.textLeftOffset = (suspensionWidth - offset) / 2;
            if (textLeftOffset < 0) {
                textLeftOffset = 0;
            }
        }
        // The baseline sits half the gap minus half the text height above the header's bottom.
        // With a 90px header and 30px-high text it lands 30px above the bottom, roughly centring
        // the glyphs.
        c.drawText(indexStr, child.getPaddingLeft() + textLeftOffset
                , child.getTop() - params.topMargin - (suspensionHeight / 2 - textBounds.height() / 2), paint);

    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int firstItemPosition = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition() - getHeaderCount();
        if (items == null || items.isEmpty() || firstItemPosition > items.size() - 1 || firstItemPosition < 0) {
            return;
        }

        if (!items.get(firstItemPosition).isShowSuspension()) {
            return;
        }
        String tag = items.get(firstItemPosition).getSuspensionTag();
        if (tag == null) {
            return;
        }
        // Requires a LinearLayoutManager; adding headerCount back turns the data index into the
        // adapter position for the view lookup.
        View child = parent.findViewHolderForLayoutPosition(getHeaderCount() + firstItemPosition).itemView;


        boolean pushedUp = false;
        if ((firstItemPosition + 1) < items.size()) {
            // When the next item starts another group and the first visible child's bottom has
            // risen above the header height, the pinned header shifts up so its bottom follows
            // that child. A bottom of 40 with a 90px header gives a translation of -50.
            if (tag != null && !tag.equals(items.get(firstItemPosition + 1).getSuspensionTag()) && (child.getHeight() + child.getTop()) < suspensionHeight) {
                c.save();
                pushedUp = true;
                c.translate(0, child.getHeight() + child.getTop() - suspensionHeight);
            }
        }
        paint.setColor(backgroundColor);
        // Drawn over the children, just below the parent's top padding, so it stays fixed while
        // the list scrolls.
        c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getRight() - parent.getPaddingRight(), parent.getPaddingTop() + suspensionHeight, paint);
        paint.setColor(textColor);
        paint.getTextBounds(tag, 0, tag.length(), textBounds);
        c.drawText(tag, (child.getPaddingLeft() + textLeftOffset), parent.getPaddingTop() + suspensionHeight - (suspensionHeight / 2 - textBounds.height() / 2), paint);
        // The canvas is restored only when it was saved for the push-up.
        if (pushedUp)
            c.restore();//恢复画布到之前保存的状态

    }
}
