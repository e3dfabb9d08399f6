/*
 * Shows an advert image in a themed dialog sized to a fixed share of the screen. Callers give the
 * Builder the ad data, an image as a Bitmap or a drawable resource, and a click listener, then
 * call build(). build() inflates dialog_ad, binds the image and close views, wires their clicks
 * and sets the image and window sizes. Tapping the image dismisses the dialog and then passes the
 * ad's type and link to the listener, while tapping the close view only dismisses it.
 */
package com.alvimex.book.view.dialog;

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

import androidx.annotation.NonNull;

import com.alvimex.book.bean.AdModel;
import com.alvimex.book.R;
import com.alvimex.book.utils.common.ScreenUtils;

public class AdDialog extends Dialog {
    public AdDialog(@NonNull Context context) {
        super(context);
    }

    public AdDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Receives the AdModel's type and link after an image tap has already dismissed the dialog.
     */
    public interface OnAdClickListener {
        void onAdClick(String type, String link);
    }

    public static class Builder {
        private final Context context;
        private AdModel ad;
        private Bitmap image;
        /**
         * -1 marks that no drawable resource was set; build() checks it only when no Bitmap was
         * given.
         */
        private int imageResource = -1;
        private ImageView adImageView;
        private ImageView closeView;
        private OnAdClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public AdDialog.Builder setAd(AdModel ad) {
            this.ad = ad;
            return this;
        }

        public AdDialog.Builder setImage(Bitmap img) {
            this.image = img;
            return this;
        }

        public AdDialog.Builder setOnAdClickListener(OnAdClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public AdDialog.Builder setImageResource(int res) {
            this.imageResource = res;
            return this;
        }

        private void bindViews(View view) {
            this.adImageView = view.findViewById(R.id.iv_image);
            this.closeView  = view.findViewById(R.id.iv_close);
        }

        public AdDialog build() {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AdDialog dialog = new AdDialog(this.context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_ad, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.bindViews(layout);
            // A Bitmap takes precedence over a resource id; with neither, the image view keeps
            // whatever the layout supplies.
            if(null != image) {
                this.adImageView.setImageBitmap(image);
            } else if(imageResource != -1) {
                this.adImageView.setImageResource(imageResource);
            }
            if(null != ad) {
                // No click handler is installed without an AdModel. The listener field is read
                // when the tap happens, and the dialog is dismissed before the callback runs.
                adImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickListener != null && ad != null) {
                            dialog.dismiss();
                            clickListener.onAdClick(ad.getType(), ad.getLink());
                        }
                    }
                });
            }

            this.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);
            // image width = 72% of the screen width, height = width * 100 / 67
            RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) this.adImageView.getLayoutParams();
            // Example: a 1080 px wide screen gives 1080 * 72 / 100 = 777 px (integer division
            // drops the .6), and the height is 777 * 100 / 67 = 1159 px, so the image is taller
            // than it is wide.
            int dialogWidth = ScreenUtils.getScreenWidth() * 72 / 100;
            int imageH = 67;
            int dialogHeight =  (dialogWidth * 100) / imageH;
            imgLp.width = dialogWidth;
            imgLp.height = dialogHeight;
            this.adImageView.setLayoutParams(imgLp);

            Window window = dialog.getWindow();
            if (null != window) {
                WindowManager.LayoutParams wlp = window.getAttributes();
                // The window width is computed the same way as the image width above, so both come
                // out equal.
                wlp.width = ScreenUtils.getScreenWidth() * 72 / 100;
                dialog.getWindow().setAttributes(wlp);
            }

            return dialog;
        }
    }

}
