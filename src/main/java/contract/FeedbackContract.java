/*
 * Submits feedback either as a ready FeedbackModel or as content and contact text with an Android
 * Bitmap to upload. The view has a single result callback, which takes a string.
 */
package contract;

import android.graphics.Bitmap;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.FeedbackModel;

public interface FeedbackContract {
    public interface Presenter extends LoadingView {
        void submitFeedback(FeedbackModel feedbackModel);

        void uploadFeedbackImage(String content, String contacts, Bitmap bitmap);
    }

    public interface View2 extends BaseView<Presenter> {
        void showFeedbackResult(String result);
    }
}
