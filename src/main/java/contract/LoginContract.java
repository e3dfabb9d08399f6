package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AuthUrl;

public interface LoginContract {

    interface Presenter extends BaseView<View2> {

        void startDownload(AuthUrl authUrl);

        /**
         * The bookshelf result arrives as one string, the download link as an AuthUrl in
         * startDownload.
         */
        void showBookshelfResult(String message);
    }

    interface View2 extends LoadingView {

        /**
         * Two positional strings, so a swapped pair compiles.
         */
        void loadAuthUrl(String publishingId, String bookId);// 请求下载链接
        void updateCollectBook(String publishingId, String bookId, boolean collect); // 收藏或取消收藏
        /**
         * add is primitive, so it always carries a value.
         */
        void addToBookshelf(String publishingId, String bookId, boolean add);// 加入书架
    }
}
