/*
 * Sets the status bar's colour and icon shade and lets content reach under the bar, all through
 * the activity's window and the decor view's system UI flags. adjustForStatusBar and its aliases
 * push a view's content down by the bar height and then set the same layout flags as
 * applyTransparentStatusBar, so the padded view is meant to sit at the top of a window that draws
 * under the bar.
 */
package com.alvimex.book.utils.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers. The "padding" family makes a view start below the status bar and lets the
 * window draw under it, so its background fills the status bar area.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // Looked up by name in the framework's own resources, so no Context is needed;
        // getIdentifier returns 0 when the dimension is absent, and the height is then 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // Window.setStatusBarColor takes effect only while translucent status is off and the
        // window draws system bar backgrounds, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    /** Dark status bar icons on a light background (API 23+). */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-bar bit changes; the other system UI flags already on the decor view are
        // kept.
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setStatusBarLightMode(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    public static void setStatusBarMode(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    public static void setLightMode(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    /** Content is laid out under a transparent status bar. */
    public static void applyTransparentStatusBar(Activity activity) {
        setStatusBarColor(activity, Color.TRANSPARENT);
        drawUnderStatusBar(activity);
    }

    public static void setupStatusBar(Activity activity) {
        applyTransparentStatusBar(activity);
    }

    public static void initStatusBar(Activity activity) {
        applyTransparentStatusBar(activity);
    }

    /** Adds the status bar height above the view's content, growing a fixed height with it. */
    public static void adjustForStatusBar(View view) {
        if (view == null) return;
        int height = getStatusBarHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative and left alone, and a wrap-content view grows
        // through the padding anyway. A fixed 144 px bar under a 72 px status bar becomes 216 px.
        // Each call adds the height again.
        if (lp != null && lp.height > 0) {
            lp.height += height;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
        if (view.getContext() instanceof Activity) {
            drawUnderStatusBar((Activity) view.getContext());
        }
    }

    public static void applyStatusBarPadding(View view) {
        adjustForStatusBar(view);
    }

    public static void adjustTitleBar(View view) {
        adjustForStatusBar(view);
    }

    public static void setTitleBarPadding(View view) {
        adjustForStatusBar(view);
    }

    public static void fitStatusBar(View view) {
        adjustForStatusBar(view);
    }

    public static void fitStatusBarHeight(View view) {
        adjustForStatusBar(view);
    }

    private static void drawUnderStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps the
        // insets reported to views steady as the bars show or hide. Existing flags are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
