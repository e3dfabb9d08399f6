package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import contract.FeedbackContract2;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

/**
 * Presenter for the feedback screen. It sends one progress report and deletes messages, telling
 * success from failure by the result code.
 */
public class AccountPresenter implements FeedbackContract2.View2 {

  private static final String TAG = "k5";
  @NonNull
  private final BookRepository2 dataSource;

  @NonNull
  private final CompositeDisposable disposables;

  @NonNull
  private final SchedulerProvider schedulerProvider;

  @NonNull
  private final FeedbackContract2.Presenter view;

  public AccountPresenter(@NonNull FeedbackContract2.Presenter tasksView) {
    this.dataSource = BookRepository2.getInstance(SPUtils.getApp());
    this.disposables = new CompositeDisposable();
    this.schedulerProvider = Preconditions.requireNonNullWithMessage(
        SchedulerProviders.getInstance(),
        "schedulerProvider cannot be null");
    this.view = Preconditions
        .requireNonNullWithMessage(tasksView, "tasksView cannot be null!");

    this.view.showData(this);
  }

  /**
   * Progress is hidden before the branch. Code 200 goes to closeAccountSuccess and any other code goes
   * to closeAccountFailed, both with the server's message.
   */
  private void showResult(Result data) {
    view.showProgress(false);
    if (data.getCode() == 200){
      view.closeAccountSuccess(data.getMessage());
    } else {
      view.closeAccountFailed(data.getMessage());
    }
  }

  /**
   * Code 200 goes to sendSmsSuccess. Any other code is passed through ErrorMessageUtils and goes
   * to sendSmsFailed, the same method a thrown error uses.
   */
  private void showActionResult(Result data) {
    if (data.getCode() == 200) {
      view.sendSmsSuccess(data.getMessage());
    } else {
      view.sendSmsFailed(ErrorMessageUtils.getErrorMessage(data.getMessage()) );
    }
  }

  @Override
  public void sendSms(String phone, String smsType) {
    // phone and smsType are passed on unchanged along with a fixed third argument of 0. No
    // progress indicator is shown for this call.
    Disposable disposable = dataSource.sendSms(phone, smsType, 0)
        .subscribeOn(schedulerProvider.io())
        .observeOn(schedulerProvider.mainThread())
        .subscribe(this::showActionResult,
            (throwable) -> view.sendSmsFailed(ErrorMessageUtils.getErrorMessage(throwable.getMessage()) ));
    disposables.add(disposable);
  }

  @Override
  public void showLoading() {

  }

  @Override
  public void hideLoading() {
    // Cancelling a delete here skips both paths, which leaves the progress shown by
    // closeAccount visible.
    disposables.clear();
  }

  @Override
  public void closeAccount(String smsCode) {
    // Progress is shown before the request. Both the result path and the error path hide it again,
    // so it never stays on after the call finishes.
    view.showProgress(true);
    Disposable disposable = dataSource.logoutAccount(smsCode)
        .subscribeOn(schedulerProvider.io())
        .observeOn(schedulerProvider.mainThread())
        .subscribe(this::showResult,
            (throwable) -> {
              view.showProgress(false);
              view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()) );
            });
    disposables.add(disposable);
  }
}
