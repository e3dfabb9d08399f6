/*
 * Shows a fixed list of playback speeds in a popup that fills the parent's height and wraps its
 * content's width. Tapping a speed reports it to the listener and closes the window. The
 * constructor stores the listener first, then initViews inflates the view and wires the adapter,
 * and only then does setupWindow install that view as the content, so the order matters. The
 * listener also hears every close of the window, however it happens.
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
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;
import com.calneria.nordarix.ui.adapter.PlaySpeedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放速度选择PopupWindow
 */
public class PlaySpeedPopupWindow extends PopupWindow {

    private View contentView;

    private RecyclerView recyclerView;
    private PlaySpeedAdapter adapter;

    /**
     * May be null; with no listener, tapping a speed neither reports it nor closes the popup,
     * because dismiss sits inside the null check.
     */
    private final PlaySpeedListener listener;

    public PlaySpeedPopupWindow(Context context, PlaySpeedListener listener) {
        super(context);
        this.listener = listener;
        initViews(context);
        setupWindow();
    }

    /**
     * 构建速度数据
     */
    private List<Float> buildSpeedList() {
        // List order is display order, and a tapped position indexes straight back into it, so
        // position 2 yields 1.0f.
        List<Float> data = new ArrayList<>();
        data.add(0.25f);
        data.add(0.5f);
        data.add(1.0f);
        data.add(1.25f);
        data.add(1.5f);
        data.add(2.0f);
        return data;
    }

    /**
     * 初始化视图
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popupwindow_play_speed, null);
        recyclerView = contentView.findViewById(R.id.rv_grade);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new PlaySpeedAdapter(buildSpeedList());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The callback's adapter is a raw type, so the item is read from its data and
                // type-checked before it is cast.
                Object item = adapter.getData().get(position);
                if (item instanceof Float) {
                    Float speed = (Float) item;
                    if (listener != null) {
                        listener.onSpeedSelected(speed);
                        // Closing after reporting fires the dismiss listener below, so the
                        // listener receives onSpeedSelected first and then dismiss.
                        dismiss();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 设置弹窗属性
     */
    @SuppressLint("InlinedApi")
    private void setupWindow() {
        setContentView(contentView);
        DensityUtil.dip2px(100.0F);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.playSpeedPopupAnimation);
        // PopupWindow needs a non-null background for outside touches and the back key to close it
        // on older platform versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.dismiss();
                }
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The panel top and the event y are both in the content view's coordinates; a
                // release at y 40 with popTop 120 closes the popup.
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
     * 播放速度监听器
     */
    public interface PlaySpeedListener {
        void onSpeedSelected(Float speed);

        /**
         * Called from the window's dismiss listener on every close, not only after a selection.
         */
        void dismiss();
    }
}
