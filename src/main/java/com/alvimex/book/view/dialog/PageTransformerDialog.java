/*
 * Builds a dialog sized to 80% of display width and 95% of display height that shows page
 * transition styles as a single-choice list. getTransformerItems creates the fixed items and
 * pre-checks the one whose type matches the stored preference. MyAdapter moves the single check
 * mark as rows are tapped and draws checked rows with a visible icon and accent color. Confirm
 * passes the checked item's type to the ConfirmListener, and cancel appears only when its text was
 * set. Neither handler dismisses the dialog; the close icon does, and both listeners receive the
 * dialog to do so.
 */
package com.alvimex.book.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.common.ScreenUtils;
import com.alvimex.book.view.MaxHeightScrollView;

import com.alvimex.book.R;

import java.util.ArrayList;
import java.util.List;

public class PageTransformerDialog extends AppCompatDialog {

    public PageTransformerDialog(Context context) {
        super(context);
    }

    public PageTransformerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * variant is the type int of the checked item, one of 0 to 14 from getTransformerItems.
     */
    public interface ConfirmListener {
        void onConfirm(DialogInterface dialog, int variant);
    }

    /**
     * One row: type is the value reported on confirm and compared with the stored preference, name
     * is the label, and checked decides how the row is drawn.
     */
    public static class PageTransformerItem {
        private String name;
        private int type;
        private boolean checked;

        public PageTransformerItem(int type, String name){

            this.type = type;
            this.name = name;

        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public static class MyAdapter extends BaseQuickAdapter<PageTransformerItem, BaseViewHolder> {

        public MyAdapter(@Nullable List<PageTransformerItem> data) {
            super(R.layout.textbook_adapter_page_transformer, data);
        }

        /**
         * Checks the item at position and clears all others, then redraws; position 4 leaves only
         * the type-4 item checked. A position outside the list clears every item, and an empty
         * list is left as is.
         */
        public void selectItem(int position) {
            if (!mData.isEmpty()) {
                for (int i = 0; i < mData.size(); i++) {
                    if (position != i) {
                        mData.get(i).setChecked(false);
                    } else {
                        mData.get(i).setChecked(true);
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Unchecked rows hide the icon with INVISIBLE, which keeps its space, so the row layout
         * does not shift when the selection changes.
         */
        @Override
        protected void convert(@NonNull BaseViewHolder helper, PageTransformerItem item) {
            ImageView ivCheck = helper.getView(R.id.iv_check);
            TextView tvName = helper.getView(R.id.tv_name);
            tvName.setText(item.name);
            if(item.checked) {
                ivCheck.setVisibility(View.VISIBLE);
                tvName.setTextColor(Color.parseColor("#FF8D49"));
            } else {
                ivCheck.setVisibility(View.INVISIBLE);
                tvName.setTextColor(Color.parseColor("#323232"));
            }
        }

        /**
         * Returns the first checked item, or null when none is checked, for example when the
         * stored preference matched no type.
         */
        public PageTransformerItem getSelectedItem() {
            if (!mData.isEmpty()) {
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).checked) {
                        return mData.get(i);
                    }
                }
            }
            return null;
        }

    }

    public static class Builder {

        private final Context context;

        // ===== 布局 View =====
        private MaxHeightScrollView scrollView;
        private RecyclerView recycler;
        private TextView cancelButton;
        private Space buttonSpace;
        private TextView confirmButton;
        private ImageView closeButton;

        // ===== 数据与配置 =====
        private String cancelText;
        /**
         * Either setCancelButton overload fills these; a null text hides the cancel button and its
         * spacer at build.
         */
        private DialogInterface.OnClickListener cancelListener;
        /**
         * Without confirm text, the confirm button keeps the layout's text and gets no click
         * handler here.
         */
        private String confirmText;
        private ConfirmListener confirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        // ==========================================================
        // 绑定所有 View（统一在这里）
        // ==========================================================
        private void bindViews(View v) {
            recycler = v.findViewById(R.id.rv_list);
            cancelButton = v.findViewById(R.id.tv_cancel);
            buttonSpace = v.findViewById(R.id.space_btn);
            confirmButton = v.findViewById(R.id.tv_confirm);
            closeButton = v.findViewById(R.id.iv_close);
        }

        // ==========================================================
        // 构建 Dialog
        // ==========================================================
        public PageTransformerDialog build() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            PageTransformerDialog dialog =
                    new PageTransformerDialog(context, R.style.dialogCommon);

            View view = inflater.inflate(
                    R.layout.textbook_dialog_page_transformer,
                    null
            );
            dialog.addContentView(
                    view,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );

            // 统一绑定
            bindViews(view);



            // ✅ 点击事件
            closeButton.setOnClickListener(v -> dialog.dismiss());

            // 初始化列表
            recycler.setLayoutManager(new LinearLayoutManager(context));
            // The items are rebuilt from the stored preference on every build, so the list opens
            // with the saved choice checked.
            MyAdapter adapter = new MyAdapter(getTransformerItems());
            // Tapping a row only moves the check mark; nothing is reported until confirm.
            adapter.setOnItemClickListener((quickAdapter, itemView, position) -> {
                if (quickAdapter.getData().get(position) instanceof PageTransformerItem) {
                    adapter.selectItem(position);
                }
            });

            recycler.setAdapter(adapter);

            // Cancel
            if (cancelText != null) {
                cancelButton.setVisibility(View.VISIBLE);
                buttonSpace.setVisibility(View.VISIBLE);
                cancelButton.setText(cancelText);

                if (cancelListener != null) {
                    // The listener gets the dialog and BUTTON_NEGATIVE; without a listener the
                    // visible button has no handler here.
                    cancelButton.setOnClickListener(v ->
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                    );
                }

            } else {
                cancelButton.setVisibility(View.GONE);
                buttonSpace.setVisibility(View.GONE);
            }

            // Confirm
            if (confirmText != null) {
                confirmButton.setText(confirmText);

                if (confirmListener != null) {
                    // Reads the selection at tap time; with nothing checked the tap is ignored, so
                    // the listener never receives a type that isn't in the list.
                    confirmButton.setOnClickListener(v -> {
                        PageTransformerItem pageTransformerItem =  adapter.getSelectedItem();
                        if (pageTransformerItem != null) {
                            confirmListener.onConfirm(dialog, pageTransformerItem.type);
                        }
                    });
                }
            }

            dialog.setContentView(view);

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Width and height use the display size directly. For example, 1080 × 2400 gives
                // 864 × 2280.
                int w = ScreenUtils.getDisplayWidth();
                int h = ScreenUtils.getDisplayHeight();
                // ✅ 设置为 80% 宽度（视觉 4/5）
                params.width = w * 80 / 100;

                // ✅ 设置为 95% 高度（视觉较高）
                params.height = h * 95 / 100;

                dialog.getWindow().setAttributes(params);
            }

            return dialog;
        }
        // 横竖屏对调
        private int getScreenWidth() {
            // In landscape this returns the display height and in portrait the display width;
            // getScreenHeight below does the reverse. Both read the orientation of the app
            // context, not the dialog's.
            return isLandscape(PreferenceHelper.getAppContext()) ? ScreenUtils.getDisplayHeight() : ScreenUtils.getDisplayWidth();
        }

        private int getScreenHeight() {
            return isLandscape(PreferenceHelper.getAppContext()) ? ScreenUtils.getDisplayWidth() : ScreenUtils.getDisplayHeight();
        }

        /**
         * True only for ORIENTATION_LANDSCAPE in the given context's current configuration.
         */
        public boolean isLandscape(Context context) {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        // 列表数据
        public List<PageTransformerItem> getTransformerItems(){
            // A missing preference defaults to 0, the first item. A stored value outside 0 to 14
            // leaves no item checked, so confirm does nothing until a row is tapped.
            int currentType = PreferenceHelper.getIntPref(
                    "key_pref_book_page_transformer_type",
                    0
            );
            List<PageTransformerItem> items = new ArrayList<>();
            items.add(new PageTransformerItem(0, "无动画"));
            items.add(new PageTransformerItem(1, "Cube Inside"));
            items.add(new PageTransformerItem(2, "Cube Outside"));
            items.add(new PageTransformerItem(3, "Depth"));
            items.add(new PageTransformerItem(4, "Fade Slide"));
            items.add(new PageTransformerItem(5, "Fan"));
            items.add(new PageTransformerItem(6, "Gate"));
            items.add(new PageTransformerItem(7, "Rotate Down"));
            items.add(new PageTransformerItem(8, "Rotate Up"));
            items.add(new PageTransformerItem(9, "Scale"));
            items.add(new PageTransformerItem(10, "Side by Side"));
            items.add(new PageTransformerItem(11, "Stack Bottom"));
            items.add(new PageTransformerItem(12, "Stack Top"));
            items.add(new PageTransformerItem(13, "Zoom In"));
            items.add(new PageTransformerItem(14, "Zoom Out"));
            // Each item whose type equals the stored value is checked; the types here are
            // distinct, so at most one is.
            for (int i = 0; i < items.size(); i++) {
                if(items.get(i).type == currentType) {
                    items.get(i).setChecked(true);
                }
            }
            return items;
        }
        // ===== 以下 setter 全部链式 =====
        public Builder setCancelButton(int cancelBtnStringRes,
                                       DialogInterface.OnClickListener listener) {
            // The resource text is read when this is called, not at build.
            this.cancelText = (String) context.getText(cancelBtnStringRes);
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelButton(String cancelText,
                                       DialogInterface.OnClickListener listener) {
            // A null text hides the cancel button at build even when a listener is given.
            this.cancelText = cancelText;
            this.cancelListener = listener;
            return this;
        }

        public Builder setConfirmButton(int confirmBtnStringRes,
                                        ConfirmListener listener) {
            this.confirmText = (String) context.getText(confirmBtnStringRes);
            this.confirmListener = listener;
            return this;
        }

        public Builder setConfirmButton(String confirmText,
                                        ConfirmListener listener) {
            // A null text leaves the confirm button without a handler even when a listener is
            // given.
            this.confirmText = confirmText;
            this.confirmListener = listener;
            return this;
        }
    }
}
