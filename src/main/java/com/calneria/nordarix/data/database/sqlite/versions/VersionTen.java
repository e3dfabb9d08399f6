/*
 * Schema step 10 resets the book list table by dropping it and creating it again. The key stays
 * publishingId and bookId.
 */
package com.calneria.nordarix.data.database.sqlite.versions;

import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

/**
 * Replaces t_book_list outright: videoBookId becomes videoBookIds with width 255, and existing
 * rows are not carried over. t_download_book got videoBookIds in version 7.
 */
@VersionCode(10)
public class VersionTen extends Upgrade {
    /**
     * The if exists clause lets the drop pass when the table is missing, so the create below
     * always finds the name free. Book list rows have to be written again after this step, because
     * the new table starts empty.
     */
    @Override
    public void update(SQLiteDatabase db) {
        // 尝试删除已存在的表 t_book_list
        db.execSQL("DROP TABLE if exists t_book_list");

        // 创建表 t_book_list
        db.execSQL("CREATE TABLE t_book_list (" +
                "sort   INTEGER," +
                "bookType   INTEGER," +
                "publishingId   VARCHAR (20)," +
                "bookId        VARCHAR (8)," +
                "videoBookIds        VARCHAR (255)," +
                "productionId        VARCHAR (30)," +
                "bookName  VARCHAR (100)," +
                "subjectId     VARCHAR (10)," +
                "lastPage     INTEGER," +
                "freePages INTEGER," +
                "imageUrl   TEXT," +
                "version   INTEGER," +
                "PRIMARY KEY (" +
                "publishingId," +
                "bookId" +
                ")" +
                ");");
    }
}
