/*
 * Shows a paged, three-column grid of video books for one category, with an attribute filter list
 * above it. The category id comes from the fragment arguments or the saved state. onCreate
 * constructs the presenter with this view, but mPresenter is only assigned through setPresenter.
 * Refresh, load-more and filter changes each reset or advance the shared mPageNo and then call
 * loadBookList, which checks connectivity before asking the presenter for one page. The presenter
 * answers through showBookList or showErrorMsg, which replace or append grid data depending on
 * mPageNo, roll the page back on failure, and fill the attribute list once.
 */
package com.calneria.nordarix.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.data.database.BooksDBOpenHelper;
import com.calneria.nordarix.model.VideoApiConfigModel;
import com.calneria.nordarix.model.VideoAttrModel;
import com.calneria.nordarix.model.VideoBookListModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.ui.adapter.VideoAttrAdapter;
import com.calneria.nordarix.ui.adapter.VideoBookAdapter;
import com.calneria.nordarix.ui.contract.ClassifySearchContract;
import com.calneria.nordarix.ui.presenter.ClassifySearchPresenter;
import com.calneria.nordarix.util.CommonUtils;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/****
 * 分类搜索界面
 */
public class ClassifySearchFragment extends BaseFragment implements ClassifySearchContract.View {
    /**
     * Serves as both the arguments key and the saved-state key, so the category id survives
     * recreation under the same name.
     */
    public static final String ARGUMENT_CATEGORY_ID = "com.calneria.nordarix.argument_category_id";
    private ClassifySearchContract.Presenter mPresenter;
    private EmptyLayout emptylayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv_booklist;
    private RecyclerView rv_video_attr;
    private VideoBookAdapter mAdapter;
    private VideoAttrAdapter mVideoAttrAdapter;
    private String mCategoryId;
    /**
     * Set after the first non-null response, so the attribute list is filled at most once per
     * fragment instance.
     */
    private boolean isSetAttr;
    /**
     * One-based page number shared by refresh, load-more, filter changes and the response
     * handlers; showBookList uses it to choose between replacing and appending data.
     */
    private int mPageNo = 1;
    /**
     * Page size sent with every request.
     */
    private final int mLimit = 30;
    /**
     * Current filter JSON from the attribute adapter; an empty string means no filter, and
     * load-more and retry reuse whatever value is stored here.
     */
    private String mAttrJosn = "";

    /**
     * Stores the id with putSerializable; onCreate can read it back with getString because the
     * stored value is a String.
     */
    public static ClassifySearchFragment newInstance(String category_id) {
        ClassifySearchFragment fragment = new ClassifySearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENT_CATEGORY_ID, category_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh creation reads the arguments; a recreation reads the id written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mCategoryId = getArguments().getString(ARGUMENT_CATEGORY_ID);
            }
        } else {
            mCategoryId = savedInstanceState.getString(ARGUMENT_CATEGORY_ID);
        }
        // The constructed presenter is not stored here, so loads are skipped until setPresenter
        // has run.
        new ClassifySearchPresenter(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_CATEGORY_ID, mCategoryId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classify_search, container, false);
        setupUI(view);
        return view;
    }

    private void setupUI(View fragmentView) {
        //属性筛选列表
        rv_video_attr = fragmentView.findViewById(R.id.rv_video_attr);
        rv_video_attr.setHasFixedSize(true);
        rv_video_attr.setLayoutManager(new LinearLayoutManager(getActivity()));
        mVideoAttrAdapter = new VideoAttrAdapter(null);
        rv_video_attr.setAdapter(mVideoAttrAdapter);
        mVideoAttrAdapter.setListener(new VideoAttrAdapter.OnAttrChangeListener() {
            @Override
            public void onAttrChanged(String attrJson) {
                // A filter change restarts at page 1, so showBookList replaces the grid instead of
                // appending to it.
                mPageNo = 1;
                mAttrJosn = attrJson;
                loadBookList(mAttrJosn);//属性筛选
            }
        });

        emptylayout = fragmentView.findViewById(R.id.emptylayout);
        //刷新和加载更多
        refreshLayout = fragmentView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh drops the filter and clears the adapter's checks, so the list on screen
                // and the query both go back to unfiltered.
                mPageNo = 1;
                mAttrJosn = "";
                if(mVideoAttrAdapter!=null) {
                    mVideoAttrAdapter.resetChecks();
                }
                loadBookList(mAttrJosn);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // An empty grid means no page was ever shown, so the request goes back to page 1;
                // for example, after a failed first load, mPageNo goes from 1 to 2 and is reset to
                // 1.
                mPageNo++;
                if (mAdapter != null && mAdapter.getData().isEmpty()) {
                    mPageNo = 1;
                }
                loadBookList(mAttrJosn);
            }
        });
        rv_booklist =  fragmentView.findViewById(R.id.rv_booklist);
        rv_booklist.setHasFixedSize(true);
        rv_booklist.setLayoutManager(new GridLayoutManager(getActivity(),3));
        // The cover width is computed for three columns, matching the span count of the grid
        // manager above.
        mAdapter = new VideoBookAdapter(null, CommonUtils.getCoverWidth(3.0F));
        rv_booklist.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                VideoBookModel videoBookModel = (VideoBookModel) adapter.getData().get(position);
                if (videoBookModel != null) {
                    ActivityNavigator.startVideoCourseList(getActivity(), videoBookModel.getId());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) mPresenter.unsubscribe();
    }

    private void loadBookList(String attrJosn) {
        // When offline with items already shown, nothing is changed and the current content stays
        // on screen.
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            loadBookListFromRemote(attrJosn);
        } else {//无网络
            if (mAdapter != null && mAdapter.getData().isEmpty()) {
                emptylayout.setErrorImage(R.drawable.empty_no_net);
                // Retry calls the remote load directly, skipping the connectivity check, and uses
                // the attrJosn captured at this point.
                emptylayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadBookListFromRemote(attrJosn);
                    }
                });
                emptylayout.setErrorText("当前网络不可用哦～");
                emptylayout.setRetryText("立即重试");
                emptylayout.showError();
            }
        }
    }

    private void loadBookListFromRemote(String attrJosn) {
        // Without a presenter the request is dropped silently and no response callback follows.
        if (mPresenter != null) mPresenter.loadVideoList(mCategoryId, mPageNo, mLimit, attrJosn);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadBookList(mAttrJosn);
    }

    @Override
    public void showBookList(VideoBookListModel videoBookListModel, String category_id, String attrJson) {
        // A null model is treated as a failed load, handled in the else branch.
        if (videoBookListModel != null) {
            emptylayout.showContent();
            List<VideoBookModel> data = videoBookListModel.getLists();
            if (data != null && !data.isEmpty()) {
                // Page 1 replaces the grid contents; any later page is appended.
                if (mPageNo == 1) {
                    mAdapter.setNewData(data);
                } else {
                    mAdapter.addData(data);
                }
                // Each returned model is stamped with the category id passed back by the presenter
                // before the page is handed to uploadBookList.
                for (VideoBookModel model : data) {
                    model.setCategoryId(category_id);
                }
                uploadBookList(data, attrJson);
            } else {
                // An empty page shows the empty state only on the first page. In every case it
                // stops further load-more as having no more data.
                if (mPageNo == 1) {
                    mAdapter.setNewData(null);
                    emptylayout.setEmptyImage(R.drawable.empty_no_login);
                    emptylayout.setEmptyText("没有找到对应课程");
                    emptylayout.showEmpty();
                }
                if (refreshLayout != null) refreshLayout.finishLoadMoreWithNoMoreData();
            }

            //处理属性数据
            if (!isSetAttr) {
                isSetAttr = true;
                rv_video_attr.setVisibility(View.VISIBLE);
                List<VideoAttrModel> videoAttrModels = videoBookListModel.getAttr();
                if (videoAttrModels != null && !videoAttrModels.isEmpty()) {
                    for (VideoAttrModel model: videoAttrModels) {
                        List<VideoAttrModel.AttrValueModel> values = model.getValues();
                        if(values==null||values.isEmpty()) continue;
                        // Values are sorted by id using String compareTo, which is lexicographic,
                        // so "10" sorts before "9". The first value after sorting is then checked
                        // as the default choice.
                        Collections.sort(values, new Comparator<VideoAttrModel.AttrValueModel>() {
                            @Override
                            public int compare(VideoAttrModel.AttrValueModel o1, VideoAttrModel.AttrValueModel o2) {
                                return o1.getId().compareTo(o2.getId());
                            }
                        });
                        values.get(0).setCheck(true);

                    }
                    // Models whose value list is null or empty are still passed to the adapter,
                    // just without a default check.
                    mVideoAttrAdapter.setNewData(videoAttrModels);
                    uploadAttrList(videoAttrModels, mCategoryId);
                }
            }

        } else {
            // Rolling back the page lets the next load-more request the same page again; for
            // example, a failed page 3 leaves mPageNo at 2, and load-more then asks for 3 again.
            if (mPageNo > 1) mPageNo--;
            // The error screen replaces the grid only when nothing is shown; otherwise the loaded
            // items stay visible.
            if (mAdapter.getData().isEmpty()) {
                emptylayout.setErrorImage(R.drawable.empty_no_login);
                emptylayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadBookListFromRemote(mAttrJosn);
                    }
                });
                emptylayout.setErrorText("数据加载失败");
                emptylayout.setRetryText("立即重试");
                emptylayout.showError();
            }
        }
        // Both indicators are finished whichever gesture started the load, so neither spinner is
        // left running.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        apiStatistics();//接口统计
    }

    /**
     * Reads the stored API config JSON and reports "get_book_lists" to the presenter only when
     * that flag equals 0. A missing or empty config, or no presenter, skips the report.
     */
    private void apiStatistics() {
        //接口统计,检测是否需要统计get_book_lists
        if (mPresenter != null) {
            String configJson = BooksDBOpenHelper.getInstance(mContext).queryVideoApiConfig();
            if (!TextUtils.isEmpty(configJson)) {
                VideoApiConfigModel videoApiConfigModel = new Gson().fromJson(configJson, VideoApiConfigModel.class);
                if (videoApiConfigModel != null && videoApiConfigModel.getGet_book_lists() == 0) {
                    mPresenter.apiStatistics("get_book_lists");
                }
            }
        }
    }

    @Override
    public void setPresenter(ClassifySearchContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void setLoadingView(boolean isLoading) {
        // Switches the empty layout between its loading view and the content view.
        if (isLoading) {
            emptylayout.showLoading();
        } else {
            emptylayout.showContent();
        }
    }

    @Override
    public void setNoDataView(boolean active) {
    }

    @Override
    public void setRetryView(boolean active) {
    }

    @Override
    public void showErrorMsg(String msg) {
        // Uses the same page rollback as a null response in showBookList, so a failed later page
        // is requested again on the next load-more.
        if (mPageNo > 1) mPageNo--;
        if (mAdapter != null && mAdapter.getData().isEmpty()) {
            if (mAdapter.getData().isEmpty()) {
                emptylayout.setErrorImage(R.drawable.empty_no_login);
                emptylayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadBookListFromRemote(mAttrJosn);
                    }
                });
                // Shows the presenter's message as the error text, unlike the fixed texts used by
                // the other error paths.
                emptylayout.setErrorText(msg);
                emptylayout.setRetryText("立即重试");
                emptylayout.showError();
            }
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    private void uploadAttrList(final List<VideoAttrModel> videoAttrModels, final String top_category){
    }

    private void uploadBookList(final List<VideoBookModel> videoBookModels, final String attrJson){
    }
}
