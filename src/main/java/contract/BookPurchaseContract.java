/*
 * Declares the purchase contract. Presenter, typed through BaseView with View2, takes purchase
 * requests, config items, status updates, a user book and an AuthUrl. View2, a LoadingView,
 * declares the purchase dialogs, state and result displays, and saving study history. No state is
 * held here, so the order of calls is left to the implementations.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.UserBook;

import java.util.List;

public interface BookPurchaseContract {

    interface Presenter extends BaseView<View2> {

        void setPurchaseState(boolean user);

        void requestPurchase(String userId);

        void requestPurchaseBook(Book user);

        void showPurchaseItems(List<GlobalConfigModel> paths, boolean isForward); // 显示配置列表

        void requestPurchaseInfo(String logoMe);// 请求更新信息

        void requestPurchaseStatus(String image, boolean pdf);// 请求更新状态

        void updatePurchase(UserBook auth, boolean isU);

        /**
         * The arguments form two positional pairs: two strings, then two booleans. Either pair can
         * be swapped without a compile error.
         */
        void requestPurchaseCheck(String purchaseId, String serialNumber, boolean isFile, boolean deleted);

        void requestPurchaseAuth(AuthUrl authUrl);// 授权请求
    }

    interface View2 extends LoadingView {

        /**
         * Marked deprecated, so calls to it draw a compiler warning, but implementers must still
         * provide it.
         */
        @Deprecated
        void loadCollectStatus(String publishingId, String bookId);

        void showPurchaseError(String version, String recoverWrite); // 显示异常

        void showPurchaseInfo(String count, String comment);// 更新信息处理

        void showPurchaseDialog(String count, String description, boolean showTimeoutMessage);// 显示更新对话框

        void showPurchaseState(String shelfStatus, boolean isClient);// 显示更新状态

        void showPurchaseResult(boolean success, String purchaseResult);// 显示购买结果

        /**
         * lastClosePage is a primitive int. The three strings before it are positional.
         */
        void saveStudyHistory(String userId, String bookId, String publishingId, int lastClosePage);// 保存学习记录
    }
}
