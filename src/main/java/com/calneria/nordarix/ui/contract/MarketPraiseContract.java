/*
 * Pairs a view and presenter that load a MarketPraiseGuideModel and upload a titled Bitmap
 * screenshot. The upload's outcome reaches the view as a MarketPraiseModel rather than a plain
 * message.
 */
package com.calneria.nordarix.ui.contract;

import android.graphics.Bitmap;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.MarketPraiseGuideModel;
import com.calneria.nordarix.model.MarketPraiseModel;

public interface MarketPraiseContract {

    interface View extends BaseView<Presenter> {
        void showMarketPraise(MarketPraiseGuideModel marketPraiseGuideModel);
        void showUploadResult(MarketPraiseModel marketPraiseModel);
    }

    interface Presenter extends BasePresenter {
        void loadMarketPraise();
        void uploadPraiseScreenshot(String title, Bitmap bitmap);
    }
}
