/*
 * Declares a View and Presenter that load a user's audio study history by String user id, handed
 * to the View as XMLYAlbum items or as a failure message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public interface AudioPlayHistoryContract {

    interface View extends BaseView<Presenter> {

        void showStudyHistory(List<XMLYAlbum> albumList);

        void showStudyHistoryFailed(String msg);
    }


    interface Presenter extends BasePresenter {

        void loadAudioStudyHistory(String userId);
    }

}
