/*
 * Shows video categories in a left-hand list beside a three-column grid of the video books in the
 * selected category, with pull-to-refresh and paged load-more on the grid. On onActivityCreated it
 * asks the presenter for categories. showCategories selects the first one and requests page 1 of
 * its books. A category tap does the same for the tapped row. Book pages come back through
 * showVideoBooks, which uses the shared page field to decide between replacing and appending. The
 * no-network path and showMessage step that field back after a failed request. The presenter field
 * is filled only through setPresenter, and every request is skipped while it is null.
 */
package com.calneria.nordarix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.ui.adapter.VideoBookAdapter;
import com.calneria.nordarix.ui.adapter.VideoCategoryAdapter;
import com.nordarix.ui.presenter.VideoPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.List;

import contract.VideoCategoryContract2;

/**
 * 视频分类
 */

public class VideoCategoryFragment2 extends MessageFragment implements VideoCategoryContract2.VideoCategoryView {

    private RecyclerView categoryRecycler;
    private VideoCategoryAdapter categoryAdapter;
    private SmartRefreshLayout refreshLayout;
    private VideoBookAdapter bookAdapter;
    private VideoCategoryContract2.VideoCategoryPresenter presenter;

    private EmptyLayout emptyLayout;

    private RecyclerView bookRecycler;

    /**
     * Id of the selected category. It is set from the first category or from a tap, and every book
     * request, refresh and load-more reuses it.
     */
    private String categoryId;

    /**
     * One-based page number shared by the gestures, loadBooks and the result callbacks. A value of
     * 1 means the next result replaces the grid, and a higher value means it is appended.
     */
    private int page = 1;

    public static VideoCategoryFragment2 newInstance() {
        return new VideoCategoryFragment2();
    }

    /**
     * Runs after onCreateView, so the adapters and empty layout that showCategories and loadBooks
     * touch already exist when the categories arrive.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (presenter != null) {
            presenter.loadCategories();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is built with this view, but no reference is kept here. The field is
        // assigned only in setPresenter.
        new VideoPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_category, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {

        categoryRecycler = view.findViewById(R.id.rv_classify);
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        bookRecycler = view.findViewById(R.id.rv_content);

        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryAdapter = new VideoCategoryAdapter(null);
        categoryRecycler.setAdapter(categoryAdapter);

        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = adapter.getData().get(position);

                if (item instanceof Video2ndCategoryModel) {
                    Video2ndCategoryModel categoryModel = (Video2ndCategoryModel) item;

                    // Resetting no-more-data clears the end-of-list state a previous category may
                    // have left through finishLoadMoreWithNoMoreData, so load-more works again for
                    // the new one.
                    categoryAdapter.selectItem(position);

                    refreshLayout.resetNoMoreData();
                    categoryId = categoryModel.getId();
                    page = 1;

                    loadBooks(categoryId);

                }
            }
        });

        // Both gestures stay off until showVideoBooks receives a non-empty page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;

                loadBooks(categoryId);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request. If the request fails, loadBooks or
                // showMessage steps it back so the same page is asked for again.
                page++;

                loadBooks(categoryId);
            }
        });

        // item width: screen minus the category column and gaps, split over three columns
        int screenWidth = DensityUtil.getScreenWidth();
        int itemOffset = DensityUtil.dip2px(8);
        int categoryColumnWidth = DensityUtil.dip2px(60);
        // Example at 1080 px wide with density 3: offset 24 and column 180 give (1080 - 180 - 96)
        // / 3 = 268 px per cell.
        int itemSize = (int) (((float) (screenWidth - categoryColumnWidth) - (float) (4 * itemOffset)) / 3);

        bookRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        bookAdapter = new VideoBookAdapter(null, itemSize);
        bookRecycler.setAdapter(bookAdapter);

        // Without change animations, updated cells are rebound in place instead of cross-fading.
        if (bookRecycler.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) bookRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        bookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = adapter.getData().get(position);

                if (item instanceof VideoBookModel) {
                    VideoBookModel videoBookModel = (VideoBookModel) item;

                    ActivityNavigator.startVideoCourseList(getActivity(), videoBookModel.getId());
                }
            }
        });
    }

    /**
     * With a network, this only sends the id and the current page to the presenter. Without one,
     * it stops both indicators, steps the page back and shows the offline error. Retry restarts at
     * page 1 for the same id.
     */
    private void loadBooks(final String id) {
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (presenter != null) {
                presenter.loadVideosByCategory(id, page);
            }
            return;
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        // A failed load-more at page 3 returns to 2. Page 1 stays 1.
        page = Math.max(page - 1, 1);
        emptyLayout.setErrorImage(R.drawable.empty_no_net);
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;

                loadBooks(id);
            }
        });
        emptyLayout.setErrorText("当前网络不可用哦～");
        emptyLayout.setRetryText("立即重试");
        emptyLayout.showError();
    }
    @Override
    public void showProgress(boolean active) {

    }

    @Override
    public void showEmpty(boolean empty) {

    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    /**
     * A null or empty list, or views not yet built, changes nothing, and no book request is made.
     * The first model is checked before setNewData so the adapter draws it as selected.
     */
    @Override
    public void showCategories(List<Video2ndCategoryModel> models) {
        if (models != null && !models.isEmpty() && categoryAdapter != null) {
            Video2ndCategoryModel model = models.get(0);

            model.setCheck(true);

            categoryAdapter.setNewData(models);


            page = 1;

            categoryId = model.getId();

            loadBooks(categoryId);
        }
    }

    /**
     * Handles a page of books for the current category, using page to choose between replacing and
     * appending.
     */
    @Override
    public void showVideoBooks(List<VideoBookModel> videoBookModels) {
        if (videoBookModels == null || videoBookModels.isEmpty()) {
            // An empty first page, or an empty page with an empty grid, clears the grid and shows
            // the empty state. A later empty page with rows shown marks the end of paging.
            if (page == 1 || bookAdapter.getData().isEmpty()) {
                // Passing null empties the grid, so stale books from another category are not left
                // behind the empty state.
                bookAdapter.setNewData(null);
                emptyLayout.setEmptyImage(R.drawable.empty_no_login);
                emptyLayout.setEmptyText("暂无数据");
                emptyLayout.showEmpty();
            } else {
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        } else {
            emptyLayout.showContent();
            // Page 1, from a category change, a refresh or a retry, replaces the grid. Later pages
            // are appended after the rows already shown.
            if (page == 1) {
                if (bookAdapter != null) {
                    bookAdapter.setNewData(videoBookModels);
                }
            } else {
                if (bookAdapter != null) {
                    bookAdapter.addData(videoBookModels);
                }
            }

            // This is the only place the gestures are turned on, so they stay off until a category
            // has returned data.
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        }

        // Runs in every branch, so neither indicator keeps spinning whatever the result was.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }


    /**
     * Only place the presenter field is assigned. Until this runs, loadCategories and loadBooks
     * requests are skipped.
     */
    @Override
    public void setPresenter(VideoCategoryContract2.VideoCategoryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String error) {

    }

    /**
     * Shows the message as a toast and on the error screen. Retry reloads the categories, and
     * showCategories then reselects the first one and loads its page 1.
     */
    @Override
    public void showCategoriesError(String error) {
        showShortToast(error);

        emptyLayout.setErrorImage(R.drawable.empty_no_net);
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;

                if (presenter != null) {
                    presenter.loadCategories();
                }
            }
        });
        emptyLayout.setErrorText(error);
        emptyLayout.setRetryText("立即重试");
        emptyLayout.showError();
    }

    @Override
    public void showMessage(String message) {
        // With an empty grid, the message becomes the empty-state text. With books shown, only the
        // indicators stop and the books stay.
        if (bookAdapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_login);
            emptyLayout.setEmptyText(message);
            emptyLayout.showEmpty();
        } else {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }

        // Pre-decrement then clamp: page 3 becomes 2, and page 1 becomes 0 and is clamped back to
        // 1.
        page = Math.max(--page, 1);

    }

    /**
     * Asks the presenter to hide any loading indicator when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.hideLoading();
        }
    }
}
