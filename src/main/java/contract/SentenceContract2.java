package contract;

import android.graphics.Bitmap;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.SentenceModel;

import java.util.List;

/**
 * 用途  句子的契约
 */
public interface SentenceContract2 {

    interface Presenter extends BaseView<View2> {
        void requestSentence(SentenceModel dat1);// 句子信息请求
        void showSentenceList(List<SentenceModel> localInfo); // 显示句子列表
        /**
         * Receives a decoded Bitmap rather than a path.
         */
        void showSentenceImage(Bitmap logoS);
    }

    interface View2 extends LoadingView {
        /**
         * The trailing int is primitive, while size and progress are strings.
         */
        void showSentenceProgress(String size, String progress, int i);// 显示句子进度
        void showSentence(SentenceModel sentence); // 显示整个句子
        /**
         * Order is accuracy, question, word, options.
         */
        void showSentenceState(boolean accuracy, String question, String word, int options);// 显示当前句子状态

    }
}
