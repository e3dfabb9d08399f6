/*
 * Shows the second-level categories under one video category as swipeable tabs, each page a
 * VideoSecondCategoryFragment for one child category. onCreate restores the category ids and name,
 * sets the title, builds the pager and the MagicIndicator tab strip, then asks the presenter for
 * the child categories when the network is available. showVideoListCategories fills the pager
 * adapter and the categoryNames list that the tab adapter reads, and selects the tab matching the
 * optional third-level id. The filter bar forwards to whichever fragment the pager adapter reports
 * as primary, and the fragment reports back through updateAttrs and setPopupShowing to toggle the
 * bar and its label.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.model.VideoAttrModel;
import com.calneria.nordarix.ui.adapter.CategoryVideoAdapter;
import com.calneria.nordarix.ui.adapter.FragmentListAdapter;
import com.nordarix.ui.presenter.VideoCategoryPresenter;
import com.calneria.nordarix.ui.fragment.video.VideoSecondCategoryFragment;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.magicIndicator.LinePagerIndicatorEx;
import com.calneria.nordarix.widget.magicIndicator.RedLinePagerIndicator;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import contract.VideoCategoryListContract;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * 二级分类列表
 */
public class Video2ndLevelActivity2 extends BaseWhiteTitleActivity implements VideoCategoryListContract.Presenter, VideoSecondCategoryFragment.MetadataCallback {

    /**
     * Keys shared by newIntent, restoreArguments and onSaveInstanceState; the third id is
     * optional.
     */
    private static final String CATEGORY_ID_EXTRA = "intent_extra_param_category_id";
    private static final String CATEGORY_NAME_EXTRA = "intent_extra_param_category_name";
    private static final String THIRD_CATEGORY_ID_EXTRA = "intent_extra_param_third_category_id";

    private SmartRefreshLayout refreshLayout;
    private MagicIndicator magicIndicator;
    private LinearLayout filterLayout;
    private TextView filterText;
    private ViewPager viewPager;

    private String categoryId;
    private String categoryName;

    /**
     * Child category to focus once the list arrives; when it is null or matches nothing, the first
     * tab is shown.
     */
    private String thirdCategoryId;

    /**
     * Assigned only through setPresenter; loadVideos skips the request while it is null.
     */
    private VideoCategoryListContract.View2 presenter;
    /**
     * Holds the fragments and titles; its primary fragment receives every filter action on this
     * screen.
     */
    private FragmentListAdapter pagerAdapter;

    /**
     * thirdCategoryId is stored only when non-empty, so an empty string reads back as null.
     */
    public static Intent newIntent(Context context, String categoryId, String categoryName, String thirdCategoryId) {
        Intent intent = new Intent(context, Video2ndLevelActivity2.class);
        intent.putExtra(CATEGORY_ID_EXTRA, categoryId);
        intent.putExtra(CATEGORY_NAME_EXTRA, categoryName);
        if (!TextUtils.isEmpty(thirdCategoryId)) {
            intent.putExtra(THIRD_CATEGORY_ID_EXTRA, thirdCategoryId);
        }
        return intent;
    }

    /**
     * titleAdapter reads categoryNames on demand; showVideoListCategories replaces the list and
     * then notifies the adapter.
     */
    private CommonNavigatorAdapter titleAdapter;
    private List<String> categoryNames;

    /**
     * Without a network only a toast is shown and no request is made.
     */
    private void loadVideos() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (presenter != null) {
                presenter.requestVideoListCategories(categoryId);
            }
        } else {
            showToast(SPUtils.getApp().getString(R.string.network_not_available));
        }
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        magicIndicator = findViewById(R.id.magic_indicator);
        filterLayout = findViewById(R.id.ll_filter);
        filterText = findViewById(R.id.tv_filter);

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Switching tabs calls onFilterCleared on the fragment the adapter currently reports
            // as primary, if it is a VideoSecondCategoryFragment.
            @Override
            public void onPageSelected(int position) {
                com.calneria.baselibrary.utils.LogUtils.e("CHAI", "position--->" + position);
                if (pagerAdapter != null && pagerAdapter.getPrimaryFragment() != null) {
                    if (pagerAdapter.getPrimaryFragment() instanceof VideoSecondCategoryFragment) {
                        ((VideoSecondCategoryFragment) pagerAdapter.getPrimaryFragment()).onFilterCleared();
                    }
                }
            }
        });
        // Pull-to-refresh and load-more are both turned off for this screen.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(titleAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Zero tabs until the category list has loaded.
                return categoryNames == null ? 0 : categoryNames.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Fixed-width underline: MODE_EXACTLY uses the 20dp line width rather than the
                // title width, the line is 2dp high with square ends, and the
                // accelerate/decelerate pair makes its two ends move at different rates during a
                // swipe.
                LinePagerIndicatorEx indicator = new RedLinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                final CommonPagerTitleView pagerTitleView = new CommonPagerTitleView(context);
                // Each tab inflates its own layout_audio_tab_item; index picks the name from
                // categoryNames, which is non-null whenever getCount is above zero.
                View customLayout = LayoutInflater.from(context).inflate(R.layout.layout_audio_tab_item, null);
                final TextView titleText = customLayout.findViewById(R.id.tv_title);

                titleText.setText(categoryNames.get(index));
                // 设置关联的内容视图
                pagerTitleView.setContentView(customLayout);
                pagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    // Unselected tabs use colorText5c at 16sp with regular weight; selected tabs
                    // switch to colorText at 18sp with fake bold.
                    @Override
                    public void onDeselected(int index, int totalCount) {//未选中
                        titleText.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText5c));
                        titleText.setTextSize(16);
                        titleText.getPaint().setFakeBoldText(false);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {//选中
                        titleText.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText));
                        titleText.setTextSize(18);
                        titleText.getPaint().setFakeBoldText(true);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                    }
                });
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab moves the pager, and the binding below then moves the
                        // indicator.
                        viewPager.setCurrentItem(index);
                    }
                });
                return pagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection callbacks to the indicator so tab
        // highlighting follows swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // The filter bar opens the metadata popup of the current page's fragment.
        filterLayout.setOnClickListener(v -> toggleFilter());
    }

    /**
     * Fresh launches read the intent extras; recreated instances read the values saved in
     * onSaveInstanceState under the same keys.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            categoryId = getIntent().getStringExtra(CATEGORY_ID_EXTRA);
            categoryName = getIntent().getStringExtra(CATEGORY_NAME_EXTRA);
            thirdCategoryId = getIntent().getStringExtra(THIRD_CATEGORY_ID_EXTRA);
        } else {
            categoryId = savedInstanceState.getString(CATEGORY_ID_EXTRA);
            categoryName = savedInstanceState.getString(CATEGORY_NAME_EXTRA);
            thirdCategoryId = savedInstanceState.getString(THIRD_CATEGORY_ID_EXTRA);
        }
    }

    /**
     * Does nothing if the adapter has no primary fragment yet or that fragment is of another type.
     */
    private void toggleFilter() {
        if (pagerAdapter != null && pagerAdapter.getPrimaryFragment() != null) {
            if (pagerAdapter.getPrimaryFragment() instanceof VideoSecondCategoryFragment) {
                ((VideoSecondCategoryFragment) pagerAdapter.getPrimaryFragment()).showMetadataPopup();
            }
        }
    }

    /**
     * Called by the fragment with its filter attributes; the filter bar is shown only when there
     * is at least one, and null counts as none.
     */
    @Override
    public void updateAttrs(List<VideoAttrModel> attrs) {
        if (attrs == null || attrs.isEmpty()) {
            filterLayout.setVisibility(View.GONE);
        } else {
            filterLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are restored before super.onCreate, so the fields are already set while the
        // base class builds the screen.
        restoreArguments(savedInstanceState);
        super.onCreate(savedInstanceState);

        // The constructed object is not stored here; presenter is filled only when setPresenter is
        // called.
        new VideoCategoryPresenter(this);

        // An empty name leaves whatever title the base class set.
        if(!TextUtils.isEmpty(categoryName)) {
            setTitleText(categoryName);
        }

        initViews();

        // Runs after initViews because showVideoListCategories needs pagerAdapter, titleAdapter
        // and viewPager in place.
        loadVideos();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Mirrors newIntent: an empty third id is left out.
        outState.putString(CATEGORY_ID_EXTRA, categoryId);
        outState.putString(CATEGORY_NAME_EXTRA, categoryName);
        if (!TextUtils.isEmpty(thirdCategoryId)) {
            outState.putString(THIRD_CATEGORY_ID_EXTRA, thirdCategoryId);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * This and the contract callbacks below do nothing on this screen; errors, loading and empty
     * states are not shown.
     */
    @Override
    public void showVideoListCategoryError(String message) {
        // DO NOTHING
    }

    @Override
    public void setPresenter(VideoCategoryListContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void showProgress(boolean pullToRefresh) {

    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    public void showEmpty(boolean show) {

    }

    /**
     * Null or empty lists leave the current tabs untouched. Otherwise one fragment and one title
     * are built per category in list order, and focusIndex ends on the last category whose id
     * equals thirdCategoryId, or 0 when none does; for ids [10, 20, 30] and third id 20 the pager
     * opens on index 1.
     */
    @Override
    public void showVideoListCategories(List<Video2ndCategoryModel> catalogues, String visibleCode) {
        if (catalogues != null && !catalogues.isEmpty()) {
            List<Fragment> fragments = new ArrayList<>();
            categoryNames = new ArrayList<>();
            int focusIndex = 0;
            for (int i = 0; i < catalogues.size(); i++) {
                Video2ndCategoryModel category = catalogues.get(i);
                fragments.add(VideoSecondCategoryFragment.newInstance(category.getId()));
                categoryNames.add(category.getName());

                if (!TextUtils.isEmpty(thirdCategoryId) && thirdCategoryId.equals(category.getId())) {
                    focusIndex = i;
                }
            }
            // Adapter data is set before the tab adapter is notified so both report the same
            // count; setCurrentItem without animation then jumps straight to the focused tab.
            pagerAdapter.setData(fragments, categoryNames);
            titleAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(focusIndex, false);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_video_2nd_level2;
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    /**
     * The label follows the fragment's popup: 收起 while it is shown, 筛选 when it is hidden; the null
     * checks cover calls made before initViews has found the label.
     */
    @Override
    public void setPopupShowing(boolean isShowing) {
        if (isShowing) {
            if (filterText != null) {
                filterText.setText("收起");
            }
        } else {
            if (filterText != null) {
                filterText.setText("筛选");
            }
        }
    }

    /**
     * Builds a full-width popup below the filter bar listing metaList; nothing is shown for a null
     * or empty list.
     */
    private void showFilterPopup(List<VideoAttrModel> metaList) {
        if (metaList == null || metaList.isEmpty()) {
            return;
        }
        final View contentView = LayoutInflater.from(this).inflate(R.layout.pop_metadata, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View viewSpace = contentView.findViewById(R.id.view_space);
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_metadata);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CategoryVideoAdapter adapter = new CategoryVideoAdapter(metaList);
        adapter.setListener(new CategoryVideoAdapter.OnAttrSelectListener() {

            // Choosing one attribute value forwards the codes to the current page's fragment and
            // closes the popup.
            @Override
            public void onAttrSelected(String attrCode, String valueCode) {
                if (pagerAdapter != null && pagerAdapter.getPrimaryFragment() != null) {
                    if (pagerAdapter.getPrimaryFragment() instanceof VideoSecondCategoryFragment) {
                        ((VideoSecondCategoryFragment) pagerAdapter.getPrimaryFragment()).selectAttr(attrCode, valueCode);
                    }
                }
                popupWindow.dismiss();
            }

            // Selecting a list of values only closes the popup; the values are not passed on.
            @Override
            public void onValuesSelected(List<VideoAttrModel.AttrValueModel> values) {
                popupWindow.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        // Focusable and outside-touchable with a background drawable, so touches outside the popup
        // dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAsDropDown(filterLayout, 0, 0);
        // Every way of closing, including outside touches, goes through this listener and resets
        // the label.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (filterText != null) {
                    filterText.setText("筛选");
                }
            }
        });
        // view_space is an area inside the popup that also closes it when tapped.
        viewSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The label is switched after the popup is shown; the dismiss listener restores it.
        if (filterText != null) {
            filterText.setText("收起");
        }
    }
}
