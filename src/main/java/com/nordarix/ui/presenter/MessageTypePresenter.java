/*
 * Fetches the list of message types from the BookRepository2 singleton and passes it to a
 * MessageTypeContract view. The constructor registers this object with the view through
 * setPresenter once all fields are set, and loadMessageTypes is the only request it offers. The
 * request runs on the io scheduler and reports on the ui scheduler. Its subscription is kept in a
 * CompositeDisposable so that hideLoading can cancel it.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.MessageTypeModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import contract.MessageTypeContract;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import exception.ApiException;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class MessageTypePresenter implements MessageTypeContract.View2 {

    private static final String TAG = "ga";
    @NonNull
    private final BookRepository2 repository;
    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    @NonNull
    private final MessageTypeContract.Presenter view;

    public MessageTypePresenter(@NonNull MessageTypeContract.Presenter view) {
        repository = BookRepository2.getInstance(SPUtils.getApp());
        compositeDisposable = new CompositeDisposable();
        schedulerProvider = Preconditions.checkNotNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.checkNotNullWithMessage(view, "tasksView cannot be null!");
        // Fields are assigned before setPresenter, so a view that calls straight back finds them
        // ready.
        this.view.setPresenter(this);
    }

    @Override
    public void showLoading() {

    }

    private void showMessageTypes(List<MessageTypeModel> data) {
        view.showMessageTypes(data);
    }

    @Override
    public void hideLoading() {
        // A load that is cancelled here delivers neither its list nor its error, so the view gets
        // no callback at all for it.
        compositeDisposable.clear();
    }

    @Override
    public void loadMessageTypes(boolean refresh) {
        // The refresh flag is handed to the repository unchanged.
        Disposable disposable = repository.getMessageTypes(refresh)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(messageTypeModels -> showMessageTypes(messageTypeModels), throwable -> {
                    // An ApiException reaches the view as a null list, so it shows its empty
                    // state. Other failures become a message through showMessageTypesError.
                    if (throwable instanceof ApiException){
                        view.showMessageTypes(null);
                    }else {
                        view.showMessageTypesError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }

                });
        // Each call adds a new subscription without cancelling earlier ones, so overlapping calls
        // may each deliver a list, in the order they complete.
        compositeDisposable.add(disposable);
    }
}
