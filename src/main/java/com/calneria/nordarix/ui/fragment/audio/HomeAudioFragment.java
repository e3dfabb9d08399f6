/*
 * Builds the audio home screen: a tab bar over a ViewPager whose first page is a recommended list
 * and whose later pages each show one category from the presenter. onCreate creates the presenter,
 * onCreateView sizes the status-bar spacer and wires the pager to the tab bar, and
 * onActivityCreated asks for categories. Each non-empty answer rebuilds the page list and
 * mTitleDataList together, and the navigator adapter reads mTitleDataList to draw the tabs.
 * Category i in mCategoryList sits at page i + 1, which setCurrentItem relies on to turn a
 * category id into a page.
 */
package com.calneria.nordarix.ui.fragment.audio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.alvimex.book.utils.common.BarUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.base.BaseNavView;
import com.calneria.nordarix.model.XMLYCategory;
import com.calneria.nordarix.ui.adapter.FragmentListAdapter;
import com.calneria.nordarix.ui.contract.HomeAudioContract;
import com.calneria.nordarix.ui.presenter.HomeAudioPresenter;
import com.calneria.nordarix.widget.magicIndicator.LinePagerIndicatorEx;
import com.calneria.nordarix.widget.magicIndicator.RedLinePagerIndicator;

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

public class HomeAudioFragment extends BaseFragment implements HomeAudioContract.View,BaseNavView {
    private static final String TAG = "HomeAudioFragment";

    private static final String ARGUMENT_CATEGORY_ID = "argument_category_id";

    private HomeAudioContract.Presenter mPresenter;

    private SmartRefreshLayout refreshLayout;

    private View view_status;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;

    private FragmentListAdapter mAdapter;
    private List<String> mTitleDataList;
    private CommonNavigatorAdapter mNavigatorAdapter;

    /**
     * Stays null until the first non-empty category answer; until then setCurrentItem always picks
     * page 0.
     */
    private List<XMLYCategory> mCategoryList = null;

    public HomeAudioFragment() {
        // Required empty public constructor
    }
    public static HomeAudioFragment newInstance(int categoryId) {
        return new HomeAudioFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HomeAudioPresenter(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_home_audio, container, false);
        setupUI(fragmentView);
        return fragmentView;
    }

    private void setupUI(View fragmentView) {
        view_status = fragmentView.findViewById(R.id.view_status);
        ViewGroup.LayoutParams layoutParams = view_status.getLayoutParams();
        // The spacer view is made exactly as tall as the status bar so the tabs start below it.
        layoutParams.height = BarUtils.getStatusBarHeight();
        view_status.setLayoutParams(layoutParams);
        refreshLayout = fragmentView.findViewById(R.id.refreshLayout);
        magicIndicator = fragmentView.findViewById(R.id.magic_indicator);
        viewPager = fragmentView.findViewById(R.id.viewPager);

        viewPager.setAdapter(mAdapter = new FragmentListAdapter(getChildFragmentManager()));
        // Keeps one page on each side of the current one alive; pages further away may be torn
        // down as the user moves.
        viewPager.setOffscreenPageLimit(1);

        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(mNavigatorAdapter = new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // mTitleDataList is null before the first category answer, so the tab bar starts
                // with no tabs.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                // Each tab inflates its own view; titleText is captured by the listener below so
                // only this tab's text is restyled.
                View tabView = LayoutInflater.from(context).inflate(R.layout.layout_audio_tab_item, null);
                final TextView titleText = tabView.findViewById(R.id.tv_title);
                titleText.setText(mTitleDataList.get(index));
                commonPagerTitleView.setContentView(tabView);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // A selected tab gets 18sp bold text in colorText, a deselected one 16sp
                        // regular text in colorText5c.
                        titleText.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText));
                        titleText.setTextSize(18);
                        titleText.getPaint().setFakeBoldText(true);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText5c));
                        titleText.setTextSize(16);
                        titleText.getPaint().setFakeBoldText(false);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }
                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a tab moves the pager, and the binding at the end of setupUI
                        // moves the indicator to follow.
                        viewPager.setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;}

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicatorEx indicator = new RedLinePagerIndicator(context);
                // MODE_EXACTLY draws a line of the fixed 20dp width instead of the tab's width;
                // the accelerating start and decelerating end make the line stretch toward the
                // next tab and then catch up.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 10));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Links pager scrolling and page changes to the tab bar, so swiping updates both the
        // indicator and the tab styles.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is asked twice, with false and then true; each non-empty answer rebuilds
        // all pages, so whichever arrives last decides what is shown.
        if (mPresenter != null) {mPresenter.loadCategoryList(false);mPresenter.loadCategoryList(true);}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {mPresenter.unsubscribe();}
    }



    @Override
    public void setPresenter(HomeAudioContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setLoadingView(boolean active) {

    }

    @Override
    public void setNoDataView(boolean active) {

    }

    @Override
    public void setRetryView(boolean active) {

    }

    @Override
    public void showErrorMsg(String errorMsg) {
        // Of the contract's status hooks, only this one shows anything: the message as a toast.
        showToast(errorMsg);
    }

    @Override
    public void showCategoryList(List<XMLYCategory> categoryList) {
        // A null or empty answer keeps the current pages and titles unchanged instead of clearing
        // the screen.
        if (categoryList != null && !categoryList.isEmpty()) {
            mCategoryList = categoryList;
            List<Fragment> fragmentList = new ArrayList<>();
            mTitleDataList = new ArrayList<>();
            // Page 0 is always the recommended page. For example, categories A with id 7 and B
            // with id 9 give pages recommended, A, B, with titles in the same order.
            fragmentList.add(AudioHotFragment400.newInstance());
            mTitleDataList.add("推荐");
            for (XMLYCategory category : categoryList) {
                fragmentList.add(AudioAlbumFragment.newInstance(category.getId(), 1));
                mTitleDataList.add(category.getCategory_name());
            }
            mAdapter.setData(fragmentList, mTitleDataList);
            // The pager adapter learns of the change through setData, but the tab bar must be told
            // separately so it redraws from the new mTitleDataList.
            mNavigatorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns a category id into a page by finding its index in mCategoryList and adding one for the
     * recommended page: with A and B above, id 9 is at index 1 and goes to page 2. A negative id,
     * an unknown id or no categories yet leaves page 0.
     */
    public void setCurrentItem(int categoryId) {
        int pos = 0;
        if (categoryId > -1 && mCategoryList != null && !mCategoryList.isEmpty()) {
            for (int i = 0; i < mCategoryList.size(); i++) {
                if (categoryId == mCategoryList.get(i).getId()) {
                    pos = i + 1;
                    break;
                }
            }
        }
        // The size check stops a position past the last page from being set; it expects
        // mTitleDataList to have been built by showCategoryList.
        if (mTitleDataList.size() > pos) {viewPager.setCurrentItem(pos);}
    }

    @Override
    public void refreshView() {

    }
}
