/*
 * Shows a pull-to-refresh list of configuration entries for an audio section, with the data
 * supplied by a presenter through the AudioHotContract400 view interface. The fragment registers
 * on the default EventBus in onCreate and builds the presenter there. Once the view exists, it
 * asks the presenter for a non-forced load and then a forced one, both keyed by the grade stored
 * in preferences. Results come back through showGlobalConfig or showGlobalConfigFailed, and both
 * of these end the refresh animation. Changes in scroll direction are passed to the host when it
 * implements AudioHotFragmentListener.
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
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.event.ChangeGradeEvent;
import com.calneria.nordarix.manager.RouterManager;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.ui.adapter.GlobalConfigAdapter;
import com.calneria.nordarix.ui.contract.AudioHotContract400;
import com.calneria.nordarix.ui.presenter.AudioHotPresenter400;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioHotFragment400 extends BaseFragment implements AudioHotContract400.View {

    private AudioHotContract400.Presenter mPresenter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv_content;

    /**
     * Last direction reported to the listener: true after content scrolled with positive dy. It is
     * kept so the listener hears only changes, not every scroll event.
     */
    private boolean scrollUp;
    private GlobalConfigAdapter mGlobalConfigAdapter;

    public AudioHotFragment400() {
    }

    /**
     * Assigned in onAttach only when the host context implements the interface, otherwise it stays
     * null.
     */
    private AudioHotFragmentListener audioHotFragmentListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AudioHotFragmentListener) {
            audioHotFragmentListener = (AudioHotFragmentListener) context;
        }
    }

    public interface AudioHotFragmentListener {
        void scrollUp(boolean isScrollUp);
    }

    public static AudioHotFragment400 newInstance() {
        return new AudioHotFragment400();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so grade events reach this fragment from creation
        // until destruction.
        EventBus.getDefault().register(this);

        // The new presenter is not stored here. mPresenter gets its value only through
        // setPresenter.
        new AudioHotPresenter400(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audio_hot_400, container, false);
        setupUI(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Two requests in order, first with forceUpdate false and then true. What the flag changes
        // is up to the presenter.
        loadGlobalConfig(false);
        loadGlobalConfig(true);
    }

    /**
     * Skips the request while no presenter is set. The grade is read from preferences on every
     * call, so a newly saved grade is used by the next load.
     */
    private void loadGlobalConfig(boolean forceUpdate) {
        if (mPresenter != null) {
            String grade = SPUtils.getPreference("com.calneria.nordarix.pref_key_home_select_grade", "");
            mPresenter.loadGlobalConfig(forceUpdate, grade);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.unsubscribe();
        }
    }

    /**
     * Delivered on the main thread. Any grade change forces a reload with whatever grade is now
     * stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeGradeEvent(ChangeGradeEvent event) {
        loadGlobalConfig(true);
    }

    private void setupUI(View view) {
        rv_content = view.findViewById(R.id.rv_content);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Only pull-down refresh is active. Each pull forces a reload, and either result callback
        // calls finishRefresh to stop the indicator.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadGlobalConfig(true);
            }
        });

        rv_content.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts with no data until showGlobalConfig supplies the list.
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
                // Example: dy 12 while scrollUp is false sets it true and reports true once.
                // Further positive dy reports nothing. A later dy of 0 or below reports false
                // once, so zero counts as not scrolling up.
                if (dy > 0) {
                    if (!scrollUp) {
                        scrollUp = true;
                        audioHotFragmentListener.scrollUp(true);
                    }
                } else {
                    if (scrollUp) {
                        scrollUp = false;
                        audioHotFragmentListener.scrollUp(false);
                    }
                }
            }
        });
    }

    @Override
    public void showGlobalConfig(List<GlobalConfigModel> configList, boolean forceUpdate) {
        LogUtils.e("CHAI", "configList--->" + (configList == null ? 0 : configList.size()));
        if (mGlobalConfigAdapter != null) {
            // Replaces the whole list on each result rather than appending to it.
            mGlobalConfigAdapter.setNewData(configList);
            // The footer is added only when the "approving" user-config query returns false.
            // Tapping it routes the fixed listening page URL through RouterManager.
            if (!BooksDBOpenHelper.getInstance(SPUtils.getApp()).queryUserConfig("approving")) {
                View view = getLayoutInflater().inflate(R.layout.footer_more_tingshu, null);
                view.setOnClickListener(v -> {
                    RouterManager.interceptCommonUrl("https://audio.example/tingshu/index.html");
                });
                mGlobalConfigAdapter.setFooterView(view);
            }
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Builds a VIEW intent for the URL and shows a chooser only if some activity can resolve it.
     * Otherwise nothing happens.
     */
    public void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }
    }

    @Override
    public void showGlobalConfigFailed(String errorInfo) {
        // On failure the message is shown as a toast, and the refresh is still finished so the
        // pull indicator does not keep spinning.
        showToast(errorInfo);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void showErrorMsg(String errorMsg) {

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
    public void setPresenter(AudioHotContract400.Presenter presenter) {
        // The only place mPresenter is assigned, and every load depends on it being non-null.
        mPresenter = presenter;
    }
}
