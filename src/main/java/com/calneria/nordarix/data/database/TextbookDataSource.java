/*
 * Reads lessons, words and sentences from one SQLite database per book, located through
 * BookPaths.getDbPath, and maps each row into LessonModel, WordModel or SentenceModel, running
 * most text columns through EncryptUtil.decrypt first. Each private query method opens the
 * database, runs one raw query, walks the cursor, closes the cursor and then the database, and
 * returns a list. The public load methods wrap those queries in RxJava Flowables that emit one
 * list and complete, so the work runs on whatever scheduler the subscriber picks. Sentence queries
 * share fillSentence for column mapping and the same coordinate filter and sort. A missing
 * database path gives null from list queries, -1 from counts and 0 from getFirstBeginPage.
 */
package com.calneria.nordarix.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alvimex.book.utils.EncryptUtil;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.model.WordModel;
import com.calneria.nordarix.util.BookPaths;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 数据库操作类
 */
public class TextbookDataSource {

    /**
     * Tag passed to every Log.d call on the error paths below.
     */
    private static final String logTag = "e";
    /**
     * Shared instance, created lazily by getInstance and then reused by all callers.
     */
    private static TextbookDataSource instance;
    /**
     * Application context rather than the caller's, so the long-lived shared instance does not
     * keep an Activity reachable; getDatabaseFile uses it to find the files directory.
     */
    private final Context appContext;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private TextbookDataSource(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns a lesson's words; for "CN" the lesson filter is done in SQL, while for "EN" every
     * word of the book is read, sorted, given end times from its neighbours and only then filtered
     * to lessonId. Returns null when no database path exists, when version is neither "EN" nor
     * "CN", or when an "EN" book has no word rows; a "CN" lesson with no words gives an empty
     * list.
     */
    private List<WordModel> queryWords(String groupName, String bookId, String version, String lessonId) {
        List<WordModel> words = new ArrayList<>();
        String bookPath = BookPaths.getDbPath(groupName, bookId);
        if (TextUtils.isEmpty(bookPath)) {
            return null;
        }

        // The unfiltered query is what the "EN" path needs: end times are taken from the following
        // word in the same module, and that word may belong to a different lesson, so filtering
        // has to wait until after the end-time pass.
        String query = String.format("SELECT * FROM %s order by %s",
                "t_word",
                "seqno");
        // Only "CN" (any letter case) narrows the rows by lessonID here; the lessonId value is
        // written into the quoted literal as given.
        if (version.equalsIgnoreCase("CN")) {
            query = String.format("SELECT * FROM %s WHERE %s = '%s' order by %s",
                    "t_word",
                    "lessonID", lessonId,
                    "seqno");
        }
        // The flags omit OPEN_READONLY, so the file is opened read-write, and
        // NO_LOCALIZED_COLLATORS skips setting up the LOCALIZED collator; no query here uses it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.rawQuery(query, null);
        try {
            // moveToFirst is false for an empty result, so the loop is skipped and words stays
            // empty.
            if (cursor.moveToFirst()) {
                do {
                    WordModel wordModel = new WordModel();
                    // seqno is stored as a plain integer and is the tie-breaker in the "EN" sort
                    // below.
                    wordModel.setSeqno(cursor.getInt(cursor.getColumnIndex("seqno")));
                    // getColumnIndex returns -1 when a column is absent, so the positive-index
                    // check turns this and the other optional encrypted columns into fields that
                    // are simply not set.
                    int id = cursor.getColumnIndex("cnword");
                    if (id > 0) {
                        String cnWord_enc = cursor.getString(id);
                        String cnWord_dec = "";
                        // If decryption throws, the trace is printed and the empty string is
                        // stored, so the field reads "" instead of keeping its previous value.
                        try {
                            cnWord_dec = EncryptUtil.decrypt("mytextbookappZQYT", cnWord_enc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        wordModel.setCnword(cnWord_dec);
                    }
                    // lessonID is read in plain text and is the key the "EN" path filters on after
                    // sorting.
                    wordModel.setLessonID(cursor.getString(cursor.getColumnIndex("lessonID")));
                    int enword_id = cursor.getColumnIndex("enword");
                    if (enword_id > 0) {
                        String enWord_enc = cursor.getString(enword_id);
                        String enWord_dec = "";
                        try {
                            enWord_dec = EncryptUtil.decrypt("mytextbookappZQYT", enWord_enc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        wordModel.setEnword(enWord_dec);
                    }
                    // moduleID and the timing and pronunciation columns are read only for "EN";
                    // moduleID is required, because the sort and the end-time pass both call
                    // getModuleID.
                    if (version.equalsIgnoreCase("EN")) {
                        wordModel.setModuleID(cursor.getString(cursor.getColumnIndex("moduleID")));
                        int enworld__id = cursor.getColumnIndex("enwordTime");
                        if (enworld__id > 0) {
                            String enwordTime_enc = cursor.getString(enworld__id);
                            String enwordTime_dec = "";
                            try {
                                enwordTime_dec = EncryptUtil.decrypt("mytextbookappZQYT", enwordTime_enc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            wordModel.setEnwordTime(enwordTime_dec);
                        }
                        int cnWord_time_id = cursor.getColumnIndex("cnwordTime");
                        if (cnWord_time_id > 0) {
                            String cnwordTime_enc = cursor.getString(cnWord_time_id);
                            String cnwordTime_dec = "";
                            try {
                                cnwordTime_dec = EncryptUtil.decrypt("mytextbookappZQYT", cnwordTime_enc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            wordModel.setCnwordTime(cnwordTime_dec);
                        }
                        int pron_id = cursor.getColumnIndex("pron");
                        if (pron_id > 0) {
                            String pron_enc = cursor.getString(pron_id);
                            String pron_dec = "";
                            try {
                                pron_dec = EncryptUtil.decrypt("mytextbookappZQYT", pron_enc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            wordModel.setPron(pron_dec);
                        }
                    } else if (version.equalsIgnoreCase("CN")) {
                        // lessonName is plain text; pinyin is first set raw, then replaced by its
                        // decrypted value when the column index is positive.
                        wordModel.setLessonName(cursor.getString(cursor.getColumnIndex("lessonName")));
                        wordModel.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                        int pinyinId = cursor.getColumnIndex("pinyin");
                        if (pinyinId > 0) {
                            String pinyin_enc = cursor.getString(pinyinId);
                            String pinyin_dec = "";
                            try {
                                pinyin_dec = EncryptUtil.decrypt("mytextbookappZQYT", pinyin_enc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            wordModel.setPinyin(pinyin_dec);
                        }
                        int pinyininId = cursor.getColumnIndex("pinyinyindiao");
                        if (pinyininId > 0) {
                            String PINYINYINDIAO_enc = cursor.getString(pinyininId);
                            String PINYINYINDIAO_dec = "";
                            try {
                                PINYINYINDIAO_dec = EncryptUtil.decrypt("mytextbookappZQYT", PINYINYINDIAO_enc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            wordModel.setPinyinyindiao(PINYINYINDIAO_dec);
                        }
                        // Stroke count is stored as a plain integer, so it is not decrypted.
                        wordModel.setBihuashu(cursor.getInt(cursor.getColumnIndex("bihuashu")));
                        int bushouId = cursor.getColumnIndex("bushou");
                        if (bushouId > 0) {
                            String bushou_enc = cursor.getString(bushouId);
                            String bushou_dec = "";
                            try {
                                bushou_dec = EncryptUtil.decrypt("mytextbookappZQYT", bushou_enc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            wordModel.setBushou(bushou_dec);
                        }
                        int ciyuId = cursor.getColumnIndex("ciyu");
                        if (ciyuId > 0) {
                            String ciyu_enc = cursor.getString(ciyuId);
                            String ciyu_dec = "";
                            try {
                                ciyu_dec = EncryptUtil.decrypt("mytextbookappZQYT", ciyu_enc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            wordModel.setCiyu(ciyu_dec);
                        }
                    }
                    // The model is added after every field for this version has been read,
                    // including models whose optional columns were missing.
                    words.add(wordModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any exception ends the row loop; words already added stay in the list and the method
            // goes on to close and return them.
            Log.d(logTag, "Error while trying to getApp lesson from database");
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Closed after the cursor, which the finally block has already released.
        db.close();
        // Sorting and end times apply only to "EN"; "CN" words keep the seqno order from the SQL.
        if (version.equalsIgnoreCase("EN")) {
            if (!words.isEmpty()) {
                // Orders by moduleID as strings, then by seqno; for example ("M1",3), ("M2",0),
                // ("M1",1) becomes ("M1",1), ("M1",3), ("M2",0). String order puts "M10" before
                // "M2".
                Collections.sort(words, new Comparator<WordModel>() {
                    @Override
                    public int compare(WordModel o1, WordModel o2) {
                        int moduleOrder = o1.getModuleID().compareTo(o2.getModuleID());
                        if (moduleOrder == 0) {
                            return o1.getSeqno() - o2.getSeqno();
                        } else {
                            return o1.getModuleID().compareTo(o2.getModuleID());
                        }
                    }
                });
                List<WordModel> realWord = new ArrayList<>();
                int size = words.size();
                // Each word is compared with its successor: when both share a module, both
                // enwordTime values are non-empty and the next start is larger, the next start
                // becomes this word's endTime. With times "1.5" then "3.2" the first word's
                // endTime is "3.2"; the last word of a module, and the last in the list, get none.
                for (int i = 0; i < size; i++) {
                    int nextIndex = i + 1;
                    if (nextIndex < size) {
                        WordModel wordModel = words.get(i);
                        WordModel nextWordModel = words.get(nextIndex);
                        String nextModuld = nextWordModel.getModuleID();
                        String curModule = wordModel.getModuleID();
                        if (curModule.equals(nextModuld)) {
                            String curTime = wordModel.getEnwordTime();
                            String nextTime = nextWordModel.getEnwordTime();

                            if (!TextUtils.isEmpty(curTime) && !TextUtils.isEmpty(nextTime)) {
                                // Double.valueOf throws NumberFormatException on text that is not
                                // a number; it is not caught here and leaves queryWords.
                                Double first = Double.valueOf(curTime);
                                Double next = Double.valueOf(nextTime);
                                if (next > first) {
                                    //设置下次结束的时间
                                    wordModel.setEndTime(nextWordModel.getEnwordTime());
                                }
                            }
                        }
                    }
                    // The lesson filter runs inside the same loop, after the end time for index i
                    // is set, so kept words already carry end times taken from neighbours in other
                    // lessons.
                    if (words.get(i).getLessonID().equals(lessonId)) {
                        realWord.add(words.get(i));
                    }
                }
                return realWord;
            }
        } else if (version.equalsIgnoreCase("CN")) {
            return words;
        }
        // Reached for an "EN" book with no word rows or for any version other than "EN" and "CN".
        return null;
    }

    /**
     * Copies the cursor's current row into sentenceModel without moving the cursor; callers
     * position it. The four coordinate columns are required: an absent one gives index -1,
     * getString then throws, and the caller's catch ends its row loop.
     */
    private void fillSentence(Cursor cursor, SentenceModel sentenceModel) {
        // kindID, lessonID, sentenceID and pageNo are stored unencrypted and read directly.
        sentenceModel.setKindId(cursor.getInt(cursor.getColumnIndex("kindID")));
        sentenceModel
                .setLessonId(cursor.getString(cursor
                        .getColumnIndex("lessonID")));

        sentenceModel
                .setSentenceId(cursor.getInt(cursor.getColumnIndex("sentenceID")));
        sentenceModel.setPageNo(cursor.getInt(cursor.getColumnIndex("pageNo")));
        // The two English and two Chinese time columns are optional; when present each is
        // decrypted, and a failed decryption stores "".
        int beginTimeId = cursor.getColumnIndex("beginTime");
        if (beginTimeId > 0) {
            String beginTime_enc = cursor.getString(beginTimeId);
            String beginTime_dec = "";
            try {
                beginTime_dec = EncryptUtil.decrypt("mytextbookappZQYT", beginTime_enc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Setting beginTime and endTime here is what the callers check to decide between page
            // order and time order.
            sentenceModel.setBeginTime(beginTime_dec);
        }
        int endTimeId = cursor.getColumnIndex("endTime");
        if (endTimeId > 0) {
            String endTime_enc = cursor.getString(endTimeId);
            String endTime_dec = "";
            try {
                endTime_dec = EncryptUtil.decrypt("mytextbookappZQYT", endTime_enc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sentenceModel.setEndTime(endTime_dec);
        }
        int beginTimeCNId = cursor.getColumnIndex("beginTimeCN");
        if (beginTimeCNId > 0) {
            String beginTimeCN_enc = cursor.getString(beginTimeCNId);
            String beginTimeCN_dec = "";
            try {
                beginTimeCN_dec = EncryptUtil.decrypt("mytextbookappZQYT", beginTimeCN_enc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sentenceModel.setBeginTimeCN(beginTimeCN_dec);
        }
        int endTimeCNId = cursor.getColumnIndex("endTimeCN");
        if (endTimeCNId > 0) {
            String endTimeCN_enc = cursor.getString(endTimeCNId);
            String endTimeCN_dec = "";
            try {
                endTimeCN_dec = EncryptUtil.decrypt("mytextbookappZQYT", endTimeCN_enc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sentenceModel.setEndTimeCN(endTimeCN_dec);
        }
        // Coordinates are decrypted like the other text; a failure leaves "", which the callers'
        // emptiness check then rejects.
        String startX_enc = cursor.getString(cursor.getColumnIndex("startX"));
        String startX_dec = "";
        try {
            startX_dec = EncryptUtil.decrypt("mytextbookappZQYT", startX_enc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // replaceFirst takes a regular expression, so "." matches any first character, but the
        // startsWith check means only a leading dot is removed; ".25" is stored as "25".
        if(startX_dec.startsWith(".")){
            startX_dec = startX_dec.replaceFirst(".", "");
        }
        sentenceModel.setStartX(startX_dec);
        String startY_enc = cursor.getString(cursor.getColumnIndex("startY"));
        String startY_dec = "";
        try {
            startY_dec = EncryptUtil.decrypt("mytextbookappZQYT", startY_enc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(startY_dec.startsWith(".")){
            startY_dec = startY_dec.replaceFirst(".", "");
        }
        sentenceModel.setStartY(startY_dec);
        String endX_enc = cursor.getString(cursor.getColumnIndex("endX"));
        String endX_dec = "";
        try {
            endX_dec = EncryptUtil.decrypt("mytextbookappZQYT", endX_enc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(endX_dec.startsWith(".")){
            endX_dec = endX_dec.replaceFirst(".", "");
        }
        sentenceModel.setEndX(endX_dec);
        String endY_enc = cursor.getString(cursor.getColumnIndex("endY"));
        String endY_dec = "";
        try {
            endY_dec = EncryptUtil.decrypt("mytextbookappZQYT", endY_enc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(endY_dec.startsWith(".")){
            endY_dec = endY_dec.replaceFirst(".", "");
        }
        sentenceModel.setEndY(endY_dec);
        // Display text columns are optional and follow the same absent-index and decrypt-failure
        // rules as the time columns.
        int displayEnId = cursor.getColumnIndex("displayEN");
        if (displayEnId > 0) {
            String displayEN_enc = cursor.getString(displayEnId);
            String displayEN_dec = "";
            try {
                displayEN_dec = EncryptUtil.decrypt("mytextbookappZQYT", displayEN_enc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sentenceModel.setDisplayEN(displayEN_dec);
        }
        int displayCnId = cursor.getColumnIndex("displayCN");
        if (displayCnId > 0) {
            String displayCN_enc = cursor.getString(displayCnId);
            String displayCN_dec = "";
            try {
                displayCN_dec = EncryptUtil.decrypt("mytextbookappZQYT", displayCN_enc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sentenceModel.setDisplayCN(displayCN_dec);
        }
    }

    /**
     * Builds filesDir/group/bookId+group/db/bookId+group.db, so group "g" and book "b1" give
     * files/g/b1g/db/b1g.db, and returns null after logging when that file is absent. bookDefault
     * does not affect the path.
     */
    @Nullable
    private File getDatabaseFile(String groupName, String bookId, String bookDefault) {
        String bookPath = appContext.getFilesDir().getAbsolutePath() + File.separator + groupName
                + File.separator + bookId + groupName + File.separator + "db" + File.separator
                + bookId + groupName + ".db";
        File dbFile = new File(bookPath);
        if (!dbFile.exists()) {
            Log.d(logTag, bookPath + ",不存在");
            return null;
        }
        return dbFile;
    }

    /**
     * Double-checked locking builds the instance once; only the first caller's context is kept and
     * later context arguments are ignored.
     */
    public static TextbookDataSource getInstance(Context context) {
        if (null == instance) {
            synchronized (TextbookDataSource.class) {
                if (null == instance) {
                    instance = new TextbookDataSource(context);
                }
            }
        }
        return instance;
    }

    /**
     * The empty kindId makes queryLessonsByKind fall back to its kindID = 1 query.
     */
    private List<LessonModel> queryLessons(String groupName, String bookId) {
        return queryLessonsByKind(groupName, bookId, "");
    }

    /**
     * 仅加载 lesson 属性，不包含句子信息
     */
    private List<LessonModel> queryLessonsByKind(String groupName, String bookId, String kindId) {
        // Returns lessons whose lessonID starts with bookId, ordered by beginPage; null when no
        // database path exists, otherwise a list that is empty when nothing matches.
        List<LessonModel> lessons = new ArrayList<>();
        String bookPath = BookPaths.getDbPath(groupName, bookId);
        if (TextUtils.isEmpty(bookPath)) {
            return null;
        }

        // "%%" in the format becomes a literal %, so bookId "B3" yields LIKE 'B3%' and matches
        // every lessonID beginning with B3.
        String query = String.format("SELECT * FROM %s WHERE %s LIKE '%s%%' and kindID = 1 order by %s",
                "t_lesson",
                "lessonID", bookId,
                "beginPage");
        // A non-empty kindId replaces the default kindID = 1 and is written into the SQL unquoted.
        if (!TextUtils.isEmpty(kindId)) {
            query = String.format("SELECT * FROM %s WHERE %s LIKE '%s%%' and kindID = %s order by %s",
                    "t_lesson",
                    "lessonID", bookId, kindId,
                    "beginPage");
        }

        SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    LessonModel lessonModel = new LessonModel();
                    int kindID = cursor.getInt(cursor.getColumnIndex("kindID"));
                    lessonModel.setKindId(kindID);
                    String lessonID = cursor.getString(cursor.getColumnIndex("lessonID"));
                    lessonModel.setLessonId(lessonID);
                    String lesson_title = cursor.getString(cursor.getColumnIndex("unitName"));
                    lessonModel.setLessonTitle(lesson_title);
                    // lessonName is optional here; an absent column leaves the subtitle unset, and
                    // the null check below then turns it into "".
                    int lesson_subtitle_index = cursor.getColumnIndex("lessonName");
                    if (lesson_subtitle_index != -1) {
                        String lesson_subtitle = cursor.getString(lesson_subtitle_index);
                        lessonModel.setLessonSubtitle(lesson_subtitle);
                    }
                    if (null == lessonModel.getLessonSubtitle()) {
                        lessonModel.setLessonSubtitle("");
                    }
                    // beginPage is also optional; when absent the model keeps whatever default
                    // LessonModel gives it.
                    int beginPageIndex = cursor.getColumnIndex("beginPage");
                    if (beginPageIndex != -1) {
                        int beginPage = cursor.getInt(beginPageIndex);
                        lessonModel.setBeginPage(beginPage);
                    }
                    lessons.add(lessonModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception ends the loop but keeps the lessons already read, so a partial list can
            // be returned.
            Log.d(logTag, "Error while trying to getApp lesson from database");
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        db.close();
        return lessons;
    }

    /**
     * 仅加载 lesson 属性，不包含句子信息
     */
    private List<LessonModel> queryLessonsWithWordCount(String groupName, String bookId, String version, String kindId) {
        // Returns every lesson of the given kind together with a per-lesson word count in
        // wordSize, sorted by beginPage in Java because the SQL has no ORDER BY. Unlike
        // queryLessonsByKind there is no bookId prefix filter.
        List<LessonModel> lessons = new ArrayList<>();
        String bookPath = BookPaths.getDbPath(groupName, bookId);
        if (TextUtils.isEmpty(bookPath)) {
            return null;
        }

        // For non-"CN" books the correlated subquery counts words whose lessonID equals the outer
        // lesson's, joined to t_lesson through moduleID and restricted by kindId. kindId is
        // concatenated unquoted, so it must be a numeric literal.
        String query = "select * ,(select count(*) from t_word left join t_lesson on t_lesson.lessonID = t_word.moduleID where t_word.lessonID = lessonTable.lessonID and kindID =" + kindId + " ) as wordSize from t_lesson as lessonTable where kindID = " + kindId + ";";
        // "CN" books count words by lessonID alone, with no module join.
        if (version.equalsIgnoreCase("CN")) {
            query = "select *,(select count(*) from t_word where lessonID = lessonTable.lessonID) as wordSize from t_lesson as lessonTable where kindID =" + kindId + " ;";
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    LessonModel lessonModel = new LessonModel();
                    int kindID = cursor.getInt(cursor.getColumnIndex("kindID"));
                    lessonModel.setKindId(kindID);
                    String lessonID = cursor.getString(cursor.getColumnIndex("lessonID"));
                    lessonModel.setLessonId(lessonID);
                    String lesson_title = cursor.getString(cursor.getColumnIndex("unitName"));
                    lessonModel.setLessonTitle(lesson_title);
                    // Here lessonName and beginPage are required: an absent column makes getString
                    // or getInt throw, and the catch then ends the loop with the lessons read so
                    // far.
                    String lesson_subtitle = cursor.getString(cursor.getColumnIndex("lessonName"));
                    lessonModel.setLessonSubtitle(lesson_subtitle);
                    if (null == lessonModel.getLessonSubtitle()) {
                        lessonModel.setLessonSubtitle("");
                    }
                    int beginPage = cursor.getInt(cursor.getColumnIndex("beginPage"));
                    lessonModel.setBeginPage(beginPage);
                    // wordSize is the alias computed by the subquery above.
                    int wordCount = cursor.getInt(cursor.getColumnIndex("wordSize"));
                    lessonModel.setWordSize(wordCount);
                    lessons.add(lessonModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to getApp lesson from database");
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        db.close();
        // Subtraction is used as the comparison, so lesson pages 12 and 5 give 7 and put page 5
        // first.
        Collections.sort(lessons, new Comparator<LessonModel>() {
            @Override
            public int compare(LessonModel o1, LessonModel o2) {
                return o1.getBeginPage() - o2.getBeginPage();
            }
        });
        return lessons;
    }

    /**
     * 获取全部句子信息
     */
    private List<SentenceModel> querySentences(String groupName, String bookId) {
        // -1 is the negative page number that disables the page filter.
        return querySentencesByPage(groupName, bookId, -1);
    }

    /**
     * @param pageIndex 教材页码，负数代表不过滤页码
     */
    private List<SentenceModel> querySentencesByPage(String groupName, String bookId, int pageIndex) {
        // Returns the sentences of a book, optionally limited to one page, dropping any whose end
        // coordinates are zero or unparseable, then orders them by page or by time. Returns null
        // when no database path exists.
        List<SentenceModel> sentences = new ArrayList<>();
        String bookPath = BookPaths.getDbPath(groupName, bookId);
        if (TextUtils.isEmpty(bookPath)) {
            return null;
        }
        // Locale.CHINA fixes how %d is rendered regardless of the device locale. The left join
        // keeps sentences that have no kind-1 lesson, and their unitName and lessonName come back
        // null.
        String query = String.format(Locale.CHINA,
                "SELECT t_sentence.*,t_lesson.unitName,t_lesson.lessonName FROM t_sentence left join t_lesson on t_sentence.lessonID = t_lesson.lessonID "
                        + " and t_lesson.kindID = 1"
                        + " WHERE t_sentence.lessonID LIKE '%s%%' AND pageNo = %d",
                bookId, pageIndex);
        // A negative page index replaces the query with one that has no pageNo condition.
        if (pageIndex < 0) {
            query = String.format(Locale.CHINA,
                    "SELECT t_sentence.*,t_lesson.unitName,t_lesson.lessonName FROM t_sentence left join t_lesson on t_sentence.lessonID = t_lesson.lessonID "
                            + "  and t_lesson.kindID = 1"
                            + " WHERE t_sentence.lessonID LIKE '%s%%'",
                    bookId);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.rawQuery(query, null);

        boolean sortByPage = true;
        try {
            if (cursor.moveToFirst()) {
                do {
                    SentenceModel sentenceModel = new SentenceModel();
                    fillSentence(cursor, sentenceModel);

                    // Only rows with all four coordinates non-empty can be kept.
                    if (!TextUtils.isEmpty(sentenceModel.getStartX())
                            && !TextUtils.isEmpty(sentenceModel.getStartY())
                            && !TextUtils.isEmpty(sentenceModel.getEndX())
                            && !TextUtils.isEmpty(sentenceModel.getEndY())) {
                        try {
                            Float sx = Float.valueOf(sentenceModel.getStartX());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            Float sy = Float.valueOf(sentenceModel.getStartY());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // ex and ey start at 0 and stay 0 when parsing fails, so such rows are
                        // dropped along with rows whose end coordinate really is 0; endX "120.5"
                        // with endY "88" is kept, endX "0" is not.
                        float ex = 0;
                        try {
                            ex = Float.valueOf(sentenceModel.getEndX());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        float ey = 0;
                        try {
                            ey = Float.valueOf(sentenceModel.getEndY());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (0 != ex && 0 != ey) {
                            sentences.add(sentenceModel);
                        }
                    }
                    // One row with both begin and end times, even a row dropped above, switches
                    // the whole result to time order.
                    if (!TextUtils.isEmpty(sentenceModel.getBeginTime()) && !TextUtils.isEmpty(sentenceModel.getEndTime())) {
                        sortByPage = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Both the trace and the log line are written, and reading stops; rows read so far
            // remain.
            e.printStackTrace();
            Log.d(logTag, "Error while trying to getApp sentence from database");
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        //close database if opened.
        if (db.isOpen()) {
            db.close();
        }
        // Page order sorts by pageNo, then sentenceId: (3,2), (3,1), (2,9) become (2,9), (3,1),
        // (3,2).
        if (sortByPage) {
            Collections.sort(sentences, new Comparator<SentenceModel>() {
                @Override
                public int compare(SentenceModel o1, SentenceModel o2) {
                    int pageOrder = o1.getPageNo() - o2.getPageNo();
                    if (pageOrder == 0) {
                        return o1.getSentenceId() - o2.getSentenceId();
                    } else {
                        return o1.getPageNo() - o2.getPageNo();
                    }
                }
            });
        } else {
            // Time order sorts by lessonId string, then numeric beginTime; an empty or non-numeric
            // beginTime makes parseDouble throw inside the comparator, which this catch absorbs so
            // the list is still returned.
            try {
                Collections.sort(sentences, (o1, o2) -> {
                    int lessonIdKey = o1.getLessonId().compareTo(o2.getLessonId());
                    if (lessonIdKey == 0) {
                        double beginTime1 = Double.parseDouble(o1.getBeginTime());
                        double beginTime2 = Double.parseDouble(o2.getBeginTime());
                        return Double.compare(beginTime1, beginTime2);
                    } else {
                        return lessonIdKey;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sentences;
    }

    /**
     * 获得某个单元所有句子 List, 返回 SentenceModel 集合
     */
    public Flowable<List<SentenceModel>> loadSentenceList(String groupName, String bookId, String lessonId) {
        // Emits the result of querySentencesForLesson; a null or empty list becomes onError
        // instead of an empty emission, so subscribers only receive lists with at least one
        // sentence.
        return Flowable.create(new FlowableOnSubscribe<List<SentenceModel>>() {
            @Override
            public void subscribe(FlowableEmitter<List<SentenceModel>> e) throws Exception {
                List<SentenceModel> sentenceList = querySentencesForLesson(groupName, bookId, lessonId);
                if (null == sentenceList || sentenceList.isEmpty()) {
                    e.onError(new Exception("该单元没有音频"));
                    return;
                }
                e.onNext(sentenceList);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }


    /**
     * 通过查询教材页码，获取句子
     */
    public Flowable<List<SentenceModel>> loadSentencesByPage(String groupName, String bookId, int pageIndex) {
        // Emits querySentencesByPage directly, so an empty page arrives as an empty list. With no
        // database path the item is null, which an RxJava 2 emitter turns into onError with a
        // NullPointerException.
        return Flowable.create(new FlowableOnSubscribe<List<SentenceModel>>() {
            @Override
            public void subscribe(FlowableEmitter<List<SentenceModel>> e) throws Exception {
                e.onNext(querySentencesByPage(groupName, bookId, pageIndex));
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Exceptions thrown in subscribe, such as a NumberFormatException from the end-time pass in
     * queryWords, reach the subscriber as onError through Flowable.create. A null from queryWords
     * is likewise turned into onError by the emitter.
     */
    public Flowable<List<WordModel>> loadWords(String groupName, String bookId, String version, String lessonId) {
        return Flowable.create(new FlowableOnSubscribe<List<WordModel>>() {
            @Override
            public void subscribe(FlowableEmitter<List<WordModel>> e) throws Exception {
                List<WordModel> words = queryWords(groupName, bookId, version, lessonId);
                e.onNext(words);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }


    /**
     * Returns beginPage of the kind-1 lesson whose lessonID comes first in string order among
     * those starting with bookId; 0 when there is no path, no such lesson or a read error.
     */
    public int getFirstBeginPage(String groupName, String bookId) {
        int beginPage = 0;
        String bookPath = BookPaths.getDbPath(groupName, bookId);
        if (TextUtils.isEmpty(bookPath)) {
            return beginPage;
        }

        // Ordering is by lessonID, not beginPage, so the chosen lesson is the one that sorts first
        // by ID, not the one with the lowest page.
        String query = String.format("SELECT %s.beginPage FROM %s WHERE %s LIKE '%s%%' and kindID = 1 order by %s limit 1",
                "t_lesson",
                "t_lesson",
                "lessonID", bookId,
                "lessonID");

        SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // With limit 1 the loop runs at most once; on an empty result beginPage stays
                    // 0.
                    beginPage = cursor.getInt(cursor.getColumnIndex("beginPage"));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to getApp lesson from database");
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        db.close();
        return beginPage;
    }


    /**
     * Emits whatever queryLessonsWithWordCount returns, including an empty list; a null from a
     * missing path becomes onError through the emitter.
     */
    public Flowable<List<LessonModel>> loadLessonsWithWordCount(String groupName, String bookId, String version, String kindId) {
        return Flowable.create(new FlowableOnSubscribe<List<LessonModel>>() {
            @Override
            public void subscribe(FlowableEmitter<List<LessonModel>> e) throws Exception {
                List<LessonModel> lessonList = queryLessonsWithWordCount(groupName, bookId, version, kindId);
                e.onNext(lessonList);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * 获取所有单元的 lesson 对象集合 list
     */
    public Flowable<List<LessonModel>> loadLessons(String groupName, String bookId) {
        // Emits all kind-1 lessons of the book, ordered by beginPage.
        return Flowable.create(new FlowableOnSubscribe<List<LessonModel>>() {
            @Override
            public void subscribe(FlowableEmitter<List<LessonModel>> e) throws Exception {
                List<LessonModel> lessonList = queryLessons(groupName, bookId);
                e.onNext(lessonList);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * 获取某个章节(kindID) 对应的所有单元(lessonID)集合
     */
    public Flowable<List<LessonModel>> loadLessonsByKind(String groupName, String bookId, String kindId) {
        // Passes kindId through unchanged; an empty string behaves like loadLessons.
        return Flowable.create(new FlowableOnSubscribe<List<LessonModel>>() {
            @Override
            public void subscribe(FlowableEmitter<List<LessonModel>> e) throws Exception {
                List<LessonModel> lessonList = queryLessonsByKind(groupName, bookId, kindId);
                e.onNext(lessonList);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }


    /**
     * 通过某个 kind 查找对应所有 lesson 的数量
     */
    public int countLessons(String groupName, String bookId, int kindId) {
        // Counts lessons of one kind whose lessonID starts with bookId. Returns -1 when no path
        // exists or the query fails before a row is read; otherwise the count, which may be 0.
        String bookPath = BookPaths.getDbPath(groupName, bookId);
        if (TextUtils.isEmpty(bookPath)) {
            return -1;
        }
        // The int kindId is formatted with %s, which prints it as its decimal string.
        String query = String.format("SELECT count(*) FROM %s WHERE %s LIKE '%s%%' and kindID = %s ",
                "t_lesson",
                "lessonID", bookId, kindId);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.rawQuery(query, null);
        int c = -1;
        try {
            if (cursor.moveToFirst()) {
                do {
                    // count(*) always yields exactly one row, read from column 0.
                    c = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to getApp lesson from database");
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        db.close();
        return c;
    }

    /**
     * 获取某个单元对应所有句子的数量
     */
    public int countSentences(String groupName, String bookId, String lessonId) {
        // Counts a lesson's kind-1 and kind-2 sentences by exact lessonID. No coordinate filter is
        // applied, so this can be larger than the list querySentencesForLesson returns for the
        // same lesson.
        String bookPath = BookPaths.getDbPath(groupName, bookId);
        if (TextUtils.isEmpty(bookPath)) {
            return -1;
        }
        // The two kind values are passed as %d arguments, and Locale.CHINA fixes their rendering.
        String query = String.format(Locale.CHINA,
                "SELECT count(*) FROM t_sentence WHERE %s = '%s' and (kindID = %d or kindID = %d)",
                "lessonID", lessonId,
                1,
                2);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.rawQuery(query, null);
        int c = -1;
        try {
            if (cursor.moveToFirst()) {
                do {
                    c = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to getApp lesson from database");
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        db.close();
        return c;
    }

    /**
     * Loads one sentence by lesson and sentence ID through the same mapping and coordinate filter
     * as the list queries; returns null when there is no path, no matching row, or the row is
     * dropped by the filter.
     */
    public SentenceModel querySentenceById(String groupName, String bookId,
                                           String lessonId, int sentenceId) {
        List<SentenceModel> sentences = new ArrayList<>();
        String bookPath = BookPaths.getDbPath(groupName, bookId);
        if (TextUtils.isEmpty(bookPath)) {
            return null;
        }
        // limit 1 keeps at most one row, so the sort below leaves the list as it is.
        String query = String.format(
                Locale.CHINA,
                "SELECT t_sentence.*,t_lesson.unitName,t_lesson.lessonName FROM t_sentence left join t_lesson on t_sentence.lessonID = t_lesson.lessonID "
                        + " and t_lesson.kindID = 1"
                        + " WHERE t_sentence.lessonID = '%s' AND t_sentence.sentenceID = %d limit 1",
                lessonId, sentenceId);


        SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.rawQuery(query, null);
        // Same decision as in querySentencesByPage: a row with both times switches to time order.
        boolean sortByPage = true;
        try {
            if (cursor.moveToFirst()) {
                do {
                    SentenceModel sentenceModel = new SentenceModel();
                    fillSentence(cursor, sentenceModel);
                    if (!TextUtils.isEmpty(sentenceModel.getStartX())
                            && !TextUtils.isEmpty(sentenceModel.getStartY())
                            && !TextUtils.isEmpty(sentenceModel.getEndX())
                            && !TextUtils.isEmpty(sentenceModel.getEndY())) {
                        try {
                            Float sx = Float.valueOf(sentenceModel.getStartX());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            Float sy = Float.valueOf(sentenceModel.getStartY());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        float ex = 0;
                        try {
                            ex = Float.valueOf(sentenceModel.getEndX());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        float ey = 0;
                        try {
                            ey = Float.valueOf(sentenceModel.getEndY());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // A sentence whose end coordinates parse to 0 or fail to parse is
                        // discarded, which makes the method return null even though the row
                        // exists.
                        if (0 != ex && 0 != ey) {
                            sentences.add(sentenceModel);
                        }
                    }
                    if (!TextUtils.isEmpty(sentenceModel.getBeginTime()) && !TextUtils.isEmpty(sentenceModel.getEndTime())) {
                        sortByPage = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(logTag, "Error while trying to getApp sentence from database");
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        //close database if opened.
        if (db.isOpen()) {
            db.close();
        }
        if (sortByPage) {
            Collections.sort(sentences, new Comparator<SentenceModel>() {
                @Override
                public int compare(SentenceModel o1, SentenceModel o2) {
                    int pageOrder = o1.getPageNo() - o2.getPageNo();
                    if (pageOrder == 0) {
                        return o1.getSentenceId() - o2.getSentenceId();
                    } else {
                        return o1.getPageNo() - o2.getPageNo();
                    }
                }
            });
        } else {
            try {
                Collections.sort(sentences, (o1, o2) -> {
                    int lessonIdKey = o1.getLessonId().compareTo(o2.getLessonId());
                    if (lessonIdKey == 0) {
                        double beginTime1 = Double.parseDouble(o1.getBeginTime());
                        double beginTime2 = Double.parseDouble(o2.getBeginTime());
                        return Double.compare(beginTime1, beginTime2);
                    } else {
                        return lessonIdKey;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The first element is the only one, because the query returns at most one row.
        if (!sentences.isEmpty()) {
            return sentences.get(0);
        }
        return null;
    }

    /**
     * Returns all sentences whose lessonID equals lessonId exactly, with no kindID condition on
     * t_sentence, filtered and sorted like querySentencesByPage. Returns null when no database
     * path exists, otherwise a possibly empty list; loadSentenceList treats both as an error.
     */
    public List<SentenceModel> querySentencesForLesson(String groupName, String bookId, String lessonId){
        List<SentenceModel> sentences = new ArrayList<>();
        String bookPath = BookPaths.getDbPath(groupName, bookId);
        if (TextUtils.isEmpty(bookPath)) {
            return null;
        }
        // Exact match on lessonID here, unlike the prefix match in querySentencesByPage.
        String query = String.format(
                Locale.CHINA,
                "SELECT t_sentence.*,t_lesson.unitName,t_lesson.lessonName FROM t_sentence left join t_lesson on t_sentence.lessonID = t_lesson.lessonID "
                        + "  and t_lesson.kindID = 1"
                        + " WHERE t_sentence.lessonID = '%s'",
                lessonId);


        SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.rawQuery(query, null);
        // Stays true unless some row carries both begin and end times.
        boolean sortByPage = true;
        try {
            if (cursor.moveToFirst()) {
                do {
                    SentenceModel sentenceModel = new SentenceModel();
                    fillSentence(cursor, sentenceModel);
                    if (!TextUtils.isEmpty(sentenceModel.getStartX())
                            && !TextUtils.isEmpty(sentenceModel.getStartY())
                            && !TextUtils.isEmpty(sentenceModel.getEndX())
                            && !TextUtils.isEmpty(sentenceModel.getEndY())) {
                        try {
                            Float sx = Float.valueOf(sentenceModel.getStartX());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            Float sy = Float.valueOf(sentenceModel.getStartY());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        float ex = 0;
                        try {
                            ex = Float.valueOf(sentenceModel.getEndX());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        float ey = 0;
                        try {
                            ey = Float.valueOf(sentenceModel.getEndY());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (0 != ex && 0 != ey) {
                            sentences.add(sentenceModel);
                        }
                    }
                    if (!TextUtils.isEmpty(sentenceModel.getBeginTime()) && !TextUtils.isEmpty(sentenceModel.getEndTime())) {
                        sortByPage = false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Unlike the other sentence queries, a read error is only printed, not logged; rows
            // read before it stay in the list.
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        //close database if opened.
        if (db.isOpen()) {
            db.close();
        }
        // Page order: pageNo first, then sentenceId, as in the other sentence queries.
        if (sortByPage) {
            Collections.sort(sentences, new Comparator<SentenceModel>() {
                @Override
                public int compare(SentenceModel o1, SentenceModel o2) {
                    int pageOrder = o1.getPageNo() - o2.getPageNo();
                    if (pageOrder == 0) {
                        return o1.getSentenceId() - o2.getSentenceId();
                    } else {
                        return o1.getPageNo() - o2.getPageNo();
                    }
                }
            });
        } else {
            // Time order: lessonId first, then numeric beginTime; a parse failure in the
            // comparator is caught so the list is still returned.
            try {
                Collections.sort(sentences, (o1, o2) -> {
                    int lessonIdKey = o1.getLessonId().compareTo(o2.getLessonId());
                    if (lessonIdKey == 0) {
                        double beginTime1 = Double.parseDouble(o1.getBeginTime());
                        double beginTime2 = Double.parseDouble(o2.getBeginTime());
                        return Double.compare(beginTime1, beginTime2);
                    } else {
                        return lessonIdKey;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sentences;
    }

    /**
     * 仅获取句子id与页码
     */
    public List<SentenceModel> queryPageIndex(String groupName, String bookId, String lessonId) {
        // Builds lightweight SentenceModels holding only lessonId, sentenceId and pageNo for the
        // lesson's kind-1 and kind-2 sentences. No coordinate filter or sort is applied, so order
        // follows the cursor and the count matches countSentences. Returns null when no database
        // path exists.
        List<SentenceModel> sentences = new ArrayList<>();
        String bookPath = BookPaths.getDbPath(groupName, bookId);
        if (TextUtils.isEmpty(bookPath)) {
            return null;
        }
        String query = String.format(Locale.CHINA,
                "SELECT t_sentence.sentenceID, t_sentence.pageNo FROM t_sentence WHERE t_sentence.lessonID = '%s' and (t_sentence.kindID = 1 or t_sentence.kindID = 2)",
                lessonId);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    int sId = cursor.getInt(cursor.getColumnIndex("sentenceID"));
                    int pageNo = cursor.getInt(cursor.getColumnIndex("pageNo"));
                    SentenceModel sentenceModel = new SentenceModel();
                    // lessonId comes from the argument, not the row; the WHERE clause guarantees
                    // the row's lessonID equals it.
                    sentenceModel.setLessonId(lessonId);
                    sentenceModel.setSentenceId(sId);
                    sentenceModel.setPageNo(pageNo);
                    sentences.add(sentenceModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure stops reading; the sentences gathered so far are still returned after the
            // database is closed.
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        //close database if opened.
        if (db.isOpen()) {
            db.close();
        }

        return sentences;
    }

    /**
     * Emits every sentence of the book through querySentences, with no page filter; a null from a
     * missing path becomes onError through the emitter.
     */
    public Flowable<List<SentenceModel>> loadSentencesAll(String groupName, String bookId) {
        return Flowable.create(new FlowableOnSubscribe<List<SentenceModel>>() {
            @Override
            public void subscribe(FlowableEmitter<List<SentenceModel>> e) throws Exception {
                e.onNext(querySentences(groupName, bookId));
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

}
