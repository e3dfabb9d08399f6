/*
 * Contract for making a picture book. The presenter compresses picked images, loads and re-edits a
 * book, deletes pages, loads lessons, updates and exports the book, and loads several books at
 * once. Most operations have a matching result callback, for example exportBook with
 * showExportBookSuccess and showExportBookFailed, and exportBook2Local with
 * showExportBook2LocalSuccess and showExportBook2LocalFailed. View2 repeats every View callback
 * and adds loading, saving, exporting and warning hooks.
 */
package book.contract;

import android.net.Uri;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.MakeBookModel;
import com.alvimex.book.bean.Page;

import java.io.File;
import java.util.List;

/**
 * 制作绘本
 */

public interface MakeBookContract {
    interface Presenter extends LoadListener {
        /**
         * Takes the picked image as a Uri or a File, as in FileExportContract.compressImage.
         */
        void compressImage(Uri uri, File file);

        void loadBook(String bookId);

        void deletePage(Page page);

        void loadMakeBookLesson(String bookId);

        /**
         * exportToLocal is a bare flag. exportBook2Local instead takes an explicit file name.
         */
        void exportBook(String bookId, boolean exportToLocal);

        void exportBook2Local(String bookId, String fileName);

        /**
         * Takes an int array of ids, while every other method here takes the book id as a String;
         * the books arrive together through showMakeBooks, or the call fails through
         * showMakingBookFailed.
         */
        void loadMakingBook(int[] bookIds);

        void updateMakeBook(MakeBookModel book);

        void reEditBook(String bookId);
    }

    interface View extends BaseView<Presenter> {
        void showFile(File file, String message);

        void showMakeBookLessonFailed(String msg);

        void showExportBook2LocalFailed(String msg);

        void showDeletePageResult(String msg);

        void showExportBookFailed(String msg);

        void showExportBook2LocalSuccess(String msg);

        /**
         * Carries the same bookId and exportToLocal flag that exportBook takes, so a view can tell
         * which export finished and where it went.
         */
        void showExportBookSuccess(String bookId, boolean exportToLocal, String message);

        void showUpdateMakeBookResult(String msg);

        void showMakeBook(MakeBookModel book);

        void showBookError(String msg);

        void showLessons(List<Lesson> lessons);

        void showMakeBooks(List<MakeBookModel> books);

        void showMakingBookFailed(String msg);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void onLoadingChanged(boolean loading);

        /**
         * The default routes setLoading to onLoadingChanged, so an implementer only needs
         * onLoadingChanged; overriding setLoading as well bypasses it.
         */
        default void setLoading(boolean value) {
            onLoadingChanged(value);
        }

        void onSavingChanged(boolean saving);

        void onExportingChanged(boolean exporting);

        void onWarning(String msg);

        void showFile(File file, String message);

        void showMakeBookLessonFailed(String msg);

        void showExportBook2LocalFailed(String msg);

        void showDeletePageResult(String msg);

        void showExportBookFailed(String msg);

        void showExportBook2LocalSuccess(String msg);

        void showExportBookSuccess(String bookId, boolean exportToLocal, String message);

        void showUpdateMakeBookResult(String msg);

        void showMakeBook(MakeBookModel book);

        void showBookError(String msg);

        void showLessons(List<Lesson> lessons);

        void showMakeBooks(List<MakeBookModel> books);

        void showMakingBookFailed(String msg);
    }
}
