/*
 * Builds a message center screen: a ViewPager with one MessageCenterFragment per message type,
 * tabbed by a MagicIndicator, plus a title-bar action that, after confirmation, calls markAllRead
 * on the visible page. On create it fixes the starting tab index from saved state or the launching
 * Intent, creates the presenter, looks up views, then asks the presenter for the message types.
 * The types come back through showMessageTypes, which builds pages and tabs and selects the stored
 * tab. The messageTypes list and pager adapter set there are what the action's listener reads
 * later to find the current page.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.alvimex.book.utils.common.ToastHelper;
import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.model.MessageTypeModel;
import com.calneria.nordarix.model.RightButtonBean;
import com.calneria.nordarix.ui.adapter.FragmentListAdapter;
import com.calneria.nordarix.ui.fragment.message.MessageCenterFragment;
import com.nordarix.ui.presenter.MessageTypePresenter;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.magicIndicator.BlueLinePagerIndicator;
import com.calneria.nordarix.widget.magicIndicator.LinePagerIndicatorEx;

import contract.MessageTypeContract;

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
 * 消息中心
 */
public class MessageCenterActivity extends BaseWhiteTitleActivity implements MessageTypeContract.Presenter {
    /**
     * Key used both for the Intent extra on first launch and for the saved Bundle after
     * recreation.
     */
    private static final String KEY_INDEX = "intent_extra_index";
    private LinearLayout indicatorContainer;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    /**
     * Tab to select once pages exist; set by restoreIndex, clamped in showMessageTypes and
     * refreshed from the pager before state is saved.
     */
    private int currentIndex;
    /**
     * Stays null until setPresenter is called; loadMessages does nothing while it is null.
     */
    private MessageTypeContract.View2 presenter;
    /**
     * 当前TAB页上展示的消息模块列表
     */
    private List<MessageTypeModel> messageTypes;

    /**
     * index picks the initial tab; any int is accepted because showMessageTypes clamps it to the
     * number of loaded types.
     */
    public static Intent newIntent(Context context, int index) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.putExtra(KEY_INDEX, index);
        return intent;
    }


    @Override
    public void setPresenter(MessageTypeContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessageTypesError(String message) {

    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before loadMessages, because showMessageTypes reads currentIndex to choose the
        // tab.
        restoreIndex(savedInstanceState);

        //初始化presenter
        new MessageTypePresenter(this);

        // Views are looked up before loading because showMessageTypes writes to
        // indicatorContainer, magicIndicator and viewPager without null checks.
        initViews();

        // The right button's listener reads viewPager and pagerAdapter only when tapped, so it can
        // be built before messages load; a tap before then returns early because messageTypes is
        // still null.
        refreshRightButton();

        loadMessages();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Until showMessageTypes has set an adapter there is no page to read, so the index from
        // restoreIndex is saved unchanged.
        if (viewPager != null && viewPager.getAdapter() != null) {
            currentIndex = viewPager.getCurrentItem();
        }
        // Stored as a boxed Integer; restoreIndex reads it back with getInt, which yields the same
        // value.
        outState.putSerializable(KEY_INDEX, currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_message_center;
    }

    @Override
    protected RightButtonBean getRightButton() {
        RightButtonBean rightButtonBean = new RightButtonBean();
        rightButtonBean.setName("删除");
        // Needs loaded types and a pager position inside the list, and stops with a "no messages"
        // toast when the visible page reports no latest creation time.
        rightButtonBean.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageTypes == null || messageTypes.isEmpty()) return;

                // The pager position indexes messageTypes directly because showMessageTypes adds
                // exactly one page per type, in list order.
                int index = viewPager.getCurrentItem();
                if (index >= messageTypes.size()) return;
                MessageTypeModel model = messageTypes.get(index);
                if (model == null) return;

                // If the visible page is not a MessageCenterFragment, the empty check is skipped
                // and the dialog still opens.
                Fragment fragment = pagerAdapter.getPrimaryFragment();
                if (fragment instanceof MessageCenterFragment) {
                    String latestCreateAt = ((MessageCenterFragment) fragment).getLatestCreateAt();
                    if (TextUtils.isEmpty(latestCreateAt)) {
                        new ToastHelper().makeToast("没有消息～").show();
                        return;
                    }
                }

                // The dialog text names the type found at the current pager position.
                new TwoButtonDialog.Builder(MessageCenterActivity.this)
                        .setTitle("确认删除消息吗？")
                        .setMessage("确认删除《" + model.getName() + "》吗？删除后您将无法在客户端查看已删除的消息。")
                        .setCancelButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setConfirmButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The page is looked up again at confirm time, so markAllRead goes
                                // to whichever page is shown when the button is pressed.
                                Fragment fragment = pagerAdapter.getPrimaryFragment();
                                if (fragment instanceof MessageCenterFragment) {
                                    ((MessageCenterFragment) fragment).markAllRead();
                                }
                            }
                        })
                        .build()
                        .show();
            }
        });
        return rightButtonBean;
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
        return "消息中心";
    }

    /**
     * Only caches view references; the pager and indicator stay empty until showMessageTypes runs.
     */
    private void initViews() {
        indicatorContainer = findViewById(R.id.ll_indicator);
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.viewPager);
    }

    /**
     * First launch takes the Intent extra, defaulting to 0; recreation takes the value written in
     * onSaveInstanceState.
     */
    private void restoreIndex(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            currentIndex = getIntent().getIntExtra(KEY_INDEX, 0);
        } else {
            currentIndex = savedInstanceState.getInt(KEY_INDEX);
        }
    }

    /**
     * 加载消息
     */
    private void loadMessages() {
        if (presenter != null) {
            // The network state from NetworkUtils is passed along with the request; results arrive
            // through showMessageTypes or the error callbacks.
            presenter.loadMessageTypes(NetworkUtils.getNetworkState(this));
        }
    }

    @Override
    public void showMessageTypes(List<MessageTypeModel> messageTypes) {
        // Kept so the delete action can map a pager position back to its type and name.
        this.messageTypes = messageTypes;
        final List<Fragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        // With null or empty input no pages or tabs are built, and the indicator container keeps
        // whatever visibility it had.
        if (messageTypes != null && !messageTypes.isEmpty()) {
            // The tab strip is shown only when there are at least two types to choose between.
            if (messageTypes.size() > 1) {
                indicatorContainer.setVisibility(View.VISIBLE);
            } else {
                indicatorContainer.setVisibility(View.GONE);
            }

            for (MessageTypeModel model : messageTypes) {
                titles.add(model.getName());
                fragments.add(MessageCenterFragment.newInstance(model.getType()));
            }
        }

        // A new adapter is created on every call, replacing any earlier one on the pager.
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setData(fragments, titles);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // titles is captured by the anonymous adapter, so tab count and labels follow the
                // same list the pager adapter received.
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicatorEx indicator = new BlueLinePagerIndicator(context);
                // MODE_EXACTLY draws a line of the fixed width set below, 20dp, rather than one
                // spanning the whole title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 10));
                // Separate interpolators for the line's leading and trailing ends as it moves
                // between tabs.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                CommonPagerTitleView pagerTitleView = new CommonPagerTitleView(context);
                View root = LayoutInflater.from(context).inflate(R.layout.layout_collect_tab_item, null);
                final TextView titleTextView = root.findViewById(R.id.tv_title);
                titleTextView.setText(titles.get(position));
                pagerTitleView.setContentView(root);

                // Selection switches the title to colorText in fake bold and deselection returns
                // it to colorText5c at normal weight; enter and leave progress are ignored, so the
                // change is instant.
                pagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleTextView.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText5c));
                        titleTextView.getPaint().setFakeBoldText(false);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleTextView.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.colorText));
                        titleTextView.getPaint().setFakeBoldText(true);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });

                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager; ViewPagerHelper.bind below carries
                        // pager scrolling and selection back to the indicator.
                        viewPager.setCurrentItem(position);
                    }
                });
                return pagerTitleView;

            }
        };

        commonNavigator.setAdapter(adapter);
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A colorless drawable whose intrinsic width is 10dp, shown only between titles, so it
        // works as a 10dp gap.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(SPUtils.getApp(), 10);
            }
        });
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // Clamps the index into the tab range: a saved 5 with 3 types becomes 2, and a negative
        // value becomes 0.
        if (currentIndex < 0) {
            currentIndex = 0;
        }

        if (currentIndex >= titles.size()) {
            currentIndex = titles.size() - 1;
        }

        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void showEmpty(boolean show) {

    }

    @Override
    public void setRefreshing(boolean show) {

    }
}
