/*
 * Frame layout that switches between a content view and empty, loading and error state views
 * inside one container. Each state view is inflated on first show, hidden, added as a child and
 * cached in layoutViews under its layout resource id; the content is cached under its view id.
 * showLayout hides every cached view and shows the requested one. Styling read from attributes is
 * applied when the empty or error view is inflated. The setters store a value for later inflation
 * and also patch a view that is already inflated. It can be declared in XML around one child, or
 * wrapped around an existing view with the static helpers.
 */
package com.calneria.nordarix.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.calneria.nordarix.R;

import java.util.HashMap;
import java.util.Map;

/**
* @Description: 空布局管理类
 */ 
public class EmptyLayout extends FrameLayout {
    LayoutInflater inflater;
    int emptyImageRes;
    CharSequence emptyText;
    int errorImageRes;
    CharSequence errorText;
    CharSequence retryText;
    int textColor;
    int textSize;
    int retryTextColor;
    int retryTextSize;
    Drawable retryBackground;
    OnViewInflateListener emptyInflateListener;
    OnViewInflateListener errorInflateListener;
    View.OnClickListener retryListener;
    /**
     * Retry clicks go through this fixed listener, so setRetryListener takes effect even after the
     * error view was inflated.
     */
    View.OnClickListener internalRetryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (retryListener != null) {
                retryListener.onClick(v);
            }
        }
    };
    /**
     * Layout resource ids for the three state views plus the content view's own id; together they
     * key layoutViews.
     */
    int emptyLayoutId = -1;
    int loadingLayoutId = -1;
    int errorLayoutId = -1;
    int contentLayoutId = -1;
    Map<Integer, View> layoutViews = new HashMap<>();

    public EmptyLayout(Context context) {
        this(context, null, R.attr.styleEmptyLayout);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.styleEmptyLayout);
    }

    public EmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        // Attributes are read by styleable index with the given default style attribute and a
        // fallback style. Absent images stay -1, which means the inflated layout keeps its own
        // image, and absent state layouts fall back to bundled layouts.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyLayout, defStyleAttr, R.style.EmptyLayout_Style);
        emptyImageRes = a.getResourceId(3, -1);
        emptyText = a.getString(5);
        errorImageRes = a.getResourceId(6, -1);
        errorText = a.getString(8);
        retryText = a.getString(10);
        textColor = a.getColor(11, 0xff999999);
        textSize = a.getDimensionPixelSize(12, dpToPx(16));
        retryTextColor = a.getColor(1, 0xffffffff);
        retryTextSize = a.getDimensionPixelSize(2, dpToPx(16));
        retryBackground = a.getDrawable(0);
        emptyLayoutId = a.getResourceId(4, R.layout._loading_layout_empty);
        loadingLayoutId = a.getResourceId(9, R.layout._loading_layout_loading);
        errorLayoutId = a.getResourceId(7, R.layout._loading_layout_error);
        a.recycle();
    }

    public static EmptyLayout bindActivity(Activity activity) {
        // Wraps the first child of the activity's content frame, which is the root of the view
        // passed to setContentView.
        return wrapView(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    public static EmptyLayout wrapView(View view) {
        if (view == null) throw new RuntimeException("content view can not be null");
        // The view must already have a parent. The wrapper takes the view's slot and layout params
        // in that parent, then holds the view as its content; for example, a view at index 1 of a
        // LinearLayout is replaced at index 1 by the wrapper with the same params.
        ViewGroup parent = (ViewGroup) view.getParent();
        ViewGroup.LayoutParams lps = view.getLayoutParams();
        int index = parent.indexOfChild(view);
        parent.removeView(view);
        EmptyLayout layout = new EmptyLayout(view.getContext());
        parent.addView(layout, index, lps);
        layout.addView(view);
        layout.setContentView(view);
        return layout;
    }

    public static EmptyLayout wrapFragment(Fragment fragment) {
        View view = fragment.getView();
        // fragment.getView() is null before the fragment's view is created, and wrapView rejects
        // null with a RuntimeException.
        return wrapView(view);
    }

    private void setContentView(View contentView) {
        // A view without an id is keyed by View.NO_ID, which is -1.
        contentLayoutId = contentView.getId();
        layoutViews.put(contentLayoutId, contentView);
    }

    private void setImageResourceInView(int layoutId, int viewId, int res) {
        // Does nothing until the state view is inflated; the stored field covers later inflation.
        if (layoutViews.containsKey(layoutId)) {
            ImageView imageView = layoutViews.get(layoutId).findViewById(viewId);
            if (imageView != null) {
                imageView.setImageResource(res);
            }
        }
    }

    private void setTextInView(int layoutId, int viewId, CharSequence text) {
        if (layoutViews.containsKey(layoutId)) {
            TextView textView = layoutViews.get(layoutId).findViewById(viewId);
            if (textView != null) {
                textView.setText(text);
            }
        }
    }

    private View getOrInflateView(int layoutId) {
        if (layoutViews.containsKey(layoutId)) {
            return layoutViews.get(layoutId);
        } else {
            // Inflating with this as parent, but not attached, gives the view layout params for
            // this frame before it is added. It starts hidden so that showLayout decides what is
            // visible.
            View view = inflater.inflate(layoutId, this, false);
            view.setVisibility(GONE);
            addView(view);
            layoutViews.put(layoutId, view);

            // Only the empty and error layouts are styled; the loading layout is shown as
            // inflated. Listeners run after the styling, so they can override it.
            if (layoutId == emptyLayoutId) {
                ImageView imageView = view.findViewById(R.id.empty_image);
                if (imageView != null && emptyImageRes != -1) {
                    imageView.setImageResource(emptyImageRes);
                }

                TextView textView = view.findViewById(R.id.empty_text);
                if (textView != null) {
                    textView.setText(emptyText);
                    textView.setTextColor(textColor);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                }

                if (emptyInflateListener != null) {
                    emptyInflateListener.onViewInflate(view);
                }
            } else if (layoutId == errorLayoutId) {
                ImageView imageView = view.findViewById(R.id.error_image);
                if (imageView != null && errorImageRes != -1) {
                    imageView.setImageResource(errorImageRes);
                }

                TextView textView = view.findViewById(R.id.error_text);
                if (textView != null) {
                    textView.setText(errorText);
                    textView.setTextColor(textColor);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                }

                TextView retryButton = view.findViewById(R.id.retry_button);
                if (retryButton != null) {
                    retryButton.setText(retryText);
                    retryButton.setTextColor(retryTextColor);
                    retryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, retryTextSize);
                    retryButton.setBackground(retryBackground);
                    retryButton.setOnClickListener(internalRetryClick);
                }

                if (errorInflateListener != null) {
                    errorInflateListener.onViewInflate(view);
                }
            }

            return view;
        }
    }

    /**
     * Drops the cached view so the next show inflates the current layout id again.
     */
    private void removeLayout(int layoutId) {
        if (layoutViews.containsKey(layoutId)) {
            View view = layoutViews.remove(layoutId);
            removeView(view);
        }
    }

    private void showLayout(int layoutId) {
        // Hides every cached view first so at most one state is visible, then inflates the target
        // if needed.
        for (View view : layoutViews.values()) view.setVisibility(GONE);
        View view = getOrInflateView(layoutId);
        view.setVisibility(VISIBLE);
    }

    int dpToPx(float dps) {
        // Truncates rather than rounds: 16 dp at density 2.625 gives 42.
        return (int) (getResources().getDisplayMetrics().density * dps);
    }

    public void showEmpty() {
        showLayout(emptyLayoutId);
    }

    public void showError() {
        showLayout(errorLayoutId);
    }

    public void showLoading() {
        showLayout(loadingLayoutId);
    }

    public void showContent() {
        showLayout(contentLayoutId);
    }

    public EmptyLayout setEmptyLayoutId(@LayoutRes int emptyLayoutId) {
        // Changing the id discards any view inflated from the old layout; the new layout inflates
        // on the next showEmpty.
        if (this.emptyLayoutId != emptyLayoutId) {
            removeLayout(this.emptyLayoutId);
            this.emptyLayoutId = emptyLayoutId;
        }
        return this;
    }

    public EmptyLayout setEmptyImage(@DrawableRes int imageRes) {
        this.emptyImageRes = imageRes;
        setImageResourceInView(emptyLayoutId, R.id.empty_image, imageRes);
        return this;
    }

    public EmptyLayout setEmptyText(String text) {
        this.emptyText = text;
        setTextInView(emptyLayoutId, R.id.empty_text, text);
        return this;
    }

    public EmptyLayout setErrorImage(@DrawableRes int imageRes) {
        this.errorImageRes = imageRes;
        setImageResourceInView(this.errorLayoutId, R.id.error_image, imageRes);
        return this;
    }

    public EmptyLayout setErrorText(String text) {
        this.errorText = text;
        setTextInView(this.errorLayoutId, R.id.error_text, text);
        return this;
    }

    public EmptyLayout setLoadingLayoutId(@LayoutRes int loadingLayoutId) {
        if (this.loadingLayoutId != loadingLayoutId) {
            removeLayout(this.loadingLayoutId);
            this.loadingLayoutId = loadingLayoutId;
        }
        return this;
    }

    public EmptyLayout setEmptyInflateListener(OnViewInflateListener emptyInflateListener) {
        this.emptyInflateListener = emptyInflateListener;
        // If the view already exists, the listener runs on it at once; otherwise it runs at
        // inflation.
        if (emptyInflateListener != null && layoutViews.containsKey(this.emptyLayoutId)) {
            emptyInflateListener.onViewInflate(layoutViews.get(this.emptyLayoutId));
        }
        return this;
    }

    public EmptyLayout setErrorInflateListener(OnViewInflateListener errorInflateListener) {
        this.errorInflateListener = errorInflateListener;
        if (errorInflateListener != null && layoutViews.containsKey(this.errorLayoutId)) {
            errorInflateListener.onViewInflate(layoutViews.get(this.errorLayoutId));
        }
        return this;
    }

    public EmptyLayout setRetryListener(OnClickListener retryListener) {
        this.retryListener = retryListener;
        return this;
    }

    public EmptyLayout setRetryText(String text) {
        this.retryText = text;
        // The retry button lives in the error layout, so its text is patched there.
        setTextInView(this.errorLayoutId, R.id.retry_button, text);
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // From XML, the first child becomes the content and any extra children are removed. The
        // loading state is then shown, so callers must call showContent once data is ready.
        if (getChildCount() == 0) return;
        if (getChildCount() > 1) removeViews(1, getChildCount() - 1);
        setContentView(getChildAt(0));
        this.showLoading();
    }

    public interface OnViewInflateListener {
        void onViewInflate(View inflatedView);
    }
}
