/*
 * Schema step 7 rebuilds the book list and downloaded book tables to add a video book id column.
 * Each table is renamed, recreated under the freed name, filled by copying the shared columns, and
 * then its renamed copy is dropped. The two blocks run one after the other, and each uses only its
 * own temp name.
 */
package com.calneria.nordarix.data.database.sqlite.versions;

import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

@VersionCode(7)
public class VersionSeventh extends Upgrade {
    @Override
    public void update(SQLiteDatabase db) {
        //书籍列表
        db.execSQL("alter table t_book_list RENAME TO t_book_list_temp");
        // This has the same columns as step 6's book list plus videoBookId, placed after bookId.
        // The key stays publishingId and bookId.
        db.execSQL("CREATE TABLE t_book_list (" +
                " sort   INTEGER," +
                " bookType   INTEGER," +
                " publishingId   VARCHAR (20)," +
                " bookId        VARCHAR (8)," +
                " videoBookId        VARCHAR (20)," +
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

        // Columns are matched by name, so moving videoBookId within the layout does not matter,
        // and videoBookId stays NULL in migrated rows. Every column in the select list must exist
        // in the renamed step 6 table, or the insert fails.
        db.execSQL("INSERT INTO t_book_list(sort,bookType,publishingId,bookId,productionId,bookName,subjectId,lastPage,freePages,imageUrl,version) SELECT sort,bookType,publishingId,bookId,productionId,bookName,subjectId,lastPage,freePages,imageUrl,version FROM t_book_list_temp");
        // The temp table is dropped only after the copy, so the rows already sit in the new table
        // when it is removed.
        db.execSQL("DROP TABLE if exists t_book_list_temp");

        //下载的书
        db.execSQL("alter table t_download_book RENAME TO t_download_book_temp");
        // Same layout as version 6's download table, plus videoBookIds (the column the DAOs write).
        db.execSQL("CREATE TABLE t_download_book (" +
                " isDownload  INTEGER NOT NULL DEFAULT '0'," +
                " sort   INTEGER," +
                " bookType   INTEGER," +
                " publishingId   VARCHAR (20)," +
                " bookId       VARCHAR (8)," +
                " videoBookIds        VARCHAR (20)," +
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
        // Same copy as version 6 with version added; videoBookIds stays NULL for migrated rows.
        db.execSQL("INSERT INTO t_download_book(isDownload,sort,bookType,publishingId,bookId,productionId,bookName,subjectId,lastPage,freePages,imageUrl,version) SELECT isDownload,sort,bookType,publishingId,bookId,productionId,bookName,subjectId,lastPage,freePages,imageUrl,version FROM t_download_book_temp");
        // This removes the renamed download table once its rows have been copied. The if exists
        // clause keeps the statement from failing if the table is already gone.
        db.execSQL("DROP TABLE if exists t_download_book_temp");
    }

}
