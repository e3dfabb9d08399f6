package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;

/**
 * 欢迎界面 Contract
 */

public interface SplashContract {

    /**
     * Presenter is bound through BaseView to the View2 declared in this contract.
     */
    interface Presenter extends BaseView<View2> {

        void requestSplashAd(String adId);// 开屏广告请求处理

        void requestAdConfig(String s);// 间隔时间设置
    }

    /**
     * Implementations must also provide every LoadingView method.
     */
    interface View2 extends LoadingView {

        void showSplashAd();// 开屏广告结果
    }
}
