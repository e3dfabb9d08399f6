/*
 * Declares the bookshelf contract. View2, a LoadingView, declares loading study history and
 * deleting it remotely or locally. Presenter, typed through BaseView with View2, takes the
 * resulting lists, deleted books, errors and an AuthUrl.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;

import java.util.List;

/**
 * 用户书架 契约
 */
public interface BookShelfContract {

    interface Presenter extends BaseView<View2> {

        void showDeleteStudyHistoryError(String message);// 删除学习记录失败


        void showStudyHistoryDeleted(Book book); // 学习记录已删除


        void showStudyHistory(List<Book> books);// 显示学习记录

        void showStudyHistoryError(String message);


        void requestShelfAuth(AuthUrl kid);// 请求授权
    }

    interface View2 extends LoadingView {

        /**
         * Two positional booleans, so callers must keep the order.
         */
        void loadStudyHistory(boolean showProgress, boolean remote);

        /**
         * Takes the same three positional id strings, in the same order, as
         * deleteLocalStudyHistory.
         */
        void deleteStudyHistory(String userId, String bookId, String publishingId);// 删除学习记录


        void deleteLocalStudyHistory(String userId, String bookId, String publishingId); // 删除本地学习记录


        void showShelfError(String reason, String tag);// 显示错误信息
    }
}
