/*
 * Connects an audio list view to a presenter. The presenter loads books with audio under a refresh
 * flag, loads a lesson's sentences by book, unit and lesson id, and deletes an audio item or a
 * book entry.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SentenceModel;

import java.util.List;

public interface PlayAudioContract2 {
    interface View extends BaseView<Presenter> {
        /**
         * The refresh flag comes before the book list in this signature.
         */
        void showBookListWithAudio(boolean isRefresh,List<Book> books);

        void showSentenceList(List<SentenceModel> list);

        void showDeleteAudioResult(AudioModel audioModel);

        void showDeleteBookResult(String bookId, String unitId);
    }

    interface Presenter extends BasePresenter {
        void loadBookListWithAudio(boolean isRefresh);

        void loadSentenceOfLesson(String bookId, String unitId, String lessonId);

        /**
         * Deletion takes a whole AudioModel, and showDeleteAudioResult receives the same model
         * type.
         */
        void deleteAudioFromAudioList(AudioModel audioModel);

        void deleteBookFromAudioList(String bookId, String unitId);
    }
}
