/*
 * Builds a bottom-anchored dictation settings dialog with three horizontal option rows: playback
 * mode, repeat count and the interval between items. Each row is a SettingAdapter whose items are
 * preselected from the values DictationSettings currently holds. A tap on a repeat-count or
 * interval option writes the new value straight to DictationSettings, while a tap on a mode only
 * moves the highlight. The new mode is stored when the back button is pressed, and only after the
 * caller's ConfirmListener reports success through its callback.
 */
package com.alvimex.book.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.utils.DictationSettings;
import com.alvimex.book.utils.common.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import com.alvimex.book.R;

public class DictationSettingBottomSheetDialog extends AppCompatDialog {
    public DictationSettingBottomSheetDialog(Context context) {
        super(context);
    }

    public DictationSettingBottomSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private RecyclerView modeList;
        private ConfirmListener listener;
        private RecyclerView repeatCountList;
        private RecyclerView intervalList;

        private ImageView backButton;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each option carries a stored value and a display label. An option starts selected only
         * when its value equals the stored mode, so a stored mode that matches neither value, or
         * is null, leaves both options unselected.
         */
        private List<SettingItem> createModeItems() {
            String modeValue = DictationSettings.getMode();
            List<SettingItem> items = new ArrayList<>();
            SettingItem settingItem1 = new SettingItem();
            settingItem1.setValue("order");
            settingItem1.setLabel("顺序");
            settingItem1.setSelected(Objects.equals(modeValue, settingItem1.getValue()));
            items.add(settingItem1);
            SettingItem settingItem2 = new SettingItem();
            settingItem2.setValue("random");
            settingItem2.setLabel("随机");
            settingItem2.setSelected(Objects.equals(modeValue, settingItem2.getValue()));
            items.add(settingItem2);
            return items;
        }

        /**
         * Values are compared as strings, so a row starts highlighted only when the stored repeat
         * count is exactly one of "1" to "5".
         */
        private List<SettingItem> createRepeatCountItems() {
            String repeatCount = DictationSettings.getRepeatCount();
            List<SettingItem> items = new ArrayList<>();
            SettingItem settingItem1 = new SettingItem();
            settingItem1.setValue("1");
            settingItem1.setLabel("1次");
            settingItem1.setSelected(Objects.equals(repeatCount, settingItem1.getValue()));
            items.add(settingItem1);
            SettingItem settingItem2 = new SettingItem();
            settingItem2.setValue("2");
            settingItem2.setLabel("2次");
            settingItem2.setSelected(Objects.equals(repeatCount, settingItem2.getValue()));
            items.add(settingItem2);
            SettingItem settingItem3 = new SettingItem();
            settingItem3.setValue("3");
            settingItem3.setLabel("3次");
            settingItem3.setSelected(Objects.equals(repeatCount, settingItem3.getValue()));
            items.add(settingItem3);
            SettingItem settingItem4 = new SettingItem();
            settingItem4.setValue("4");
            settingItem4.setLabel("4次");
            settingItem4.setSelected(Objects.equals(repeatCount, settingItem4.getValue()));
            items.add(settingItem4);
            SettingItem settingItem5 = new SettingItem();
            settingItem5.setValue("5");
            settingItem5.setLabel("5次");
            settingItem5.setSelected(Objects.equals(repeatCount, settingItem5.getValue()));
            items.add(settingItem5);
            return items;
        }
        /**
         * The intervals offered are 1, 2, 3, 5 and 10, labelled in seconds. Because the values are
         * distinct, at most one row starts selected: the one equal to the stored string.
         */
        private List<SettingItem> createIntervalItems() {
            String interval = DictationSettings.getInterval();
            List<SettingItem> items = new ArrayList<>();
            SettingItem settingItem1 = new SettingItem();
            settingItem1.setValue("1");
            settingItem1.setLabel("1s");
            settingItem1.setSelected(Objects.equals(interval, settingItem1.getValue()));
            items.add(settingItem1);
            SettingItem settingItem2 = new SettingItem();
            settingItem2.setValue("2");
            settingItem2.setLabel("2s");
            settingItem2.setSelected(Objects.equals(interval, settingItem2.getValue()));
            items.add(settingItem2);
            SettingItem settingItem3 = new SettingItem();
            settingItem3.setValue("3");
            settingItem3.setLabel("3s");
            settingItem3.setSelected(Objects.equals(interval, settingItem3.getValue()));
            items.add(settingItem3);
            SettingItem settingItem4 = new SettingItem();
            settingItem4.setValue("5");
            settingItem4.setLabel("5s");
            settingItem4.setSelected(Objects.equals(interval, settingItem4.getValue()));
            items.add(settingItem4);
            SettingItem settingItem5 = new SettingItem();
            settingItem5.setValue("10");
            settingItem5.setLabel("10s");
            settingItem5.setSelected(Objects.equals(interval, settingItem5.getValue()));
            items.add(settingItem5);
            return items;
        }

        /**
         * create calls this right after inflating and before using any of the four fields.
         */
        private void bindViews(View dialogView) {
            backButton = dialogView.findViewById(R.id.iv_back);
            modeList = dialogView.findViewById(R.id.rv_mode);
            repeatCountList = dialogView.findViewById(R.id.rv_repeat_count);
            intervalList = dialogView.findViewById(R.id.rv_interval);
        }

        // 设置确认监听器
        public Builder setConfirmListener(ConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * @noinspection ConstantConditions
         */
        @SuppressLint("ClickableViewAccessibility")
        public DictationSettingBottomSheetDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final DictationSettingBottomSheetDialog dialog
                    = new DictationSettingBottomSheetDialog(
                            context,
                            R.style.dialogCommon
            );
            View layout = inflater.inflate(R.layout.textbook_dialog_dictation_setting_bottom_sheet, null);
            dialog.addContentView(
                    layout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            bindViews(layout);

            modeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            SettingAdapter modeAdapter = new SettingAdapter(createModeItems());
            modeList.setAdapter(modeAdapter);
            modeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int position) {
                    // The tapped item is read from the adapter's data by position; the instanceof
                    // check skips anything that is not a SettingItem.
                    Object itemObj = baseQuickAdapter.getData().get(position);
                    if(itemObj instanceof SettingItem) {
                        SettingItem item = (SettingItem) itemObj;
                        String value = item.getValue();

                        // Only the highlight moves here; the stored mode stays unchanged until the
                        // back button confirms it.
                        modeAdapter.selectItem(position);
                    }
                }
            });

            repeatCountList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            SettingAdapter repeatCountAdapter = new SettingAdapter(createRepeatCountItems());
            repeatCountList.setAdapter(repeatCountAdapter);
            repeatCountAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int position) {
                    Object itemObj = baseQuickAdapter.getData().get(position);
                    if(itemObj instanceof SettingItem) {
                        SettingItem item = (SettingItem) itemObj;
                        String value = item.getValue();

                        // Saved the moment it is tapped; the back button does not look at this
                        // value again.
                        DictationSettings.setRepeatCount(value);

                        repeatCountAdapter.selectItem(position);
                    }
                }
            });

            intervalList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            SettingAdapter intervalAdapter = new SettingAdapter(createIntervalItems());
            intervalList.setAdapter(intervalAdapter);
            intervalAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int position) {
                    Object itemObj = baseQuickAdapter.getData().get(position);
                    if(itemObj instanceof SettingItem) {
                        SettingItem item = (SettingItem) itemObj;
                        String value = item.getValue();

                        // Saved immediately, as the repeat count is.
                        DictationSettings.setInterval(value);

                        intervalAdapter.selectItem(position);
                    }
                }
            });

            backButton.setOnClickListener(view -> {
                // The comparison below needs a selected mode row and a non-null stored mode;
                // getSelectedItem returns null when no row is selected.
                SettingItem modeItem = modeAdapter.getSelectedItem();
                String modeValue = DictationSettings.getMode();
                // When the mode has changed, this branch does not dismiss the dialog. The listener
                // gets the dialog and the new value, and the mode is stored only if the listener
                // calls back with true. If no listener is set, the tap has no effect in this case.
                if(!modeValue.equals(modeItem.getValue())) {
                    if (listener != null) {
                        listener.onConfirm(dialog, modeItem.getValue(), success -> {
                            if (success) {
                                // Stores the value of the row captured when back was tapped, even
                                // if the callback comes after a later tap.
                                DictationSettings.setMode(modeItem.getValue());
                            }
                        });
                    }
                }else{
                    // An unchanged mode closes the dialog at once.
                    dialog.dismiss();
                }
            });

            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

            dialog.setContentView(layout);

            Window window = dialog.getWindow();            //得到当前窗体
            if (window != null) {
                window.setGravity(Gravity.BOTTOM); //设置对话框位置为屏幕底部

                window.setWindowAnimations(R.style.BottomDialog_Animation);//设置窗体动画
                android.view.WindowManager.LayoutParams params = window.getAttributes();
                // The width is given in pixels from ScreenUtils.getContentWidth, not from the full
                // screen width.
                params.width = ScreenUtils.getContentWidth();//设置对话框的宽度
                dialog.getWindow().setAttributes(params);
            }
            // This blocks only touches outside the sheet; the dialog otherwise stays cancelable.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    /**
     * Binds SettingItem rows for all three lists. Selection lives in each item's selected flag,
     * and selectItem keeps at most one flag set.
     */
    public static class SettingAdapter extends BaseQuickAdapter<SettingItem, BaseViewHolder> {

        public SettingAdapter(@Nullable List<SettingItem> data) {
            super(R.layout.textbook_adapter_dictation_setting_item, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, SettingItem item) {
            TextView modeTextView = baseViewHolder.getView(R.id.tv_mode);
            // 设置数据到 View 上
            modeTextView.setText(item.getLabel());

            // A selected row gets the check background and white text; every other row gets a
            // transparent background and grey text, so rebinding after selectItem is what moves
            // the highlight.
            if (item.isSelected()) {
                modeTextView.setBackgroundResource(R.drawable.textbook_dictation_setting_item_check);
                modeTextView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                modeTextView.setBackgroundResource(R.color.transparent);
                modeTextView.setTextColor(Color.parseColor("#666666"));
            }
        }

        // 获取选中的项
        public SettingItem getSelectedItem() {
            // Returns the first item whose flag is set, or null when the list is empty or nothing
            // is selected.
            Iterator<SettingItem> iterator;
            SettingItem item;
            if(!this.mData.isEmpty()) {
                iterator = this.mData.iterator();

                while(iterator.hasNext()) {
                    item = iterator.next();
                    if(item.selected) {
                        return item;
                    }
                }
            }

            return null;
        }

        // 选择某一项并更新选中状态
        @SuppressLint("NotifyDataSetChanged")
        public void selectItem(int position) {
            // Sets the flag only on the row at the given position and clears every other row; a
            // position outside the list clears all rows. An empty list is left as it is and not
            // redrawn.
            if(!this.mData.isEmpty()) {
                for(int i = 0; i < this.mData.size(); ++i) {
                    this.mData.get(i).setSelected(position == i);
                }

                // A full refresh is used because up to two rows change: the old selection and the
                // new one.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Lets the listener report, possibly later, whether the new mode may be stored; only true
     * stores it.
     */
    public interface ConfirmCallback {
        void onResult(boolean success);
    }

    /**
     * Called from the back button when the selected mode differs from the stored one. That path
     * does not dismiss the dialog, so the implementation decides when to close it through the
     * DialogInterface it receives.
     */
    public interface ConfirmListener {
        void onConfirm(DialogInterface dialogInterface, String newMode, ConfirmCallback callback);
    }

    /**
     * Holds one option: value is the string compared with and written to DictationSettings, label
     * is the text shown, and selected marks the highlighted row.
     */
    public static class SettingItem {

        private String value;
        private String label;
        private boolean selected;

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
