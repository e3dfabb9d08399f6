/*
 * Builds a bottom-anchored single-choice dialog that shows text options as checkable rows plus a
 * cancel button. Builder.setItems supplies the option texts and a click listener; create inflates
 * the layout, wires the list and the button, and widens the window to the screen width. Tapping a
 * row marks it checked and, when a listener was given, dismisses the dialog and reports the row's
 * position to that listener.
 */
package com.alvimex.book.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calneria.nordarix.model.CheckBoxBean;
import com.alvimex.book.ui.adapter.SelectPictureDialogAdapter;
import com.alvimex.book.utils.common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import com.alvimex.book.R;

public class CheckBoxAndConfirmDialog extends AppCompatDialog {

    public CheckBoxAndConfirmDialog(@NonNull Context context) {
        super(context);
    }

    public CheckBoxAndConfirmDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private final Context context;
        private RecyclerView listView;
        private TextView cancelButton;
        private CharSequence[] items;
        private DialogInterface.OnClickListener listener;
        /**
         * No setter assigns this field, so it keeps the default 0 and the first option starts
         * checked.
         */
        private int checkedIndex;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Must be called with a non-null array before create, which reads items.length without a
         * null check.
         */
        public Builder setItems(CharSequence[] items,
                                DialogInterface.OnClickListener listener) {
            this.items = items;
            this.listener = listener;
            return this;
        }

        /**
         * create calls this right after inflating and before using either field.
         */
        private void bindViews(View dialogView) {
            listView = dialogView.findViewById(R.id.rv_items);
            cancelButton = dialogView.findViewById(R.id.tv_cancel);
        }

        /**
         * @noinspection ConstantConditions
         */
        public CheckBoxAndConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CheckBoxAndConfirmDialog dialog
                    = new CheckBoxAndConfirmDialog(
                            context,
                            R.style.dialogCommon
            );
            View layout = inflater.inflate(R.layout.textbook_dialog_checkbox_and_confirm, null);
            dialog.addContentView(
                    layout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            bindViews(layout);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // An empty array leaves the list without a layout manager or adapter, so it shows no
            // rows.
            if (items.length > 0) {
                listView.setLayoutManager(new LinearLayoutManager(context));
                List<CheckBoxBean> checkBoxBeans = new ArrayList<>();
                for (int i=0;i<items.length;++i) {
                    CheckBoxBean checkBoxBean = new CheckBoxBean(items[i]);
                    // Exactly one row starts checked: the one whose index equals checkedIndex.
                    checkBoxBean.setCheck(i == checkedIndex);
                    checkBoxBeans.add(checkBoxBean);
                }
                SelectPictureDialogAdapter adapter =
                        new SelectPictureDialogAdapter(checkBoxBeans,false);
                listView.setAdapter(adapter);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull BaseQuickAdapter quickAdapter,
                                            @NonNull View view,
                                            int position) {
                        // The row is marked first, so without a listener a tap still moves the
                        // check and the dialog stays open.
                        adapter.selectItem(position);
                        if (listener != null) {
                            // The dialog is dismissed before the listener runs, so the listener
                            // receives an already dismissed dialog together with the tapped
                            // position.
                            dialog.dismiss();
                            listener.onClick(dialog, position);
                        }
                    }
                });
            }

            dialog.setContentView(layout);

            Window window = dialog.getWindow();            //得到当前窗体
            if (window != null) {
                window.setGravity(Gravity.BOTTOM); //设置对话框位置为屏幕底部

                window.setWindowAnimations(R.style.BottomDialog_Animation);//设置窗体动画
                // The width is given in pixels as the full screen width, so the sheet spans edge
                // to edge whatever the theme's default width is.
                android.view.WindowManager.LayoutParams params = window.getAttributes();
                params.width = ScreenUtils.getScreenWidth();//设置对话框的宽度
                dialog.getWindow().setAttributes(params);
            }

            return dialog;
        }
    }
}
