/*
 * Shows a popup holding a four-column grid of FilterModel grade options and reports the tapped
 * option to the caller. The constructor inflates and wires the views in init, then applies the
 * window settings in setPopupWindow. Init must run first because setPopupWindow uses the inflated
 * view. Options arrive later through setNewData. Every close goes through PopupWindow's dismiss
 * listener, which calls the listener's dismiss.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.FilterModel;
import com.calneria.nordarix.ui.adapter.FilterGradeAdapter;

import java.util.List;

public class GradePopupWindow extends PopupWindow{
    private View mPopView;
    private RecyclerView rv_grade;
    private final OnItemClickListener onItemClickListener;
    private FilterGradeAdapter filterGradeAdapter;

    public void setNewData(List<FilterModel> filterModels) {
        // Null or empty lists are ignored, so the grid keeps its previous options rather than
        // being cleared.
        if (filterGradeAdapter != null && filterModels != null && !filterModels.isEmpty()) {
            filterGradeAdapter.setNewData(filterModels);
        }
    }

    public GradePopupWindow(Context context, OnItemClickListener onItemClickListener) {
        super(context);
        this.onItemClickListener = onItemClickListener;
        init(context);
        setPopupWindow();
    }

    private void init(Context context){
        mPopView = LayoutInflater.from(context).inflate(R.layout.popupwindow_grade_select,null);
        ImageView iv_arrow = mPopView.findViewById(R.id.iv_arrow);
        // The arrow is turned 180 degrees from its drawable, and tapping it closes the popup.
        iv_arrow.setRotation(180);
        iv_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rv_grade = mPopView.findViewById(R.id.rv_grade);
        rv_grade.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        rv_grade.setLayoutManager(gridLayoutManager);

        // The adapter starts with no data, so options only appear once setNewData gets a non-empty
        // list.
        filterGradeAdapter = new FilterGradeAdapter(null);
        filterGradeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
              // Dismissing first fires the dismiss listener, so the caller's dismiss callback runs
              // before its onItemClick for the same tap.
              dismiss();
                Object item = adapter.getData().get(position);
                if(item instanceof FilterModel){
                    FilterModel filterModel = (FilterModel) item;

                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(filterModel.getId(), filterModel.getName());
                    }

                    // The highlight moves only after the caller is told, and only for items that
                    // are FilterModel instances.
                    filterGradeAdapter.selectPosition(position);
                }
            }
        });
        rv_grade.setAdapter(filterGradeAdapter);
    }

    private void setPopupWindow(){
        this.setContentView(mPopView);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.GradePopupAnimation);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onItemClickListener != null) {
                    onItemClickListener.dismiss();
                }
            }
        });
        //mPopView点击事件
        mPopView.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                // The top of id_pop_layout and the touch y are both measured in mPopView's
                // coordinates. A release above the panel, such as y 120 against a top of 300,
                // closes the popup. Returning true consumes every touch on the root view.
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

    /**
     * The owner's callbacks: onItemClick gets the chosen model's id and name, and dismiss runs
     * whenever the popup closes, whether or not an item was picked.
     */
    public interface OnItemClickListener {
        void onItemClick(String id, String name);
        void dismiss();
    }
}
