/*
 * Shows a home screen with a grade picker, a vertical banner of search hot words and a
 * pull-to-refresh list of config sections, filled by a presenter that calls back into the show
 * methods. The chosen grade id is kept in a shared preference. Every load reads it and passes it
 * to the presenter. Picking a grade in the popup saves the id, posts ChangeGradeEvent and triggers
 * a refresh. Refreshes come from pull-down, LoginEvent, UpdateUIEvent and the grade popup, and the
 * spinner ends when the global config result or failure arrives. Scroll direction changes and
 * system config requests go to the host activity when it implements HomeFragmentListener.
 */
package com.calneria.nordarix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alvimex.book.utils.common.BarUtils;
import com.youth.banner.Banner;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.base.BaseNavView;
import com.calneria.nordarix.event.ChangeGradeEvent;
import com.calneria.nordarix.event.LoginEvent;
import com.calneria.nordarix.event.UpdateUIEvent;
import com.calneria.nordarix.model.FilterModel;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.HomeConfigModel;
import com.calneria.nordarix.ui.adapter.BannerHotWordAdapter;
import com.calneria.nordarix.ui.adapter.GlobalConfigAdapter;
import com.calneria.nordarix.ui.contract.HomeContract400;
import com.calneria.nordarix.ui.presenter.HomePresenter400;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.widget.popupWindows.GradePopupWindow;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment400 extends BaseFragment implements HomeContract400.View, BaseNavView {

    private Banner banner_hot_word;
    private RecyclerView rv_content;

    private ImageView iv_arrow;
    private LinearLayout ll_head;
    private LinearLayout ll_grade;
    private TextView tv_grade;

    private View view_status;
    private SmartRefreshLayout refreshLayout;

    private GlobalConfigAdapter mGlobalConfigAdapter;
    private BannerHotWordAdapter mHotWordAdapter;

    /**
     * Built in onCreate, before any view exists, so its callbacks null-check tv_grade,
     * refreshLayout and iv_arrow.
     */
    private GradePopupWindow gradePopupWindow;

    /**
     * Last direction reported to the host: true after a scroll with positive dy. The scroll
     * listener notifies the host only when this value flips.
     */
    boolean scrollUp;


    /**
     * Host activity callback, set in onAttach only when the context implements the interface and
     * null otherwise. Every use is null-checked.
     */
    private HomeFragmentListener homeFragmentListener;

    /**
     * Assigned only through setPresenter, and both load methods do nothing while it is null.
     */
    private HomeContract400.Presenter mPresenter;

    public HomeFragment400() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeFragmentListener) {
            this.homeFragmentListener = (HomeFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the presenter is built, so a sticky UpdateUIEvent delivered
        // during registration finds mPresenter still null and its loads are skipped. onViewCreated
        // still loads afterwards.
        EventBus.getDefault().register(this);
        // The new presenter is not kept here; the fragment only holds what arrives through
        // setPresenter.
        new HomePresenter400(this);

        gradePopupWindow = new GradePopupWindow(getActivity(), new GradePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String id, String grade) {
                // An empty grade name is ignored, leaving the preference and the label unchanged.
                if (TextUtils.isEmpty(grade)){
                    return;
                }
                if (tv_grade!=null){
                    tv_grade.setText(grade);
                    // The id is saved before the event is posted because every load reads the
                    // grade from this preference, including those in HomeVideoFragment400, which
                    // reloads on ChangeGradeEvent.
                    SPUtils.setPreference("com.calneria.nordarix.pref_key_home_select_grade", id);
                    EventBus.getDefault().post(new ChangeGradeEvent());

                    if (refreshLayout!=null){
                        // After 300 ms, autoRefresh shows the refresh header and fires the
                        // OnRefreshListener, which runs refreshData with the newly stored grade
                        // id.
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.autoRefresh();
                            }
                        },300);
                    }
                }
            }

            @Override
            public void dismiss() {
                // Resets the arrow that the grade click turned to 180 degrees.
                if (iv_arrow!=null){
                    iv_arrow.setRotation(0);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_400, container, false);
        setupUI(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Falls back to grade id "3" when nothing is stored, so the first loads already send a
        // non-empty id.
        String selectID = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
        if (TextUtils.isEmpty(selectID)) {
            SPUtils.setPreference("com.calneria.nordarix.pref_key_home_select_grade", "3");
        }

        // Each config is requested twice, first with forceUpdate false and then true, in that
        // order. The presenter decides what the flag changes.
        loadGlobalConfig(false);
        loadHomeConfig(false);

        loadGlobalConfig(true);
        loadHomeConfig(true);

    }

    /**
     * 加载首页配置（年级、搜索热词）
     */
    private void loadHomeConfig(boolean forceUpdate) {
        // Reads the grade id at call time, so a grade saved just before a refresh is the one that
        // gets sent.
        if (mPresenter != null) {
            String selectID = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
            mPresenter.loadHomeConfig(forceUpdate,selectID);
        }
    }


    /**
     * Same pattern as loadHomeConfig: the currently stored grade id goes to the presenter, and
     * nothing happens without a presenter.
     */
    private void loadGlobalConfig(boolean forceUpdate) {
        if (mPresenter != null) {
            String selectId = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
            mPresenter.loadGlobalConfig(forceUpdate,selectId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate. EventBus keeps a reference to a registered
        // subscriber until it unregisters.
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.unsubscribe();
        }
    }

    /**
     * 收到UpdateUIEvent，刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUpdateUIEvent(UpdateUIEvent event) {
        // Because the subscription is sticky, the last posted UpdateUIEvent is also delivered when
        // the fragment registers. Unlike refreshData, this does not ask the host for system
        // config.
        loadGlobalConfig(true);
        loadHomeConfig(true);
    }


    /**
     * 收到LoginEvent，刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Reloads both configs and also asks the host to fetch system config.
        refreshData();
    }


    private void setupUI(View rootView) {

        view_status = rootView.findViewById(R.id.view_status);

        // Sets the spacer's height to the status bar height reported by BarUtils.
        ViewGroup.LayoutParams layoutParams = view_status.getLayoutParams();
        layoutParams.height = BarUtils.getStatusBarHeight();
        view_status.setLayoutParams(layoutParams);

        ll_grade = rootView.findViewById(R.id.ll_grade);
        iv_arrow = rootView.findViewById(R.id.iv_arrow);
        ll_head = rootView.findViewById(R.id.ll_head);
        ll_grade = rootView.findViewById(R.id.ll_grade);
        tv_grade = rootView.findViewById(R.id.tv_grade);

        banner_hot_word = rootView.findViewById(R.id.banner_hot_word);
        rv_content = rootView.findViewById(R.id.rv_content);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        // Shows the popup under ll_head and flips the arrow to 180 degrees; the popup's dismiss
        // callback turns it back to 0.
        ll_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gradePopupWindow!=null){
                    gradePopupWindow.showAsDropDown(ll_head, 0, 0, 0);
                    if (iv_arrow!=null){
                        iv_arrow.setRotation(180);
                    }
                }
            }
        });

        // Starts with no data; showHomeConfig fills it with hot words.
        mHotWordAdapter = new BannerHotWordAdapter(null);

        banner_hot_word.setAdapter(mHotWordAdapter)
                .setOrientation(Banner.VERTICAL)
                .setOnBannerListener((data, position) -> {
                    JumpUtils.goToSearchActivity(getActivity(), (String) data);
                });

        // Only pull-to-refresh is used, and load more is turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshData();
            }
        });

        rv_content.setLayoutManager(new LinearLayoutManager(mContext));

        // Starts empty; showGlobalConfig replaces its data with each loaded list.
        mGlobalConfigAdapter = new GlobalConfigAdapter(null);
        rv_content.setAdapter(mGlobalConfigAdapter);

        rv_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy sets scrollUp, and any other dy, including 0, clears it; the host
                // hears only changes. For example, dy 5, 8, -3 sends scrollUp(true) after 5,
                // nothing after 8, then scrollUp(false) after -3.
                if (dy > 0) {
                    if (!scrollUp) {
                        scrollUp = true;
                        if (homeFragmentListener != null) homeFragmentListener.scrollUp(true);
                    }
                } else {
                    if (scrollUp) {
                        scrollUp = false;
                        if (homeFragmentListener != null) homeFragmentListener.scrollUp(false);
                    }
                }
            }
        });
    }


    private void refreshData() {
        loadGlobalConfig(true);
        loadHomeConfig(true);
        // The refresh spinner is stopped only by the global config callbacks; the home config
        // result does not touch it.
        if (homeFragmentListener != null) {
            homeFragmentListener.getSystemConfig();
        }
    }

    @Override
    public void showGlobalConfig(List<GlobalConfigModel> configList, boolean forceUpdate) {
        // Logs the list size, or 0 for a null list.
        LogUtils.e("CHAI", "configList--->" + (configList == null ? 0 : configList.size()));
        if (mGlobalConfigAdapter != null) {
            rv_content.setAdapter(mGlobalConfigAdapter);
            mGlobalConfigAdapter.setNewData(configList);
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }


    @Override
    public void showGlobalConfigFailed(String msg) {
        showToast(msg);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void showHomeConfig(HomeConfigModel homeConfigModel, boolean forceUpdate) {
        // For stored id "3" and grades with ids "1" and "3", grade "1" is unchecked and grade "3"
        // is checked, with its name put in tv_grade. With no stored id, the loop saves the id of
        // the first grade already marked checked and stops there. A null or empty grade list
        // leaves the label, preference and popup as they were.
        List<FilterModel> grades = homeConfigModel.getGrades();
        if (grades != null && !grades.isEmpty()) {
            String selectID = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
            for (FilterModel grade : grades) {
                if (!TextUtils.isEmpty(selectID)) {
                    if (grade.getId().equals(selectID)) {
                        grade.setCheck(true);
                        if (tv_grade!=null){
                            tv_grade.setText(grade.getName());
                        }
                    } else {
                        grade.setCheck(false);
                    }
                } else {
                    if (grade.isCheck()) {
                        SPUtils.setPreference("com.calneria.nordarix.pref_key_home_select_grade", grade.getId());
                        if (tv_grade!=null){
                            tv_grade.setText(grade.getName());
                        }
                        break;
                    }
                }
            }
            // The popup gets the list with the check flags just set, so its selection matches the
            // label.
            if (gradePopupWindow!=null){
                gradePopupWindow.setNewData(grades);
            }
        }
        List<String> hotwords = homeConfigModel.getHotwords();
        // A null or empty hot word list leaves the banner's current words in place.
        if (hotwords != null && !hotwords.isEmpty()) {
            mHotWordAdapter.updateData(hotwords);
        }
    }

    /**
     * A failed home config load is ignored; the refresh spinner is ended by the global config
     * callbacks instead.
     */
    @Override
    public void showHomeConfigFailed(String msg) {
    }

    @Override
    public void setLoadingView(boolean active) {

    }

    @Override
    public void refreshView() {

    }

    @Override
    public void setNoDataView(boolean active) {

    }

    @Override
    public void setRetryView(boolean active) {

    }

    @Override
    public void showErrorMsg(String errorMsg) {

    }

    @Override
    public void setPresenter(HomeContract400.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * 告知Activity当前页面上下滑动的状态的回调
     */
    public interface HomeFragmentListener {
        /**
         * Called only when the direction flips, with true once the list scrolls with positive dy.
         */
        void scrollUp(boolean isScrollUp);

        /**
         * Requested from refreshData, which runs on pull-down and on LoginEvent.
         */
        void getSystemConfig();
    }


}
