package book.contract;

import android.net.Uri;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;

import java.io.File;

/**
 * Presenter and view roles for saving a File to a Uri.
 */
public interface FileExportContract {
    interface Presenter extends LoadListener {
        void saveFile(Uri uri, File file);
    }

    interface View extends BaseView<Presenter> {
        void showFile(File file, String name);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void onMessage(String msg);

        void setLoading(boolean loading);

        void showFile(File file, String name);

        void onDataChanged(boolean changed);

        void onRefreshState(boolean refresh);
    }
}
