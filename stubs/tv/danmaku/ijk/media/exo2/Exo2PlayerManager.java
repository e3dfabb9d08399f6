/*
 * Stand-in for GSYVideoPlayer 7.x gsyVideoPlayer-exo2 (not served by any registry): names the
 * ExoPlayer kernel for PlayerFactory; the GSYVideoPlayer stand-in plays through MediaPlayer.
 */
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
}
