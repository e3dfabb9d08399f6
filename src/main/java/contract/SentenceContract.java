/*
 * Manages listening books and their sentences. The presenter deletes audio, or a book by
 * publishing and book ids, requests a lesson's sentences, and requests the book list with a
 * refresh flag.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SentenceModel;

import java.util.List;

public interface SentenceContract {
    public interface Presenter extends LoadingView {
        /**
         * Has the same signature as AudioContract.deleteAudio, and the two methods below also
         * mirror AudioContract's deleteListenerBook and loadSentences.
         */
        void deleteAudio(AudioModel audioModel);

        void deleteListenerBook(String publishingId, String bookId);

        void requestSentences(String publishingId, String bookId, String lessonId);

        void requestListenerBooks(boolean refresh);
    }

    public interface View2 extends BaseView<Presenter> {
        void showAudioDeleted(AudioModel audioModel);

        void showListenerBooks(boolean refresh, List<Book> list);

        void showListenerBookDeleted(String publishingId, String bookId);

        void showSentenceList(List<SentenceModel> list);
    }
}
