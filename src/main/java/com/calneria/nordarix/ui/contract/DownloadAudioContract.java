/*
 * Lets a presenter hand a view the downloaded XMLYAlbum list or a failure message.
 * loadDownloadAudio takes no arguments, so paging and filtering are not part of this contract.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public interface DownloadAudioContract {

    interface View extends BaseView<Presenter> {
        void showDownloadAudio(List<XMLYAlbum> list);
        void showDownloadAudioFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadDownloadAudio();
    }
}
