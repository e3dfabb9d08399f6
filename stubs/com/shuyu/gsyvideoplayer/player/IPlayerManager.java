/*
 * Stand-in for GSYVideoPlayer 7.x (not served by any registry): the type of a player kernel that
 * PlayerFactory can be given. This stand-in always plays through android.media.MediaPlayer.
 */
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
