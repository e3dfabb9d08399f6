/*
 * Creates one shared instance on first request and, when asked, reads either the player's playlist
 * and current track (while PlayerManager reports playing) or the latest audio study record from
 * TextbookDao.
 */
package com.calneria.nordarix.player;

import android.content.Context;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.database.TextbookDao;

public class PlayerCleaner {
    private static final byte[] LOCK = new byte[0];

    private final Context appContext;

    private PlayerCleaner(Context context) {
        // Only the application context is kept, so an activity passed in is not held for the life
        // of the shared instance.
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation under LOCK: only the first caller's context is used, and contexts
     * passed on later calls are ignored.
     */
    public static PlayerCleaner getInstance(Context context) {
        if (null == instance) {
            synchronized (LOCK) {
                if (null == instance) {
                    instance = new PlayerCleaner(context);
                }
            }
        }
        return instance;
    }

    public static PlayerCleaner instance;

    /**
     * 正在播放时读取当前专辑和曲目信息，否则读取最近的音频学习记录
     */
    public void releaseCachedState() {
        if (PlayerManager.getInstance(appContext).isPlaying2()) {
            PlayerManager.getInstance(appContext).getPlaylist();
            PlayerManager.getInstance(appContext).getCurrentTrack();
        } else {
            TextbookDao.getInstance(SPUtils.getApp()).getLatestAudioStudyHistory();
        }
    }
}
