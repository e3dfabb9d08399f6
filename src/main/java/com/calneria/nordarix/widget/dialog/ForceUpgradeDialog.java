/*
 * Builds the app upgrade prompt. A fluent builder records the message, the button texts and
 * listeners, and a forced flag. create() inflates the layout, binds the views, fills them, and
 * sizes the window. The forced flag controls both the visibility of the cancel area and whether a
 * back press or an outside touch can close the dialog. Button clicks only call the caller's
 * listeners; neither button dismisses the dialog by itself.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

/**
 * App升级
 */
public class ForceUpgradeDialog extends Dialog {

    private static final String TAG = "o";

    public ForceUpgradeDialog(@NonNull Context context) {
        this(context, 0);
    }

    public ForceUpgradeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class ForceUpgradeBuilder {
        private final Context context;
        private TextView featureText, updateText, cancelText;
        private CardView cancelCard;
        private Space cancelSpace;
        private String message, updateButtonText, cancelButtonText, downloadUrl;
        private DialogInterface.OnClickListener updateListener, cancelListener;
        /**
         * Defaults to false, so the dialog can be cancelled unless setForced(true) is called.
         */
        private boolean forced;

        public ForceUpgradeBuilder(Context context) {
            this.context = context;
        }

        private void bindViews(View layout) {
            featureText = layout.findViewById(R.id.tv_newfeature);
            updateText = layout.findViewById(R.id.tv_app_update);
            cancelText = layout.findViewById(R.id.tv_cancel);

            cancelCard = layout.findViewById(R.id.cv_cancel);
            cancelSpace = layout.findViewById(R.id.space_cancel);
        }

        public ForceUpgradeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ForceUpgradeDialog dialog = new ForceUpgradeDialog(context, R.style.CustomDialog);
            View layout = inflater.inflate(R.layout.dialog_force_upgrade_app, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            bindViews(layout);

            // Needs both a non-empty message and the view. Each literal two-character sequence of
            // backslash and n in the text becomes a real line break, so text that arrives with
            // that sequence between two features shows on two lines.
            if (!TextUtils.isEmpty(message) && null != featureText) {
                message = message.replace("\\n", "\n"); // 换行符

                featureText.setText(message);
            }

            // The update button is wired only when it has text. Its listener is checked at click
            // time, so it may be null, and it receives BUTTON_POSITIVE.
            if (!TextUtils.isEmpty(updateButtonText) && null != updateText) {
                updateText.setText(updateButtonText);
                updateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != updateListener) {
                            updateListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            }
            // Forced mode hides the cancel card and its spacer. Without forcing, they are shown
            // only when the cancel text is non-empty; otherwise they keep the layout's default
            // visibility.
            if (forced) { // 强制升级；不允许取消
                cancelCard.setVisibility(View.GONE);
                cancelSpace.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(cancelButtonText)) { // 不强制升级；允许取消
                cancelCard.setVisibility(View.VISIBLE);
                cancelSpace.setVisibility(View.VISIBLE);
                cancelText.setText(cancelButtonText);
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != cancelListener) {
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            }

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();

                int screenWidth = DensityUtil.getScreenWidth();
                int screenHeight = DensityUtil.getScreenHeight();

                // 宽度 根据屏幕中的结对值计算
                lp.width = (int) (0.8f * Math.min(screenWidth, screenHeight));
                // The height keeps an 8:7 ratio to the width, capped at the screen height. On a
                // 1080 x 2340 screen the width is 0.8 * 1080 = 864, and the height is 864 * 8 / 7
                // ≈ 987.4, truncated to 987, which is below 2340.
                lp.height = Math.min((int) (lp.width * 8.0 / 7.0), screenHeight);

                dialog.getWindow().setAttributes(lp);
            }
            // Both the outside-touch path and the back-press path follow the forced flag, so a
            // forced prompt closes only when code dismisses it, for example in a button listener.
            dialog.setCanceledOnTouchOutside(!forced);// 强制升级时触到外面不被解散
            dialog.setCancelable(!forced);

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * 是否强制更新App
         *
         * @param forced true:强制升级,false:非强制升级,可取消
         * @return
         */

        public ForceUpgradeBuilder setForced(boolean forced) {
            this.forced = forced;
            return this;
        }

        public ForceUpgradeBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ForceUpgradeBuilder setCancelButton(int cancelButtonText, DialogInterface.OnClickListener listener) {
            this.cancelButtonText = (String) context.getText(cancelButtonText);
            this.cancelListener = listener;
            return this;
        }

        public ForceUpgradeBuilder setCancelButton(String cancelButtonText, DialogInterface.OnClickListener listener) {
            this.cancelButtonText = cancelButtonText;
            this.cancelListener = listener;
            return this;
        }

        public ForceUpgradeBuilder setUpdateButton(int updateButtonText, DialogInterface.OnClickListener listener) {
            this.updateButtonText = (String) context.getText(updateButtonText);
            this.updateListener = listener;
            return this;
        }

        public ForceUpgradeBuilder setUpdateButton(String updateButtonText, DialogInterface.OnClickListener listener) {
            this.updateButtonText = updateButtonText;
            this.updateListener = listener;
            return this;
        }

        public ForceUpgradeBuilder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }
    }
}
