/*
 * Declares the book service's HTTP endpoints as a Retrofit interface; every call is a POST
 * returning an RxJava Flowable of a Result wrapper, which a mapper such as ResultMapper turns into
 * data or an error. Implementations come from RetrofitClient.create, which supplies the base host,
 * the common headers and the Gson converter, and BookApiClient keeps one instance. Some calls send
 * query parameters, others a RequestBody whose content the caller builds.
 */
package network;

import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.ParamModel;
import com.calneria.nordarix.model.Result;
import com.alvimex.book.bean.Sentence;
import com.alvimex.book.bean.UnitWordBean;
import com.alvimex.book.bean.VoiceTimbre;
import com.alvimex.book.bean.Word;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface BookApi {

    @POST("v2/book/detail")
    Flowable<Result<BookDetail>> fetchBookDetail(@Query("bookId") String bookId, @Query("bookType") String bookType);

    @POST("v2/book/lessons")
    Flowable<Result<List<Lesson>>> fetchLessons(@Body RequestBody body);

    /**
     * pageNo selects which page of the book's sentences to return; bookType travels with bookId as
     * another query value.
     */
    @POST("v2/book/sentences")
    Flowable<Result<List<Sentence>>> fetchSentences(@Query("bookId") String bookId,
                                                    @Query("pageNo") int pageNo,
                                                    @Query("bookType") String bookType);

    @POST("v2/book/wordChinese")
    Flowable<Result<List<Lesson>>> fetchWordChinese(@Query("bookId") String bookId);

    @POST("v2/book/words")
    Flowable<Result<List<Word>>> fetchWords(@Query("bookId") String bookId, @Query("lessonId") String lessonId);

    /**
     * Multipart image upload; the part name embeds quote characters so the form-data header names
     * the field upload and the file book.jpg, whatever the body holds.
     */
    @Multipart
    @POST("v2/scanBook/add")
    Flowable<Result<Page>> uploadScanBook(@Query("bookId") String bookId,
                                          @Part("upload\"; filename=\"book.jpg\"") RequestBody image);

    @POST("v2/book/update")
    Flowable<Result<BookDetail>> updateBook(@Body RequestBody body);

    @POST("v2/tts/generateSounds")
    Flowable<Result<List<Sentence>>> generateSounds(@Body RequestBody body);

    @POST("v2/book/permission")
    Flowable<Result<BookDevice>> checkPermission(@Body RequestBody body);

    @POST("v2/book/param")
    Flowable<Result<ParamModel>> fetchParam(@Body RequestBody body);

    @POST("v2/scanBook/updateSentences")
    Flowable<Result<List<Sentence>>> updateScanSentences(@Body RequestBody body);

    /**
     * Takes no parameters, so the request carries only the headers added by the client's
     * interceptor.
     */
    @POST("v2/tts/timbre")
    Flowable<Result<List<VoiceTimbre>>> loadVoiceTimbre();

    @POST("v2/book/unitWords")
    Flowable<Result<UnitWordBean>> loadUnitWord(@Query("bookId") String bookId, @Query("sign") String sign);
}
