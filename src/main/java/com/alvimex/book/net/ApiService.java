/*
 * Declares the Retrofit endpoints of the book service, from which Retrofit generates the
 * implementation at runtime. Every method issues a POST relative to the configured base URL and
 * returns an RxJava Flowable of a Result envelope. Some endpoints send identifiers as query
 * parameters, while others take a RequestBody that the caller must build and serialize itself. How
 * responses become Result objects is decided by the converter registered on the Retrofit instance.
 */
package com.alvimex.book.net;

import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.ParamModel;
import com.calneria.nordarix.model.Result;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.Word;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    // 获取single单词列表数据
    @POST("v2/book/words")
    Flowable<Result<List<Word>>> loadWords(@Query("bookId") String bookId,
            @Query("lessonId") String lessonId);

    // 获取整本单词本单词 menu 中文的列表数据
    @POST("v2/book/wordChinese")
    Flowable<Result<List<Lesson>>> loadWordChinese(@Query("bookId") String bookId);

    // 获取英文课文列表数据
    @POST("v2/book/sentences")
    Flowable<Result<List<Sentence>>> loadSentences(@Query("bookId") String bookId,
            @Query("pageNo") int pageNo);

    // 获取 menu 课的列表
    @POST("v2/book/lessons")
    Flowable<Result<List<Lesson>>> loadLessons(@Body RequestBody body);

    // 获取同步数据
    @POST("v2/book/update")
    Flowable<Result<BookDetail>> updateBookData(@Body RequestBody body);

    // 获取 ParamModel
    @POST("v2/book/param")
    Flowable<Result<ParamModel>> loadBookParam(@Body RequestBody body);

    // 获取书详细数据
    @POST("v2/book/detail")
    Flowable<Result<BookDetail>> loadBookDetail(@Query("bookId") String bookId);

    // 获取使用权限
    @POST("v2/book/permission")
    Flowable<Result<BookDevice>> loadBookPermission(@Body RequestBody body);
}
