/*
 * Declares a View and Presenter for an audio home screen: an AudioConfigModel and a user's study
 * history, returned as XMLYAlbum items. Each load has a success and a failure callback on the
 * View.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.AudioConfigModel;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public interface AudioHotContract {

    interface View extends BaseView<Presenter> {

        void showAudioConfig(AudioConfigModel configModel);

        void showAudioConfigFailed(String msg);

        void showStudyHistory(List<XMLYAlbum> albumList);

        void showStudyHistoryFailed(String msg);
    }


    interface Presenter extends BasePresenter {

        /**
         * The refresh flag is the only argument, so this request takes no key or id.
         */
        void loadAudioConfig(boolean refresh);

        void loadAudioStudyHistory(String userId);
    }

}
