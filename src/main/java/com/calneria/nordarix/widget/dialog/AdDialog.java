/*
 * Builds a dialog that shows one ad image with a close button. Callers set an AdModel, a Bitmap
 * and a click listener on the Builder, then call create(). create() inflates dialog_ad, binds the
 * two views and sizes both the image and the window from the screen width. Tapping the image
 * dismisses the dialog and then passes the model's type and link to OnAdClickListener; tapping
 * close only dismisses.
 */
package com.calneria.nordarix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;
import com.alvimex.book.bean.AdModel;

public class AdDialog extends Dialog {
    public AdDialog(Context context) {
        super(context);
    }

    public AdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Every setting is optional, and each setter returns the builder for chaining. create() reads
     * the fields when it runs, but the image click handler reads adModel and onAdClickListener
     * again at tap time, so a listener set after create() is still used.
     */
    public static class Builder {
        private final Context context;
        private AdModel adModel;
        private Bitmap bitmap;
        private ImageView iv_image, iv_close;
        private OnAdClickListener onAdClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAdModel(AdModel adModel) {
            this.adModel = adModel;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setOnAdClickListener(OnAdClickListener onAdClickListener) {
            this.onAdClickListener = onAdClickListener;
            return this;
        }

        public AdDialog create() {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instance dialog
            final AdDialog dialog = new AdDialog(context, R.style.dialogCommon);
            // dialog layout
            View layout = layoutInflater.inflate(R.layout.dialog_ad, null);
            // set content in dialog
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // initialize layout
            initView(layout);
            // A null bitmap leaves the image view as the layout defines it. If no model is set
            // when create() runs, the image gets no click handler at all, even if a model is set
            // later.
            if (bitmap != null) iv_image.setImageBitmap(bitmap);
            if (adModel != null)
                iv_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onAdClickListener != null && adModel != null) {
                            // The dialog is dismissed before the callback, so the listener runs
                            // with the dialog already closing.
                            dialog.dismiss();
                            onAdClickListener.onAdClick(adModel.getType(), adModel.getLink());
                        }
                    }
                });
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            // set the layout parameters to the content of the dialog
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_image
                    .getLayoutParams();
            // The image is 72% of the screen width and 100/67 of that tall, using integer math: on
            // a 1080 px screen, 1080 * 72 / 100 = 777 and 777 * 100 / 67 = 1159. The cast requires
            // iv_image to sit directly inside a RelativeLayout in dialog_ad.
            layoutParams.width = DensityUtil.getScreenWidth() * 72 / 100;
            layoutParams.height = DensityUtil.getScreenWidth() * 72 / 100 * 100 / 67;
            iv_image.setLayoutParams(layoutParams);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // The window gets the same 72% width as the image, through a
                // getAttributes/setAttributes round trip.
                params.width = DensityUtil.getScreenWidth() * 72 / 100;
                dialog.getWindow().setAttributes(params);
            }
            return dialog;
        }

        // initialize all views
        private void initView(View layout) {
            iv_image = layout.findViewById(R.id.iv_image);
            iv_close = layout.findViewById(R.id.iv_close);
        }
    }

    public interface OnAdClickListener {
        void onAdClick(String type, String link);
    }
}
