package com.nordarix.ui.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.MessageModel;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.MessageContract;

import exception.ApiException;

import schedulers.SchedulerProvider;
import schedulers.SchedulerProviders;

/**
 * Presenter for the user's message list and for a delete request.
 */
public class MessagePresenter implements MessageContract.Presenter {

    private static final String TAG = "da";

    @NonNull
    private final BookRepository2 repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final MessageContract.View2 view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public MessagePresenter(@NonNull MessageContract.View2 view) {
        repository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        disposables.clear();
    }

    @Override
    public void deleteMessages(String type, String latestCreateAt) {
        // This calls deleteMessage with type and latestCreateAt. Its Result is read by
        // handleDeleteResult. A thrown error goes to showDeleteMessagesError, the same callback as
        // a non-200 code.
        Disposable subscribe = repository.deleteMessage(type, latestCreateAt)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::handleDeleteResult, throwable -> {
                    view.showDeleteMessagesError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    @Override
    public void loadMessages(String type, String readCreateAt, int page) { //用户消息(通知)列表
        Disposable subscribe = repository.getMessages(type, readCreateAt, page)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showMessages, throwable -> {
                    // An ApiException still calls showMessages, with a null list plus the error
                    // text, so the view must accept null. Other errors go to showLoadMessagesError.
                    if (throwable instanceof ApiException) {
                        view.showMessages(null, ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    } else {
                        view.showLoadMessagesError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }
                });
        disposables.add(subscribe);
    }

    private void showMessages(List<MessageModel> messages) {
        // Success always passes "" as the message. RxJava 2 never emits null, so the list is
        // non-null here.
        view.showMessages(messages, "");
    }

    /**
     * Code 200 goes to showMessagesDeleted and any other code to showDeleteMessagesError. A null or
     * empty server message is replaced by a fixed success or failure text.
     */
    private void handleDeleteResult(Result<String> model) {
        String message = model.getMessage();
        int code = model.getCode();
        if (code == 200) {
            if (TextUtils.isEmpty(message)) {
                message = "删除成功";
            }
            view.showMessagesDeleted(message);
        } else {
            if (TextUtils.isEmpty(message)) {
                message = "删除失败";
            }
            view.showDeleteMessagesError(message);
        }
    }
}
