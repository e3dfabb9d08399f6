/*
 * Hosts a tabbed pager of study-history lists. The starting tab comes from the launching intent or
 * from saved state. setupTabs builds the fragment and title lists for the current mode and binds a
 * MagicIndicator navigator to the ViewPager, so tab titles and pages stay in step. onCreate must
 * call readIndex before setupTabs, because setupTabs clamps and applies tabIndex. The activity
 * also acts as the listener for two history fragments and sends their study buttons on to other
 * screens.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.manager.UrlSchemeHandler;
import com.calneria.nordarix.ui.adapter.FragmentListAdapter;
import com.calneria.nordarix.ui.fragment.history.AudioPlayHistoryFragment;
import com.calneria.nordarix.ui.fragment.history.StudyHistoryFragment;
import com.calneria.nordarix.ui.fragment.history.StudyHistoryFragment2;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.widget.magicIndicator.BlueLinePagerIndicator;
import com.calneria.nordarix.widget.magicIndicator.LinePagerIndicatorEx;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * Implements both fragment listener interfaces so the history fragments can call back into it to
 * open the textbook or video screens.
 */
public class StudyHistoryActivity extends BaseWhiteTitleActivity implements StudyHistoryFragment.OnGoStudyListener, StudyHistoryFragment2.OnStartStudyListener {

    /**
     * One key names both the intent extra and the saved-state entry, so readIndex reads either
     * source with it.
     */
    private static final String indexKey = "intent_extra_index";
    /**
     * Page to show first: set by readIndex, clamped in setupTabs, and refreshed from the pager
     * before state is saved.
     */
    private int tabIndex;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private FragmentListAdapter pagerAdapter;

    /**
     * Any index is accepted here; an out-of-range value is clamped later in setupTabs.
     */
    public static Intent newIntent(Context context, int index) {
        Intent intent = new Intent(context, StudyHistoryActivity.class);
        intent.putExtra(indexKey, index);
        return intent;
    }

    private void setupTabs(){
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.viewPager);
        List<Fragment> list = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Mode 1 drops the textbook tab, giving two pages (video, audio) instead of three.
        // Fragments and titles are added in the same order, so position i holds both a page and
        // its label.
        if(AppConstants.CURRENT_MODE == 1) {
            list.add(StudyHistoryFragment2.newInstance());
            list.add(AudioPlayHistoryFragment.newInstance());
            titles.add(getString(R.string.main_tab_name_video));
            titles.add("听书");
        }else{
            list.add(StudyHistoryFragment.newInstance());
            list.add(StudyHistoryFragment2.newInstance());
            list.add(AudioPlayHistoryFragment.newInstance());
            titles.add("课本");
            titles.add(getString(R.string.main_tab_name_video));
            titles.add("听书");
        }
        // The adapter is kept in the field and then given the paired lists. The navigator below
        // counts tabs from titles, so both lists must stay the same length.
        viewPager.setAdapter(pagerAdapter = new FragmentListAdapter(getSupportFragmentManager()));
        pagerAdapter.setData(list, titles);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Draws a fixed 20dp-wide, 3dp-high line under the selected title; MODE_EXACTLY
                // makes it use lineWidth rather than the title width. The two interpolators
                // differ, so the line's ends move at different rates during a swipe.
                LinePagerIndicatorEx indicator = new BlueLinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 10));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                CommonPagerTitleView pagerTitleView = new CommonPagerTitleView(context);
                // Each tab inflates its own item layout, and the listener below captures tv_title
                // to restyle it on selection.
                View tabItemView = LayoutInflater.from(context).inflate(R.layout.layout_collect_tab_item, null);
                TextView tv_title = tabItemView.findViewById(R.id.tv_title);

                tv_title.setText(titles.get(index));
                pagerTitleView.setContentView(tabItemView);
                pagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        // The selected tab gets colorText and fake bold; onDeselected undoes both,
                        // so only one title looks active.
                        tv_title.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText));
                        TextPaint paint = tv_title.getPaint();
                        paint.setFakeBoldText(true);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        tv_title.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText5c));
                        TextPaint paint = tv_title.getPaint();
                        paint.setFakeBoldText(false);


                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager to that page, and the bound indicator
                        // follows the page change.
                        viewPager.setCurrentItem(index);
                    }
                });
                return pagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The title container can only be fetched after setNavigator. The ColorDrawable is used
        // only for its reported 10dp width, which leaves 10dp gaps between titles and none at the
        // ends.
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(SPUtils.getApp(), 10);
            }
        });
        // Binding forwards the pager's scroll and selection callbacks to the indicator, so it
        // comes after setNavigator.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // Clamps into the tab range: in mode 1 an index of 2 becomes 1, and -1 becomes 0.
        if (tabIndex < 0) {
            tabIndex = 0;
        }
        if (tabIndex >= titles.size()) {
            tabIndex = titles.size() - 1;
        }
        viewPager.setCurrentItem(tabIndex);
    }

    private void readIndex(@Nullable Bundle savedInstanceState) {
        // A fresh start reads the intent extra, defaulting to 0; a recreated activity reads the
        // index written by onSaveInstanceState.
        if (savedInstanceState == null) {
            tabIndex = getIntent().getIntExtra(indexKey, 0);
        } else {
            tabIndex = savedInstanceState.getInt(indexKey);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIndex(savedInstanceState);
        setupTabs();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Takes the live page so recreation returns to it. If setup never ran, the pager is null
        // and the earlier tabIndex is kept.
        if (viewPager != null && viewPager.getAdapter() != null) {
            tabIndex = viewPager.getCurrentItem();
        }
        // Stored as a boxed Integer under indexKey; readIndex reads it back with getInt.
        outState.putSerializable(indexKey, tabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_collect;
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "最近学习";
    }

    @Override
    public void onStudyClick() {
        // Callback from StudyHistoryFragment that opens the textbook screen.
        ActivityNavigator.startTextbook(this);
    }

    @Override
    public void onStartStudy() {
        // Callback from StudyHistoryFragment2 that routes a fixed scheme URL through
        // UrlSchemeHandler rather than starting an activity directly.
        UrlSchemeHandler.handleUrl(this, "kbddt://video");
    }
}
