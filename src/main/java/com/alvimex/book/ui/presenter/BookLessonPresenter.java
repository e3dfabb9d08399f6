/*
 * Loads lesson lists, unit word data and book permission for a point-read book through
 * BookRepository and pushes each result to a UnitWordContract.View2. Every load subscribes on the
 * provider's io scheduler, observes on its main scheduler and adds its Disposable to one
 * CompositeDisposable, which onLoadFinish clears. The view receives the presenter through
 * onDataLoaded at the end of construction, so load calls come afterwards. Failures of the lesson
 * and unit-word loads are reported differently depending on whether the network is connected at
 * that moment.
 */
package com.alvimex.book.ui.presenter;

import androidx.annotation.NonNull;

import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.UnitWordBean;
import com.alvimex.book.data.BookRepository;
import com.alvimex.book.data.database.BooksDBOpenHelper;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.NullChecks;

import book.contract.UnitWordContract;

import scheduler.AppSchedulers;
import scheduler.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BookLessonPresenter implements UnitWordContract.Presenter {

    @NonNull
    private final BookRepository repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final UnitWordContract.View2 view;

    /**
     * Takes the repository from the SDK application context and the scheduler provider from
     * AppSchedulers.getInstance(); handing the presenter to the view through onDataLoaded is the
     * last step, after every field is set.
     */
    public BookLessonPresenter(@NonNull UnitWordContract.View2 tasksView) {
        repository = BookRepository.getInstance(TextbookSdk.getAppContext());
        disposables = new CompositeDisposable();
        schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");
        this.view = NullChecks.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.onDataLoaded(this);
    }

    @Override
    public void onLoadStart() {

    }

    /**
     * Clears running requests so they cannot reach the view after loading ends.
     */
    @Override
    public void onLoadFinish() {
        // clear disposes the current subscriptions but leaves the container usable, so later load
        // calls still register and run.
        disposables.clear();
    }

    private void showUnitWord(UnitWordBean unitWordBean){
        view.showUnitWord(unitWordBean);
    }

    private void showBookDevice(BookDevice bookDevice){
        view.showBookDevice(bookDevice);
    }

    private void showLessons(List<Lesson> lessons){
        view.showLessons(lessons);
    }

    private void showLessonsByStatus(List<Lesson> lessons){
        view.showLessonList(lessons);
    }

    @Override
    public void loadUnitList(String pointReadId) {
        // Requests lessons with status value 1 and shows them through showLessons; loadUnitDetail
        // is the same flow with value 2 and showLessonList.
        Disposable disposable = repository.loadWordsByStatus(pointReadId, 1)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::showLessons,
                        throwable-> {
                            // The connectivity check can itself throw; the catch then shows that
                            // exception's message instead, so each failure ends in exactly one
                            // showError call.
                            try {
                                // 网络可用
                                if(NetworkUtils.isConnected(TextbookSdk.getAppContext())){
                                    view.showError(throwable.getMessage());
                                } else {
                                    view.showError("网络不可用");
                                }
                            } catch (Exception ex){
                                view.showError(ex.getMessage());
                            }
                        }
                );
        disposables.add(disposable);
    }

    @Override
    public void loadUnitDetail(String pointReadId) {
        Disposable disposable = repository.loadWordsByStatus(pointReadId, 2)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::showLessonsByStatus,
                        throwable-> {
                            try {
                                // 网络可用
                                if(NetworkUtils.isConnected(TextbookSdk.getAppContext())){
                                    view.showError(throwable.getMessage());
                                } else {
                                    view.showError("网络不可用");
                                }
                            } catch (Exception ex){
                                view.showError(ex.getMessage());
                            }
                        }
                );
        disposables.add(disposable);
    }

    @Override
    public void loadBookPermission(boolean isFullBook, String pointReadId, String unitId) {
        // Unlike the lesson loads, failures here go to showToast with the raw message and no
        // network check.
        Disposable disposable = repository.loadBookPermission(isFullBook, pointReadId, unitId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::showBookDevice,
                        throwable-> view.showToast(throwable.getMessage())
                );
        disposables.add(disposable);
    }

    @Override
    public void loadUnitWord(String pointReadId, String unitId) {
        view.setLoading(true);
        // Loading is turned off in the completion callback and in the error callback.
        Disposable disposable = repository.loadUnitWord(pointReadId, unitId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe((unitWordBean) -> {
                            // 将课程添加到数据库
                            if(unitWordBean.getLessons() != null){
                                // Lessons are stored with value 2, the same value loadUnitDetail
                                // passes to loadWordsByStatus. The insert runs inside the onNext
                                // callback, so on the main scheduler and before the view is
                                // updated; a null lesson list skips storing but still shows the
                                // bean.
                                BooksDBOpenHelper.getInstance().insertBookLesson(pointReadId, 2, unitWordBean.getLessons());
                            }
                            view.showUnitWord(unitWordBean);
                        },
                        throwable-> {
                                    // Loading is turned off before the try block, so the indicator
                                    // clears even if isConnected throws.
                                    view.setLoading(false);
                                    try {
                                        // 网络可用
                                        if(NetworkUtils.isConnected(TextbookSdk.getAppContext())){
                                            view.showError(throwable.getMessage());
                                        } else {
                                            view.showError("网络不可用");
                                        }
                                    } catch (Exception ex){
                                        view.showError(ex.getMessage());
                                    }
                                },
                        ()-> view.setLoading(false)
                );
        // Registered so onLoadFinish can stop this load; a cleared subscription delivers neither
        // the bean nor the loading reset.
        disposables.add(disposable);
    }

}
