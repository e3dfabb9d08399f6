/*
 * Handles saved audio and listening books. The presenter deletes an AudioModel, or a book
 * identified by a publishing id and a book id, loads a lesson's sentences, and updates audio state
 * with two unnamed flags.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SentenceModel;

import java.util.List;

public interface AudioContract {
    public interface Presenter extends LoadingView {
        void deleteAudio(AudioModel audioModel);

        void deleteListenerBook(String publishingId, String bookId);

        void loadSentences(String publishingId, String bookId, String lessonId);

        /**
         * The two flags have no names, so only the implementing presenter fixes their meaning and
         * order.
         */
        void updateAudioState(boolean z, boolean z2);
    }

    public interface View2 extends BaseView<Presenter> {
        void showAudio(AudioModel audioModel);

        /**
         * Takes the same two ids, in the same order, as deleteListenerBook.
         */
        void showBookDeleted(String publishingId, String bookId);

        /**
         * Both boolean flags come after the list. SentenceContract.showListenerBooks puts its flag
         * first.
         */
        void showBooks(List<Book> list, boolean z, boolean z2);

        void showSentences(List<SentenceModel> list);
    }
}
