/*
 * Checks the two SQLiteOpenHelper subclasses that share nordarix.db, and the per-book pack
 * databases IndependentDBHelper reads. setUp clears three static singletons by reflection, so each
 * test opens the database of its own Robolectric application. schema reduces a database to a
 * sorted map from table name to sorted column names, and freshSchema applies a helper's onCreate
 * to an in-memory database. The tests compare helpers, upgraded databases and downgraded databases
 * against that map. The last two tests download a book pack from the stub server, unpack it where
 * the app looks, and read lessons and sentences from it.
 */
package com.calneria.nordarix.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calneria.nordarix.TestServer;
import com.calneria.nordarix.data.database.sqlite.UpgradeRegistry;
import com.calneria.nordarix.data.database.sqlite.VersionCode;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FilterModel;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.util.BookUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** nordarix.db (TextbookDao and BooksDBOpenHelper share it) and the book packs IndependentDBHelper reads. */
@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {

    /**
     * nordarix.db as version 1's onCreate made it: today's onCreate without what upgrades 2-14 add
     * (t_config, t_video_cache, audio history/album/track, user config, made-book tables) and with the
     * older shapes they rebuild (book lists before version/video ids, history before type/playPosition,
     * search history before tabType).
     */
    private static final String[] VERSION_1 = {
            "CREATE TABLE t_user (userId varchar(32) NOT NULL,token VARCHAR (255) DEFAULT NULL,bean text DEFAULT NULL,PRIMARY KEY (userId));",
            "CREATE TABLE t_filter (id varchar(20) NOT NULL,name VARCHAR (255) DEFAULT NULL,shortName varchar(255) DEFAULT NULL,type varchar(255) DEFAULT NULL,sort int(11) NOT NULL DEFAULT '0',PRIMARY KEY (id));",
            "CREATE TABLE t_user_book (userId VARCHAR (32),bookId VARCHAR (8),publishingId VARCHAR (20),PRIMARY KEY (userId,bookId,publishingId));",
            "CREATE TABLE t_book_list (sort INTEGER,bookType INTEGER,publishingId VARCHAR (20),bookId VARCHAR (8),productionId VARCHAR (30),bookName VARCHAR (100),subjectId VARCHAR (10),lastPage INTEGER,freePages INTEGER,imageUrl TEXT,PRIMARY KEY (publishingId,bookId));",
            "CREATE TABLE t_download_book (isDownload INTEGER NOT NULL DEFAULT '0',sort INTEGER,bookType INTEGER,publishingId VARCHAR (20),bookId VARCHAR (8),productionId VARCHAR (30),bookName VARCHAR (100),subjectId VARCHAR (10),lastPage INTEGER,freePages INTEGER,imageUrl TEXT,PRIMARY KEY (publishingId,bookId));",
            "CREATE TABLE t_study_history (userId VARCHAR (32),bookId VARCHAR (255),publishingId VARCHAR (255),lastOpenDate DATE,lastClosePage INTEGER DEFAULT 0,PRIMARY KEY (userId,bookId,publishingId));",
            "CREATE TABLE t_listener_book_list (sort INTEGER,bookType INTEGER,publishingId VARCHAR (20),bookId VARCHAR (8),productionId VARCHAR (30),bookName VARCHAR (100),subjectId VARCHAR (10),lastPage INTEGER,freePages INTEGER,imageUrl TEXT,addDate DATETIME,PRIMARY KEY (publishingId,bookId));",
            "CREATE TABLE t_audio_list (isNewAdd INTEGER,publishingId VARCHAR (20),bookId VARCHAR (8),lessonID VARCHAR (8),lessonName TEXT,sentenceIdInPlaying INTEGER,progress INTEGER,maxProgress INTEGER,createAt datetime,PRIMARY KEY (publishingId,bookId,lessonID));",
            "CREATE TABLE t_search_history (type VARCHAR (20),keyWord VARCHAR (20),createAt datetime,PRIMARY KEY (type,keyWord));",
            "CREATE TABLE t_data_cache (name VARCHAR (255),data TEXT,createAt datetime,PRIMARY KEY (name));",
    };

    /**
     * The Robolectric application of the current test; the helpers, DAOs and the on-disk
     * nordarix.db all hang off it.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the singletons keep the database of an earlier test's app
        for (String[] s : new String[][]{{"TextbookDao", "INSTANCE"}, {"BooksDBOpenHelper", "_instance"}, {"IndependentDBHelper", "independentDBHelper"}}) {
            // Class and field names are plain strings, so renaming any of these singletons makes
            // every test fail here with a reflection exception.
            Field f = Class.forName("com.calneria.nordarix.data.database." + s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            // A null target sets the static field; the next getInstance call then builds a new
            // instance for this test's app.
            f.set(null, null);
        }
    }

    /** Table -> its column names, sorted. */
    private static Map<String, List<String>> schema(SQLiteDatabase db) {
        // A TreeMap sorts tables by name, so two schemas compare equal whatever order
        // sqlite_master lists them in.
        Map<String, List<String>> out = new TreeMap<>();
        // android_metadata and sqlite_sequence are made by Android and SQLite themselves, not by
        // the helpers, and are left out.
        try (Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null)) {
            while (t.moveToNext()) {
                List<String> columns = new ArrayList<>();
                try (Cursor c = db.rawQuery("PRAGMA table_info(" + t.getString(0) + ")", null)) {
                    while (c.moveToNext()) columns.add(c.getString(c.getColumnIndexOrThrow("name")));
                }
                // Only column names are compared, sorted, so the order of columns and their types
                // play no part in the equality.
                Collections.sort(columns);
                out.put(t.getString(0), columns);
            }
        }
        return out;
    }

    private static Map<String, List<String>> freshSchema(SQLiteOpenHelper helper) {
        // create(null) gives an in-memory database, so onCreate runs without touching nordarix.db
        // and without setting a version.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        helper.onCreate(db);
        Map<String, List<String>> s = schema(db);
        db.close();
        return s;
    }

    /**
     * videoBookIds 5001 and version 1 are set so the reads below can show these fields survive a
     * write and a read.
     */
    private static Book book() {
        Book b = new Book();
        b.setPublishingId("PEP");
        b.setBookId("E3A");
        b.setBookName("英语三年级上册");
        b.setVideoBookIds("5001");
        b.setVersion(1);
        return b;
    }

    @Test
    public void upgradeRegistryHasOneStepPerVersion() {
        int version = UpgradeRegistry.getDatabaseVersion();
        // The helpers are expected to sit at schema version 14; the upgrade tests below assert the
        // same number.
        assertEquals(14, version);
        for (int v = 2; v <= version; v++) {
            assertNotNull("upgrade " + v, UpgradeRegistry.getUpgrade(v));
            // Each upgrade class must carry a @VersionCode matching the version it is registered
            // for; a missing annotation fails here with a NullPointerException.
            assertEquals(v, UpgradeRegistry.getUpgrade(v).getClass().getAnnotation(VersionCode.class).value());
        }
        // No upgrade step may exist past the current version.
        assertNull(UpgradeRegistry.getUpgrade(version + 1));
    }

    /** A fresh nordarix.db: both helpers build the same tables; each DAO reads back what it writes. */
    @Test
    public void freshDatabaseIsTheSameFromBothHelpersAndDaosReadBack() {
        Map<String, List<String>> fresh = freshSchema(new TextbookDao.DatabaseHelper(app));
        // Both helpers must create identical tables, since either may be the first to open the
        // shared file.
        assertEquals(fresh, freshSchema(new BooksDBOpenHelper.DatabaseHelper(app)));
        assertTrue(fresh.keySet().containsAll(java.util.Arrays.asList("t_user", "t_filter", "t_book_list", "t_download_book",
                "t_study_history", "t_user_config", "t_audio_track", "t_make_book_sentence")));

        TextbookDao dao = TextbookDao.getInstance(app);
        FilterModel grade = new FilterModel();
        grade.setId("3a");
        grade.setName("三年级上");
        grade.setType("grade");
        dao.saveFilters(Collections.singletonList(grade));
        assertEquals("三年级上", dao.getFilters().get(0).getName());

        BooksDBOpenHelper helper = BooksDBOpenHelper.getInstance(app);
        helper.startDownloadBook(book());
        // A started download is not listed yet; queryDownloadBooks returns it only after
        // completeDownloadBook.
        assertTrue(helper.queryDownloadBooks().isEmpty()); // listed once the download completes
        helper.completeDownloadBook("PEP", "E3A");
        // Reading videoBookIds back checks that the column added by a later upgrade is written and
        // read too.
        assertEquals("5001", helper.queryDownloadBooks().get(0).getVideoBookIds());
    }

    /** A version-1 database upgrades, through either helper, to the fresh schema and keeps its rows. */
    @Test
    public void versionOneDatabaseUpgradesToTheFreshSchema() {
        // The reference schema both upgraded databases must match.
        Map<String, List<String>> fresh = freshSchema(new TextbookDao.DatabaseHelper(app));
        // Iteration 0 upgrades through the TextbookDao helper, iteration 1 through the
        // BooksDBOpenHelper one, each from a newly built version-1 file.
        for (int i = 0; i < 2; i++) {
            // Deleting first means openOrCreateDatabase starts from an empty file, not from the
            // previous iteration's upgraded one.
            app.deleteDatabase("nordarix.db");
            SQLiteDatabase old = app.openOrCreateDatabase("nordarix.db", Context.MODE_PRIVATE, null);
            for (String sql : VERSION_1) old.execSQL(sql);
            old.execSQL("INSERT INTO t_study_history (userId, bookId, publishingId, lastOpenDate, lastClosePage) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{"10001", "E3A", "PEP", "2024-05-01 08:00:00", 7});
            // With the stored version at 1, getWritableDatabase below runs onUpgrade from 1 to 14
            // instead of onCreate.
            old.setVersion(1);
            old.close();
            SQLiteOpenHelper helper = i == 0 ? new TextbookDao.DatabaseHelper(app) : new BooksDBOpenHelper.DatabaseHelper(app);
            SQLiteDatabase db = helper.getWritableDatabase();
            assertEquals(14, db.getVersion());
            assertEquals(fresh, schema(db));
            // Closing releases the file so the next iteration can delete it.
            helper.close();
        }
        // After the loop the file on disk is the one upgraded through BooksDBOpenHelper; the row
        // inserted as version 1 must still read back with page 7 through TextbookDao.
        TextbookDao dao = TextbookDao.getInstance(app);
        assertEquals(7, dao.getLastClosePage("10001", "E3A", "PEP"));
        dao.saveDownloadBook(book());
        // The book is listed as downloaded only once it is marked, as with startDownloadBook and
        // completeDownloadBook above.
        dao.markBookDownloaded("PEP", "E3A");
        assertEquals("英语三年级上册", dao.getDownloadedBooks().get(0).getBookName());
    }

    /** A database of a newer version opens, through either helper, by rebuilding the fresh schema. */
    @Test
    public void newerDatabaseDowngradesToTheFreshSchema() {
        Map<String, List<String>> fresh = freshSchema(new TextbookDao.DatabaseHelper(app));
        for (int i = 0; i < 2; i++) {
            app.deleteDatabase("nordarix.db");
            SQLiteDatabase newer = app.openOrCreateDatabase("nordarix.db", Context.MODE_PRIVATE, null);
            // The file gets today's tables but a stored version of 15, one above what the helpers
            // know.
            new TextbookDao.DatabaseHelper(app).onCreate(newer);
            newer.setVersion(15);
            newer.close();
            SQLiteOpenHelper helper = i == 0 ? new TextbookDao.DatabaseHelper(app) : new BooksDBOpenHelper.DatabaseHelper(app);
            // The stock SQLiteOpenHelper.onDowngrade throws, so this open only reaches version 14
            // with the fresh schema if each helper handles the downgrade itself.
            SQLiteDatabase db = helper.getWritableDatabase();
            assertEquals(14, db.getVersion());
            assertEquals(fresh, schema(db));
            helper.close();
        }
    }

    /** IndependentDBHelper reads the lessons of a book pack the server serves, unpacked where the app puts it. */
    @Test
    public void independentDbReadsTheLessonsOfAServedPack() throws Exception {
        String url = TestServer.start().baseUrl() + "files/pack/free/PEP/E3A.zip";
        try (InputStream in = new URL(url).openStream()) {
            // The pack is unpacked under the files directory in BookUtil.ROOT_DIR, where
            // IndependentDBHelper looks for a book's database.
            ZipUtil.unpack(in, new File(app.getFilesDir(), BookUtil.ROOT_DIR));
        }
        List<String> titles = new ArrayList<>();
        // blockingFirst waits for the first emitted lesson list, so the read finishes before the
        // titles are checked.
        for (LessonModel l : IndependentDBHelper.getInstance(app).loadLessons("PEP", "E3A").blockingFirst()) {
            titles.add(l.getLessonTitle());
        }
        // The served pack is expected to hold exactly these two lessons, in this order.
        assertEquals(java.util.Arrays.asList("Unit 1", "Unit 2"), titles);
    }

    /** A lesson's sentence count and page index take kind 1 and 2 sentences of that lesson only. */
    @Test
    public void sentencesOfALessonLeaveOutOtherLessonsKindTwoSentences() throws Exception {
        String url = TestServer.start().baseUrl() + "files/pack/free/PEP/E3A.zip";
        try (InputStream in = new URL(url).openStream()) {
            ZipUtil.unpack(in, new File(app.getFilesDir(), BookUtil.ROOT_DIR));
        }
        List<LessonModel> lessons = IndependentDBHelper.getInstance(app).loadLessons("PEP", "E3A").blockingFirst();
        // Assumes the pack has at least two lessons; the second lesson's id is used for the extra
        // sentence.
        String first = lessons.get(0).getLessonId(), second = lessons.get(1).getLessonId();
        int count = IndependentDBHelper.getInstance(app).loadSentenceCountOfLesson("PEP", "E3A", first);
        assertTrue(count > 0);
        // The pack's database is opened read-write at the path BookUtil.getDBPath gives for the
        // book, and closed by try-with-resources before the reads below.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(BookUtil.getDBPath("PEP", "E3A"), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Adds a kind 2 sentence on page 9 that belongs to the second lesson; none of the four
            // reads for the first lesson may count it.
            db.execSQL("INSERT INTO t_sentence (kindID, lessonID, sentenceID, pageNo) VALUES (2, ?, 9001, 9)", new Object[]{second});
        }
        assertEquals(count, IndependentDBHelper.getInstance(app).loadSentenceCountOfLesson("PEP", "E3A", first));
        assertEquals(count, TextbookDataSource.getInstance(app).countSentences("PEP", "E3A", first));
        assertEquals(count, IndependentDBHelper.getInstance(app).loadSentenceListSampleOfLesson("PEP", "E3A", first).size());
        // The count, the sample list and the page index of the first lesson must all stay at the
        // number read before the insert.
        assertEquals(count, TextbookDataSource.getInstance(app).queryPageIndex("PEP", "E3A", first).size());
    }
}
