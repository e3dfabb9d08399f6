/*
 * Presenter that loads the list of message types through BookDetailRepository and hands it to the
 * view. The remote flag from the caller is passed straight to the repository. The chain runs on
 * the io scheduler, reports on the ui scheduler and is tracked in a CompositeDisposable that
 * unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import android.annotation.SuppressLint;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.MessageTypeModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.MessageTypeContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class MessageTypePresenter implements MessageTypeContract.Presenter {

    private final MessageTypeContract.View mView;
    private static final String TAG = "MessageTypePresenter";

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public MessageTypePresenter(MessageTypeContract.View view) {
        mCompositeDisposable = new CompositeDisposable();

        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");

        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        // The view gets this presenter after all fields are set, so it may call back immediately.
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // clear() keeps the composite reusable for later loads.
        mCompositeDisposable.clear();
    }

    private void showMessageTypeList(List<MessageTypeModel> messageTypeModelList) {
        mView.showMessageTypeList(messageTypeModelList);
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadMessageTypeList(boolean remote) {

        Disposable disposable = mBookDetailRepository
                .loadMessageTypeList(remote)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showMessageTypeList, throwable -> {
                    // NoDataException is reported as a null list rather than a failure, so the
                    // view can show an empty state; every other error goes to
                    // showMessageTypeListFailed with a message from ExceptionMessageUtils.
                    if (throwable instanceof NoDataException) {
                        mView.showMessageTypeList(null);
                    }else {
                        mView.showMessageTypeListFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);

    }


}
