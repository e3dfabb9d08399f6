/*
 * Builds a single-choice list dialog. Builder setters store a title, an array of item labels with
 * an initially checked index, and an optional button; create() inflates dialog_checkbox, binds its
 * views and applies those values. Each label becomes a CheckBoxBean shown by a CheckBoxAdapter in
 * a vertical RecyclerView, and tapping a row calls selectSingle on the adapter before reporting
 * the row position to the item listener. The button dismisses the dialog and then reports
 * BUTTON_POSITIVE. The window width is set to 72 percent of the screen width.
 */
package com.calneria.nordarix.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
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
import com.calneria.nordarix.ui.adapter.CheckBoxAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义Dialog
 * <p>
 * 提供.Builder创建Dialog
 */
public class CheckBoxDialog extends AppCompatDialog {

    public CheckBoxDialog(@NonNull Context context) {
        super(context);
    }

    public CheckBoxDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Fluent builder: each setter stores a value and returns this, so calls chain and end in
     * create().
     */
    public static class Builder {
        private final Context context;

        private TextView titleView;
        private RecyclerView itemsView;
        private TextView buttonView;

        private String title;
        /**
         * create() reads items.length, so setItems has to be called before create().
         */
        private CharSequence[] items;
        /**
         * An index outside 0 to items.length - 1, such as -1, matches no row, so the list opens
         * with nothing checked.
         */
        private int checkedIndex;
        private DialogInterface.OnClickListener itemClickListener;

        private String buttonText;
        private DialogInterface.OnClickListener buttonListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Fills the view fields from the inflated layout; create() calls it before touching
         * titleView, itemsView or buttonView.
         */
        private void bindViews(View view) {
            titleView = view.findViewById(R.id.tv_title);
            itemsView = view.findViewById(R.id.rv_items);
            buttonView = view.findViewById(R.id.tv_btn);
        }

        /**
         * Returns the configured dialog without showing it; most builder values are read here
         * once, but the item and button listeners are read from the builder when clicked.
         */
        public CheckBoxDialog create() {
            // 获取LayoutInflater对象
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 自定义的Dialog样式对象
            final CheckBoxDialog dialog = new CheckBoxDialog(context, R.style.dialogCommon);
            // 获取布局对象
            View layout = layoutInflater.inflate(R.layout.dialog_checkbox, null);
            // 入参设置，完成设置Dialog宽度为全屏
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 通过布局对象，绑定自定义控件
            bindViews(layout);

            // 如果自定义对话框存在标题
            if (!TextUtils.isEmpty(title)) {
                // For a null or empty title the layout's own title text stays.
                titleView.setText(title);
            }
            //列表
            if (items.length > 0) {
                itemsView.setLayoutManager(new LinearLayoutManager(context));
                List<CheckBoxBean> checkBoxBeans = new ArrayList<>();
                // Example: labels A, B, C with checkedIndex 1 give beans unchecked, checked,
                // unchecked.
                for (int i = 0; i < items.length; i++) {
                    CheckBoxBean checkBox = new CheckBoxBean(items[i]);
                    checkBox.setCheck(i == checkedIndex);
                    checkBoxBeans.add(checkBox);
                }
                CheckBoxAdapter checkBoxAdapter = new CheckBoxAdapter(checkBoxBeans, true);
                itemsView.setAdapter(checkBoxAdapter);
                checkBoxAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The adapter selection changes first, then the listener runs; the dialog
                        // stays open.
                        checkBoxAdapter.selectSingle(position);
                        if (itemClickListener != null) {
                            // which is the tapped row position, not a DialogInterface button
                            // constant; the call is skipped when no listener is set.
                            itemClickListener.onClick(dialog, position);
                        }
                    }
                });
            }
            // Without button text the button keeps its layout text and gets no click handler; with
            // text but no listener it only shows the text.
            if (buttonText != null) {
                buttonView.setText(buttonText);
                //按钮
                if (buttonListener != null) {
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismissal happens before the callback, so the listener runs with the
                            // dialog already dismissed.
                            dialog.dismiss();
                            buttonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }

            //设置对话框显示的View
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // 调整dialog背景大小
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // The multiplication precedes the integer division, e.g. a width of 1080 gives
                // 1080 * 72 / 100 = 777.
                lp.width = DensityUtil.getScreenWidth() * 72 / 100;
                dialog.getWindow().setAttributes(lp);
            }

            return dialog;
        }

        public Builder setButton(int textId, DialogInterface.OnClickListener listener) {
            this.buttonText = (String) context.getText(textId);
            this.buttonListener = listener;
            return this;
        }

        public Builder setButton(String text, DialogInterface.OnClickListener listener) {
            this.buttonText = text;
            this.buttonListener = listener;
            return this;
        }

        /**
         * Stores the labels array as given, the initially checked index and the row listener in
         * one call.
         */
        public Builder setItems(CharSequence[] items, int defaultIndex, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemClickListener = listener;
            this.checkedIndex = defaultIndex;
            return this;
        }

        public Builder setTitle(int titleId) {
            this.title = (String) context.getText(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
