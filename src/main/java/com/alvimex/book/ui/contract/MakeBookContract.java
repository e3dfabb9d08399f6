/*
 * Contract for the book-making screen, covering loading the book and its lessons, deleting a page,
 * re-editing, exporting (also to local storage) and saving a MakeBookModel. Most requests have a
 * success and a Failed callback on View, but deletePage and updateMakeBook each have only one
 * callback carrying a message string.
 */
package com.alvimex.book.ui.contract;

import com.alvimex.book.base.BasePresenter;
import com.alvimex.book.base.BaseView;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.MakeBookModel;
import com.alvimex.book.bean.Page;

import java.util.List;

public interface MakeBookContract {
    interface View extends BaseView<Presenter> {
        void showMakingBook(List<MakeBookModel> list);
        void showMakingBookFailed(String msg);

        void deletePageResult(String msg);

        void showReEditBook(MakeBookModel m);
        void showReEditBookFailed(String msg);

        void showExportBookSuccess(String bookId, boolean isExport, String zipPath);
        void showExportBookFailed(String msg);

        void showExportBook2LocalSuccess(String bookId);
        void showExportBook2LocalFailed(String msg);

        void showMakeBookLesson(List<Lesson> list);
        void showMakeBookLessonFailed(String msg);

        void showUpdateMakeBookResult(String msg);
    }

    interface Presenter extends BasePresenter {
        /**
         * Takes an array of sentence ids, not a book id as the other requests here do.
         */
        void loadMakingBook(int[] sentenceIds);

        void loadMakeBookLesson(String bookId);

        void deletePage(Page page);

        void reEditBook(String bookId);

        void exportBook(String bookId, boolean osAudioRequest);

        void exportBook2Local(String bookId);

        void loadBook(String bookId);

        void updateMakeBook(MakeBookModel model);
    }
}
