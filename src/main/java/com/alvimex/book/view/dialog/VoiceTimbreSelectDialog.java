/*
 * Presents voice timbres in a three-column grid. On a tap it marks that item as the only checked
 * one, reports its id, name and VIP flag, and dismisses. The Builder creates the dialog, sets and
 * binds the layout, sets up the list, then applies the title, listener and window settings.
 * setTimbres supplies the data afterwards. Any dismissal, including after a selection, calls
 * onDismissed on the Builder's listener.
 */
package com.alvimex.book.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.VoiceTimbre;
import com.alvimex.book.ui.adapter.VoiceTimbreAdapter;
import com.alvimex.book.utils.common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import com.alvimex.book.R;

public class VoiceTimbreSelectDialog extends AppCompatDialog {

    public interface TimbreSelectListener {
        void onTimbreSelected(String timbreId, String timbreName, boolean isVip);

        void onDismissed();
    }

    private TextView titleView;
    private RecyclerView timbreList;

    /**
     * The adapter is handed the same list, so the check flags changed on a click are what it
     * renders after notifyDataSetChanged.
     */
    private final VoiceTimbreAdapter adapter = new VoiceTimbreAdapter();
    private TimbreSelectListener listener;
    private final List<VoiceTimbre> timbres = new ArrayList<>();

    public VoiceTimbreSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tvVoiceTimbreTitle);
        timbreList = view.findViewById(R.id.rvVoiceTimbreSelect);
    }

    /**
     * Positions outside the list are ignored. Every item's check flag is cleared before one is
     * set. Because the list holds the caller's objects, those objects' flags change too.
     */
    private void setUpList() {
        timbreList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        timbreList.setAdapter(adapter);
        adapter.setOnItemClickListener(position -> {
            if (position < 0 || position >= timbres.size()) {
                return;
            }

            for (VoiceTimbre timbre : timbres) {
                timbre.setCheck(false);
            }

            timbres.get(position).setCheck(true);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                // Reported before dismiss(), so onTimbreSelected arrives ahead of onDismissed.
                listener.onTimbreSelected(timbres.get(position).getId(), timbres.get(position).getName(),
                        timbres.get(position).isVip());
            }
            dismiss();
        });
    }

    public void setTimbreSelectListener(TimbreSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing before bindViews has run or for a null title, so it takes effect only after
     * build().
     */
    public void setTitleText(String title) {
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }

    /**
     * Copies the references into the internal list; a null argument leaves the list empty.
     */
    public void setTimbres(List<VoiceTimbre> timbres) {
        this.timbres.clear();
        if (timbres != null) {
            this.timbres.addAll(timbres);
        }
        adapter.setTimbres(this.timbres);
    }

    public static class Builder {

        private final Context context;
        private String title = "选择音色";
        private TimbreSelectListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public VoiceTimbreSelectDialog build() {
            VoiceTimbreSelectDialog dialog = new VoiceTimbreSelectDialog(context, R.style.dialogCommon);
            View layout = LayoutInflater.from(context).inflate(R.layout.textbook_dialog_voice_timbre_select, null);
            dialog.setContentView(layout);
            // Order matters: the views are bound after setContentView and before setUpList and
            // setTitleText, which both use them.
            dialog.bindViews(layout);
            dialog.setUpList();

            dialog.listener = listener;
            dialog.setTitleText(title);

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // This reads the Builder's listener. Replacing it later with
                    // setTimbreSelectListener changes the selection callback but not onDismissed.
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                window.setDimAmount(0.5f);

                // 直接设置宽度
                WindowManager.LayoutParams params = window.getAttributes();
                // The cast truncates: a 1080 px screen gives 864 px.
                params.width = (int) (ScreenUtils.getScreenWidth() * 0.8f);
                window.setAttributes(params);
            }
            return dialog;
        }

        public Builder setListener(TimbreSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

}
