/*
 * Schema step 14 creates four tables for a made book: the book itself, its lessons grouped by
 * unit, its pages and the sentences on each page. The keys nest. A lesson row is keyed by book,
 * unit and lesson, a page row by book, lesson and page, and a sentence row by book, page and
 * sentence number. No foreign keys are declared, so rows are linked only by matching ids. None of
 * these creates is preceded by a drop, so the step assumes the four tables do not exist yet.
 */
package com.calneria.nordarix.data.database.sqlite.versions;

import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

/**
 * Code 14 is the highest in the registry, matching getDatabaseVersion's 13 listed classes plus
 * one.
 */
@VersionCode(14)
public class VersionFourteen extends Upgrade {
    /**
     * Each table is created by its own execSQL call because execSQL runs one statement at a time.
     * An exception from one create stops the ones after it. sentenceId is INTEGER while the other
     * ids are text, so sentence keys compare as numbers. The sentence corner positions startX
     * through endY are declared as text, not numbers.
     */
    @Override
    public void update(SQLiteDatabase db) {
        //电子艺术课本表
        db.execSQL(
                "CREATE TABLE t_make_book (" +
                        "bookId   VARCHAR (32)," +
                        "bookName        VARCHAR (255)," +
                        "thumb        VARCHAR (255)," +
                        "status     INTEGER (11)," +
                        "createAt     datetime," +
                        "updateAt     datetime," +
                        "PRIMARY KEY (bookId)" +
                        ");"
        );

        //电子艺术课本条目
        db.execSQL(
                "CREATE TABLE t_make_book_lesson (" +
                        "bookId   VARCHAR (32)," +
                        "unitId   VARCHAR (32)," +
                        "unitName        VARCHAR (255)," +
                        "lessonId   VARCHAR (32)," +
                        "lessonName        VARCHAR (255)," +
                        "beginPage     INTEGER (11)," +
                        "createAt     datetime," +
                        "updateAt     datetime," +
                        "PRIMARY KEY (bookId,unitId,lessonId)" +
                        ");"
        );

        //电子艺术课本页
        db.execSQL(
                "CREATE TABLE t_make_book_page (" +
                        "bookId   VARCHAR (255)," +
                        "lessonId   VARCHAR (255)," +
                        "pageId   VARCHAR (255)," +
                        "free        INTEGER," +
                        "pageNo        INTEGER," +
                        "includeSentenceCount  INTEGER DEFAULT 0," +
                        "url     TEXT," +
                        "width     INTEGER," +
                        "height     INTEGER," +
                        "createAt     datetime," +
                        "updateAt     datetime," +
                        "PRIMARY KEY (bookId,lessonId,pageId)" +
                        ");"
        );

        //电子艺术课本句子
        db.execSQL(
                "CREATE TABLE t_make_book_sentence (" +
                        "bookId   VARCHAR (255)," +
                        "pageId   VARCHAR (255)," +
                        "sentenceId   INTEGER," +
                        "pageNo        INTEGER," +
                        "startX     VARCHAR (255)," +
                        "startY     VARCHAR (255)," +
                        "endX     VARCHAR (255)," +
                        "endY     VARCHAR (255)," +
                        "displayEN     TEXT," +
                        "displayCN     TEXT," +
                        "displayEnUrl     VARCHAR (255)," +
                        "displayCnUrl     VARCHAR (255)," +
                        "createAt     datetime," +
                        "updateAt     datetime," +
                        "PRIMARY KEY (bookId,pageId,sentenceId)" +
                        ");"
        );

    }
}
