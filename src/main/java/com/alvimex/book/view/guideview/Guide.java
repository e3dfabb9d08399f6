/*
 * show builds a MaskView, cuts the target's padded rect out of it, adds each component view with
 * its anchor and offsets settled, and attaches the mask over the activity's content view; dismiss
 * removes it. maskView holds the shown state: it is non-null between show and dismiss, so a second
 * show does nothing.
 */
package com.alvimex.book.view.guideview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A shown guide: a dim mask over the screen with a hole around the target and the components
 * beside it. A tap on the mask outside the components dismisses it.
 */
public class Guide {

    private final GuideBuilder config;
    private MaskView maskView;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    public void show(Activity activity) {
        if (maskView != null || activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        int[] origin = new int[2];
        // Passed to getViewAbsRect along with the target, because the mask is laid out in the
        // content view.
        content.getLocationInWindow(origin);

        maskView = new MaskView(activity);
        maskView.setFullingAlpha(config.alpha);
        if (config.targetView != null) {
            Rect rect = Common.getViewAbsRect(config.targetView, origin[0], origin[1]);
            int pad = DimenUtil.dp2px(activity, config.padding);
            // A negative inset grows the hole by the padding on every side: 4 dp at density 3 is
            // 12 px, so a target from 100 to 200 opens from 88 to 212.
            rect.inset(-pad, -pad);
            maskView.setTarget(rect, config.shape, DimenUtil.dp2px(activity, config.cornerRadius));
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : config.components) {
            View view = Common.componentToView(inflater, component);
            MaskView.LayoutParams lp = (MaskView.LayoutParams) view.getLayoutParams();
            // An anchor of 0 means unset and falls back to the guide's gravity. The guide-wide
            // offsets add to each component's own.
            if (lp.targetAnchor == 0) lp.targetAnchor = config.gravity;
            lp.offsetX += config.offsetX;
            lp.offsetY += config.offsetY;
            // textOffset moves the component away from the target along its anchor side: left and
            // top subtract it, right and bottom add it.
            switch (lp.targetAnchor) {
                case Component.ANCHOR_LEFT: lp.offsetX -= config.textOffset; break;
                case Component.ANCHOR_TOP: lp.offsetY -= config.textOffset; break;
                case Component.ANCHOR_RIGHT: lp.offsetX += config.textOffset; break;
                case Component.ANCHOR_BOTTOM: lp.offsetY += config.textOffset; break;
                default: break;
            }
            maskView.addView(view);
        }
        maskView.setOnClickListener(v -> dismiss());
        content.addView(maskView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.fadeDuration > 0) {
            maskView.setAlpha(0f);
            maskView.animate().alpha(1f).setDuration(config.fadeDuration).start();
        }
        if (config.listener != null) {
            config.listener.onShown();
        }
    }

    public void dismiss() {
        if (maskView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) maskView.getParent();
        if (parent != null) {
            parent.removeView(maskView);
        }
        // Cleared so the guide can be shown again.
        maskView = null;
        if (config.listener != null) {
            config.listener.onDismiss();
        }
    }
}
