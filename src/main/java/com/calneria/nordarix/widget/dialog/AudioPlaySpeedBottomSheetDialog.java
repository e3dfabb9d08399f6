/*
 * Builds a bottom-anchored dialog listing six fixed playback speeds and reports a tapped speed to
 * an OnSpeedSelectListener. The Builder holds the current speed and the listener. create()
 * inflates the layout, hands the speed list and current speed to AudioPlaySpeedAdapter, and
 * stretches the window to screen width. A tap reports the speed, updates the adapter's current
 * speed, and then closes the dialog.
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
import com.calneria.nordarix.ui.adapter.AudioPlaySpeedAdapter;

import java.util.ArrayList;
import java.util.List;

public class AudioPlaySpeedBottomSheetDialog extends AppCompatDialog {
    public AudioPlaySpeedBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public AudioPlaySpeedBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    /**
     * onSpeedSelected receives the boxed Float taken from the adapter's data at the tapped
     * position.
     */
    public interface OnSpeedSelectListener {
        void onSpeedSelected(Float speed);

        void dismiss();
    }

    public static class Builder {
        private final Context context;
        private RecyclerView recyclerView;
        private TextView closeView;
        private OnSpeedSelectListener listener;

        /**
         * The current speed is given to the adapter in create(). It stays 0F unless setSpeed is
         * called first, and 0F matches none of the six listed values.
         */
        private float speed;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ascending from 0.5 to 2, with 1 as the third of six entries.
         */
        private List<Float> createSpeeds() {
            List<Float> speeds = new ArrayList<>();
            speeds.add(0.5F);
            speeds.add(0.75F);
            speeds.add(1F);
            speeds.add(1.25F);
            speeds.add(1.5F);
            speeds.add(2F);
            return speeds;
        }

        /**
         * 绑定视图
         *
         * @param layout view
         */
        private void bindViews(View layout) {
            recyclerView = layout.findViewById(R.id.rv_play_speed);
            closeView = layout.findViewById(R.id.tv_close);
        }

        public AudioPlaySpeedBottomSheetDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AudioPlaySpeedBottomSheetDialog dialog = new AudioPlaySpeedBottomSheetDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_audio_play_speed, null);

            // 添加视图
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // 绑定视图
            bindViews(layout);

            // Close dismisses the dialog without reporting a speed.
            if (closeView != null)
                closeView.setOnClickListener(v -> dialog.dismiss());

            // rv_play_speed is used without a null check, so the layout must provide it.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            AudioPlaySpeedAdapter adapter = new AudioPlaySpeedAdapter(createSpeeds(), speed);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                    Object data = quickAdapter.getData().get(position);
                    if (data instanceof Float) {
                        Float speed = (Float) data;
                        // All three steps depend on a listener. With none set, taps change nothing
                        // and the dialog stays open.
                        if (listener != null) {
                            // The listener is told first, then the adapter's current speed moves
                            // to the tapped value, then the dialog closes.
                            listener.onSpeedSelected(speed);
                            adapter.setCurrentSpeed(speed);
                            dialog.dismiss();
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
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
         * Must be called before create() to take effect, because the adapter receives the value
         * only there. The listener is read at tap time and may be set later.
         */
        public Builder setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder setListener(OnSpeedSelectListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
