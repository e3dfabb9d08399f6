/*
 * Lists the signed-in user's collected albums, fetching them page by page through an
 * XmlyAlbumContract2 presenter and rendering what comes back through the view callbacks. The
 * presenter is created in onCreate, but the field is filled only when showData hands it over;
 * until then loadAlbums does nothing. Every album request goes through loadAlbums, which checks
 * the network and the login first and otherwise shows a placeholder with a retry action. Page 1 is
 * loaded from onActivityCreated, the album detail result, a successful removal and EnabledEvent
 * posts. Load-more advances the page, and a failed load steps it back.
 */
package com.calneria.nordarix.ui.fragment.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.event.ErrorEvent;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.ui.adapter.AudioAlbumAdapter;
import com.nordarix.ui.presenter.AlbumPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.XmlyAlbumContract2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the signed-in user's collected albums in a vertical list, loaded in pages of PAGE_SIZE
 * starting at page 1. pageNumber holds the page last requested; showAlbumsError steps it back
 * when a load fails.
 */
public class CollectAlbumFragment extends MessageFragment implements XmlyAlbumContract2.XmlyAlbumView {
    /**
     * Sent as the page size on every request, and used in showAlbumsError to work out how many
     * pages the listed albums fill.
     */
    private static final int PAGE_SIZE = 24;

    private int pageNumber = 1;

    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;
    /**
     * Created empty in initViews. showAlbums replaces its data for page 1 and appends to it for
     * later pages.
     */
    private AudioAlbumAdapter albumAdapter;

    /**
     * Set only through showData and null until then; each use checks for null.
     */
    private XmlyAlbumContract2.XmlyAlbumPresenter presenter;
    /**
     * The host activity when it implements AlbumCollectListener (see onAttach), otherwise null,
     * and progress updates are dropped.
     */
    private AlbumCollectListener listener;

    public static CollectAlbumFragment newInstance() {
        return new CollectAlbumFragment();
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Refresh and load-more stay off until showAlbums receives a non-empty page, so an empty
        // or signed-out list offers neither gesture.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts from page 1. Offline, it shows the no-network placeholder,
                // whose retry also restarts from page 1, and ends the refresh as failed.
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    pageNumber = 1;
                    loadAlbums();
                } else {
                    showError(SPUtils.getApp().getString(R.string.network_not_available));
                    emptyLayout.showEmpty();
                    emptyLayout.setErrorImage(R.drawable.icon_no_net);
                    CollectAlbumFragment.this.emptyLayout.setRetryListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pageNumber = 1;
                            loadAlbums();
                        }
                    });
                    CollectAlbumFragment.this.emptyLayout.setErrorText("当前网络不可用哦～");
                    CollectAlbumFragment.this.emptyLayout.setRetryText("立即重试");
                    CollectAlbumFragment.this.emptyLayout.showError();
                    refreshLayout.finishRefresh(false);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                    // The page is advanced before the request. If the load fails, showAlbumsError
                    // rolls it back so the same page is asked for next time.
                    pageNumber++;
                    loadAlbums();
                } else {
                    showError(SPUtils.getApp().getString(R.string.network_not_available));
                    // Ends the gesture as failed. pageNumber was not advanced on this path, so
                    // there is nothing to undo.
                    refreshLayout.finishLoadMore(false);
                }
            }
        });

        recyclerView = view.findViewById(R.id.rv_article);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(albumAdapter = new AudioAlbumAdapter(null));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        albumAdapter.setOnItemClickListener(new AudioAlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(XMLYAlbum album) {
                if (getActivity() != null) {
                    // Request code 1018 is the one onActivityResult checks to reload from page 1
                    // when the detail screen returns.
                    ActivityNavigator.startAlbumDetailForResult(getActivity(), 1018,
                            album.getId());
                }
            }
        });
    }

    /**
     * Offline, shows a no-network placeholder whose retry calls this again with the current
     * pageNumber. Signed out, shows a login placeholder. Only with a network and a user does it
     * ask the presenter for page pageNumber.
     */
    private void loadAlbums() {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (UserManager.getInstance().hasUser()) {
                if (presenter != null) {
                    presenter.loadAlbumCollects(pageNumber, PAGE_SIZE);
                }
            } else {
                emptyLayout.setErrorImage(R.drawable.empty_no_login);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 1000 is not checked in this fragment's onActivityResult.
                        // After login, the list reloads through onLoginEvent when an EnabledEvent
                        // arrives.
                        ActivityNavigator.startOauthLoginForResult(getActivity(), 1000);
                    }
                });
                emptyLayout.setErrorText("登录后才可以查看哦～");
                emptyLayout.setRetryText("去登录");
                emptyLayout.showError();
                // Disables pull-to-refresh so the signed-out placeholder cannot start another
                // request.
                refreshLayout.setEnableRefresh(false);
            }
        } else {
            showError(SPUtils.getApp().getString(R.string.network_not_available));
            emptyLayout.showEmpty();
            emptyLayout.setErrorImage(R.drawable.icon_no_net);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            emptyLayout.setErrorText("当前网络不可用哦～");
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
        }
    }

    private void handleVideoBook(VideoBookModel videoBookModel) {
    }

    @Override
    public void showData(XmlyAlbumContract2.XmlyAlbumPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean show) {
        if (listener != null) {
            listener.onCollectStateChanged(show);
        }
    }

    @Override
    public void showAlbums(List<XMLYAlbum> albums) {
        if (albums != null && !albums.isEmpty()) {
            this.emptyLayout.showContent();
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
            if (pageNumber == 1) {
                if (albumAdapter != null) {
                    albumAdapter.setNewData(albums);
                }
            } else {
                if (albumAdapter != null) {
                    albumAdapter.addData(albums);
                }
            }
        } else if (pageNumber == 1) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_collect);
            emptyLayout.setEmptyText("暂无收藏");
            emptyLayout.showEmpty();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        // Both gestures are finished whatever the outcome, so a running refresh or load-more
        // spinner stops.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showEmpty(boolean empty) {
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showRemoveCollectError(String error) {
        showShortToast(error);
    }

    @Override
    public void showAlbumsError(String error) {
        // The error replaces the list with a placeholder and blocks load-more only when nothing is
        // listed. Otherwise the albums stay on screen and only the toast appears.
        if (albumAdapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_data);
            emptyLayout.setEmptyText(error);
            emptyLayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        }
        showShortToast(error);

        // Undoes the advance made in onLoadMore, never going below 1. Failing on page 3 leaves 2,
        // so the next load-more retries 3. Failing on page 1 gives 0, which is clamped back to 1,
        // unless albums are still listed: then it goes back to the last page they fill.
        if (pageNumber == 1 && !albumAdapter.getData().isEmpty()) {
            // Ceiling division: with 50 albums listed, (50 + 23) / 24 = 3.
            pageNumber = (albumAdapter.getData().size() + PAGE_SIZE - 1) / PAGE_SIZE;
        } else {
            pageNumber = Math.max(--pageNumber, 1);
        }

        if (refreshLayout != null) {
            // Ends both gestures with a failure result.
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showRemoveCollectResult(Boolean success) {
        // On success, posts an ErrorEvent for other subscribers and reloads from page 1, so
        // showAlbums replaces the whole list.
        if (success) {
            EventBus.getDefault().post(new ErrorEvent());
            showShortToast("已移出收藏夹");
            pageNumber = 1;
            loadAlbums();
        } else {
            showShortToast("移出收藏夹失败");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load. If showData has not yet supplied the presenter, this does nothing.
        loadAlbums();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 for the album detail request, whatever resultCode it returns.
        if (1018 == requestCode) {
            pageNumber = 1;
            loadAlbums();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional: a host that does not implement AlbumCollectListener gets no
        // progress callbacks.
        if (context instanceof AlbumCollectListener) {
            listener = (AlbumCollectListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
        // life, including while its view is gone.
        EventBus.getDefault().register(this);
        // The presenter object is not kept here; the field is set only through showData.
        new AlbumPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {
        // Reloads from page 1 only if a user is signed in when the event arrives. ThreadMode.MAIN
        // delivers it on the UI thread, so views can be touched.
        if (event != null && UserManager.getInstance().hasUser()) {
            pageNumber = 1;
            loadAlbums();
        }
    }

    /**
     * Implemented by the host activity. Only onCollectStateChanged is called in this file.
     */
    public interface AlbumCollectListener {
        void onCollectStateChanged(boolean isProgress);

        void onVideoBookSelected(VideoBookModel videoBookModel);
    }
}
