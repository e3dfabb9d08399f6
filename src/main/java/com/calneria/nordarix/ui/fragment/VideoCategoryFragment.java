/*
 * Shows one category's video books as a paged three-column grid, with an attribute list above it
 * for filtering. The category id arrives through the newInstance arguments and is carried across
 * recreation in the saved state. A load goes from loadBooks, which checks the network, to
 * requestBooks, which sends categoryId, page, pageSize and the chosen attribute to the presenter.
 * Results come back in showBookLists or showError, which replace or extend the grid, switch the
 * EmptyLayout state and stop the refresh indicators. The page field is shared by all of these:
 * refresh and attribute changes reset it to 1, load-more raises it, and failures step it back.
 */
package com.calneria.nordarix.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.VideoApiConfigModel;
import com.calneria.nordarix.model.VideoAttrModel;
import com.calneria.nordarix.model.VideoBookListModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.ui.adapter.VideoAttrAdapter;
import com.calneria.nordarix.ui.adapter.VideoBookAdapter;
import com.nordarix.ui.presenter.VideoBookListPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.ScreenScaleUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import contract.VideoDownloadContract;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoCategoryFragment extends MessageFragment implements VideoDownloadContract.Presenter {
    /**
     * Key used both for the creation arguments and for the saved instance state.
     */
    public static final String ARGUMENT_CATEGORY_ID = "com.calneria.nordarix.argument_category_id";

    //分类ID
    private String categoryId;

    /**
     * Filled through setPresenter; every request is skipped while it is null.
     */
    private VideoDownloadContract.View2 presenter;
    private RecyclerView bookRecyclerView;
    private VideoBookAdapter bookAdapter;
    private SmartRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private RecyclerView attrRecyclerView;
    private VideoAttrAdapter attrAdapter;
    /**
     * Set by the first non-null showBookLists, so the attribute list is built once and later
     * responses, refreshes included, leave it as is.
     */
    private boolean attrsLoaded;

    //分页及筛选条件
    private int page = 1;
    private final int pageSize = 30;
    /**
     * Attribute id sent with each request; reset to an empty string by pull-to-refresh.
     */
    private String selectedAttr = "";

    /**
     * Reads the stored video API config JSON, parses it with Gson and, when its get_book_lists
     * value is 0, reports a get_book_lists statistic. Skipped when there is no presenter or the
     * stored JSON is empty; runs after each showBookLists.
     */
    private void checkBookListConfig() {
        if (presenter != null) {
            String configJson = TextbookDao.getInstance(context).getVideoApiConfig();
            if (!TextUtils.isEmpty(configJson)) {
                // 解析 Json 为对象
                Gson gson = new Gson();
                VideoApiConfigModel apiConfig = gson.fromJson(configJson, VideoApiConfigModel.class);
                if (apiConfig != null && apiConfig.getGet_book_lists() == 0) {
                    presenter.reportStatistics("get_book_lists");
                }
            }
        }
    }

    /**
     * When offline, the error page appears only if no books are shown yet. In either case a load-more
     * page is stepped back and the indicators are stopped. The retry button keeps the attrId from this call and goes straight
     * to requestBooks, without the network check.
     */
    private void loadBooks(String attrId) {
        // Network state is checked against the application object from SPUtils, not this
        // fragment's context.
        if (NetworkUtils.isAvailable(SPUtils.getApp())) {
            requestBooks(attrId);
        } else {
            if (bookAdapter != null && bookAdapter.getData().isEmpty()) {
                emptyLayout.setErrorImage(R.drawable.empty_no_net);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestBooks(attrId);
                    }
                });
                emptyLayout.setErrorText("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\u54e6\uff5e");
                emptyLayout.setRetryText("\u7acb\u5373\u91cd\u8bd5");
                emptyLayout.showError();
            }
            // Undoes the increment made by load-more: a pull-up from page 2 to 3 while offline
            // leaves page at 2, so the next pull-up asks for 3 again. Page 1 is never lowered.
            if (page > 1) {
                page--;
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }

    }

    /**
     * Sends the current page field rather than a parameter, so callers set page before calling.
     */
    private void requestBooks(String attrId) {
        if (presenter != null) {
            //图书列表
            presenter.requestBookLists(categoryId, page, pageSize, attrId);
        }
    }

    /**
     * Must call this method to create fragment.
     *
     * @return A new instance of fragment VideoCategoryFragment.
     */
    public static VideoCategoryFragment newInstance(String cid) {
        // Stores cid under ARGUMENT_CATEGORY_ID, where onCreate reads it back.
        VideoCategoryFragment fragment = new VideoCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_CATEGORY_ID, cid);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {

        //图书属性
        attrRecyclerView = view.findViewById(R.id.rv_video_attr);
        // Attribute types are stacked vertically; the adapter reports a new pick through
        // onAttrChanged.
        attrRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        attrAdapter = new VideoAttrAdapter(null);
        attrRecyclerView.setAdapter(attrAdapter);
        attrAdapter.setListener(new VideoAttrAdapter.OnAttrChangeListener() {
            @Override
            public void onAttrChanged(String attrId) {
                // A new attribute restarts at page 1 so the result replaces the grid instead of
                // being appended.
                page = 1;
                selectedAttr = attrId;
                loadBooks(selectedAttr);
            }
        });

        //页面状态
        emptyLayout = view.findViewById(R.id.emptylayout);

        //图书列表刷新
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
        refreshLayout.setEnableOverScrollBounce(true);//是否启用越界回弹
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh clears the filter and the attribute checks and starts over from page 1.
                page = 1;
                selectedAttr = "";
                if (attrAdapter != null) {
                    attrAdapter.resetChecks();
                }
                loadBooks(selectedAttr);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Moves to the next page, but with an empty grid it asks for page 1 instead: page
                // 1 showing nothing plus a pull-up requests 1 again, not 2.
                page++;
                if (bookAdapter != null && bookAdapter.getData().isEmpty()) {
                    page = 1;
                }
                loadBooks(selectedAttr);
            }
        });

        //图书列表
        bookRecyclerView = view.findViewById(R.id.rv_booklist);
        // Three columns; the book adapter gets the scale unit computed for 3.0.
        bookRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        bookAdapter = new VideoBookAdapter(null, ScreenScaleUtils.getScaleUnit(3.0F));
        bookRecyclerView.setAdapter(bookAdapter);

        //点击跳转
        bookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the course list for the tapped book's id; a null item is ignored.
                VideoBookModel bookModel = (VideoBookModel) adapter.getData().get(position);
                if (bookModel != null) {
                    ActivityNavigator.startVideoCourseList(getActivity(), bookModel.getId());
                }
            }
        });
    }

    @Override
    public void showError(String errorMsg) {
        // The error page is shown only when the grid is empty, so a failed load-more keeps the
        // books on screen. Its retry calls requestBooks with selectedAttr, skipping the network
        // check. Page is stepped back as in loadBooks and both indicators are stopped.
        if (bookAdapter != null && bookAdapter.getData().isEmpty() && bookAdapter.getData().isEmpty()) {
            //空接口，且无缓存
            emptyLayout.setErrorImage(R.drawable.empty_no_login);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestBooks(selectedAttr);
                }
            });
            emptyLayout.setErrorText(errorMsg);
            emptyLayout.setRetryText("\u7acb\u5373\u91cd\u8bd5");
            emptyLayout.showError();
        }
        if (page > 1) {
            page--;
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void setPresenter(VideoDownloadContract.View2 presenter) {
        this.presenter = presenter;//P 绑定
    }

    @Override
    public void showProgress(boolean state) {
        // true shows the loading state, false shows the content.
        if (state) {
            emptyLayout.showLoading();
        } else {
            emptyLayout.showContent();
        }
    }

    @Override
    public void showBookLists(VideoBookListModel downloadModel, String channelId, String categoryId) {
        if (downloadModel != null) {
            // With a non-null response the content view is shown before the grid is updated.
            emptyLayout.showContent();

            //课本
            List<VideoBookModel> bookModels = downloadModel.getLists();
            // An empty or null page 1 clears the grid and shows the empty state; an empty result
            // on any page also marks the end of data so load-more stops.
            if (bookModels != null && !bookModels.isEmpty()) {
                if (page == 1) {
                    bookAdapter.setNewData(bookModels);
                } else {
                    bookAdapter.addData(bookModels);
                }
            } else {
                if (page == 1) {
                    bookAdapter.setNewData(null);
                    emptyLayout.setEmptyImage(R.drawable.empty_no_login);
                    emptyLayout.setEmptyText("\u6ca1\u6709\u627e\u5230\u5bf9\u5e94\u8bfe\u7a0b");
                    emptyLayout.showEmpty();
                }
                if (refreshLayout != null) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            //筛选条件(仅初次创建请求后展示)
            if (!attrsLoaded) {
                attrsLoaded = true;
                // The flag and the visible list are set even when the response has no attributes,
                // so they are not looked for again.
                attrRecyclerView.setVisibility(View.VISIBLE);

                //属性
                List<VideoAttrModel> attrModels = downloadModel.getAttr();
                if (attrModels != null && !attrModels.isEmpty()) {
                    for (VideoAttrModel type : attrModels) {
                        List<VideoAttrModel.AttrValueModel> attrs = type.getValues();
                        if (attrs != null && !attrs.isEmpty()) {
                            //排序,勾选一项
                            Collections.sort(attrs, new Comparator<VideoAttrModel.AttrValueModel>() {
                                @Override
                                public int compare(VideoAttrModel.AttrValueModel s1, VideoAttrModel.AttrValueModel s2) {
                                    return s1.getId().compareTo(s2.getId());
                                }
                            });
                            attrs.get(0).setCheck(true);
                        }
                    }

                    //展示属性
                    attrAdapter.setNewData(attrModels);
                }
            }
        } else {
            // A null response shows the error page only when the grid is empty; retry requests
            // selectedAttr again without a network check.
            if (bookAdapter.getData().isEmpty()) {
                //空接口，且无缓存
                emptyLayout.setErrorImage(R.drawable.empty_no_login);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestBooks(selectedAttr);
                    }
                });
                emptyLayout.setErrorText("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
                emptyLayout.setRetryText("\u7acb\u5373\u91cd\u8bd5");
                emptyLayout.showError();
            }
        }

        //状态
        if (refreshLayout != null) {
            // Both indicators are stopped for every response, whatever its content.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }

        //是否配置接口
        checkBookListConfig();
    }

    @Override
    public void setRefreshing(boolean state) {
    }

    @Override
    public void showEmpty(boolean state) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // First load, run once the views from onCreateView exist, with the initial empty attribute
        // filter.
        super.onActivityCreated(savedInstanceState);
        //首次加载
        loadBooks(selectedAttr);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresh creation reads the category from the arguments; recreation reads the value saved
        // in onSaveInstanceState. categoryId stays null if neither holds it.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                categoryId = getArguments().getString(ARGUMENT_CATEGORY_ID);
            }
        } else {
            categoryId = savedInstanceState.getString(ARGUMENT_CATEGORY_ID);
        }

        // The instance is not kept here; the presenter field is filled only through setPresenter.
        new VideoBookListPresenter(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_CATEGORY_ID, categoryId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classify_search, container, false);
        initViews(view);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the presenter to hide its loading state as the fragment is destroyed.
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

}
