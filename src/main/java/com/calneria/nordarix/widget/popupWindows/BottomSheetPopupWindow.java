/*
 * Shows a track list in a bottom popup at 70% of the screen height, with a count label, a sort
 * toggle, paging and empty, error and no-network states. Refresh, load-more, retry and sort taps
 * are passed to the listener with the flag false, and item and download taps go to it with the
 * track and position. The owner answers by calling showData, showDataFaild, showNoNet or
 * finishNoMore, and these clear the refresh and load-more spinners. Sort order lives in the shared
 * static Constants.TRACK_SORT, so a toggle here changes it for every reader of that field.
 * Download progress and the current-track highlight reach the adapter through the id-based
 * methods.
 */
package com.calneria.nordarix.widget.popupWindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.calneria.nordarix.util.Constants;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

public class BottomSheetPopupWindow extends PopupWindow {

    /**
     * May be null; every callback below checks it before use, so a null listener makes all user
     * actions no-ops apart from closing the popup.
     */
    private final BottomSheetPopupWindowListener mBottomSheetPopupWindowListener;

    private View mPopView;
    private TextView tv_track_count;
    private LinearLayout ll_track_order;
    private ImageView iv_track_order;
    private TextView tv_track_order;
    private ImageView iv_close_dialog_bottomsheet;
    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptylayout;
    private RecyclerView rv_list;

    private AudioTrackAdapter mAudioTrackAdapter;

    public BottomSheetPopupWindow(Context context, BottomSheetPopupWindowListener listener) {
        super(context);
        this.mBottomSheetPopupWindowListener = listener;
        // init must run first, because setPopupWindow installs mPopView and attaches its touch
        // listener.
        init(context);
        setPopupWindow();
    }

    /**
     * 获取控件
     *
     * @param context
     */
    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.popupwindow_bottom_sheet, null);
        tv_track_count = mPopView.findViewById(R.id.tv_track_count);
        ll_track_order = mPopView.findViewById(R.id.ll_track_order);
        iv_track_order = mPopView.findViewById(R.id.iv_track_order);
        tv_track_order = mPopView.findViewById(R.id.tv_track_order);
        iv_close_dialog_bottomsheet = mPopView.findViewById(R.id.iv_close_dialog_bottomsheet);
        refreshLayout = mPopView.findViewById(R.id.refreshLayout);
        emptylayout = mPopView.findViewById(R.id.emptylayout);
        rv_list = mPopView.findViewById(R.id.rv_list);

        iv_close_dialog_bottomsheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Pull-to-refresh and load-more stay off until showData receives a non-empty page, which
        // enables both.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (mBottomSheetPopupWindowListener != null)
                    mBottomSheetPopupWindowListener.onRefresh(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (mBottomSheetPopupWindowListener != null)
                    mBottomSheetPopupWindowListener.onLoadMore(false);
            }
        });

        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(new LinearLayoutManager(context));
        mAudioTrackAdapter = new AudioTrackAdapter(null);
        rv_list.setAdapter(mAudioTrackAdapter);
        ((SimpleItemAnimator) rv_list.getItemAnimator()).setSupportsChangeAnimations(false);
        mAudioTrackAdapter.setListener(new AudioTrackAdapter.OnTrackActionListener() {
            @Override
            public void onItemClick(XMLYTrack mTrack, int position) {
                if (mBottomSheetPopupWindowListener != null)
                    mBottomSheetPopupWindowListener.onItemClick(mTrack, position);
            }

            @Override
            public void onDownloadClick(XMLYTrack mTrack, int position) {
                if (mBottomSheetPopupWindowListener != null)
                    mBottomSheetPopupWindowListener.onDownloadClick(mTrack, position);
            }
        });

        initTrackOrder();
        // Flips TRACK_SORT between "asc" and "desc". Any other value is left as is and the label
        // keeps its old state, but a refresh with false is still requested so the list reloads in
        // the new order.
        ll_track_order.setOnClickListener(view -> {
            if (Constants.TRACK_SORT.equals("asc")) {
                Constants.TRACK_SORT = "desc";
            } else if (Constants.TRACK_SORT.equals("desc")) {
                Constants.TRACK_SORT = "asc";
            }
            initTrackOrder();
            if (mBottomSheetPopupWindowListener != null)
                mBottomSheetPopupWindowListener.onRefresh(false);
        });
    }

    /**
     * Syncs the label and icon with TRACK_SORT. A value other than "asc" or "desc" leaves both
     * views unchanged.
     */
    private void initTrackOrder() {
        if (Constants.TRACK_SORT.equals("asc")) {
            tv_track_order.setText("正序");
            iv_track_order.setImageResource(R.drawable.icon_ascending_order);
        } else if (Constants.TRACK_SORT.equals("desc")) {
            tv_track_order.setText("倒序");
            iv_track_order.setImageResource(R.drawable.icon_inverted_order);
        }

    }

    /**
     * Public entry that forwards the caller's resume flag, while the internal pull and retry paths
     * always pass false.
     */
    public void loadMore(boolean resume) {
        if (mBottomSheetPopupWindowListener != null)
            mBottomSheetPopupWindowListener.onLoadMore(resume);
    }


    /**
     * 设置窗体
     */
    private void setPopupWindow() {
        // 设置PopupWindow的View
        this.setContentView(mPopView);
        // The window takes 70% of the screen height. For example, a 2000 px screen gives
        // (int)(2000 * 0.7) = 1400 px.
        int screenHeight = DensityUtil.getScreenHeight();
        int popHeight = (int) (screenHeight * 0.7);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(popHeight);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.BottomSheetPopupAnimation);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // mPopView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mPopView.setOnTouchListener(new View.OnTouchListener() {

            //设置触摸外面时消失
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps inside the content view above the top of id_pop_layout close the window on
                // ACTION_UP. For example, with top 200 a release at y 150 dismisses and one at y
                // 250 does not. Returning true consumes every touch that reaches mPopView.
                int top = mPopView.findViewById(R.id.id_pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        //设置外部是否可以点击
        setOutsideTouchable(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * The track id is the key, so the caller needs no adapter position.
     */
    public void setItemProgress(long id, int progress) {
        if (mAudioTrackAdapter != null) {
            mAudioTrackAdapter.updateProgress(id, progress);
        }
    }

    public void setItemDownloadEnd(long id) {
        if (mAudioTrackAdapter != null) {
            mAudioTrackAdapter.removeProgress(id);
        }
    }

    /**
     * pageNo 1 replaces the list and any other page appends to it. A currentTrackId of -1 or less
     * means there is no track to highlight.
     */
    public void showData(List<XMLYTrack> mTracks, int pageNo, long currentTrackId, int totalCount) {
        if (tv_track_count != null) {
            // The total is shown on every call, even when the page is empty.
            tv_track_count.setText("共" + totalCount + "集");
        }
        // An empty page shows the empty view only if nothing is loaded yet. Otherwise it marks the
        // end of the data so load-more stops asking.
        if (mTracks == null || mTracks.isEmpty()) {
            List<XMLYTrack> data = mAudioTrackAdapter.getData();
            if (data.isEmpty()) {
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
            if (pageNo == 1) {
                mAudioTrackAdapter.setNewData(mTracks);
            } else {
                mAudioTrackAdapter.addData(mTracks);
            }
            // The highlight is reapplied after each page because setNewData or addData may have
            // changed the list.
            if (currentTrackId > -1) {
                mAudioTrackAdapter.setCheckedById(currentTrackId);
            }
        }

        // Runs on every path so that neither spinner stays visible after a response.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * 加载失败
     */
    public void showDataFaild(String msg) {
        // The failure message appears only when the list is empty. With items already shown, the
        // failure is handled like the end of the data.
        List<XMLYTrack> data = mAudioTrackAdapter.getData();
        if (data.isEmpty()) {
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

    public void showNoNet() {
        // The no-network view, whose retry button requests a refresh with false, appears only for
        // an empty list. With items loaded, only the spinners are cleared.
        List<XMLYTrack> data = mAudioTrackAdapter.getData();
        if (data.isEmpty()) {
            emptylayout.setErrorImage(R.drawable.empty_no_net);
            emptylayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBottomSheetPopupWindowListener != null)
                        mBottomSheetPopupWindowListener.onRefresh(false);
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
     * 没有更多数据了
     */
    public void finishNoMore() {
        // Marks the end of the data without changing the list contents.
        if (refreshLayout != null) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    public void smoothScrollToPosition(long mCurrentTrackId) {
        // -1 means not found; a negative track id skips the search, and nothing is selected or
        // scrolled.
        int position = -1;
        if (mCurrentTrackId > -1) {
            List<XMLYTrack> mData = mAudioTrackAdapter.getData();
            if (mData != null && !mData.isEmpty()) {
                // Linear search by id where the first match wins. For example, with ids [5, 8, 8]
                // and target 8, the position is 1.
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).getId() == mCurrentTrackId) {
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
            // Assumes the LinearLayoutManager set in init is still in place.
            smoothMoveToPosition(rv_list, ((LinearLayoutManager) rv_list.getLayoutManager()), position);
        }
    }

    /**
     * Jumps without animation, and only when the target lies at or beyond either edge of the
     * visible range. For example, with items 3 to 9 visible, a target of 12 or 3 triggers
     * scrollToPosition, while a target of 5 leaves the list where it is.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final LinearLayoutManager layoutManager, final int position) {
        if (mRecyclerView == null || layoutManager == null) {
            return;
        }
        if (position < 0) {
            return;
        }
        // Both values come from the current layout, so they reflect what is on screen at the
        // moment of the call.
        int lastItem = layoutManager.findLastVisibleItemPosition();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        //然后区分情况
        if (position <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            mRecyclerView.scrollToPosition(position);
        } else if (position >= lastItem) {
            //当要置顶的项在当前显示的最后一个项的后面时
            mRecyclerView.scrollToPosition(position);
        }
    }

    /**
     * Implemented by the owner, which loads data and then reports back through showData and the
     * other show methods.
     */
    public interface BottomSheetPopupWindowListener {

        void onRefresh(boolean resume);

        void onLoadMore(boolean resume);

        void onItemClick(XMLYTrack mTrack, int position);

        void onDownloadClick(XMLYTrack mTrack, int position);
    }
}
