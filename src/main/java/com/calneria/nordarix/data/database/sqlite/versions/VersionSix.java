/*
 * Schema step 6 rebuilds the book list and downloaded book tables. Each is renamed, recreated,
 * filled by copying named columns and then dropped, so existing rows survive in the new layout.
 */
package com.calneria.nordarix.data.database.sqlite.versions;

import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

@VersionCode(6)
public class VersionSix extends Upgrade {
    @Override
    public void update(SQLiteDatabase db) {
        //书籍列表
        db.execSQL("alter table t_book_list RENAME TO t_book_list_temp");
        // The key is publishingId and bookId together, so the same bookId can appear under
        // different publishingIds.
        db.execSQL("CREATE TABLE t_book_list (" +
                " sort   INTEGER," +
                " bookType   INTEGER," +
                " publishingId   VARCHAR (20)," +
                " bookId        VARCHAR (8)," +
                " productionId        VARCHAR (30)," +
                " bookName  VARCHAR (100)," +
                " subjectId     VARCHAR (10)," +
                " lastPage     INTEGER," +
                " freePages INTEGER," +
                " imageUrl   TEXT," +
                " version   INTEGER," +
                "PRIMARY KEY (" +
                "publishingId," +
                "bookId" +
                ")" +
                ");");

        // version is missing from both column lists, so every migrated row gets NULL there.
        db.execSQL("INSERT INTO t_book_list(sort,bookType,publishingId,bookId,productionId,bookName,subjectId,lastPage,freePages,imageUrl) SELECT sort,bookType,publishingId,bookId,productionId,bookName,subjectId,lastPage,freePages,imageUrl FROM t_book_list_temp");
        // The temp table is dropped only after the copy has moved its rows.
        db.execSQL("DROP TABLE if exists t_book_list_temp");

        //下载的书
        db.execSQL("alter table t_download_book RENAME TO t_download_book_temp");
        // This adds isDownload as NOT NULL with default 0 ahead of the book list columns. The copy
        // below fills it from the old table.
        db.execSQL("CREATE TABLE t_download_book (" +
                " isDownload  INTEGER NOT NULL DEFAULT '0'," +
                " sort   INTEGER," +
                " bookType   INTEGER," +
                " publishingId   VARCHAR (20)," +
                " bookId       VARCHAR (8)," +
                " productionId        VARCHAR (30)," +
                " bookName  VARCHAR (100)," +
                " subjectId     VARCHAR (10)," +
                " lastPage     INTEGER," +
                " freePages INTEGER," +
                " imageUrl   TEXT," +
                " version   INTEGER," +
                "PRIMARY KEY (" +
                "publishingId," +
                "bookId" +
                ")" +
                ");");
        // isDownload is copied explicitly, so an old row holding NULL in it would break NOT NULL
        // and abort the whole insert.
        db.execSQL("INSERT INTO t_download_book(isDownload,sort,bookType,publishingId,bookId,productionId,bookName,subjectId,lastPage,freePages,imageUrl) SELECT isDownload,sort,bookType,publishingId,bookId,productionId,bookName,subjectId,lastPage,freePages,imageUrl FROM t_download_book_temp");
        // The renamed download table is removed only after the copy.
        db.execSQL("DROP TABLE if exists t_download_book_temp");
    }

}
