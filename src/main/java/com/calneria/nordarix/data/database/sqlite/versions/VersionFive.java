/*
 * Schema step 5 rebuilds the study history table with type and playPosition columns. It renames
 * the old table, creates the new one, copies the shared columns and drops the old copy. It then
 * creates a video cache table keyed by book, course and video.
 */
package com.calneria.nordarix.data.database.sqlite.versions;

import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

@VersionCode(5)
public class VersionFive extends Upgrade{
    @Override
    public void update(SQLiteDatabase db) {
        //学习历史新增
        db.execSQL("alter table t_study_history RENAME TO t_study_history_temp");
        // The new table can take the old name only because the rename just above freed it.
        // Creating it first would fail because the name would still be in use.
        db.execSQL("CREATE TABLE t_study_history (" +
                "    userId        VARCHAR (32)," +
                "    bookId        VARCHAR (255)," +
                "    publishingId  VARCHAR (255)," +
                "    type          VARCHAR (20)," +
                "    playPosition        INTEGER (11)," +
                "    lastOpenDate  DATE," +
                "    lastClosePage INTEGER      DEFAULT 0," +
                "    PRIMARY KEY (" +
                "        userId," +
                "        bookId," +
                "        publishingId" +
                "    )" +
                ");");
        // Only the five columns named on both sides are copied, so type and playPosition are NULL
        // in every migrated row. lastClosePage keeps its copied value, and its default 0 applies
        // only to later inserts that omit it.
        db.execSQL("INSERT INTO t_study_history(userId,bookId,publishingId,lastOpenDate,lastClosePage) SELECT userId,bookId,publishingId,lastOpenDate,lastClosePage FROM t_study_history_temp");
        // The temp table is dropped only after the copy, so no rows are lost before they are
        // moved.
        db.execSQL("DROP TABLE if exists t_study_history_temp");


        //视频缓存表新增
        db.execSQL("CREATE TABLE t_video_cache (" +
                "    bookId        VARCHAR (255)," +
                "    courseId  VARCHAR (255)," +
                "    videoId  VARCHAR (255)," +
                "    url          TEXT," +
                "    format           VARCHAR (255)," +
                "    lastPlayDate  DATETIME," +
                "    PRIMARY KEY (" +
                "        bookId," +
                "        courseId," +
                "        videoId" +
                "    )" +
                ");");
    }
}
