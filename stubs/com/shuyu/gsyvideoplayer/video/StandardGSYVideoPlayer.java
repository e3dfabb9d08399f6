/*
 * Stand-in for GSYVideoPlayer 7.x StandardGSYVideoPlayer (com.shuyu, not served by any registry):
 * the usable player view (controls and full window come from its bases). Subclasses need a
 * (Context) constructor for the full window and (Context, AttributeSet) for layouts.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
