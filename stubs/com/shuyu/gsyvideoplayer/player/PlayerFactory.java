/*
 * Stand-in for GSYVideoPlayer 7.x (not served by any registry): where the player kernel is chosen.
 * This stand-in has a single kernel (android.media.MediaPlayer), used whatever is chosen.
 */
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    /** Accepted; the MediaPlayer kernel plays whatever is chosen. */
    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
    }
}
