/*
 * Vertical menu that shows a row of equal-width tabs above a content area; tapping a tab opens
 * that tab's own popup panel over the content behind a dimming mask. The constructor builds the
 * tab bar and the content container. setup then adds one tab per title, the content view, the mask
 * and a popup container whose child i belongs to tab i. onTabClicked and closeMenu keep
 * currentTab, the tab styling and the panel visibility in step, with -1 meaning closed. Both rely
 * on setup having run, since the mask and the popup container are created there.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.nordarix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 下拉菜单
 */

public class DropDownMenu extends LinearLayout {
    private final Context context;
    private final LinearLayout tabBar;
    private final FrameLayout contentContainer;
    private FrameLayout popupContainer;
    private View maskView;
    /**
     * Index of the tab whose panel is showing, or -1 when the menu is closed.
     */
    private int currentTab = -1;
    /**
     * Colors are ARGB ints. The text size default is in pixels, since tabs apply it with
     * COMPLEX_UNIT_PX.
     */
    private int tabUnselectedColor = 0xffcccccc;    private int tabSelectedColor = 0xff890c85;    private int tabTextColor = 0xff111111;    private int maskColor = 0x66ffffff;    private int tabTextSize = 14;
    private int selectedArrowRes;    private int arrowRes;    private float menuHeightRatio = 0.7f;
    private OnTabClickListener tabClickListener;
    public interface OnTabClickListener {
        void onTabClick(String tabName);
    }
    public DropDownMenu(Context context) {
        this(context, null);
    }
    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        // Each value is read by styleable index, with the field's initial value as the default;
        // menuHeightRatio later sizes the popup area in setup.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenu);
        a.getColor(9, 0xffcccccc);
        tabUnselectedColor = a.getColor(0, tabUnselectedColor);
        tabSelectedColor = a.getColor(7, tabSelectedColor);
        tabTextColor = a.getColor(8, tabTextColor);
        int tabBackgroundColor = a.getColor(2, 0xffffffff);
        maskColor = a.getColor(1, maskColor);
        tabTextSize = a.getDimensionPixelSize(5, tabTextSize);
        selectedArrowRes = a.getResourceId(4, selectedArrowRes);
        arrowRes = a.getResourceId(6, arrowRes);
        menuHeightRatio = a.getFloat(3, menuHeightRatio);
        a.recycle();
        tabBar = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setBackgroundColor(tabBackgroundColor);
        tabBar.setLayoutParams(params);
        // The tab bar is child 0 and the content container child 1, so the tabs stay above the
        // content.
        addView(tabBar, 0);
        contentContainer = new FrameLayout(context);
        contentContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(contentContainer, 1);
    }    private void addTab(@NonNull List<String> tabTexts, final int i) {
        final TextView tab = new TextView(getContext());
        tab.setSingleLine();
        tab.setEllipsize(TextUtils.TruncateAt.END);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        // Zero width with weight 1 gives every tab an equal share of the bar's width.
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        tab.setTextColor(tabTextColor);
        tab.getPaint().setFakeBoldText(true);
        // The arrow comes from the resource read from the layout and sits to the right of the
        // text.
        tab.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(arrowRes), null);
        tab.setText(tabTexts.get(i));
        tab.setPadding(dpToPx(5), dpToPx(10), dpToPx(5), dpToPx(10));
        //表格点击事件
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Internal state changes first, so the listener sees the menu already opened or
                // closed. It receives the tab's current text, which setTabText may have changed.
                onTabClicked(tab);
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(tab.getText().toString());
                }
            }
        });
        tabBar.addView(tab);
    }    private void onTabClicked(View tab) {
        // Walks every tab: the clicked one toggles, and all others get the normal style and have
        // their panels hidden. Clicking tab 2 while tab 0 is open shows panel 2, hides panel 0 and
        // keeps the container and mask up without replaying their animations.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            if (tab == tabBar.getChildAt(i)) {
                // Clicking the open tab again closes the whole menu.
                if (currentTab == i) {
                    //关闭并改变点击表格样式
                    closeMenu();
                } else {
                    // Only opening from the closed state shows the container and the mask with
                    // their enter animations.
                    if (currentTab == -1) {
                        popupContainer.setVisibility(VISIBLE);
                        popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_in));
                        maskView.setVisibility(VISIBLE);
                        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
                        popupContainer.getChildAt(i).setVisibility(VISIBLE);
                    } else {
                        popupContainer.getChildAt(i).setVisibility(VISIBLE);
                    }
                    currentTab = i;
                    //改变当前表格样式
                    ((TextView) tabBar.getChildAt(i)).setTextColor(tabSelectedColor);
                    ((TextView) tabBar.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(selectedArrowRes), null);
                }
            } else {
                //重置  
                ((TextView) tabBar.getChildAt(i)).setTextColor(tabTextColor);
                ((TextView) tabBar.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(arrowRes), null);
                popupContainer.getChildAt(i).setVisibility(GONE);
            }
        }
    }
    /**
     * 设置当前菜单的按钮文字
     */
    public void setTabText(String text) {
        // Changes only the open tab; with the menu closed nothing happens.
        if (currentTab != -1) {
            ((TextView) tabBar.getChildAt(currentTab)).setText(text);
        }
    }
    /**
     * 设置菜单是否可用
     */
    public void setTabClickable(boolean clickable) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setClickable(clickable);
        }
    }
    /**
     * 关闭菜单
     */
    public void closeMenu() {
        // Resets the open tab's style, hides the container and the mask with exit animations, and
        // marks the menu closed.
        if (currentTab != -1) {
            ((TextView) tabBar.getChildAt(currentTab)).setTextColor(tabTextColor);
            ((TextView) tabBar.getChildAt(currentTab)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(arrowRes), null);
            popupContainer.setVisibility(GONE);
            popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_out));
            maskView.setVisibility(GONE);
            maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_out));
            currentTab = -1;
        }
    }

    /**
     * dp转px    */
    public int dpToPx(float value) {
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Rounds to the nearest pixel by adding 0.5 before truncating: 5 dp at density 2.75 is
        // 13.75, giving 14.
        return (int) (android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, value, metrics) + 0.5);
    }
    /**
     * menu状态标识  
     */
    public boolean isOpen() {
        return currentTab != -1;
    }
    /**
     * 初始化弹出菜单  
     */
    public void setup
            (@NonNull List<String> tabTexts, @NonNull List<View> popupViews, @NonNull View contentView) {
        // Tabs and panels pair by index, so the two lists must be the same length. Otherwise
        // IllegalArgumentException is thrown before anything is added.
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be equal popupViews.size()");
        }
        for (int i = 0; i < tabTexts.size(); i++) {
            addTab(tabTexts, i);
        }
        // Inside the content container the stacking is content at 0, mask at 1 and popup at 2.
        // FrameLayout draws later children on top, so the popup covers the mask and the mask
        // covers the content.
        contentContainer.addView(contentView, 0);
        maskView = new View(getContext());
        maskView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(maskColor);
        // Tapping the dimmed area outside the panel closes the menu.
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        contentContainer.addView(maskView, 1);
        // The mask and the popup start hidden; the first tab click shows them.
        maskView.setVisibility(GONE);
        if (contentContainer.getChildAt(2) != null) {
            contentContainer.removeViewAt(2);
        }
        popupContainer = new FrameLayout(getContext());
        // The popup area is menuHeightRatio of screen height, 0.7 unless the layout sets it. For
        // example, 0.7 on a 2000 px screen gives 1400 px.
        popupContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtil.getScreenHeight() * menuHeightRatio)));
        popupContainer.setVisibility(GONE);
        contentContainer.addView(popupContainer, 2);

        for (int i = 0; i < popupViews.size(); i++) {
            // Panels fill the width and wrap their height, all stacked in the same frame;
            // onTabClicked decides which one is visible.
            popupViews.get(i).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            popupContainer.addView(popupViews.get(i), i);
        }
    }
    /**
     * 按索引设置菜单的按钮文字，注意索引值
     */
    public void setTabTextAt(int index, String text) {
        LogUtils.e("CHAI", "setTabText--------->" + index + " | " + text);
        // Only TextView children count toward the index; -1 or an index past the last tab is
        // ignored.
        if (index != -1 && tabBar != null) {
            int tabLength = tabBar.getChildCount();
            List<TextView> textViews = new ArrayList<>();
            for (int i = 0; i < tabLength; i++) {
                if (tabBar.getChildAt(i) instanceof TextView) {
                    textViews.add((TextView) tabBar.getChildAt(i));
                }
            }
            if(index<textViews.size()){
                textViews.get(index).setText(text);
            }
        }
    }

    public void setOnTabClickLisener(OnTabClickListener lisener) {
        this.tabClickListener = lisener;
    }
}
