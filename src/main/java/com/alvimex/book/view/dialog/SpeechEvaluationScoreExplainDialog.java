/*
 * Shows a dialog explaining the evaluation score, opened from the result list dialog's explain
 * button. Its Builder inflates the layout and makes both the back and the confirm button dismiss
 * it.
 */
package com.alvimex.book.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.alvimex.book.utils.common.ScreenUtils;

import com.alvimex.book.R;

public class SpeechEvaluationScoreExplainDialog extends AppCompatDialog {

    public SpeechEvaluationScoreExplainDialog(Context context) {
        super(context);
    }

    public SpeechEvaluationScoreExplainDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private ImageView backButton;
        private TextView confirmButton;

        public Builder(Context context) {
            this.context = context;
        }

        private void bindViews(View root) {
            backButton = root.findViewById(R.id.iv_back);
            confirmButton = root.findViewById(R.id.tv_confirm);
        }

        @SuppressLint("ClickableViewAccessibility")
        public SpeechEvaluationScoreExplainDialog build(){

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SpeechEvaluationScoreExplainDialog dialog = new SpeechEvaluationScoreExplainDialog(context, R.style.dialogCommon);
            View root = inflater.inflate(R.layout.textbook_dialog_speech_evaluation_score_explain_bottom_sheet, null);
            dialog.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bindViews(root);
            backButton.setOnClickListener(v -> {
                dialog.dismiss();
            });

            // Back and confirm both just dismiss the dialog, and no result is reported to the
            // caller.
            confirmButton.setOnClickListener(v -> {
                dialog.dismiss();
            });

            dialog.setContentView(root);

            Window dialogWindow = dialog.getWindow();
            // Width is 95% of the screen width after truncation, for example 1026 px on a 1080 px
            // screen. Gravity and window animation are not set here, so the dialog keeps the
            // placement of the dialogCommon style instead of being pinned to the bottom.
            if(dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = (int)(ScreenUtils.getScreenWidth()*0.95);
                dialog.getWindow().setAttributes(lp);
            }

            return dialog;
        }
    }
}
