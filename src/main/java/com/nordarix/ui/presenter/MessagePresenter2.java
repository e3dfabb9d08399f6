/*
 * Requests a page of system messages from BookRepository2 and passes them to the view. It
 * registers itself with the checked view through setPresenter. The request runs on the io
 * scheduler, is delivered on the main thread and is tracked in a CompositeDisposable. Failures are
 * split by type: an ApiException becomes a null list, and anything else becomes an error message.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.SystemMessageModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.SystemMessageContract;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class MessagePresenter2 implements SystemMessageContract.View2 {

    private static final String TAG = "jg";
    @NonNull
    private final BookRepository2 dataSource;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final SystemMessageContract.Presenter view;

    /**
     * setPresenter comes after every field is set, so the view may call requestSystemMessages at
     * once.
     */
    public MessagePresenter2(@NonNull SystemMessageContract.Presenter tasksView) {
        this.dataSource = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(),
                "schedulerProvider cannot be null");
        this.view = Preconditions
                .requireNonNullWithMessage(tasksView, "tasksView cannot be null!");

        this.view.setPresenter(this);
    }

    /**
     * Success path, and the list is handed over as received.
     */
    private void showMessages(List<SystemMessageModel> data) {
        view.showSystemMessages(data);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Cancels a pending request, so neither showSystemMessages nor showSystemMessageError runs
        // for it.
        disposables.clear();
    }

    /**
     * pageCount is passed to getSystemMessages unchanged.
     */
    @Override
    public void requestSystemMessages(int pageCount) {

        Disposable disposable = dataSource.getSystemMessages(pageCount)
                                          .subscribeOn(schedulerProvider.io())
                                          .observeOn(schedulerProvider.mainThread())
                                          .subscribe(this::showMessages,
                                                  (throwable) -> {
                                                      // An ApiException is shown as a null list, so
                                                      // showSystemMessages must accept null. Other
                                                      // failures go to showSystemMessageError as a message.
                                                      if (throwable instanceof ApiException) {
                                                        view.showSystemMessages(null);
                                                      } else {
                                                        view.showSystemMessageError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()) );
                                                      }
                                                  });
        disposables.add(disposable);
    }
}
