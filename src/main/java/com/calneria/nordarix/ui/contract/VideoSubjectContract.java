/*
 * Shows subject videos. The presenter loads videos by an int subject id, and the view gets a
 * VideoBookSubjectModel list or a failure message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.VideoBookSubjectModel;

import java.util.List;

public interface VideoSubjectContract {

    interface View extends BaseView<Presenter> {
        void showVideoList(List<VideoBookSubjectModel> list);

        void showVideoListFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadSubjectVideo(int subjectId);
    }
}
