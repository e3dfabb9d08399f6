/*
 * Keeps downloaded textbook content and per-device study state in one SQLite database, and turns
 * rows into the bean classes and back. A singleton owns a DatabaseHelper: its onCreate builds the
 * tables and its onUpgrade applies VersionFactory steps. Most methods fetch the database into the
 * db field, use the shared cursor field, and finish with close(), which closes only that cursor.
 * Writers mostly call replace on composite primary keys, so writing a book again overwrites its
 * rows in place, and the list writers put their loops inside one transaction. Readers decrypt
 * sentence coordinates, non-http URLs and speech evaluations with EncryptUtil keys built from row
 * identifiers. The evaluation updaters encrypt before they write.
 */
package com.alvimex.book.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SpeechEvaluationBean;
import com.alvimex.book.bean.SpeechEvaluationResultBean;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.bean.Word;
import com.alvimex.book.bean.WordPhonics;
import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.alvimex.book.data.database.sqlite.VersionFactory;
import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.TextbookSdk;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BooksDBOpenHelper {
    /**
     * Schema version passed to SQLiteOpenHelper. When it is higher than the version stored in the
     * file, onUpgrade runs the VersionFactory steps between the two.
     */
    private static final int DATABASE_VERSION = VersionFactory.getCurrentDBVersion();
    public static final String DATABASE_NAME = "alvimex.db";
    public static final String TABLE_BOOK_DETAIL = "t_book_detail";
    public static final String TABLE_BOOK_PAGE = "t_book_page";
    public static final String TABLE_BOOK_LESSON = "t_book_lesson";
    public static final String TABLE_BOOK_SENTENCE = "t_book_sentence";
    public static final String TABLE_BOOK_SENTENCE_SUB = "t_book_sentence_sub";
    private static final String TABLE_STUDY_HISTORY = "t_study_history";
    private static final String TABLE_NAME_BOOK_DEVICE = "t_book_device";
    public static final String TABLE_BOOK_WORD = "t_book_word";
    public static final String TABLE_NAME_BOOK_SHELF = "t_book_shelf";
    /**
     * Column names are grouped per table. Several groups share the same text (bookId, createAt,
     * updateAt), so one table's constant can name another table's column, as queryLastUpdateAt
     * does with KEY_BOOK_UPDATE_AT.
     */
    private static final String KEY_BOOK_BOOK_ID = "bookId";
    private static final String KEY_BOOK_BOOK_NAME = "bookName";
    private static final String KEY_BOOK_TOTAL_PAGE = "totalPage";
    private static final String KEY_BOOK_CREATE_AT = "createAt";
    private static final String KEY_BOOK_UPDATE_AT = "updateAt";
    private static final String KEY_BOOK_BOOK_TYPE = "bookType";
    private static final String KEY_BOOK_BOOK_LANDSCAPE = "landscape";
    private static final String KEY_BOOK_BOOK_SUBJECT = "subject";
    private static final String KEY_BOOK_IMAGE_URL = "imageUrl";
    private static final String KEY_BOOK_VIDEO_IDS = "videoIds";
    private static final String KEY_BOOK_CONFIG = "config";
    private static final String KEY_BOOK_VERSION = "version";
    private static final String KEY_BOOK_PAGE_BOOK_ID = "bookId";
    private static final String KEY_BOOK_PAGE_PAGE_NO = "pageNo";
    private static final String KEY_BOOK_PAGE_LESSON_ID = "lessonId";
    private static final String KEY_BOOK_PAGE_URL = "url";
    private static final String KEY_BOOK_PAGE_WIDTH = "width";
    private static final String KEY_BOOK_PAGE_HEIGHT = "height";
    private static final String KEY_BOOK_PAGE_FREE = "free";
    private static final String KEY_BOOK_PAGE_SENTENCE_COUNT = "includeSentenceCount";
    private static final String KEY_BOOK_PAGE_CREATE_AT = "createAt";
    private static final String KEY_BOOK_PAGE_UPDATE_AT = "updateAt";
    private static final String KEY_BOOK_LESSON_BOOK_ID = "bookId";
    private static final String KEY_BOOK_LESSON_UNIT_ID = "unitId";
    private static final String KEY_BOOK_LESSON_UNIT_NAME = "unitName";
    private static final String KEY_BOOK_LESSON_LESSON_ID = "lessonId";
    private static final String KEY_BOOK_LESSON_LESSON_NAME = "lessonName";
    private static final String KEY_BOOK_LESSON_BEGIN_PAGE = "beginPage";
    private static final String KEY_BOOK_LESSON_FREE = "free";
    private static final String KEY_BOOK_LESSON_KIND_ID = "kindId";
    private static final String KEY_BOOK_LESSON_SUBJECT = "subjectId";
    private static final String KEY_BOOK_LESSON_URL = "url";
    private static final String KEY_BOOK_LESSON_CREATE_AT = "createAt";
    private static final String KEY_BOOK_LESSON_UPDATE_AT = "updateAt";
    private static final String KEY_BOOK_LESSON_WORD = "word";
    private static final String KEY_BOOK_SENTENCE_BOOK_ID = "bookId";
    private static final String KEY_BOOK_SENTENCE_PAGE_NO = "pageNo";
    private static final String KEY_BOOK_SENTENCE_SENTENCE_ID = "sentenceId";
    private static final String KEY_BOOK_SENTENCE_SORT_NUM = "sortNum";
    private static final String KEY_BOOK_SENTENCE_DISPLAY_EN_URL = "displayEnUrl";
    private static final String KEY_BOOK_SENTENCE_DISPLAY_CN_URL = "displayCnUrl";
    private static final String KEY_BOOK_SENTENCE_START_X = "startX";
    private static final String KEY_BOOK_SENTENCE_START_Y = "startY";
    private static final String KEY_BOOK_SENTENCE_END_X = "endX";
    private static final String KEY_BOOK_SENTENCE_END_Y = "endY";
    private static final String KEY_BOOK_SENTENCE_DISPLAY_CN = "displayCN";
    private static final String KEY_BOOK_SENTENCE_DISPLAY_EN = "displayEN";
    private static final String KEY_BOOK_SENTENCE_DISPLAY_EN_DURATION = "duration";
    private static final String KEY_BOOK_SENTENCE_CREATE_AT = "createAt";
    private static final String KEY_BOOK_SENTENCE_UPDATE_AT = "updateAt";
    private static final String KEY_BOOK_SENTENCE_REPEAT_FLAG = "repeatFlag";
    private static final String KEY_BOOK_SENTENCE_SPEECH_EVALUATION = "speechEvaluation";
    private static final String KEY_BOOK_SENTENCE_TIMBRE_ID = "timbreId";
    private static final String KEY_BOOK_SENTENCE_TIMBRE_NAME = "timbreName";
    private static final String KEY_BOOK_SENTENCE_SUB_BOOK_ID = "bookId";
    private static final String KEY_BOOK_SENTENCE_SUB_SENTENCE_ID = "sentenceId";
    private static final String KEY_BOOK_SENTENCE_SUB_ID = "id";
    private static final String KEY_BOOK_SENTENCE_SUB_SORT = "sort";
    private static final String KEY_BOOK_SENTENCE_SUB_BEGIN_TIME = "beginTime";
    private static final String KEY_BOOK_SENTENCE_SUB_END_TIME = "endTime";
    private static final String KEY_BOOK_SENTENCE_SUB_DISPLAY_EN = "displayEN";
    private static final String KEY_BOOK_SENTENCE_SUB_DISPLAY_CN = "displayCN";
    private static final String KEY_BOOK_SENTENCE_SUB_CREATE_AT = "createAt";
    private static final String KEY_BOOK_SENTENCE_SUB_UPDATE_AT = "updateAt";
    private static final String KEY_BOOK_SENTENCE_SUB_SPEECH_EVALUATION = "speechEvaluation";
    private static final String KEY_STUDY_HISTORY_DEVICE = "device";
    private static final String KEY_STUDY_HISTORY_BOOK_ID = "bookId";
    private static final String KEY_STUDY_HISTORY_LAST_OPEN_DATE = "lastOpenDate";
    private static final String KEY_STUDY_HISTORY_LAST_OPEN_PAGE = "lastOpenPage";
    private static final String KEY_BOOK_DEVICE_DEVICE = "device";
    private static final String KEY_BOOK_DEVICE_BOOK_ID = "bookId";
    private static final String KEY_BOOK_DEVICE_PERIOD = "period";
    private static final String KEY_BOOK_WORD_BOOK_ID = "bookId";
    private static final String KEY_BOOK_WORD_LESSON_ID = "lessonId";
    private static final String KEY_BOOK_WORD_WORD_ID = "wordId";
    private static final String KEY_BOOK_WORD_EN_WORD = "enWord";
    private static final String KEY_BOOK_WORD_PRON = "pron";
    private static final String KEY_BOOK_WORD_CN_WORD = "cnWord";
    private static final String KEY_BOOK_WORD_URL = "url";
    private static final String KEY_BOOK_WORD_SPLITS = "splits";
    private static final String KEY_BOOK_WORD_PHONICS = "phonics";
    private static final String KEY_BOOK_WORD_SPEECH_EVALUATION = "speechEvaluation";
    private static final String KEY_BOOK_WORD_STATUS = "status";
    private static final String KEY_BOOK_WORD_CREATE_AT = "createAt";
    private static final String KEY_BOOK_WORD_UPDATE_AT = "updateAt";
    private static final String KEY_BOOK_SHELF_USER_ID = "userId";
    private static final String KEY_BOOK_SHELF_BOOK_ID = "bookId";
    private static final String KEY_BOOK_SHELF_PUBLISHING_ID = "publishingId";
    private static final String KEY_BOOK_SHELF_BOOK_NAME = "bookName";
    private static final String KEY_BOOK_SHELF_BOOK_SUBJECT = "subject";
    private static final String KEY_BOOK_SHELF_BOOK_TYPE = "bookType";
    private static final String KEY_BOOK_SHELF_LANDSCAPE = "landscape";
    private static final String KEY_BOOK_SHELF_IMAGE_URL = "imageUrl";
    private static final String KEY_BOOK_SHELF_BOOK_DESC = "description";
    private static final String KEY_BOOK_SHELF_CREATE_AT = "createAt";
    private static final String KEY_BOOK_SHELF_UPDATE_AT = "updateAt";
    /**
     * The primary key bookId makes insertBookDetail's replace overwrite the whole row when a book
     * is written again. bookType is a text column with default 0, so a row written without a
     * positive type reads back as 0 through getIntColumn. landscape is written by insertBookDetail
     * as a Java boolean, which Android stores as 1 or 0.
     */
    public static final String createBookTable = "CREATE TABLE " + TABLE_BOOK_DETAIL + " (" +
            "bookId" + "   VARCHAR (255)," +
            "bookName" + "        VARCHAR (255)," +
            "bookType" + "        VARCHAR (255) DEFAULT 0," +
            "landscape" + "        BOOLEAN DEFAULT false," +
            "subject" + "        VARCHAR (255)," +
            "videoIds" + "        VARCHAR (255)," +
            "imageUrl" + "        TEXT," +
            "config" + "        TEXT," +
            "totalPage" + "     INTEGER," +
            "version" + "     INTEGER," +
            "createAt" + "     datetime," +
            "updateAt" + "     datetime," +
            "PRIMARY KEY (" + "bookId" + "));";
    /**
     * One row per page of a book, keyed by (bookId, pageNo). includeSentenceCount starts at 0
     * unless the bean supplies a value, and updatePageSentenceCount may overwrite it later. url
     * holds either an http address or a value that queryBookDetail decrypts with the page key.
     */
    public static final String createBookPageTable = "CREATE TABLE " + TABLE_BOOK_PAGE + " (" +
            "bookId" + "   VARCHAR (255)," +
            "lessonId" + "   VARCHAR (255)," +
            "free" + "        INTEGER," +
            "pageNo" + "        INTEGER," +
            "includeSentenceCount" + "  INTEGER DEFAULT 0," +
            "url" + "     TEXT," +
            "width" + "     INTEGER," +
            "height" + "     INTEGER," +
            "createAt" + "     datetime," +
            "updateAt" + "     datetime," +
            "PRIMARY KEY (" + "bookId" + "," + "pageNo" + "));";
    /**
     * Keyed by (bookId, lessonId), so a replace with the same lessonId under another kindId
     * overwrites the existing row. kindId is stored so that insertBookLesson can delete one kind
     * at a time. free and word hold booleans as 1 or 0 and are compared with 1 when read.
     */
    public static final String createBookLessonTable = "CREATE TABLE " + TABLE_BOOK_LESSON + " (" +
            "bookId" + "   VARCHAR (255)," +
            "unitId" + "   VARCHAR (255)," +
            "unitName" + " VARCHAR (255)," +
            "lessonId" + " VARCHAR (255)," +
            "lessonName" + " VARCHAR (255)," +
            "url" + " VARCHAR (255)," +
            "beginPage" + "     INTEGER," +
            "free" + "     INTEGER," +
            "subjectId" + "     VARCHAR (255)," +
            "kindId" + "     VARCHAR (255)," +
            "word" + "     INTEGER," +
            "createAt" + "     datetime," +
            "updateAt" + "     datetime," +
            "PRIMARY KEY (" + "bookId" + "," + "lessonId" + "));";
    /**
     * Keyed by (bookId, sentenceId), so a sentence id is unique within its book. getSentence
     * decrypts the coordinate columns and the non-http URL columns. repeatFlag, duration and
     * speechEvaluation are filled by later update calls, not by insertBookSentence.
     */
    public static final String createBookSentenceTable = "CREATE TABLE " + TABLE_BOOK_SENTENCE + " (" +
            "bookId" + "   VARCHAR (255)," +
            "sentenceId" + "   INTEGER," +
            "pageNo" + "        INTEGER," +
            "sortNum" + "        INTEGER," +
            "startX" + "     VARCHAR (255)," +
            "startY" + "     VARCHAR (255)," +
            "endX" + "     VARCHAR (255)," +
            "endY" + "     VARCHAR (255)," +
            "displayEN" + "     TEXT," +
            "displayCN" + "     TEXT," +
            "displayEnUrl" + "     VARCHAR (255)," +
            "duration" + "     INTEGER," +
            "displayCnUrl" + "     VARCHAR (255)," +
            "createAt" + "     datetime," +
            "updateAt" + "     datetime," +
            "repeatFlag" + "     INTEGER DEFAULT 0," +
            "speechEvaluation" + "     TEXT," +
            "timbreId" + "     VARCHAR (32)," +
            "timbreName" + "     VARCHAR (32)," +
            "PRIMARY KEY (" + "bookId" + "," + "sentenceId" + "));";
    /**
     * Sub-sentences are linked to their sentence through (bookId, sentenceId) and are ordered by
     * sort when read. id completes the key, so one sentence can have many pieces. beginTime and
     * endTime are stored as plain integers copied from the bean.
     */
    public static final String createBookSubSentenceTable = "CREATE TABLE " + TABLE_BOOK_SENTENCE_SUB + " (" +
            "bookId" + "   VARCHAR (255)," +
            "sentenceId" + "   INTEGER," +
            "id" + "        INTEGER," +
            "sort" + "        INTEGER," +
            "beginTime" + "        INTEGER," +
            "endTime" + "        INTEGER," +
            "displayEN" + "     VARCHAR (255)," +
            "displayCN" + "     VARCHAR (255)," +
            "createAt" + "     datetime," +
            "updateAt" + "     datetime," +
            "speechEvaluation" + "     TEXT," +
            "PRIMARY KEY (" + "bookId" + "," + "sentenceId" + "," + "id" + "));";
    /**
     * One row per (device, bookId) holding the last page opened. insertStudyHistory replaces it on
     * every call and stamps lastOpenDate with local time in yyyy-MM-dd HH:mm:ss.
     */
    public static final String createStudyHistoryTable = "CREATE TABLE " + TABLE_STUDY_HISTORY + " (" +
            "device" + "   VARCHAR (255)," +
            "bookId" + "        VARCHAR (255)," +
            "lastOpenDate" + "     datetime," +
            "lastOpenPage" + "     INTEGER," +
            "PRIMARY KEY (" + "device" + "," + "bookId" + "));";
    /**
     * One row per (device, bookId). queryBookDevice parses period as a yyyy-MM-dd HH:mm:ss time.
     * Rows whose period has passed stay in the table but read as absent.
     */
    public static final String createBookDeviceTable = "CREATE TABLE " + TABLE_NAME_BOOK_DEVICE + " (" +
            "device" + "   VARCHAR (255)," +
            "bookId" + "        VARCHAR (255)," +
            "period" + "     datetime," +
            "PRIMARY KEY (" + "device" + "," + "bookId" + "));";
    /**
     * userId and publishingId default to the text NA and are part of the key, so the one-argument
     * deleteBookFromBookshelf matches rows stored with both set to NA. publishingId takes the
     * default only when insertBookShelf leaves out an empty publishingId. userId is always written
     * with the caller's value.
     */
    public static final String createBookShelfTable = "CREATE TABLE " + TABLE_NAME_BOOK_SHELF + " (" +
            KEY_BOOK_SHELF_USER_ID + "   VARCHAR (255) default \"NA\"," +
            KEY_BOOK_SHELF_BOOK_ID + "   VARCHAR (255)," +
            KEY_BOOK_SHELF_PUBLISHING_ID + "   VARCHAR (255) default \"NA\"," +
            KEY_BOOK_SHELF_BOOK_NAME + "        VARCHAR (255)," +
            KEY_BOOK_SHELF_BOOK_SUBJECT + "        VARCHAR (255)," +
            KEY_BOOK_SHELF_IMAGE_URL + "        TEXT," +
            KEY_BOOK_SHELF_BOOK_TYPE + "     INTEGER," +
            KEY_BOOK_SHELF_LANDSCAPE + "        BOOLEAN DEFAULT false," +
            KEY_BOOK_SHELF_BOOK_DESC + " TEXT," +
            KEY_BOOK_SHELF_CREATE_AT + "     datetime," +
            KEY_BOOK_SHELF_UPDATE_AT + "     datetime," +
            "PRIMARY KEY (" + KEY_BOOK_SHELF_USER_ID + "," + KEY_BOOK_SHELF_PUBLISHING_ID + "," + KEY_BOOK_SHELF_BOOK_ID + "));";
    /**
     * Keyed by (bookId, lessonId, wordId). phonics, splits and speechEvaluation hold Gson JSON
     * text. status is the value that queryBookWords filters on.
     */
    public static final String createBookWordTable = "CREATE TABLE " + TABLE_BOOK_WORD + " (" +
            KEY_BOOK_WORD_BOOK_ID + "   VARCHAR (255)," +
            KEY_BOOK_WORD_LESSON_ID + "   VARCHAR (255)," +
            KEY_BOOK_WORD_WORD_ID + "   INTEGER," +
            KEY_BOOK_WORD_EN_WORD + "     VARCHAR (255)," +
            KEY_BOOK_WORD_PRON + "     VARCHAR (255)," +
            KEY_BOOK_WORD_CN_WORD + "     VARCHAR (255)," +
            KEY_BOOK_WORD_URL + "     TEXT," +
            KEY_BOOK_WORD_SPEECH_EVALUATION + "     TEXT," +
            KEY_BOOK_WORD_PHONICS + "     TEXT," +
            KEY_BOOK_WORD_SPLITS + "     TEXT," +
            KEY_BOOK_WORD_STATUS + "     INTEGER," +
            KEY_BOOK_WORD_CREATE_AT + "     datetime," +
            KEY_BOOK_WORD_UPDATE_AT + "     datetime," +
            "PRIMARY KEY (" + KEY_BOOK_WORD_BOOK_ID + "," + KEY_BOOK_WORD_LESSON_ID + "," + KEY_BOOK_WORD_WORD_ID + "));";
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static BooksDBOpenHelper _instance;
    private final Context mContext;
    /**
     * Owns the SQLiteOpenHelper that both database accessors delegate to. The helper opens the
     * file on first use and hands back the same open database afterwards.
     */
    private final DatabaseHelper mDbHelper;
    /**
     * The database handle most recently fetched by any method. getSentence(String, Cursor) reads
     * this field, so a caller must set it before using that overload, as the navigation queries
     * do.
     */
    private SQLiteDatabase db;
    /**
     * The cursor shared by most methods. close() closes whatever it holds, so each method must
     * finish with its rows before another method or a second query puts a new cursor here.
     */
    private Cursor cursor;

    /**
     * Private, so instances come only from getInstance.
     */
    private BooksDBOpenHelper(Context context) {
        this.mContext = context;
        mDbHelper = new DatabaseHelper(context);
    }

    /**
     * The first call builds the instance from TextbookSdk's application context, which must
     * already be set at that point. Every later call returns the same object.
     */
    public static synchronized BooksDBOpenHelper getInstance() {

        if (_instance == null) {
            synchronized (BooksDBOpenHelper.class) {
                if (_instance == null) {
                    _instance = new BooksDBOpenHelper(TextbookSdk.getAppContext());
                }
            }
        }
        return _instance;
    }

    /**
     * Both accessors return the helper's database. Callers store the result in db and check isOpen
     * before use.
     */
    private synchronized SQLiteDatabase getReadableDatabase() {
        return mDbHelper.getReadableDatabase();
    }

    private synchronized SQLiteDatabase getWritableDatabase() {
        return mDbHelper.getWritableDatabase();
    }

    /**
     * Closes only the shared cursor, never the database, so the handle in db stays open for the
     * next call. It can be called more than once because a closed or null cursor is skipped.
     */
    private synchronized void close() {

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 插入新的书籍信息
     *
     * @param book 书籍信息
     */
    public synchronized void insertBookDetail(BookDetail book) {

        // A book with no id is dropped. replace deletes any row with the same bookId and inserts
        // the new one, so a column missing from values comes back as NULL or its default instead
        // of keeping the old value. Example: writing a book with bookType 0 over one stored with
        // type 3 leaves the column at its default 0.
        if (book == null || TextUtils.isEmpty(book.getBookId())) return;
        db = getWritableDatabase();
        // If the handle is not open, nothing is written and the caller is not told.
        if (db.isOpen()) {

            try {

                ContentValues values = new ContentValues();
                values.put(KEY_BOOK_BOOK_ID, book.getBookId());
                String bookName = book.getBookName();
                if (!TextUtils.isEmpty(bookName)) {
                    values.put(KEY_BOOK_BOOK_NAME, bookName);
                }

                int bookType = book.getBookType();
                if (bookType > 0) {
                    values.put(KEY_BOOK_BOOK_TYPE, bookType);
                }

                // Written even when false, so every replace carries the current orientation.
                // Readers treat only the stored 1 as landscape.
                values.put(KEY_BOOK_BOOK_LANDSCAPE, book.isLandscape());

                String imageUrl = book.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    values.put(KEY_BOOK_IMAGE_URL, imageUrl);
                }

                String subject = book.getSubject();

                if (!TextUtils.isEmpty(subject)) {
                    values.put(KEY_BOOK_BOOK_SUBJECT, subject);
                }

                // totalPage and version are always written, so a value of 0 here replaces any
                // earlier count or version.
                values.put(KEY_BOOK_TOTAL_PAGE, book.getTotalPage());
                values.put(KEY_BOOK_VERSION, book.getVersion());

                String videoIds = book.getVideoBookIds();
                if (!TextUtils.isEmpty(videoIds)) {
                    values.put(KEY_BOOK_VIDEO_IDS, videoIds);
                }

                String createAt = book.getCreateAt();
                if (!TextUtils.isEmpty(createAt)) {
                    values.put(KEY_BOOK_CREATE_AT, createAt);
                }

                String updateAt = book.getUpdateAt();
                if (!TextUtils.isEmpty(updateAt)) {
                    values.put(KEY_BOOK_UPDATE_AT, updateAt);
                }

                BookDetail.Config config = book.getConfig();
                if (config != null) {
                    // Config is stored as Gson JSON. queryBookDetail parses it back into
                    // BookDetail.Config, and updateBookConfig can overwrite it with a raw string.
                    values.put(KEY_BOOK_CONFIG, new Gson().toJson(config));
                }

                // REPLACE resolves the conflict on bookId by deleting the old row, so no column
                // survives from a previous write.
                db.replace(TABLE_BOOK_DETAIL, null, values);
            } catch (Exception e) {

                // Failures are only logged, and the caller gets no signal that the row was not
                // written.
                e.printStackTrace();
            } finally {

                close();
            }
        }
    }


    public synchronized void insertStudyHistory(String device, String bookId, int lastOpenPage) {

        // An empty device is stored as unknown, the same substitution queryStudyHistory makes, so
        // both find the same row. The replace keeps one row per device and book, with a fresh
        // timestamp each time.
        if (TextUtils.isEmpty(bookId)) return;
        db = getWritableDatabase();
        if (db.isOpen()) {

            try {
                ContentValues values = new ContentValues();
                values.put(KEY_STUDY_HISTORY_DEVICE, TextUtils.isEmpty(device) ? "unknown" : device);
                values.put(KEY_STUDY_HISTORY_BOOK_ID, bookId);
                values.put(KEY_STUDY_HISTORY_LAST_OPEN_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                values.put(KEY_STUDY_HISTORY_LAST_OPEN_PAGE, lastOpenPage);
                db.replace(TABLE_STUDY_HISTORY, null, values);
            } catch (Exception e) {


                e.printStackTrace();
            } finally {

                close();
            }
        }

    }

    public synchronized void insertBookDevice(BookDevice bookDevice) {

        // Only a null bean is rejected. device and bookId are written as given, and period is
        // copied as text that queryBookDevice later parses as yyyy-MM-dd HH:mm:ss.
        if (bookDevice == null) return;
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {

                ContentValues values = new ContentValues();
                values.put(KEY_BOOK_DEVICE_DEVICE, bookDevice.getDevice());
                values.put(KEY_BOOK_DEVICE_BOOK_ID, bookDevice.getBookId());
                values.put(KEY_BOOK_DEVICE_PERIOD, bookDevice.getPeriod());

                db.replace(TABLE_NAME_BOOK_DEVICE, null, values);
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
    }

    /**
     * Returns a BookDevice only when a row exists and its period is still in the future. Example:
     * a stored period one hour ahead of the device clock gives a bean, one an hour past gives
     * null. A period that fails to parse ends in the catch and also gives null.
     */
    public BookDevice queryBookDevice(String device, String bookId) {

        BookDevice bookDevice = null;
        if (TextUtils.isEmpty(device) || TextUtils.isEmpty(bookId)) return null;
        db = getReadableDatabase();
        if (db.isOpen()) {
            try {

                // The limit of 1 matches the primary key, which allows at most one row per device
                // and book.
                cursor = db.query(TABLE_NAME_BOOK_DEVICE,
                        null,
                        KEY_BOOK_DEVICE_DEVICE + " =? and " + KEY_BOOK_DEVICE_BOOK_ID + " =? ",
                        new String[]{device, bookId},
                        null,
                        null,
                        null,
                        "1");
                if (cursor != null && cursor.moveToFirst()) {

                    String period = getStringColumn(cursor, KEY_BOOK_DEVICE_PERIOD);
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    // The device's current time is compared with the stored text, parsed in the
                    // device's default time zone. An expired row is left in place.
                    if (new Date().before(format.parse(period))) {
                        bookDevice = new BookDevice();
                        bookDevice.setDevice(device);
                        bookDevice.setBookId(bookId);
                        bookDevice.setPeriod(period);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
            return bookDevice;
        }
        return null;
    }

    /**
     * Passing -1 as the kind selects the branch of the three-argument overload that replaces every
     * lesson of the book.
     */
    public synchronized void insertBookLesson(String bookId, List<Lesson> lessons) {

        insertBookLesson(bookId, -1, lessons);
    }

    public synchronized void insertBookLesson(String bookId, int kindId, List<Lesson> lessons) {

        // A null or empty list returns before anything is deleted, so the old lessons stay. The
        // delete uses the bookId argument, while new rows take each lesson's own bookId.
        if (lessons == null || lessons.isEmpty()) return;
        db = getWritableDatabase();
        if (db.isOpen()) {

            // One transaction covers the delete and all the replaces, so the batch is committed
            // together instead of row by row.
            db.beginTransaction();
            try {

                // -1 replaces all lessons of the book, otherwise only those of the given kind
                if (kindId == -1) {
                    // kindId -1 clears every lesson of the book. Any other value clears only rows
                    // whose stored kindId matches. Example: kindId 2 leaves kind 1 lessons in
                    // place.
                    db.delete(TABLE_BOOK_LESSON,
                            KEY_BOOK_LESSON_BOOK_ID + " =? ",
                            new String[]{bookId});
                } else {
                    db.delete(TABLE_BOOK_LESSON,
                            KEY_BOOK_LESSON_BOOK_ID + " =? and " + KEY_BOOK_LESSON_KIND_ID + " =? ",
                            new String[]{bookId, String.valueOf(kindId)});
                }

                for (Lesson lesson : lessons) {

                    // A lesson without a bookId cannot form a key and is skipped.
                    if (TextUtils.isEmpty(lesson.getBookId())) continue;

                    ContentValues values = new ContentValues();
                    values.put(KEY_BOOK_LESSON_BOOK_ID, lesson.getBookId());
                    // kindId is stored on every row so that a later call with a specific kind can
                    // delete just these rows.
                    values.put(KEY_BOOK_LESSON_KIND_ID, lesson.getKindId());
                    values.put(KEY_BOOK_LESSON_UNIT_ID, lesson.getUnitId());
                    values.put(KEY_BOOK_LESSON_UNIT_NAME, lesson.getUnitName());
                    values.put(KEY_BOOK_LESSON_LESSON_ID, lesson.getLessonId());
                    values.put(KEY_BOOK_LESSON_LESSON_NAME, lesson.getLessonName());
                    values.put(KEY_BOOK_LESSON_BEGIN_PAGE, lesson.getBeginPage());
                    // free and word are booleans stored as 1 or 0. queryLessonWithWords matches
                    // word against the text 1.
                    values.put(KEY_BOOK_LESSON_FREE, lesson.isFree());
                    values.put(KEY_BOOK_LESSON_SUBJECT, lesson.getSubjectId());
                    values.put(KEY_BOOK_LESSON_WORD, lesson.isWord());

                    // Optional strings are put only when non-empty. Because of replace, a missing
                    // one ends up NULL instead of keeping an older value.
                    String url = lesson.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        values.put(KEY_BOOK_LESSON_URL, url);
                    }

                    String createAt = lesson.getCreateAt();
                    if (!TextUtils.isEmpty(createAt)) {
                        values.put(KEY_BOOK_LESSON_CREATE_AT, createAt);
                    }

                    String updateAt = lesson.getUpdateAt();
                    if (!TextUtils.isEmpty(updateAt)) {
                        values.put(KEY_BOOK_LESSON_UPDATE_AT, updateAt);
                    }

                    db.replace(TABLE_BOOK_LESSON, null, values);
                }

            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }
    }

    public synchronized void insertBookPage(List<Page> pages) {

        // Pages are upserted one by one under (bookId, pageNo) in one transaction. Nothing is
        // deleted first, so pages not in the list keep their old rows.
        if (pages == null || pages.isEmpty()) return;
        db = getWritableDatabase();
        if (db.isOpen()) {

            db.beginTransaction();
            try {

                for (Page page : pages) {

                    // Pages with no bookId are skipped. Pages sharing a (bookId, pageNo) overwrite
                    // each other, and the last one in the list wins.
                    if (TextUtils.isEmpty(page.getBookId())) continue;

                    ContentValues values = new ContentValues();
                    values.put(KEY_BOOK_PAGE_BOOK_ID, page.getBookId());
                    if (!TextUtils.isEmpty(page.getLessonId())) {
                        values.put(KEY_BOOK_PAGE_LESSON_ID, page.getLessonId());
                    }

                    // free becomes 1 or 0. width, height and url are written even when they are
                    // zero or null.
                    values.put(KEY_BOOK_PAGE_FREE, page.isFree());
                    values.put(KEY_BOOK_PAGE_PAGE_NO, page.getPageNo());
                    values.put(KEY_BOOK_PAGE_URL, page.getUrl());
                    values.put(KEY_BOOK_PAGE_WIDTH, page.getWidth());
                    values.put(KEY_BOOK_PAGE_HEIGHT, page.getHeight());
                    // The bean's count is stored as it is. updatePageSentenceCount can overwrite
                    // it later.
                    values.put(KEY_BOOK_PAGE_SENTENCE_COUNT, page.getIncludeSentenceCount());

                    String createAt = page.getCreateAt();
                    if (!TextUtils.isEmpty(createAt)) {
                        values.put(KEY_BOOK_PAGE_CREATE_AT, createAt);
                    }

                    String updateAt = page.getUpdateAt();
                    if (!TextUtils.isEmpty(updateAt)) {
                        values.put(KEY_BOOK_PAGE_UPDATE_AT, updateAt);
                    }


                    db.replace(TABLE_BOOK_PAGE, null, values);
                }

            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }
    }

    public synchronized void insertBookSentence(List<Sentence> sentences) {

        // Sentences with no bookId or with id 0 are skipped. This method never puts repeatFlag,
        // duration or speechEvaluation, so re-inserting a sentence through replace resets
        // repeatFlag to 0 and clears the stored duration and evaluation.
        if (sentences == null || sentences.isEmpty()) return;
        db = getWritableDatabase();
        if (db.isOpen()) {

            db.beginTransaction();
            try {

                for (Sentence sentence : sentences) {

                    String bookId = sentence.getBookId();
                    long sentenceId = sentence.getSentenceId();

                    // The key values are read into locals so the skip test does not call the
                    // getters twice.
                    if (TextUtils.isEmpty(bookId) || sentenceId == 0) continue;

                    ContentValues values = new ContentValues();
                    values.put(KEY_BOOK_SENTENCE_BOOK_ID, sentence.getBookId());
                    values.put(KEY_BOOK_SENTENCE_SENTENCE_ID, sentence.getSentenceId());
                    values.put(KEY_BOOK_SENTENCE_PAGE_NO, sentence.getPageNo());
                    values.put(KEY_BOOK_SENTENCE_SORT_NUM, sentence.getSortNum());
                    // Coordinates are stored exactly as received. getSentence later runs them
                    // through EncryptUtil.decrypt with the sentence key.
                    values.put(KEY_BOOK_SENTENCE_START_X, sentence.getStartX());
                    values.put(KEY_BOOK_SENTENCE_START_Y, sentence.getStartY());
                    values.put(KEY_BOOK_SENTENCE_END_X, sentence.getEndX());
                    values.put(KEY_BOOK_SENTENCE_END_Y, sentence.getEndY());

                    String displayEN = sentence.getDisplayEN();
                    if (!TextUtils.isEmpty(displayEN)) {
                        values.put(KEY_BOOK_SENTENCE_DISPLAY_EN, displayEN);
                    }

                    String displayCN = sentence.getDisplayCN();
                    if (!TextUtils.isEmpty(displayCN)) {
                        values.put(KEY_BOOK_SENTENCE_DISPLAY_CN, displayCN);
                    }

                    String displayEnUrl = sentence.getDisplayEnUrl();
                    if (!TextUtils.isEmpty(displayEnUrl)) {
                        values.put(KEY_BOOK_SENTENCE_DISPLAY_EN_URL, displayEnUrl);
                    }

                    String displayCnUrl = sentence.getDisplayCnUrl();
                    if (!TextUtils.isEmpty(displayCnUrl)) {
                        values.put(KEY_BOOK_SENTENCE_DISPLAY_CN_URL, displayCnUrl);
                    }

                    String createAt = sentence.getCreateAt();
                    if (!TextUtils.isEmpty(createAt)) {
                        values.put(KEY_BOOK_SENTENCE_CREATE_AT, createAt);
                    }

                    String updateAt = sentence.getUpdateAt();
                    if (!TextUtils.isEmpty(updateAt)) {
                        values.put(KEY_BOOK_SENTENCE_UPDATE_AT, updateAt);
                    }

                    String timbreId = sentence.getTimbreId();
                    if (!TextUtils.isEmpty(timbreId)) {
                        values.put(KEY_BOOK_SENTENCE_TIMBRE_ID, timbreId);
                    }

                    String timbreName = sentence.getTimbreName();
                    if (!TextUtils.isEmpty(timbreName)) {
                        values.put(KEY_BOOK_SENTENCE_TIMBRE_NAME, timbreName);
                    }

                    // replace on (bookId, sentenceId) lets sentences of different pages share one
                    // batch without clashing.
                    db.replace(TABLE_BOOK_SENTENCE, null, values);
                }

            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }
    }

    public synchronized void insertBookWord(Word word) {

        // Only a null word is rejected. The row goes in under (bookId, lessonId, wordId) with
        // createAt and updateAt both set to now, so the first creation time is lost on every
        // rewrite. updateBookWord calls this after copying over the stored evaluation.
        if (word == null) return;
        db = getWritableDatabase();
        if (db.isOpen()) {

            try {
                ContentValues values = new ContentValues();
                values.put(KEY_BOOK_WORD_BOOK_ID, word.getBookId());
                values.put(KEY_BOOK_WORD_LESSON_ID, word.getLessonId());
                values.put(KEY_BOOK_WORD_WORD_ID, word.getWordId());
                values.put(KEY_BOOK_WORD_EN_WORD, word.getEnWord());
                values.put(KEY_BOOK_WORD_PRON, word.getPron());
                values.put(KEY_BOOK_WORD_CN_WORD, word.getCnWord());
                values.put(KEY_BOOK_WORD_STATUS, word.getStatus());

                String url = word.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    values.put(KEY_BOOK_WORD_URL, url);
                }

                SpeechEvaluationBean evaluation = word.getSpeechEvaluation();
                if (evaluation != null) {
                    // The word evaluation is stored as plain Gson JSON. queryBookWord parses it
                    // directly with no decryption step, unlike the sentence evaluations.
                    values.put(KEY_BOOK_WORD_SPEECH_EVALUATION, new Gson().toJson(evaluation));
                }

                List<WordPhonics> phonics = word.getPhonics();
                if (phonics != null && !phonics.isEmpty()) {
                    // Empty phonics and split lists are left out. After the replace the column is
                    // NULL, and readers leave the list unset.
                    values.put(KEY_BOOK_WORD_PHONICS, new Gson().toJson(phonics));
                }

                List<WordPhonics> splits = word.getSplits();
                if (splits != null && !splits.isEmpty()) {
                    values.put(KEY_BOOK_WORD_SPLITS, new Gson().toJson(splits));
                }

                // One formatted time is used for both columns, so a freshly written word always
                // has createAt equal to updateAt.
                String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
                values.put(KEY_BOOK_WORD_CREATE_AT, createTime);
                values.put(KEY_BOOK_WORD_UPDATE_AT, createTime);

                db.replace(TABLE_BOOK_WORD, null, values);
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
    }

    public void insertSubSentence(List<SubSentence> subSentences) {

        // A row needs a bookId, a non-zero sentenceId and an id of 0 or more. Other rows are
        // skipped. Rows are upserted on the three-part key inside one transaction.
        if (subSentences == null || subSentences.isEmpty()) return;
        db = getWritableDatabase();
        if (db.isOpen()) {

            db.beginTransaction();
            try {

                // One Gson instance made before the loop serialises the evaluation of every row in
                // the batch.
                Gson gson = new Gson();

                for (SubSentence subSentence : subSentences) {

                    String bookId = subSentence.getBookId();
                    long sentenceId = subSentence.getSentenceId();
                    int id = subSentence.getId();
                    if (TextUtils.isEmpty(bookId) || sentenceId == 0 || id < 0) continue;

                    ContentValues values = new ContentValues();
                    values.put(KEY_BOOK_SENTENCE_SUB_BOOK_ID, bookId);
                    values.put(KEY_BOOK_SENTENCE_SUB_SENTENCE_ID, sentenceId);
                    values.put(KEY_BOOK_SENTENCE_SUB_ID, id);
                    values.put(KEY_BOOK_SENTENCE_SUB_SORT, subSentence.getSort());
                    values.put(KEY_BOOK_SENTENCE_SUB_BEGIN_TIME, subSentence.getBeginTime());
                    // beginTime and endTime are copied as integers, whatever unit the bean uses.
                    values.put(KEY_BOOK_SENTENCE_SUB_END_TIME, subSentence.getEndTime());

                    String displayEN = subSentence.getDisplayEN();
                    if (!TextUtils.isEmpty(displayEN)) {
                        values.put(KEY_BOOK_SENTENCE_SUB_DISPLAY_EN, displayEN);
                    }

                    String displayCN = subSentence.getDisplayCN();
                    if (!TextUtils.isEmpty(displayCN)) {
                        values.put(KEY_BOOK_SENTENCE_SUB_DISPLAY_CN, displayCN);
                    }

                    String createAt = subSentence.getCreateAt();
                    if (!TextUtils.isEmpty(createAt)) {
                        values.put(KEY_BOOK_SENTENCE_SUB_CREATE_AT, createAt);
                    }

                    String updateAt = subSentence.getUpdateAt();
                    if (!TextUtils.isEmpty(updateAt)) {
                        values.put(KEY_BOOK_SENTENCE_SUB_UPDATE_AT, updateAt);
                    }

                    SpeechEvaluationBean speechEvaluation = subSentence.getSpeechEvaluation();
                    if (speechEvaluation != null) {
                        values.put(KEY_BOOK_SENTENCE_SUB_SPEECH_EVALUATION, gson.toJson(speechEvaluation));
                    }

                    db.replace(TABLE_BOOK_SENTENCE_SUB, null, values);
                }

            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }
    }


    public synchronized void insertBookShelf(String userId, BookDetail bookDetail) {

        // Only a null book is rejected. userId is written even when null, and an empty
        // publishingId is left out so the column takes its NA default. replace on (userId,
        // publishingId, bookId) keeps one shelf entry per combination.
        if (bookDetail == null) return;
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {

                ContentValues values = new ContentValues();
                values.put(KEY_BOOK_SHELF_USER_ID, userId);
                values.put(KEY_BOOK_SHELF_BOOK_ID, bookDetail.getBookId());

                String publishingId = bookDetail.getPublishingId();
                if (!TextUtils.isEmpty(publishingId)) {
                    values.put(KEY_BOOK_SHELF_PUBLISHING_ID, publishingId);
                }

                String bookName = bookDetail.getBookName();
                // bookName is written even when empty or null, unlike insertBookDetail, which
                // leaves it out in that case.
                values.put(KEY_BOOK_SHELF_BOOK_NAME, bookName);

                String imageUrl = bookDetail.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    values.put(KEY_BOOK_SHELF_IMAGE_URL, imageUrl);
                }

                int bookType = bookDetail.getBookType();
                if (bookType > 0) {
                    // A non-positive bookType is left out. This column has no default, so it is
                    // stored as NULL and queryBookShelf reads it back through getIntColumn as 0.
                    values.put(KEY_BOOK_SHELF_BOOK_TYPE, bookType);
                }

                values.put(KEY_BOOK_SHELF_LANDSCAPE, bookDetail.isLandscape());

                String subject = bookDetail.getSubject();
                if (!TextUtils.isEmpty(subject)) {
                    values.put(KEY_BOOK_SHELF_BOOK_SUBJECT, subject);
                }

                String description = bookDetail.getDescription();
                if (!TextUtils.isEmpty(description)) {
                    values.put(KEY_BOOK_SHELF_BOOK_DESC, description);
                }

                String createAt = bookDetail.getCreateAt();
                if (!TextUtils.isEmpty(createAt)) {
                    values.put(KEY_BOOK_SHELF_CREATE_AT, createAt);
                }

                String updateAt = bookDetail.getUpdateAt();
                if (!TextUtils.isEmpty(updateAt)) {
                    values.put(KEY_BOOK_SHELF_UPDATE_AT, updateAt);
                }

                // A row stored earlier with the same three key parts is replaced whole, so fields
                // left out this time become NULL or default.
                db.replace(TABLE_NAME_BOOK_SHELF, null, values);
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
    }

    /**
     * Lists every shelf row whatever its userId or publishingId, newest createAt first. The text
     * order is chronological while all rows use the same zero-padded format. Returns an empty
     * list, never null, when the table is empty. If a row fails, it returns the rows read up to
     * that point.
     */
    public synchronized List<BookDetail> queryBookShelf() {

        List<BookDetail> books = new ArrayList<>();
        db = getReadableDatabase();
        if (db.isOpen()) {
            try {

                cursor = db.query(TABLE_NAME_BOOK_SHELF,
                        null,
                        null,
                        null,
                        null,
                        null,
                        KEY_BOOK_SHELF_CREATE_AT + " desc",
                        null);
                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        String bookId = getStringColumn(cursor, KEY_BOOK_SHELF_BOOK_ID);
                        String publishingId = getStringColumn(cursor, KEY_BOOK_SHELF_PUBLISHING_ID);
                        String bookName = getStringColumn(cursor, KEY_BOOK_SHELF_BOOK_NAME);
                        String subject = getStringColumn(cursor, KEY_BOOK_SHELF_BOOK_SUBJECT);
                        String imageUrl = getStringColumn(cursor, KEY_BOOK_SHELF_IMAGE_URL);
                        int bookType = getIntColumn(cursor, KEY_BOOK_SHELF_BOOK_TYPE);
                        // Only the stored integer 1 counts as landscape. Any other value or NULL
                        // reads as portrait.
                        boolean landscape = getIntColumn(cursor, KEY_BOOK_SHELF_LANDSCAPE) == 1;
                        String description = getStringColumn(cursor, KEY_BOOK_SHELF_BOOK_DESC);
                        String createAt = getStringColumn(cursor, KEY_BOOK_SHELF_CREATE_AT);
                        String updateAt = getStringColumn(cursor, KEY_BOOK_SHELF_UPDATE_AT);

                        BookDetail book = new BookDetail();
                        book.setBookId(bookId);
                        book.setPublishingId(publishingId);
                        book.setBookName(bookName);
                        book.setBookType(bookType);
                        book.setLandscape(landscape);
                        book.setSubject(subject);
                        // Empty optional strings are left unset on the bean, so readers see the
                        // bean's own default instead of an empty string.
                        if (!TextUtils.isEmpty(imageUrl)) {
                            book.setImageUrl(imageUrl);
                        }
                        if (!TextUtils.isEmpty(description)) {
                            book.setDescription(description);
                        }
                        if (!TextUtils.isEmpty(createAt)) {
                            book.setCreateAt(createAt);
                        }
                        if (!TextUtils.isEmpty(updateAt)) {
                            book.setUpdateAt(updateAt);
                        }

                        books.add(book);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
        return books;
    }

    public synchronized void insertRepeatFlag(Sentence sentence, int repeatFlag) {

        // Updates an existing sentence row. It never creates one, so a flag on a missing sentence
        // is dropped. The flag and sentence id are numbers spliced into the SQL text, while bookId
        // is bound. checkRangeRepeatMode and queryNextSentenceWithRepeatMode take the rows flagged
        // 1 or 2 as range endpoints.
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {

                String sql = "update " + TABLE_BOOK_SENTENCE + " set " + KEY_BOOK_SENTENCE_REPEAT_FLAG + " = " + repeatFlag + " where " + KEY_BOOK_SENTENCE_BOOK_ID + " = ? and " + KEY_BOOK_SENTENCE_SENTENCE_ID + " = " + sentence.getSentenceId() + ";";
                db.execSQL(sql, new Object[]{sentence.getBookId()});
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
    }

    /**
     * Returns the stored version of the book, or 0 when the book has no row or the query fails. A
     * missing book and a stored version 0 therefore look the same.
     */
    public int queryBookVersion(String bookId) {

        int version = 0;
        db = getReadableDatabase();
        if (db.isOpen()) {
            try {

                // A limit of 1 on a primary-key lookup returns the only matching row, if there is
                // one.
                cursor = db.query(TABLE_BOOK_DETAIL,
                        null,
                        KEY_BOOK_BOOK_ID + " =? ",
                        new String[]{bookId},
                        null,
                        null,
                        null,
                        "1");
                if (cursor != null && cursor.moveToFirst()) {


                    version = getIntColumn(cursor, KEY_BOOK_VERSION);

                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
        return version;
    }

    /**
     * Changes only the version of an existing row. A book with no row is left without one.
     */
    public synchronized void updateBookVersion(String bookId, int version) {

        db = getWritableDatabase();
        if (db.isOpen()) {
            try {

                String sql = "update " + TABLE_BOOK_DETAIL + " set " + KEY_BOOK_VERSION + " = " + version + " where " + KEY_BOOK_BOOK_ID + " = ?;";
                db.execSQL(sql, new Object[]{bookId});
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
    }

    /**
     * Stores the config text as given, without Gson. queryBookDetail parses it as
     * BookDetail.Config, so the text must be JSON of that shape for the config to load.
     */
    public void updateBookConfig(String bookId, String config) {

        db = getWritableDatabase();
        if (db.isOpen()) {
            try {

                String sql = "update " + TABLE_BOOK_DETAIL + " set " + KEY_BOOK_CONFIG + " = ? where " + KEY_BOOK_BOOK_ID + " = ?;";
                db.execSQL(sql, new Object[]{config, bookId});
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
    }

    /**
     * Collects the newest updateAt of the book's detail, lesson, page, sentence and sub-sentence
     * rows under fixed map keys. A key is absent when its table has no row for the book or the
     * value is empty. Descending text order picks the latest time because the yyyy-MM-dd HH:mm:ss
     * strings have a fixed width. If a step throws, the keys gathered so far are still returned.
     */
    public Map<String, String> queryLastUpdateAt(String bookId) {

        Map<String, String> lastUpdateAtMap = new HashMap<>();
        db = getReadableDatabase();
        if (db.isOpen()) {

            try {

                String bookLastUpdateAt = null;
                String lessonLastUpdateAt = null;
                String pageLastUpdateAt = null;
                String sentenceLastUpdateAt = null;
                String subSentenceLastUpdateAt = null;

                // Only updateAt is fetched. The primary key means there is one row at most, so the
                // order and limit only matter for the child tables below.
                cursor = db.query(TABLE_BOOK_DETAIL,
                        new String[]{KEY_BOOK_UPDATE_AT},
                        KEY_BOOK_BOOK_ID + " =? ",
                        new String[]{bookId},
                        null,
                        null,
                        KEY_BOOK_UPDATE_AT + " desc",
                        "1");
                if (cursor != null && cursor.moveToFirst()) {

                    bookLastUpdateAt = getStringColumn(cursor, KEY_BOOK_UPDATE_AT);
                    lastUpdateAtMap.put("bookLastUpdateAt", bookLastUpdateAt);
                }

                // Each close() in between releases the previous cursor before the field is given
                // the next query.
                close();
                // The lesson, page and sentence tables also name the column updateAt, so the book
                // table's constant works for them.
                cursor = db.query(TABLE_BOOK_LESSON,
                        new String[]{KEY_BOOK_UPDATE_AT},
                        KEY_BOOK_LESSON_BOOK_ID + " =? ",
                        new String[]{bookId},
                        null,
                        null,
                        KEY_BOOK_UPDATE_AT + " desc",
                        "1");
                if (cursor != null && cursor.moveToFirst()) {

                    lessonLastUpdateAt = getStringColumn(cursor, KEY_BOOK_UPDATE_AT);
                    lastUpdateAtMap.put("lessonLastUpdateAt", lessonLastUpdateAt);
                }

                close();
                cursor = db.query(TABLE_BOOK_PAGE,
                        new String[]{KEY_BOOK_UPDATE_AT},
                        KEY_BOOK_PAGE_BOOK_ID + " =? ",
                        new String[]{bookId},
                        null,
                        null,
                        KEY_BOOK_UPDATE_AT + " desc",
                        "1");
                if (cursor != null && cursor.moveToFirst()) {

                    pageLastUpdateAt = getStringColumn(cursor, KEY_BOOK_UPDATE_AT);
                    lastUpdateAtMap.put("pageLastUpdateAt", pageLastUpdateAt);
                }

                close();
                cursor = db.query(TABLE_BOOK_SENTENCE,
                        new String[]{KEY_BOOK_UPDATE_AT},
                        KEY_BOOK_SENTENCE_BOOK_ID + " =? ",
                        new String[]{bookId},
                        null,
                        null,
                        KEY_BOOK_UPDATE_AT + " desc",
                        "1");
                if (cursor != null && cursor.moveToFirst()) {

                    sentenceLastUpdateAt = getStringColumn(cursor, KEY_BOOK_UPDATE_AT);
                    lastUpdateAtMap.put("sentenceLastUpdateAt", sentenceLastUpdateAt);
                }

                close();
                cursor = db.query(TABLE_BOOK_SENTENCE_SUB,
                        new String[]{KEY_BOOK_SENTENCE_SUB_UPDATE_AT},
                        KEY_BOOK_SENTENCE_SUB_BOOK_ID + " =? ",
                        new String[]{bookId},
                        null,
                        null,
                        KEY_BOOK_SENTENCE_SUB_UPDATE_AT + " desc",
                        "1");
                if (cursor != null && cursor.moveToFirst()) {

                    subSentenceLastUpdateAt = getStringColumn(cursor, KEY_BOOK_SENTENCE_SUB_UPDATE_AT);
                    // The sub-sentence time is reported only when it is strictly later than the
                    // sentence time. If the sentence time is missing, equal or later, the key is
                    // left out. Example: sentences last updated at 10:00 and sub-sentences at
                    // 10:05 on the same day add subSentenceLastUpdateAt, while sub-sentences at
                    // 09:55 do not.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    if (!TextUtils.isEmpty(subSentenceLastUpdateAt)
                            && !TextUtils.isEmpty(sentenceLastUpdateAt)
                            && simpleDateFormat.parse(subSentenceLastUpdateAt).after(simpleDateFormat.parse(sentenceLastUpdateAt))) {
                        lastUpdateAtMap.put("subSentenceLastUpdateAt", subSentenceLastUpdateAt);
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                close();
            }
        }

        return lastUpdateAtMap;
    }

    /**
     * Lessons of the book whose url is neither NULL nor empty, in beginPage order. Returns null
     * for an empty bookId or a failed read, and an empty list when no lesson has a url.
     */
    public synchronized List<Lesson> queryLessonWithAudio(String bookId) {

        if (bookId == null || TextUtils.isEmpty(bookId)) return null;
        db = getReadableDatabase();
        if (db.isOpen()) {
            try {

                List<Lesson> lessons = new ArrayList<>();
                cursor = db.query(TABLE_BOOK_LESSON,
                        null,
                        KEY_BOOK_LESSON_BOOK_ID + " =? and " + KEY_BOOK_LESSON_URL + " is not NULL and " + KEY_BOOK_LESSON_URL + " != '' ",
                        new String[]{bookId},
                        null,
                        null,
                        KEY_BOOK_LESSON_BEGIN_PAGE + " asc",
                        null);
                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        int kindId = getIntColumn(cursor, KEY_BOOK_LESSON_KIND_ID);
                        String unitId = getStringColumn(cursor, KEY_BOOK_LESSON_UNIT_ID);
                        String unitName = getStringColumn(cursor, KEY_BOOK_LESSON_UNIT_NAME);
                        String lessonId = getStringColumn(cursor, KEY_BOOK_LESSON_LESSON_ID);
                        String lessonName = getStringColumn(cursor, KEY_BOOK_LESSON_LESSON_NAME);
                        int begin = getIntColumn(cursor, KEY_BOOK_LESSON_BEGIN_PAGE);
                        String url = getStringColumn(cursor, KEY_BOOK_LESSON_URL);
                        boolean free = getIntColumn(cursor, KEY_BOOK_LESSON_FREE) == 1;
                        String subjectId = getStringColumn(cursor, KEY_BOOK_LESSON_SUBJECT);
                        boolean word = getIntColumn(cursor, KEY_BOOK_LESSON_WORD) == 1;

                        Lesson lesson = new Lesson();
                        lesson.setKindId(kindId);
                        lesson.setSubjectId(subjectId);
                        // bookId comes from the argument, not the row, and the where clause makes
                        // the two equal.
                        lesson.setBookId(bookId);
                        lesson.setUnitId(unitId);
                        lesson.setUnitName(unitName);
                        lesson.setLessonId(lessonId);
                        lesson.setLessonName(lessonName);
                        lesson.setBeginPage(begin);
                        if (!TextUtils.isEmpty(url)) {
                            lesson.setUrl(url);
                        }
                        lesson.setFree(free);
                        lesson.setWord(word);

                        lessons.add(lesson);
                    } while (cursor.moveToNext());

                }
                // The finally block closes the cursor before this list is handed back. An
                // exception skips this return and the method falls through to the null at the end.
                return lessons;
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
        return null;
    }

    /**
     * Same shape as queryLessonWithAudio, but it selects rows whose word flag is 1 and leaves url
     * and timestamps unset on the beans.
     */
    public synchronized List<Lesson> queryLessonWithWords(String bookId) {

        if (bookId == null || TextUtils.isEmpty(bookId)) return null;
        db = getReadableDatabase();
        if (db.isOpen()) {
            try {

                List<Lesson> lessons = new ArrayList<>();
                cursor = db.query(TABLE_BOOK_LESSON,
                        null,
                        KEY_BOOK_LESSON_BOOK_ID + " =? and " + KEY_BOOK_LESSON_WORD + " = ? ",
                        new String[]{bookId, "1"},
                        null,
                        null,
                        KEY_BOOK_LESSON_BEGIN_PAGE + " asc",
                        null);
                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        int kindId = getIntColumn(cursor, KEY_BOOK_LESSON_KIND_ID);

                        String subjectId = getStringColumn(cursor, KEY_BOOK_LESSON_SUBJECT);
                        String unitId = getStringColumn(cursor, KEY_BOOK_LESSON_UNIT_ID);
                        String unitName = getStringColumn(cursor, KEY_BOOK_LESSON_UNIT_NAME);
                        String lessonId = getStringColumn(cursor, KEY_BOOK_LESSON_LESSON_ID);
                        String lessonName = getStringColumn(cursor, KEY_BOOK_LESSON_LESSON_NAME);
                        int begin = getIntColumn(cursor, KEY_BOOK_LESSON_BEGIN_PAGE);

                        boolean free = getIntColumn(cursor, KEY_BOOK_LESSON_FREE) == 1;
                        boolean word = getIntColumn(cursor, KEY_BOOK_LESSON_WORD) == 1;

                        Lesson lesson = new Lesson();
                        lesson.setKindId(kindId);
                        lesson.setSubjectId(subjectId);
                        lesson.setBookId(bookId);
                        lesson.setUnitId(unitId);
                        lesson.setUnitName(unitName);
                        lesson.setLessonId(lessonId);
                        lesson.setLessonName(lessonName);
                        lesson.setBeginPage(begin);
                        lesson.setFree(free);
                        lesson.setWord(word);

                        lessons.add(lesson);

                    } while (cursor.moveToNext());

                }
                return lessons;
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
        return null;
    }

    /**
     * All lessons of the book in beginPage order, with createAt when present but without url.
     * Returns null for an empty id or a failed query, and an empty list when there are none.
     */
    public synchronized List<Lesson> queryLesson(String bookId) {

        if (bookId == null || TextUtils.isEmpty(bookId)) return null;
        db = getReadableDatabase();
        if (db.isOpen()) {
            try {

                List<Lesson> lessons = new ArrayList<>();
                cursor = db.query(TABLE_BOOK_LESSON,
                        null,
                        KEY_BOOK_LESSON_BOOK_ID + " =? ",
                        new String[]{bookId},
                        null,
                        null,
                        KEY_BOOK_LESSON_BEGIN_PAGE + " asc",
                        null);
                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        int kindId = getIntColumn(cursor, KEY_BOOK_LESSON_KIND_ID);
                        String subjectId = getStringColumn(cursor, KEY_BOOK_LESSON_SUBJECT);
                        String unitId = getStringColumn(cursor, KEY_BOOK_LESSON_UNIT_ID);
                        String unitName = getStringColumn(cursor, KEY_BOOK_LESSON_UNIT_NAME);
                        String lessonId = getStringColumn(cursor, KEY_BOOK_LESSON_LESSON_ID);
                        String lessonName = getStringColumn(cursor, KEY_BOOK_LESSON_LESSON_NAME);
                        int begin = getIntColumn(cursor, KEY_BOOK_LESSON_BEGIN_PAGE);
                        boolean free = getIntColumn(cursor, KEY_BOOK_LESSON_FREE) == 1;
                        boolean word = getIntColumn(cursor, KEY_BOOK_LESSON_WORD) == 1;
                        String createTime = getStringColumn(cursor, KEY_BOOK_LESSON_CREATE_AT);

                        Lesson lesson = new Lesson();
                        lesson.setKindId(kindId);
                        lesson.setSubjectId(subjectId);
                        lesson.setBookId(bookId);
                        lesson.setUnitId(unitId);
                        lesson.setUnitName(unitName);
                        lesson.setLessonId(lessonId);
                        lesson.setLessonName(lessonName);
                        lesson.setBeginPage(begin);
                        lesson.setFree(free);
                        lesson.setWord(word);
                        // The bean is added before its createAt is set. The list holds the same
                        // object, so the later setter still shows in the result.
                        lessons.add(lesson);
                        if (!TextUtils.isEmpty(createTime)) {
                            lesson.setCreateAt(createTime);
                        }

                    } while (cursor.moveToNext());

                }
                return lessons;
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
        return null;
    }

    /**
     * All pages of the book in the table's natural order, with url returned exactly as stored. It
     * is not decrypted as in queryBookDetail. An empty or failed read returns null instead of an
     * empty list.
     */
    public synchronized List<Page> queryBookPage(String bookId) {

        if (TextUtils.isEmpty(bookId)) return null;
        List<Page> bookPages = new ArrayList<>();
        db = getReadableDatabase();
        if (db.isOpen()) {
            try {

                cursor = db.query(TABLE_BOOK_PAGE,
                        null,
                        KEY_BOOK_PAGE_BOOK_ID + " =? ",
                        new String[]{bookId},
                        null,
                        null,
                        null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        boolean free = getIntColumn(cursor, KEY_BOOK_PAGE_FREE) == 1;
                        int pageNo = getIntColumn(cursor, KEY_BOOK_PAGE_PAGE_NO);
                        int sentenceCount = getIntColumn(cursor, KEY_BOOK_PAGE_SENTENCE_COUNT);
                        String bookLessonId = getStringColumn(cursor, KEY_BOOK_PAGE_LESSON_ID);
                        String url = getStringColumn(cursor, KEY_BOOK_PAGE_URL);
                        int width = getIntColumn(cursor, KEY_BOOK_PAGE_WIDTH);
                        int height = getIntColumn(cursor, KEY_BOOK_PAGE_HEIGHT);
                        String createTime = getStringColumn(cursor, KEY_BOOK_PAGE_CREATE_AT);
                        String updateTime = getStringColumn(cursor, KEY_BOOK_PAGE_UPDATE_AT);

                        Page page = new Page();
                        page.setBookId(bookId);
                        page.setLessonId(bookLessonId);
                        page.setPageNo(pageNo);
                        page.setFree(free);
                        page.setIncludeSentenceCount(sentenceCount);
                        if (!TextUtils.isEmpty(url)) {
                            page.setUrl(url);
                        }

                        page.setWidth(width);
                        page.setHeight(height);
                        if (!TextUtils.isEmpty(createTime)) {
                            page.setCreateAt(createTime);
                        }
                        if (!TextUtils.isEmpty(updateTime)) {
                            page.setUpdateAt(updateTime);
                        }

                        bookPages.add(page);

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
        // null here covers both a book with no pages and a query that threw before any page was
        // read.
        return bookPages.isEmpty() ? null : bookPages;
    }

    // Reads a sentence row without its sub-sentences; an undecryptable speech evaluation is skipped
    @NonNull
    private Sentence getSentence(Cursor cursor, String bookId) throws GeneralSecurityException {

        // Coordinates and non-http URLs are decrypted with the key from
        // EncryptUtil.getSentenceKey(bookId, pageNo, sentenceId), and a GeneralSecurityException
        // from those calls reaches the caller. Unlike the public overload, it also copies
        // duration, createAt and updateAt, and it never touches the db field.
        int pageNo = getIntColumn(cursor, KEY_BOOK_SENTENCE_PAGE_NO);
        int sortNum = getIntColumn(cursor, KEY_BOOK_SENTENCE_SORT_NUM);
        long sentenceId = getLongColumn(cursor, KEY_BOOK_SENTENCE_SENTENCE_ID);
        String startX = getStringColumn(cursor, KEY_BOOK_SENTENCE_START_X);
        String startY = getStringColumn(cursor, KEY_BOOK_SENTENCE_START_Y);
        String endX = getStringColumn(cursor, KEY_BOOK_SENTENCE_END_X);
        String endY = getStringColumn(cursor, KEY_BOOK_SENTENCE_END_Y);
        String displayEN = getStringColumn(cursor, KEY_BOOK_SENTENCE_DISPLAY_EN);
        String displayCN = getStringColumn(cursor, KEY_BOOK_SENTENCE_DISPLAY_CN);
        String displayEnUrl = getStringColumn(cursor, KEY_BOOK_SENTENCE_DISPLAY_EN_URL);
        int duration = getIntColumn(cursor, KEY_BOOK_SENTENCE_DISPLAY_EN_DURATION);
        String displayCnUrl = getStringColumn(cursor, KEY_BOOK_SENTENCE_DISPLAY_CN_URL);
        int repeatFlag = getIntColumn(cursor, KEY_BOOK_SENTENCE_REPEAT_FLAG);
        String createAt = getStringColumn(cursor, KEY_BOOK_SENTENCE_CREATE_AT);
        String updateAt = getStringColumn(cursor, KEY_BOOK_SENTENCE_UPDATE_AT);
        String speechEvaluation = getStringColumn(cursor, KEY_BOOK_SENTENCE_SPEECH_EVALUATION);
        String timbreId = getStringColumn(cursor, KEY_BOOK_SENTENCE_TIMBRE_ID);
        String timbreName = getStringColumn(cursor, KEY_BOOK_SENTENCE_TIMBRE_NAME);

        // pageNo and sentenceId are read before the key is built because the key depends on both.
        String key = EncryptUtil.getSentenceKey(bookId, pageNo, sentenceId);
        Sentence sentence = new Sentence();
        sentence.setPageNo(pageNo);
        sentence.setSortNum(sortNum);
        sentence.setBookId(bookId);
        sentence.setSentenceId(sentenceId);
        // Coordinates always go through decrypt. They get no http or empty check, unlike the two
        // URL columns below.
        sentence.setStartX(EncryptUtil.decrypt(key, startX));
        sentence.setStartY(EncryptUtil.decrypt(key, startY));
        sentence.setEndX(EncryptUtil.decrypt(key, endX));
        sentence.setEndY(EncryptUtil.decrypt(key, endY));

        if (!TextUtils.isEmpty(displayEN)) {
            sentence.setDisplayEN(displayEN);
        }

        if (!TextUtils.isEmpty(displayCN)) {
            sentence.setDisplayCN(displayCN);
        }

        if (!TextUtils.isEmpty(displayEnUrl)) {
            // A value starting with http is used as a plain address. Any other value is decrypted
            // with the same sentence key. Example: an http-prefixed value passes through
            // unchanged, and anything else comes back decrypted.
            if (displayEnUrl.startsWith("http")) {
                sentence.setDisplayEnUrl(displayEnUrl);
            } else {
                sentence.setDisplayEnUrl(EncryptUtil.decrypt(key, displayEnUrl));
            }
        }

        // A duration of zero or less is left unset on the bean. updateSentenceDuration is what
        // fills this column.
        if (duration > 0) {
            sentence.setDuration(duration);
        }

        if (!TextUtils.isEmpty(displayCnUrl)) {
            if (displayCnUrl.startsWith("http")) {
                sentence.setDisplayCnUrl(displayCnUrl);
            } else {
                sentence.setDisplayCnUrl(EncryptUtil.decrypt(key, displayCnUrl));
            }
        }

        // repeatFlag is copied as it is, 0 included, so callers can tell flagged sentences from
        // the rest.
        sentence.setRepeatFlag(repeatFlag);

        if (!TextUtils.isEmpty(createAt)) {
            sentence.setCreateAt(createAt);
        }

        if (!TextUtils.isEmpty(updateAt)) {
            sentence.setUpdateAt(updateAt);
        }

        if (!TextUtils.isEmpty(speechEvaluation)) {
            try {
                // The evaluation uses a different key from the coordinates: the bookId text with
                // the sentence id appended. For example, book b1 and sentence 42 give b142, the
                // same key updateSentenceSpeechEvaluation uses. The decrypted JSON is a wrapper
                // whose result holds the bean.
                String decrypted = EncryptUtil.decrypt(bookId + sentenceId, speechEvaluation);
                sentence.setSpeechEvaluation(new Gson().fromJson(decrypted, SpeechEvaluationResultBean.class).getResult());
            } catch (GeneralSecurityException e) {
                // the sentence is kept without its speech evaluation
            }
        }

        if (!TextUtils.isEmpty(timbreId)) {
            sentence.setTimbreId(timbreId);
        }

        if (!TextUtils.isEmpty(timbreName)) {
            sentence.setTimbreName(timbreName);
        }

        return sentence;
    }

    /**
     * Builds a Sentence from the current row and also loads its sub-sentences, ordered by sort,
     * through the db field, so the caller must have fetched the database first. Unlike the private
     * overload, it does not copy duration or timestamps, and a failed evaluation decrypt is
     * rethrown as an unchecked exception instead of being skipped.
     */
    public Sentence getSentence(String bookId, Cursor cursor) throws GeneralSecurityException {

        // The column names are written as literals here, but they equal the KEY_BOOK_SENTENCE
        // constants used by the private overload.
        long sentenceId = getLongColumn(cursor, "sentenceId");
        int pageNo = getIntColumn(cursor, "pageNo");
        int sortNum = getIntColumn(cursor, "sortNum");
        String startX = getStringColumn(cursor, "startX");
        String startY = getStringColumn(cursor, "startY");
        String endX = getStringColumn(cursor, "endX");
        String endY = getStringColumn(cursor, "endY");
        String displayEN = getStringColumn(cursor, "displayEN");
        String displayCN = getStringColumn(cursor, "displayCN");
        String displayEnUrl = getStringColumn(cursor, "displayEnUrl");
        String displayCnUrl = getStringColumn(cursor, "displayCnUrl");
        int repeatFlag = getIntColumn(cursor, "repeatFlag");
        String speechEvaluation = getStringColumn(cursor, "speechEvaluation");
        String timbreId = getStringColumn(cursor, "timbreId");
        String timbreName = getStringColumn(cursor, "timbreName");

        // Same key derivation as the private overload, so the same stored row decrypts the same
        // way through either method.
        String key = EncryptUtil.getSentenceKey(bookId, pageNo, sentenceId);
        Sentence sentence = new Sentence();
        sentence.setPageNo(pageNo);
        sentence.setSortNum(sortNum);
        sentence.setBookId(bookId);
        sentence.setSentenceId(sentenceId);
        sentence.setStartX(EncryptUtil.decrypt(key, startX));
        sentence.setStartY(EncryptUtil.decrypt(key, startY));
        sentence.setEndX(EncryptUtil.decrypt(key, endX));
        sentence.setEndY(EncryptUtil.decrypt(key, endY));

        if (!TextUtils.isEmpty(displayEN)) {
            sentence.setDisplayEN(displayEN);
        }

        if (!TextUtils.isEmpty(displayCN)) {
            sentence.setDisplayCN(displayCN);
        }

        if (!TextUtils.isEmpty(displayEnUrl)) {
            if (displayEnUrl.startsWith("http")) {
                sentence.setDisplayEnUrl(displayEnUrl);
            } else {
                sentence.setDisplayEnUrl(EncryptUtil.decrypt(key, displayEnUrl));
            }
        }

        if (!TextUtils.isEmpty(displayCnUrl)) {
            if (displayCnUrl.startsWith("http")) {
                sentence.setDisplayCnUrl(displayCnUrl);
            } else {
                sentence.setDisplayCnUrl(EncryptUtil.decrypt(key, displayCnUrl));
            }
        }

        sentence.setRepeatFlag(repeatFlag);
        if (!TextUtils.isEmpty(speechEvaluation)) {
            try {
                String decrypted = EncryptUtil.decrypt(bookId + sentenceId, speechEvaluation);
                SpeechEvaluationResultBean resultBean = new Gson().fromJson(decrypted, SpeechEvaluationResultBean.class);
                SpeechEvaluationBean evaluationBean = resultBean.getResult();
                sentence.setSpeechEvaluation(evaluationBean);
            } catch (GeneralSecurityException e) {
                // Wrapping in RuntimeException lets the failure escape the checked signature.
                // queryLastSentence and queryNextSentence catch Exception, so there it ends as a
                // null result.
                throw new RuntimeException(e);
            }
        }

        if (!TextUtils.isEmpty(timbreId)) {
            sentence.setTimbreId(timbreId);
        }

        if (!TextUtils.isEmpty(timbreName)) {
            sentence.setTimbreName(timbreName);
        }

        // A local cursor keeps the caller's cursor over the sentence table untouched while the
        // sub-rows are read.
        Cursor subCursor = null;
        List<SubSentence> subSentences = new ArrayList<>();
        try {

            subCursor = db.query(TABLE_BOOK_SENTENCE_SUB,
                    null,
                    KEY_BOOK_SENTENCE_SUB_BOOK_ID + " =? and " + KEY_BOOK_SENTENCE_SUB_SENTENCE_ID + " =? ",
                    new String[]{bookId, String.valueOf(sentence.getSentenceId())},
                    null,
                    null,
                    KEY_BOOK_SENTENCE_SUB_SORT + " asc",
                    null);
            if (subCursor != null && subCursor.moveToFirst()) {

                do {

                    String subBookId = getStringColumn(subCursor, KEY_BOOK_SENTENCE_SUB_BOOK_ID);
                    // sentenceId is read as an int here, and that value also forms the evaluation
                    // key below.
                    int subSentenceId = getIntColumn(subCursor, KEY_BOOK_SENTENCE_SUB_SENTENCE_ID);
                    int subId = getIntColumn(subCursor, KEY_BOOK_SENTENCE_SUB_ID);
                    int subSort = getIntColumn(subCursor, KEY_BOOK_SENTENCE_SUB_SORT);
                    int beginTime = getIntColumn(subCursor, KEY_BOOK_SENTENCE_SUB_BEGIN_TIME);
                    int endTime = getIntColumn(subCursor, KEY_BOOK_SENTENCE_SUB_END_TIME);
                    String subDisplayEN = getStringColumn(subCursor, KEY_BOOK_SENTENCE_SUB_DISPLAY_EN);
                    String subDisplayCN = getStringColumn(subCursor, KEY_BOOK_SENTENCE_SUB_DISPLAY_CN);
                    String subSpeechEvaluation = getStringColumn(subCursor, KEY_BOOK_SENTENCE_SUB_SPEECH_EVALUATION);

                    SubSentence subSentence = new SubSentence();
                    subSentence.setBookId(subBookId);
                    subSentence.setSentenceId(subSentenceId);
                    // Sub-sentence rows have no page column, so each piece takes its parent's page
                    // number.
                    subSentence.setPageNo(sentence.getPageNo());
                    subSentence.setId(subId);
                    subSentence.setSort(subSort);
                    subSentence.setBeginTime(beginTime);
                    subSentence.setEndTime(endTime);

                    if (!TextUtils.isEmpty(subDisplayEN)) {
                        subSentence.setDisplayEN(subDisplayEN);
                    }

                    // Sub-sentences have no URL column of their own, so each one inherits the
                    // parent's English display URL, already decrypted above.
                    if (!TextUtils.isEmpty(sentence.getDisplayEnUrl())) {
                        subSentence.setDisplayEnUrl(sentence.getDisplayEnUrl());
                    }

                    if (!TextUtils.isEmpty(subDisplayCN)) {
                        subSentence.setDisplayCN(subDisplayCN);
                    }

                    if (!TextUtils.isEmpty(subSpeechEvaluation)) {
                        try {
                            // Same bookId-plus-sentenceId key as the parent, so every piece of one
                            // sentence shares its key, matching updateSubSentenceSpeechEvaluation.
                            String decrypted = EncryptUtil.decrypt(bookId + subSentenceId, subSpeechEvaluation);
                            SpeechEvaluationResultBean subResultBean = new Gson().fromJson(decrypted, SpeechEvaluationResultBean.class);
                            SpeechEvaluationBean subEvaluationBean = subResultBean.getResult();
                            subSentence.setSpeechEvaluation(subEvaluationBean);
                        } catch (GeneralSecurityException e) {
                            // the sub-sentence is kept without its speech evaluation
                        }
                    }

                    subSentences.add(subSentence);
                } while (subCursor.moveToNext());
            }
        } catch (JsonSyntaxException e) {
            throw new RuntimeException(e);
        } finally {

            if (subCursor != null && !subCursor.isClosed()) {
                subCursor.close();
            }

            // An empty list is not attached, so sentences without sub-rows keep their children
            // unset.
            if (!subSentences.isEmpty()) {
                sentence.setChildren(subSentences);
            }
        }

        return sentence;
    }

    /**
     * Returns the page's sentences in sortNum order, each with its sub-sentences, using the
     * private row reader and a local cursor instead of the shared one. Returns an empty list when
     * the page has none. If reading any row throws, every sentence row of that page is deleted,
     * and the sentences collected so far are returned.
     */
    public List<Sentence> querySentences(String bookId, int pageNo) {

        db = getReadableDatabase();
        List<Sentence> sentences = new ArrayList<>();
        if (db.isOpen()) {

            Gson gson = new Gson();
            Cursor cursor = null;
            try {

                cursor = db.query(TABLE_BOOK_SENTENCE,
                        null,
                        KEY_BOOK_SENTENCE_BOOK_ID + " =? and " + KEY_BOOK_SENTENCE_PAGE_NO + " =? ",
                        new String[]{bookId, String.valueOf(pageNo)},
                        null,
                        null,
                        KEY_BOOK_SENTENCE_SORT_NUM + " asc",
                        null);
                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        // The private reader is used and the sub-sentences are loaded inline
                        // instead of through the public overload, so the results keep duration and
                        // timestamps.
                        Sentence sentence = getSentence(cursor, bookId);
                        List<SubSentence> subSentences = new ArrayList<>();
                        Cursor subCursor = null;
                        try {

                            // A second local cursor per sentence means one extra query per
                            // sentence on the page. It is closed in its own finally before the
                            // next sentence is read.
                            subCursor = db.query(TABLE_BOOK_SENTENCE_SUB,
                                    null,
                                    KEY_BOOK_SENTENCE_SUB_BOOK_ID + " =? and " + KEY_BOOK_SENTENCE_SUB_SENTENCE_ID + " =? ",
                                    new String[]{bookId, String.valueOf(sentence.getSentenceId())},
                                    null,
                                    null,
                                    KEY_BOOK_SENTENCE_SUB_SORT + " asc",
                                    null);
                            if (subCursor != null && subCursor.moveToFirst()) {

                                do {

                                    String subBookId = getStringColumn(subCursor, KEY_BOOK_SENTENCE_SUB_BOOK_ID);
                                    int subSentenceId = getIntColumn(subCursor, KEY_BOOK_SENTENCE_SUB_SENTENCE_ID);
                                    int subId = getIntColumn(subCursor, KEY_BOOK_SENTENCE_SUB_ID);
                                    int subSort = getIntColumn(subCursor, KEY_BOOK_SENTENCE_SUB_SORT);
                                    int beginTime = getIntColumn(subCursor, KEY_BOOK_SENTENCE_SUB_BEGIN_TIME);
                                    int endTime = getIntColumn(subCursor, KEY_BOOK_SENTENCE_SUB_END_TIME);
                                    String subDisplayEN = getStringColumn(subCursor, KEY_BOOK_SENTENCE_SUB_DISPLAY_EN);
                                    String subDisplayCN = getStringColumn(subCursor, KEY_BOOK_SENTENCE_SUB_DISPLAY_CN);
                                    String subSpeechEvaluation = getStringColumn(subCursor, KEY_BOOK_SENTENCE_SUB_SPEECH_EVALUATION);

                                    SubSentence subSentence = new SubSentence();
                                    subSentence.setBookId(subBookId);
                                    subSentence.setSentenceId(subSentenceId);
                                    subSentence.setPageNo(sentence.getPageNo());
                                    subSentence.setId(subId);
                                    subSentence.setSort(subSort);
                                    subSentence.setBeginTime(beginTime);
                                    subSentence.setEndTime(endTime);

                                    if (!TextUtils.isEmpty(subDisplayEN)) {
                                        subSentence.setDisplayEN(subDisplayEN);
                                    }

                                    if (!TextUtils.isEmpty(sentence.getDisplayEnUrl())) {
                                        subSentence.setDisplayEnUrl(sentence.getDisplayEnUrl());
                                    }

                                    if (!TextUtils.isEmpty(subDisplayCN)) {
                                        subSentence.setDisplayCN(subDisplayCN);
                                    }

                                    if (!TextUtils.isEmpty(subSpeechEvaluation)) {
                                        try {
                                            String decrypted = EncryptUtil.decrypt(bookId + subSentenceId, subSpeechEvaluation);
                                            subSentence.setSpeechEvaluation(new Gson().fromJson(decrypted, SpeechEvaluationResultBean.class).getResult());
                                        } catch (GeneralSecurityException e) {
                                            // the sub-sentence is kept without its speech evaluation
                                        }
                                    }

                                    subSentences.add(subSentence);
                                } while (subCursor.moveToNext());
                            }
                        } catch (JsonSyntaxException e) {
                            throw new RuntimeException(e);
                        } finally {

                            if (subCursor != null && !subCursor.isClosed()) {
                                subCursor.close();
                            }

                            if (!subSentences.isEmpty()) {
                                sentence.setChildren(subSentences);
                            }
                        }

                        sentences.add(sentence);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {


                // Any failure on any row, including a decrypt or JSON error, removes all sentence
                // rows for this book page. Sub-sentence rows are not touched.
                db.delete(TABLE_BOOK_SENTENCE,
                        KEY_BOOK_SENTENCE_BOOK_ID + " =? and " + KEY_BOOK_SENTENCE_PAGE_NO + " =? ",
                        new String[]{bookId, String.valueOf(pageNo)});

                e.printStackTrace();
            } finally {
                // The local cursor is closed here, and the shared field is left as it was.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return sentences;
    }

    //根据pageNo、sortNum获取上一句
    public Sentence queryLastSentence(String bookId, int pageNo, int sortNum) {

        // First looks for the nearest smaller sortNum on the same page, then for the last sentence
        // of the nearest earlier page that has sentences. There is no wrap-around, so the first
        // sentence of the book yields null. Example: with sortNums 1, 4 and 7 on page 3, sortNum 4
        // gives 1, and sortNum 1 gives the highest sortNum on page 2, or on page 1 if page 2 has
        // none.
        db = getReadableDatabase();
        if (db.isOpen()) {
            try {

                cursor = db.query(TABLE_BOOK_SENTENCE,
                        null,
                        KEY_BOOK_SENTENCE_BOOK_ID + " =? and " + KEY_BOOK_SENTENCE_PAGE_NO + " =? and " + KEY_BOOK_SENTENCE_SORT_NUM + " < ? ",
                        new String[]{bookId, String.valueOf(pageNo), String.valueOf(sortNum)},
                        null,
                        null,
                        KEY_BOOK_SENTENCE_SORT_NUM + " desc",
                        "1");
                Sentence sentence;
                if (cursor != null && cursor.moveToFirst()) {
                    // The public overload is used, so the result carries its sub-sentences. It
                    // reads through db, which was set at the start of this method.
                    sentence = getSentence(bookId, cursor);
                    return sentence;
                } else {

                    close();
                    // Ordering by pageNo descending and then sortNum descending, with limit 1,
                    // picks the last sentence of the nearest earlier page.
                    cursor = db.query(TABLE_BOOK_SENTENCE,
                            null,
                            KEY_BOOK_SENTENCE_BOOK_ID + " =? and " + KEY_BOOK_SENTENCE_PAGE_NO + " < ? ",
                            new String[]{bookId, String.valueOf(pageNo)},
                            null,
                            null,
                            KEY_BOOK_SENTENCE_PAGE_NO + " desc" + ", " + KEY_BOOK_SENTENCE_SORT_NUM + " desc",
                            "1");
                    if (cursor != null && cursor.moveToFirst()) {
                        sentence = getSentence(bookId, cursor);
                        return sentence;
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                close();
            }
        }

        return null;
    }

    //根据pageNo、sortNum获取下一句
    public Sentence queryNextSentence(String bookId, int pageNo, int sortNum, boolean singleSentenceRepeat) {

        // Moves forward from (pageNo, sortNum) to the next larger sortNum on the same page. If
        // there is none and singleSentenceRepeat is set, it takes the first sentence of the same
        // page. Otherwise it takes the first sentence of the nearest later page, and on the last
        // page it takes the first sentence of the same page again. Example: page 5 holds sortNums
        // 2 and 6. From 2 the result is 6. From 6 it is page 6's first sentence, or page 5's
        // sortNum 2 if no later page has sentences.
        this.db = this.getReadableDatabase();
        // A local cursor is closed in finally, so this method leaves the shared cursor field
        // alone.
        Cursor cursor = null;
        if (db.isOpen()) {
            try {
                cursor = db.query(TABLE_BOOK_SENTENCE,
                        null,
                        KEY_BOOK_SENTENCE_BOOK_ID + " =? and " + KEY_BOOK_SENTENCE_PAGE_NO + " =? and " + KEY_BOOK_SENTENCE_SORT_NUM + " > ? ",
                        new String[]{bookId, String.valueOf(pageNo), String.valueOf(sortNum)},
                        null,
                        null,
                        KEY_BOOK_SENTENCE_SORT_NUM + " asc",
                        "1");
                Sentence sentence;
                if (cursor != null && cursor.moveToFirst()) {
                    sentence = this.getSentence(bookId, cursor);
                    return sentence;
                } else if (singleSentenceRepeat) {

                    // Each earlier cursor is closed before the variable is reused, because finally
                    // closes only the last one.
                    if (cursor != null) cursor.close();
                    cursor = db.query(TABLE_BOOK_SENTENCE,
                            null,
                            KEY_BOOK_SENTENCE_BOOK_ID + " =? and " + KEY_BOOK_SENTENCE_PAGE_NO + " =?  ",
                            new String[]{bookId, String.valueOf(pageNo)},
                            null,
                            null,
                            KEY_BOOK_SENTENCE_SORT_NUM + " asc",
                            "1");
                    if (cursor != null && cursor.moveToFirst()) {
                        sentence = this.getSentence(bookId, cursor);
                        return sentence;
                    } else {
                        return null;
                    }
                } else {

                    if (cursor != null) cursor.close();
                    // Ordering by pageNo ascending and then sortNum ascending, with limit 1, gives
                    // the first sentence of the nearest later page, skipping pages with no
                    // sentences.
                    cursor = db.query(TABLE_BOOK_SENTENCE,
                            null,
                            KEY_BOOK_SENTENCE_BOOK_ID + " =? and " + KEY_BOOK_SENTENCE_PAGE_NO + " > ? ",
                            new String[]{bookId, String.valueOf(pageNo)},
                            null,
                            null,
                            KEY_BOOK_SENTENCE_PAGE_NO + " asc" + ", " + KEY_BOOK_SENTENCE_SORT_NUM + " asc",
                            "1");
                    if (cursor != null && cursor.moveToFirst()) {
                        sentence = this.getSentence(bookId, cursor);
                        return sentence;
                    } else {

                        // Last-page wrap-around: it repeats the same-page query that the
                        // singleSentenceRepeat branch uses.
                        if (cursor != null) cursor.close();
                        cursor = db.query(TABLE_BOOK_SENTENCE,
                                null,
                                KEY_BOOK_SENTENCE_BOOK_ID + " =? and " + KEY_BOOK_SENTENCE_PAGE_NO + " =?  ",
                                new String[]{bookId, String.valueOf(pageNo)},
                                null,
                                null,
                                "sortNum asc",
                                "1");
                        if (cursor != null && cursor.moveToFirst()) {
                            sentence = this.getSentence(bookId, cursor);
                            return sentence;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Counts the page's sentence rows one by one instead of using COUNT, so rows whose id reads as
     * 0 or less are left out. Returns 0 when the page has no rows or the query fails.
     */
    public int queryPageSentenceCount(String bookId, int page) {

        db = getReadableDatabase();
        if (db.isOpen()) {
            int resultCount = 0;
            try {
                cursor = db.query(TABLE_BOOK_SENTENCE,
                        new String[]{KEY_BOOK_SENTENCE_SENTENCE_ID},
                        KEY_BOOK_SENTENCE_BOOK_ID + " =? and " + KEY_BOOK_SENTENCE_PAGE_NO + " =? ",
                        new String[]{bookId, String.valueOf(page)},
                        null,
                        null,
                        null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        long sentenceId = getLongColumn(cursor, KEY_BOOK_SENTENCE_SENTENCE_ID);
                        if (sentenceId > 0) {
                            resultCount++;
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
            return resultCount;
        }
        return 0;
    }

    /**
     * Overwrites the stored count for one page. A page with no row stays absent, because update
     * never inserts.
     */
    public synchronized void updatePageSentenceCount(String bookId, int pageNo, int sentenceCount) {

        db = getWritableDatabase();
        if (db.isOpen()) {
            try {

                ContentValues values = new ContentValues();
                values.put(KEY_BOOK_PAGE_SENTENCE_COUNT, sentenceCount);
                db.update(TABLE_BOOK_PAGE,
                        values,
                        KEY_BOOK_PAGE_BOOK_ID + " =? and " + KEY_BOOK_PAGE_PAGE_NO + " =? ",
                        new String[]{bookId, String.valueOf(pageNo)});
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
    }

    /**
     * Returns the decrypted evaluation text as stored, not parsed into a bean. Returns null when
     * the row or the value is missing or decryption throws. The key is bookId followed by the
     * sentence id, the same one updateSentenceSpeechEvaluation encrypts with.
     */
    public String querySentenceSpeechEvaluation(String bookId, long sentenceId) {
        this.db = this.getReadableDatabase();
        List<String> results = new ArrayList();
        if (this.db.isOpen()) {
            try {
                this.cursor = this.db.query("t_book_sentence",
                        null,
                        "bookId =? and sentenceId =? ",
                        new String[]{bookId, String.valueOf(sentenceId)},
                        null,
                        null,
                        null,
                        "1");
                if (this.cursor != null && this.cursor.moveToFirst()) {
                    String speechEvaluation = this.getStringColumn(this.cursor, "speechEvaluation");
                    if (!TextUtils.isEmpty(speechEvaluation)) {
                        // Returning inside try still runs finally, so the shared cursor is closed
                        // before the text leaves.
                        return EncryptUtil.decrypt(bookId + sentenceId, speechEvaluation);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.close();
            }
        }
        return null;
    }

    /**
     * Tells whether the given sentence lies inside the book's active repeat range. A range exists
     * only when exactly two rows carry repeatFlag 1 or 2. With fewer or more, the answer is false.
     * Membership is by sentenceId between the two flagged ids, inclusive, and the final test uses
     * List.indexOf, so it depends on how Sentence defines equals.
     */
    public boolean checkRangeRepeatMode(Sentence sentence) {
        this.db = this.getReadableDatabase();
        if (this.db.isOpen()) {
            try {
                List<Integer> repeatSentenceList = new ArrayList();
                this.cursor = this.db.query("t_book_sentence",
                        new String[]{"sentenceId"},
                        "bookId =? and repeatFlag in (1,2) ",
                        new String[]{sentence.getBookId()},
                        null,
                        null,
                        "sentenceId asc",
                        null);
                if (this.cursor != null && this.cursor.moveToFirst()) {
                    do {
                        int repeatSentenceId = this.getIntColumn(this.cursor, "sentenceId");
                        repeatSentenceList.add(repeatSentenceId);
                    } while (this.cursor.moveToNext());
                }
                if (repeatSentenceList.size() == 2) {
                    int firstRepeatSentenceId = repeatSentenceList.get(0);
                    int secondRepeatSentenceId = repeatSentenceList.get(1);
                    int startRepeatSentenceId;
                    int endRepeatSentenceId;
                    // Puts the two ids in ascending order. Example: flagged ids 17 and 9 give the
                    // range 9 to 17, so a sentence with id 12 is looked up among those rows.
                    if (firstRepeatSentenceId > secondRepeatSentenceId) {
                        startRepeatSentenceId = secondRepeatSentenceId;
                        endRepeatSentenceId = firstRepeatSentenceId;
                    } else {
                        startRepeatSentenceId = firstRepeatSentenceId;
                        endRepeatSentenceId = secondRepeatSentenceId;
                    }

                    List<Sentence> rangeRepeatQuery = new ArrayList();
                    // close() releases the first cursor before the field is reused for the range
                    // query.
                    this.close();
                    this.cursor = this.db.query("t_book_sentence",
                            null,
                            "bookId =? and sentenceId >= ? and sentenceId <= ? ",
                            new String[]{sentence.getBookId(), String.valueOf(startRepeatSentenceId), String.valueOf(endRepeatSentenceId)},
                            null,
                            null,
                            "sentenceId asc",
                            null);
                    if (this.cursor != null && this.cursor.moveToFirst()) {
                        do {
                            // Each row in the range is fully decoded and decrypted only so indexOf
                            // can compare beans. A decrypt failure on any row ends in the catch,
                            // and the result is false.
                            Sentence querySentence = this.getSentence(this.cursor, sentence.getBookId());
                            rangeRepeatQuery.add(querySentence);
                        } while (this.cursor.moveToNext());
                    }
                    if (!rangeRepeatQuery.isEmpty() && rangeRepeatQuery.indexOf(sentence) != -1) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.close();
            }
        }
        return false;

    }

    //根据句子sentenceId、sortNum 进行范围内的 repeatMode 跳转
    public Sentence queryNextSentenceWithRepeatMode(String bookId, long sentenceId) {
        // Returns the sentence that follows the given id inside the repeat range, and after the
        // range's last sentence it returns the first. The endpoints are the two rows with
        // repeatFlag 1 or 2. With any other number of flagged rows, or when the id is outside the
        // range, the result is null. Unlike checkRangeRepeatMode, the range follows reading order,
        // page then sortNum, instead of sentenceId.
        this.db = this.getReadableDatabase();
        if (this.db.isOpen()) {
            try {
                List<Sentence> repeatFlagQuery = new ArrayList();
                // Only pageNo and sortNum are fetched for the endpoints. The beans built from them
                // carry no id and serve only as positions.
                this.cursor = this.db.query("t_book_sentence", new String[]{"pageNo", "sortNum"}, "bookId =? and repeatFlag in (1,2) ", new String[]{bookId}, null, null, "sentenceId asc", null);
                if (this.cursor != null && this.cursor.moveToFirst()) {
                    do {
                        int pageNo = this.getIntColumn(this.cursor, "pageNo");
                        int sortNum = this.getIntColumn(this.cursor, "sortNum");
                        Sentence querySentence = new Sentence();
                        querySentence.setBookId(bookId);
                        querySentence.setPageNo(pageNo);
                        querySentence.setSortNum(sortNum);
                        repeatFlagQuery.add(querySentence);
                    } while (this.cursor.moveToNext());
                }

                if (repeatFlagQuery.size() == 2) {
                    Sentence startRepeatSentence = repeatFlagQuery.get(0);
                    Sentence endRepeatSentence = repeatFlagQuery.get(1);
                    // The two swaps order the endpoints by page, then by sortNum on the same page.
                    // Example: endpoints (page 4, sortNum 2) and (page 3, sortNum 6) are swapped,
                    // so the range runs from page 3 sortNum 6 to page 4 sortNum 2.
                    if (startRepeatSentence.getPageNo() > endRepeatSentence.getPageNo()) {
                        Sentence tempSentence = startRepeatSentence;
                        startRepeatSentence = endRepeatSentence;
                        endRepeatSentence = tempSentence;
                    }

                    if (startRepeatSentence.getPageNo() == endRepeatSentence.getPageNo() && startRepeatSentence.getSortNum() > endRepeatSentence.getSortNum()) {
                        Sentence tempSentence = startRepeatSentence;
                        startRepeatSentence = endRepeatSentence;
                        endRepeatSentence = tempSentence;
                    }

                    List<Sentence> rangeRepeatQuery = new ArrayList();
                    // Releases the endpoint cursor before the field is reused for the range rows.
                    this.close();
                    // Rows from the start endpoint to the end endpoint in reading order (pageNo,
                    // then sortNum) are taken, both included. Rows come back in reading order.
                    this.cursor = this.db.query("t_book_sentence", null, "bookId =? and (pageNo > ? or (pageNo = ? and sortNum >= ?)) and (pageNo < ? or (pageNo = ? and sortNum <= ?))", new String[]{bookId, String.valueOf(startRepeatSentence.getPageNo()), String.valueOf(startRepeatSentence.getPageNo()), String.valueOf(startRepeatSentence.getSortNum()), String.valueOf(endRepeatSentence.getPageNo()), String.valueOf(endRepeatSentence.getPageNo()), String.valueOf(endRepeatSentence.getSortNum())}, null, null, "pageNo asc,sortNum asc", null);
                    if (this.cursor != null && this.cursor.moveToFirst()) {
                        do {

                            Sentence querySentence = this.getSentence(this.cursor, bookId);
                            rangeRepeatQuery.add(querySentence);
                        } while (this.cursor.moveToNext());
                    }

                    if (!rangeRepeatQuery.isEmpty()) {
                        int index = -1;
                        // Linear search by id. Sentence ids are unique within the book, so at most
                        // one entry matches.
                        for (int i = 0; i < rangeRepeatQuery.size(); i++) {
                            Sentence currentSentence = rangeRepeatQuery.get(i);
                            if (currentSentence.getSentenceId() == sentenceId) {
                                index = i;
                                break;
                            }
                        }

                        if (index != -1) {
                            // Example: with five sentences in range and the given one at index 2,
                            // index 3 is returned. At index 4 the wrap returns index 0. A range
                            // holding a single sentence returns that same sentence.
                            int nextIndex = index + 1;
                            if (nextIndex < rangeRepeatQuery.size()) {
                                return rangeRepeatQuery.get(nextIndex);
                            }

                            if (index == rangeRepeatQuery.size() - 1) {
                                return rangeRepeatQuery.get(0);
                            }
                        }
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                this.close();
            }
        }

        return null;
    }


    /**
     * Clears repeat flags in every book, not just one, so any repeat range anywhere is dropped.
     */
    public synchronized void deleteRepeatFlag() {

        db = getWritableDatabase();
        if (db.isOpen()) {
            try {

                String sql = "update " + TABLE_BOOK_SENTENCE + " set " + KEY_BOOK_SENTENCE_REPEAT_FLAG + " = 0 where " + KEY_BOOK_SENTENCE_REPEAT_FLAG + " != 0;";
                db.execSQL(sql);
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
    }

    /**
     * duration and sentenceId are numbers spliced into the SQL text, while bookId is bound. The
     * private row reader later copies a positive duration onto the bean.
     */
    public synchronized void updateSentenceDuration(String bookId, long sentenceId, long duration) {

        db = getWritableDatabase();
        if (db.isOpen()) {

            try {

                String sql = "update " + TABLE_BOOK_SENTENCE + " set " + KEY_BOOK_SENTENCE_DISPLAY_EN_DURATION + " = " + duration + " where " + KEY_BOOK_SENTENCE_BOOK_ID + " = ? and " + KEY_BOOK_SENTENCE_SENTENCE_ID + " = " + sentenceId + ";";
                db.execSQL(sql, new Object[]{bookId});
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
    }

    /**
     * Encrypts the evaluation text with the key bookId followed by sentenceId before storing it.
     * The readers decrypt with the same concatenation. If encryption throws, the catch logs it and
     * the row is left unchanged.
     */
    public synchronized void updateSentenceSpeechEvaluation(String bookId, long sentenceId, String speechEvaluation) {

        this.db = this.getWritableDatabase();
        if (this.db.isOpen()) {
            try {

                String encryptedSpeechEvaluation = EncryptUtil.encrypt(bookId + sentenceId, speechEvaluation);
                String sql = "update " + "t_book_sentence" + " set " + "speechEvaluation" + " = ? where " + "bookId" + " = ? and " + "sentenceId" + " = " + sentenceId + ";";
                this.db.execSQL(sql, new Object[]{encryptedSpeechEvaluation, bookId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.close();
            }
        }
    }

    /**
     * Like the sentence variant, but it also matches one sub-sentence by id. The key leaves id
     * out, so every piece of a sentence shares the sentence's key, which is what the readers
     * decrypt with.
     */
    public synchronized void updateSubSentenceSpeechEvaluation(String bookId, long sentenceId, int id, String speechEvaluation) {

        this.db = this.getWritableDatabase();
        if (this.db.isOpen()) {
            try {

                String encryptedSpeechEvaluation = EncryptUtil.encrypt(bookId + sentenceId, speechEvaluation);
                String sql = "update " + "t_book_sentence_sub" + " set " + "speechEvaluation" + " = ? where " + "bookId" + " = ? and " + "sentenceId" + " = " + sentenceId + " and " + "id" + " = " + id + ";";
                this.db.execSQL(sql, new Object[]{encryptedSpeechEvaluation, bookId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.close();
            }
        }
    }

    /**
     * Builds a BookDetail from the book row plus its kind-1 lessons and its pages in pageNo order,
     * using three queries that share the cursor field. It always returns a bean, which is empty
     * when the book has no row. An exception part way through leaves the later parts, such as
     * pages, unset. Non-http page URLs are decrypted with the key from
     * EncryptUtil.getPageKey(bookId, pageNo).
     */
    public BookDetail queryBookDetail(String bookId) {

        db = getReadableDatabase();
        BookDetail book = new BookDetail();
        if (db.isOpen()) {
            db.beginTransaction();
            try {

                cursor = db.query(TABLE_BOOK_DETAIL,
                        null,
                        KEY_BOOK_BOOK_ID + " =? ",
                        new String[]{bookId},
                        null,
                        null,
                        null,
                        "1");
                // The book's updateAt, version and image URL are not read back. Only the fields
                // set below reach the bean.
                if (cursor != null && cursor.moveToFirst()) {

                    String bookName = getStringColumn(cursor, KEY_BOOK_BOOK_NAME);
                    int bookType = getIntColumn(cursor, KEY_BOOK_BOOK_TYPE);
                    boolean landscape = getIntColumn(cursor, KEY_BOOK_BOOK_LANDSCAPE) == 1;
                    String subject = getStringColumn(cursor, KEY_BOOK_BOOK_SUBJECT);
                    String videoIds = getStringColumn(cursor, KEY_BOOK_VIDEO_IDS);
                    int totalPage = getIntColumn(cursor, KEY_BOOK_TOTAL_PAGE);
                    String createTime = getStringColumn(cursor, KEY_BOOK_CREATE_AT);
                    String config = getStringColumn(cursor, KEY_BOOK_CONFIG);

                    book.setBookId(bookId);
                    book.setBookName(bookName);
                    book.setBookType(bookType);
                    book.setLandscape(landscape);
                    book.setSubject(subject);
                    book.setTotalPage(totalPage);
                    book.setVideoBookIds(videoIds);
                    if (!TextUtils.isEmpty(createTime)) {
                        book.setCreateAt(createTime);
                    }
                    if (!TextUtils.isEmpty(config)) {

                        // A config that is not valid JSON for BookDetail.Config throws into the
                        // outer catch, and lessons and pages are then not loaded.
                        BookDetail.Config bookConfig = new Gson().fromJson(config, BookDetail.Config.class);
                        if (bookConfig != null) {
                            book.setConfig(bookConfig);
                        }
                    }
                }

                // The detail cursor is closed here before the field is given the lesson query.
                if (cursor != null) cursor.close();
                List<Lesson> lessons = new ArrayList<>();
                cursor = db.query(TABLE_BOOK_LESSON,
                        null,
                        KEY_BOOK_LESSON_BOOK_ID + " =? ",
                        new String[]{bookId},
                        null,
                        null,
                        KEY_BOOK_LESSON_BEGIN_PAGE + " asc",
                        null);
                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        int kindId = getIntColumn(cursor, KEY_BOOK_LESSON_KIND_ID);
                        String unitId = getStringColumn(cursor, KEY_BOOK_LESSON_UNIT_ID);
                        String unitName = getStringColumn(cursor, KEY_BOOK_LESSON_UNIT_NAME);
                        String lessonId = getStringColumn(cursor, KEY_BOOK_LESSON_LESSON_ID);
                        String lessonName = getStringColumn(cursor, KEY_BOOK_LESSON_LESSON_NAME);
                        int begin = getIntColumn(cursor, KEY_BOOK_LESSON_BEGIN_PAGE);
                        boolean free = getIntColumn(cursor, KEY_BOOK_LESSON_FREE) == 1;
                        boolean word = getIntColumn(cursor, KEY_BOOK_LESSON_WORD) == 1;
                        String subjectId = getStringColumn(cursor, KEY_BOOK_LESSON_SUBJECT);

                        Lesson lesson = new Lesson();
                        lesson.setKindId(kindId);
                        lesson.setSubjectId(subjectId);
                        lesson.setFree(free);
                        lesson.setBookId(bookId);
                        lesson.setUnitId(unitId);
                        lesson.setUnitName(unitName);
                        lesson.setLessonId(lessonId);
                        lesson.setLessonName(lessonName);
                        lesson.setBeginPage(begin);
                        lesson.setWord(word);
                        lessons.add(lesson);
                    } while (cursor.moveToNext());
                }

                if (!lessons.isEmpty()) {

                    List<Lesson> bookLessons = new ArrayList<>();
                    // Only lessons with kindId 1 reach the book. The inner loop looks for any
                    // lesson in the same book and unit that is already marked first. Lessons are
                    // walked in beginPage order, and each mark is set before the next lesson is
                    // checked. Provided Lesson starts with the mark false, the earliest kind-1
                    // lesson of a unit becomes first and later ones do not. Example: unit U with
                    // kind-1 lessons at beginPage 3 and 9 gives true, then false.
                    for (int i = 0; i < lessons.size(); i++) {

                        Lesson lesson = lessons.get(i);
                        if (lesson.getKindId() == 1) {

                            boolean firstInUnitFound = false;
                            for (Lesson l : lessons) {
                                if (lesson.getBookId().equals(l.getBookId())
                                        && lesson.getUnitId().equals(l.getUnitId())
                                        && l.isFirstInUnit()) {
                                    firstInUnitFound = true;
                                    break;
                                }
                            }

                            lesson.setFirstInUnit(!firstInUnitFound);
                            bookLessons.add(lesson);
                        }
                    }

                    book.setLessons(bookLessons);

                }

                List<Page> bookPages = new ArrayList<>();
                if (cursor != null) cursor.close();
                cursor = db.query(TABLE_BOOK_PAGE,
                        null,
                        KEY_BOOK_PAGE_BOOK_ID + " =? ",
                        new String[]{bookId},
                        null,
                        null,
                        KEY_BOOK_PAGE_PAGE_NO + " asc",
                        null);
                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        boolean free = getIntColumn(cursor, KEY_BOOK_PAGE_FREE) == 1;
                        int page = getIntColumn(cursor, KEY_BOOK_PAGE_PAGE_NO);
                        String url = getStringColumn(cursor, KEY_BOOK_PAGE_URL);

                        // A non-http url is decrypted with the page key. An http url or an empty
                        // one is kept as stored.
                        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                            String key = EncryptUtil.getPageKey(bookId, page);
                            url = EncryptUtil.decrypt(key, url);
                        }

                        int width = getIntColumn(cursor, KEY_BOOK_PAGE_WIDTH);
                        int height = getIntColumn(cursor, KEY_BOOK_PAGE_HEIGHT);
                        int sentenceCount = getIntColumn(cursor, KEY_BOOK_PAGE_SENTENCE_COUNT);

                        Page bookPage = new Page();
                        bookPage.setBookId(bookId);
                        bookPage.setPageNo(page);
                        bookPage.setFree(free);
                        bookPage.setUrl(url);
                        bookPage.setWidth(width);
                        bookPage.setHeight(height);
                        bookPage.setIncludeSentenceCount(sentenceCount);
                        bookPages.add(bookPage);
                    } while (cursor.moveToNext());
                }

                // An empty page list leaves pages unset on the bean instead of setting an empty
                // list.
                if (!bookPages.isEmpty()) {

                    book.setPages(bookPages);
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }
        return book;
    }


    /**
     * Returns the last page opened for this device and book: 0 for an empty bookId, -1 when there
     * is no row or the query fails before reading, otherwise the stored page. An empty device is
     * looked up as unknown, to match insertStudyHistory.
     */
    public synchronized int queryStudyHistory(String device, String bookId) {

        if (TextUtils.isEmpty(bookId)) return 0;
        int lastOpenPage = -1;
        db = getReadableDatabase();
        if (db.isOpen()) {

            try {

                cursor = db.query(TABLE_STUDY_HISTORY,
                        new String[]{KEY_STUDY_HISTORY_LAST_OPEN_PAGE},
                        KEY_STUDY_HISTORY_DEVICE + " =? and " + KEY_STUDY_HISTORY_BOOK_ID + " =? ",
                        new String[]{TextUtils.isEmpty(device) ? "unknown" : device, bookId},
                        null,
                        null,
                        null,
                        "1");
                if (cursor != null && cursor.moveToFirst()) {

                    lastOpenPage = getIntColumn(cursor, KEY_STUDY_HISTORY_LAST_OPEN_PAGE);
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
        return lastOpenPage;
    }

    /**
     * Loads one word by its full key. Returns null when a key part is empty, when wordId is below
     * 1, when no row matches, or when a step throws before the bean exists. A failure after the
     * bean is created returns a partly filled word.
     */
    public Word queryBookWord(String bookId, String lessonId, int wordId) {

        Word word = null;

        if (TextUtils.isEmpty(bookId)
                || TextUtils.isEmpty(lessonId)
                || wordId < 1) return word;

        db = getReadableDatabase();
        if (db.isOpen()) {

            try {

                cursor = db.query(TABLE_BOOK_WORD,
                        null,
                        KEY_BOOK_WORD_BOOK_ID + " =? and " + KEY_BOOK_WORD_LESSON_ID + " =? and " + KEY_BOOK_WORD_WORD_ID + " =? ",
                        new String[]{bookId, lessonId, String.valueOf(wordId)},
                        null,
                        null,
                        null,
                        "1");
                if (cursor != null && cursor.moveToFirst()) {

                    word = new Word();
                    word.setBookId(bookId);
                    word.setLessonId(lessonId);
                    word.setWordId(wordId);

                    String enWord = getStringColumn(cursor, KEY_BOOK_WORD_EN_WORD);
                    String pron = getStringColumn(cursor, KEY_BOOK_WORD_PRON);
                    String cnWord = getStringColumn(cursor, KEY_BOOK_WORD_CN_WORD);
                    int status = getIntColumn(cursor, KEY_BOOK_WORD_STATUS);
                    String url = getStringColumn(cursor, KEY_BOOK_WORD_URL);
                    String phonics = getStringColumn(cursor, KEY_BOOK_WORD_PHONICS);
                    String splits = getStringColumn(cursor, KEY_BOOK_WORD_SPLITS);

                    if (!TextUtils.isEmpty(enWord)) {
                        word.setEnWord(enWord);
                    }

                    if (!TextUtils.isEmpty(pron)) {
                        word.setPron(pron);
                    }

                    if (!TextUtils.isEmpty(cnWord)) {
                        word.setCnWord(cnWord);
                    }

                    word.setStatus(status);

                    if (!TextUtils.isEmpty(url)) {
                        word.setUrl(url);
                    }

                    String speechEvaluation = getStringColumn(cursor, KEY_BOOK_WORD_SPEECH_EVALUATION);
                    if (!TextUtils.isEmpty(speechEvaluation)) {

                        // The evaluation is parsed as plain JSON, matching what insertBookWord
                        // stores, with no decryption step.
                        SpeechEvaluationBean evaluationBean = new Gson().fromJson(speechEvaluation, SpeechEvaluationBean.class);
                        word.setSpeechEvaluation(evaluationBean);
                    }

                    if (!TextUtils.isEmpty(phonics)) {

                        // TypeToken passes the generic List<WordPhonics> type to Gson, which a
                        // plain class literal cannot do. The same element type serves both phonics
                        // and splits.
                        Type type = new TypeToken<List<WordPhonics>>() {
                        }.getType();
                        List<WordPhonics> wordPhonics = new Gson().fromJson(phonics, type);
                        word.setPhonics(wordPhonics);
                    }

                    if (!TextUtils.isEmpty(splits)) {

                        Type type = new TypeToken<List<WordPhonics>>() {
                        }.getType();
                        List<WordPhonics> wordSplits = new Gson().fromJson(splits, type);
                        word.setSplits(wordSplits);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
        return word;
    }

    /**
     * Keeps the evaluation already stored for the word, because insertBookWord replaces the whole
     * row and would otherwise drop it. A stored evaluation takes priority even when the incoming
     * word carries its own.
     */
    public void updateBookWord(Word word) {

        Word storedWord = queryBookWord(word.getBookId(), word.getLessonId(), word.getWordId());
        if (storedWord != null) {

            SpeechEvaluationBean evaluationBean = storedWord.getSpeechEvaluation();
            if (evaluationBean != null) {
                word.setSpeechEvaluation(evaluationBean);
            }
        }
        insertBookWord(word);
    }

    /**
     * All words of the book with the given status, each filled the same way as in queryBookWord.
     * Returns null for an empty bookId, an empty list when nothing matches, and the words read so
     * far if a row fails.
     */
    public List<Word> queryBookWords(String bookId, int status) {

        if (TextUtils.isEmpty(bookId)) return null;

        List<Word> words = new ArrayList<>();
        db = getReadableDatabase();
        if (db.isOpen()) {

            try {

                cursor = db.query(TABLE_BOOK_WORD,
                        null,
                        KEY_BOOK_WORD_BOOK_ID + " =? and " + KEY_BOOK_WORD_STATUS + " =? ",
                        new String[]{bookId, String.valueOf(status)},
                        null,
                        null,
                        null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        Word word = new Word();
                        word.setBookId(bookId);

                        String lessonId = getStringColumn(cursor, KEY_BOOK_WORD_LESSON_ID);
                        int wordId = getIntColumn(cursor, KEY_BOOK_WORD_WORD_ID);
                        String enWord = getStringColumn(cursor, KEY_BOOK_WORD_EN_WORD);
                        String pron = getStringColumn(cursor, KEY_BOOK_WORD_PRON);
                        String cnWord = getStringColumn(cursor, KEY_BOOK_WORD_CN_WORD);
                        String url = getStringColumn(cursor, KEY_BOOK_WORD_URL);
                        String phonics = getStringColumn(cursor, KEY_BOOK_WORD_PHONICS);
                        String splits = getStringColumn(cursor, KEY_BOOK_WORD_SPLITS);

                        if (!TextUtils.isEmpty(lessonId)) {
                            word.setLessonId(lessonId);
                        }

                        word.setWordId(wordId);

                        if (!TextUtils.isEmpty(enWord)) {
                            word.setEnWord(enWord);
                        }

                        if (!TextUtils.isEmpty(pron)) {
                            word.setPron(pron);
                        }

                        if (!TextUtils.isEmpty(cnWord)) {
                            word.setCnWord(cnWord);
                        }

                        // status is taken from the argument, which the where clause makes equal to
                        // the stored value.
                        word.setStatus(status);

                        if (!TextUtils.isEmpty(url)) {
                            word.setUrl(url);
                        }

                        String speechEvaluation = getStringColumn(cursor, KEY_BOOK_WORD_SPEECH_EVALUATION);
                        if (!TextUtils.isEmpty(speechEvaluation)) {

                            SpeechEvaluationBean evaluationBean = new Gson().fromJson(speechEvaluation, SpeechEvaluationBean.class);
                            word.setSpeechEvaluation(evaluationBean);
                        }

                        if (!TextUtils.isEmpty(phonics)) {

                            Type type = new TypeToken<List<WordPhonics>>() {
                            }.getType();
                            List<WordPhonics> wordPhonics = new Gson().fromJson(phonics, type);
                            word.setPhonics(wordPhonics);
                        }

                        if (!TextUtils.isEmpty(splits)) {

                            Type type = new TypeToken<List<WordPhonics>>() {
                            }.getType();
                            List<WordPhonics> wordSplits = new Gson().fromJson(splits, type);
                            word.setSplits(wordSplits);
                        }

                        words.add(word);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
        return words;
    }


    /**
     * A light lookup of one page that fills only bookId, pageNo, free and includeSentenceCount,
     * leaving url and size unset. Returns null when the page has no row or the query fails. With
     * limit 1 the loop builds at most one bean, and that first element is returned.
     */
    public synchronized Page queryBookPage(String bookId, int page) {

        if (TextUtils.isEmpty(bookId)) return null;
        List<Page> bookPages = new ArrayList<>();
        db = getReadableDatabase();
        if (db.isOpen()) {

            try {

                cursor = db.query(TABLE_BOOK_PAGE,
                        null,
                        KEY_BOOK_PAGE_BOOK_ID + " =? and " + KEY_BOOK_PAGE_PAGE_NO + " = ? ",
                        new String[]{bookId, String.valueOf(page)},
                        null,
                        null,
                        null,
                        "1");
                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        boolean free = getIntColumn(cursor, KEY_BOOK_PAGE_FREE) == 1;
                        int includeSentenceCount = getIntColumn(cursor, KEY_BOOK_PAGE_SENTENCE_COUNT);

                        Page bookPage = new Page();
                        bookPage.setBookId(bookId);
                        bookPage.setPageNo(page);
                        bookPage.setFree(free);
                        bookPage.setIncludeSentenceCount(includeSentenceCount);
                        bookPages.add(bookPage);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
        return bookPages.isEmpty() ? null : bookPages.get(0);
    }

    /**
     * Deletes each listed sentence by (bookId, sentenceId) inside one transaction. Their
     * sub-sentence rows stay in their table.
     */
    public synchronized void deleteSentences(List<Sentence> sentences) {

        if (sentences == null || sentences.isEmpty()) return;
        db = getWritableDatabase();
        if (db.isOpen()) {

            db.beginTransaction();
            try {

                for (Sentence sentence : sentences) {

                    db.delete(TABLE_BOOK_SENTENCE,
                            KEY_BOOK_SENTENCE_BOOK_ID + " =? and " + KEY_BOOK_SENTENCE_SENTENCE_ID + " =? ",
                            new String[]{sentence.getBookId(), String.valueOf(sentence.getSentenceId())});
                }
            } catch (Exception e) {


                e.printStackTrace();
            } finally {

                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }
    }

    /**
     * Removes the book's detail, lesson, page, sentence and sub-sentence rows in one transaction.
     * Study history, device, shelf and word rows for the book are kept.
     */
    public void deleteBookDataFromLocal(String bookId) {

        db = getWritableDatabase();

        if (db.isOpen()) {

            db.beginTransaction();
            try {
                db.delete(TABLE_BOOK_DETAIL, KEY_BOOK_BOOK_ID + " =? ", new String[]{bookId});
                db.delete(TABLE_BOOK_LESSON, KEY_BOOK_LESSON_BOOK_ID + " =? ", new String[]{bookId});
                db.delete(TABLE_BOOK_PAGE, KEY_BOOK_PAGE_BOOK_ID + " =? ", new String[]{bookId});
                db.delete(TABLE_BOOK_SENTENCE, KEY_BOOK_SENTENCE_BOOK_ID + " =? ", new String[]{bookId});
                db.delete(TABLE_BOOK_SENTENCE_SUB, KEY_BOOK_SENTENCE_SUB_BOOK_ID + " =? ", new String[]{bookId});
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                db.setTransactionSuccessful();
                db.endTransaction();
                close();
            }
        }
    }

    /**
     * Removes the device rows of every book for the given device id.
     */
    public void deleteBookDevice(String device) {

        db = getWritableDatabase();

        if (db.isOpen()) {

            try {
                db.delete(TABLE_NAME_BOOK_DEVICE, KEY_BOOK_DEVICE_DEVICE + " =? ", new String[]{device});
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
    }

    /**
     * 从书架删除指定书籍信息
     *
     * @param bookId 需要删除的书籍id
     */
    public void deleteBookFromBookshelf(String bookId) {

        // Matches the NA defaults that the shelf table gives userId and publishingId.
        deleteBookFromBookshelf("NA", "NA", bookId);
    }

    /**
     * All three parts of the shelf key must match, so a row stored under another user or publisher
     * stays.
     */
    public void deleteBookFromBookshelf(String userId, String publishingId, String bookId) {

        db = getWritableDatabase();

        if (db.isOpen()) {

            try {
                db.delete(TABLE_NAME_BOOK_SHELF,
                        KEY_BOOK_SHELF_USER_ID + " =? and " + KEY_BOOK_SHELF_PUBLISHING_ID + " =? and " + KEY_BOOK_SHELF_BOOK_ID + " =? ",
                        new String[]{userId, publishingId, bookId});
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                close();
            }
        }
    }

    /**
     * Returns 0 for a null cursor, an empty name or a column the cursor does not have, so callers
     * cannot tell a missing column from a stored 0.
     */
    private int getIntColumn(Cursor cursor, String columnName) {

        int column = 0;
        if (cursor != null && columnName != null && !columnName.isEmpty()) {

            int index = cursor.getColumnIndex(columnName);
            if (index != -1) {
                column = cursor.getInt(index);
            }
        }
        return column;
    }

    /**
     * Falls back to 0 in the same way as getIntColumn. It is used where sentence ids need the full
     * long range.
     */
    private long getLongColumn(Cursor cursor, String columnName) {

        long column = 0;
        if (cursor != null && columnName != null && !columnName.isEmpty()) {

            int index = cursor.getColumnIndex(columnName);
            if (index != -1) {
                column = cursor.getLong(index);
            }
        }
        return column;
    }

    /**
     * Falls back to the empty string when the column is missing. Callers test the result with
     * TextUtils.isEmpty, which treats null and empty alike.
     */
    private String getStringColumn(Cursor cursor, String columnName) {

        String column = "";
        if (cursor != null && columnName != null && !columnName.isEmpty()) {

            int index = cursor.getColumnIndex(columnName);
            if (index != -1) {
                column = cursor.getString(index);
            }
        }
        return column;
    }

    /**
     * SQLiteOpenHelper for alvimex.db. It creates the schema on first open, rebuilds it from
     * scratch on a downgrade and applies stepwise upgrades.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // A null factory selects the default cursor factory. The version comes from
            // VersionFactory through DATABASE_VERSION.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Creates the nine tables this class uses plus four t_make_* tables that no method
            // here reads or writes. A new install gets the current schema directly and runs no
            // upgrade step.
            db.execSQL(createBookTable);
            db.execSQL(createBookPageTable);
            db.execSQL(createBookLessonTable);
            db.execSQL(createBookSentenceTable);
            db.execSQL(createBookSubSentenceTable);
            db.execSQL(createStudyHistoryTable);
            db.execSQL(createBookDeviceTable);
            db.execSQL(createBookShelfTable);
            db.execSQL(createBookWordTable);
            db.execSQL("CREATE TABLE t_make_book (bookId   VARCHAR (255),bookName        VARCHAR (255),bookType        VARCHAR (255) DEFAULT 4,landscape        BOOLEAN DEFAULT false,subject        VARCHAR (255),thumb        VARCHAR (255),status     INTEGER (11),createAt     datetime,updateAt     datetime,PRIMARY KEY (bookId));");
            db.execSQL("CREATE TABLE t_make_book_lesson (bookId   VARCHAR (255),unitId   VARCHAR (255),unitName        VARCHAR (255),lessonId   VARCHAR (255),lessonName        VARCHAR (255),beginPage     INTEGER (11),createAt     datetime,updateAt     datetime,PRIMARY KEY (bookId,unitId,lessonId));");
            db.execSQL("CREATE TABLE t_make_book_page (bookId   VARCHAR (255),lessonId   VARCHAR (255),pageId   VARCHAR (255),free        INTEGER,pageNo        INTEGER,includeSentenceCount  INTEGER DEFAULT 0,url     TEXT,width     INTEGER,height     INTEGER,createAt     datetime,updateAt     datetime,PRIMARY KEY (bookId,lessonId,pageId));");
            db.execSQL("CREATE TABLE t_make_book_sentence (bookId   VARCHAR (255),pageId   VARCHAR (255),sentenceId   INTEGER,pageNo        INTEGER,startX     VARCHAR (255),startY     VARCHAR (255),endX     VARCHAR (255),endY     VARCHAR (255),displayEN     TEXT,displayCN     TEXT,displayEnUrl     VARCHAR (255),displayCnUrl     VARCHAR (255),createAt     datetime,updateAt     datetime,PRIMARY KEY (bookId,pageId,sentenceId));");
        }


        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Drops all thirteen tables and recreates them, so moving to an older version loses
            // every stored book, shelf entry, word and study record.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_DETAIL + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_PAGE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_LESSON + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_SENTENCE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_SENTENCE_SUB + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_STUDY_HISTORY + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_BOOK_DEVICE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_BOOK_SHELF + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_WORD + ";");
            db.execSQL("DROP TABLE IF EXISTS t_make_book;");
            db.execSQL("DROP TABLE IF EXISTS t_make_book_lesson;");
            db.execSQL("DROP TABLE IF EXISTS t_make_book_page;");
            db.execSQL("DROP TABLE IF EXISTS t_make_book_sentence;");
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Hands off to update, which applies one version step at a time.
            update(db, oldVersion, newVersion);
        }

        /**
         * Applies VersionFactory's upgrade step by step, recursing once per version from
         * currentVersion up to newVersion. Example: from 3 to 5 it runs the step for 4, then the
         * step for 5. If a version has no Upgrade, the recursion stops there and later steps are
         * not run.
         */
        public void update(SQLiteDatabase db, int currentVersion, int newVersion) {

            if (currentVersion < newVersion) {

                // Incrementing first means the step fetched is the one for the version being
                // reached, never the one already in place.
                currentVersion++;
                Upgrade factory = VersionFactory.getUpgrade(currentVersion);
                if (factory != null) {

                    factory.update(db);
                    update(db, currentVersion, newVersion);
                }
            }
        }
    }
}
