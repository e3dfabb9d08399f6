/*
 * Presenter for a message list screen that loads paged messages and deletes single messages
 * through BookDetailRepository. Requests run on the io scheduler, report on the ui scheduler and
 * are kept in one CompositeDisposable that unsubscribe clears. Loading separates three outcomes: a
 * list, a NoDataException passed on as a null list with its mapped message, and any other failure.
 * Deletion checks the returned Result code and falls back to fixed texts when the server message
 * is empty.
 */
package com.calneria.nordarix.ui.presenter;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.MessageModel;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.MessageCenterContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class MessageCenterPresenter implements MessageCenterContract.Presenter {

    private final MessageCenterContract.View mView;
    private static final String TAG = "MessageCenterPresenter";

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public MessageCenterPresenter(MessageCenterContract.View view) {
        mCompositeDisposable = new CompositeDisposable();

        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");

        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        // Set on the view only once every field is assigned.
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    private void showMessageList(List<MessageModel> messageModelList) {
        // A loaded list comes with an empty message string, which separates it from the
        // NoDataException case that carries null and a message.
        mView.showMessageList(messageModelList,"");
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadMessageList(String messageTypeCode, String deleteMessageCreateAt, int pageNo) {

        Disposable disposable = mBookDetailRepository
                .loadMessageList(messageTypeCode,deleteMessageCreateAt,pageNo)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showMessageList, throwable -> {
                    if (throwable instanceof NoDataException) {
                        mView.showMessageList(null,ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                    }else {
                        mView.showMessageListFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);

    }


    /**
     * 删除消息
     */
    @SuppressLint("CheckResult")
    @Override
    public void deleteMessage(String message_type, String create_at) {
        Disposable disposable = mBookDetailRepository
                .deleteMessage(message_type, create_at)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showDeleteMessageSuccess, throwable -> {
                    // A thrown error reaches showDeleteMessageFailed too, but with the mapped
                    // exception text and no fallback.
                    mView.showDeleteMessageFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(disposable);
    }

    private void showDeleteMessageSuccess(Result<String> result) {
        String message = result.getMessage();
        // Only code 200 counts as success. Example: code 200 with an empty message shows "删除成功",
        // while code 500 with message "x" shows "x" through showDeleteMessageFailed.
        if (result.getCode() == 200) {
            mView.showDeleteMessageSuccess(TextUtils.isEmpty(message)?"删除成功":message);
        }else {
            mView.showDeleteMessageFailed(TextUtils.isEmpty(message)?"删除失败":message);
        }
    }
}
