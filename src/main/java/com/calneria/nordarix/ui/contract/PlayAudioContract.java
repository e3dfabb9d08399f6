/*
 * Links an audio list screen to its presenter. The presenter loads books that have audio, using
 * refresh and local flags. It also loads the sentences of one lesson and deletes single audio
 * items or book entries. The view receives each of these results.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SentenceModel;

import java.util.List;

public interface PlayAudioContract {
    interface View extends BaseView<Presenter> {
        void showBookListWithAudio(List<Book> books, boolean isRefresh, boolean isLocal);

        void showSentenceList(List<SentenceModel> list);

        void showDeleteAudioResult(AudioModel audioModel);

        /**
         * A book entry is identified here by a bookId and unitId pair rather than by a Book
         * object.
         */
        void showDeleteBookResult(String bookId, String unitId);
    }

    interface Presenter extends BasePresenter {
        void loadBookListWithAudio(boolean isRefresh, boolean isLocal);

        void loadSentenceOfLesson(String bookId, String unitId, String lessonId);

        void deleteAudioFromAudioList(AudioModel audioModel);

        void deleteBookFromAudioList(String bookId, String unitId);
    }
}
