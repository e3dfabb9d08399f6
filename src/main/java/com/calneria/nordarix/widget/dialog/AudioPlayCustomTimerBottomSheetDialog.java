/*
 * Builds a bottom-anchored dialog with two wheel pickers, for hours and minutes, and converts the
 * picked positions into a millisecond duration passed to OnTimeSetListener.onTimeSet. create()
 * inflates the layout, binds the optional views, fills the pickers, and wires the cancel and
 * complete views. Only the window width is forced, to the screen width.
 */
package com.calneria.nordarix.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.PlayerTimerMode;
import com.calneria.nordarix.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayCustomTimerBottomSheetDialog extends AppCompatDialog {
    public AudioPlayCustomTimerBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public AudioPlayCustomTimerBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    /**
     * Receives the total duration in milliseconds, from 300,000 (0 hours, 5 minutes) up to
     * 86,100,000 (23 hours, 55 minutes).
     */
    public interface OnTimeSetListener {
        void onTimeSet(long timeInMills);
    }

    public static class Builder {
        private final Context context;
        private TextView cancelView;
        private TextView completeView;
        private WheelPicker hourPicker;
        private WheelPicker minutePicker;
        private PlayerTimerMode selectedMode;
        private OnTimeSetListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Labels for hours 0 through 23, so a picker position equals its hour count.
         */
        private List<String> createHourItems() {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                values.add(i + "小时");
            }
            return values;
        }

        /**
         * Eleven labels for 5 through 55 minutes; position p stands for (p + 1) * 5 minutes, and
         * there is no 0-minute choice.
         */
        private List<String> createMinuteItems() {
            List<String> values = new ArrayList<>();
            for (int i = 5; i < 60; i += 5) {
                values.add(i + "分钟");
            }
            return values;
        }

        /**
         * 绑定视图
         *
         * @param layout view
         */
        private void bindViews(View layout) {
            cancelView = layout.findViewById(R.id.tv_cancel);
            completeView = layout.findViewById(R.id.tv_complete);
            hourPicker = layout.findViewById(R.id.wheelpicker_hour);
            minutePicker = layout.findViewById(R.id.wheelpicker_minute);
        }

        public AudioPlayCustomTimerBottomSheetDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AudioPlayCustomTimerBottomSheetDialog dialog = new AudioPlayCustomTimerBottomSheetDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_audio_play_custom_timer, null);

            // 添加视图
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // 绑定视图
            bindViews(layout);

            // Cancel closes the dialog without calling the listener.
            if (cancelView != null)
                cancelView.setOnClickListener(v -> dialog.dismiss());


            if (hourPicker != null) {
                hourPicker.setData(createHourItems());
            }

            if (minutePicker != null) {
                minutePicker.setData(createMinuteItems());
            }

            if (completeView != null)
                completeView.setOnClickListener(v -> {
                    // Completion needs both pickers; if either is missing the tap does nothing and
                    // the dialog stays open.
                    if (hourPicker != null && minutePicker != null) {
                        // minute items start at 5 and step by 5
                        int minutes = hourPicker.getCurrentItemPosition() * 60 + (minutePicker.getCurrentItemPosition() + 1) * 5;
                        if (listener != null) {
                            // This is int arithmetic. The largest case, 1435 * 60 * 1000 =
                            // 86,100,000, fits in an int before it is widened to long for
                            // onTimeSet.
                            listener.onTimeSet(minutes * 60 * 1000);
                        }
                        // The dialog is dismissed after a complete tap even when no listener is
                        // set.
                        dialog.dismiss();
                    }
                });

            dialog.setContentView(layout);
            // Unlike the timer list dialogs, no height is set here, only the width.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(com.calneria.nordarix.R.style.BottomDialog_Animation);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = DensityUtil.getScreenWidth();
                dialog.getWindow().setAttributes(lp);
            }

            return dialog;
        }

        public Builder setSelectedMode(PlayerTimerMode mode) {
            if (mode != null) {
                this.selectedMode = mode;
            }
            return this;
        }

        /**
         * The listener is read when complete is tapped, so it may be set after create().
         */
        public Builder setListener(OnTimeSetListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
