/*
 * Stand-in for SmartRefreshLayout 1.1.x ClassicsFooter (not served by any registry): a row with a
 * progress spinner and a title that says whether to pull, that it is loading, or that there is no
 * more data. Only the members the app calls.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {
    protected final TextView mTitleText;
    protected final ProgressBar mProgressView;
    private boolean mNoMoreData;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mProgressView = new ProgressBar(context);
        mTitleText = new TextView(context);
        mTitleText.setText("上拉加载更多");
        addView(mProgressView);
        addView(mTitleText);
        setDrawableSize(20);
    }

    /** Title text size in sp. */
    public ClassicsFooter setTextSizeTitle(float size) {
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public ClassicsFooter setAccentColor(@ColorInt int accentColor) {
        mTitleText.setTextColor(accentColor);
        return this;
    }

    /** Spinner size in dp. */
    public ClassicsFooter setDrawableSize(float size) {
        int px = Math.round(size * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(px, px);
        lp.rightMargin = px / 2;
        mProgressView.setLayoutParams(lp);
        return this;
    }

    /** Shows the loading text while visible (i.e. loading), unless there is no more data. */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && !mNoMoreData) {
            mTitleText.setText(visibility == VISIBLE ? "正在加载..." : "上拉加载更多");
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        mProgressView.setVisibility(noMoreData ? GONE : VISIBLE);
        mTitleText.setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
        return true;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /** Second colour (if any) becomes the text colour, the first the background. */
    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            setAccentColor(colors[1]);
        }
    }
}
