/*
 * Runs a full-width bottom-sheet popup, 70% of the screen tall, that lists audio tracks with
 * paging, sort toggling, empty and error states, and a highlighted current track. initViews finds
 * the views and wires the clicks before setupWindow installs the content. Loading requests go out
 * through the listener, and the host pushes results back through showTracks, showError or
 * showNetworkError. The sort order lives in the shared static AppConstants.SORT_ORDER, so flipping
 * it here changes it for every reader, and each flip asks the listener to reload.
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

/**
 * 分集列表底部弹窗
 */
public class TrackListPopupWindow extends PopupWindow {

    private View contentView;

    // 视图组件
    private TextView trackCountText;
    private LinearLayout orderLayout;
    private TextView orderText;
    private ImageView orderIcon;
    private ImageView closeButton;
    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView recyclerView;

    // 数据适配器
    private AudioTrackAdapter adapter;

    /**
     * May be null; every outward call checks it first, so without a listener the popup still
     * updates its own views but requests nothing.
     */
    private final TrackListListener listener;

    public TrackListPopupWindow(Context context, TrackListListener listener) {
        super(context);
        this.listener = listener;
        initViews(context);
        setupWindow();
    }

    /**
     * 初始化视图
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popupwindow_track_list_bottom_sheet, null);

        // 获取视图组件
        trackCountText = contentView.findViewById(R.id.tv_track_count);
        orderLayout = contentView.findViewById(R.id.ll_track_order);
        orderText = contentView.findViewById(R.id.tv_track_order);
        orderIcon = contentView.findViewById(R.id.iv_track_order);
        closeButton = contentView.findViewById(R.id.iv_close_dialog_bottomsheet);
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        emptyLayout = contentView.findViewById(R.id.emptylayout);
        recyclerView = contentView.findViewById(R.id.rv_list);

        // 设置关闭按钮
        closeButton.setOnClickListener(view -> dismiss());

        // 设置刷新控件
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (listener != null) {
                    // Gesture-driven refresh and load-more always pass false for isPay; only
                    // requestLoadMore lets a caller choose the flag.
                    listener.onRefresh(false);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (listener != null) {
                    listener.onLoadMore(false);
                }
            }
        });

        // 设置适配器
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with no data; showTracks fills it through setNewData or addData.
        adapter = new AudioTrackAdapter(null);
        recyclerView.setAdapter(adapter);

        // 设置适配器监听器
        adapter.setListener(new AudioTrackAdapter.OnTrackActionListener() {
            @Override
            public void onDownloadClick(XMLYTrack track, int position) {
                if (listener != null) {
                    listener.onDownloadClick(track, position);
                }
            }

            @Override
            public void onItemClick(XMLYTrack track, int position) {
                // The highlight moves locally before the listener is told, so the tapped row shows
                // as selected even when no listener is set.
                adapter.setCheckedById(track.getId());
                if (listener != null) {
                    listener.onTrackPlay(track, position);
                }
            }
        });

        // 设置排序按钮
        updateOrderText();
        orderLayout.setOnClickListener(view -> {
            // Only the values asc and desc are toggled; any other value is left unchanged, but a
            // reload is still requested below.
            if (AppConstants.SORT_ORDER.equals("asc")) {
                AppConstants.SORT_ORDER = "desc";
            } else if (AppConstants.SORT_ORDER.equals("desc")) {
                AppConstants.SORT_ORDER = "asc";
            }
            updateOrderText();

            if (listener != null) {
                // Asks for a fresh load in the new order, with isPay false.
                listener.onRefresh(false);
            }
        });
    }

    /**
     * 更新排序文本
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
     * 设置弹窗属性
     */
    @SuppressLint("InlinedApi")
    private void setupWindow() {
        setContentView(contentView);
        int screenHeight = DensityUtil.getScreenHeight();
        // The cast truncates: a 2340 px screen gives 1638 px.
        int popupHeight = (int) (screenHeight * 0.7); // 70%高度

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(popupHeight);
        setFocusable(true);
        setAnimationStyle(R.style.BottomSheetPopupAnimation);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);

        // The dismiss listener does nothing, so closing the sheet notifies no one.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the inner panel's top closes the sheet; true is returned so the
                // touch is consumed either way.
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
     * 滚动到指定位置
     */
    private void scrollToItem(RecyclerView recyclerView, LinearLayoutManager layoutManager, int position) {
        // Negative positions, such as the -1 that selectTrack uses for a track it did not find,
        // are ignored.
        if (recyclerView == null || layoutManager == null || position < 0) {
            return;
        }

        // 获取当前可见范围
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

        // Scrolls only when the target is at or beyond either edge of the visible range; with rows
        // 3 to 8 visible, position 5 stays still, while 3, 8 or 12 scroll into view.
        if (position <= firstVisiblePosition) {
            // 如果当前选中的 Item 位置在第一个可见 Item 之前，则滚动到选中位置
            recyclerView.scrollToPosition(position);
        } else if (position >= lastVisiblePosition) {
            // 如果当前选中的 Item 位置在最后一个可见 Item 之后，则滚动到选中位置
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * 获取适配器
     */
    public AudioTrackAdapter getAdapter() {
        return adapter;
    }

    /**
     * 请求加载更多
     */
    public void requestLoadMore(boolean isPay) {
        // Lets the host start loading with a chosen isPay flag, unlike the gesture callbacks,
        // which always send false.
        if (listener != null) {
            listener.onLoadMore(isPay);
        }
    }

    /**
     * 设置分集数量
     */
    @SuppressLint("SetTextI18n")
    public void setTrackCount(int trackCount) {
        if (trackCountText != null) {
            trackCountText.setText("共" + trackCount + "集");
        }
    }

    /**
     * 显示分集列表
     */
    public void showTracks(List<XMLYTrack> tracks, int page, long selectedTrackId) {
        // Three outcomes: a non-empty page is shown; an empty result on an empty list shows the
        // empty view; an empty result after earlier pages marks the end of paging.
        if (tracks != null && !tracks.isEmpty()) {
            // 显示内容
            emptyLayout.showContent();
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);

            // 更新适配器数据
            if (page == 1) {
                adapter.setNewData(tracks);
            } else {
                adapter.addData(tracks);
            }

            // 根据 trackId 设置选中状态
            if (selectedTrackId > -1) {
                adapter.setCheckedById(selectedTrackId);
            }
        } else if (adapter.getData().isEmpty()) {
            // 显示空数据视图
            emptyLayout.setEmptyText("暂无数据");
            emptyLayout.showEmpty();
        } else {
            // 没有更多数据
            if (refreshLayout != null) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        // 结束刷新
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 显示错误
     */
    public void showError(String errorMessage) {
        // When rows are already shown, the error marks the end of paging instead of replacing the
        // list, and the message is not displayed.
        if (adapter.getData().isEmpty()) {
            // 显示空数据视图
            emptyLayout.setEmptyText(errorMessage);
            emptyLayout.showEmpty();
        } else {
            // 没有更多数据
            if (refreshLayout != null) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }

        // 结束刷新
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 显示网络错误
     */
    public void showNetworkError() {
        // Shows the error view only while the list is empty, and always finishes the refresh
        // indicators.
        if (adapter.getData().isEmpty()) {
            emptyLayout.setErrorImage(R.drawable.empty_no_net);
            // Retry asks for a fresh load with isPay false, the same request a sort flip makes.
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRefresh(false);
                    }
                }
            });
            emptyLayout.setErrorText("当前网络不可用哦～");
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
        }

        // 结束刷新
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 选中当前播放的分集（根据 trackId）
     */
    public void selectTrack(long trackId) {
        // A linear search for the first row with this id; if no row matches or trackId is
        // negative, -1 remains and nothing changes.
        int targetPosition = -1;
        if (trackId > -1) {
            List<XMLYTrack> data = adapter.getData();
            if (data != null && !data.isEmpty()) {
                // 查找对应的 position
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getId() == trackId) {
                        targetPosition = i;
                        break;
                    }
                }
            }
        }

        if (targetPosition > -1) {
            if (adapter != null) {
                // Selection here goes by position, while the click path and showTracks select by
                // id.
                adapter.setCheckedPosition(targetPosition);
            }

            // 滚动到对应位置
            RecyclerView recyclerView = this.recyclerView;
            // The cast holds because initViews installs a LinearLayoutManager.
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            scrollToItem(recyclerView, mLayoutManager, targetPosition);
        }
    }

    /**
     * 分集列表监听器
     */
    public interface TrackListListener {
        void onDownloadClick(XMLYTrack track, int position);

        void onTrackPlay(XMLYTrack track, int position);

        /**
         * The isPay flag is passed through as given; this popup itself always sends false, and
         * only requestLoadMore forwards a caller's value.
         */
        void onRefresh(boolean isPay);

        void onLoadMore(boolean isPay);
    }
}
