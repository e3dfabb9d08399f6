package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;

/**
 * 用途  密码设置 契约
 */
public interface PasswordContract {

    /**
     * Both requests take a single String.
     */
    interface Presenter extends BaseView<View2> {
        void requestPasswordCode(String files); // 请求密码

        void requestPasswordReset(String files);// 请求密码重置
    }

    interface View2 extends LoadingView {

        /**
         * Two strings in a fixed order, so a swapped pair compiles.
         */
        void showPasswordResult(String path, String charset); // 显示结果
    }
}
