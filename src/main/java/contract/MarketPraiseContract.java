package contract;

import android.graphics.Bitmap;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.MarketPraiseGuideModel;
import com.calneria.nordarix.model.MarketPraiseModel;

/**
 * 用途　点赞 契约
 */
public interface MarketPraiseContract {

    /**
     * Presenter receives guide and praise models, and the view side loads the guide and uploads
     * the screenshot.
     */
    interface Presenter extends BaseView<View2> {

        void showPraiseGuide(MarketPraiseGuideModel praiseGuide);// 显示点赞引导


        void showPraise(MarketPraiseModel praise);// 显示当前点赞
    }

    interface View2 extends LoadingView {

        void loadPraiseGuide();// 加载好评引导


        /**
         * Passes a Bitmap object rather than a path, so the image is already decoded by the
         * caller.
         */
        void uploadPraiseScreenshot(String market, Bitmap screenshot);// 上传好评截图
    }
}
