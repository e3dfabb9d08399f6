/*
 * Loads VIP information for one grade id. The repository call runs on the io scheduler, the result
 * is shown on the ui scheduler, and the subscription is held in a CompositeDisposable that
 * unsubscribe clears. Failures reach the view as a message that may be empty.
 */
package com.calneria.nordarix.ui.presenter;

import android.text.TextUtils;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.VipInfoModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.VipContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class VipPresenter implements VipContract.Presenter {
    private static final String TAG = "VipPresenter";
    private final BookDetailRepository mBookDetailRepository;
    private final BaseSchedulerProvider mSchedulerProvider;
    private final CompositeDisposable mCompositeDisposable;
    private final VipContract.View mView;

    /**
     * The null checks run before setPresenter, so the view only ever registers a fully built
     * presenter.
     */
    public VipPresenter(VipContract.View homeView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(homeView, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // Disposes pending loads; the composite stays reusable for later calls.
        mCompositeDisposable.clear();
    }

    @Override
    public void loadVipInfo(boolean forceUpdate, String gradeId) {
        // forceUpdate and gradeId are handed to the repository unchanged.
        Disposable disposable = mBookDetailRepository.loadVipInfo(forceUpdate, gradeId)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showVipInfo,
                        e -> {
                            // A null or empty exception message skips ExceptionMessageUtils and
                            // sends an empty string instead. For example, an exception thrown
                            // without a message yields showVipInfoFailed("").
                            String msg = "";
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                msg = ExceptionMessageUtils.errorMsg(e.getMessage());
                            }
                            mView.showVipInfoFailed(msg);
                        });
        mCompositeDisposable.add(disposable);
    }

    private void showVipInfo(VipInfoModel vipInfoModel) {
        mView.showVipInfo(vipInfoModel);
    }
}
