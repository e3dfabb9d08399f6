/*
 * Shows a list of global config entries for the grade stored in preferences, with pull-to-refresh
 * and a scroll-direction signal for the hosting activity. loadConfigs reads the grade id and asks
 * the presenter held from setPresenter for configs, and results come back through
 * showGlobalConfigs or showConfigMessage, both of which end a running refresh. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy, so a LessonEvent posted
 * between the two reloads the list on the main thread. Scroll direction changes go to the host
 * context captured in onAttach when it implements ConfigScrollCallback.
 */
package com.calneria.nordarix.ui.fragment.audio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.LessonEvent;
import com.calneria.nordarix.manager.UrlSchemeHandler;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.ui.adapter.GlobalConfigAdapter;
import com.nordarix.ui.presenter.GlobalConfigPresenter;
import contract.GlobalConfigContract2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioConfigFragment extends MessageFragment implements GlobalConfigContract2.Presenter {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView contentRecycler;
    private GlobalConfigAdapter configAdapter;

    /**
     * Set only through setPresenter; loadConfigs does nothing while it is null.
     */
    private GlobalConfigContract2.View2 presenter;

    /**
     * Captured in onAttach only when the host context implements ConfigScrollCallback.
     */
    private ConfigScrollCallback scrollCallback;
    /**
     * Last direction reported to scrollCallback; kept so the host hears only changes, not every
     * scroll step.
     */
    private boolean scrolledDown;

    public static AudioConfigFragment newInstance() {
        return new AudioConfigFragment();
    }

    private void initViews(View view) {
        contentRecycler = view.findViewById(R.id.rv_content);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Load-more is off for good; only pull-to-refresh reloads, always with pageRefresh true.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadConfigs(true);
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
                // A positive dy means the content moved up as the finger scrolls down; dy of zero
                // or below counts as upward, so a zero-delta event after scrolling down reports
                // false.
                if (dy > 0) {
                    if (!scrolledDown) {
                        scrolledDown = true;
                        scrollCallback.onScrollDirectionChanged(scrolledDown);
                    }
                } else {
                    if (scrolledDown) {
                        scrolledDown = false;
                        scrollCallback.onScrollDirectionChanged(scrolledDown);
                    }
                }
            }
        });
    }

    /**
     * The grade id is read fresh on each call, so a grade chosen elsewhere applies on the next
     * load without extra state here.
     */
    private void loadConfigs(boolean pageRefresh) {
        if (presenter != null) {
            // When no grade has been stored, the default given here is passed to the presenter
            // unchanged.
            String gradeId = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
            presenter.loadGlobalConfigs(pageRefresh, gradeId);
        }
    }

    /**
     * Besides the toast, the refresh header is closed so a failed or informational response does
     * not leave the spinner running.
     */
    @Override
    public void showConfigMessage(String message) {
        showShortToast(message);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * 由浏览器打开外部链接
     */
    public void openUrl(Context context, String url) {
        // The chooser is shown only when some activity can handle the VIEW intent; otherwise the
        // call returns silently.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }
    }

    @Override
    public void setPresenter(GlobalConfigContract2.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showGlobalConfigs(List<GlobalConfigModel> configList, boolean pageRefresh) {
        // Logs the list size, using 0 for a null list, before the adapter receives it.
        LogUtils.e("DEV", "configList--->" + (configList == null ? 0 : configList.size()));
        if (configAdapter != null) {
            configAdapter.setNewData(configList);
            TextbookDao dao = TextbookDao.getInstance(SPUtils.getApp());
            // The footer linking to more audiobooks is added only when the stored "approving"
            // config flag is false.
            boolean approving = dao.getConfigBoolean("approving");
            if (!approving) {
                View footer = getLayoutInflater().inflate(R.layout.footer_more_tingshu, null);
                footer.setOnClickListener(view -> {
                    UrlSchemeHandler.handleUrlInCurrentActivity("https://www.app.example/tingshu/index.html");
                });
                // The footer is inflated and set on each call, after the new data is in the
                // adapter.
                configAdapter.setFooterView(footer);
            }
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void showProgress(boolean active) {

    }

    @Override
    public void showEmpty(boolean isEmpty) {

    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface leave scrollCallback unassigned.
        if (context instanceof ConfigScrollCallback) {
            this.scrollCallback = (ConfigScrollCallback) context;
        }
    }

    /**
     * A grade change posted as a LessonEvent triggers a refreshed load for the newly stored grade.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeGradeEvent(LessonEvent event) {
        loadConfigs(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy, so events are received for the
        // whole fragment lifetime, including while the view is torn down.
        EventBus.getDefault().register(this);
        new GlobalConfigPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_audio_hot_400, container,false);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unregistering, the presenter is told to hide any loading indicator it still shows.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Requests twice, first with pageRefresh false and then true; the presenter receives both
        // flags in that order.
        super.onViewCreated(view, savedInstanceState);
        loadConfigs(false);
        loadConfigs(true);
    }

    /**
     * Implemented by the host to react when the list switches between scrolling down and up.
     */
    public interface ConfigScrollCallback {
        void onScrollDirectionChanged(boolean scrolledDown);
    }
}
