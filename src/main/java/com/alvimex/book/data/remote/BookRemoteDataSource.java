/*
 * Fetches book content from the remote API and mirrors successful responses into the local
 * database helper before passing them on. Each call builds a request from plain arguments or a
 * Gson-serialized JSON body and goes through the shared API client. Where post-processing exists,
 * a map step acts only on Result code 200. It inserts the payload, decrypts coordinates and URLs
 * in place with EncryptUtil keys built from book, page and sentence ids, and deletes cached page
 * audio, image or thumbnail directories the new data supersedes. Most chains end in ResultMapper,
 * which yields the payload type; generateSounds returns the Result itself.
 */
package com.alvimex.book.data.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.ParamModel;
import com.calneria.nordarix.model.Result;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.bean.UnitWordBean;
import com.alvimex.book.bean.VoiceTimbre;
import com.alvimex.book.bean.Word;
import com.alvimex.book.data.BookDataSource;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.data.local.BookLocalDataSource;
import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.common.AccountUtils;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.common.PreferenceHelper;

import network.BookApiClient;
import network.ResultMapper;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BookRemoteDataSource implements BookDataSource {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static BookRemoteDataSource instance = null;
    private final Context context;

    private BookRemoteDataSource(@NonNull Context context) {
        this.context = NullChecks.requireNonNullWithMessage(context, "context cannot be null");
    }

    /**
     * Double-checked lazy creation; the context from the first call is kept and contexts passed
     * later are ignored.
     */
    public static BookRemoteDataSource getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (BookLocalDataSource.class) {
                if (instance == null) {
                    instance = new BookRemoteDataSource(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sends a page's sentences for audio generation and, on success, replaces the local copies
     * with the sentences the server returns.
     */
    @Override
    public Flowable<Result<List<Sentence>>> generateSounds(String bookId, int pageNo, List<Sentence> sentences) {
        // Each sentence becomes a flat map of fields, including timbreId, which
        // updateScanBookSentences does not send.
        List<Map<String, Object>> list = new ArrayList<>();
        for (Sentence sentence : sentences) {
            Map<String, Object> map = new HashMap<>();
            map.put("bookId", sentence.getBookId());
            map.put("sentenceId", sentence.getSentenceId());
            map.put("pageNo", sentence.getPageNo());
            map.put("sortNum", sentence.getSortNum());
            map.put("displayEN", sentence.getDisplayEN());
            map.put("timbreId", sentence.getTimbreId());
            map.put("startX", sentence.getStartX());
            map.put("startY", sentence.getStartY());
            map.put("endX", sentence.getEndX());
            map.put("endY", sentence.getEndY());
            list.add(map);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("sentences", list);
        map.put("bookId", bookId);
        map.put("pageNo", pageNo);
        // The same bookType value 6 is sent by updateScanBookSentences.
        map.put("bookType", 6);
        RequestBody body = RequestBody.Companion.create(new Gson().toJson(map),
                MediaType.Companion.get("application/json;charset=utf-8"));
        return BookApiClient.getInstance().getApi().generateSounds(body)
                .map(new Function<Result<List<Sentence>>, Result<List<Sentence>>>() {
                    @Override
                    public Result<List<Sentence>> apply(Result<List<Sentence>> result) throws Exception {
                        if (result.getCode() == 200) {
                            List<Sentence> sentenceList = result.getData();
                            // A 200 response without data still resets the page's sentence count,
                            // here to 0.
                            int soundCount = sentenceList != null ? sentenceList.size() : 0;
                            BooksDBOpenHelper helper = BooksDBOpenHelper.getInstance();
                            if (sentenceList != null) {
                                // The list is inserted before decryptSentences rewrites its fields
                                // in place, so the helper receives the values as they arrived;
                                // swapping the two calls changes what is passed to it.
                                helper.insertBookSentence(sentenceList);
                                decryptSentences(sentenceList, bookId, pageNo);
                                //删除已存在的目录
                                File pageSoundDir = AppFileUtils.getPageAudioDir(bookId, pageNo);
                                // The page's audio directory is removed only when sentences came
                                // back, so files made for the earlier text are not left beside the
                                // new sentences.
                                if (pageSoundDir.exists()) {
                                    AppFileUtils.deleteRecursively(pageSoundDir);
                                }
                            }
                            helper.updatePageSentenceCount(bookId, pageNo, soundCount);
                        }
                        return result;
                    }
                });
    }

    /**
     * Loads a book's full detail, stores the detail, pages, sentences, sub-sentences and lessons,
     * decrypts page and sentence fields in place, and returns the detail holding only kindId 1
     * lessons.
     */
    @Override
    public Flowable<BookDetail> loadBookDetail(boolean forceUpdate, String bookId, String sign) {
        return BookApiClient.getInstance().getApi().fetchBookDetail(bookId, sign)
                .map(result -> {
                    if (result.getCode() == 200) {
                        BookDetail bookDetail = result.getData();
                        if (bookDetail != null) {
                            BooksDBOpenHelper.getInstance().insertBookDetail(bookDetail);
                            List<Page> pageList = bookDetail.getPages();
                            if (pageList != null && !pageList.isEmpty()) {
                                // Pages are inserted before their URLs are decrypted below, so the
                                // helper receives the URLs as they arrived.
                                BooksDBOpenHelper.getInstance().insertBookPage(pageList);
                                for (Page page : pageList) {
                                    //对page url进行解密
                                    String pageUrl = page.getUrl();
                                    if (!TextUtils.isEmpty(pageUrl)) {
                                        // A URL already starting with "http" is taken as plain;
                                        // any other non-empty URL is decrypted with the key for
                                        // this book and page number.
                                        if (!pageUrl.startsWith("http")) {
                                            pageUrl = EncryptUtil.decrypt(EncryptUtil.getPageKey(bookId, page.getPageNo()),
                                                    pageUrl);
                                        }
                                        page.setUrl(pageUrl);
                                    }
                                    List<Sentence> sentenceList = page.getSentences();
                                    if (sentenceList != null && !sentenceList.isEmpty()) {
                                        BooksDBOpenHelper.getInstance().insertBookSentence(sentenceList);
                                        for (Sentence sentence : sentenceList) {
                                            // This key uses each sentence's own page number,
                                            // whereas decryptSentences uses the one pageNo passed
                                            // to it for every sentence.
                                            String sentenceKey = EncryptUtil.getSentenceKey(bookId, sentence.getPageNo(), sentence.getSentenceId());
                                            //对Sentence进行解密
                                            if (!TextUtils.isEmpty(sentence.getStartX())) {
                                                sentence.setStartX(EncryptUtil.decrypt(sentenceKey, sentence.getStartX()));
                                            }
                                            if (!TextUtils.isEmpty(sentence.getStartY())) {
                                                sentence.setStartY(EncryptUtil.decrypt(sentenceKey, sentence.getStartY()));
                                            }
                                            if (!TextUtils.isEmpty(sentence.getEndX())) {
                                                sentence.setEndX(EncryptUtil.decrypt(sentenceKey, sentence.getEndX()));
                                            }
                                            if (!TextUtils.isEmpty(sentence.getEndY())) {
                                                sentence.setEndY(EncryptUtil.decrypt(sentenceKey, sentence.getEndY()));
                                            }
                                            if (!TextUtils.isEmpty(sentence.getDisplayEnUrl())) {
                                                sentence.setDisplayEnUrl(EncryptUtil.decrypt(sentenceKey, sentence.getDisplayEnUrl()));
                                            }
                                            if (!TextUtils.isEmpty(sentence.getDisplayCnUrl())) {
                                                sentence.setDisplayCnUrl(EncryptUtil.decrypt(sentenceKey, sentence.getDisplayCnUrl()));
                                            }
                                            List<SubSentence> children = sentence.getChildren();
                                            if (children != null && !children.isEmpty()) {
                                                // Read after the decryption above, so children get
                                                // the plain URL; when the parent's URL is empty, a
                                                // child keeps its own URL and page number.
                                                String displayEnUrl = sentence.getDisplayEnUrl();
                                                for (SubSentence subSentence : children) {
                                                    if (!TextUtils.isEmpty(displayEnUrl)) {
                                                        subSentence.setDisplayEnUrl(displayEnUrl);
                                                        subSentence.setPageNo(sentence.getPageNo());
                                                    }
                                                }
                                                // Children are stored after the copy, so the list
                                                // handed to the helper carries the parent's URL and
                                                // page number.
                                                BooksDBOpenHelper.getInstance().insertSubSentence(children);
                                            }
                                        }
                                    }
                                }
                            }
                            List<Lesson> lessons = bookDetail.getLessons();
                            if (lessons != null && !lessons.isEmpty()) {
                                //只保留kindId为1的Lesson
                                List<Lesson> newLessons = new ArrayList<>();
                                for (int i = 0; i < lessons.size(); i++) {
                                    Lesson lesson = lessons.get(i);
                                    // Example: lessons A then B share book and unit, both kindId 1
                                    // and unflagged; A finds no flagged lesson and becomes first,
                                    // then B finds A and is set false. The inner scan covers every
                                    // lesson, itself included, so one arriving already flagged
                                    // finds itself and is cleared. Lessons of other kinds are
                                    // dropped from the returned list.
                                    if (lesson.getKindId() == 1) {
                                        boolean exists = false;
                                        for (Lesson otherLesson : lessons) {
                                            if (lesson.getBookId().equals(otherLesson.getBookId()) &&
                                                    lesson.getUnitId().equals(otherLesson.getUnitId()) &&
                                                    otherLesson.isFirstInUnit()) {
                                                exists = true;
                                                break;
                                            }
                                        }
                                        lesson.setFirstInUnit(!exists);
                                        newLessons.add(lesson);
                                    }
                                }
                                // Every lesson, not only kindId 1, is stored, carrying the flags
                                // computed above; only the returned detail is narrowed.
                                BooksDBOpenHelper.getInstance().insertBookLesson(bookId, lessons);
                                bookDetail.setLessons(newLessons);
                            }
                        }
                    }
                    return result;
                })
                .map(new ResultMapper<>());
    }

    /**
     * Fetches reading parameters and caches the speech-evaluation config in preferences as JSON,
     * overwriting any earlier value.
     */
    @Override
    public Flowable<ParamModel> loadBookParam(String bookId, String sign) {
        Map<String, String> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("sign", sign);
        RequestBody body = RequestBody.Companion.create(new Gson().toJson(map),
                MediaType.Companion.get("application/json;charset=utf-8"));
        return BookApiClient.getInstance().getApi()
                .fetchParam(body)
                .map(result -> {
                    if (result.getCode() == 200 && result.getData() != null) {
                        ParamModel.SpeechEvaluationConfig config =
                                result.getData().getSoeConfig();
                        // If getSoeConfig returns null, Gson writes the string "null" under this
                        // key.
                        PreferenceHelper.putStringPref("key_pref_speech_evaluation_config", new Gson().toJson(config));
                    }
                    return result;
                })
                .map(new ResultMapper<>());
    }

    /**
     * A 200 response with a device stores it, any other code deletes the current user's stored
     * device, and a 200 response with no data changes nothing.
     */
    @Override
    public Flowable<BookDevice> loadBookPermission(boolean forceUpdate, String bookId, String sign) {
        Map<String, String> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("sign", sign);
        RequestBody body = RequestBody.Companion.create(new Gson().toJson(map),
                MediaType.Companion.get("application/json;charset=utf-8"));
        return BookApiClient.getInstance().getApi().checkPermission(body)
                .map(result -> {
                    if (result.getCode() == 200) {
                        BookDevice device = result.getData();
                        if (device != null) {
                            BooksDBOpenHelper.getInstance().insertBookDevice(device);
                        }
                    } else {
                        BooksDBOpenHelper.getInstance().deleteBookDevice(AccountUtils.getUserId());
                    }
                    return result;
                })
                .map(new ResultMapper<>());
    }

    /**
     * Stores every lesson of the book, then narrows the response to lessons with a non-empty url.
     */
    @Override
    public Flowable<List<Lesson>> loadLessonWithAudio(boolean forceUpdate, String bookId, String sign) {
        Map<String, String> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("sign", sign);
        RequestBody body = RequestBody.Companion.create(new Gson().toJson(map),
                MediaType.Companion.get("application/json;charset=utf-8"));
        return BookApiClient.getInstance().getApi().fetchLessons(body)
                .map(result -> {
                    if (result.getCode() == 200) {
                        List<Lesson> lessons = result.getData();
                        if (lessons != null && !lessons.isEmpty()) {
                            BooksDBOpenHelper.getInstance().insertBookLesson(bookId, lessons);
                            //过滤，只显示有音频的讲解
                            List<Lesson> list = new ArrayList<>();
                            for (Lesson lesson : lessons) {
                                if (!TextUtils.isEmpty(lesson.getUrl())) {
                                    list.add(lesson);
                                }
                            }
                            // setData replaces the payload inside the same Result, so ResultMapper
                            // sees the filtered list; an empty or null list passes through
                            // unchanged.
                            result.setData(list);
                        }
                    }
                    return result;
                })
                .map(new ResultMapper<>());
    }

    @Override
    public Flowable<List<Lesson>> loadLessonWithWords(boolean forceUpdate, String bookId) {
        return null;
    }

    /**
     * Fetches one page's sentences; on a non-empty 200 response they are stored, then decrypted in
     * place using pageNo as the key's page number for all of them.
     */
    @Override
    public Flowable<List<Sentence>> loadSentences(String bookId, String sign,
                                                  int pageNo, int limit) {
        return BookApiClient.getInstance().getApi()
                .fetchSentences(bookId, pageNo, sign)
                .map(new Function<Result<List<Sentence>>, Result<List<Sentence>>>() {
                    @Override
                    public Result<List<Sentence>> apply(Result<List<Sentence>> result) throws Exception {
                        if (result.getCode() == 200) {
                            List<Sentence> sentenceList = result.getData();
                            if (sentenceList != null && !sentenceList.isEmpty()) {
                                BooksDBOpenHelper.getInstance().insertBookSentence(sentenceList);
                                decryptSentences(sentenceList, bookId, pageNo);
                            }
                        }
                        return result;
                    }
                })
                .map(new ResultMapper<>());
    }

    @Override
    public Flowable<UnitWordBean> loadUnitWord(String bookId, String sign) {
        return BookApiClient.getInstance().getApi().loadUnitWord(bookId, sign)
                .map(result -> {
                    if (result.getCode() == 200 && result.getData() != null) {
                        UnitWordBean unitWordBean = result.getData();
                        List<Lesson> list = unitWordBean.getLessons();
                        if (list != null && !list.isEmpty()) {
                            for (Lesson lesson : list) {
                                List<Word> words = lesson.getWords();
                                if (words != null && !words.isEmpty()) {
                                    for (Word word : words) {
                                        // One database lookup per word; a local evaluation
                                        // replaces the server's value only when non-null, so local
                                        // results outlive a refresh of the list.
                                        Word bookWord = BooksDBOpenHelper.getInstance()
                                                .queryBookWord(word.getBookId(), word.getLessonId(), word.getWordId());
                                        if (bookWord != null && bookWord.getSpeechEvaluation() != null) {
                                            word.setSpeechEvaluation(bookWord.getSpeechEvaluation());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return result;
                })
                .map(new ResultMapper<>());
    }

    /**
     * Pass-through calls with no local storage: the Result goes straight to ResultMapper.
     */
    @Override
    public Flowable<List<VoiceTimbre>> loadVoiceTimbre() {
        return BookApiClient.getInstance().getApi().loadVoiceTimbre().map(new ResultMapper<>());
    }

    @Override
    public Flowable<List<Lesson>> loadWordChinese(boolean forceUpdate, String bookId) {
        return BookApiClient.getInstance().getApi().fetchWordChinese(bookId).map(new ResultMapper<>());
    }

    @Override
    public Flowable<List<Word>> loadWords(boolean forceUpdate, String bookId, String lessonId) {
        return BookApiClient.getInstance().getApi().fetchWords(bookId, lessonId).map(new ResultMapper<>());
    }

    @Override
    public Flowable<List<Lesson>> loadWordsByStatus(String bookId, int status) {
        return null;
    }

    @Override
    public Flowable<Page> scanBook(String bookId, File image) {
        // The file is wrapped as an image/jpeg body; OkHttp reads it when the request is written,
        // so it must still exist then.
        RequestBody imageBody = RequestBody.Companion.create(MediaType.Companion.parse("image/jpeg"), image);
        return BookApiClient.getInstance().getApi().uploadScanBook(bookId, imageBody).map(new ResultMapper<>());
    }

    /**
     * Requests changes since the book's stored last-update values and applies them locally:
     * config, lessons, changed sentences and pages.
     */
    @Override
    public Flowable<BookDetail> updateBookData(String bookId) {
        // The helper's map is modified in place, so it must be mutable; its entries plus bookId
        // form the JSON body.
        Map<String, String> map = BooksDBOpenHelper.getInstance().queryLastUpdateAt(bookId);
        map.put("bookId", bookId);
        RequestBody body = RequestBody.Companion.create(new Gson().toJson(map),
                MediaType.Companion.get("application/json;charset=utf-8"));
        return BookApiClient.getInstance().getApi().updateBook(body)
                .map(new Function<Result<BookDetail>, Result<BookDetail>>() {
                    @Override
                    public Result<BookDetail> apply(Result<BookDetail> result) throws Exception {
                        if (result.getCode() == 200) {
                            BookDetail bookDetail = result.getData();
                            if (bookDetail != null) {
                                //更新config
                                BookDetail.Config config = bookDetail.getConfig();
                                if (config != null) {
                                    // The config is stored for the book as JSON text.
                                    BooksDBOpenHelper.getInstance().updateBookConfig(bookId,
                                            new Gson().toJson(config));
                                }
                                //更新Lesson
                                List<Lesson> lessons = bookDetail.getLessons();
                                if (lessons != null && !lessons.isEmpty()) {
                                    BooksDBOpenHelper.getInstance().insertBookLesson(bookId, lessons);
                                }
                                //更新Sentence
                                List<Sentence> updateSentences = bookDetail.getUpdateSentences();
                                if (updateSentences != null && !updateSentences.isEmpty()) {
                                    BooksDBOpenHelper.getInstance().insertBookSentence(updateSentences);
                                    for (Sentence sentence : updateSentences) {
                                        String sentenceKey = EncryptUtil.getSentenceKey(bookId,
                                                sentence.getPageNo(), sentence.getSentenceId());
                                        //对Sentence进行解密
                                        if (!TextUtils.isEmpty(sentence.getDisplayEnUrl())) {
                                            sentence.setDisplayEnUrl(EncryptUtil.decrypt(sentenceKey,
                                                    sentence.getDisplayEnUrl()));
                                        }
                                        if (!TextUtils.isEmpty(sentence.getDisplayCnUrl())) {
                                            sentence.setDisplayCnUrl(EncryptUtil.decrypt(sentenceKey,
                                                    sentence.getDisplayCnUrl()));
                                        }
                                        List<SubSentence> children = sentence.getChildren();
                                        if (children != null && !children.isEmpty()) {
                                            // Children are stored as received, without the
                                            // parent-URL copy done in loadBookDetail and
                                            // decryptSentences.
                                            BooksDBOpenHelper.getInstance().insertSubSentence(children);
                                        }
                                    }
                                }
                                //更新Page
                                List<Page> pageList = bookDetail.getPages();
                                if (pageList != null && !pageList.isEmpty()) {
                                    BooksDBOpenHelper.getInstance().insertBookPage(pageList);
                                    for (Page page : pageList) {
                                        //对page url进行解密
                                        String pageUrl = page.getUrl();
                                        if (!TextUtils.isEmpty(pageUrl)) {
                                            if (!pageUrl.startsWith("http")) {
                                                pageUrl = EncryptUtil.decrypt(EncryptUtil.getPageKey(bookId, page.getPageNo()),
                                                        pageUrl);
                                            }
                                            page.setUrl(pageUrl);
                                            // For each page with a non-empty URL its cached image
                                            // and thumbnail directories are deleted; pages with an
                                            // empty URL keep theirs.
                                            File pageDir = AppFileUtils.getPageImageDir(bookId, page.getPageNo());
                                            if (pageDir.isDirectory()) {
                                                AppFileUtils.deleteRecursively(pageDir);
                                            }
                                            //删除缩略图
                                            File thumbDir = AppFileUtils.getThumbnailDir(bookId, page.getPageNo());
                                            if (thumbDir.isDirectory()) {
                                                AppFileUtils.deleteRecursively(thumbDir);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return result;
                    }
                })
                .map(new ResultMapper<>());
    }

    /**
     * Saves edits to a scanned page: changed sentences plus ids to delete are posted, and on
     * success the local page is rebuilt from the server's list.
     */
    @Override
    public Flowable<List<Sentence>> updateScanBookSentences(String bookId, int pageNo,
                                                            List<Sentence> sentences,
                                                            List<Sentence> deletedSentences) {
        List<Map<String, Object>> sentenceList = new ArrayList<>();
        for (Sentence sentence : sentences) {
            Map<String, Object> map = new HashMap<>();
            map.put("sentenceId", sentence.getSentenceId());
            map.put("pageNo", sentence.getPageNo());
            map.put("sortNum", sentence.getSortNum());
            map.put("bookId", sentence.getBookId());
            map.put("startX", sentence.getStartX());
            map.put("startY", sentence.getStartY());
            map.put("endX", sentence.getEndX());
            map.put("endY", sentence.getEndY());
            map.put("displayEN", sentence.getDisplayEN());
            sentenceList.add(map);
        }
        //要删除的句子
        List<Map<String, Object>> deletedList = new ArrayList<>();
        // A null deletedSentences sends an empty deletedSentenceIds array; each entry is an object
        // holding only sentenceId.
        if (deletedSentences != null) {
            for (Sentence sentence : deletedSentences) {
                Map<String, Object> map = new HashMap<>();
                map.put("sentenceId", sentence.getSentenceId());
                deletedList.add(map);
            }
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("sentences", sentenceList);
        paramMap.put("deletedSentenceIds", deletedList);
        paramMap.put("bookId", bookId);
        paramMap.put("pageNo", pageNo);
        paramMap.put("bookType", 6);
        RequestBody body = RequestBody.Companion.create(new Gson().toJson(paramMap),
                MediaType.Companion.get("application/json;charset=utf-8"));
        return BookApiClient.getInstance().getApi().updateScanSentences(body)
                .map(result -> {
                    if (result.getCode() == 200) {
                        List<Sentence> savedSentences = result.getData();
                        int soundCount = savedSentences != null ? savedSentences.size() : 0;
                        BooksDBOpenHelper helper = BooksDBOpenHelper.getInstance();
                        //数据库操作
                        if (savedSentences != null) {
                            // Deletion, insertion and decryption run only when the response has
                            // data, but the sentence count is updated for any 200 response, to 0
                            // when data is missing.
                            helper.deleteSentences(deletedSentences);
                            helper.insertBookSentence(savedSentences);
                            decryptSentences(savedSentences, bookId, pageNo);
                        }
                        helper.updatePageSentenceCount(bookId, pageNo, soundCount);
                    }
                    return result;
                })
                .map(new ResultMapper<>());
    }

    /**
     * Decrypts six string fields of each sentence in place with one key per sentence from bookId,
     * the given pageNo and the sentence id; empty fields are skipped.
     */
    private static void decryptSentences(List<Sentence> sentences, String bookId,
                                         int pageNo) throws GeneralSecurityException {
        // A GeneralSecurityException stops the loop with earlier sentences already decrypted, and
        // thrown inside a map function it reaches subscribers as an error.
        for (Sentence sentence : sentences) {
            String sentenceKey = EncryptUtil.getSentenceKey(bookId, pageNo, sentence.getSentenceId());
            //对Sentence进行解密
            if (!TextUtils.isEmpty(sentence.getStartX())) {
                sentence.setStartX(EncryptUtil.decrypt(sentenceKey, sentence.getStartX()));
            }
            if (!TextUtils.isEmpty(sentence.getStartY())) {
                sentence.setStartY(EncryptUtil.decrypt(sentenceKey, sentence.getStartY()));
            }
            if (!TextUtils.isEmpty(sentence.getEndX())) {
                sentence.setEndX(EncryptUtil.decrypt(sentenceKey, sentence.getEndX()));
            }
            if (!TextUtils.isEmpty(sentence.getEndY())) {
                sentence.setEndY(EncryptUtil.decrypt(sentenceKey, sentence.getEndY()));
            }
            if (!TextUtils.isEmpty(sentence.getDisplayEnUrl())) {
                sentence.setDisplayEnUrl(EncryptUtil.decrypt(sentenceKey, sentence.getDisplayEnUrl()));
            }
            if (!TextUtils.isEmpty(sentence.getDisplayCnUrl())) {
                sentence.setDisplayCnUrl(EncryptUtil.decrypt(sentenceKey, sentence.getDisplayCnUrl()));
            }
            List<SubSentence> children = sentence.getChildren();
            if (children != null && !children.isEmpty()) {
                for (SubSentence subSentence : children) {
                    // Reads the already decrypted English URL, so children get plain text; unlike
                    // loadBookDetail, their page number is not set.
                    if (!TextUtils.isEmpty(sentence.getDisplayEnUrl())) {
                        subSentence.setDisplayEnUrl(sentence.getDisplayEnUrl());
                    }
                }
                BooksDBOpenHelper.getInstance().insertSubSentence(children);
            }
        }
    }
}
