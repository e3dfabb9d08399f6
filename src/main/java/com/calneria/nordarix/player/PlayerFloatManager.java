/*
 * Keeps one lazily built instance holding the application context. init() asks PlayerManager
 * whether audio is playing: if it is, it reads the track list and current track; otherwise it
 * queries the database for recently played audio.
 */
package com.calneria.nordarix.player;

import android.content.Context;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;

public class PlayerFloatManager {

    private static final byte[] sLock = new byte[0];

    public static PlayerFloatManager instance = null;

    public static PlayerFloatManager getInstence(Context appCtx)
    {
        if (instance == null)
        {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new PlayerFloatManager(appCtx);
                }
            }
        }
        return instance;
    }

    private final Context mAppCtx;

    private PlayerFloatManager(Context appCtx) {
        // Only the application context is stored, so the static instance never holds on to a
        // passed Activity.
        mAppCtx = appCtx.getApplicationContext();
    }

    public void init()
    {
        if (PlayerManager.getInstance(mAppCtx).isPlaying()) {
            //正在播放
            PlayerManager.getInstance(mAppCtx).getTrackList();
            PlayerManager.getInstance(mAppCtx).getCurrTrack();
        } else {
            //未在播放
            BooksDBOpenHelper.getInstance(SPUtils.getApp()).queryRecentlyPlayAudio();
        }
    }
}
