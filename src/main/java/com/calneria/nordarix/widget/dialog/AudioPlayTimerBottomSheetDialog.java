/*
 * Shows a timer picker anchored to the bottom of the screen. create() inflates
 * dialog_audio_play_timer, lists nine PlayerTimerMode entries from createTimerModes() through
 * AudioPlayTimerAdapter, and fixes the window at full width and 60% of screen height. A tap
 * updates the adapter's selection. For a preset it then reports the entry to the
 * OnTimerModeSelectListener; for the custom entry it opens AudioPlayCustomTimerBottomSheetDialog
 * and reports once a duration comes back. selectedMode must be set before create(), while the
 * listener is looked up only when a choice is reported.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.PlayerTimerMode;
import com.calneria.nordarix.ui.adapter.AudioPlayTimerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayTimerBottomSheetDialog extends AppCompatDialog {
    public AudioPlayTimerBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public AudioPlayTimerBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    public interface OnTimerModeSelectListener {
        void onTimerModeSelected(PlayerTimerMode mode);

        void dismiss();
    }

    public static class Builder {
        private final Context context;
        private RecyclerView recyclerView;
        private TextView closeView;
        /**
         * Compared by mode and timerValue against every entry when the list is built; null means
         * no entry's check flag is touched.
         */
        private PlayerTimerMode selectedMode;
        private OnTimerModeSelectListener listener;
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Fixed order, so positions are stable. Index 0 is the default, 1 to 3 are mode 1 with
         * values 1, 2 and 3, 4 to 7 are mode 2 in milliseconds, and 8 is the mode-3 custom entry.
         */
        private List<PlayerTimerMode> createTimerModes() {
            List<PlayerTimerMode> timerModes = new ArrayList<>();
            timerModes.add(PlayerTimerMode.getDefault());

            PlayerTimerMode oneAudioMode = new PlayerTimerMode();
            oneAudioMode.setMode(1);
            oneAudioMode.setName("播完当前节目");
            oneAudioMode.setTimerValue(1);
            timerModes.add(oneAudioMode);

            PlayerTimerMode twoAudioMode = new PlayerTimerMode();
            twoAudioMode.setMode(1);
            twoAudioMode.setName("播完2集节目");
            twoAudioMode.setTimerValue(2);
            timerModes.add(twoAudioMode);

            PlayerTimerMode threeAudioMode = new PlayerTimerMode();
            threeAudioMode.setMode(1);
            threeAudioMode.setName("播完3集节目");
            threeAudioMode.setTimerValue(3);
            timerModes.add(threeAudioMode);

            PlayerTimerMode tenMinute = new PlayerTimerMode();
            tenMinute.setMode(2);
            tenMinute.setName("10分钟");
            tenMinute.setTimerValue(10 * 60 * 1000L);
            timerModes.add(tenMinute);

            PlayerTimerMode twentyMinute = new PlayerTimerMode();
            twentyMinute.setMode(2);
            twentyMinute.setName("20分钟");
            twentyMinute.setTimerValue(20 * 60 * 1000L);
            timerModes.add(twentyMinute);

            PlayerTimerMode thirtyMinute = new PlayerTimerMode();
            thirtyMinute.setMode(2);
            thirtyMinute.setName("30分钟");
            thirtyMinute.setTimerValue(30 * 60 * 1000L);
            timerModes.add(thirtyMinute);

            PlayerTimerMode sixtyMinute = new PlayerTimerMode();
            sixtyMinute.setMode(2);
            sixtyMinute.setName("60分钟");
            // 60 * 60 * 1000L = 3,600,000 ms, the largest preset.
            sixtyMinute.setTimerValue(60 * 60 * 1000L);
            timerModes.add(sixtyMinute);

            PlayerTimerMode customMode = new PlayerTimerMode();
            customMode.setMode(3);
            customMode.setName("自定义");
            timerModes.add(customMode);

            // Example: a selection of mode 1 with value 2 checks only index 2. A selection of mode
            // 2 with 2,700,000 (a custom 45 minutes) checks nothing, because no preset has that
            // value.
            for (PlayerTimerMode m : timerModes) {
                if (selectedMode != null) {
                    m.setCheck(selectedMode.getMode() == m.getMode() && selectedMode.getTimerValue() == m.getTimerValue());
                }
            }
            return timerModes;
        }

        /**
         * 绑定视图
         *
         * @param layout view
         */
        private void bindViews(View layout) {
            recyclerView = layout.findViewById(R.id.rv_timer_mode);
            closeView = layout.findViewById(R.id.tv_close);
        }

        public AudioPlayTimerBottomSheetDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AudioPlayTimerBottomSheetDialog dialog = new AudioPlayTimerBottomSheetDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_audio_play_timer, null);

            // 添加视图
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // 绑定视图
            bindViews(layout);

            // The close view is optional; it only dismisses and never reports.
            if (closeView != null)
                closeView.setOnClickListener(v -> dialog.dismiss());

            // rv_timer_mode must exist in the layout, since it is used without a null check.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            AudioPlayTimerAdapter adapter = new AudioPlayTimerAdapter(createTimerModes());
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                    Object data = quickAdapter.getData().get(position);
                    if (data instanceof PlayerTimerMode) {
                        final PlayerTimerMode mode = (PlayerTimerMode) data;
                        // The adapter's selection moves to the tapped row before anything is
                        // reported, including for the custom entry.
                        adapter.selectTimerMode(mode, position);
                        // Only mode 3 takes the detour through the hour-and-minute picker; every
                        // preset reports immediately.
                        if (mode.getMode() == 3) {
                            //自定义模式,多加一个选择框
                            new AudioPlayCustomTimerBottomSheetDialog
                                    .Builder(context)
                                    .setListener(new AudioPlayCustomTimerBottomSheetDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(long timeInMills) {
                                            // With a listener, the entry becomes mode 2 holding
                                            // the returned milliseconds before it is reported; for
                                            // example, 2 hours 30 minutes gives 9,000,000. The
                                            // change is made on the clicked entry object itself.
                                            if (listener != null) {
                                                mode.setMode(2);
                                                mode.setTimerValue(timeInMills);
                                                listener.onTimerModeSelected(mode);
                                            }
                                        }
                                    })
                                    .create()
                                    .show();
                        } else {
                            if (listener != null) {
                                listener.onTimerModeSelected(mode);
                            }
                        }
                        // Closes this list in every case; in the custom case the picker shown
                        // above stays open after this list closes.
                        dialog.dismiss();
                    }
                }
            });
            recyclerView.setAdapter(adapter);

            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(com.calneria.nordarix.R.style.BottomDialog_Animation);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = DensityUtil.getScreenWidth();
                // 60% of screen height, for example 1,200 px on a 2,000 px screen; the width spans
                // the screen.
                lp.height = (int) (DensityUtil.getScreenHeight() * 0.6F);
                dialog.getWindow().setAttributes(lp);
            }

            return dialog;
        }

        /**
         * A null argument is ignored, so an earlier selection survives.
         */
        public Builder setSelectedMode(PlayerTimerMode mode) {
            if (mode != null) {
                this.selectedMode = mode;
            }
            return this;
        }

        /**
         * Read when an entry is tapped or a custom time returns, not in create().
         */
        public Builder setListener(OnTimerModeSelectListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
