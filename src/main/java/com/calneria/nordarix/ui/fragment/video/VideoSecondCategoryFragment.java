/*
 * Shows a paged three-column grid of video books for one category, filtered by attribute values
 * the user picks in a drop-down popup. Requests go out through loadData, which reads the shared
 * pageNumber and the attrs map (attribute id to selected value id) and calls the presenter.
 * Results come back through showVideoBookList or showMessage, which replace or append grid data
 * and settle the refresh layout. The attribute list carried by each result is kept for the popup
 * and pushed to a host activity that implements MetadataCallback. loadData does nothing until
 * showData has supplied a presenter, and the first load happens in onResume while the grid is
 * empty.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.model.VideoAttrModel;
import com.calneria.nordarix.model.VideoAttrValueModel;
import com.calneria.nordarix.model.VideoBookListModel;
import com.calneria.nordarix.model.VideoBookModel;
import com.calneria.nordarix.model.XMLYAttributes;
import com.calneria.nordarix.ui.adapter.AudioAlbumTagAdapter;
import com.calneria.nordarix.ui.adapter.CategoryVideoAdapter;
import com.calneria.nordarix.ui.adapter.VideoBookAdapter;
import com.nordarix.ui.presenter.ArticleSearchPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import contract.VideoBookListContract;

public class VideoSecondCategoryFragment extends MessageFragment implements VideoBookListContract.VideoBookListView {
    private static final String TAG = "a";
    private static final String ARG_CATEGORY_ID = "argument_category_id";
    private static final String ARG_METADATA = "argument_metadata";
    private static final String ARG_CALC_DIMENSION = "argument_calc_dimension";

    /**
     * Page size sent with every request; page numbering starts at 1.
     */
    private static final int PAGE_SIZE = 20;

    private SmartRefreshLayout refreshLayout;

    private EmptyLayout emptyLayout;
    private VideoBookAdapter bookAdapter;
    private RecyclerView recyclerView;

    private View anchorView;

    /**
     * Page the current or next request is for: 1 means a fresh list that replaces the grid, and
     * higher values append. It is reset to 1 whenever a filter changes or a retry runs.
     */
    private int pageNumber = 1;
    private AudioAlbumTagAdapter albumTagAdapter;


    private String categoryId;

    /**
     * Set only through showData; until then loadData returns without requesting anything.
     */
    private VideoBookListContract.VideoBookListPresenter presenter;

    /**
     * Attribute groups from the latest result that carried any; showMetadataPopup shows nothing
     * while this is null or empty.
     */
    private List<VideoAttrModel> attrModels;

    /**
     * Only the category id is placed in the arguments; onCreate reads it back from there.
     */
    public static VideoSecondCategoryFragment newInstance(String categoryId) {
        VideoSecondCategoryFragment fragment = new VideoSecondCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Selected filters keyed by attribute id, one entry per attribute, so picking another value
     * for the same attribute replaces the old one. Every entry is sent with each request.
     */
    private final Map<String, String> attrs = new HashMap<>();

    /**
     * Implemented by a host activity to mirror the attribute list and the popup's visibility; it
     * is picked up in onAttach.
     */
    public interface MetadataCallback {
        void updateAttrs(List<VideoAttrModel> attrModels);

        void setPopupShowing(boolean isShowing);
    }

    private void initEmptyHook() {

    }

    private MetadataCallback metadataCallback;

    /**
     * Drops the selection for each given attribute key; a null or empty list changes nothing.
     */
    private void removeAttrs(List<XMLYAttributes> list) {
        if (list == null || list.isEmpty()) return;
        for (XMLYAttributes attribute : list) {
            this.attrs.remove(String.valueOf(attribute.getAttr_key()));
        }
    }

    /**
     * Stores a combined string under the attribute key; for example, key 5 with value 9 stores
     * "5:9;" under "5".
     */
    private void putAttr(XMLYAttributes attributes) {
        String value = attributes.getAttr_key() + ":" + attributes.getAttr_value() + ";";
        attrs.put(String.valueOf(attributes.getAttr_key()), value);
    }


    /**
     * For each selected attribute id, finds the category with that id and checks only the value
     * whose id equals the stored value, unchecking the rest; categories without values are
     * skipped. With no callback attached it returns before marking anything.
     */
    private void applyCheckedAttrs(List<VideoAttrModel> attrModels) {
        if (this.metadataCallback == null) return;
        for (Map.Entry<String, String> checkedAttr : this.attrs.entrySet()) {
            for (VideoAttrModel category : attrModels) {
                if (category.getId().equals(checkedAttr.getKey())) {
                    List<VideoAttrModel.AttrValueModel> list = category.getValues();
                    if (list == null || list.isEmpty()) continue;
                    for (VideoAttrModel.AttrValueModel model : list) {
                        model.setCheck(model.getId().equals(checkedAttr.getValue()));
                    }
                }
            }
        }
        this.metadataCallback.updateAttrs(attrModels);

    }


    private void initViews(View rootView) {
        anchorView = rootView.findViewById(R.id.view_anchor);
        emptyLayout = rootView.findViewById(R.id.emptylayout);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.rv_list);
        // Pull-to-refresh and load-more start disabled; showVideoBookList enables both after a
        // non-empty page, and showMessage enables only refresh.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull refresh drops every filter as well as going back to page 1.
                pageNumber = 1;
                attrs.clear();
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request; loadData steps it back if the device turns out to
                // be offline.
                pageNumber++;
                loadData();
            }
        });
        // Three equal columns after 40dp of total spacing. For example, a 1080px screen where 40dp
        // is 120px gives (1080 - 120) / 3 = 320px per item.
        int itemWidth = (int) ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(40)) / 3.0f);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        bookAdapter = new VideoBookAdapter(null, itemWidth);
        recyclerView.setAdapter(bookAdapter);
        // Turns off the change animation so that rebinding an item does not cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        bookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only VideoBookModel items open the course list; any other object is ignored.
                Object object = adapter.getData().get(position);
                if (object instanceof VideoBookModel) {
                    ActivityNavigator.startVideoCourseList(getActivity(), ((VideoBookModel) object).getId());
                }
            }
        });

    }

    private void loadData() {
        // When offline, a first page or an empty grid gets the full no-network screen, with a
        // retry that restarts at page 1. Otherwise only the load-more is ended.
        if (!NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            if (this.pageNumber == 1 || bookAdapter.getData().isEmpty()) {
                showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
                emptyLayout.setErrorImage(R.drawable.empty_no_net);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageNumber = 1;
                        loadData();
                    }
                });
                emptyLayout.setErrorText("当前网络不可用哦～");
                emptyLayout.setRetryText("立即重试");
                emptyLayout.showError();
                if (refreshLayout != null)
                    refreshLayout.finishRefresh(false);
            } else {
                // Undoes the increment from onLoadMore. For example, an offline attempt at page 3
                // leaves pageNumber at 2, so the next attempt asks for 3 again.
                pageNumber--;
                if (refreshLayout != null)
                    refreshLayout.finishLoadMore();
            }
            return;
        }
        // No request is made until showData has supplied a presenter.
        if (presenter == null) return;
        List<VideoAttrValueModel> attrValues = new ArrayList<>();
        // Each selected attribute becomes one id/value pair, and Gson turns the list into a JSON
        // array. With no selection, the filter argument is left empty instead.
        for (Map.Entry<String, String> checkedAttr : this.attrs.entrySet()) {
            VideoAttrValueModel model = new VideoAttrValueModel();
            model.setAttr_id(checkedAttr.getKey());
            model.setAttr_value_id(checkedAttr.getValue());
            attrValues.add(model);
        }
        String json = "";
        if (!attrValues.isEmpty()) json = new Gson().toJson(attrValues);
        presenter.loadVideoBooks(categoryId, pageNumber, PAGE_SIZE, json);
    }

    /**
     * Entry point for a new filter: it replaces this attribute's value, restarts at page 1 and
     * reloads.
     */
    public void selectAttr(String key, String value) {
        pageNumber = 1;
        this.attrs.put(key, value);
        loadData();
    }


    public void onFilterCleared() {

    }

    @Override
    public void showError(String error) {

    }


    public void showMetadataPopup() {
        // Nothing opens before a result has delivered attribute groups.
        if (this.attrModels == null || this.attrModels.isEmpty()) return;
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_metadata, null, false);
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View viewSpace = contentView.findViewById(R.id.view_space);
        RecyclerView attrView = contentView.findViewById(R.id.rv_metadata);
        attrView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CategoryVideoAdapter adapter = new CategoryVideoAdapter(this.attrModels);
        adapter.setListener(new CategoryVideoAdapter.OnAttrSelectListener() {
            @Override
            public void onValuesSelected(List<VideoAttrModel.AttrValueModel> valueModels) {

                popupWindow.dismiss();
            }

            @Override
            public void onAttrSelected(String attr, String value) {
                // Follows the same path as selectAttr (record the value, restart at page 1,
                // reload) and then closes the popup.
                attrs.put(attr, value);
                pageNumber = 1;
                loadData();
                popupWindow.dismiss();
            }
        });
        attrView.setAdapter(adapter);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        //设置点击弹窗外隐藏自身
        popupWindow.setOutsideTouchable(true);
        // Gives the window a background so that the outside-touch setting above can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Drops down full width directly below the anchor view.
        popupWindow.showAsDropDown(anchorView, 0, 0);
        // However the popup closes (a value pick, an outside touch or the spacer view), the host
        // is told it is hidden.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (metadataCallback != null) {
                    metadataCallback.setPopupShowing(false);
                }
            }
        });
        viewSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Reported last, once the popup is on screen.
        if (metadataCallback != null) {
            metadataCallback.setPopupShowing(true);
        }
    }

    @Override
    public void showVideoBookList(VideoBookListModel bookListModel) {
        // The attribute list is replaced only when the result carries a non-empty one, so a page
        // without attributes keeps the previous set for the popup.
        List<VideoAttrModel> attrs = bookListModel.getAttr();
        if (attrs != null && !attrs.isEmpty()) {
            this.attrModels = attrs;
            applyCheckedAttrs(attrs);
        }
        List<VideoBookModel> list = bookListModel.getLists();
        if (list != null && !list.isEmpty()) {
            emptyLayout.showContent();
            // Page 1 replaces the grid; later pages append.
            if (pageNumber == 1) {
                if (bookAdapter != null) bookAdapter.setNewData(list);
            } else {
                if (bookAdapter != null) bookAdapter.addData(list);
            }
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        } else {
            // An empty first page clears the grid and shows the no-data screen, while an empty
            // later page marks the end so load-more stops.
            if (pageNumber == 1) {
                bookAdapter.setNewData(null);
                emptyLayout.setEmptyImage(R.drawable.empty_search_no_data);
                emptyLayout.setEmptyText("暂无数据");
                emptyLayout.showEmpty();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        // Both spinners are stopped on every success outcome, whichever gesture started the
        // request.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }


    @Override
    public void showMessage(String errorMessage) {
        // On failure, refresh is enabled so the user can pull to retry.
        refreshLayout.setEnableRefresh(true);
        // A failed first page shows the error screen with a retry and disables load-more; a failed
        // later page marks the list as ended.
        if (pageNumber == 1) {
            emptyLayout.setErrorImage(R.drawable.empty_search_no_data);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageNumber = 1;
                    loadData();
                }
            });
            emptyLayout.setErrorText(errorMessage);
            emptyLayout.setRetryText("立即重试");
            emptyLayout.showError();
            refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void showEmpty(boolean show) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void showData(VideoBookListContract.VideoBookListPresenter presenter) {
        // Stores the presenter that loadData calls.
        this.presenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only hosts that implement MetadataCallback are wired up. Otherwise metadataCallback
        // stays null, and popup visibility and attribute updates are reported to no one.
        if (context instanceof MetadataCallback) {
            metadataCallback = (MetadataCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh creation reads the category from the arguments; a recreation reads it from the
        // state that onSaveInstanceState wrote under the same key.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                categoryId = getArguments().getString(ARG_CATEGORY_ID);
                getArguments().getString(ARG_METADATA);
            }
        } else {
            categoryId = savedInstanceState.getString(ARG_CATEGORY_ID);
            savedInstanceState.getString(ARG_METADATA);
        }
        // The created instance is not kept here; the presenter field is set only when showData is
        // called.
        new ArticleSearchPresenter(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_CATEGORY_ID, categoryId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_2nd_category, container
                , false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResume-->" + categoryId);
        // Loads only while the grid is empty, so returning to a filled screen keeps its data and
        // page.
        if (bookAdapter != null && bookAdapter.getData().isEmpty()) {
            loadData();
        }


    }


}
