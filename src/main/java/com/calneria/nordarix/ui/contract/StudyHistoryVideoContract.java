/*
 * Manages video study history. The presenter loads it with loading-UI and remote flags and deletes
 * one entry by video and course id. The view gets a VideoBookModel list or a message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

public interface StudyHistoryVideoContract {

    interface View extends BaseView<Presenter> {
        void showStudyHistory(List<VideoBookModel> result);

        void showStudyHistoryFailed(String message);

        void deleteStudyHistorySuccess(String message);

        void deleteStudyHistoryFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadStudyHistory(boolean isShowLoadingUI, boolean isRemote);

        void deleteStudyHistory(String videoId, String courseId);
    }
}
