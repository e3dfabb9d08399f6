package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;

/**
 * 用途  用户反馈的契约
 */
public interface FeedbackContract2 {

        // 反馈提交数据处理
    interface Presenter extends BaseView<View2> {

        /**
         * requestFeedback and submitFeedback share the same signature, so both must be
         * implemented.
         */
        void requestFeedback(String logo);

        void requestFeedbackList(String feedbackId);

        void requestFeedbackDetail(String phoneNumber);

        void submitFeedback(String logo);
    }

    /**
     * Implementations also satisfy LoadingView, and errors arrive as a single string.
     */
    interface View2 extends LoadingView {
        void showFeedbackError(String message);// 显示反馈错误信息


        // 提交反馈意见结果
        void showFeedbackResult(String send, String feedback);

    }
}
