/*
 * Builds the audio home page: a banner, a grid of function modules, hot album groups and a
 * recent-listening row, all inside a NestedScrollView. onActivityCreated asks the presenter for
 * the audio config with false and, when online, again with true, and also loads history;
 * showAudioConfig and showHistoryAlbums then fill the sections, hiding the tools grid and history
 * row when they have no data. Pull-to-refresh repeats the config and history loads, and a
 * ChapterEvent received between EventBus register in onCreate and unregister in onDestroy reloads
 * only the history. The banner runs between onResume and onPause, and scroll direction changes go
 * to a host implementing HotScrollCallback.
 */
package com.calneria.nordarix.ui.fragment.audio;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.listener.OnBannerListener;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.ChapterEvent;
import com.calneria.nordarix.manager.UrlSchemeHandler;
import com.calneria.nordarix.model.AudioConfigModel;
import com.calneria.nordarix.model.BannerModel;
import com.calneria.nordarix.model.FunctionModuleModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.XMLYAlbumListHot;
import com.calneria.nordarix.ui.adapter.AlbumHotAdapter;
import com.calneria.nordarix.ui.adapter.AlbumListHotAdapter;
import com.calneria.nordarix.ui.adapter.BannerImageAdapter;
import com.calneria.nordarix.ui.adapter.FuctionModuleAdapter;
import com.nordarix.ui.presenter.AudioConfigPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.HomeBanner;
import contract.AudioConfigContract;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioHotFragment extends MessageFragment implements AudioConfigContract.View2 {

    private NestedScrollView scrollView;
    private SmartRefreshLayout refreshLayout;
    private HomeBanner banner;
    private RecyclerView toolsRecycler;
    private RecyclerView hotAlbumRecycler;
    private LinearLayout historyLayout;
    private LinearLayout moreLayout;
    private TextView historyTitle;
    private RecyclerView historyRecycler;

    private BannerImageAdapter bannerAdapter;
    private FuctionModuleAdapter toolsAdapter;
    private AlbumListHotAdapter hotAlbumAdapter;
    private AlbumHotAdapter historyAdapter;

    /**
     * Set only through setPresenter; every load path checks it for null before calling it.
     */
    private AudioConfigContract.Presenter presenter;
    /**
     * Captured in onAttach only when the host context implements HotScrollCallback.
     */
    private HotScrollCallback scrollCallback;
    /**
     * Last scroll direction sent to the host, so the callback fires only when the direction flips.
     */
    private boolean scrolledDown;

    /**
     * Requests history for the signed-in user's id, or for the literal "unknown" when no user is
     * signed in, so guests still get a history request.
     */
    private void loadHistory() {
        if (presenter != null) {
            String userId = "unknown";
            if (UserManager.getInstance().hasUser()) {
                userId = UserManager.getInstance().getCurrentUser().getUserId();
            }
            presenter.loadHistoryAlbums(userId);
        }
    }

    public static AudioHotFragment newInstance() {
        return new AudioHotFragment();
    }

    private void initViews(View view) {
        scrollView = view.findViewById(R.id.scrollView);
        // Compares each new vertical offset with the previous one; for example scrollY 300 after
        // 250 gives 50, reported as scrolling down.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY - oldScrollY > 0) {
                    if (!scrolledDown) {
                        scrolledDown = true;
                        scrollCallback.onScrollDirectionChanged(scrolledDown);
                    }
                } else {
                    // A delta of zero or below counts as upward, so an event with no vertical
                    // movement after scrolling down reports false.
                    if (scrolledDown) {
                        scrolledDown = false;
                        scrollCallback.onScrollDirectionChanged(scrolledDown);
                    }
                }
            }
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Refresh stays disabled until showAudioConfig receives a non-null model; load-more is
        // never enabled here.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Offline, the refresh is ended at once with a toast, since no presenter callback
                // will arrive to close it.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    if (presenter != null) {
                        presenter.loadAudioConfig(true);
                    }
                } else {
                    showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
                    refreshLayout.finishRefresh();
                }
                // History reloads on every pull, even offline, independently of the config
                // request.
                loadHistory();
            }
        });

        banner = view.findViewById(R.id.banner);
        bannerAdapter = new BannerImageAdapter(null);
        banner.setAdapter(bannerAdapter);

        historyTitle = view.findViewById(R.id.tv_history_name);
        // Fake bold draws the title heavier through its Paint without needing a bold typeface.
        historyTitle.getPaint().setFakeBoldText(true);
        historyLayout = view.findViewById(R.id.ll_history);
        moreLayout = view.findViewById(R.id.ll_more);
        // The more link opens the full play history only while the fragment is attached to an
        // activity.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ActivityNavigator.startAudioPlayHistory(getActivity());
                }
            }
        });
        historyRecycler = view.findViewById(R.id.rv_history);
        // Three columns, matching showHistoryAlbums, which keeps at most three items so history
        // fills a single row.
        historyRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        historyAdapter = new AlbumHotAdapter(null);
        // Adapter data is checked with instanceof before the cast, so only XMLYAlbum items open a
        // detail page.
        historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                @SuppressWarnings("all") Object data = adapter.getData().get(position);
                if (data instanceof XMLYAlbum) {
                    ActivityNavigator.startAlbumDetail(getActivity(), ((XMLYAlbum) data).getId());
                }
            }
        });
        historyRecycler.setAdapter(historyAdapter);

        toolsRecycler = view.findViewById(R.id.rv_tools);
        // Five columns per row for the function modules.
        toolsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        toolsAdapter = new FuctionModuleAdapter(null);
        toolsRecycler.setAdapter(toolsAdapter);
        toolsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FunctionModuleModel model = (FunctionModuleModel) adapter.getData().get(position);
                // Items with no link URL are ignored on tap; the others are routed through
                // UrlSchemeHandler.
                if (model != null && !TextUtils.isEmpty(model.getLinkUrl())) {
                    UrlSchemeHandler.handleUrl(getActivity(), model.getLinkUrl());
                }
            }
        });

        hotAlbumRecycler = view.findViewById(R.id.rv_hot_album);
        hotAlbumRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        hotAlbumAdapter = new AlbumListHotAdapter(null);
        // More opens the category album list with the group's position, id, type and name; an
        // album tap opens its detail page.
        hotAlbumAdapter.setOnActionListener(new AlbumListHotAdapter.OnAlbumListActionListener() {

            @Override
            public void onMoreClick(int position, String categoryId, int categoryType, String categoryName) {
                if (getActivity() != null) {
                    ActivityNavigator.startMetaDataAlbum(getActivity(), position, categoryId,
                            categoryType, categoryName);
                }
            }

            @Override
            public void onAlbumClick(XMLYAlbum model, int listPosition) {
                if (model != null && getActivity() != null) {
                    ActivityNavigator.startAlbumDetail(getActivity(), model.getId());
                }
            }
        });
        hotAlbumRecycler.setAdapter(hotAlbumAdapter);
    }

    @Override
    public void setPresenter(AudioConfigContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAudioConfig(AudioConfigModel configModel) {
        // A null model skips every section update but still ends the refresh below.
        if (configModel != null) {
            if (refreshLayout != null) {
                // The first successful config is what unlocks pull-to-refresh.
                refreshLayout.setEnableRefresh(true);
            }
            // Held in a final local so the click listener resolves taps against the same list that
            // was given to the adapter.
            final List<BannerModel> banners = configModel.getBanners();
            if (banners != null && !banners.isEmpty()) {
                banner.setVisibility(View.VISIBLE);
                // Height keeps a 16:7 ratio to the width minus 20dp of margins, using integer
                // division; at 1080px width and density 3, (1080 - 60) / 16 = 63, times 7 gives
                // 441.
                banner.getLayoutParams().height = (DensityUtil.getScreenWidth() -
                        DensityUtil.dip2px(20.0F)) / 16 * 7;
                bannerAdapter.replaceData(banners);
                bannerAdapter.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(Object data, int position) {
                        if (getActivity() != null) {
                            UrlSchemeHandler.handleUrl(AudioHotFragment.this.getActivity(),
                                    banners.get(position).getLinkUrl());
                        }
                    }
                });
            }

            List<FunctionModuleModel> modules = configModel.getModules();
            // An empty or null module list hides the tools grid; a non-empty one shows it and
            // replaces its data.
            if (modules != null && !modules.isEmpty()) {
                toolsRecycler.setVisibility(View.VISIBLE);
                toolsAdapter.setNewData(modules);
            } else {
                toolsRecycler.setVisibility(View.GONE);
            }

            List<XMLYAlbumListHot> hotAlbums = configModel.getHotAlbums();
            // An empty or null hot list leaves the previously shown groups in place instead of
            // clearing them.
            if (hotAlbums != null && !hotAlbums.isEmpty()) {
                hotAlbumAdapter.setNewData(hotAlbums);
            }
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void showAudioConfigError(String message) {
        // Errors only toast and end the refresh; sections keep whatever they showed before.
        showShortToast(message);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showProgress(boolean active) {

    }

    @Override
    public void showHistoryAlbumsError(String message) {
        // Any history failure hides the whole history row, title and more link included.
        if (historyLayout != null) {
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHistoryAlbums(List<XMLYAlbum> albums) {
        // The row is shown only for a non-empty list and hidden otherwise.
        if (albums != null && !albums.isEmpty() && historyLayout != null) {
            historyLayout.setVisibility(View.VISIBLE);
            if (historyAdapter != null) {
                // Lists longer than three are cut to the first three through subList; for example
                // five albums show items 0, 1 and 2.
                if (albums.size() > 3) {
                    historyAdapter.setNewData(albums.subList(0, 3));
                } else {
                    historyAdapter.setNewData(albums);
                }
            }
        } else {
            if (historyLayout != null) {
                historyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a presenter nothing is loaded here, not even history.
        if (presenter != null) {
            presenter.loadAudioConfig(false);
            // The false request is sent regardless of network; the true request follows only when
            // the network is available.
            if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                presenter.loadAudioConfig(true);
            }
            loadHistory();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface leave scrollCallback unassigned.
        if (context instanceof HotScrollCallback) {
            this.scrollCallback = (HotScrollCallback) context;
        }
    }

    /**
     * A ChapterEvent refreshes only the history row, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioPlayHistory(ChapterEvent event) {
        loadHistory();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        new AudioConfigPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audio_hot, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Tells the presenter to hide any loading indicator before EventBus is unregistered.
            presenter.hideLoading();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops banner autoplay while the fragment is not in the foreground; onResume starts it
        // again.
        if (banner != null) {
            banner.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.start();
        }
    }

    @Override
    public void showEmpty(boolean isEmpty) {

    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    /**
     * Implemented by the host to react when the page switches between scrolling down and up.
     */
    public interface HotScrollCallback {
        void onScrollDirectionChanged(boolean scrolledDown);
    }
}
