/*
 * Runs the home screen: a grade picker in the header, a vertical banner of hot words and a
 * pull-to-refresh list of config entries. Every load reads the selected grade id from one shared
 * preference key and passes it to the presenter, which answers through showGlobalConfigs and
 * showConfigHome. Choosing a grade in the popup writes that key, posts a LessonEvent and starts an
 * auto-refresh. showConfigHome brings the popup's check marks and the header label in line with
 * the stored key. A host activity that implements HomeFragmentListener hears about scroll
 * direction changes and full refreshes, and the fragment stays registered with EventBus from
 * onCreate until onDestroy.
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
import com.alvimex.book.utils.common.StatusBarUtils;
import com.youth.banner.Banner;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.ActionCallback;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.event.LessonEvent;
import com.calneria.nordarix.event.NetworkEvent;
import com.calneria.nordarix.model.FilterModel;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.HomeConfigModel;
import com.calneria.nordarix.ui.adapter.GlobalConfigAdapter;
import com.calneria.nordarix.ui.adapter.HotWordBannerAdapter;
import com.nordarix.ui.presenter.HomeConfigPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.widget.popupWindows.GradeSelectPopup;

import java.util.List;

import contract.GlobalConfigContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends MessageFragment implements GlobalConfigContract.View2,  ActionCallback {

    private View statusBarView;
    private ImageView arrowImage;
    private LinearLayout headLayout;
    private LinearLayout gradeLayout;
    private TextView gradeText;

    /**
     * Built in onCreate, before any view exists, so its listener null-checks gradeText,
     * refreshLayout and arrowImage, which are only set once initViews runs.
     */
    private GradeSelectPopup gradePopup;

    private Banner hotWordBanner;
    private HotWordBannerAdapter hotWordAdapter;

    private RecyclerView contentRecycler;

    private GlobalConfigAdapter configAdapter;

    private GlobalConfigContract.Presenter presenter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Stays null unless the host context implements the interface; each call through it is
     * guarded.
     */
    private HomeFragmentListener listener;

    public interface HomeFragmentListener {
        /**
         * Fires only when the direction changes: true once the list moves with a positive dy,
         * false once dy is zero or negative.
         */
        void onScrollVisibilityChanged(boolean scrolledDown);

        void onHomeRefresh();
    }

    /**
     * Reads the stored grade id on every call, falling back to an empty string, so a newly picked
     * grade takes effect on the next load; does nothing until setPresenter has supplied a
     * presenter.
     */
    private void fetchConfigs(boolean repeat) {
        if (presenter != null) {
            String gradeId = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
            presenter.loadGlobalConfigs(repeat, gradeId);
        }
    }

    private void fetchHomeData(boolean repeat) {
        if (presenter != null) {
            String gradeId = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
            presenter.loadHomeConfig(repeat, gradeId);
        }
    }

    /**
     * Used by pull-to-refresh and EnabledEvent; unlike the NetworkEvent handler it also tells the
     * host that the home page refreshed.
     */
    private void refreshAll() {
        fetchConfigs(true);
        fetchHomeData(true);
        if (listener != null) {
            listener.onHomeRefresh();
        }
    }


    private void initViews(View view) {
        statusBarView = view.findViewById(R.id.view_status);

        // Sizes the placeholder view to the status bar height so the header is drawn below the
        // bar.
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        params.height = StatusBarUtils.getStatusBarHeight();
        statusBarView.setLayoutParams(params);

        headLayout = view.findViewById(R.id.ll_head);
        gradeLayout = view.findViewById(R.id.ll_grade);

        gradeText = view.findViewById(R.id.tv_grade);

        arrowImage = view.findViewById(R.id.iv_arrow);

        hotWordBanner = view.findViewById(R.id.banner_hot_word);

        contentRecycler = view.findViewById(R.id.rv_content);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        gradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gradePopup != null) {
                    // Drops the popup below the whole header row and flips the arrow to point up;
                    // the popup's dismiss callback turns it back to 0.
                    gradePopup.showAsDropDown(headLayout, 0, 0, 0);

                    if (arrowImage != null) {
                        arrowImage.setRotation(180);
                    }
                }
            }
        });

        // Both adapters start empty and are filled later by showConfigHome and showGlobalConfigs.
        hotWordAdapter = new HotWordBannerAdapter(null);
        hotWordBanner.setAdapter(hotWordAdapter)
                .setOrientation(Banner.VERTICAL)
                .setOnBannerListener((data, position) -> ActivityNavigator.startSearch(getActivity(), (String) data));

        // Only pull-down refresh is used; its spinner is stopped by showGlobalConfigs or
        // showConfigMessage.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScrollBounce(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshAll();
            }
        });

        contentRecycler.setLayoutManager(new LinearLayoutManager(context));
        configAdapter = new GlobalConfigAdapter(null);
        contentRecycler.setAdapter(configAdapter);

        contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The scrolled field remembers the last direction reported. Example: dy 15, then
                // 8, then -4 sends true once on the first event, nothing on the second and false
                // on the third.
                if (dy > 0) {
                    if (!scrolled) {
                        scrolled = true;
                        if (listener != null) {
                            listener.onScrollVisibilityChanged(true);
                        }
                    }
                } else {
                    if (scrolled) {
                        scrolled = false;
                        if (listener != null) {
                            listener.onScrollVisibilityChanged(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void showConfigError(String config) {
    }

    @Override
    public void showConfigMessage(String msg) {
        // Besides showing the message, stops the refresh spinner so a pull-to-refresh that ends
        // here does not keep spinning.
        showMessage(msg);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void setPresenter(GlobalConfigContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showGlobalConfigs(List<GlobalConfigModel> configList, boolean first) {
        // Logs a size of 0 for a null list.
        LogUtils.e("HomeFragment", "configList--->"+(configList == null ? 0 : configList.size()));
        if (configAdapter != null) {
            // Re-attaches the adapter, then swaps in the new list; a null list is handed straight
            // to setNewData.
            contentRecycler.setAdapter(configAdapter);
            configAdapter.setNewData(configList);
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Last scroll direction sent to the listener; false at start, read and flipped only in
     * onScrolled.
     */
    boolean scrolled;

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void setRefreshing(boolean active) {

    }

    @Override
    public void onAction() {

    }

    @Override
    public void showProgress(boolean active) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing HomeFragmentListener is kept; any other host leaves listener
        // null.
        if (context instanceof HomeFragmentListener) {
            listener = (HomeFragmentListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy. As a sticky subscriber, onUpdateUIEvent
        // can receive the last posted NetworkEvent at registration time.
        EventBus.getDefault().register(this);

        // The instance is not kept here; the presenter field is filled only through setPresenter.
        new HomeConfigPresenter(this);

        gradePopup = new GradeSelectPopup(getActivity(), new GradeSelectPopup.GradeSelectListener() {
            @Override
            public void onGradeSelected(String gradeId, String gradeName) {
                // An empty grade name or a missing header label drops the choice: nothing is
                // stored and no refresh starts.
                if (!TextUtils.isEmpty(gradeName) && gradeText != null) {
                    gradeText.setText(gradeName);

                    SPUtils.setPreference("com.calneria.nordarix.pref_key_home_select_grade", gradeId);

                    //触发刷新
                    EventBus.getDefault().post(new LessonEvent());

                    if (refreshLayout != null) {
                        // After a 300 ms delay, autoRefresh fires onRefresh, which runs refreshAll
                        // with the grade id just stored.
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.autoRefresh();
                            }
                        }, 300);
                    }
                }
            }

            @Override
            public void dismiss() {
                if (arrowImage != null) {
                    arrowImage.setRotation(0);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_400, container, false);
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Asks the presenter to hide any loading state when the fragment goes away.
        if (presenter != null) {
            presenter.hideLoading();
        }
    }


    /**
     * Runs a full refresh, host notice included, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {
        refreshAll();
    }

    /**
     * Sticky: reloads both data sets on the main thread without notifying the host.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUpdateUIEvent(NetworkEvent event) {
        fetchConfigs(true);
        fetchHomeData(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //App启动时设置默认选中
        String gradeId = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
        // Seeds a default grade id when none is stored, so the loads below send a non-empty grade
        // id.
        if (TextUtils.isEmpty(gradeId)) {
            SPUtils.setPreference("com.calneria.nordarix.pref_key_home_select_grade", "3");
        }

        // Each load is requested twice, first with repeat false and then with repeat true.
        fetchConfigs(false);
        fetchHomeData(false);

        //触发刷新
        fetchConfigs(true);
        fetchHomeData(true);
    }

    @Override
    public void showConfigHome(HomeConfigModel home, boolean repeat) {
        // home must be non-null. With a stored grade id, the item whose id matches is checked and
        // shown in the header, and every other item is unchecked; ids 1, 3, 5 with 3 stored leave
        // only 3 checked. If nothing matches, all are unchecked and the label keeps its text. With
        // no stored id, the first item the list already marks as checked is saved to the
        // preference and shown, and the loop stops there.
        List<FilterModel> gradeList = home.getGrades();
        if (gradeList != null && !gradeList.isEmpty()) {
            String checkedGrade = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
            for (FilterModel model : gradeList) {
                if (!TextUtils.isEmpty(checkedGrade)) {
                    if (model.getId().equals(checkedGrade)) {
                        model.setCheck(true);

                        if (gradeText != null) {
                            gradeText.setText(model.getName());
                        }
                    } else {
                        model.setCheck(false);
                    }
                } else {
                    if (model.isCheck()) {
                        SPUtils.setPreference("com.calneria.nordarix.pref_key_home_select_grade", model.getId());
                        if (gradeText != null) {
                            gradeText.setText(model.getName());
                        }
                        break;
                    }
                }
            }

            // The popup receives the list with the check flags just set.
            if (gradePopup != null) {
                gradePopup.setGradeData(gradeList);
            }
        }


        List<String> hotwords = home.getHotwords();
        // A null or empty hot-word list keeps the words already in the banner.
        if (hotwords != null && !hotwords.isEmpty()) {
            hotWordAdapter.setHotWords(hotwords);
        }
    }
}
