/*
 * Moves self-made books between a draft store and the published book store. The draft store is
 * MakeBookDBHelper plus a per-book work directory whose files are keyed by page id; the published
 * store is BooksDBOpenHelper plus a textbook directory keyed by page number. Every method that
 * returns a Flowable does its work inside Flowable.create with BUFFER backpressure, so nothing
 * runs until a subscriber subscribes, and an exception thrown inside reaches that subscriber as
 * onError. exportBook publishes a draft: it numbers pages across the whole book, encrypts sentence
 * coordinates, writes the published rows and then copies the thumbnail, page images and sentence
 * audio into the page-number layout. reEditBook runs the reverse, rebuilding draft rows from
 * published ones under fresh page ids, while the load methods rebuild the book, lesson, page and
 * sentence tree from draft rows via markFirstInUnit. One instance, created from the first Context
 * given, is shared by all callers.
 */
package com.alvimex.book.data.local;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.MakeBookModel;
import com.alvimex.book.bean.Page;
import com.calneria.nordarix.model.Result;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.MakeBookDataSource;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.data.database.MakeBookDBHelper;
import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.FileUtils;
import com.alvimex.book.utils.common.MediaFileSaver;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.utils.BookFiles;

import archive.ArchiveException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocalMakeBookDataSource implements MakeBookDataSource {

    /**
     * Lazily created shared instance; only getInstance assigns it.
     */
    private static LocalMakeBookDataSource instance;
    /**
     * Kept for the singleton's lifetime and passed to MakeBookDBHelper.getInstance on every draft
     * access; BooksDBOpenHelper is reached without it.
     */
    private final Context context;

    private LocalMakeBookDataSource(@NonNull Context context) {
        this.context = NullChecks.requireNonNullWithMessage(context, "context cannot be null");
    }

    /**
     * Double-checked creation under the class lock: the first caller's Context is stored, and
     * every later call returns that same instance and ignores the Context it passes.
     */
    public static LocalMakeBookDataSource getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (LocalMakeBookDataSource.class) {
                if (instance == null) {
                    instance = new LocalMakeBookDataSource(context);
                }
            }
        }
        return instance;
    }

    // Marks a lesson as first in its unit unless a lesson of the same unit is already marked so
    @NonNull
    private static List<Lesson> markFirstInUnit(List<Lesson> lessons) {
        // Returns a new list holding the same Lesson objects in the same order, so its size always
        // equals the input's; only the firstInUnit flags change, and they change on the caller's
        // objects as well.
        List<Lesson> tempLessons = new ArrayList<>();
        for (Lesson itemLesson : lessons) {
            boolean firstInUnitFound = false;
            // The scan includes the lesson itself and lessons already updated earlier in this
            // pass. With lessons A and B in the same book and unit, both unflagged, A finds no
            // flagged match and becomes true, then B finds A and becomes false. If A arrives
            // already flagged, it matches itself and is cleared, and B then becomes true.
            for (Lesson secondItemLesson : lessons) {
                firstInUnitFound = itemLesson.getBookId().equals(secondItemLesson.getBookId())
                        && itemLesson.getUnitId().equals(secondItemLesson.getUnitId())
                        && secondItemLesson.isFirstInUnit();
                if (firstInUnitFound) break;
            }
            itemLesson.setFirstInUnit(!firstInUnitFound);
            tempLessons.add(itemLesson);
        }
        return tempLessons;
    }

    @Override
    public Flowable<Result> deleteMakeBook(final String bookId) {
        // Removes both the draft (work directory and draft rows) and the published copy (rows,
        // shelf entry, textbook directory), then emits one Result with code 200; an exception from
        // either helper ends the stream through onError before any Result.
        return Flowable.create(new FlowableOnSubscribe<Result>() {
            @Override
            public void subscribe(FlowableEmitter<Result> emitter) {
                deleteMakeBookData(bookId);
                deleteBookLocalData(bookId);
                Result result = new Result();
                result.setCode(200);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Result> exportBook(final String bookId, final boolean keep) {
        // Nothing new is written to the published store until every lesson, page and sentence has
        // been read and converted; the only earlier write is the deletion done by
        // deleteBookLocalData.
        return Flowable.create(new FlowableOnSubscribe<Result>() {
            @Override
            public void subscribe(FlowableEmitter<Result> emitter) {
                Result result = new Result();
                List<Page> newPages = new ArrayList<>();
                List<Sentence> newSentences = new ArrayList<>();
                List<Lesson> newLessons = new ArrayList<>();
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(context);
                MakeBookModel makeBook = dbHelper.queryMakeBook(bookId);
                // A missing draft skips all reading and writing below.
                if (makeBook == null) {
                    emitter.onError(new Exception("书本不存在"));
                } else {
                    List<Lesson> lessons = dbHelper.queryMakeBookLesson(bookId);
                    // Both counters end equal: totalPageCount adds each lesson's page count, while
                    // pageNumber steps once per page. Pages are numbered from 0 across the whole
                    // book in lesson order, so lessons with 3 and 2 pages get numbers 0 to 2 and 3
                    // to 4, and a total of 5.
                    int totalPageCount = 0;//书本总页数
                    int pageNumber = 0;//页码
                    if (lessons != null && !lessons.isEmpty()) {
                        List<Lesson> uniqueLessons = markFirstInUnit(lessons);
                        if (!uniqueLessons.isEmpty()) {
                            // Clears the previously published rows, shelf entry and textbook
                            // directory before rebuilding. This runs before the zero-page check,
                            // so a draft whose lessons hold no pages leaves no published copy
                            // behind.
                            deleteBookLocalData(bookId);
                            for (Lesson lesson : uniqueLessons) {
                                List<Page> pages = dbHelper.queryMakeBookPage(makeBook.getBookId(), lesson.getLessonId());
                                if (pages != null && !pages.isEmpty()) {
                                    totalPageCount += pages.size();
                                    for (Page page : pages) {
                                        // The number is written onto the draft Page itself, so the
                                        // sentence copies, the exported page and the lesson's
                                        // begin page all read the same book-wide index.
                                        page.setPageNo(pageNumber);
                                        pageNumber++;
                                        List<Sentence> sentences = dbHelper.queryMakeBookSentence(page.getBookId(), page.getPageId());
                                        if (sentences != null && !sentences.isEmpty()) {
                                            for (Sentence sentence : sentences) {
                                                Sentence exportedSentence = new Sentence();
                                                exportedSentence.setBookId(sentence.getBookId());
                                                exportedSentence.setPageId(sentence.getPageId());
                                                exportedSentence.setSentenceId(sentence.getSentenceId());
                                                exportedSentence.setPageNo(page.getPageNo());
                                                // The four coordinates are encrypted with a key
                                                // built from the book id and sentence id. A
                                                // GeneralSecurityException is rethrown unchecked,
                                                // which Flowable.create turns into onError after the
                                                // old published copy is already deleted and before
                                                // any new row is written.
                                                String key = EncryptUtil.getSentenceKeyMakeBook(bookId, sentence.getSentenceId());
                                                try {
                                                    exportedSentence.setStartX(EncryptUtil.encrypt(key, sentence.getStartX()));
                                                    exportedSentence.setStartY(EncryptUtil.encrypt(key, sentence.getStartY()));
                                                    exportedSentence.setEndX(EncryptUtil.encrypt(key, sentence.getEndX()));
                                                    exportedSentence.setEndY(EncryptUtil.encrypt(key, sentence.getEndY()));
                                                } catch (GeneralSecurityException e) {
                                                    throw new RuntimeException(e);
                                                }
                                                // Display texts and updateAt are copied only when
                                                // non-empty, otherwise the new Sentence keeps its
                                                // defaults, while createAt falls back to the current
                                                // time in the pattern yyyy-MM-dd HH:mm:ss; the page,
                                                // lesson and book copies below follow the same rule.
                                                if (!TextUtils.isEmpty(sentence.getDisplayEN())) {
                                                    exportedSentence.setDisplayEN(sentence.getDisplayEN());
                                                }
                                                if (!TextUtils.isEmpty(sentence.getDisplayCN())) {
                                                    exportedSentence.setDisplayCN(sentence.getDisplayCN());
                                                }
                                                String createAt = TextUtils.isEmpty(sentence.getCreateAt()) ?
                                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                                                        : sentence.getCreateAt();
                                                exportedSentence.setCreateAt(createAt);
                                                if (!TextUtils.isEmpty(sentence.getUpdateAt())) {
                                                    exportedSentence.setUpdateAt(sentence.getUpdateAt());
                                                }
                                                newSentences.add(exportedSentence);
                                            }
                                            // The draft page keeps its original, unencrypted
                                            // sentences; only the encrypted copies in newSentences
                                            // are exported. The count is set only when sentences
                                            // exist, otherwise the page keeps the count it was
                                            // read with.
                                            page.setSentences(sentences);//重组可以导出的句子
                                            page.setIncludeSentenceCount(sentences.size());
                                        }
                                        //重组可导出的页面
                                        Page exportedPage = new Page();
                                        exportedPage.setBookId(page.getBookId());
                                        exportedPage.setLessonId(page.getLessonId());
                                        exportedPage.setPageId(page.getPageId());
                                        exportedPage.setFree(false);
                                        exportedPage.setPageNo(page.getPageNo());
                                        exportedPage.setWidth(page.getWidth());
                                        exportedPage.setHeight(page.getHeight());
                                        exportedPage.setIncludeSentenceCount(page.getIncludeSentenceCount());
                                        String pageCreateAt = TextUtils.isEmpty(page.getCreateAt()) ?
                                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                                                : page.getCreateAt();
                                        exportedPage.setCreateAt(pageCreateAt);
                                        if (!TextUtils.isEmpty(page.getUpdateAt())) {
                                            exportedPage.setUpdateAt(page.getUpdateAt());
                                        }
                                        newPages.add(exportedPage);
                                    }
                                    // Only lessons with at least one page get pages attached, so
                                    // only they receive a begin page below; a lesson without pages
                                    // is still exported, just without one.
                                    lesson.setPages(pages);//重组可导出的课程
                                }
                                Lesson exportedLesson = new Lesson();
                                exportedLesson.setKindId(1);
                                exportedLesson.setBookId(lesson.getBookId());
                                exportedLesson.setUnitId(lesson.getUnitId());
                                exportedLesson.setUnitName(lesson.getUnitName());
                                exportedLesson.setLessonId(lesson.getLessonId());
                                exportedLesson.setLessonName(lesson.getLessonName());
                                if(lesson.getPages()!=null && !lesson.getPages().isEmpty()){
                                    // The begin page is the book-wide number of the lesson's first
                                    // page, e.g. 3 for the second lesson in the 3-plus-2 example
                                    // above.
                                    exportedLesson.setBeginPage(lesson.getPages().get(0).getPageNo());
                                }
                                exportedLesson.setFree(true);
                                exportedLesson.setSubjectId("EN");
                                String lessonCreateAt = TextUtils.isEmpty(lesson.getCreateAt()) ?
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                                        : lesson.getCreateAt();
                                exportedLesson.setCreateAt(lessonCreateAt);
                                if (!TextUtils.isEmpty(lesson.getUpdateAt())) {
                                    exportedLesson.setUpdateAt(lesson.getUpdateAt());
                                }
                                newLessons.add(exportedLesson);
                            }
                        }
                        // The draft model gets the flagged lessons; only its id, name, type,
                        // orientation and createAt are read below.
                        makeBook.setLessons(uniqueLessons);//重组可导出的书本
                    }
                    // Also covers a draft with no lessons at all, since then neither loop adds a
                    // page.
                    if (totalPageCount == 0) {
                        emitter.onError(new Exception("导出失败，书本至少有一个页面！"));
                    } else {
                        BookDetail bookDetail = new BookDetail();
                        bookDetail.setBookId(makeBook.getBookId());
                        bookDetail.setBookName(makeBook.getBookName());
                        bookDetail.setBookType(makeBook.getBookType());
                        bookDetail.setLandscape(makeBook.isLandscape());
                        bookDetail.setSubject("EN");
                        bookDetail.setTotalPage(totalPageCount);
                        String bookCreateAt = TextUtils.isEmpty(makeBook.getCreateAt()) ?
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                                : makeBook.getCreateAt();
                        bookDetail.setCreateAt(bookCreateAt);
                        //保存
                        BooksDBOpenHelper dbOpenHelper = BooksDBOpenHelper.getInstance();
                        dbOpenHelper.insertBookDetail(bookDetail);
                        dbOpenHelper.insertBookShelf("NA", bookDetail);
                        if(!newLessons.isEmpty()){
                            dbOpenHelper.insertBookLesson(makeBook.getBookId(),newLessons);
                        }
                        if (!newPages.isEmpty()) {
                            dbOpenHelper.insertBookPage(newPages);
                        }
                        if (!newSentences.isEmpty()) {
                            dbOpenHelper.insertBookSentence(newSentences);
                        }
                        //更新制作书本状态
                        dbHelper.updateMakeBookStatus(bookId, 1);
                        //文件重组
                        try {
                            String makeBookThumb = BookFiles.getMakeBookThumbPath(bookId);
                            String targetFilePath = BookFiles.getThumbPath(bookId);
                            // Files move from the draft layout, keyed by page id, to the published
                            // layout, keyed by the page numbers set above; the copy helpers skip
                            // missing sources and rethrow copy errors, which land in this catch.
                            FileUtils.copyFile(new File(makeBookThumb), new File(targetFilePath));//文件重组
                            copyPageFilesToPageNo(bookId, newPages);
                            copySentenceFilesToPageNo(bookId, newSentences);
                        } catch (Exception e) {
                            emitter.onError(new Exception("书本导出失败！"));
                            return;
                        }
                        // With keep false, the draft's work directory and rows are removed once
                        // the published rows and files are in place.
                        if (!keep) {//不保留制作数据 则删除
                            deleteMakeBookData(bookId);
                        }
                        result.setCode(200);
                        emitter.onNext(result);
                    }
                }
                // This runs on every path except a failed file copy. After an onError above, the emitter ignores it.
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Removes the published copy of a book: its rows, its bookshelf entry and its textbook
     * directory. Used at the start of each export and when a book is deleted.
     */
    private void deleteBookLocalData(String bookId) {
        BooksDBOpenHelper dbOpenHelper = BooksDBOpenHelper.getInstance();
        dbOpenHelper.deleteBookDataFromLocal(bookId);
        dbOpenHelper.deleteBookFromBookshelf(bookId);
        FileUtils.deleteFile(new File(BookFiles.getTextbookDir(bookId)));
    }

    @Override
    public Flowable<Result> exportBook2Local(final String bookId,final String fileName) {
        // Reports every outcome through a single Result, code 200 or 0, and then completes;
        // failures here never reach the subscriber as onError.
        return Flowable.create(new FlowableOnSubscribe<Result>() {
            @Override
            public void subscribe(FlowableEmitter<Result> emitter) {
                Result result = new Result();
                final String errorMsg = "书本包导出到本地失败！";
                try{
                    boolean isZipped = BookFiles.zipMakeBook(PreferenceHelper.getAppContext(), bookId);
                    if (isZipped) {
                        try{
                            // The code expects zipMakeBook to leave the archive at
                            // makebook/<bookId>.zip under the app's files directory; the
                            // IOException path below deletes the same path.
                            String relativePath = "makebook"+ File.separator+bookId+".zip";
                            File zip = new File(PreferenceHelper.getAppContext().getFilesDir(), relativePath);
                            AppFileUtils.decryptFile(zip);
                            FileInputStream fis = new FileInputStream(zip);
                            boolean success = false;
                            // From Android 10 (Q) the file is saved through MediaStore, and a
                            // non-null return counts as success; older versions take success
                            // straight from saveToDownloads. Both name the file fileName plus the
                            // .mkb extension.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if(MediaFileSaver.saveToMediaStore(PreferenceHelper.getAppContext(),fileName+".mkb", fis)!=null) success = true;
                            }else {
                                success = MediaFileSaver.saveToDownloads(fileName+".mkb", fis);
                            }
                            if(success){
                                result.setCode(200);
                            }else {
                                result.setMessage(errorMsg);
                                result.setCode(0);
                            }
                            // The temporary archive is removed after every save attempt, whether
                            // it worked or not.
                            zip.delete();
                        }catch (IOException e){
                            e.printStackTrace();
                            result.setCode(0);
                            result.setMessage(errorMsg);
                            new File(PreferenceHelper.getAppContext().getFilesDir(), "makebook"+ File.separator+bookId+".zip").delete();
                        }
                    } else {
                        result.setCode(0);
                        result.setMessage(errorMsg);
                    }
                    //无论成功失败 最后删除制作数据
                    deleteMakeBookData(bookId);
                    // The draft is deleted before this Result is emitted, on both the success and
                    // failure paths above; only an exception reaching the outer catch, such as one
                    // from zipMakeBook, leaves the draft in place.
                    emitter.onNext(result);
                }catch (Exception e){
                    result.setCode(0);
                    // Uses the exception's own message when it has one, else the fixed
                    // export-failure text.
                    result.setMessage(TextUtils.isEmpty(e.getMessage())?errorMsg:e.getMessage());
                    emitter.onNext(result);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<MakeBookModel> loadBook(final String makeBookId) {
        // Builds the full draft tree for one book. If the draft row is missing, makeBook is null
        // and the getBookId call throws, which reaches the subscriber as onError.
        return Flowable.create(new FlowableOnSubscribe<MakeBookModel>() {
            @Override
            public void subscribe(FlowableEmitter<MakeBookModel> emitter) {
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(context);
                MakeBookModel makeBook = dbHelper.queryMakeBook(makeBookId);
                List<Lesson> lessons = dbHelper.queryMakeBookLesson(makeBook.getBookId());
                if (lessons != null && !lessons.isEmpty()) {
                    List<Lesson> uniqueLessons = markFirstInUnit(lessons);
                    if (!uniqueLessons.isEmpty()) {
                        for (Lesson itemLesson : uniqueLessons) {
                            List<Page> pages = dbHelper.queryMakeBookPage(makeBook.getBookId(), itemLesson.getLessonId());
                            if (pages != null && !pages.isEmpty()) {
                                for (Page item : pages) {
                                    List<Sentence> sentences = dbHelper.queryMakeBookSentence(item.getBookId(), item.getPageId());
                                    // A non-null empty list is still attached here, whereas
                                    // exportBook only attaches non-empty sentence lists.
                                    if (sentences != null) {
                                        item.setSentences(sentences);
                                    }
                                }
                            }
                            // Pages are set even when the query returned null or an empty list, so
                            // callers may see either.
                            itemLesson.setPages(pages);
                        }
                    }
                    makeBook.setLessons(uniqueLessons);
                }
                emitter.onNext(makeBook);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<MakeBookModel>> loadMakeBook(int[] status) {
        // status goes to the draft query as a filter; when no draft matches, the stream ends with
        // ArchiveException instead of an empty list. Each matching draft gets the same lesson,
        // page and sentence assembly as loadBook.
        return Flowable.create(new FlowableOnSubscribe<List<MakeBookModel>>() {
            @Override
            public void subscribe(FlowableEmitter<List<MakeBookModel>> emitter) {
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(context);
                List<MakeBookModel> makeBooks = dbHelper.queryMakeBook(status);
                if (makeBooks != null && !makeBooks.isEmpty()) {
                    for (MakeBookModel makeBook : makeBooks) {
                        List<Lesson> lessons = dbHelper.queryMakeBookLesson(makeBook.getBookId());
                        if (lessons != null && !lessons.isEmpty()) {
                            List<Lesson> uniqueLessons = markFirstInUnit(lessons);
                            if (!uniqueLessons.isEmpty()) {
                                for (Lesson itemLesson : uniqueLessons) {
                                    List<Page> pages = dbHelper.queryMakeBookPage(makeBook.getBookId(), itemLesson.getLessonId());
                                    if (pages != null && !pages.isEmpty()) {
                                        for (Page item : pages) {
                                            List<Sentence> sentences = dbHelper.queryMakeBookSentence(item.getBookId(), item.getPageId());
                                            if (sentences != null) {
                                                item.setSentences(sentences);
                                            }
                                        }
                                    }
                                    itemLesson.setPages(pages);
                                }
                            }
                            makeBook.setLessons(uniqueLessons);
                        }
                    }
                    emitter.onNext(makeBooks);
                    emitter.onComplete();
                } else {
                    emitter.onError(new ArchiveException());
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<Lesson>> loadMakeBookLesson(final String bookId) {
        return Flowable.create(new FlowableOnSubscribe<List<Lesson>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Lesson>> emitter) {
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(context);
                List<Lesson> lessons = dbHelper.queryMakeBookLesson(bookId);
                // A null or empty lesson list becomes an ArchiveException; the emitter then
                // ignores the trailing onComplete.
                if (lessons != null && !lessons.isEmpty()) {
                    List<Lesson> uniqueLessons = markFirstInUnit(lessons);
                    if (!uniqueLessons.isEmpty()) {
                        for (Lesson itemLesson : uniqueLessons) {
                            List<Page> pages = dbHelper.queryMakeBookPage(bookId, itemLesson.getLessonId());
                            if (pages != null && !pages.isEmpty()) {
                                for (Page item : pages) {
                                    List<Sentence> sentences = dbHelper.queryMakeBookSentence(item.getBookId(), item.getPageId());
                                    if (sentences != null) {
                                        item.setSentences(sentences);
                                    }
                                }
                            }
                            itemLesson.setPages(pages);
                        }
                    }
                    // Emits the flagged lessons with pages and sentences filled in, not the book
                    // model.
                    emitter.onNext(uniqueLessons);
                } else {
                    emitter.onError(new ArchiveException());
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<Sentence>> loadMakeBookSentence(final String bookId, final String pageId) {
        return Flowable.create(new FlowableOnSubscribe<List<Sentence>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Sentence>> emitter) {
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(context);
                List<Sentence> sentences = dbHelper.queryMakeBookSentence(bookId, pageId);
                // No sentences is an error here, not an empty list.
                if (sentences != null && !sentences.isEmpty()) {
                    emitter.onNext(sentences);
                } else {
                    emitter.onError(new ArchiveException());
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * The key is a plain concatenation, so different inputs can match: name A1, type 1, createAt 5
     * and name A, type 11, createAt 5 both give the key A115. Math.abs leaves Integer.MIN_VALUE
     * negative, so in that one case the id begins with a minus sign.
     */
    public String buildHashedId(String name, int bookType, long createAt) {
        String key = name + bookType + createAt;
        return Math.abs(key.hashCode()) + "textbook";
    }

    @Override
    public Flowable<MakeBookModel> reEditBook(final String bookId) {
        // Turns a published book back into a draft: existing draft data is wiped, the published
        // detail, lessons, pages and sentences become draft rows with status 2, and images and
        // audio are copied from page-number paths back to page-id paths.
        return Flowable.create(new FlowableOnSubscribe<MakeBookModel>() {
            @Override
            public void subscribe(FlowableEmitter<MakeBookModel> emitter) {
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(context);
                // Wiping first keeps old draft rows and files from mixing with the rebuilt ones;
                // it runs even when the id has no published detail.
                deleteMakeBookData(bookId);
                BooksDBOpenHelper dbOpenHelper = BooksDBOpenHelper.getInstance();
                //保存制书本数据
                BookDetail bookDetail = dbOpenHelper.queryBookDetail(bookId);
                List<Lesson> lessons = dbOpenHelper.queryLesson(bookId);
                List<Page> pages = dbOpenHelper.queryBookPage(bookId);
                List<Sentence> sentences = new ArrayList<>();
                MakeBookModel makeBookModel = null;
                // Without a published detail, no draft rows are written and makeBookModel stays
                // null.
                if (bookDetail != null) {
                    makeBookModel = new MakeBookModel();
                    makeBookModel.setBookId(bookId);
                    makeBookModel.setBookType(bookDetail.getBookType());
                    makeBookModel.setBookName(bookDetail.getBookName());
                    makeBookModel.setBookType(bookDetail.getBookType());
                    makeBookModel.setLandscape(bookDetail.isLandscape());
                    makeBookModel.setSubject(bookDetail.getSubject());
                    makeBookModel.setStatus(2);
                    String createAt = bookDetail.getCreateAt();
                    if(!TextUtils.isEmpty(createAt)){
                        makeBookModel.setCreateAt(createAt);
                    }
                    // updateAt is always stamped with the current time, while createAt is kept
                    // only when the published value is non-empty.
                    String updateAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
                    makeBookModel.setUpdateAt(updateAt);
                    dbHelper.insertMakeBook(makeBookModel);//保存制课本
                    if (lessons != null && !lessons.isEmpty()) {
                        dbHelper.insertMakeBookLesson(lessons);//保存制课程
                        for (Lesson lesson : lessons) {
                            // Each lesson scans the whole page list, matching on book id and
                            // lesson id, so each page joins the lesson it belongs to; pages that
                            // match no lesson keep their old id.
                            for (Page page : pages) {
                                if (page.getBookId().equals(lesson.getBookId()) && page.getLessonId().equals(lesson.getLessonId())) {
                                    // The fresh id from BookFiles.appendRandomSuffix(bookId) is
                                    // what the page's sentences, its draft row and its image copy
                                    // below all use.
                                    page.setPageId(BookFiles.appendRandomSuffix(bookId));
                                    // Published sentences are looked up by book id and page number
                                    // and then re-pointed to the new page id.
                                    List<Sentence> pageSentences = dbOpenHelper.querySentences(bookId, page.getPageNo());
                                    if (pageSentences != null && !pageSentences.isEmpty()) {
                                        for (Sentence sentence : pageSentences) {
                                            sentence.setPageId(page.getPageId());
                                        }
                                        page.setSentences(pageSentences);
                                        sentences.addAll(pageSentences);//补充页面句子
                                    }
                                    if (lesson.getPages() == null) {
                                        lesson.setPages(new ArrayList<>());
                                    }
                                    // Every lesson that receives a page is flagged first in its
                                    // unit, whatever its unit.
                                    lesson.setFirstInUnit(true);
                                    lesson.getPages().add(page);//补充课程
                                }
                            }
                        }
                        makeBookModel.setLessons(lessons);//补充书本
                        // Pages and sentences are inserted after the loop, so their rows carry the
                        // new page ids.
                        dbHelper.insertMakeBookPage(pages);//保存制页面
                        dbHelper.insertMakeBookSentence(sentences);//保存制句子
                    }
                }
                //copy文件
                try {
                    String targetFilePath = BookFiles.getMakeBookThumbPath(bookId);
                    String thumbPath = BookFiles.getThumbPath(bookId);
                    FileUtils.copyFile(new File(thumbPath), new File(targetFilePath));
                    copyPageFilesToPageId(bookId, pages);
                    copySentenceFilesToPageId(bookId, sentences);
                } catch (Exception e) {
                    // On a copy failure, the new draft rows and work directory are removed and the
                    // error is emitted.
                    dbHelper.deleteMakeBook(bookId);
                    FileUtils.deleteFile(new File(BookFiles.getMakeBookWorkDir(bookId)));
                    emitter.onError(new Exception("书本编辑失败！"));
                }
                emitter.onNext(makeBookModel);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Integer> updateMakeBook(MakeBookModel makeBook) {
        return Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> emitter) {
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(context);
                // Saving goes through insertMakeBook, and the int it returns is emitted unchanged.
                int result = dbHelper.insertMakeBook(makeBook);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Integer> updateMakeBookSentence(Sentence sentence) {
        return Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> emitter){
                List<Sentence> list = new ArrayList<>();
                // The single sentence is wrapped in a list because the draft helper inserts lists;
                // its int result is emitted as is.
                list.add(sentence);
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(context);
                int result = dbHelper.insertMakeBookSentence(list);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<Sentence> loadMakeBookSentence(final String bookId, final String pageId, final long sentenceId) {
        return Flowable.create(new FlowableOnSubscribe<Sentence>() {
            @Override
            public void subscribe(FlowableEmitter<Sentence> emitter) {
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(context);
                List<Sentence> sentences = dbHelper.queryMakeBookSentence(bookId,pageId,sentenceId);
                if (sentences != null && !sentences.isEmpty()) {
                    // Only the first matching sentence is emitted; no match is an
                    // ArchiveException.
                    emitter.onNext(sentences.get(0));
                } else {
                    emitter.onError(new ArchiveException());
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Removes a draft: its work directory when BookFiles gives a non-empty path, then its draft
     * rows. Called by deleteMakeBook, by exportBook when keep is false, by exportBook2Local and at
     * the start of reEditBook.
     */
    private void deleteMakeBookData(String bookId) {
        String makeWorkDir = BookFiles.getMakeBookWorkDir(bookId);
        if (!TextUtils.isEmpty(makeWorkDir)) {
            FileUtils.deleteFile(new File(makeWorkDir));
        }
        MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(context);
        dbHelper.deleteMakingData(bookId);
    }

    /**
     * Copies each sentence's audio from the draft location, keyed by page id and sentence id, to
     * the published one, keyed by page number and sentence id. Missing source files are skipped; a
     * failed copy is rethrown unchecked and stops the loop, leaving earlier copies in place.
     */
    private void copySentenceFilesToPageNo(String bookId, List<Sentence> sentences) {
        for (Sentence sentence : sentences) {
            File file = BookFiles.getMakeBookPageAudioFile(bookId, sentence.getPageId(), sentence.getSentenceId());
            if (file.exists()) {
                File targetFile = BookFiles.getPageAudioFile(bookId, sentence.getPageNo(), sentence.getSentenceId());
                try {
                    FileUtils.copyFile(file, targetFile);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Reverse of copySentenceFilesToPageNo, used by reEditBook: audio found at the published
     * page-number path is written under the sentence's new page id, with the same skip and rethrow
     * rules.
     */
    private void copySentenceFilesToPageId(String bookId, List<Sentence> sentences) {
        for (Sentence sentence : sentences) {
            File file = BookFiles.getPageAudioFile(bookId, sentence.getPageNo(), sentence.getSentenceId());
            if (file.exists()) {
                File targetFile = BookFiles.getMakeBookPageAudioFile(bookId, sentence.getPageId(), sentence.getSentenceId());
                try {
                    FileUtils.copyFile(file, targetFile);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Copies each page image from its draft page-id path to its published page-number path, which
     * in exportBook is the book-wide number set during export; missing images are skipped and copy
     * errors rethrown unchecked.
     */
    private void copyPageFilesToPageNo(String bookId, List<Page> pages) {
        for (Page page : pages) {
            File pageFile = BookFiles.getMakeBookPageImageFile(bookId, page.getPageId());
            if (pageFile.exists()) {
                File targetFile = BookFiles.getPageImageFile(bookId, page.getPageNo());
                try {
                    FileUtils.copyFile(pageFile, targetFile);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Reverse of copyPageFilesToPageNo, used by reEditBook: the published image found by page
     * number is copied to the draft path for the page's fresh id.
     */
    private void copyPageFilesToPageId(String bookId, List<Page> pages) {
        for (Page page : pages) {
            File pageFile = BookFiles.getPageImageFile(bookId, page.getPageNo());
            if (pageFile.exists()) {
                File targetFile = BookFiles.getMakeBookPageImageFile(bookId, page.getPageId());
                try {
                    FileUtils.copyFile(pageFile, targetFile);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
