/*
 * The compressed result comes back to showFile as a File with a message. View2 adds message,
 * loading, data-changed and refresh callbacks, and receives the presenter through onDataLoaded,
 * which forwards to setPresenter.
 */
package book.contract;

import android.net.Uri;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;

import java.io.File;

/**
 * Presenter and view roles for compressing a picked image given as a Uri or a File.
 */
public interface FileExportContract {
    interface Presenter extends LoadListener {
        /**
         * One call takes both a Uri and a File; MakeBookContract declares the same signature.
         */
        void compressImage(Uri uri, File file);
    }

    interface View extends BaseView<Presenter> {
        void showFile(File file, String message);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void onMessage(String msg);

        void setLoading(boolean loading);

        void showFile(File file, String message);

        void onDataChanged(boolean changed);

        void onRefreshState(boolean refresh);
    }
}
