/*
 * Schema step 12 creates an album table and a track table, each keyed by its own id, and rebuilds
 * the audio study history table. Tracks refer to albums only through albumId, because no foreign
 * key is declared.
 */
package com.calneria.nordarix.data.database.sqlite.versions;

import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

@VersionCode(12)
public class VersionTwelve extends Upgrade {
    /**
     * Tracks are keyed by id alone, so a given track id can be stored under only one albumId.
     * order_num defaults to 0 when an insert omits it.
     */
    @Override
    public void update(SQLiteDatabase db) {
        //音频专辑表
        db.execSQL("CREATE TABLE t_audio_album (id   VARCHAR (32),"
                + "title        VARCHAR (255),"
                + "coverUrl        TEXT,"
                + "createdAt        datetime,"
                + "PRIMARY KEY (id));");

        //音频明细表
        db.execSQL("CREATE TABLE t_audio_track (albumId   VARCHAR (32),"
                + "id        VARCHAR (255),"
                + "title        VARCHAR (255),"
                + "coverUrl     TEXT,"
                + "downloadUrl     TEXT,"
                + "downloadSize      VARCHAR (255),"
                + "duration      INTEGER (11),"
                + "order_num      INTEGER (11) DEFAULT 0,"
                + "createdAt        datetime,"
                + "PRIMARY KEY (id));");

        //音频播放历史
        db.execSQL("DROP TABLE if exists t_audio_study_history");
        // This has the same layout and key as step 9's table. The drop before it discards all
        // history rows, so playback progress starts empty after this step.
        db.execSQL("CREATE TABLE t_audio_study_history (userId   VARCHAR (32),"
                + "albumId        VARCHAR (255),"
                + "albumTitle        VARCHAR (255),"
                + "albumCover     TEXT,"
                + "albumSource      VARCHAR (255),"
                + "trackId      VARCHAR (255),"
                + "trackTitle      VARCHAR (255),"
                + "trackCover      TEXT,"
                + "playPosition     INTEGER (11),"
                + "duration     INTEGER (11),"
                + "lastOpenDate     datetime,"
                + "json     TEXT,"
                + "PRIMARY KEY (userId,albumId,trackId));");
    }
}
