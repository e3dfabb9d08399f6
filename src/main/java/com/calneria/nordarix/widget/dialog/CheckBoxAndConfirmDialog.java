/*
 * Builds a bottom-anchored single-choice list from a CharSequence array and reports the tapped
 * position through a DialogInterface.OnClickListener. setItems supplies the labels and the
 * listener. create() wraps each label in a CheckBoxBean, checks the one at selectedIndex, and
 * shows them through SelectPictureDialogAdapter in a full-width window.
 */
package com.calneria.nordarix.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.CheckBoxBean;
import com.calneria.nordarix.ui.adapter.SelectPictureDialogAdapter;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxAndConfirmDialog extends AppCompatDialog {
    public CheckBoxAndConfirmDialog(@NonNull Context context) {
        super(context);
    }

    public CheckBoxAndConfirmDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private TextView cancelView;
        private RecyclerView recyclerView;
        private CharSequence[] items;
        private DialogInterface.OnClickListener listener;
        /**
         * The position checked when the list is built. Left at its default 0, so item 0 starts
         * checked; an out-of-range value checks nothing.
         */
        private int selectedIndex;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 绑定视图
         *
         * @param layout view
         */
        private void bindViews(View layout) {
            recyclerView = layout.findViewById(R.id.rv_items);
            cancelView = layout.findViewById(R.id.tv_cancel);
        }

        /**
         * setItems must come first, because items is dereferenced here and a null array throws
         * NullPointerException.
         */
        public CheckBoxAndConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CheckBoxAndConfirmDialog dialog = new CheckBoxAndConfirmDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_checkbox_and_confirm, null);

            // 添加视图
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // 绑定视图
            bindViews(layout);

            // tv_cancel is required in the layout, since there is no null check; cancel closes the
            // dialog without calling the listener.
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // An empty array skips the list setup, leaving the RecyclerView with no adapter or
            // layout manager.
            if (items.length > 0) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                List<CheckBoxBean> checkboxData = new ArrayList<>();
                for (int i = 0; i < items.length; i++) {
                    CheckBoxBean item = new CheckBoxBean(items[i]);
                    // Example: three items with selectedIndex 0 yield checks true, false, false.
                    item.setCheck(i == selectedIndex);
                    checkboxData.add(item);
                }
                SelectPictureDialogAdapter adapter = new SelectPictureDialogAdapter(checkboxData, false);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                        // The tapped row becomes the only checked one before anything else
                        // happens, even with no listener set.
                        adapter.selectOnly(position);
                        // With a listener, the dialog is dismissed before onClick runs, and the
                        // which argument is the list position, for example 2 for the third label.
                        // Without a listener the dialog stays open.
                        if (listener != null) {
                            dialog.dismiss();
                            listener.onClick(dialog, position);
                        }
                    }
                });
            }
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.BottomDialog_Animation);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = DensityUtil.getScreenWidth();
                dialog.getWindow().setAttributes(lp);
            }

            return dialog;
        }

        /**
         * Sets the labels and the listener in one call. The listener may be null, in which case
         * taps only move the check.
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.listener = listener;
            return this;
        }
    }
}
