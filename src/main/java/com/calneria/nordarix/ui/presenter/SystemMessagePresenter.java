/*
 * Presents the system-message list one page at a time. The requested page number goes to the
 * repository on the io scheduler, and the list returns to the view on the ui scheduler. Page loads
 * are kept in a CompositeDisposable that unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.SystemMessageModel;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.SystemMessageContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.exception.NoDataException;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class SystemMessagePresenter implements SystemMessageContract.Presenter {

    private static final String TAG = SystemMessagePresenter.class.getSimpleName();

    private final BookDetailRepository mBookDetailRepository;

    private final SystemMessageContract.View mView;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    public SystemMessagePresenter(SystemMessageContract.View view) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider
                .getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(view, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear() disposes pending page loads but keeps the container usable for later
        // loadMessageList calls.
        mCompositeDisposable.clear();
    }

    /**
     * 获取消息列表
     */
    @Override
    public void loadMessageList(int pageNo) {
        // pageNo is forwarded unchanged. The presenter keeps no paging state, so the caller tracks
        // which page to ask for next.
        Disposable disposable = mBookDetailRepository
                .loadMessageList(pageNo)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(list -> showMessageList(list), throwable -> {
                    // A NoDataException is reported as showMessageList(null), the same callback
                    // used for data, so the view must treat null as an empty page. Any other error
                    // goes to showMessageListFailed.
                    if (throwable instanceof NoDataException) {
                        mView.showMessageList(null);
                    } else {
                        mView.showMessageListFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 消息列表
     *
     * @param messageModelList 消息列表
     */
    private void showMessageList(List<SystemMessageModel> messageModelList) {
        mView.showMessageList(messageModelList);
    }
}
