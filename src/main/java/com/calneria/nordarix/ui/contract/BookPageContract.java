package com.calneria.nordarix.ui.contract;

import android.graphics.Bitmap;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.SentenceModel;

import java.util.List;

/**
 * View and Presenter pair for a single book page.
 */
public interface BookPageContract {

    interface View extends BaseView<Presenter>{

        void showBookPage(Bitmap bitmap);

        void showSentences(List<SentenceModel> sentenceList);

        /**
         * Declared on both View and Presenter.
         */
        void onSentenceClicked(SentenceModel sentence);
    }


    interface Presenter extends BasePresenter{

        /**
         * bookId is a String; pageNo is an int passed through.
         */
        void loadBookPage(boolean showLoadingUI,String publishingId, String bookId, int pageNo);

        /**
         * Sentences are loaded separately from the page bitmap, for the same book and page.
         */
        void loadSentences(String publishingId, String bookId, int pageNo);

        void onSentenceClicked(SentenceModel sentence);
    }

}
