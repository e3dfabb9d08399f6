/*
 * Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh, not served by any registry):
 * a ViewGroup that lays its content child out full size, with a header beneath its top and a footer
 * beneath its bottom. Pulling the content down (when it cannot scroll up) past the header height
 * starts a refresh, pulling it up at its end starts loading more (also started when the content is
 * scrolled to its end, with auto load more on); the listeners are told and finishRefresh /
 * finishLoadMore put the content back. Keeps the "no more data" state, shown by the footer.
 * Only the members the app calls.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private View mContent;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private int[] mPrimaryColors;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private boolean mEnableAutoLoadMore = true;
    private boolean mEnableOverScrollBounce = true;
    private boolean mFooterFollowWhenNoMoreData = false;
    private boolean mNoMoreData = false;
    private int mState = IDLE;
    private final int mTouchSlop;
    private final int mDefaultSize;
    private float mDownY;
    private boolean mDragging;

    private final ViewTreeObserver.OnScrollChangedListener mScrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (mEnableAutoLoadMore && mState == IDLE && canLoadMore() && mContent != null
                    && canScroll(mContent, -1) && !canScroll(mContent, 1)) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultSize = Math.round(60 * context.getResources().getDisplayMetrics().density);
        setClipChildren(true);
    }

    public static void setDefaultRefreshHeaderCreator(@NonNull DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(@NonNull DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    // ---- parts ----

    private void findParts() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                mHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter) {
                mFooter = (RefreshFooter) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        if (mHeader == null && sHeaderCreator != null) {
            mHeader = sHeaderCreator.createRefreshHeader(getContext(), this);
            addPart(mHeader.getView(), 100);
        }
        if (mFooter == null && sFooterCreator != null) {
            mFooter = sFooterCreator.createRefreshFooter(getContext(), this);
            addPart(mFooter.getView(), 60);
        }
        if (mHeader != null && mPrimaryColors != null) {
            mHeader.setPrimaryColors(mPrimaryColors);
        }
        if (mFooter != null) {
            mFooter.setNoMoreData(mNoMoreData);
        }
        applyOffset(offsetOfState());
    }

    private void addPart(View view, int heightDp) {
        if (view.getParent() == this) {
            return;
        }
        int height = Math.round(heightDp * getResources().getDisplayMetrics().density);
        // added first so the content draws over it and reveals it only when moved aside
        addView(view, 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findParts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findParts();
        getViewTreeObserver().addOnScrollChangedListener(mScrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollWatcher);
        super.onDetachedFromWindow();
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mContent == null && getChildCount() > 0) {
            findParts();
        }
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            if (child == mContent) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                height = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cl = left + lp.leftMargin;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (mFooter != null && child == mFooter.getView()) {
                child.layout(cl, bottom - h, cl + w, bottom);
            } else {
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + w, ct + h);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    private int headerHeight() {
        return mHeader != null && mHeader.getView().getHeight() > 0 ? mHeader.getView().getHeight() : mDefaultSize;
    }

    private int footerHeight() {
        return mFooter != null && mFooter.getView().getHeight() > 0 ? mFooter.getView().getHeight() : mDefaultSize;
    }

    private int offsetOfState() {
        return mState == REFRESHING ? headerHeight() : mState == LOADING ? -footerHeight() : 0;
    }

    private void applyOffset(float offset) {
        if (mContent != null) {
            mContent.setTranslationY(offset);
        }
        if (mHeader != null) {
            mHeader.getView().setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        if (mFooter != null) {
            mFooter.getView().setVisibility(offset < 0 && mEnableLoadMore ? VISIBLE : INVISIBLE);
        }
    }

    // ---- pulling ----

    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && !mNoMoreData;
    }

    private boolean startsPull(float dy) {
        if (mState != IDLE || mContent == null) {
            return false;
        }
        if (dy > mTouchSlop) {
            return mEnableRefresh && !canScroll(mContent, -1);
        }
        if (dy < -mTouchSlop) {
            return (mEnableLoadMore || mEnableOverScrollBounce) && !canScroll(mContent, 1);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsPull(ev.getY() - mDownY)) {
                    mDragging = true;
                }
                break;
            default:
                mDragging = false;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return mEnableRefresh || mEnableLoadMore;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsPull(dy)) {
                    mDragging = true;
                }
                if (mDragging) {
                    float offset = dy / 2;
                    offset = offset > 0 ? Math.min(offset, headerHeight() * 2) : Math.max(offset, -footerHeight() * 2);
                    applyOffset(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    float offset = dy / 2;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= headerHeight() && mEnableRefresh) {
                        startRefresh();
                    } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset <= -footerHeight() && canLoadMore()) {
                        startLoadMore();
                    } else {
                        applyOffset(offsetOfState());
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        mState = REFRESHING;
        applyOffset(headerHeight());
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        mState = LOADING;
        applyOffset(-footerHeight());
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    // ---- RefreshLayout ----

    @Override
    public SmartRefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        mPrimaryColors = colors;
        if (mHeader != null) {
            mHeader.setPrimaryColors(colors);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    /** Kept for the app's calls; this stand-in shows the "no more data" footer only while pulling up. */
    @Override
    public SmartRefreshLayout setEnableFooterFollowWhenNoMoreData(boolean enabled) {
        mFooterFollowWhenNoMoreData = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Setting a listener turns loading more on unless setEnableLoadMore was called. */
    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    /** Starts a refresh (on the next frame) as if pulled; false when refreshing is off or busy. */
    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mState != IDLE) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == IDLE) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        if (mState == REFRESHING) {
            mState = IDLE;
            applyOffset(0);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        if (mState == LOADING) {
            mState = IDLE;
            applyOffset(0);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        setNoMoreData(true);
        return this;
    }

    @Override
    public SmartRefreshLayout resetNoMoreData() {
        setNoMoreData(false);
        return this;
    }

    private void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null) {
            mFooter.setNoMoreData(noMoreData);
        }
    }
}
