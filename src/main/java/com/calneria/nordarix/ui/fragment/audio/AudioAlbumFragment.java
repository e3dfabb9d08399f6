/*
 * Shows a paged list of audio albums for one category in a lazily loaded fragment, with three
 * dimension toggles and an attribute filter popup. Visibility changes, pulls, toggles and popup
 * choices set the shared page counter, then call loadAlbums, which checks connectivity, joins the
 * attribute filters and asks the presenter. The presenter answers through the View2 callbacks,
 * which replace or append adapter data, enable or finish the refresh and load-more indicators, and
 * show empty or error states. Metadata from the presenter is stored and later fed to the popup,
 * whose choices edit the filter map before a reload from page one. Scroll direction changes go to
 * the host activity when it implements ScrollListener.
 */
package com.calneria.nordarix.ui.fragment.audio;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.LazyLoadFragment;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.model.XMLYAttributes;
import com.calneria.nordarix.model.XMLYMetaData;
import com.calneria.nordarix.model.XMLYTag;
import com.calneria.nordarix.ui.adapter.AudioAlbumAdapter;
import com.calneria.nordarix.ui.adapter.AudioAlbumTagAdapter;
import com.calneria.nordarix.ui.adapter.MetaDataAdapter;
import com.nordarix.ui.presenter.XmlyAlbumPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.EmptyLayout;
import contract.AlbumMetaContract;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AudioAlbumFragment extends LazyLoadFragment implements AlbumMetaContract.View2, View.OnClickListener {

    private static final String TAG2 = "j";

    /**
     * Bundle keys shared by newInstance and onSaveInstanceState, so arguments and saved state are
     * read back the same way in onCreate.
     */
    private static final String ARGUMENT_CATEGORY_ID = "argument_category_id";
    private static final String ARGUMENT_METADATA = "argument_metadata";
    private static final String ARGUMENT_CALC_DIMENSION = "argument_calc_dimension";

    private EmptyLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private TextView calcDimension1View;
    private TextView calcDimension2View;
    private TextView calcDimension3View;
    private LinearLayout filterLayout;
    private LinearLayout metadataLayout;
    private TextView filterText;
    private RecyclerView recyclerView;

    private AlbumMetaContract.Presenter presenter;
    private AudioAlbumAdapter albumAdapter;
    private AudioAlbumTagAdapter tagAdapter;
    /**
     * One-based page number. It is raised before a load-more request and lowered again in
     * showAlbumListError when the request fails.
     */
    private int page = 1;
    /**
     * Sent with every album request as the number of albums per page.
     */
    private final int pageSize = 20;
    private int categoryId;

    /**
     * Holds 1, 2 or 3: picks which of the three dimension views is highlighted and is sent with
     * each album request.
     */
    private int calcDimension;
    /**
     * Maps an attribute key, as a string, to its query fragment "key:value;", so each key holds at
     * most one chosen value.
     */
    private final Map<String, String> attrFilters = new HashMap<>();

    private ScrollListener scrollListener;
    /**
     * Last direction reported to scrollListener, kept so the callback fires only when the
     * direction flips.
     */
    private boolean scrolledDown;

    private List<XMLYTag> tags = null;
    private List<XMLYMetaData> metaDataList = null;

    /**
     * Callback for the host activity: true once the list starts scrolling down, false once it
     * scrolls up or stops moving down.
     */
    public interface ScrollListener {
        void onScrollVisibilityChanged(boolean scrolledDown);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from the host only when it implements ScrollListener; otherwise
        // the field stays null.
        if (context instanceof AudioAlbumFragment.ScrollListener) {
            scrollListener = (AudioAlbumFragment.ScrollListener) context;
        }
    }

    public static AudioAlbumFragment newInstance(int categoryId, int calcDimension) {
        AudioAlbumFragment fragment = new AudioAlbumFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_CATEGORY_ID, categoryId);
        args.putInt(ARGUMENT_CALC_DIMENSION, calcDimension);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads from the arguments set in newInstance; a recreated fragment reads
        // the same keys from saved state instead.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                categoryId = getArguments().getInt(ARGUMENT_CATEGORY_ID);
                getArguments().getString(ARGUMENT_METADATA);
                calcDimension = getArguments().getInt(ARGUMENT_CALC_DIMENSION);
            }
        } else {
            categoryId = savedInstanceState.getInt(ARGUMENT_CATEGORY_ID);
            savedInstanceState.getString(ARGUMENT_METADATA);
            calcDimension = savedInstanceState.getInt(ARGUMENT_CALC_DIMENSION);
        }
        // The created presenter is not kept here; the presenter field is set only through
        // setPresenter, and every request method skips its call while that field is null.
        new XmlyAlbumPresenter(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the category and the dimension are saved; page, attribute filters and loaded albums
        // start over after recreation.
        outState.putInt(ARGUMENT_CATEGORY_ID, categoryId);
        outState.putInt(ARGUMENT_CALC_DIMENSION, calcDimension);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_album, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void setPresenter(AlbumMetaContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        calcDimension1View = view.findViewById(R.id.tv_calc_dimension1);
        calcDimension2View = view.findViewById(R.id.tv_calc_dimension2);
        calcDimension3View = view.findViewById(R.id.tv_calc_dimension3);
        metadataLayout = view.findViewById(R.id.ll_metadata);
        filterLayout = view.findViewById(R.id.ll_filter);
        filterText = view.findViewById(R.id.tv_filter);
        recyclerView = view.findViewById(R.id.rv_list);
        filterLayout.setOnClickListener(this);
        // Pull-to-refresh and load-more stay off until showAlbumListResult gets a non-empty list
        // and turns them on.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull resets to page 1 and drops every attribute filter, so the refreshed list
                // is unfiltered.
                page = 1;
                attrFilters.clear();
                loadAlbums();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request; a failure lowers it again, offline in
                // loadAlbums or after an error in showAlbumListError.
                page++;
                loadAlbums();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        albumAdapter = new AudioAlbumAdapter(null);
        recyclerView.setAdapter(albumAdapter);
        // Change animations are turned off on the default animator, so items whose content changes
        // are not cross-faded.
        if (recyclerView.getItemAnimator() instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        albumAdapter.setOnItemClickListener(new AudioAlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(XMLYAlbum album) {
                ActivityNavigator.startAlbumDetail(getActivity(), album.getId());
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reports only on a flip: several downward scrolls in a row with dy > 0 send true
                // once, and the first event with dy <= 0 sends false once.
                if (dy > 0 && !scrolledDown) {
                    scrolledDown = true;
                    scrollListener.onScrollVisibilityChanged(true);
                } else if (dy <= 0 && scrolledDown) {
                    scrolledDown = false;
                    scrollListener.onScrollVisibilityChanged(false);
                }
            }
        });
        // Runs once the three dimension views are found, because it sets their click listeners and
        // colours.
        updateCalcDimensionUi();
    }

    /**
     * Sends one album request for the current page, dimension and filters. When offline, a first
     * page or an empty list shows the no-network error with a retry, while a later page with
     * albums on screen only ends the load-more spinner.
     */
    private void loadAlbums() {
        if (NetworkUtils.isConnected(SPUtils.getApp())) {
            if (presenter != null) {
                // Join the selected attribute filters into one query string
                Iterator iterator = attrFilters.entrySet().iterator();
                // The map is a HashMap, so the fragment order is not fixed; with filters
                // 12→"12:5;" and 7→"7:3;" the string is "12:5;7:3;" or "7:3;12:5;". With no
                // filters it stays the empty string.
                String strAttr = "";
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    strAttr += (String) entry.getValue();
                }
                presenter.requestAlbumListByCategory(categoryId, strAttr, calcDimension, page, pageSize);
            }
        } else {
            if (page == 1 || albumAdapter.getData().isEmpty()) {
                showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
                emptyLayout.setErrorImage(R.drawable.empty_no_net);
                emptyLayout.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry starts again from page 1 and also asks again for the metadata the
                        // filter popup needs.
                        page = 1;
                        loadAlbums();
                        loadMetaData();
                    }
                });
                emptyLayout.setErrorText("当前网络不可用哦～");
                emptyLayout.setRetryText("立即重试");
                emptyLayout.showError();
                if (refreshLayout != null)
                    refreshLayout.finishRefresh(false);
            } else {
                // The page counter is rolled back here, so the next load-more asks for the
                // same page again.
                page--;
                if (refreshLayout != null)
                    refreshLayout.finishLoadMore();
            }
        }
    }

    /**
     * Asks for the category's filter metadata; when offline or without a presenter it does nothing
     * and shows no message.
     */
    private void loadMetaData() {
        if (NetworkUtils.isConnected(SPUtils.getApp())) {
            if (presenter != null) {
                presenter.requestAlbumMeta(categoryId);
            }
        }
    }

    /**
     * Asks for the category's tags, with the same connectivity and presenter checks as
     * loadMetaData.
     */
    private void loadTags() {
        if (NetworkUtils.isConnected(SPUtils.getApp())) {
            if (presenter != null) {
                presenter.requestAlbumTags(categoryId, 0);
            }
        }
    }

    /**
     * Builds a new popup on each call from the stored metadata list and drops it below the
     * metadata row. Returns at once when no metadata has arrived yet, so tapping the filter row
     * then shows nothing.
     */
    private void showMetaDataPopup() {
        if (metaDataList == null || metaDataList.isEmpty())
            return;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_metadata, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View viewSpace = view.findViewById(R.id.view_space);
        RecyclerView recyclerView = view.findViewById(R.id.rv_metadata);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        MetaDataAdapter metaDataAdapter = new MetaDataAdapter(metaDataList);
        metaDataAdapter.setListener(new MetaDataAdapter.OnMetaDataListener() {
            @Override
            public void onAttributesSelected(List<XMLYAttributes> attributes) {
                removeAttrFilters(attributes);
                page = 1;
                loadAlbums();

                popupWindow.dismiss();
            }

            @Override
            public void onAttributeClick(XMLYAttributes attributes) {
                addAttrFilter(attributes);
                page = 1;
                loadAlbums();

                popupWindow.dismiss();
            }

        });
        recyclerView.setAdapter(metaDataAdapter);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Outside touches together with the background drawable let a tap outside the popup close
        // it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAsDropDown(metadataLayout, 0, 0);
        // On every dismissal the filter label gets its closed text back; the label switches to its
        // open text at the end of this method.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (filterText != null) {
                    filterText.setText("筛选");
                }
            }
        });
        viewSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        if (filterText != null) {
            filterText.setText("收起");
        }
    }

    /**
     * Removes the filter entries whose keys match the given attributes; a null or empty list
     * leaves the map unchanged.
     */
    private void removeAttrFilters(List<XMLYAttributes> attrs) {
        if (attrs != null && !attrs.isEmpty()) {
            for (XMLYAttributes attribute : attrs) {
                attrFilters.remove(String.valueOf(attribute.getAttr_key()));
            }
        }
    }

    /**
     * Highlights the view matching calcDimension and resets the other two to the plain colour. A
     * value outside 1–3 matches no case and changes no styling, though the click listeners are
     * still set.
     */
    private void updateCalcDimensionUi() {
        calcDimension1View.setOnClickListener(this);
        calcDimension2View.setOnClickListener(this);
        calcDimension3View.setOnClickListener(this);
        switch (calcDimension) {
            case 1:
                calcDimension1View.setBackgroundResource(R.drawable.shape_bg_metadata_item);
                calcDimension1View.setTextColor(ContextCompat.getColor(context, R.color.color_metadata_check));
                calcDimension2View.setBackground(null);
                calcDimension2View.setTextColor(ContextCompat.getColor(context, R.color.color_metadata));
                calcDimension3View.setBackground(null);
                calcDimension3View.setTextColor(ContextCompat.getColor(context, R.color.color_metadata));
                break;
            case 2:
                calcDimension1View.setBackground(null);
                calcDimension1View.setTextColor(ContextCompat.getColor(context, R.color.color_metadata));
                calcDimension2View.setBackgroundResource(R.drawable.shape_bg_metadata_item);
                calcDimension2View.setTextColor(ContextCompat.getColor(context, R.color.color_metadata_check));
                calcDimension3View.setBackground(null);
                calcDimension3View.setTextColor(ContextCompat.getColor(context, R.color.color_metadata));
                break;
            case 3:
                calcDimension1View.setBackground(null);
                calcDimension1View.setTextColor(ContextCompat.getColor(context, R.color.color_metadata));
                calcDimension3View.setBackgroundResource(R.drawable.shape_bg_metadata_item);
                calcDimension3View.setTextColor(ContextCompat.getColor(context, R.color.color_metadata_check));
                calcDimension2View.setBackground(null);
                calcDimension2View.setTextColor(ContextCompat.getColor(context, R.color.color_metadata));
                break;
        }
    }

    /**
     * Builds the query fragment key + ":" + value + ";", so key 12 and value 5 give "12:5;". A
     * second value for the same key replaces the first, because the map key is the attribute key.
     */
    private void addAttrFilter(XMLYAttributes attribute) {
        String strAttr = attribute.getAttr_key() + ":" + attribute.getAttr_value() + ";";
        attrFilters.put(String.valueOf(attribute.getAttr_key()), strAttr);
    }

    @Override
    public void showAlbumListResult(XMLYAlbumList result) {
        if (result == null || result.getAlbums() == null || result.getAlbums().isEmpty()) {
            if (page == 1) {
                emptyLayout.setEmptyImage(R.drawable.empty_no_login);
                emptyLayout.setEmptyText("暂无数据");
                emptyLayout.showEmpty();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            List<XMLYAlbum> albums = result.getAlbums();
            emptyLayout.showContent();
            if (page == 1) {
                if (albumAdapter != null) {
                    albumAdapter.setNewData(albums);
                }
            } else {
                if (albumAdapter != null) {
                    albumAdapter.addData(albums);
                }
            }
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        }
        // Both indicators are ended whichever one started the request, so neither spinner is left
        // running.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        LogUtils.e(TAG2, "onFragmentFirstVisible-->" + categoryId);
        loadAlbums();
        loadMetaData();
    }

    @Override
    public void showAlbumTags(List<XMLYTag> tags) {
        if (tags != null && !tags.isEmpty()) {
            this.tags = tags;
        }
    }

    @Override
    public void showAlbumMetaList(List<XMLYMetaData> metaDataList) {
        LogUtils.e(TAG2, "metaDataList---->" + metaDataList.size());
        if (!metaDataList.isEmpty()) {
            this.metaDataList = metaDataList;
        }
    }

    @Override
    public void showTagsOrPageError(String error) {

    }

    @Override
    public void showAlbumListError(String result) {
        page = Math.max(--page, 1);
        refreshLayout.setEnableRefresh(true);
        if (albumAdapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_login);
            emptyLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page = 1;
                    loadAlbums();
                    loadMetaData();
                }
            });
            emptyLayout.setErrorText(result);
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
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        LogUtils.e(TAG2, "onFragmentVisibleChange-->" + visible + "|" + categoryId);
        if (visible && (page == 1 || albumAdapter.getData().isEmpty())) {
            loadAlbums();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_calc_dimension1:
                if (calcDimension != 1) {
                    calcDimension = 1;
                    updateCalcDimensionUi();
                    page = 1;
                    loadAlbums();
                }
                break;
            case R.id.tv_calc_dimension2:
                if (calcDimension != 2) {
                    calcDimension = 2;
                    updateCalcDimensionUi();
                    page = 1;
                    loadAlbums();
                }
                break;
            case R.id.tv_calc_dimension3:
                if (calcDimension != 3) {
                    calcDimension = 3;
                    updateCalcDimensionUi();
                    page = 1;
                    loadAlbums();
                }
                break;
            case R.id.ll_filter:
                showMetaDataPopup();
                break;
        }
    }

    @Override
    public void showProgress(boolean active) {

    }

    @Override
    public void showEmpty(boolean active) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showMetaDataError(String msg) {

    }
}
