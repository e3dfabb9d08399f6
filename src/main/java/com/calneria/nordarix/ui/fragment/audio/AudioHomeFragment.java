/*
 * Shows a tabbed audio home screen: a spacer sized to the status bar, a MagicIndicator tab strip
 * bound to a ViewPager, and one child page per category. onCreate constructs a CategoryPresenter
 * with this fragment. onActivityCreated then asks the presenter to load categories, if
 * setPresenter has supplied one. Each non-empty result reaching showCategories rebuilds the pages
 * as a fixed first page titled 推荐 followed by one AudioAlbumFragment per category, then selects
 * the tab for the category id given to newInstance. categoryNames is read by both the pager
 * adapter and the tab navigator, so both adapters must be refreshed together whenever it changes.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.ActionCallback;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.model.XMLYCategory;
import com.calneria.nordarix.ui.adapter.FragmentListAdapter;
import com.nordarix.ui.presenter.CategoryPresenter;
import com.calneria.nordarix.widget.magicIndicator.LinePagerIndicatorEx;
import com.calneria.nordarix.widget.magicIndicator.RedLinePagerIndicator;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import contract.CategoryContract;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class AudioHomeFragment extends MessageFragment implements CategoryContract.View2, ActionCallback {

    private static final String TAG = "o";
    /**
     * Key for the category id passed to newInstance; showCategories reads it back with -1 as the
     * default, which selects the first page.
     */
    private static final String ARGUMENT_CATEGORY_ID = "argument_category_id";

    private SmartRefreshLayout refreshLayout;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private View statusView;

    private CategoryContract.Presenter presenter;
    private FragmentListAdapter pagerAdapter;
    private CommonNavigatorAdapter navigatorAdapter;

    /**
     * Tab titles in page order, null until the first non-empty showCategories; index 0 is the
     * fixed first page and index i + 1 belongs to categories.get(i).
     */
    private List<String> categoryNames;
    /**
     * Last non-empty category list received; selectCategory searches it to turn a category id into
     * a page position.
     */
    private List<XMLYCategory> categories = null;

    /**
     * The id only takes effect once categories have loaded, when showCategories passes it to
     * selectCategory.
     */
    public static AudioHomeFragment newInstance(int categoryId) {
        AudioHomeFragment fragment = new AudioHomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates pagerAdapter and navigatorAdapter, so it has to run before showCategories, which
     * fills both.
     */
    private void initViews(View view) {
        statusView = view.findViewById(R.id.view_status);
        ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
        // The spacer takes the status bar's height so the tab strip starts below it.
        layoutParams.height = StatusBarUtils.getStatusBarHeight();
        statusView.setLayoutParams(layoutParams);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        viewPager = view.findViewById(R.id.viewPager);
        // Pages are added through the child fragment manager, so they belong to this fragment
        // rather than to the activity.
        viewPager.setAdapter(pagerAdapter = new FragmentListAdapter(getChildFragmentManager()));
        viewPager.setOffscreenPageLimit(1);

        // Neither gesture is enabled anywhere else in this class, so the refresh layout never
        // refreshes or loads more here.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        CommonNavigator navigator = new CommonNavigator(getActivity());
        navigator.setAdapter(navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 before categories arrive, so the navigator builds no tabs and no title
                // views are requested.
                return categoryNames == null ? 0 : categoryNames.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicatorEx indicator = new RedLinePagerIndicator(context);
                indicator.setMode(LinePagerIndicatorEx.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 10));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                CommonPagerTitleView titleView = new CommonPagerTitleView(context);
                View itemView = LayoutInflater.from(context).inflate(R.layout.layout_audio_tab_item, null);
                final TextView titleText = itemView.findViewById(R.id.tv_title);
                // index must be below the count returned by getCount(), which comes from categoryNames,
                // so the list is set whenever this runs.
                titleText.setText(categoryNames.get(index));
                titleView.setContentView(itemView);
                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        // This state uses size 16 with normal weight. onSelected uses size 18 with fake
                        // bold, so the pair toggles the tab's emphasis.
                        titleText.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText5c));
                        titleText.setTextSize(16);
                        titleText.getPaint().setFakeBoldText(false);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleText.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText));
                        titleText.setTextSize(18);
                        titleText.getPaint().setFakeBoldText(true);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }
                });
                // A tap moves the pager to this tab's page; the binding set up below then moves
                // the indicator to match.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        magicIndicator.setNavigator(navigator);
        // Forwards the pager's scroll and selection events to the indicator, so swipes and tab
        // taps both keep it in sync.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Hands the error text to the showMessage inherited from MessageFragment.
     */
    @Override
    public void showError(String error) {
        showMessage(error);
    }

    /**
     * Left empty, like showEmpty, setRefreshing and onAction: this screen shows no progress, empty
     * or refresh state of its own.
     */
    @Override
    public void showProgress(boolean isShowProgress) {

    }

    @Override
    public void showEmpty(boolean isShowEmpty) {

    }

    @Override
    public void setRefreshing(boolean isRefresh) {

    }

    @Override
    public void onAction() {

    }

    /**
     * A null or empty list is ignored and the current pages stay. Example: categories with ids 5
     * and 9 give pages [config, album 5, album 9] and titles ["推荐", name of 5, name of 9].
     */
    @Override
    public void showCategories(List<XMLYCategory> categories) {
        if (null != categories && !categories.isEmpty()) {
            this.categories = categories;
            List<Fragment> childFragments = new ArrayList<>();
            // A new list each time, handed to pagerAdapter.setData as well, so both adapters read
            // the same titles.
            categoryNames = new ArrayList<>();
            childFragments.add(AudioConfigFragment.newInstance());
            categoryNames.add("推荐");
            for (XMLYCategory category : categories) {
                AudioAlbumFragment fragment = AudioAlbumFragment.newInstance(category.getId(), 1);
                childFragments.add(fragment);
                categoryNames.add(category.getCategory_name());
            }
            pagerAdapter.setData(childFragments, categoryNames);
            // Makes the navigator re-read getCount and rebuild its title views from the new
            // categoryNames.
            navigatorAdapter.notifyDataSetChanged();
            Bundle args = getArguments();
            // Without arguments no tab is chosen here.
            if (null != args) selectCategory(args.getInt(ARGUMENT_CATEGORY_ID, -1));
        }
    }

    /**
     * Public, so callers can switch tabs once categories are loaded. Example: with category ids
     * [5, 9], id 9 matches at i = 1 and selects page 2; id 7 matches nothing and selects page 0;
     * id -1 skips the search and also selects page 0.
     */
    public void selectCategory(int categoryId) {
        int position = 0;
        if (categoryId > -1 && null != categories && !categories.isEmpty()) {
            for (int i = 0; i < categories.size(); i++) {
                XMLYCategory category = categories.get(i);
                if (categoryId == category.getId()) {
                    // Plus one because page 0 is the fixed first page, not a category.
                    position = i + 1;
                    break;
                }
            }
        }
        // Requires showCategories to have run with data, since categoryNames is null until then.
        // When tabs exist, the matching category's page is selected, or the first page if none matches.
        if (categoryNames.size() > 0) viewPager.setCurrentItem(position);
    }

    /**
     * The stored presenter is used by onActivityCreated and onDestroy; until this is called both
     * skip it.
     */
    @Override
    public void setPresenter(CategoryContract.Presenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Requests categories twice, first with false and then with true, only when a presenter has
     * been set.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != presenter) {
            presenter.loadCategories(false);
            presenter.loadCategories(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new presenter is not kept here; the presenter field is only filled through
        // setPresenter.
        new CategoryPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_audio, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != presenter) {
            presenter.hideLoading();
        }
    }

    /**
     * Saves nothing extra: the category id is kept in the arguments, which the framework restores
     * with the fragment.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
