/*
 * Shows a full-width popup with a four-column grid of grade options. Tapping an option closes the
 * popup, reports the option's id and name to GradeSelectListener and marks it selected in the
 * adapter. The grid starts empty and is filled by setGradeData. However the popup closes (arrow
 * icon, outside touch or selection), the window's dismiss listener calls listener.dismiss().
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
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.FilterModel;
import com.calneria.nordarix.ui.adapter.FilterGradeAdapter;

import java.util.List;

public class GradeSelectPopup extends PopupWindow {
    
    private View contentView;
    private RecyclerView gradeList;
    private FilterGradeAdapter adapter;
    /**
     * May be null; every callback checks it first.
     */
    private final GradeSelectListener listener;
    
    /**
     * 构造函数
     * @param context 上下文
     * @param listener 事件监听器
     */
    public GradeSelectPopup(Context context, GradeSelectListener listener) {
        super(context);
        this.listener = listener;
        initViews(context);
        // initViews must run first, since setupWindow installs the contentView it inflates.
        setupWindow();
    }
    
    private void initViews(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_grade_select, null);
        ImageView arrowIcon = contentView.findViewById(R.id.iv_arrow);
        // The arrow is flipped 180 degrees and acts as a close button.
        arrowIcon.setRotation(180);
        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        gradeList = contentView.findViewById(R.id.rv_grade);
        gradeList.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new FilterGradeAdapter(null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                dismiss();
                // Reads the entry from the clicked adapter's data and acts only if it is a
                // FilterModel.
                Object o = adapter.getData().get(position);
                if(o instanceof FilterModel){
                    FilterModel model = (FilterModel) o;
                    if(GradeSelectPopup.this.listener != null){
                         GradeSelectPopup.this.listener.onGradeSelected(model.getId(),model.getName());
                    }
                    // The selection is marked after the callback, on the popup's own adapter.
                    GradeSelectPopup.this.adapter.selectPosition(position);
                }
            }
        });
        gradeList.setAdapter(adapter);

    }

    @SuppressLint("InlinedApi")
    private void setupWindow(){
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a touch outside the window dismiss it.
        setFocusable(true);
        setAnimationStyle(R.style.GradePopupAnimation);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if(listener != null){
                    listener.dismiss();
                }
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every touch on the content view is consumed. A release above the top of
                // id_pop_layout dismisses the popup, e.g. a release at y 150 when that top is 200.
                int popTop = contentView.findViewById(R.id.id_pop_layout).getTop();
                int y = (int) event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(y < popTop){
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    public void setGradeData(List<FilterModel> gradeData){
        // A null or empty list is ignored, leaving whatever the grid showed before.
        if(adapter != null && gradeData != null && !gradeData.isEmpty()){
            adapter.setNewData(gradeData);
        }

    }

    /**
     * 年级选择事件监听接口
     */
    public interface GradeSelectListener {
        void onGradeSelected(String id,String name);
        /**
         * Called whenever the popup closes, including after a selection.
         */
        void dismiss();
    }
}
