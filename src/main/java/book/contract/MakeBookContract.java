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
         * The parameter named name is a Uri, as in FileExportContract.saveFile.
         */
        void saveFile(Uri name, File file);

        void loadBook(String bookId);

        void savePage(Page page);

        void loadMakeBookLesson(String bookId);

        /**
         * self is a bare flag. exportBook2Local instead takes an explicit path.
         */
        void exportBook(String bookId, boolean self);

        void exportBook2Local(String bookId, String path);

        /**
         * Takes int ids, while every other method here takes a String bookId.
         */
        void deleteItems(int[] bookIds);

        void updateMakeBook(MakeBookModel book);

        void reEditBook(String bookId);
    }

    /**
     * Load, export, save and book errors each have their own callback, so a view must implement
     * them all.
     */
    interface View extends BaseView<Presenter> {
        void showFile(File file, String name);

        void showUploadResult(String msg);

        void showLoadError(String msg);

        void showExportError(String msg);

        void showSaveResult(String msg);

        void showExportResult(String msg);

        void showExportStatus(String bookId, boolean online, String status);

        void showSaveError(String msg);

        void showMakeBook(MakeBookModel book);

        void showBookError(String msg);

        void showLessons(List<Lesson> lessons);

        void showMakeBooks(List<MakeBookModel> books);

        void showBookCreated(String msg);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void onLoadingChanged(boolean loading);

        default void setLoading(boolean value) {
            onLoadingChanged(value);
        }

        void onSavingChanged(boolean saving);

        void onExportingChanged(boolean exporting);

        void onWarning(String msg);

        void showFile(File file, String name);

        void showUploadResult(String msg);

        void showLoadError(String msg);

        void showExportError(String msg);

        void showSaveResult(String msg);

        void showExportResult(String msg);

        void showExportStatus(String bookId, boolean online, String status);

        void showSaveError(String msg);

        void showMakeBook(MakeBookModel book);

        void showBookError(String msg);

        void showLessons(List<Lesson> lessons);

        void showMakeBooks(List<MakeBookModel> books);

        void showBookCreated(String msg);
    }
}
