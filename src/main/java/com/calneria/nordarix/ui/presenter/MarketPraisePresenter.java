/*
 * Presenter for the market-praise screen: it fetches praise info and uploads a screenshot through
 * the shared BookDetailRepository. Each request runs on the io scheduler and delivers its result
 * to the view on the ui scheduler. Every subscription goes into one CompositeDisposable, so
 * unsubscribe can cancel pending requests together. The upload path brackets the request with the
 * view's loading state, turning it on before the request and off on both the success and the error
 * outcome.
 */
package com.calneria.nordarix.ui.presenter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.MarketPraiseModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.MarketPraiseContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MarketPraisePresenter implements MarketPraiseContract.Presenter {

    private final MarketPraiseContract.View mMarketPraiseView;
    private static final String TAG = "MarketPraisePresenter";

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public MarketPraisePresenter(MarketPraiseContract.View marketPraiseView) {
        mCompositeDisposable = new CompositeDisposable();

        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");

        mMarketPraiseView = Preconditions.checkNotNull(marketPraiseView, "tasksView cannot be null!");
        // The view is handed this presenter only after every field is assigned, so it can call
        // back at once without reaching a half-built presenter.
        mMarketPraiseView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // clear() disposes the pending requests but leaves the composite usable, so loads started
        // after an unsubscribe are still tracked.
        mCompositeDisposable.clear();
    }

    /**
     * 结束loading并显示上传结果
     */
    private void showUploadResult(MarketPraiseModel result) {
        mMarketPraiseView.setLoadingView(false);
        mMarketPraiseView.showUploadResult(result);
    }

    /**
     * 获取市场好评信息，失败时忽略
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadMarketPraise() {
        Disposable disposable = mBookDetailRepository
                .loadMarketPraise()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(mMarketPraiseView::showMarketPraise, throwable -> {
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 上传截图
     */
    @SuppressLint("CheckResult")
    @Override
    public void uploadPraiseScreenshot(String market, Bitmap originBitMap) {
        mMarketPraiseView.setLoadingView(true);
        // 压缩图片
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (originBitMap != null) {
            // Quality 100 keeps full JPEG quality; a null bitmap skips this step and the request
            // body is then an empty byte array.
            originBitMap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // 用压缩后的数据构造请求体
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), out.toByteArray());
        Disposable disposable = mBookDetailRepository
                .uploadPraiseScreenshot(market, requestBody)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showUploadResult, throwable -> {
                    // Loading is switched off here as well as in showUploadResult, so neither
                    // outcome leaves the loading view showing.
                    mMarketPraiseView.setLoadingView(false);
                    mMarketPraiseView.showErrorMsg(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });

        mCompositeDisposable.add(disposable);
    }
}
