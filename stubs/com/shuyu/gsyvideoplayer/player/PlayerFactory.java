/*
 * Stand-in for GSYVideoPlayer 7.x (not served by any registry): remembers the chosen player kernel.
 * This stand-in has a single kernel (android.media.MediaPlayer), used whatever is chosen.
 */
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends IPlayerManager> sPlayManager;

    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
        sPlayManager = playManager;
    }

    public static Class<? extends IPlayerManager> getPlayManager() {
        return sPlayManager;
    }
}
