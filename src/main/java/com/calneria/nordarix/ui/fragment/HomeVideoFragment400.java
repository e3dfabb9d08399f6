/*
 * Shows a list of config sections with pull-to-refresh and a search button, filled by a presenter
 * that calls back into showGlobalConfig or showGlobalConfigFailed. Each load sends the grade id
 * stored under the shared home grade preference, which HomeFragment400 writes. This fragment never
 * changes that id and reloads when ChangeGradeEvent arrives. Pull-down, ChangeGradeEvent and
 * LoginEvent run refreshData, which also asks the host for system config, while UpdateUIEvent only
 * reloads. Scroll direction changes go to the host when it implements HomeVideoFragmentListener.
 */
package com.calneria.nordarix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alvimex.book.utils.common.BarUtils;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.base.BaseNavView;
import com.calneria.nordarix.event.ChangeGradeEvent;
import com.calneria.nordarix.event.LoginEvent;
import com.calneria.nordarix.event.UpdateUIEvent;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.ui.adapter.GlobalConfigAdapter;
import com.calneria.nordarix.ui.contract.HomeVideoContract400;
import com.calneria.nordarix.ui.presenter.HomeVideoPresenter400;
import com.calneria.nordarix.util.JumpUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeVideoFragment400 extends BaseFragment implements HomeVideoContract400.View, BaseNavView {

    private RecyclerView rv_content;
    private View view_status;
    private SmartRefreshLayout refreshLayout;

    private ImageView iv_search;

    private GlobalConfigAdapter mGlobalConfigAdapter;
    /**
     * Last direction reported to the host, which is told only when this value flips.
     */
    boolean scrollUp;


    /**
     * Set in onAttach only when the host implements the interface, null otherwise, and
     * null-checked at each use.
     */
    private HomeVideoFragmentListener homeVideoFragmentListener;

    /**
     * Assigned only via setPresenter, and loads are skipped while it is null.
     */
    private HomeVideoContract400.Presenter mPresenter;

    public HomeVideoFragment400() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeVideoFragmentListener) {
            this.homeVideoFragmentListener = (HomeVideoFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sticky UpdateUIEvent delivered during registration arrives before the presenter
        // exists, so its load is skipped.
        EventBus.getDefault().register(this);
        // The new presenter is not kept here; only what arrives through setPresenter is held.
        new HomeVideoPresenter400(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_video_400, container, false);
        setupUI(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requests the config twice, forceUpdate false then true. No default grade is written
        // here, so an empty id is sent if none is stored yet.
        loadGlobalConfig(false);
        loadGlobalConfig(true);
    }


    private void loadGlobalConfig(boolean forceUpdate) {
        if (mPresenter != null) {
            // Read fresh on each call, so a grade picked in HomeFragment400 is used by the next
            // load.
            String selectID = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
            mPresenter.loadGlobalConfig(forceUpdate, selectID);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so EventBus no longer holds this fragment.
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.unsubscribe();
        }
    }


    /**
     * 收到ChangeGradeEvent，刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeGradeEvent(ChangeGradeEvent event) {
        // Fires after HomeFragment400 saves a new grade id, so the reload sends that id.
        refreshData();
    }

    /**
     * 收到UpdateUIEvent，刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUpdateUIEvent(UpdateUIEvent event) {
        // Sticky, so the last posted UpdateUIEvent is also delivered at registration. This handler
        // does not call getSystemConfig.
        loadGlobalConfig(true);
    }


    /**
     * 收到LoginEvent，刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        refreshData();
    }


    private void setupUI(View rootView) {

        view_status = rootView.findViewById(R.id.view_status);

        ViewGroup.LayoutParams layoutParams = view_status.getLayoutParams();
        // Sizes the spacer to the status bar height reported by BarUtils.
        layoutParams.height = BarUtils.getStatusBarHeight();
        view_status.setLayoutParams(layoutParams);


        iv_search = rootView.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search with an empty query, and is skipped while the fragment has no
                // activity.
                if (getActivity() != null) {
                    JumpUtils.goToSearchActivity(getActivity(), "");
                }
            }
        });

        rv_content = rootView.findViewById(R.id.rv_content);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        // Only pull-to-refresh is used, and load more is off.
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
                // A positive dy sets scrollUp and any other dy clears it. Only changes reach the
                // host, so dy 4 then 6 sends a single scrollUp(true).
                if (dy > 0) {
                    if (!scrollUp) {
                        scrollUp = true;
                        if (homeVideoFragmentListener != null) {
                            homeVideoFragmentListener.scrollUp(true);
                        }
                    }
                } else {
                    if (scrollUp) {
                        scrollUp = false;
                        if (homeVideoFragmentListener != null) {
                            homeVideoFragmentListener.scrollUp(false);
                        }
                    }
                }
            }
        });
    }


    private void refreshData() {
        loadGlobalConfig(true);
        // Pull-down, grade change and login all ask the host for system config as well.
        if (homeVideoFragmentListener != null) {
            homeVideoFragmentListener.getSystemConfig();
        }
    }

    @Override
    public void showGlobalConfig(List<GlobalConfigModel> configList, boolean forceUpdate) {
        // Logs the list size, or 0 for a null list.
        LogUtils.e("CHAI", "configList--->" + (configList == null ? 0 : configList.size()));
        if (mGlobalConfigAdapter != null) {
            mGlobalConfigAdapter.setNewData(configList);
        }
        // Ends the pull-to-refresh spinner on success; showGlobalConfigFailed does the same on
        // failure.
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
    public void setPresenter(HomeVideoContract400.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * 告知Activity当前页面上下滑动的状态的回调
     */
    public interface HomeVideoFragmentListener {
        /**
         * Called only when the direction flips, with true once the list scrolls with positive dy.
         */
        void scrollUp(boolean isScrollUp);

        /**
         * Requested from refreshData, after pull-down, ChangeGradeEvent or LoginEvent.
         */
        void getSystemConfig();
    }


}
