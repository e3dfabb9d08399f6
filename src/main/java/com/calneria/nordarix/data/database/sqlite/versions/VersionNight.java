/*
 * Schema step 9 replaces the audio study history table from step 8 with a layout that adds
 * albumSource and duration columns. Existing rows are discarded, not copied.
 */
package com.calneria.nordarix.data.database.sqlite.versions;

import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

@VersionCode(9)
public class VersionNight extends Upgrade {
    @Override
    public void update(SQLiteDatabase db) {
        // The if exists clause lets this step run even when the step 8 table is missing.
        db.execSQL("DROP TABLE if exists t_audio_study_history");
        // The key stays userId, albumId and trackId, the same as in step 8.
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
