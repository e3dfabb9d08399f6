/*
 * Presents a bottom sheet 70% of the screen tall that lists audio tracks, with paging, a
 * sort-order toggle, and empty, error and no-network states. The owner does the loading: the sheet
 * forwards refresh, load-more, item and download events through BottomSheetPopupWindowListener.
 * Results come back through showData, showDataFailed or showNoNet, and each of these also ends the
 * refresh indicators. Pull-to-refresh and load-more stay disabled until showData gets a non-empty
 * page. The sort order lives in the shared static Constants.TRACK_SORT, which the toggle flips and
 * initTrackOrder mirrors in the header.
 */
package com.calneria.nordarix.widget.popupWindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.calneria.nordarix.util.Constants;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

public class TrackListBottomSheetPopupWindow extends PopupWindow{
    private View mPopView;
    private TextView tv_track_count,tv_track_order;
    private LinearLayout ll_track_order;
    private ImageView iv_track_order,iv_close_dialog_bottomsheet;

    private EmptyLayout emptylayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv_list;
    private AudioTrackAdapter mAudioTrackAdapter;

    /**
     * Exposes the adapter so the owner can read or change the list directly; this popup holds no
     * separate copy of the tracks.
     */
    public AudioTrackAdapter getAudioTrackAdapter() {
        return mAudioTrackAdapter;
    }

    private final BottomSheetPopupWindowListener mBottomSheetPopupWindowListener;

    public TrackListBottomSheetPopupWindow(Context context, BottomSheetPopupWindowListener bottomSheetPopupWindowListener) {
        super(context);
        this.mBottomSheetPopupWindowListener = bottomSheetPopupWindowListener;
        init(context);
        setPopupWindow();
    }

    private void init(Context context){
        mPopView = LayoutInflater.from(context).inflate(R.layout.popupwindow_track_list_bottom_sheet,null);
        tv_track_count = mPopView.findViewById(R.id.tv_track_count);
        ll_track_order = mPopView.findViewById(R.id.ll_track_order);
        tv_track_order = mPopView.findViewById(R.id.tv_track_order);
        iv_track_order = mPopView.findViewById(R.id.iv_track_order);
        iv_close_dialog_bottomsheet = mPopView.findViewById(R.id.iv_close_dialog_bottomsheet);
        iv_close_dialog_bottomsheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        refreshLayout = mPopView.findViewById(R.id.refreshLayout);
        emptylayout = mPopView.findViewById(R.id.emptylayout);
        rv_list = mPopView.findViewById(R.id.rv_list);

        // Both gestures start disabled, and showData turns them on only once a non-empty page has
        // arrived.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (mBottomSheetPopupWindowListener != null) {
                    // Gesture-driven refreshes and load-mores always pass false, unlike loadMore,
                    // which forwards the caller's flag.
                    mBottomSheetPopupWindowListener.onRefresh(false);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (mBottomSheetPopupWindowListener != null) {
                    mBottomSheetPopupWindowListener.onLoadMore(false);
                }
            }
        });

        rv_list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rv_list.setLayoutManager(linearLayoutManager);
        mAudioTrackAdapter = new AudioTrackAdapter(null);
        rv_list.setAdapter(mAudioTrackAdapter);
        mAudioTrackAdapter.setListener(new AudioTrackAdapter.OnTrackActionListener() {
            @Override
            public void onItemClick(XMLYTrack track, int position) {
                // The tapped row is marked checked by track id before the owner is told, so the
                // highlight follows the tap whether or not the owner reacts.
                mAudioTrackAdapter.setCheckedById(track.getId());
                if (mBottomSheetPopupWindowListener != null) {
                    mBottomSheetPopupWindowListener.onItemClick(track, position);
                }
            }

            @Override
            public void onDownloadClick(XMLYTrack track, int position) {
                if (mBottomSheetPopupWindowListener != null) {
                    mBottomSheetPopupWindowListener.onDownloadClick(track, position);
                }
            }
        });

        //正序、倒序排列,desc=倒序，asc=正序
        initTrackOrder();
        // Flips the shared sort between asc and desc, updates the header, then asks the owner to
        // reload from the start. Any other stored value is left as it is, but the reload is still
        // requested.
        ll_track_order.setOnClickListener(view -> {
            if (Constants.TRACK_SORT.equals("asc")) {
                Constants.TRACK_SORT = "desc";
            } else if (Constants.TRACK_SORT.equals("desc")) {
                Constants.TRACK_SORT = "asc";
            }
            initTrackOrder();
            if (mBottomSheetPopupWindowListener != null) {
                mBottomSheetPopupWindowListener.onRefresh(false);
            }
        });
    }

    private void initTrackOrder() {
        // If TRACK_SORT is neither asc nor desc, the label and icon keep whatever they showed
        // before.
        if (Constants.TRACK_SORT.equals("asc")) {
            tv_track_order.setText("正序");
            iv_track_order.setImageResource(R.drawable.icon_ascending_order);
        } else if (Constants.TRACK_SORT.equals("desc")) {
            tv_track_order.setText("倒序");
            iv_track_order.setImageResource(R.drawable.icon_inverted_order);
        }
    }

    /**
     * Lets the owner request the next page from code, passing its auto-play flag through
     * unchanged.
     */
    public void loadMore(boolean isAutoPlay){
        if (mBottomSheetPopupWindowListener != null) {
            mBottomSheetPopupWindowListener.onLoadMore(isAutoPlay);
        }
    }

    private void setPopupWindow(){
        this.setContentView(mPopView);
        // For example, a screen height of 2000 px gives a 1400 px sheet; the int cast drops any
        // fraction.
        int height = (int) (DensityUtil.getScreenHeight() * 0.7);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(height);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.BottomSheetPopupAnimation);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        //mPopView点击事件
        mPopView.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                // The panel top and the touch y share mPopView's coordinates, so only a release
                // above the panel closes the sheet. Returning true consumes every touch on the
                // root view.
                int popTop = mPopView.findViewById(R.id.id_pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(y<popTop){
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    public void setTrackCount(int count) {
        if (tv_track_count != null) {
            // For example, a count of 25 shows as 共25集.
            tv_track_count.setText("共" + count + "集");
        }
    }

    public void showData(List<XMLYTrack> tracks, int pageIndex, long currentTrackId){
        // An empty page with no rows loaded means there is no data at all. With rows already
        // listed, it marks the end of the list, so load-more is closed with no more data.
        if (tracks == null || tracks.isEmpty()) {
            if (mAudioTrackAdapter.getData().isEmpty()) {
                emptylayout.setEmptyText("暂无数据");
                emptylayout.showEmpty();
            } else {
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        } else {
            emptylayout.showContent();
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
            // Page 1 replaces the list, as after a refresh or a sort change; any other page index
            // is appended.
            if (pageIndex == 1) {
                mAudioTrackAdapter.setNewData(tracks);
            } else {
                mAudioTrackAdapter.addData(tracks);
            }
            // A negative id means there is no current track, so no row is checked; the check is
            // applied after the rows are in place.
            if (currentTrackId > -1) {
                mAudioTrackAdapter.setCheckedById(currentTrackId);
            }
        }
        // Both indicators are finished on every path, so a pending refresh or load-more spinner
        // stops.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    public void showDataFailed(String msg){
        // The failure message shows only when nothing is listed. With rows present, the failure is
        // treated as the end of the list and the existing rows stay.
        if (mAudioTrackAdapter.getData().isEmpty()) {
            emptylayout.setEmptyText(msg);
            emptylayout.showEmpty();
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

    /* 展示无网络 */
    public void showNoNet() {
        // The error view shows only on an empty list; the refresh indicators finish either way.
        if (mAudioTrackAdapter.getData().isEmpty()) {
            emptylayout.setErrorImage(R.drawable.empty_no_net);
            // Retry requests a fresh load through the same onRefresh(false) path that the sort
            // toggle uses.
            emptylayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 刷新数据
                    if (mBottomSheetPopupWindowListener != null) {
                        mBottomSheetPopupWindowListener.onRefresh(false);
                    }
                }
            });
            emptylayout.setErrorText("当前网络不可用哦～");
            emptylayout.setRetryText("立即重试");
            emptylayout.showError();
        }

        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * The owner's callbacks. The boolean on onRefresh and onLoadMore is false for user gestures
     * and comes from the caller only through loadMore.
     */
    public interface BottomSheetPopupWindowListener {
        void onItemClick(XMLYTrack track, int position);
        void onDownloadClick(XMLYTrack track, int position);
        void onRefresh(boolean isPlay);
        void onLoadMore(boolean isPlay);
    }

    public void smoothScrollToPosition(long currentTrackId) {
        // Searches the loaded rows by track id. Position stays -1 when the id is negative or not
        // loaded, and then nothing is checked or scrolled. For example, an id found at index 7
        // checks row 7 and scrolls toward it.
        int position = -1;
        if (currentTrackId > -1) {
            List<XMLYTrack> currentTrackList = mAudioTrackAdapter.getData();
            if (currentTrackList != null && !currentTrackList.isEmpty()) {
                for (int i = 0; i < currentTrackList.size(); i++) {
                    if (currentTrackList.get(i).getId() == currentTrackId) {
                        position = i;
                        break;
                    }
                }
            }
        }
        if (position > -1) {
            if (mAudioTrackAdapter != null) {
                mAudioTrackAdapter.setCheckedPosition(position);
            }
            // The cast holds because init installs a LinearLayoutManager on rv_list.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv_list.getLayoutManager();
            smoothMoveToPosition(rv_list, linearLayoutManager, position);
        }
    }

    /**
     * 滚动到position的位置
     * 如果position不在可见范围内，直接跳转到该位置；在可见范围内则不滚动。
     *
     * @param recyclerView
     * @param linearManager
     * @param position
     */
    private void smoothMoveToPosition(RecyclerView recyclerView, LinearLayoutManager linearManager, final int position) {
        if (recyclerView == null || linearManager == null || position < 0) {
            return;
        }
        //获取当前RecyclerView可见的最后一个item的position
        int lastItem = linearManager.findLastVisibleItemPosition();
        // With rows 3 to 9 visible, position 5 does not scroll, while 2, 3, 9 or 12 jump straight
        // there, since the edge rows count as out of range. With nothing laid out, both lookups
        // return -1, so any position jumps.
        if (position <= linearManager.findFirstVisibleItemPosition()) {
            recyclerView.scrollToPosition(position);//如果当前position在屏幕的第一个之前，我们就可以直接跳到该项
        } else if (position >= lastItem) {
            recyclerView.scrollToPosition(position);
        }
    }
}
