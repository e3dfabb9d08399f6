/*
 * Builds its whole view in code: a vertical box with a 24 dp icon over an 11 sp label, centred in
 * the frame, with an 8 dp dot on top that stays hidden until showRedDot(true). init fills in the
 * icon, label, fragment class and tag. The fragment itself stays null until setFragment stores it.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calneria.nordarix.R;

/**
 * One tab of the bottom bar: icon over label, a red dot for news, and the tab's fragment class,
 * tag and (once made) fragment. Selecting it selects the icon and label too.
 */
public class NavigationButton extends FrameLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final android.view.View dotView;
    /**
     * The fragment made for this tab, kept here once created; it is null until setFragment is
     * called.
     */
    private Fragment fragment;
    /**
     * The fragment class for this tab, as given to init.
     */
    private Class<?> clx;
    private String tag;

    public NavigationButton(Context context) {
        this(context, null);
    }

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        box.addView(iconView, new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // The label colour follows the selected state: color_theme when selected, colorText99
        // otherwise. The empty state set must come last, because the first matching set wins.
        titleView.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{ContextCompat.getColor(context, R.color.color_theme),
                        ContextCompat.getColor(context, R.color.colorText99)}));
        box.addView(titleView);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        dotView = new android.view.View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFFF3B30);
        dotView.setBackground(dot);
        LayoutParams dotLp = new LayoutParams((int) (8 * dp), (int) (8 * dp), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The dot starts at the top centre and is moved 14 dp right and 4 dp down, so it sits over
        // the right edge of the 24 dp icon.
        dotLp.leftMargin = (int) (14 * dp);
        dotLp.topMargin = (int) (4 * dp);
        dotView.setVisibility(GONE);
        addView(dotView, dotLp);
        setClickable(true);
    }

    public void init(int iconRes, int titleRes, Class<?> clx, String tag) {
        iconView.setImageResource(iconRes);
        titleView.setText(titleRes);
        this.clx = clx;
        this.tag = tag;
    }

    public void showRedDot(boolean show) {
        dotView.setVisibility(show ? VISIBLE : GONE);
    }

    public Class<?> getClx() {
        return clx;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Overrides View.getTag() to return the string from init instead of the view tag. setTag does
     * not change it, and it is null before init.
     */
    @Override
    public String getTag() {
        return tag;
    }
}
