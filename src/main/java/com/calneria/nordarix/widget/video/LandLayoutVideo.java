package com.calneria.nordarix.widget.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The course player: the standard player with a share button in its top bar and a lock cover
 * for courses that need VIP. While locked the cover takes every touch, playback is paused, and
 * its button calls the listener given with the lock.
 */
public class LandLayoutVideo extends StandardGSYVideoPlayer {

    private final ImageView shareImageView;
    private final LinearLayout lockLayout;
    private OnClickListener unlockListener;

    public LandLayoutVideo(Context context) {
        this(context, null);
    }

    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        shareImageView = new ImageView(context);
        shareImageView.setImageResource(android.R.drawable.ic_menu_share);
        mTopContainer.addView(shareImageView, new LinearLayout.LayoutParams(dp(32), dp(32)));

        lockLayout = new LinearLayout(context);
        lockLayout.setOrientation(LinearLayout.VERTICAL);
        lockLayout.setGravity(Gravity.CENTER);
        lockLayout.setBackgroundColor(0xCC000000);
        TextView tips = new TextView(context);
        tips.setTextColor(Color.WHITE);
        tips.setText("开通会员后可观看全部课程");
        lockLayout.addView(tips);
        TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xFFFF8A00);
        button.setPadding(dp(16), dp(6), dp(16), dp(6));
        button.setText("立即开通");
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLp.topMargin = dp(12);
        lockLayout.addView(button, buttonLp);
        button.setOnClickListener(v -> {
            if (unlockListener != null) unlockListener.onClick(v);
        });
        lockLayout.setClickable(true);
        lockLayout.setVisibility(GONE);
        addView(lockLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Locks (covers and pauses) or unlocks the player; the listener serves the cover's button. */
    public void setLocked(boolean locked, OnClickListener listener) {
        unlockListener = listener;
        lockLayout.setVisibility(locked ? VISIBLE : GONE);
        if (locked) {
            onVideoPause();
        }
    }

    public ImageView getShareImageView() {
        return shareImageView;
    }

    public void setPlaySpeed(float speed) {
        setSpeed(speed);
    }
}
