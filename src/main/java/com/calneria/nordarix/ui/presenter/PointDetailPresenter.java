/*
 * Loads the list of point-track records for one id from the book-detail repository and hands it to
 * a view. loadPointDetail runs the repository call on the provider's io scheduler and delivers the
 * result on its ui scheduler. Each subscription is kept in a CompositeDisposable that unsubscribe
 * clears. A NoDataException is passed to the view as null, and any other failure becomes an error
 * message.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.PointTrackModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.PointDetailContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class PointDetailPresenter implements PointDetailContract.Presenter {

    private static final String TAG = "PointDetailPresenter";

    private final BookDetailRepository mBookDetailRepository;
    private final CompositeDisposable mCompositeDisposable;
    private final PointDetailContract.View mView;
    private final BaseSchedulerProvider mSchedulerProvider;

    public PointDetailPresenter(PointDetailContract.View view) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        // Called last so every field is already set before the view can call back into the
        // presenter.
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear disposes every pending request but leaves the composite usable, so loads started
        // later are still tracked.
        mCompositeDisposable.clear();
    }

    @Override
    public void loadPointDetail(int id) {
        Disposable disposable = mBookDetailRepository.pointDetail(id)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showPointDetail, e -> {
                    // A NoDataException is not reported as an error: the view gets null through
                    // the same showPointDetail call used for a successful list.
                    if (e instanceof NoDataException) {
                        mView.showPointDetail(null);
                    } else {
                        mView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void showPointDetail(List<PointTrackModel> list) {
        mView.showPointDetail(list);
    }
}
