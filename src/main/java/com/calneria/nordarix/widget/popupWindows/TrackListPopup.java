/*
 * Presents a paged, sortable list of audio tracks in a popup 70% of the screen tall. It forwards
 * track taps, download taps, pull-to-refresh, load-more and sort toggles to a TrackListListener.
 * The host pushes results back through setTrackData, showError, showNoNetwork or showNoMoreData;
 * the first three also finish both the refresh and load indicators. The sort order lives in the
 * shared static AppConstants.SORT_ORDER, so toggling it here changes it for every reader. Gestures
 * stay disabled until a non-empty page arrives.
 */
package com.calneria.nordarix.widget.popupWindows;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.ui.adapter.AudioTrackAdapter;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

public class TrackListPopup extends PopupWindow {
    
    private View contentView;
    private TextView countText;
    private LinearLayout orderLayout;
    private ImageView orderIcon;
    private TextView orderText;
    private ImageView closeButton;
    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView trackList;
    private AudioTrackAdapter adapter;
    /**
     * May be null; each forwarded action checks it.
     */
    private final TrackListListener listener;
    
    /**
     * 构造函数
     * @param context 上下文
     * @param listener 事件监听器
     */
    public TrackListPopup(Context context, TrackListListener listener) {
        super(context);
        this.listener = listener;
        initViews(context);
        // setupWindow uses the contentView inflated by initViews, so the order matters.
        setupWindow();
    }

    private void initViews(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_bottom_sheet, null);
        
        countText = contentView.findViewById(R.id.tv_track_count);
        orderLayout = contentView.findViewById(R.id.ll_track_order);
        orderIcon = contentView.findViewById(R.id.iv_track_order);
        orderText = contentView.findViewById(R.id.tv_track_order);
        closeButton = contentView.findViewById(R.id.iv_close_dialog_bottomsheet);
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        emptyLayout = contentView.findViewById(R.id.emptylayout);
        trackList = contentView.findViewById(R.id.rv_list);

        // 设置关闭按钮点击事件
        closeButton.setOnClickListener(v -> dismiss());

        // 设置下拉刷新和上拉加载
        refreshLayout.setEnableRefresh(false);
        // Both gestures start disabled; setTrackData enables them once a non-empty page of tracks
        // arrives.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (TrackListPopup.this.listener != null) {
                    TrackListPopup.this.listener.onRefresh(false);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (TrackListPopup.this.listener != null) {
                    TrackListPopup.this.listener.onLoadMore(false);
                }
            }
        });

        // 设置列表
        trackList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AudioTrackAdapter(null);
        // After the adapter is set, item change animations are turned off, which requires the
        // list's item animator to be a SimpleItemAnimator.
        trackList.setAdapter(adapter);
        ((SimpleItemAnimator) trackList.getItemAnimator())
                .setSupportsChangeAnimations(false);
        // Adapter taps are relayed unchanged with the track and its position.
        adapter.setListener(new AudioTrackAdapter.OnTrackActionListener() {
            @Override
            public void onDownloadClick(XMLYTrack track, int position) {
                if (listener != null) {
                    listener.onDownloadClick(track, position);
                }
            }

            @Override
            public void onItemClick(XMLYTrack track, int position) {
                if (listener != null) {
                    listener.onTrackClick(track, position);
                }
            }
        });

        // Sets the label and icon from the current global value before any toggle.
        updateOrderText();
        orderLayout.setOnClickListener(v -> {
            // Flips between asc and desc. Any other value is left as it is, and updateOrderText
            // then leaves the label untouched too.
            if (AppConstants.SORT_ORDER.equals("asc")) {
                AppConstants.SORT_ORDER = "desc";
            } else if (AppConstants.SORT_ORDER.equals("desc")) {
                AppConstants.SORT_ORDER = "asc";
            }

            updateOrderText();

            // Reloading the list in the new order is left to the listener through
            // onRefresh(false), the same call pull-to-refresh makes.
            if (listener != null) {
                listener.onRefresh(false);
            }

        });
    }


    /**
     * 根据排序方式更新UI显示
     */
    private void updateOrderText() {
        if (AppConstants.SORT_ORDER.equals("asc")) {
            orderText.setText("正序");
            orderIcon.setImageResource(R.drawable.icon_ascending_order);
        } else if (AppConstants.SORT_ORDER.equals("desc")) {
            orderText.setText("倒序");
            orderIcon.setImageResource(R.drawable.icon_inverted_order);
        }

    }

    /**
     * 设置PopupWindow窗口属性
     */
    @SuppressLint("InlinedApi")
    private void setupWindow() {
        setContentView(contentView);
        // Fixed height of 70% of the screen, e.g. 1400 pixels on a 2000-pixel screen, truncated to
        // int.
        int maxHeight = (int) (DensityUtil.getScreenHeight() * 0.7);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(maxHeight);
        setFocusable(true);
        setAnimationStyle(R.style.BottomSheetPopupAnimation);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Does nothing, so closing this popup is not reported to the listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every touch on the content view is consumed; a release above the top of
                // id_pop_layout dismisses the popup.
                int popTop = contentView.findViewById(R.id.id_pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < popTop) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * 滚动到指定索引位置
     * @param recyclerView RecyclerView实例
     * @param layoutManager 布局管理器
     * @param targetIndex 目标位置索引
     */
    private void scrollToIndex(final RecyclerView recyclerView, final LinearLayoutManager layoutManager, final int targetIndex) {
        if (recyclerView == null || layoutManager == null || targetIndex < 0) {
            return;
        }

        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Scrolls only when the target is at or beyond either edge of the visible range. With
        // items 3 to 8 visible, targets 2, 3, 8 and 12 scroll while 5 does not.
        if (targetIndex <= firstVisibleItem) {
            recyclerView.scrollToPosition(targetIndex);
        } else if (targetIndex >= lastVisibleItem) {
            recyclerView.scrollToPosition(targetIndex);
        }
    }

    // 以下是供外部调用的公共方法

    /**
     * 显示没有更多数据的提示
     */
    public void showNoMoreData() {
        if (refreshLayout != null) {
            // Marks loading as finished with no more pages, and leaves the refresh indicator
            // alone.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * 请求加载更多数据
     * @param isSortChange 传递给监听器的参数
     */
    public void requestLoadMore(boolean isSortChange) {
        if (listener != null) {
            listener.onLoadMore(isSortChange);
        }
    }

    /**
     * 通知适配器处理指定音轨
     * @param trackId 音轨ID
     */
    public void setPlayingTrackId(long trackId) {
        if (adapter != null) {
            adapter.removeProgress(trackId);
        }
    }

    /**
     * 更新指定音轨的状态
     * @param trackId 音轨ID
     * @param state 状态值
     */
    public void setTrackState(long trackId, int state) {
        if (adapter != null) {
            adapter.updateProgress(trackId, state);
        }
    }

    /**
     * 设置音轨数据
     * @param trackList 音轨列表
     * @param currentPage 当前页码
     * @param highlightTrackId 需要选中的音轨ID
     * @param totalCount 总集数
     */
    @SuppressLint("SetTextI18n")
    public void setTrackData(List<XMLYTrack> trackList, int currentPage, long highlightTrackId, int totalCount) {
        if (countText != null) {
            // Updated from totalCount on every call, even when the page is empty.
            countText.setText("共" + totalCount + "集");
        }

        if (trackList != null && !trackList.isEmpty()) {
            emptyLayout.showContent();
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);

            // Page 1 replaces the list and any other page number appends. For example, 20 tracks
            // on page 1 and then 20 on page 2 give 40 rows, in the order the pages arrive.
            if (currentPage == 1) {
                adapter.setNewData(trackList);
            } else {
                adapter.addData(trackList);
            }

            // An id of -1 or lower means no track is highlighted.
            if (highlightTrackId > -1) {
                adapter.setCheckedById(highlightTrackId);
            }
        } else {
            // An empty page shows the empty view only when the list holds nothing yet. Otherwise
            // it marks load-more as finished with no more data.
            if (adapter.getData().isEmpty()) {
                emptyLayout.setEmptyText("暂无数据");
                emptyLayout.showEmpty();
            } else {
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        }

        // Both indicators are finished on every call, whichever branch ran above.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 显示错误信息
     * @param errorMessage 错误信息
     */
    public void showError(String errorMessage) {
        // Same split as an empty page: the message replaces an empty list, while with data present
        // loading is marked as having no more data.
        if (adapter.getData().isEmpty()) {
            emptyLayout.setEmptyText(errorMessage);
            emptyLayout.showEmpty();
        } else {
            if (refreshLayout != null) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 显示无网络提示
     */
    public void showNoNetwork() {
        // The error state is shown only on an empty list; with data present the list stays, and
        // the refresh and load indicators are finished either way.
        if (adapter.getData().isEmpty()) {
            emptyLayout.setErrorImage(R.drawable.empty_no_net);
            // Retry reloads through the same onRefresh(false) call as pull-to-refresh.
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRefresh(false);
                    }
                }
            });
            emptyLayout.setErrorText("当前网络不可用哦～");
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
        }

        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 定位到指定音轨
     * @param trackId 音轨ID
     */
    public void locateTrack(long trackId) {
        int position = -1;
        // A linear search finds the first track with this id. An id below 0 or no match leaves
        // position at -1, and nothing changes.
        if (trackId > -1) {
            List<XMLYTrack> trackList = adapter.getData();
            if (trackList != null && !trackList.isEmpty()) {
                for (int i = 0; i < trackList.size(); i++) {
                    if (trackList.get(i).getId() == trackId) {
                        position = i;
                        break;
                    }
                }
            }
        }
        if (position > -1) {
            if (adapter != null) {
                adapter.setCheckedPosition(position);
            }
            // Here trackList names the RecyclerView field again, because the list of tracks above
            // was declared inside the if-block. The cast relies on the LinearLayoutManager set in
            // initViews.
            scrollToIndex(trackList, (LinearLayoutManager) trackList.getLayoutManager(), position);
        }
    }

    /**
     * 音轨列表事件监听接口
     */
    public interface TrackListListener {
        /**
         * Relayed from the adapter's download tap with the track and its adapter position.
         */
        void onDownloadClick(XMLYTrack track, int position);
        void onTrackClick(XMLYTrack track, int position);
        /**
         * Every call from this class passes false.
         */
        void onRefresh(boolean isReset);
        /**
         * Receives false from the load-more gesture, and the caller's flag from requestLoadMore.
         */
        void onLoadMore(boolean isLoadMore);
    }
}
