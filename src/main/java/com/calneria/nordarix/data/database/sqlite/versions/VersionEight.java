/*
 * Schema step 8 creates the audio study history table, keyed by user, album and track, so each
 * user keeps at most one progress row per track, holding the play position and last open time.
 */
package com.calneria.nordarix.data.database.sqlite.versions;

import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

/**
 * This code must not be reused by another listed class, because getUpgrade returns the first class
 * whose code matches.
 */
@VersionCode(8)
public class VersionEight extends Upgrade {
    @Override
    public void update(SQLiteDatabase db) {
        //音频移动学习
        db.execSQL("CREATE TABLE t_audio_study_history (" +
                "    userId       VARCHAR (32)," +
                "    albumId      VARCHAR (255)," +
                "    albumTitle   VARCHAR (255)," +
                "    albumCover   TEXT," +
                "    trackId      VARCHAR (255)," +
                "    trackTitle   VARCHAR (255)," +
                "    trackCover   TEXT," +
                "    playPosition INTEGER (11)," +
                "    lastOpenDate DATETIME," +
                "    json TEXT," +
                "    PRIMARY KEY (" +
                "        userId," +
                "        albumId," +
                "        trackId" +
                "    )" +
                ");");

    }
}
