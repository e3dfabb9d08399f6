/*
 * Builds a bottom-anchored dialog listing PlayerTimerMode choices and reports the tapped one to an
 * OnTimerModeSelectListener. The Builder collects an optional current selection and a listener.
 * create() inflates dialog_make_book_add_sentence, fills its RecyclerView through
 * AudioPlayTimerAdapter from a list built by createTimerModes(), and sizes the window. Choosing
 * the custom entry opens AudioPlayCustomTimerBottomSheetDialog, and the duration it returns is
 * written into that entry before the entry is reported.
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

public class AddSentenceBottomSheetDialog extends AppCompatDialog {
    public AddSentenceBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public AddSentenceBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    /**
     * The mode handed to onTimerModeSelected is the entry taken from the adapter's data, so a
     * custom choice arrives already rewritten to mode 2 with a millisecond value.
     */
    public interface OnTimerModeSelectListener {
        void onTimerModeSelected(PlayerTimerMode mode);

        void dismiss();
    }

    public static class Builder {
        private final Context context;
        private RecyclerView recyclerView;
        private TextView closeView;
        private PlayerTimerMode selectedMode;
        private OnTimerModeSelectListener listener;
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Nine entries in fixed order: PlayerTimerMode.getDefault(), three mode-1 entries valued
         * 1, 2 and 3, four mode-2 entries in milliseconds, and a mode-3 custom entry whose value
         * is never set here.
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
            // 10 * 60 * 1000L = 600,000 ms; the L suffix makes the product a long.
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
            sixtyMinute.setTimerValue(60 * 60 * 1000L);
            timerModes.add(sixtyMinute);

            PlayerTimerMode customMode = new PlayerTimerMode();
            customMode.setMode(3);
            customMode.setName("自定义");
            timerModes.add(customMode);

            // Checks an entry only when both mode and timerValue match. For example, mode 2 with
            // 1,800,000 checks the 30-minute entry, while a custom 35 minutes (2,100,000) matches
            // no preset and checks nothing. With no selection the flags are left as the entries
            // were created.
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

        /**
         * selectedMode is read here through createTimerModes(), so set it before calling. The
         * listener is read only at tap time, so setting it after create() still takes effect.
         */
        public AddSentenceBottomSheetDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AddSentenceBottomSheetDialog dialog = new AddSentenceBottomSheetDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_make_book_add_sentence, null);

            // 添加视图
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // 绑定视图
            bindViews(layout);

            // The close view is optional; when present it dismisses without calling the listener.
            if (closeView != null)
                closeView.setOnClickListener(v -> dialog.dismiss());

            // There is no null check here, so the layout must contain rv_timer_mode.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            AudioPlayTimerAdapter adapter = new AudioPlayTimerAdapter(createTimerModes());
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                    Object data = quickAdapter.getData().get(position);
                    if (data instanceof PlayerTimerMode) {
                        final PlayerTimerMode mode = (PlayerTimerMode) data;
                        adapter.selectTimerMode(mode, position);
                        // Mode 3 defers the report to a second picker dialog. The listener hears
                        // nothing until a time is completed there, and nothing at all if that
                        // picker is cancelled.
                        if (mode.getMode() == 3) {
                            //自定义模式,多加一个选择框
                            new AudioPlayCustomTimerBottomSheetDialog
                                    .Builder(context)
                                    .setListener(new AudioPlayCustomTimerBottomSheetDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(long timeInMills) {
                                            // Rewrites the clicked entry in place to mode 2 with
                                            // the picked milliseconds, so the listener never
                                            // receives mode 3. For example, 1 hour 15 minutes
                                            // gives 4,500,000. Without a listener the entry is
                                            // left untouched.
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
                        // Runs for both branches, so this list closes at once while the custom
                        // picker stays open on its own.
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
                // Full screen width and 60% of screen height; for example, a 2,000 px tall screen
                // gives a 1,200 px window.
                lp.width = DensityUtil.getScreenWidth();
                lp.height = (int) (DensityUtil.getScreenHeight() * 0.6F);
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

        public Builder setListener(OnTimerModeSelectListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
