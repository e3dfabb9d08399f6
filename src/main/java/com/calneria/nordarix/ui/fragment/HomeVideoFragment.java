/*
 * Shows a pull-to-refresh list of global config entries for the grade saved in preferences, and
 * reports scroll direction and refreshes to a host activity that implements HomeFragmentListener.
 * A VideoListPresenter is created in onCreate; the presenter field is filled only through
 * setPresenter, and until then every load request is skipped. Each load passes the saved grade and
 * a fromRemote flag to the presenter, whose answers come back through showGlobalConfigList or
 * showGlobalConfigMessage; both replace the list or show a message and end the refresh spinner.
 * Loads are started when the view is created, on pull-down, and on lesson, login and network
 * EventBus events.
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
import com.alvimex.book.utils.common.StatusBarUtils;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.ActionCallback;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.event.LessonEvent;
import com.calneria.nordarix.event.NetworkEvent;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.ui.adapter.GlobalConfigAdapter;
import com.nordarix.ui.presenter.VideoListPresenter;
import com.calneria.nordarix.util.ActivityNavigator;

import java.util.List;

import contract.GlobalConfigListContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeVideoFragment extends MessageFragment implements GlobalConfigListContract.View2, ActionCallback {

    private View statusBarView;

    private ImageView searchView;

    private SmartRefreshLayout refreshLayout;

    private RecyclerView contentList;

    /**
     * Last scroll direction reported to the host; it starts false, so the first notification is
     * sent only once the list first scrolls down.
     */
    boolean scrolledDown;

    /**
     * Set only in onAttach when the host context implements HomeFragmentListener; otherwise it
     * stays null and every callback to it is skipped.
     */
    private HomeFragmentListener listener;

    private GlobalConfigAdapter adapter;

    public interface HomeFragmentListener {
        void onScrollDownChanged(boolean down);

        void onRefresh();
    }

    private GlobalConfigListContract.Presenter presenter;

    /**
     * Reads the selected grade from preferences, with an empty default when none is saved, and
     * hands it to the presenter together with the fromRemote flag.
     */
    private void loadConfigs(boolean fromRemote) {
        if (presenter != null) {
            String grade = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
            presenter.loadGlobalConfigs(fromRemote, grade);
        }
    }

    /**
     * Always asks for remote data and then tells the host; pull-to-refresh, LessonEvent and
     * EnabledEvent use this path, while NetworkEvent reloads without notifying the host.
     */
    private void refreshConfigs() {
        loadConfigs(true);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void initViews(View rootView) {
        statusBarView = rootView.findViewById(R.id.view_status);
        // Sizes the spacer view to the status bar height so the content below starts under the
        // system status bar.
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        params.height = StatusBarUtils.getStatusBarHeight();
        statusBarView.setLayoutParams(params);
        searchView = rootView.findViewById(R.id.iv_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ActivityNavigator.startSearch(getActivity(), "");
                }
            }
        });
        contentList = rootView.findViewById(R.id.rv_content);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Only the pull-down gesture is enabled, because each result replaces the whole list and
        // there is no paging.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshConfigs();
            }
        });
        contentList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with no data; showGlobalConfigList fills it later.
        adapter = new GlobalConfigAdapter(null);
        contentList.setAdapter(adapter);
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Notify the host only when the scroll direction changes
                if (dy > 0) {
                    if (!scrolledDown) {
                        scrolledDown = true;
                        if (listener != null) {
                            listener.onScrollDownChanged(scrolledDown);
                        }
                    }
                } else {
                    if (scrolledDown) {
                        scrolledDown = false;
                        if (listener != null) {
                            listener.onScrollDownChanged(scrolledDown);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void showGlobalConfigMessage(String message) {
        // The message path also ends the refresh animation, so a failed pull does not leave the
        // indicator spinning.
        showShortToast(message);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void showGlobalConfigList(List<GlobalConfigModel> configList, boolean fromRemote) {
        // A null list is logged as a count of 0.
        LogUtils.e("CHAI", "configList--->" + (configList == null ? 0 : configList.size()));
        if (adapter != null) {
            // setNewData replaces the whole list, so whichever result arrives last, cached or
            // remote, is what stays shown.
            adapter.setNewData(configList);
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void onAction() {

    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void setPresenter(GlobalConfigListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeFragmentListener) {
            listener = (HomeFragmentListener) context;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeGradeEvent(LessonEvent event) {
        refreshConfigs();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, which spans the fragment rather than its
        // view, so events can arrive while no view exists; the handlers only call the presenter
        // and the host.
        EventBus.getDefault().register(this);
        // The presenter attaches itself to this view
        new VideoListPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_video_400, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            // Tells the presenter to hide its loading state, since this view is going away.
            presenter.hideLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {
        refreshConfigs();
    }

    /**
     * Sticky delivery means a NetworkEvent posted before this fragment registered is still
     * delivered on registration and starts one remote load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUpdateUIEvent(NetworkEvent event) {
        loadConfigs(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The local load is requested first so saved data can show quickly, then a remote load
        // whose result replaces it through showGlobalConfigList.
        loadConfigs(false);
        loadConfigs(true);
    }
}
