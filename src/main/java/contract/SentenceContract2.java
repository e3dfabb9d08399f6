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
        void notifySentenceClick(SentenceModel sentence);// 句子点击
        void showSentenceList(List<SentenceModel> localInfo); // 显示句子列表
        /**
         * Receives a decoded Bitmap rather than a path.
         */
        void showSentenceImage(Bitmap logoS);
    }

    interface View2 extends LoadingView {
        /**
         * The trailing int is primitive, while publishingId and bookId are strings.
         */
        void requestPageSentences(String publishingId, String bookId, int pageNo);// 按页请求句子
        void clickSentence(SentenceModel sentence); // 点击句子
        /**
         * Order is isFavorite, publishingId, bookId, pageNo.
         */
        void requestPageImage(boolean isFavorite, String publishingId, String bookId, int pageNo);// 请求页面图片

    }
}
