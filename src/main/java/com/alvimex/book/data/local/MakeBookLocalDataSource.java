/*
 * Keeps two copies of each made book: an editable making copy in the MakeBookDBHelper tables plus
 * a making directory, and a published completed copy in the BooksDBOpenHelper tables plus a
 * completed directory. reEditBook copies the completed copy into the making one and gives each
 * page a fresh id. exportBook copies the making copy back, renumbering pages and encrypting
 * sentence coordinates, and exportBook2Local packs the book into a file. The load methods rebuild
 * a book, lesson, page and sentence tree from the making tables. Making files are keyed by page id
 * and completed files by page number, so the private copy helpers translate between the two.
 */
package com.alvimex.book.data.local;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.MakeBookModel;
import com.alvimex.book.bean.Page;
import com.calneria.nordarix.model.Result;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.data.MakeBookDataSource;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.data.database.MakeBookDBHelper;
import com.calneria.nordarix.util.exception.NoDataException;
import com.alvimex.book.utils.AESCryptUtil;
import com.alvimex.book.utils.ExternalStorageUtil;
import com.calneria.nordarix.util.FileUtils;
import com.alvimex.book.utils.MakeBookUtil;
import com.alvimex.book.utils.common.BookUtils;
import com.alvimex.book.utils.common.Preconditions;
import com.alvimex.book.utils.common.SPUtils;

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

/**
 * Process-wide singleton. Each data method returns a cold Flowable.create whose body runs on every
 * subscription, on whatever scheduler the caller subscribes on. Each emits at most one item, so
 * BUFFER backpressure never holds more than that.
 */
public class MakeBookLocalDataSource implements MakeBookDataSource {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static MakeBookLocalDataSource INSTANCE;
    /**
     * Context captured by the first getInstance call and used to reach MakeBookDBHelper; contexts
     * passed to later calls are ignored.
     */
    private final Context mContext;

    private MakeBookLocalDataSource(Context context) {
        mContext = Preconditions.checkNotNull(context, "context cannot be null");
    }

    /**
     * The outer null test skips locking once the instance exists. The inner test stops two threads
     * that both passed the first test from each creating an instance.
     */
    public static MakeBookLocalDataSource getInstance(Context context) {
        if(INSTANCE == null) {
            synchronized (MakeBookLocalDataSource.class) {
                if(INSTANCE == null) {
                     INSTANCE = new MakeBookLocalDataSource(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Emits every making book matching the given status codes, each with its lesson, page and
     * sentence tree filled in. A null or empty query result ends with NoDataException rather than
     * an empty list.
     */
    @Override
    public Flowable<List<MakeBookModel>> loadMakeBook(int[] status) {
        return Flowable.create(new FlowableOnSubscribe<List<MakeBookModel>>() {
            @Override
            public void subscribe(FlowableEmitter<List<MakeBookModel>> e) {
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(mContext);
                List<MakeBookModel> models = dbHelper.queryMakeBook(status);
                // NoDataException is raised only when no books match; a book without lessons is
                // still emitted, with its lessons left unset.
                if(models == null || models.isEmpty()) {
                    e.onError(new NoDataException());
                }else {
                    for (MakeBookModel model : models) {
                        /** 形成书本-单元-页-句子层级 **/
                        List<Lesson> lessons = dbHelper.queryMakeBookLesson(model.getBookId());
                        if(lessons != null && !lessons.isEmpty()) {
                            // Flags the first lesson of each unit before pages are attached; see
                            // getLessonsWithFirstFlag.
                            lessons = getLessonsWithFirstFlag(lessons);
                            if(!lessons.isEmpty()) {
                                for (Lesson lesson : lessons) {
                                        List<Page> pages = dbHelper.queryMakeBookPage(model.getBookId(), lesson.getLessonId());
                                        if(pages != null && !pages.isEmpty()) {
                                            for (Page page : pages) {
                                                List<Sentence> sentences = dbHelper.queryMakeBookSentence(page.getBookId(), page.getPageId());
                                                // A null sentence list leaves the page's sentences
                                                // untouched, while an empty list is set as is.
                                                if(sentences != null) {
                                                    page.setSentences(sentences);
                                                }
                                            }
                                        }
                                    // Set even when the page query returned null or empty, so a
                                    // lesson's page list can be null.
                                    lesson.setPages(pages);
                                }
                            }
                            model.setLessons(lessons);
                        }
                    }
                    e.onNext(models);
                    e.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Rebuilds the making copy of a published book so it can be edited again. It copies the book,
     * lesson, page and sentence rows from BooksDBOpenHelper into MakeBookDBHelper with status 2.
     * It then copies the thumbnail, page images and audio into the making directory. When no book
     * detail exists, no rows are written.
     */
    @Override
    public Flowable<MakeBookModel> reEditBook(String bookId) {
        return Flowable.create(new FlowableOnSubscribe<MakeBookModel>() {
            @Override
            public void subscribe(FlowableEmitter<MakeBookModel> e) {

                MakeBookDBHelper makeBookDBHelper = MakeBookDBHelper.getInstance(mContext);
                MakeBookModel makeBookModel = null;

                /** 删除制作原有数据 **/
                deleteMakingData(bookId);


                /** 复制书本数据 **/
                BooksDBOpenHelper booksDBOpenHelper = BooksDBOpenHelper.getInstance();
                // Completed rows are read only after the making copy has been wiped by the
                // deleteMakingData call above. A re-edit therefore starts from the published
                // version and never merges with leftover edits.
                BookDetail bookDetail = booksDBOpenHelper.queryBookDetail(bookId);
                List<Lesson> lessons = booksDBOpenHelper.queryLesson(bookId);
                List<Page> pages = booksDBOpenHelper.queryBookPage(bookId);
                // Gathers every copied sentence so they can be inserted in one batch and their
                // audio copied afterwards.
                List<Sentence> audioSentences = new ArrayList<>();
                if(bookDetail != null) {

                    /** 保存书本信息 **/
                    makeBookModel = new MakeBookModel();
                    makeBookModel.setBookId(bookId);
                    makeBookModel.setBookName(bookDetail.getBookName());
                    makeBookModel.setSubject(bookDetail.getSubject());
                    // Status 2 marks the book as being edited; exportBook later sets it to 1.
                    makeBookModel.setStatus(2);
                    String createAt = bookDetail.getCreateAt();
                    // The original creation time is kept; only updateAt is stamped with the
                    // current time.
                    if(!TextUtils.isEmpty(createAt)) {
                        makeBookModel.setCreateAt(createAt);
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    makeBookModel.setUpdateAt(sdf.format(new Date()));
                    makeBookDBHelper.insertMakeBook(makeBookModel);

                    if (lessons != null && !lessons.isEmpty()) {

                        /** 保存单元信息**/
                        makeBookDBHelper.insertMakeBookLesson(lessons);

                        for (Lesson lessonModel : lessons) {
                            // Matches each published page to its lesson by book id and lesson id,
                            // scanning the whole page list once per lesson.
                            for (Page page : pages) {
                                if(page.getBookId().equals(lessonModel.getBookId()) &&
                                        page.getLessonId().equals(lessonModel.getLessonId())) {
                                    // Each matched page gets a fresh making id from
                                    // MakeBookUtil.getPageId. Making image and audio paths are
                                    // keyed by this id, so the file copies below must run after
                                    // this loop.
                                    String pageId = MakeBookUtil.getPageId(bookId);
                                    page.setPageId(pageId);

                                    /** 保存页面句子信息 **/
                                    List<Sentence> sentences = booksDBOpenHelper.querySentences(bookId, page.getPageNo());
                                    if(sentences != null && !sentences.isEmpty()) {
                                        for (Sentence sentence : sentences) {
                                            sentence.setPageId(pageId);
                                        }
                                        page.setSentences(sentences);
                                        audioSentences.addAll(sentences);
                                    }
                                    if(lessonModel.getPages() == null) {
                                        lessonModel.setPages(new ArrayList<>());
                                    }
                                    // Every lesson that receives a page is flagged here. The load
                                    // methods recompute the flag with getLessonsWithFirstFlag.
                                    lessonModel.setFirstInUnit(true);
                                    lessonModel.getPages().add(page);
                                }
                            }
                        }
                        makeBookModel.setLessons(lessons);

                        /** 存数据库 **/
                        makeBookDBHelper.insertMakeBookPage(pages);
                        makeBookDBHelper.insertMakeBookSentence(audioSentences);
                    }
                }

                String bookTumbPath;
                String bookTumbPathCompleted;
                // Files are copied only after the rows exist. Any failure, including a
                // RuntimeException from the copy helpers, calls deleteMakeBook on the helper and
                // deletes the whole making root directory.
                try {
                    bookTumbPath = MakeBookUtil.getBookThumbMaking(bookId);
                    bookTumbPathCompleted = MakeBookUtil.getBookThumbCompleted(bookId);
                    // The thumbnail is copied from completed to making, the reverse of exportBook.
                    FileUtils.copyFile(new File(bookTumbPathCompleted),
                            new File(bookTumbPath));
                    copyImage2MakingDir(bookId, pages);
                    copyAudio2MakingDir(bookId, audioSentences);
                } catch (Exception e1) {
                    makeBookDBHelper.deleteMakeBook(bookId);
                    File makingRootDir = new File(MakeBookUtil.getRootDirMaking(bookId));
                    FileUtils.delAllFileWithSelf(makingRootDir);
                    e.onError(new Exception("书本编辑失败！"));
                }
                e.onNext(makeBookModel);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Rebuilds a single making book's tree the same way loadMakeBook does for each book, then
     * emits it.
     */
    @Override
    public Flowable<MakeBookModel> loadBook(String bookId) {
        return Flowable.create(new FlowableOnSubscribe<MakeBookModel>() {
            @Override
            public void subscribe(FlowableEmitter<MakeBookModel> e) {
                /** 形成书本-单元-页-句子层级 **/
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(mContext);
                MakeBookModel makeBookModel = dbHelper.queryMakeBook(bookId);
                List<Lesson> lessons = dbHelper.queryMakeBookLesson(makeBookModel.getBookId());
                if(lessons != null && !lessons.isEmpty()) {
                    lessons = getLessonsWithFirstFlag(lessons);
                    if(!lessons.isEmpty()) {
                        for (Lesson lesson : lessons) {
                            List<Page> pages = dbHelper.queryMakeBookPage(makeBookModel.getBookId(), lesson.getLessonId());
                            if(pages != null && !pages.isEmpty()) {
                                for (Page page : pages) {
                                    List<Sentence> sentences = dbHelper.queryMakeBookSentence(page.getBookId(), page.getPageId());
                                    if(sentences != null) {
                                        page.setSentences(sentences);
                                    }
                                }
                            }
                            lesson.setPages(pages);
                        }
                    }
                    makeBookModel.setLessons(lessons);
                }
                e.onNext(makeBookModel);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Writes the model through insertMakeBook, the same call reEditBook uses to create the row,
     * and emits its int result.
     */
    @Override
    public Flowable<Integer> updateMakeBook(MakeBookModel book) {
        return Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> e) {
                int row = MakeBookDBHelper.getInstance(mContext).insertMakeBook(book);
                e.onNext(row);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Emits only the lesson list of one book, with pages and sentences attached. With no lessons
     * it raises NoDataException, and the emitter then ignores the onComplete below.
     */
    @Override
    public Flowable<List<Lesson>> loadMakeBookLesson(String bookId) {
        return Flowable.create(new FlowableOnSubscribe<List<Lesson>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Lesson>> e) {
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(mContext);
                /** 形成单元-页--句子层级 **/
                List<Lesson> lessons = dbHelper.queryMakeBookLesson(bookId);
                if(lessons != null && !lessons.isEmpty()) {
                    lessons = getLessonsWithFirstFlag(lessons);
                    if(!lessons.isEmpty()) {
                        for (Lesson lesson : lessons) {
                            List<Page> pages = dbHelper.queryMakeBookPage(bookId, lesson.getLessonId());
                            if(pages != null && !pages.isEmpty()) {
                                for (Page page : pages) {
                                    List<Sentence> sentences = dbHelper.queryMakeBookSentence(page.getBookId(), page.getPageId());
                                    if(sentences != null) {
                                        page.setSentences(sentences);
                                    }
                                }
                            }
                            lesson.setPages(pages);
                        }
                    }
                    e.onNext(lessons);
                }else {
                    e.onError(new NoDataException());
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Wraps the single sentence in a list so the batch insertMakeBookSentence can be reused, then
     * emits its int result.
     */
    @Override
    public Flowable<Integer> updateMakeBookSentence(Sentence sentenceModel) {
        return Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> e) {
                List<Sentence> sentenceModels = new ArrayList<>();
                sentenceModels.add(sentenceModel);
                int row = MakeBookDBHelper.getInstance(mContext).insertMakeBookSentence(sentenceModels);
                e.onNext(row);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Emits all sentences of one page, or NoDataException when there are none.
     */
    @Override
    public Flowable<List<Sentence>> loadMakeBookSentence(String bookId, String pageId) {
        return Flowable.create(new FlowableOnSubscribe<List<Sentence>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Sentence>> e) {
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(mContext);
                List<Sentence> sentences = dbHelper.queryMakeBookSentence(bookId, pageId);
                if(sentences != null && !sentences.isEmpty()) {
                    e.onNext(sentences);
                }else {
                    e.onError(new NoDataException());
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Looks a sentence up by book, page and sentence id, and emits only the first match.
     */
    @Override
    public Flowable<Sentence> loadMakeBookSentence(String bookId, String pageId, long sentenceId) {
        return Flowable.create(new FlowableOnSubscribe<Sentence>() {
            @Override
            public void subscribe(FlowableEmitter<Sentence> e) {
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(mContext);
                List<Sentence> sentences = dbHelper.queryMakeBookSentence(bookId, pageId, sentenceId);
                if(sentences != null && !sentences.isEmpty()) {
                    e.onNext(sentences.get(0));
                }else {
                    e.onError(new NoDataException());
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Publishes the making copy as a completed book. It wipes the old completed data, writes new
     * lesson, page and sentence rows with renumbered pages, copies the files, sets status 1 and
     * emits code 200. It fails when the book is missing, when the book has no pages, or when a
     * copy fails. When export2Local is false the making copy is deleted afterwards.
     */
    @Override
    public Flowable<Result> exportBook(String bookId, boolean export2Local) {
        return Flowable.create(new FlowableOnSubscribe<Result>() {
            @Override
            public void subscribe(FlowableEmitter<Result> e) {
                Result result1 = new Result<>();
                MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(mContext);
                MakeBookModel makeBookModel = dbHelper.queryMakeBook(bookId);
                // These lists hold fresh completed-side objects built below; the making objects
                // read from the database go back onto makeBookModel.
                List<Lesson> lessons = new ArrayList<>();
                List<Page> pages = new ArrayList<>();
                List<Sentence> sentences = new ArrayList<>();
                if(makeBookModel != null) {

                    /** 形成书本-单元-页-句子层级 **/
                    int pageNumber = 0;
                    int pageNo = 0;
                    List<Lesson> modelLessons = dbHelper.queryMakeBookLesson(bookId);
                    if(modelLessons != null && !modelLessons.isEmpty()) {
                        modelLessons = getLessonsWithFirstFlag(modelLessons);

                        if(!modelLessons.isEmpty()) {
                            // Old completed rows, the shelf entry and the completed directory are
                            // removed before anything new is written. This only happens when the
                            // making book has lessons.
                            deleteCompletedData(bookId);
                            for (Lesson modelLesson : modelLessons) {
                                List<Page> modelPages = dbHelper.queryMakeBookPage(makeBookModel.getBookId(), modelLesson.getLessonId());
                                if(modelPages != null && !modelPages.isEmpty()) {
                                    pageNumber += modelPages.size();
                                    for (Page page : modelPages) {
                                        // Overwrites the making page's number with the running
                                        // index; the sentences and the new page below take their
                                        // number from here.
                                        page.setPageNo(pageNo++);
                                        List<Sentence> modelSentenceModels = dbHelper.queryMakeBookSentence(page.getBookId(), page.getPageId());

                                        /** 保存句子信息 **/
                                        if(modelSentenceModels != null && !modelSentenceModels.isEmpty()) {
                                            for (Sentence modelSentence : modelSentenceModels) {
                                                Sentence sentence = new Sentence();
                                                sentence.setBookId(modelSentence.getBookId());
                                                sentence.setPageId(modelSentence.getPageId());
                                                sentence.setSentenceId(modelSentence.getSentenceId());
                                                sentence.setPageNo(page.getPageNo());
                                                // Each sentence's coordinates are encrypted with a
                                                // key derived from the book id and sentence id. A
                                                // GeneralSecurityException is rethrown as a
                                                // RuntimeException, which Flowable.create delivers
                                                // to the subscriber as onError.
                                                String key = AESCryptUtil.getSentenceKeyMakeBook(bookId, modelSentence.getSentenceId());
                                                try {
                                                    sentence.setStartX(AESCryptUtil.encrypt(key, modelSentence.getStartX()));
                                                    sentence.setStartY(AESCryptUtil.encrypt(key, modelSentence.getStartY()));
                                                    sentence.setEndX(AESCryptUtil.encrypt(key, modelSentence.getEndX()));
                                                    sentence.setEndY(AESCryptUtil.encrypt(key, modelSentence.getEndY()));
                                                } catch (GeneralSecurityException e1) {
                                                    throw new RuntimeException(e1);
                                                }
                                                // Empty display texts are left unset rather than
                                                // copied.
                                                if(!TextUtils.isEmpty(modelSentence.getDisplayEN())) {
                                                    sentence.setDisplayEN(modelSentence.getDisplayEN());
                                                }
                                                if(!TextUtils.isEmpty(modelSentence.getDisplayCN())) {
                                                    sentence.setDisplayCN(modelSentence.getDisplayCN());
                                                }
                                                String createAt = modelSentence.getCreateAt();
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                                                // A missing creation time is filled with the export
                                                // time, and updateAt is copied only when present;
                                                // the same rule applies to pages, lessons and the
                                                // book below.
                                                sentence.setCreateAt(TextUtils.isEmpty(createAt) ?
                                                        sdf.format(new Date()):
                                                        createAt);
                                                if(!TextUtils.isEmpty(modelSentence.getUpdateAt())){
                                                    sentence.setUpdateAt(modelSentence.getUpdateAt());
                                                }
                                                sentences.add(sentence);
                                            }
                                            // Records the sentence count on the making page, which
                                            // newPage copies just below; pages without sentences
                                            // keep whatever count they had.
                                            page.setSentences(modelSentenceModels);
                                            page.setIncludeSentenceCount(modelSentenceModels.size());
                                        }
                                        Page newPage = new Page();
                                        newPage.setBookId(page.getBookId());
                                        newPage.setLessonId(page.getLessonId());
                                        newPage.setPageId(page.getPageId());
                                        // Exported pages are marked not free, while exported
                                        // lessons below are marked free.
                                        newPage.setFree(false);
                                        newPage.setPageNo(page.getPageNo());
                                        newPage.setWidth(page.getWidth());
                                        newPage.setHeight(page.getHeight());
                                        newPage.setIncludeSentenceCount(page.getIncludeSentenceCount());

                                        String createAt = page.getCreateAt();
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                                        newPage.setCreateAt(TextUtils.isEmpty(createAt) ?
                                                sdf.format(new Date()) :
                                                createAt);
                                        if(!TextUtils.isEmpty(page.getUpdateAt())) {
                                            newPage.setUpdateAt(page.getUpdateAt());
                                        }
                                        pages.add(newPage);
                                    }
                                    modelLesson.setPages(modelPages);
                                }
                                Lesson lesson = new Lesson();
                                // Every exported lesson gets kindId 1 and subject "EN".
                                lesson.setKindId(1);
                                lesson.setBookId(modelLesson.getBookId());
                                lesson.setUnitId(modelLesson.getUnitId());
                                lesson.setUnitName(modelLesson.getUnitName());
                                lesson.setLessonId(modelLesson.getLessonId());
                                lesson.setLessonName(modelLesson.getLessonName());
                                // beginPage is the renumbered pageNo of the lesson's first page,
                                // so in the 2-then-3 example the second lesson begins at 2.
                                // Lessons without pages leave it unset.
                                if(modelLesson.getPages() != null && !modelLesson.getPages().isEmpty()) {
                                    lesson.setBeginPage(modelLesson.getPages().get(0).getPageNo());
                                }
                                lesson.setFree(true);
                                lesson.setSubjectId("EN");
                                String createAt = modelLesson.getCreateAt();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                                lesson.setCreateAt(TextUtils.isEmpty(createAt) ?
                                        sdf.format(new Date()) :
                                        createAt);
                                if(!TextUtils.isEmpty(modelLesson.getUpdateAt())) {
                                    lesson.setUpdateAt(modelLesson.getUpdateAt());
                                }
                                lessons.add(lesson);
                            }
                        }
                        makeBookModel.setLessons(modelLessons);
                    }
                    // Fails when the lessons hold no pages at all or there are no lessons. The
                    // emitter then ignores the onComplete at the end.
                    if(pageNumber == 0) {
                        e.onError(new Exception("导出失败，书本至少有一个页面！"));
                    }else {
                        BookDetail bookDetail = new BookDetail();
                        bookDetail.setBookId(makeBookModel.getBookId());
                        bookDetail.setBookName(makeBookModel.getBookName());
                        // Every made book is published with book type 4 and subject "EN".
                        bookDetail.setBookType(4);
                        bookDetail.setSubject("EN");
                        bookDetail.setTotalPage(pageNumber);
                        String createAt = makeBookModel.getCreateAt();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        bookDetail.setCreateAt(TextUtils.isEmpty(createAt) ?
                                sdf.format(new Date()) :
                                createAt);

                        BooksDBOpenHelper booksDBOpenHelper = BooksDBOpenHelper.getInstance();
                        booksDBOpenHelper.insertBookDetail(bookDetail);
                        booksDBOpenHelper.insertBookShelf("NA", bookDetail);
                        // Empty lists are skipped, so the batch inserts only get non-empty input.
                        if(!lessons.isEmpty()) {
                            booksDBOpenHelper.insertBookLesson(lessons);
                        }
                        if(!pages.isEmpty()) {
                            booksDBOpenHelper.insertBookPage(pages);
                        }
                        if(!sentences.isEmpty()) {
                            booksDBOpenHelper.insertBookSentence(sentences);
                        }

                        String pageImagePath;
                        String pageImageCompletedPath;
                        // Despite their names, these variables hold the thumbnail paths, and the
                        // copy runs from making to completed. Status becomes 1 only if every copy
                        // succeeds. A failure emits an error and returns, which skips onComplete
                        // and the making cleanup while leaving the completed rows already
                        // inserted.
                        try {
                            pageImagePath = MakeBookUtil.getBookThumbMaking(bookId);
                            pageImageCompletedPath = MakeBookUtil.getBookThumbCompleted(bookId);
                            FileUtils.copyFile(new File(pageImagePath),
                                    new File(pageImageCompletedPath));
                            // The new pages and sentences carry both pageId and pageNo, so the
                            // helpers can map making files by id to completed files by number.
                            copyImage2CompletedDir(bookId, pages);
                            copyAudio2CompletedDir(bookId, sentences);

                            /** 更新制作书本状态 **/
                            dbHelper.updateMakeBookStatus(bookId, 1);
                        } catch (Exception e1) {
                            e.onError(new Exception("书本导出失败！"));
                            return;
                        }

                        // Only a plain export drops the making copy; exportBook2Local deletes it
                        // itself after packing.
                        if(!export2Local) {
                            deleteMakingData(bookId);
                        }

                        result1.setCode(200);
                        e.onNext(result1);
                    }
                }else {
                    e.onError(new Exception("书本不存在"));
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Copies the making audio of each sentence to the completed path keyed by page number.
     * Sentences with no audio file are skipped, and a copy failure stops the loop as a
     * RuntimeException.
     */
    private void copyAudio2CompletedDir(String bookId, List<Sentence> sentenceModels) {
        for (Sentence sentenceModel : sentenceModels) {
            File audioFile = MakeBookUtil.getAudioFileMaking(bookId, sentenceModel.getPageId(), sentenceModel.getSentenceId());
            if(audioFile.exists()) {
                File newAudioFile = MakeBookUtil.getAudioFileCompleted(bookId, sentenceModel.getPageNo(), sentenceModel.getSentenceId());
                try {
                    FileUtils.copyFile(audioFile, newAudioFile);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Copies each page's making image, found by page id, to the completed image keyed by page
     * number. Missing images are skipped, and a failed copy throws a RuntimeException.
     */
    private void copyImage2CompletedDir(String bookId, List<Page> pages) {
        for (Page page : pages) {
            File pageImageFile = MakeBookUtil.getPageImageFileMaking(bookId, page.getPageId());
            if(pageImageFile.exists()) {
                File newPageImageFile = MakeBookUtil.getPageImageFileCompleted(bookId, page.getPageNo());
                try {
                    FileUtils.copyFile(pageImageFile, newPageImageFile);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Reverse of copyImage2CompletedDir: copies the completed image found by page number to the
     * making image named by the page's new id. Pages without an image are skipped.
     */
    private void copyImage2MakingDir(String bookId, List<Page> pages) {
        for (Page page : pages) {
            File oldImage = MakeBookUtil.getPageImageFileCompleted(bookId, page.getPageNo());
            if(oldImage.exists()) {
                File newImage = MakeBookUtil.getPageImageFileMaking(bookId, page.getPageId());
                try {
                    FileUtils.copyFile(oldImage, newImage);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Reverse of copyAudio2CompletedDir: the source path uses the sentence's pageNo and the target
     * uses its relinked pageId.
     */
    private void copyAudio2MakingDir(String bookId, List<Sentence> audioSentences) {
        for (Sentence modelSentence : audioSentences) {
            File oldAudio = MakeBookUtil.getAudioFileCompleted(bookId, modelSentence.getPageNo(), modelSentence.getSentenceId());
            if(oldAudio.exists()) {
                File newAudio = MakeBookUtil.getAudioFileMaking(bookId, modelSentence.getPageId(), modelSentence.getSentenceId());
                try {
                    FileUtils.copyFile(oldAudio, newAudio);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Packs the book, encrypts the images in the package and saves it to external storage as
     * bookId + ".mkb". The outcome comes back as a Result, 200 on success and 0 with a message
     * otherwise. Every exception is caught and turned into a Result, so this Flowable never emits
     * onError.
     */
    @Override
    public Flowable<Result> exportBook2Local(String bookId) {
        return Flowable.create(new FlowableOnSubscribe<Result>() {
            @Override
            public void subscribe(FlowableEmitter<Result> e) {
                String msg = "书本包导出到本地失败！";
                Result result1 = new Result<>();
                try {
                    // Uses the application context from SPUtils rather than mContext.
                    Context context = SPUtils.getApp();
                    boolean isBookPacked = MakeBookUtil.pack(context, bookId);
                    if (isBookPacked) {
                        try {
                            /** 拿到书本包路径文件 **/
                            FileInputStream fileInputStream;
                            // Location of the package relative to the app's internal files
                            // directory; the catch below rebuilds the same path to delete it.
                            String bookFilePath = "makebook" + File.separator + bookId + ".zip";
                            File bookFile = new File(context.getFilesDir(), bookFilePath);

                            /** 加密图片 **/
                            BookUtils.encryptedImageFile(bookFile);

                            fileInputStream = new FileInputStream(bookFile);
                            try {

                            // From API level Q the save takes a Context and signals success by a
                            // non-null return; older levels use the boolean overload.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if(ExternalStorageUtil.saveFileToExternalStorage(context, bookId + ".mkb", fileInputStream) != null) {
                                    result1.setCode(200);
                                }else {
                                    msg = "书本包导出到本地失败！";
                                    result1.setMessage(msg);
                                    result1.setCode(0);
                                }
                            } else {
                                if(ExternalStorageUtil.saveFileToExternalStorage(bookId + ".mkb", fileInputStream)) {
                                    result1.setCode(200);
                                }else {
                                    msg = "书本包导出到本地失败！";
                                    result1.setMessage(msg);
                                    result1.setCode(0);
                                }
                            }
                            } finally {
                                // Closed in finally so the package file can be deleted whether or
                                // not the save succeeded.
                                fileInputStream.close();
                            }

                            /** 删除书本包 **/
                            bookFile.delete();
                        } catch (IOException ioException) {
                            // On an IOException the package is removed and the exception rethrown
                            // to the outer catch, which turns its message into the Result. In that
                            // case the making data is not deleted.
                            ioException.printStackTrace();
                            new File(context.getFilesDir(), "makebook" + File.separator + bookId + ".zip").delete();
                            throw ioException;
                        }
                    }else {
                        result1.setCode(0);
                        result1.setMessage(msg);
                    }
                    /** 删除制作过程中的文件 **/
                    deleteMakingData(bookId);
                    // The making copy was deleted just above on both the packed and the not-packed
                    // paths before the result is emitted.
                    e.onNext(result1);
                } catch (Exception exception) {
                    result1.setCode(0);
                    // Falls back to the generic failure message when the exception carries none.
                    result1.setMessage(TextUtils.isEmpty(exception.getMessage()) ?
                            msg :
                            exception.getMessage());
                    e.onNext(result1);
                }
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Removes both the making and the completed copy and always reports code 200.
     */
    @Override
    public Flowable<Result> deleteMakeBook(String bookId) {
        return Flowable.create(new FlowableOnSubscribe<Result>() {
            @Override
            public void subscribe(FlowableEmitter<Result> e) {
                deleteMakingData(bookId);
                deleteCompletedData(bookId);
                Result result = new Result<>();
                result.setCode(200);
                e.onNext(result);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Deletes the making directory when its path is non-empty, then the making rows.
     */
    private void deleteMakingData(String bookId) {
        String rootDirPath = MakeBookUtil.getRootDirMaking(bookId);
        if(!TextUtils.isEmpty(rootDirPath)) {
            File rootDir = new File(rootDirPath);
            FileUtils.delAllFileWithSelf(rootDir);
        }
        MakeBookDBHelper dbHelper = MakeBookDBHelper.getInstance(mContext);
        dbHelper.deleteMakingData(bookId);
    }

    /**
     * Removes the completed rows, the shelf entry and the completed directory.
     */
    private void deleteCompletedData(String bookId) {
        BooksDBOpenHelper dbHelper = BooksDBOpenHelper.getInstance();
        dbHelper.deleteBookDataFromLocal(bookId);
        dbHelper.deleteBookFromBookshelf(bookId);
        String bookRootPath = MakeBookUtil.getRootDirCompleted(bookId);
        FileUtils.delAllFileWithSelf(new File(bookRootPath));
    }

    /**
     * Concatenates the three values and uses the absolute hash of that text, suffixed with
     * "textbook". For example, "b1", 3 and 7 give "b137", whose hash is taken. If the hash is
     * Integer.MIN_VALUE, Math.abs returns it unchanged and the key starts with '-'.
     */
    public String getSentenceKey(String bookId, int pageNo, long sentenceID) {
        String key = bookId + pageNo + sentenceID;
        key = Math.abs(key.hashCode()) + "textbook";
        return key;
    }

    /**
     * Sets the first-in-unit flag in list order, changing the lessons in place and returning them
     * in a new list of the same size. Flags set earlier in the pass are seen by later lessons.
     * With all flags false on entry, for lessons A, B, C where A and B share a unit: A becomes
     * true because no peer is flagged yet, B becomes false because A now is, and C becomes true.
     */
    private static List<Lesson> getLessonsWithFirstFlag(List<Lesson> modelLessons) {
        List<Lesson> lessons = new ArrayList<>();
        for(Lesson lesson : modelLessons) {
            boolean flag = false;
            for (Lesson modelLesson : modelLessons) {
                // The inner scan includes the lesson itself, so a lesson already flagged on entry
                // ends up unflagged.
                if (lesson.getBookId().equals(modelLesson.getBookId()) &&
                        lesson.getUnitId().equals(modelLesson.getUnitId()) &&
                        modelLesson.isFirstInUnit()) {
                    flag = true;
                    break;
                }
            }
            lesson.setFirstInUnit(!flag);
            lessons.add(lesson);
        }
        return lessons;
    }
}
