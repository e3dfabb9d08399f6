/*
 * Builds a version-upgrade prompt that shows a release-notes message, an update button and, unless
 * the upgrade is forced, a cancel button. The Builder gathers values through chained setters. Then
 * create() inflates the layout, finds the views in initView, fills in the message and buttons,
 * sizes the window from the screen's shorter side, and finally sets cancelability from the force
 * flag. When forced, the cancel card and its spacer are hidden and the dialog cannot be dismissed
 * by back or by an outside tap, so only the update button's listener decides what happens next.
 */
package com.calneria.nordarix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

public class ForceUpgradeAppDialog extends Dialog {
    private static final String TAG = "ForceUpgradeAppDialog";

    public ForceUpgradeAppDialog(Context context) {
        this(context, 0);
    }

    public ForceUpgradeAppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {


        private final Context context;
        /**
         * Defaults to false; when true, create() hides the cancel row and turns off both ways of
         * cancelling.
         */
        private boolean forceUpgrade;
        private String message;

        private String versionName;

        private String positiveButtonText;
        private String negativeButtonText;
        private TextView tv_newfeature;
        private TextView tv_app_update;
        private TextView tv_cancel;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private CardView cv_cancel;
        private Space space_cancel;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }


        public Builder setForce(boolean force) {
            this.forceUpgrade = force;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * initView must run before the view fields are used below, since they stay null until it
         * does.
         */
        public ForceUpgradeAppDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ForceUpgradeAppDialog dialog = new ForceUpgradeAppDialog(context, R.style.CustomDialog);

            View layout = inflater.inflate(R.layout.dialog_force_upgrade_app, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            initView(layout);
            if (!TextUtils.isEmpty(message) && tv_newfeature != null) {
                // Turns each literal backslash followed by n into a real line break, e.g.
                // Fixes\nSpeed written with a literal backslash shows on two lines; the field
                // itself is overwritten with the converted text.
                message = message.replace("\\n", "\n");
                tv_newfeature.setText(message);
            }

            // set the confirm button
            if ((!TextUtils.isEmpty(positiveButtonText)) && tv_app_update != null)  {
                tv_app_update.setText(positiveButtonText);
                // The listener is read at click time, so with a null listener the button does
                // nothing, and no dismissal happens here.
                tv_app_update.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            }
            // set the cancel button
            if (forceUpgrade) {
                cv_cancel.setVisibility(View.GONE);
                space_cancel.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(negativeButtonText)) {
                cv_cancel.setVisibility(View.VISIBLE);
                space_cancel.setVisibility(View.VISIBLE);
                tv_cancel.setText(negativeButtonText);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });

            }

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                int screenWidth = DensityUtil.getScreenWidth();
                int screenHeight = DensityUtil.getScreenHeight();
                // Width is 80 percent of the shorter screen side and height keeps an 8:7 ratio
                // capped at screen height: a 1080x2340 screen gives width 864 and height 864*8/7 =
                // 987, under the 2340 cap.
                params.width = (int) (Math.min(screenWidth, screenHeight) * 0.8f);
                params.height = Math.min((int) (params.width * 8.0f / 7.0f), screenHeight);
                dialog.getWindow().setAttributes(params);
            }

            // Both flags follow the force flag, so a forced prompt ignores outside taps and the
            // back key; this must use the final flag value, set before create().
            dialog.setCanceledOnTouchOutside(!forceUpgrade);
            dialog.setCancelable(!forceUpgrade);
            dialog.setContentView(layout);
            return dialog;
        }


        private void initView(View view) {
            tv_newfeature = view.findViewById(R.id.tv_newfeature);
            tv_app_update = view.findViewById(R.id.tv_app_update);
            tv_cancel = view.findViewById(R.id.tv_cancel);
            cv_cancel = view.findViewById(R.id.cv_cancel);
            space_cancel = view.findViewById(R.id.space_cancel);
        }
    }
}
