/*
 * Loads the category list from DataRepository and hands it to a CategoryContract.View2. The
 * request runs on the provider's io scheduler and is delivered on its ui scheduler. The pending
 * request is held in a CompositeDisposable that hideLoading clears.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.DataRepository;
import com.calneria.nordarix.model.XMLYCategory;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import contract.CategoryContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class CategoryPresenter implements CategoryContract.Presenter {

    private static final String TAG = "v6";

    @NonNull
    private final CategoryContract.View2 view;

    @NonNull
    private final DataRepository xmlyRepository;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable disposables;


    /**
     * The view receives this presenter through showData once all fields are set.
     */
    public CategoryPresenter(@NonNull CategoryContract.View2 tasksView) {
        xmlyRepository = DataRepository.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.showData(CategoryPresenter.this);
    }

    @Override
    public void loadCategories(boolean refresh) {
        // refresh goes unchanged to getCategories. A failure reaches showError as text that
        // ErrorMessageUtils makes from the exception message.
        disposables.add(xmlyRepository
                .getCategories(refresh)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        data -> showCategories(data),
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    private void showCategories(List<XMLYCategory> categories) {
        view.showCategories(categories);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Disposes any pending category load. The container stays usable for the next
        // loadCategories call.
        disposables.clear();
    }


}
