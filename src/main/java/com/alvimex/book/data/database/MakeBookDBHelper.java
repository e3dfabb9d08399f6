/*
 * Stores a book being authored as four related SQLite tables (books, lessons, pages and
 * sentences), all tied together by a bookId column, and moves those tables between alvimex.db and
 * separate database files. The query, insert, update and delete methods all go through the single
 * instance from getInstance. Each one assigns the shared db field (queries also assign cursor) and
 * ends with close() in its finally block, so every call opens and releases its own handle. Queries
 * map rows into MakeBookModel, Lesson, Page and Sentence beans, and inserts map beans back through
 * ContentValues with replace. importDB and copyTableData open their own connections to alvimex.db
 * in the app's database directory and to another SQLite file, and copy whole rows column by
 * column.
 */
package com.alvimex.book.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.MakeBookModel;
import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.database.sqlite.VersionFactory;
import com.alvimex.book.utils.BookFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Most public data methods are synchronized on this instance, which serializes their use of the
 * shared db and cursor fields; the delete methods, importDB, deleteMakingData and copyTableData
 * are not synchronized.
 */
public class MakeBookDBHelper {

    /**
     * File name of the exported database that copyTableData creates inside a book's work
     * directory.
     */
    public static final String DESTINATION_DATABASE_NAME = "makebook.db";
    private static final int DATABASE_VERSION = VersionFactory.getCurrentDBVersion();
    /**
     * File name that Context.getDatabasePath resolves inside the app's own database directory;
     * importDB writes into it and copyTableData reads from it.
     */
    private static final String SOURCE_DATABASE_NAME = "alvimex.db";

    /**
     * Created lazily by getInstance and never cleared, so one helper serves the whole process.
     */
    private static MakeBookDBHelper _instance;
    /**
     * Application context from getInstance, used to resolve database paths and to show the export
     * failure toast.
     */
    private final Context mContext;
    private final BooksDBOpenHelper.DatabaseHelper mDbHelper;
    /**
     * Assigned at the start of each data method and closed by close() in that method's finally
     * block, so no handle is meant to outlive a single call.
     */
    private SQLiteDatabase db;
    /**
     * Holds the cursor of the query that is running so close() can release it; only the query
     * methods assign it.
     */
    private Cursor cursor;

    //t_make_book
    public final static String TABLE_NAME_MAKE_BOOK = "t_make_book";
    /**
     * The bookId column name is the same in all four tables, which is why copyTableData can filter
     * every table with this one constant.
     */
    public final static String KEY_MAKE_BOOK_ID = "bookId";
    private static final String KEY_MAKE_BOOK_NANE = "bookName";
    private static final String KEY_MAKE_BOOK_TYPE = "bookType";
    private static final String KEY_MAKE_BOOK_LANDSCAPE = "landscape";
    private static final String KEY_MAKE_BOOK_SUBJECT = "subject";
    private static final String KEY_MAKE_BOOK_THUMB = "thumb";
    private static final String KEY_MAKE_BOOK_STATUS = "status";

    private static final String KEY_MAKE_BOOK_CREATE_AT = "createAt";
    private static final String KEY_MAKE_BOOK_UPDATE_AT = "updateAt";
    /**
     * Books table with bookId as its only primary key and a declared default of 4 for bookType;
     * copyTableData runs this statement in the export file right after dropping the old table.
     */
    public static final String createMakeBookTable = "CREATE TABLE " + TABLE_NAME_MAKE_BOOK
            + " ("
            + KEY_MAKE_BOOK_ID + "   VARCHAR (255),"
            + KEY_MAKE_BOOK_NANE + "        VARCHAR (255),"
            + KEY_MAKE_BOOK_TYPE + "        VARCHAR (255) DEFAULT 4,"
            + KEY_MAKE_BOOK_LANDSCAPE + "        BOOLEAN DEFAULT false,"
            + KEY_MAKE_BOOK_SUBJECT + "        VARCHAR (255),"
            + KEY_MAKE_BOOK_THUMB + "        VARCHAR (255),"
            + KEY_MAKE_BOOK_STATUS + "     INTEGER (11),"
            + KEY_MAKE_BOOK_CREATE_AT + "     datetime,"
            + KEY_MAKE_BOOK_UPDATE_AT + "     datetime,"
            + "PRIMARY KEY (" + KEY_MAKE_BOOK_ID + ")"
            + ");";

    //t_make_book_lesson
    public final static String TABLE_MAKE_BOOK_LESSON = "t_make_book_lesson";
    public static final String KEY_MAKE_BOOK_LESSON_BOOK_ID = "bookId";
    private static final String KEY_MAKE_BOOK_LESSON_UNIT_ID = "unitId";
    private static final String KEY_MAKE_BOOK_LESSON_UNIT_NAME = "unitName";
    private static final String KEY_MAKE_BOOK_LESSON_LESSON_ID = "lessonId";
    private static final String KEY_MAKE_BOOK_LESSON_LESSON_NAME = "lessonName";
    private static final String KEY_MAKE_BOOK_LESSON_BEGIN_PAGE = "beginPage";
    private static final String KEY_MAKE_BOOK_LESSON_CREATE_AT = "createAt";
    private static final String KEY_MAKE_BOOK_LESSON_UPDATE_AT = "updateAt";
    /**
     * Under this declaration a lesson is unique per (bookId, unitId, lessonId), so replace in
     * insertMakeBookLesson overwrites a lesson only when all three match.
     */
    public static final String createMakeBookLessonTable = "CREATE TABLE " + TABLE_MAKE_BOOK_LESSON
            + " ("
            + KEY_MAKE_BOOK_LESSON_BOOK_ID + "   VARCHAR (255),"
            + KEY_MAKE_BOOK_LESSON_UNIT_ID + "   VARCHAR (255),"
            + KEY_MAKE_BOOK_LESSON_UNIT_NAME + "        VARCHAR (255),"
            + KEY_MAKE_BOOK_LESSON_LESSON_ID + "   VARCHAR (255),"
            + KEY_MAKE_BOOK_LESSON_LESSON_NAME + "        VARCHAR (255),"
            + KEY_MAKE_BOOK_LESSON_BEGIN_PAGE + "     INTEGER (11),"
            + KEY_MAKE_BOOK_LESSON_CREATE_AT + "     datetime,"
            + KEY_MAKE_BOOK_LESSON_UPDATE_AT + "     datetime,"
            + "PRIMARY KEY (" + KEY_MAKE_BOOK_LESSON_BOOK_ID + "," + KEY_MAKE_BOOK_LESSON_UNIT_ID + "," + KEY_MAKE_BOOK_LESSON_LESSON_ID + ")"
            + ");";

    //t_make_book_page
    public final static String TABLE_MAKE_BOOK_PAGE = "t_make_book_page";
    public static final String KEY_MAKE_BOOK_PAGE_BOOK_ID = "bookId";
    private static final String KEY_MAKE_BOOK_PAGE_LESSON_ID = "lessonId";
    private static final String KEY_MAKE_BOOK_PAGE_PAGE_ID = "pageId";
    private static final String KEY_MAKE_BOOK_PAGE_FREE = "free";
    private static final String KEY_MAKE_BOOK_PAGE_PAGE_NO = "pageNo";
    private static final String KEY_MAKE_BOOK_PAGE_SENTENCE_COUNT = "includeSentenceCount";
    private static final String KEY_MAKE_BOOK_PAGE_URL = "url";
    private static final String KEY_MAKE_BOOK_PAGE_WIDTH = "width";
    private static final String KEY_MAKE_BOOK_PAGE_HEIGHT = "height";
    private static final String KEY_MAKE_BOOK_PAGE_CREATE_AT = "createAt";
    private static final String KEY_MAKE_BOOK_PAGE_UPDATE_AT = "updateAt";
    /**
     * Pages are keyed by (bookId, lessonId, pageId); includeSentenceCount defaults to 0 when
     * insertMakeBookPage leaves it out for a count of 0 or less.
     */
    public static final String createMakeBookPageTable = "CREATE TABLE " + TABLE_MAKE_BOOK_PAGE
            + " ("
            + KEY_MAKE_BOOK_PAGE_BOOK_ID + "   VARCHAR (255),"
            + KEY_MAKE_BOOK_PAGE_LESSON_ID + "   VARCHAR (255),"
            + KEY_MAKE_BOOK_PAGE_PAGE_ID + "   VARCHAR (255),"
            + KEY_MAKE_BOOK_PAGE_FREE + "        INTEGER,"
            + KEY_MAKE_BOOK_PAGE_PAGE_NO + "        INTEGER,"
            + KEY_MAKE_BOOK_PAGE_SENTENCE_COUNT + " " + " INTEGER DEFAULT 0,"
            + KEY_MAKE_BOOK_PAGE_URL + "     TEXT,"
            + KEY_MAKE_BOOK_PAGE_WIDTH + "     INTEGER,"
            + KEY_MAKE_BOOK_PAGE_HEIGHT + "     INTEGER,"
            + KEY_MAKE_BOOK_PAGE_CREATE_AT + "     datetime,"
            + KEY_MAKE_BOOK_PAGE_UPDATE_AT + "     datetime,"
            + "PRIMARY KEY (" + KEY_MAKE_BOOK_PAGE_BOOK_ID + "," + KEY_MAKE_BOOK_PAGE_LESSON_ID + "," + KEY_MAKE_BOOK_PAGE_PAGE_ID + ")"
            + ");";

    //t_make_book_sentence
    public final static String TABLE_MAKE_BOOK_SENTENCE = "t_make_book_sentence";
    public static final String KEY_MAKE_BOOK_SENTENCE_BOOK_ID = "bookId";
    private static final String KEY_MAKE_BOOK_SENTENCE_PAGE_ID = "pageId";
    private static final String KEY_MAKE_BOOK_SENTENCE_PAGE_NO = "pageNo";
    private static final String KEY_MAKE_BOOK_SENTENCE_SENTENCE_ID = "sentenceId";
    private static final String KEY_MAKE_BOOK_SENTENCE_START_X = "startX";
    private static final String KEY_MAKE_BOOK_SENTENCE_START_Y = "startY";
    private static final String KEY_MAKE_BOOK_SENTENCE_END_X = "endX";
    private static final String KEY_MAKE_BOOK_SENTENCE_END_Y = "endY";
    private static final String KEY_MAKE_BOOK_SENTENCE_DISPLAY_EN = "displayEN";
    private static final String KEY_MAKE_BOOK_SENTENCE_DISPLAY_CN = "displayCN";
    private static final String KEY_MAKE_BOOK_SENTENCE_DISPLAY_EN_URL = "displayEnUrl";
    private static final String KEY_MAKE_BOOK_SENTENCE_DISPLAY_CN_URL = "displayCnUrl";
    private static final String KEY_MAKE_BOOK_SENTENCE_CREATE_AT = "createAt";
    private static final String KEY_MAKE_BOOK_SENTENCE_UPDATE_AT = "updateAt";
    /**
     * Sentences are keyed by (bookId, pageId, sentenceId); the coordinates are declared as text,
     * matching the String values that the sentence methods read and write.
     */
    public static final String createMakeBookSentenceTable = "CREATE TABLE " + TABLE_MAKE_BOOK_SENTENCE
            + " ("
            + KEY_MAKE_BOOK_SENTENCE_BOOK_ID + "   VARCHAR (255),"
            + KEY_MAKE_BOOK_SENTENCE_PAGE_ID + "   VARCHAR (255),"
            + KEY_MAKE_BOOK_SENTENCE_SENTENCE_ID + "   INTEGER,"
            + KEY_MAKE_BOOK_SENTENCE_PAGE_NO + "        INTEGER,"
            + KEY_MAKE_BOOK_SENTENCE_START_X + "     VARCHAR (255),"
            + KEY_MAKE_BOOK_SENTENCE_START_Y + "     VARCHAR (255),"
            + KEY_MAKE_BOOK_SENTENCE_END_X + "     VARCHAR (255),"
            + KEY_MAKE_BOOK_SENTENCE_END_Y + "     VARCHAR (255),"
            + KEY_MAKE_BOOK_SENTENCE_DISPLAY_EN + "     TEXT,"
            + KEY_MAKE_BOOK_SENTENCE_DISPLAY_CN + "     TEXT,"
            + KEY_MAKE_BOOK_SENTENCE_DISPLAY_EN_URL + "     VARCHAR (255),"
            + KEY_MAKE_BOOK_SENTENCE_DISPLAY_CN_URL + "     VARCHAR (255),"
            + KEY_MAKE_BOOK_SENTENCE_CREATE_AT + "     datetime,"
            + KEY_MAKE_BOOK_SENTENCE_UPDATE_AT + "     datetime,"
            + "PRIMARY KEY (" + KEY_MAKE_BOOK_SENTENCE_BOOK_ID + "," + KEY_MAKE_BOOK_SENTENCE_PAGE_ID + "," + KEY_MAKE_BOOK_SENTENCE_SENTENCE_ID + ")"
            + ");";

    /**
     * Private, so instances come only from getInstance; the helper created here supplies the
     * database for every data method.
     */
    private MakeBookDBHelper(Context context) {
        mContext = context;
        mDbHelper = new BooksDBOpenHelper.DatabaseHelper(context);
    }

    /**
     * Stores the application context rather than the one passed in, so no Activity is retained;
     * any context passed on a later call is ignored. The method-level lock already serializes
     * creation, so the inner block adds no extra exclusion.
     */
    public static synchronized MakeBookDBHelper getInstance(Context context) {
        if (_instance == null) {
            synchronized (BooksDBOpenHelper.class) {
                if (_instance == null) {
                    _instance = new MakeBookDBHelper(context.getApplicationContext());
                }
            }
        }
        return _instance;
    }

    /**
     * Both accessors forward to mDbHelper; the caller keeps the result in db, and close() closes
     * it at the end of that same call.
     */
    private synchronized SQLiteDatabase getReadableDatabase() {
        return mDbHelper.getReadableDatabase();
    }

    private synchronized SQLiteDatabase getWritableDatabase() {
        return mDbHelper.getWritableDatabase();
    }

    /**
     * Looks the column up by name, so the mapping does not depend on column order. Returns an
     * empty string for a null cursor, an empty name or an unknown column. A SQL NULL comes back
     * from getString as null, so callers test with TextUtils.isEmpty, which treats null and empty
     * alike.
     */
    private String getStringColumn(Cursor cursor, String columnName) {
        if (null != cursor && null != columnName && !columnName.isEmpty()) {
            int index = cursor.getColumnIndex(columnName);
            if (index != -1) {
                return cursor.getString(index);
            }
        }
        return "";
    }

    /**
     * Same lookup as getStringColumn for ints; a missing column yields 0, which cannot be told
     * apart from a stored 0.
     */
    private int getIntColumn(Cursor cursor, String columnName) {
        if (null != cursor && null != columnName && !columnName.isEmpty()) {
            int index = cursor.getColumnIndex(columnName);
            if (index != -1) {
                return cursor.getInt(index);
            }
        }
        return 0;
    }

    /**
     * Long version of the lookup, used for sentenceId; returns 0 when the column is absent.
     */
    private long getLongColumn(Cursor cursor, String columnName) {
        if (null != cursor && null != columnName && !columnName.isEmpty()) {
            int index = cursor.getColumnIndex(columnName);
            if (index != -1) {
                return cursor.getLong(index);
            }
        }
        return 0;
    }

    /**
     * Releases the shared cursor and database after each data method; the null and isClosed/isOpen
     * checks let it run even when the query never started or the handle is already closed.
     */
    private synchronized void close() {
        if ((null != cursor) && (!cursor.isClosed())) {
            cursor.close();
        }
        if ((null != db) && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Closes the local cursors of importDB and copyTableData, tolerating null; a cursor already
     * closed inside the try block is skipped.
     */
    private static void closeCursor(Cursor c) {
        if ((null != c) && (!c.isClosed())) {
            c.close();
        }
    }

    /**
     * Counterpart of closeCursor for the two connections that importDB and copyTableData open
     * themselves.
     */
    private static void closeDatabase(SQLiteDatabase d) {
        if ((null != d) && d.isOpen()) {
            d.close();
        }
    }

    /**
     * Returns the matching book, or null when there is no row or the query throws. A model is
     * built for every matching row, and with createAt desc ordering the first element is the
     * newest. The bookId set on the model is the argument, not the column value.
     */
    public synchronized MakeBookModel queryMakeBook(String bookId) {
        List<MakeBookModel> books = new ArrayList<>();
        //检查数据库是否可用
        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                //只需读取第一个元素
                cursor = db.query(TABLE_NAME_MAKE_BOOK, null, "bookId =? ", new String[]{bookId}, null, null, "createAt desc", null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String bookName = getStringColumn(cursor, KEY_MAKE_BOOK_NANE);
                            String subject = getStringColumn(cursor, KEY_MAKE_BOOK_SUBJECT);
                            int bookType = getIntColumn(cursor, KEY_MAKE_BOOK_TYPE);
                            int landscapeInt = getIntColumn(cursor, KEY_MAKE_BOOK_LANDSCAPE);
                            // A boolean written through ContentValues reaches SQLite as 1 or 0, so
                            // only 1 reads back as true; NULL or a missing column gives 0 and
                            // therefore false.
                            boolean landscape = landscapeInt == 1;
                            String thumb = getStringColumn(cursor, KEY_MAKE_BOOK_THUMB);
                            int status = getIntColumn(cursor, KEY_MAKE_BOOK_STATUS);
                            String createAt = getStringColumn(cursor, KEY_MAKE_BOOK_CREATE_AT);

                            MakeBookModel book = new MakeBookModel();
                            book.setBookId(bookId);
                            book.setBookName(bookName);
                            book.setBookType(bookType);
                            book.setLandscape(landscape);
                            book.setSubject(subject);
                            book.setThumb(thumb);
                            book.setStatus(status);
                            book.setCreateAt(createAt);

                            books.add(book);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                // Errors are printed and swallowed, which leaves books empty so the method returns
                // null.
                e.printStackTrace();
            } finally {
                //释放资源
                close();
            }
        }
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * Returns every book whose status is one of the given codes, in whatever order SQLite yields
     * them; no match or any failure gives an empty list, never null.
     */
    public synchronized List<MakeBookModel> queryMakeBook(int[] status) {
        List<MakeBookModel> books = new ArrayList<>();
        //检查数据库是否可用
        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                // The codes are written directly into the SQL text instead of being bound; as ints
                // they contain only digits and a sign. Example: {1, 3} builds status IN (1, 3), an
                // empty array builds status IN (), and a null array throws inside the try and ends
                // as an empty list.
                StringBuilder selection = new StringBuilder();
                selection.append(KEY_MAKE_BOOK_STATUS).append(" IN (");
                for (int i = 0; i < status.length; i++) {
                    selection.append(status[i]);
                    if (i < status.length - 1) {
                        selection.append(", ");
                    }
                }
                selection.append(")");

                // Selection arguments can be null because the clause built above has no
                // placeholders.
                cursor = db.query(TABLE_NAME_MAKE_BOOK, null, selection.toString(), null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String bookId = getStringColumn(cursor, KEY_MAKE_BOOK_ID);
                            String subject = getStringColumn(cursor, KEY_MAKE_BOOK_SUBJECT);
                            String bookName = getStringColumn(cursor, KEY_MAKE_BOOK_NANE);
                            int bookType = getIntColumn(cursor, KEY_MAKE_BOOK_TYPE);
                            int landscapeInt = getIntColumn(cursor, KEY_MAKE_BOOK_LANDSCAPE);
                            boolean landscape = landscapeInt == 1;
                            String thumb = getStringColumn(cursor, KEY_MAKE_BOOK_THUMB);
                            int bookStatus = getIntColumn(cursor, KEY_MAKE_BOOK_STATUS);
                            String createAt = getStringColumn(cursor, KEY_MAKE_BOOK_CREATE_AT);

                            MakeBookModel book = new MakeBookModel();
                            book.setBookId(bookId);
                            book.setBookName(bookName);
                            book.setBookType(bookType);
                            book.setLandscape(landscape);
                            book.setSubject(subject);
                            book.setThumb(thumb);
                            book.setStatus(bookStatus);
                            book.setCreateAt(createAt);

                            books.add(book);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //释放资源
                close();
            }
        }
        return books;
    }

    /**
     * An empty unitId takes the branch that selects every lesson of the book.
     */
    public synchronized List<Lesson> queryMakeBookLesson(String bookId) {
        return queryMakeBookLesson(bookId, "");
    }

    /**
     * Returns the lessons of a book, optionally limited to one unit, ordered by lessonId; no match
     * or a failure gives an empty list.
     */
    public synchronized List<Lesson> queryMakeBookLesson(String bookId, String unitId) {
        List<Lesson> lessons = new ArrayList<>();
        //检查数据库是否可用
        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                if (!TextUtils.isEmpty(unitId)) {
                    // String.valueOf turns a null id into the text null rather than a null
                    // argument. With the declared VARCHAR column, lessonId sorts as text, so 10
                    // comes before 2.
                    cursor = db.query(TABLE_MAKE_BOOK_LESSON, null, "bookId =? and unitId =? ", new String[]{String.valueOf(bookId), String.valueOf(unitId)}, null, null, "lessonId asc", null);
                } else {
                    cursor = db.query(TABLE_MAKE_BOOK_LESSON, null, "bookId =? ", new String[]{String.valueOf(bookId)}, null, null, "lessonId asc", null);
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String lessonUnitId = getStringColumn(cursor, KEY_MAKE_BOOK_LESSON_UNIT_ID);
                            String unitName = getStringColumn(cursor, KEY_MAKE_BOOK_LESSON_UNIT_NAME);
                            String lessonId = getStringColumn(cursor, KEY_MAKE_BOOK_LESSON_LESSON_ID);
                            String lessonName = getStringColumn(cursor, KEY_MAKE_BOOK_LESSON_LESSON_NAME);
                            int beginPage = getIntColumn(cursor, KEY_MAKE_BOOK_LESSON_BEGIN_PAGE);
                            String createAt = getStringColumn(cursor, KEY_MAKE_BOOK_LESSON_CREATE_AT);
                            String updateAt = getStringColumn(cursor, KEY_MAKE_BOOK_LESSON_UPDATE_AT);

                            Lesson lesson = new Lesson();
                            lesson.setBookId(bookId);
                            // Setters run only for non-empty values, so a NULL or empty column
                            // leaves the Lesson bean with its own default.
                            if (!TextUtils.isEmpty(lessonUnitId)) {
                                lesson.setUnitId(lessonUnitId);
                            }
                            if (!TextUtils.isEmpty(unitName)) {
                                lesson.setUnitName(unitName);
                            }
                            if (!TextUtils.isEmpty(lessonId)) {
                                lesson.setLessonId(lessonId);
                            }
                            if (!TextUtils.isEmpty(lessonName)) {
                                lesson.setLessonName(lessonName);
                            }
                            // A NULL or missing column reads as 0 and passes this check, so only
                            // negative values actually stored are skipped.
                            if (beginPage >= 0) {
                                lesson.setBeginPage(beginPage);
                            }
                            if (!TextUtils.isEmpty(createAt)) {
                                lesson.setCreateAt(createAt);
                            }
                            if (!TextUtils.isEmpty(updateAt)) {
                                lesson.setUpdateAt(updateAt);
                            }

                            lessons.add(lesson);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //释放资源
                close();
            }
        }
        return lessons;
    }

    /**
     * An empty lessonId takes the branch that selects every page of the book.
     */
    public synchronized List<Page> queryMakeBookPage(String bookId) {
        return queryMakeBookPage(bookId, "");
    }

    /**
     * Returns the pages of a book, optionally one lesson only, ordered by pageNo ascending so the
     * list follows page order; no match or a failure gives an empty list.
     */
    public synchronized List<Page> queryMakeBookPage(String bookId, String lessonId) {
        List<Page> pages = new ArrayList<>();
        //检查数据库是否可用
        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                if (!TextUtils.isEmpty(lessonId)) {
                    cursor = db.query(TABLE_MAKE_BOOK_PAGE, null, "bookId =? and lessonId =? ", new String[]{bookId, lessonId}, null, null, "pageNo asc", null);
                } else {
                    cursor = db.query(TABLE_MAKE_BOOK_PAGE, null, "bookId =? ", new String[]{bookId}, null, null, "pageNo asc", null);
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String pageLessonId = getStringColumn(cursor, KEY_MAKE_BOOK_PAGE_LESSON_ID);
                            String pageId = getStringColumn(cursor, KEY_MAKE_BOOK_PAGE_PAGE_ID);
                            // width and height read back as 0 when NULL, which is also what
                            // remains when insert skips a size of 0 or less.
                            int free = getIntColumn(cursor, KEY_MAKE_BOOK_PAGE_FREE);
                            int pageNo = getIntColumn(cursor, KEY_MAKE_BOOK_PAGE_PAGE_NO);
                            int includeSentenceCount = getIntColumn(cursor, KEY_MAKE_BOOK_PAGE_SENTENCE_COUNT);
                            int width = getIntColumn(cursor, KEY_MAKE_BOOK_PAGE_WIDTH);
                            int height = getIntColumn(cursor, KEY_MAKE_BOOK_PAGE_HEIGHT);
                            String createAt = getStringColumn(cursor, KEY_MAKE_BOOK_PAGE_CREATE_AT);
                            String updateAt = getStringColumn(cursor, KEY_MAKE_BOOK_PAGE_UPDATE_AT);

                            Page page = new Page();
                            page.setBookId(bookId);
                            page.setLessonId(pageLessonId);
                            page.setPageId(pageId);
                            // free is true only for a stored 1; both page insert methods always
                            // write 1.
                            page.setFree(free == 1);
                            page.setPageNo(pageNo);
                            page.setIncludeSentenceCount(includeSentenceCount);
                            page.setWidth(width);
                            page.setHeight(height);
                            if (!TextUtils.isEmpty(createAt)) {
                                page.setCreateAt(createAt);
                            }
                            if (!TextUtils.isEmpty(updateAt)) {
                                page.setUpdateAt(updateAt);
                            }

                            pages.add(page);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //释放资源
                close();
            }
        }
        return pages;
    }

    /**
     * -1 disables the sentence filter, so every sentence of the page is returned.
     */
    public synchronized List<Sentence> queryMakeBookSentence(String bookId, String pageId) {
        return queryMakeBookSentence(bookId, pageId, -1);
    }

    /**
     * A sentenceId above 0 narrows the query to that one sentence; 0 or a negative returns the
     * whole page. Both queries order by sentenceId.
     */
    public synchronized List<Sentence> queryMakeBookSentence(String bookId, String pageId, long sentenceId) {
        List<Sentence> sentences = new ArrayList<>();
        //检查数据库是否可用
        db = getReadableDatabase();
        if (db.isOpen()) {
            try {
                if (sentenceId > 0) {
                    // The id is bound as text; against the declared INTEGER column SQLite applies
                    // numeric affinity, so "5" matches the stored 5.
                    cursor = db.query(TABLE_MAKE_BOOK_SENTENCE, null, "bookId =? and pageId =? and sentenceId =? ", new String[]{bookId, pageId, String.valueOf(sentenceId)}, null, null, "sentenceId asc", null);
                } else {
                    cursor = db.query(TABLE_MAKE_BOOK_SENTENCE, null, "bookId =? and pageId =? ", new String[]{bookId, pageId}, null, null, "sentenceId asc", null);
                }

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            long storedSentenceId = getLongColumn(cursor, KEY_MAKE_BOOK_SENTENCE_SENTENCE_ID);
                            int pageNo = getIntColumn(cursor, KEY_MAKE_BOOK_SENTENCE_PAGE_NO);
                            String sentencePageId = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_PAGE_ID);
                            String startX = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_START_X);
                            String startY = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_START_Y);
                            String endX = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_END_X);
                            String endY = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_END_Y);
                            String displayEN = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_DISPLAY_EN);
                            String displayCN = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_DISPLAY_CN);
                            String displayEnUrl = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_DISPLAY_EN_URL);
                            String displayCnUrl = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_DISPLAY_CN_URL);
                            String createAt = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_CREATE_AT);
                            String updateAt = getStringColumn(cursor, KEY_MAKE_BOOK_SENTENCE_UPDATE_AT);

                            Sentence sentence = new Sentence();
                            // bookId comes from the argument, while pageId, pageNo and sentenceId
                            // come from the row.
                            sentence.setBookId(bookId);
                            sentence.setPageId(sentencePageId);
                            sentence.setPageNo(pageNo);
                            sentence.setSentenceId(storedSentenceId);
                            if (pageNo >= 0) {
                                sentence.setPageNo(pageNo);
                            }
                            if (!TextUtils.isEmpty(startX)) {
                                sentence.setStartX(startX);
                            }
                            if (!TextUtils.isEmpty(startY)) {
                                sentence.setStartY(startY);
                            }
                            if (!TextUtils.isEmpty(endX)) {
                                sentence.setEndX(endX);
                            }
                            if (!TextUtils.isEmpty(endY)) {
                                sentence.setEndY(endY);
                            }
                            if (!TextUtils.isEmpty(displayEN)) {
                                sentence.setDisplayEN(displayEN);
                            }
                            if (!TextUtils.isEmpty(displayCN)) {
                                sentence.setDisplayCN(displayCN);
                            }
                            if (!TextUtils.isEmpty(displayEnUrl)) {
                                sentence.setDisplayEnUrl(displayEnUrl);
                            }
                            if (!TextUtils.isEmpty(displayCnUrl)) {
                                sentence.setDisplayCnUrl(displayCnUrl);
                            }
                            if (!TextUtils.isEmpty(createAt)) {
                                sentence.setCreateAt(createAt);
                            }
                            if (!TextUtils.isEmpty(updateAt)) {
                                sentence.setUpdateAt(updateAt);
                            }

                            sentences.add(sentence);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //释放资源
                close();
            }
        }
        return sentences;
    }

    /**
     * Sets status for one book. bookId is also written, but with the same value the WHERE clause
     * matches, so the key stays the same. Failures are printed and ignored, and the caller gets no
     * row count.
     */
    public synchronized void updateMakeBookStatus(String bookId, int status) {
        //检查数据库是否可用
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                ContentValues updateValues = new ContentValues();
                updateValues.put(KEY_MAKE_BOOK_ID, bookId);
                updateValues.put(KEY_MAKE_BOOK_STATUS, status);
                db.update(TABLE_NAME_MAKE_BOOK, updateValues, KEY_MAKE_BOOK_ID + "=? ", new String[]{bookId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //释放资源
                close();
            }
        }
    }

    /**
     * Writes a book with replace, so an existing row with the same bookId is deleted and inserted
     * again. Columns left out (empty strings, bookType of 0 or less) then take their defaults
     * instead of keeping old values. Returns the row id from replace (-1 if the write was
     * rejected), or 0 when an exception is thrown.
     */
    public synchronized int insertMakeBook(MakeBookModel book) {
        int num = 0;
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                // bookId is put unconditionally, even when null, because replace matches on it.
                values.put(KEY_MAKE_BOOK_ID, book.getBookId());
                String bookName = book.getBookName();
                if (!TextUtils.isEmpty(bookName)) {
                    values.put(KEY_MAKE_BOOK_NANE, bookName);
                }
                String subject = book.getSubject();
                if (!TextUtils.isEmpty(subject)) {
                    values.put(KEY_MAKE_BOOK_SUBJECT, subject);
                }
                int bookType = book.getBookType();
                if (bookType > 0) {
                    values.put(KEY_MAKE_BOOK_TYPE, bookType);
                }
                // Stored as 1 or 0, which matches the == 1 test in both queryMakeBook overloads.
                values.put(KEY_MAKE_BOOK_LANDSCAPE, book.isLandscape());
                String thumb = book.getThumb();
                if (!TextUtils.isEmpty(thumb)) {
                    values.put(KEY_MAKE_BOOK_THUMB, thumb);
                }
                int status = book.getStatus();
                // Unlike bookType, status is written even when it is 0 or negative.
                values.put(KEY_MAKE_BOOK_STATUS, status);
                String createAt = book.getCreateAt();
                if (!TextUtils.isEmpty(createAt)) {
                    values.put(KEY_MAKE_BOOK_CREATE_AT, createAt);
                }
                String updateAt = book.getUpdateAt();
                if (!TextUtils.isEmpty(updateAt)) {
                    values.put(KEY_MAKE_BOOK_UPDATE_AT, updateAt);
                }
                // The cast keeps the low 32 bits of the long row id.
                num = (int) db.replace(TABLE_NAME_MAKE_BOOK, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //释放资源
                close();
            }
        }
        return num;
    }

    /**
     * Upserts one lesson keyed on bookId, unitId and lessonId, putting the key columns even when
     * null. Returns the row id from replace, -1 for a rejected write, or 0 after an exception.
     */
    public synchronized int insertMakeBookLesson(Lesson lesson) {
        int num = 0;
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_MAKE_BOOK_LESSON_BOOK_ID, lesson.getBookId());
                values.put(KEY_MAKE_BOOK_LESSON_UNIT_ID, lesson.getUnitId());
                values.put(KEY_MAKE_BOOK_LESSON_LESSON_ID, lesson.getLessonId());
                String unitName = lesson.getUnitName();
                if (!TextUtils.isEmpty(unitName)) {
                    values.put(KEY_MAKE_BOOK_LESSON_UNIT_NAME, unitName);
                }
                String lessonName = lesson.getLessonName();
                if (!TextUtils.isEmpty(lessonName)) {
                    values.put(KEY_MAKE_BOOK_LESSON_LESSON_NAME, lessonName);
                }
                int beginPage = lesson.getBeginPage();
                // 0 is written; only a negative beginPage is left out, which leaves the column
                // NULL.
                if (beginPage >= 0) {
                    values.put(KEY_MAKE_BOOK_LESSON_BEGIN_PAGE, beginPage);
                }
                String createAt = lesson.getCreateAt();
                if (!TextUtils.isEmpty(createAt)) {
                    values.put(KEY_MAKE_BOOK_LESSON_CREATE_AT, createAt);
                }
                String updateAt = lesson.getUpdateAt();
                if (!TextUtils.isEmpty(updateAt)) {
                    values.put(KEY_MAKE_BOOK_LESSON_UPDATE_AT, updateAt);
                }
                num = (int) db.replace(TABLE_MAKE_BOOK_LESSON, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //释放资源
                close();
            }
        }
        return num;
    }

    /**
     * Writes all lessons through one handle but with no transaction, so each replace commits on
     * its own.
     */
    public synchronized int insertMakeBookLesson(List<Lesson> lessons) {
        int num = 0;
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                for (Lesson lesson : lessons) {
                    ContentValues values = new ContentValues();
                    values.put(KEY_MAKE_BOOK_LESSON_BOOK_ID, lesson.getBookId());
                    values.put(KEY_MAKE_BOOK_LESSON_UNIT_ID, lesson.getUnitId());
                    values.put(KEY_MAKE_BOOK_LESSON_LESSON_ID, lesson.getLessonId());
                    String unitName = lesson.getUnitName();
                    if (!TextUtils.isEmpty(unitName)) {
                        values.put(KEY_MAKE_BOOK_LESSON_UNIT_NAME, unitName);
                    }
                    String lessonName = lesson.getLessonName();
                    if (!TextUtils.isEmpty(lessonName)) {
                        values.put(KEY_MAKE_BOOK_LESSON_LESSON_NAME, lessonName);
                    }
                    int beginPage = lesson.getBeginPage();
                    if (beginPage >= 0) {
                        values.put(KEY_MAKE_BOOK_LESSON_BEGIN_PAGE, beginPage);
                    }
                    String createAt = lesson.getCreateAt();
                    if (!TextUtils.isEmpty(createAt)) {
                        values.put(KEY_MAKE_BOOK_LESSON_CREATE_AT, createAt);
                    }
                    String updateAt = lesson.getUpdateAt();
                    if (!TextUtils.isEmpty(updateAt)) {
                        values.put(KEY_MAKE_BOOK_LESSON_UPDATE_AT, updateAt);
                    }
                    // num adds up the values replace returns, which are row ids (or -1); rows with
                    // ids 7 and 8 make it 15, not 2.
                    num = num + (int) db.replace(TABLE_MAKE_BOOK_LESSON, null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Lessons written before the exception stay in the table even though 0 is
                // returned.
                num = 0;
            } finally {
                //释放资源
                close();
            }
        }
        return num;
    }

    /**
     * Upserts one page keyed on bookId, lessonId and pageId; pageNo 0 is written and only
     * negatives are left out.
     */
    public synchronized int insertMakeBookPage(Page page) {
        int num = 0;
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_MAKE_BOOK_PAGE_BOOK_ID, page.getBookId());
                values.put(KEY_MAKE_BOOK_PAGE_LESSON_ID, page.getLessonId());
                values.put(KEY_MAKE_BOOK_PAGE_PAGE_ID, page.getPageId());
                int pageNo = page.getPageNo();
                if (pageNo >= 0) {
                    values.put(KEY_MAKE_BOOK_PAGE_PAGE_NO, pageNo);
                }
                // Every page written here is marked free without reading the Page; the string 1
                // becomes the integer 1 under the column's INTEGER affinity.
                values.put(KEY_MAKE_BOOK_PAGE_FREE, "1");
                int includeSentenceCount = page.getIncludeSentenceCount();
                // A count of 0 or less is left out, so the declared default of 0 applies.
                if (includeSentenceCount > 0) {
                    values.put(KEY_MAKE_BOOK_PAGE_SENTENCE_COUNT, includeSentenceCount);
                }
                int width = page.getWidth();
                if (width > 0) {
                    values.put(KEY_MAKE_BOOK_PAGE_WIDTH, width);
                }
                int height = page.getHeight();
                if (height > 0) {
                    values.put(KEY_MAKE_BOOK_PAGE_HEIGHT, height);
                }
                String createAt = page.getCreateAt();
                if (!TextUtils.isEmpty(createAt)) {
                    values.put(KEY_MAKE_BOOK_PAGE_CREATE_AT, createAt);
                }
                String updateAt = page.getUpdateAt();
                if (!TextUtils.isEmpty(updateAt)) {
                    values.put(KEY_MAKE_BOOK_PAGE_UPDATE_AT, updateAt);
                }
                num = (int) db.replace(TABLE_MAKE_BOOK_PAGE, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //释放资源
                close();
            }
        }
        return num;
    }

    /**
     * Batch form of insertMakeBookPage with the same column rules; each replace commits on its
     * own.
     */
    public synchronized int insertMakeBookPage(List<Page> pages) {
        int num = 0;
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                for (Page page : pages) {
                    ContentValues values = new ContentValues();
                    values.put(KEY_MAKE_BOOK_PAGE_BOOK_ID, page.getBookId());
                    values.put(KEY_MAKE_BOOK_PAGE_LESSON_ID, page.getLessonId());
                    values.put(KEY_MAKE_BOOK_PAGE_PAGE_ID, page.getPageId());
                    int pageNo = page.getPageNo();
                    if (pageNo >= 0) {
                        values.put(KEY_MAKE_BOOK_PAGE_PAGE_NO, pageNo);
                    }
                    values.put(KEY_MAKE_BOOK_PAGE_FREE, "1");
                    int includeSentenceCount = page.getIncludeSentenceCount();
                    if (includeSentenceCount > 0) {
                        values.put(KEY_MAKE_BOOK_PAGE_SENTENCE_COUNT, includeSentenceCount);
                    }
                    int width = page.getWidth();
                    if (width > 0) {
                        values.put(KEY_MAKE_BOOK_PAGE_WIDTH, width);
                    }
                    int height = page.getHeight();
                    if (height > 0) {
                        values.put(KEY_MAKE_BOOK_PAGE_HEIGHT, height);
                    }
                    String createAt = page.getCreateAt();
                    if (!TextUtils.isEmpty(createAt)) {
                        values.put(KEY_MAKE_BOOK_PAGE_CREATE_AT, createAt);
                    }
                    String updateAt = page.getUpdateAt();
                    if (!TextUtils.isEmpty(updateAt)) {
                        values.put(KEY_MAKE_BOOK_PAGE_UPDATE_AT, updateAt);
                    }
                    // The row id from replace is not checked; num counts loop passes, so 3 pages
                    // give 3 even if one write was rejected.
                    db.replace(TABLE_MAKE_BOOK_PAGE, null, values);
                    num += 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Pages written before the exception remain although 0 is returned.
                num = 0;
            } finally {
                //释放资源
                close();
            }
        }
        return num;
    }

    /**
     * Upserts sentences keyed on bookId, pageId and sentenceId, one autocommitted statement each.
     * Returns the sum of the row ids from replace, or 0 after an exception, with earlier rows
     * kept.
     */
    public synchronized int insertMakeBookSentence(List<Sentence> sentences) {
        int num = 0;
        db = getWritableDatabase();
        if (db.isOpen()) {
            try {
                for (Sentence sentence : sentences) {
                    ContentValues values = new ContentValues();
                    values.put(KEY_MAKE_BOOK_SENTENCE_BOOK_ID, sentence.getBookId());
                    values.put(KEY_MAKE_BOOK_SENTENCE_PAGE_NO, sentence.getPageNo());
                    // pageId first takes the page number, and a non-empty page id from the
                    // sentence overwrites it below; pageNo 3 with an empty pageId is stored under
                    // pageId 3.
                    values.put(KEY_MAKE_BOOK_SENTENCE_PAGE_ID, sentence.getPageNo());
                    values.put(KEY_MAKE_BOOK_SENTENCE_SENTENCE_ID, sentence.getSentenceId());
                    int pageNo = sentence.getPageNo();
                    if (pageNo >= 0) {
                        values.put(KEY_MAKE_BOOK_SENTENCE_PAGE_NO, pageNo);
                    }
                    String pageId = sentence.getPageId();
                    if (!TextUtils.isEmpty(pageId)) {
                        values.put(KEY_MAKE_BOOK_SENTENCE_PAGE_ID, pageId);
                    }
                    String startX = sentence.getStartX();
                    if (!TextUtils.isEmpty(startX)) {
                        values.put(KEY_MAKE_BOOK_SENTENCE_START_X, startX);
                    }
                    String startY = sentence.getStartY();
                    if (!TextUtils.isEmpty(startY)) {
                        values.put(KEY_MAKE_BOOK_SENTENCE_START_Y, startY);
                    }
                    String endX = sentence.getEndX();
                    if (!TextUtils.isEmpty(endX)) {
                        values.put(KEY_MAKE_BOOK_SENTENCE_END_X, endX);
                    }
                    String endY = sentence.getEndY();
                    if (!TextUtils.isEmpty(endY)) {
                        values.put(KEY_MAKE_BOOK_SENTENCE_END_Y, endY);
                    }
                    String displayEN = sentence.getDisplayEN();
                    if (!TextUtils.isEmpty(displayEN)) {
                        values.put(KEY_MAKE_BOOK_SENTENCE_DISPLAY_EN, displayEN);
                    }
                    String displayCN = sentence.getDisplayCN();
                    if (!TextUtils.isEmpty(displayCN)) {
                        values.put(KEY_MAKE_BOOK_SENTENCE_DISPLAY_CN, displayCN);
                    }
                    String displayEnUrl = sentence.getDisplayEnUrl();
                    if (!TextUtils.isEmpty(displayEnUrl)) {
                        values.put(KEY_MAKE_BOOK_SENTENCE_DISPLAY_EN_URL, displayEnUrl);
                    }
                    String displayCnUrl = sentence.getDisplayCnUrl();
                    if (!TextUtils.isEmpty(displayCnUrl)) {
                        values.put(KEY_MAKE_BOOK_SENTENCE_DISPLAY_CN_URL, displayCnUrl);
                    }
                    String createAt = sentence.getCreateAt();
                    if (!TextUtils.isEmpty(createAt)) {
                        values.put(KEY_MAKE_BOOK_SENTENCE_CREATE_AT, createAt);
                    }
                    String updateAt = sentence.getUpdateAt();
                    if (!TextUtils.isEmpty(updateAt)) {
                        values.put(KEY_MAKE_BOOK_SENTENCE_UPDATE_AT, updateAt);
                    }
                    num += (int) db.replace(TABLE_MAKE_BOOK_SENTENCE, null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
                num = 0;
            } finally {
                //释放资源
                close();
            }
        }
        return num;
    }

    /**
     * Deletes lessons of a book, narrowing by unitId and/or lessonId when they are non-empty; the
     * four branches cover every combination, so with both empty every lesson of the book is
     * removed. Returns the number of rows deleted, or 0 after an exception.
     */
    public int deleteMakeBookLesson(String bookId, String unitId, String lessonId) {
        int num = 0;
        db = getWritableDatabase();
        try {
            if (!TextUtils.isEmpty(unitId) && !TextUtils.isEmpty(lessonId)) {
                num = db.delete(TABLE_MAKE_BOOK_LESSON, "bookId = ? and unitId = ? and lessonId = ? ", new String[]{bookId, unitId, lessonId});
            } else if (!TextUtils.isEmpty(unitId) && TextUtils.isEmpty(lessonId)) {
                num = db.delete(TABLE_MAKE_BOOK_LESSON, "bookId = ? and unitId = ? ", new String[]{bookId, unitId});
            } else if (TextUtils.isEmpty(unitId) && !TextUtils.isEmpty(lessonId)) {
                num = db.delete(TABLE_MAKE_BOOK_LESSON, "bookId = ? and lessonId = ? ", new String[]{bookId, lessonId});
            } else if (TextUtils.isEmpty(unitId) && TextUtils.isEmpty(lessonId)) {
                num = db.delete(TABLE_MAKE_BOOK_LESSON, "bookId = ? ", new String[]{bookId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //释放资源
            close();
        }
        return num;
    }

    /**
     * Deletes every lesson of one unit, because the lessonId filter is empty.
     */
    public int deleteMakeBookLesson(String bookId, String unitId) {
        return deleteMakeBookLesson(bookId, unitId, "");
    }

    /**
     * Deletes pages, but only when bookId is non-empty. Example: (b, "", "p1") matches no branch
     * and returns 0, because a page id alone is not used as a filter here.
     */
    public int deleteMakeBookPage(String bookId, String lessonId, String pageId) {
        int num = 0;
        db = getWritableDatabase();
        try {
            if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(lessonId) && !TextUtils.isEmpty(pageId)) {
                num = db.delete(TABLE_MAKE_BOOK_PAGE, "bookId = ? and lessonId = ? and pageId = ? ", new String[]{bookId, lessonId, pageId});
            } else if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(lessonId) && TextUtils.isEmpty(pageId)) {
                num = db.delete(TABLE_MAKE_BOOK_PAGE, "bookId = ? and lessonId = ? ", new String[]{bookId, lessonId});
            }
            // A separate if, but its condition excludes both branches above, so at most one delete
            // runs.
            if (!TextUtils.isEmpty(bookId) && TextUtils.isEmpty(lessonId) && TextUtils.isEmpty(pageId)) {
                num = db.delete(TABLE_MAKE_BOOK_PAGE, "bookId = ? ", new String[]{bookId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //释放资源
            close();
        }
        return num;
    }

    public int deleteMakeBookPage(String bookId, String lessonId) {
        return deleteMakeBookPage(bookId, lessonId, "");
    }

    /**
     * -1 disables the sentence filter, so every sentence on the page is deleted.
     */
    public int deleteMakeBookSentence(String bookId, String pageId) {
        return deleteMakeBookSentence(bookId, pageId, -1);
    }

    /**
     * An empty pageId means the sentence id alone, within the book, selects the rows.
     */
    public int deleteMakeBookSentence(String bookId, long sentenceId) {
        return deleteMakeBookSentence(bookId, "", sentenceId);
    }

    /**
     * A sentenceId above 0 takes precedence over pageId: (b, "p1", 5) deletes sentence 5 of book b
     * on every page, not only on p1. With no sentence id, an empty pageId deletes all of the
     * book's sentences.
     */
    public int deleteMakeBookSentence(String bookId, String pageId, long sentenceId) {
        int num = 0;
        db = getWritableDatabase();
        try {
            if (sentenceId > 0) {
                num = db.delete(TABLE_MAKE_BOOK_SENTENCE, "bookId = ? and sentenceId = ? ", new String[]{bookId, String.valueOf(sentenceId)});
            } else if (!TextUtils.isEmpty(pageId)) {
                num = db.delete(TABLE_MAKE_BOOK_SENTENCE, "bookId = ? and pageId = ? ", new String[]{bookId, pageId});
            } else {
                num = db.delete(TABLE_MAKE_BOOK_SENTENCE, "bookId = ? ", new String[]{bookId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //释放资源
            close();
        }
        return num;
    }

    /**
     * Both filters empty, so every lesson of the book is deleted.
     */
    public int deleteMakeBookLesson(String bookId) {
        return deleteMakeBookLesson(bookId, "", "");
    }

    /**
     * Empty unitId, so the lesson is matched by bookId and lessonId in any unit.
     */
    public int deleteMakeBookLesson2(String bookId, String lessonId) {
        return deleteMakeBookLesson(bookId, "", lessonId);
    }

    /**
     * Deletes every page of the book.
     */
    public int deleteMakeBookPage(String bookId) {
        return deleteMakeBookPage(bookId, "", "");
    }

    /**
     * No page and no sentence filter, so every sentence of the book is deleted.
     */
    public int deleteMakeBookSentence(String bookId) {
        return deleteMakeBookSentence(bookId, "", -1);
    }

    /**
     * Removes a book and its lessons, pages and sentences in four separate statements with no
     * transaction; an exception stops at the failing table and leaves the later tables untouched.
     */
    public void deleteMakeBook(String bookId) {
        db = getWritableDatabase();
        try {
            db.delete(TABLE_NAME_MAKE_BOOK, "bookId = ? ", new String[]{bookId});
            db.delete(TABLE_MAKE_BOOK_LESSON, "bookId = ? ", new String[]{bookId});
            db.delete(TABLE_MAKE_BOOK_PAGE, "bookId = ? ", new String[]{bookId});
            db.delete(TABLE_MAKE_BOOK_SENTENCE, "bookId = ? ", new String[]{bookId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //释放资源
            close();
        }
    }

    /**
     * Copies every row of the four make-book tables from the SQLite file at filePath into
     * alvimex.db. The source file is opened read-only. Returns the book id found in it.
     */
    public String importDB(File filePath) {
        SQLiteDatabase makeBookDb = null;
        SQLiteDatabase alviMexDb = null;
        Cursor makeBookCursor = null;
        Cursor makeBookLessonCursor = null;
        Cursor makeBookPageCursor = null;
        Cursor makeBookSentenceCursor = null;
        try {
            String desPath = mContext.getApplicationContext().getDatabasePath(SOURCE_DATABASE_NAME).getAbsolutePath();
            makeBookDb = SQLiteDatabase.openDatabase(filePath.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            // Rows go straight into alvimex.db in the app's database directory, through a
            // connection opened here rather than through mDbHelper.
            alviMexDb = SQLiteDatabase.openOrCreateDatabase(desPath, null);
            // Stays empty if the source has no book row; with several book rows the last one read
            // wins.
            String bookId = "";

            //t_make_book
            makeBookCursor = makeBookDb.query("t_make_book", null, null, null, null, null, null, null);
            ContentValues values;
            while (makeBookCursor.moveToNext()) {
                values = new ContentValues();
                for (int i = 0; i < makeBookCursor.getColumnCount(); i++) {
                    String key = makeBookCursor.getColumnName(i);
                    // Every value is read as text, and the affinity of the destination column
                    // decides the stored type, so digits-only text in an INTEGER column is stored
                    // as a number.
                    String value = makeBookCursor.getString(makeBookCursor.getColumnIndex(key));
                    if (key.equals("bookId")) {
                        bookId = value;
                    }
                    values.put(key, value);
                }
                // insert, not replace: a row whose primary key already exists is rejected, insert
                // returns -1 without throwing, and copying continues with the next row.
                alviMexDb.insert("t_make_book", null, values);
            }
            makeBookCursor.close();

            //t_make_book_lesson
            makeBookLessonCursor = makeBookDb.query("t_make_book_lesson", null, null, null, null, null, null, null);
            // Lesson, page and sentence rows are copied whole, whatever book they belong to, not
            // only the book whose id is returned.
            while (makeBookLessonCursor.moveToNext()) {
                values = new ContentValues();
                for (int i = 0; i < makeBookLessonCursor.getColumnCount(); i++) {
                    String key = makeBookLessonCursor.getColumnName(i);
                    String value = makeBookLessonCursor.getString(makeBookLessonCursor.getColumnIndex(key));
                    values.put(key, value);
                }
                alviMexDb.insert("t_make_book_lesson", null, values);
            }
            makeBookLessonCursor.close();

            //t_make_book_page
            makeBookPageCursor = makeBookDb.query("t_make_book_page", null, null, null, null, null, null, null);
            while (makeBookPageCursor.moveToNext()) {
                values = new ContentValues();
                for (int i = 0; i < makeBookPageCursor.getColumnCount(); i++) {
                    String key = makeBookPageCursor.getColumnName(i);
                    String value = makeBookPageCursor.getString(makeBookPageCursor.getColumnIndex(key));
                    values.put(key, value);
                }
                alviMexDb.insert("t_make_book_page", null, values);
            }
            makeBookPageCursor.close();

            //t_make_book_sentence
            makeBookSentenceCursor = makeBookDb.query("t_make_book_sentence", null, null, null, null, null, null, null);
            while (makeBookSentenceCursor.moveToNext()) {
                values = new ContentValues();
                for (int i = 0; i < makeBookSentenceCursor.getColumnCount(); i++) {
                    String key = makeBookSentenceCursor.getColumnName(i);
                    String value = makeBookSentenceCursor.getString(makeBookSentenceCursor.getColumnIndex(key));
                    values.put(key, value);
                }
                alviMexDb.insert("t_make_book_sentence", null, values);
            }
            makeBookSentenceCursor.close();

            // Closed here on success and again in finally, where closeDatabase skips a handle that
            // is no longer open.
            alviMexDb.close();
            return bookId;
        } catch (Exception e) {
            // Any failure reaches the caller as an unchecked exception after finally closes
            // everything; rows already inserted stay in alvimex.db.
            throw new RuntimeException(e);
        } finally {
            // Any cursor still open here belongs to the table whose copy threw; the others were
            // already closed in the try block.
            closeCursor(makeBookCursor);
            closeCursor(makeBookLessonCursor);
            closeCursor(makeBookPageCursor);
            closeCursor(makeBookSentenceCursor);
            closeDatabase(alviMexDb);
            closeDatabase(makeBookDb);
        }
    }

    /**
     * Runs the same four deletes as deleteMakeBook, with the same per-table behaviour when one of
     * them fails.
     */
    public void deleteMakingData(String bookId) {
        db = getWritableDatabase();
        try {
            db.delete(TABLE_NAME_MAKE_BOOK, "bookId = ? ", new String[]{bookId});
            db.delete(TABLE_MAKE_BOOK_LESSON, "bookId = ? ", new String[]{bookId});
            db.delete(TABLE_MAKE_BOOK_PAGE, "bookId = ? ", new String[]{bookId});
            db.delete(TABLE_MAKE_BOOK_SENTENCE, "bookId = ? ", new String[]{bookId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //释放资源
            close();
        }
    }

    /**
     * Writes one book's rows from alvimex.db into makebook.db inside that book's work
     * directory, using the table definitions declared above.
     */
    public void copyTableData(String bookId) {
        // alvimex.db is the read side of this copy.
        String desPath = mContext.getApplicationContext().getDatabasePath(SOURCE_DATABASE_NAME).getAbsolutePath();
        String path = BookFiles.getMakeBookWorkDir(bookId);
        // With no work directory, nothing is exported and no file is created.
        if (TextUtils.isEmpty(path))
            return;
        String targetPath = path + File.separator + DESTINATION_DATABASE_NAME;
        SQLiteDatabase alviMexDb = null;
        SQLiteDatabase makeBookDb = null;
        Cursor makeBookCursor = null;
        Cursor makeBookLessonCursor = null;
        Cursor makeBookPageCursor = null;
        Cursor makeBookSentenceCursor = null;
        try {
            // The source is opened read-only, so the export cannot change alvimex.db.
            alviMexDb = SQLiteDatabase.openDatabase(desPath, null, SQLiteDatabase.OPEN_READONLY);
            makeBookDb = SQLiteDatabase.openOrCreateDatabase(targetPath, null);
            // Dropping and recreating the four tables empties any earlier export in this file, so
            // it ends up holding only this book's rows.
            makeBookDb.execSQL("DROP TABLE IF EXISTS t_make_book;");
            makeBookDb.execSQL("DROP TABLE IF EXISTS t_make_book_lesson;");
            makeBookDb.execSQL("DROP TABLE IF EXISTS t_make_book_page;");
            makeBookDb.execSQL("DROP TABLE IF EXISTS t_make_book_sentence;");
            makeBookDb.execSQL(createMakeBookTable);
            makeBookDb.execSQL(createMakeBookLessonTable);
            makeBookDb.execSQL(createMakeBookPageTable);
            makeBookDb.execSQL(createMakeBookSentenceTable);

            //t_make_book
            makeBookCursor = alviMexDb.query("t_make_book", null, KEY_MAKE_BOOK_ID + " =? ", new String[]{bookId}, null, null, null, null);
            ContentValues values;
            while (makeBookCursor.moveToNext()) {
                values = new ContentValues();
                for (int i = 0; i < makeBookCursor.getColumnCount(); i++) {
                    String key = makeBookCursor.getColumnName(i);
                    String value = makeBookCursor.getString(makeBookCursor.getColumnIndex(key));
                    values.put(key, value);
                }
                // Columns are matched by name, so a source column absent from the declared schema
                // makes insert return -1 for that row instead of throwing.
                makeBookDb.insert("t_make_book", null, values);
            }
            makeBookCursor.close();

            //t_make_book_lesson
            makeBookLessonCursor = alviMexDb.query("t_make_book_lesson", null, KEY_MAKE_BOOK_ID + " =? ", new String[]{bookId}, null, null, null, null);
            while (makeBookLessonCursor.moveToNext()) {
                values = new ContentValues();
                for (int i = 0; i < makeBookLessonCursor.getColumnCount(); i++) {
                    String key = makeBookLessonCursor.getColumnName(i);
                    String value = makeBookLessonCursor.getString(makeBookLessonCursor.getColumnIndex(key));
                    values.put(key, value);
                }
                makeBookDb.insert("t_make_book_lesson", null, values);
            }
            makeBookLessonCursor.close();

            //t_make_book_page
            makeBookPageCursor = alviMexDb.query("t_make_book_page", null, KEY_MAKE_BOOK_ID + " =? ", new String[]{bookId}, null, null, null, null);
            while (makeBookPageCursor.moveToNext()) {
                values = new ContentValues();
                for (int i = 0; i < makeBookPageCursor.getColumnCount(); i++) {
                    String key = makeBookPageCursor.getColumnName(i);
                    String value = makeBookPageCursor.getString(makeBookPageCursor.getColumnIndex(key));
                    values.put(key, value);
                }
                makeBookDb.insert("t_make_book_page", null, values);
            }
            makeBookPageCursor.close();

            //t_make_book_sentence
            makeBookSentenceCursor = alviMexDb.query("t_make_book_sentence", null, KEY_MAKE_BOOK_ID + " =? ", new String[]{bookId}, null, null, null, null);
            while (makeBookSentenceCursor.moveToNext()) {
                values = new ContentValues();
                for (int i = 0; i < makeBookSentenceCursor.getColumnCount(); i++) {
                    String key = makeBookSentenceCursor.getColumnName(i);
                    String value = makeBookSentenceCursor.getString(makeBookSentenceCursor.getColumnIndex(key));
                    values.put(key, value);
                }
                makeBookDb.insert("t_make_book_sentence", null, values);
            }
            makeBookSentenceCursor.close();

            // Closed on success; the closeDatabase call in finally then does nothing because the
            // handle is no longer open.
            makeBookDb.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The failure shows up only as a short toast and the printed stack trace; tables
            // already filled stay in the export file.
            Toast.makeText(mContext.getApplicationContext(), "表数据复制失败", Toast.LENGTH_SHORT).show();
        } finally {
            closeCursor(makeBookCursor);
            closeCursor(makeBookLessonCursor);
            closeCursor(makeBookPageCursor);
            closeCursor(makeBookSentenceCursor);
            closeDatabase(makeBookDb);
            closeDatabase(alviMexDb);
        }
    }

}
