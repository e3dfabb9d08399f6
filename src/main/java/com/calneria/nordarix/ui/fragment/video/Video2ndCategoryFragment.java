/*
 * Shows a three-column grid of video books for one second-level category, loaded page by page
 * through a presenter and narrowed by attribute filters. A load starts on resume while the grid is
 * empty, and on pull-to-refresh, load-more, retry or a filter choice. Each load sends the category
 * id, mPageNo, the page size and attrValueMap as JSON. The presenter answers through
 * show2ndCategoryVideoList or show2ndCategoryVideoListFailed, which use mPageNo to decide whether
 * to replace or append. Attributes from each response go to the host through the listener and also
 * feed the filter popup.
 */
package com.calneria.nordarix.ui.fragment.video;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseFragment;
import com.calneria.nordarix.model.VideoAttrModel;
import com.calneria.nordarix.model.VideoAttrValueModel;
import com.calneria.nordarix.model.VideoBookListModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.XMLYAttributes;
import com.calneria.nordarix.ui.adapter.AudioAlbumTagAdapter;
import com.calneria.nordarix.ui.adapter.CategoryVideoAdapter;
import com.calneria.nordarix.ui.adapter.VideoBookAdapter;
import com.calneria.nordarix.ui.contract.Video2ndCategoryListContract;
import com.calneria.nordarix.ui.presenter.Video2ndCategoryListPresenter;
import com.calneria.nordarix.util.JumpUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：视频二级分类
 */
public class Video2ndCategoryFragment extends BaseFragment implements Video2ndCategoryListContract.View {

    private static final String TAG = "Video2ndCategoryFragment";
    /**
     * Page size sent with every request; the end of the data is detected only when a later page
     * comes back empty.
     */
    private static final int mCount = 20;  //每次加载的条数20条

    private static final String ARGUMENT_CATEGORY_ID = "argument_category_id";
    private static final String ARGUMENT_METADATA = "argument_metadata";
    private static final String ARGUMENT_CALC_DIMENSION = "argument_calc_dimension";

    private View view_anchor;
    private EmptyLayout emptylayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rv_list;
    private AudioAlbumTagAdapter mTagAdapter;

    private String mCategoryId;
    /**
     * One-based page number shared by every load path; 1 means replace the grid and use the empty
     * or error layout, while higher values append and only touch the load-more footer.
     */
    private int mPageNo = 1;

    private Video2ndCategoryListContract.Presenter mPresenter;

    private VideoBookAdapter mAdapter;

    /**
     * The last non-empty attribute list from a response, kept for the filter popup; a response
     * without attributes leaves the earlier list in place.
     */
    private List<VideoAttrModel> mAttrList;

    //筛选项集合
    private final Map<String, String> attrValueMap = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host receives filter callbacks only if it implements the listener; otherwise the
        // listener stays null and every call to it is skipped.
        if (context instanceof Video2ndCategoryFragmentListener) {
            video2ndCategoryFragmentListenerListener = (Video2ndCategoryFragmentListener) context;
        }
    }

    /**
     * The category id travels in the arguments Bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static Video2ndCategoryFragment newInstance(String category_id) {
        Video2ndCategoryFragment fragment = new Video2ndCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_CATEGORY_ID, category_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read before the arguments, so after recreation the id comes from
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mCategoryId = getArguments().getString(ARGUMENT_CATEGORY_ID);
                getArguments().getString(ARGUMENT_METADATA);
            }
        } else {
            mCategoryId = savedInstanceState.getString(ARGUMENT_CATEGORY_ID);
            savedInstanceState.getString(ARGUMENT_METADATA);
        }
        // The presenter is built with this view, but mPresenter is set only through setPresenter,
        // and until then loadVideoList sends nothing while online.
        new Video2ndCategoryListPresenter(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the category id is saved; mPageNo and the filters are not, so a recreated fragment
        // loads page 1 without filters.
        outState.putString(ARGUMENT_CATEGORY_ID, mCategoryId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_2nd_category, container, false);
        setupUI(view);
        return view;
    }

    private void setupUI(View fragmentView) {
        view_anchor = fragmentView.findViewById(R.id.view_anchor);
        emptylayout = fragmentView.findViewById(R.id.emptylayout);
        refreshLayout = fragmentView.findViewById(R.id.refreshLayout);
        rv_list = fragmentView.findViewById(R.id.rv_list);
        // Both gestures stay off until the first non-empty page arrives, which turns them on in
        // show2ndCategoryVideoList.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPageNo = 1;
                // A pull-to-refresh clears every filter as well as restarting at page 1.
                attrValueMap.clear();
                loadVideoList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request; the offline branch of loadVideoList
                // moves it back.
                mPageNo++;
                loadVideoList();
            }
        });
        //九宫格 图片宽高
        int ivSide = (int) ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(40)) / 3f);
        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mAdapter = new VideoBookAdapter(null, ivSide);
        rv_list.setAdapter(mAdapter);
        // Turning off change animations stops changed items from cross-fading when they are
        // redrawn.
        if (rv_list.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) rv_list.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only VideoBookModel items open the course list, using the book's id; any other
                // item type is ignored.
                Object item = adapter.getData().get(position);
                if (item instanceof VideoBookModel) {
                    //跳转
                    JumpUtils.goToVideoCourseListActivity(getActivity(), ((VideoBookModel) item).getId());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResume-->" + mCategoryId);
        // The list reloads only while the grid is empty, so pages already loaded survive a pause,
        // and an empty or failed first page is tried again on return.
        if (mAdapter != null && mAdapter.getData().isEmpty()) {
            //加载视频列表
            loadVideoList();
        }
    }

    private void loadVideoList() {
        // Four outcomes: online sends a request; offline load-more moves the page back; offline
        // refresh over content keeps the list and fails the refresh; anything else shows the
        // no-network error with a retry.
        if (NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (mPresenter != null) {
                List<VideoAttrValueModel> list = new ArrayList<>();
                // Each filter entry becomes one attribute/value pair, in HashMap iteration order,
                // so the order in the JSON is not fixed.
                for (Map.Entry<String, String> entry : attrValueMap.entrySet()) {
                    VideoAttrValueModel model = new VideoAttrValueModel();
                    model.setAttr_id(entry.getKey());
                    model.setAttr_value_id(entry.getValue());
                    list.add(model);
                }
                // With no filters an empty string is sent, not an empty JSON array.
                String attr_values = "";
                if (!list.isEmpty()) {
                    attr_values = new Gson().toJson(list);
                }
                mPresenter.get2ndCategoryVideoList(mCategoryId, mPageNo, mCount, attr_values);
            }
        } else if (mPageNo != 1 && !mAdapter.getData().isEmpty()) {
            // Moves back the increment from onLoadMore so the next load-more asks for the same
            // page again.
            mPageNo--;
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
            }
        } else if (refreshLayout != null && refreshLayout.getState() == RefreshState.Refreshing
                && !mAdapter.getData().isEmpty()) {
            showToast(SPUtils.getApp().getString(R.string.network_not_available));
            refreshLayout.finishRefresh(false);
        } else {
            showToast(SPUtils.getApp().getString(R.string.network_not_available));
            emptylayout.setErrorImage(R.drawable.empty_no_net);
            emptylayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry starts again from page 1 and keeps the current filters.
                    mPageNo = 1;
                    loadVideoList();
                }
            });
            emptylayout.setErrorText("当前网络不可用哦～");
            emptylayout.setRetryText("立即重试");
            emptylayout.showError();
        }
    }

    /**
     * Entry point for a filter chosen in the host; it replaces any earlier value for attrId and
     * reloads from page 1.
     */
    public void loadVideoList(String attrId, String attrValueId) {
        mPageNo = 1;
        attrValueMap.put(attrId, attrValueId);
        //加载视频列表
        loadVideoList();
    }

    @Override
    public void setPresenter(Video2ndCategoryListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void show2ndCategoryVideoList(VideoBookListModel videoBookListModel) {
        // Fresh attributes are stored and pushed to the host each time a response carries them,
        // including on later pages.
        List<VideoAttrModel> attrList = videoBookListModel.getAttr();
        if (attrList != null && !attrList.isEmpty()) {
            mAttrList = attrList;
            setVideoFilter(attrList);
        }
        List<VideoBookModel> videoBookList = videoBookListModel.getLists();
        // An empty first page clears the grid and shows the empty layout; an empty later page
        // marks the end so the footer stops asking.
        if (videoBookList == null || videoBookList.isEmpty()) {
            if (mPageNo == 1) {
                mAdapter.setNewData(null);
                emptylayout.setEmptyImage(R.drawable.empty_search_no_data);
                emptylayout.setEmptyText("暂无数据");
                emptylayout.showEmpty();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            emptylayout.showContent();
            if (mPageNo == 1) {
                if (mAdapter != null) mAdapter.setNewData(videoBookList);
            } else {
                if (mAdapter != null) mAdapter.addData(videoBookList);
            }
            // These are first enabled here, once some page has produced content.
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        }
        // Both finish calls run whatever gesture started the request, so neither indicator is left
        // spinning.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Sets each value's check flag from attrValueMap before passing the list to the host; for
     * example, with {"5":"9"} and attribute "5" holding values 8 and 9, 8 is cleared and 9
     * checked. Attributes with no selection keep the flags they arrived with, and nothing runs
     * without a listener.
     */
    private void setVideoFilter(List<VideoAttrModel> attrList) {
        //设置筛选
        if (video2ndCategoryFragmentListenerListener != null) {
            for (Map.Entry<String, String> entry : attrValueMap.entrySet()) {
                for (VideoAttrModel attr : attrList) {
                    if (attr.getId().equals(entry.getKey())) {
                        List<VideoAttrModel.AttrValueModel> values = attr.getValues();
                        if (values != null && !values.isEmpty()) {
                            for (VideoAttrModel.AttrValueModel attrValue : values) {
                                attrValue.setCheck(attrValue.getId().equals(entry.getValue()));
                            }
                        }
                    }
                }
            }
            video2ndCategoryFragmentListenerListener.showFilter(attrList);
        }
    }

    @Override
    public void show2ndCategoryVideoListFailed(String errMsg) {
        // Refresh is enabled again even after a failure, so pulling down can retry.
        refreshLayout.setEnableRefresh(true);
        // A failed first page shows the error layout with a retry and turns off load-more; a
        // failed later page ends paging with the no-more-data footer.
        if (mPageNo == 1) {
            emptylayout.setErrorImage(R.drawable.empty_search_no_data);
            emptylayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPageNo = 1;
                    loadVideoList();
                }
            });
            emptylayout.setErrorText(errMsg);
            emptylayout.setRetryText("立即重试");
            emptylayout.showError();
            refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    public void showFilterPopuindow() {
        // Does nothing until a response has delivered attributes.
        if (mAttrList == null || mAttrList.isEmpty()) {
            return;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_metadata, null);
        // The popup is full width, content height, and hangs below view_anchor.
        final PopupWindow window = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        View view_space = contentView.findViewById(R.id.view_space);
        RecyclerView rv_metadata = contentView.findViewById(R.id.rv_metadata);

        rv_metadata.setHasFixedSize(true);
        rv_metadata.setLayoutManager(new LinearLayoutManager(getActivity()));
        CategoryVideoAdapter adapter = new CategoryVideoAdapter(mAttrList);
        // Choosing one value stores it, reloads from page 1 and closes the popup; the multi-value
        // callback only closes it.
        adapter.setListener(new CategoryVideoAdapter.OnAttrSelectListener() {
            @Override
            public void onAttrSelected(String attrId, String attrValueId) {
                attrValueMap.put(attrId, attrValueId);
                mPageNo = 1;
                loadVideoList();
                window.dismiss();
            }

            @Override
            public void onValuesSelected(List<VideoAttrModel.AttrValueModel> attrValueList) {
                window.dismiss();
            }
        });
        rv_metadata.setAdapter(adapter);

        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        // A background drawable lets outside touches close the popup on platform versions that
        // need one for that.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAsDropDown(view_anchor, 0, 0);
        // Every way of closing it, whether an outside touch, view_space or a selection, reports
        // false to the host.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (video2ndCategoryFragmentListenerListener != null) {
                    video2ndCategoryFragmentListenerListener.showFilterStatus(false);
                }
            }
        });
        view_space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        //通知筛选弹窗已显示
        if (video2ndCategoryFragmentListenerListener != null) {
            // Reports true once the popup is showing; the dismiss listener above reports false
            // later.
            video2ndCategoryFragmentListenerListener.showFilterStatus(true);
        }
    }

    public void resetFilter() {
    }

    /**
     * 重置当前元数据项
     *
     * @param attributesList List<XMLYAttributes>
     */
    private void resetMetaData(List<XMLYAttributes> attributesList) {
        if (attributesList != null && !attributesList.isEmpty()) {
            for (XMLYAttributes attr : attributesList) {
                attrValueMap.remove(String.valueOf(attr.getAttr_key()));
            }
        }
    }

    /**
     * 设置元数据key
     *
     * @param attr XMLYAttributes
     */
    private void setMetaDataAttr(XMLYAttributes attr) {
        StringBuilder sb = new StringBuilder();
        sb.append(attr.getAttr_key()).append(":").append(attr.getAttr_value()).append(";");
        attrValueMap.put(String.valueOf(attr.getAttr_key()), sb.toString());
    }

    private void showMetaDataPopuwindow() {
    }

    @Override
    public void showErrorMsg(String msg) {

    }

    @Override
    public void setLoadingView(boolean isShow) {

    }

    @Override
    public void setNoDataView(boolean isShow) {

    }

    @Override
    public void setRetryView(boolean isShow) {

    }

    /**
     * Set in onAttach only when the host implements the interface; null otherwise.
     */
    private Video2ndCategoryFragmentListener video2ndCategoryFragmentListenerListener;

    /**
     * showFilter gets the attribute list with check flags matching the current selection;
     * showFilterStatus tells whether the filter popup is open.
     */
    public interface Video2ndCategoryFragmentListener {
        void showFilter(List<VideoAttrModel> attrModelList);

        void showFilterStatus(boolean isEdit);
    }
}
