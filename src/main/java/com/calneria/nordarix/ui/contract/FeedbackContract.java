/*
 * Declares feedback submission. The presenter overloads uploadFeedback to accept either a prepared
 * FeedbackModel or a title, a contact string and a Bitmap, and the view gets back a single message
 * string.
 */
package com.calneria.nordarix.ui.contract;

import android.graphics.Bitmap;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.FeedbackModel;

public interface FeedbackContract {

    interface View extends BaseView<Presenter> {
        void showUploadResult(String message);
    }

    interface Presenter extends BasePresenter {
        void uploadFeedback(FeedbackModel feedbackModel);
        void uploadFeedback(String title, String contacts, Bitmap bitmap);
    }
}
