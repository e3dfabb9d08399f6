/*
 * Shows the user's audio play history as a list of albums, with an edit mode for selecting and
 * deleting entries. History is fetched through the presenter object stored by setPresenter, and
 * the results come back through showAlbumList, which fills the adapter or shows an empty view. A
 * long press toggles edit mode, which shows a bottom bar with select-all and delete controls;
 * updateSelectState keeps that bar's icon and delete button in step with the items' check flags.
 * Deleting removes each checked album's history from the local database, posts a ChapterEvent and
 * reloads. The fragment registers with EventBus in onCreate and unregisters in onDestroy, and
 * reloads on a ChapterEvent unless it is in edit mode.
 */
package com.calneria.nordarix.ui.fragment.history;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nordarix.ui.presenter.AlbumListPresenter2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.ChapterEvent;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.ui.adapter.AudioPlayHistoryAdapter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.EmptyLayout;

import contract.XmlyCategoryContract;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the contract's Presenter interface so that AlbumListPresenter2 can deliver results
 * back into this fragment.
 */
public class AudioPlayHistoryFragment extends MessageFragment implements XmlyCategoryContract.Presenter, View.OnClickListener{
    private EmptyLayout emptyLayout;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private AudioPlayHistoryAdapter adapter;
    /**
     * Stays null until setPresenter is called; until then loadHistory does nothing.
     */
    private XmlyCategoryContract.View2 presenter;
    // 底部操作栏
    private LinearLayout bottomLayout;
    private LinearLayout allSelectLayout;
    private ImageView allSelectIcon;
    private TextView deleteButton;
    /**
     * Kept here and pushed to the adapter by toggleEditMode; it also stops event-driven reloads
     * while the user is selecting.
     */
    private boolean editMode = false;

    public static AudioPlayHistoryFragment newInstance() {
        return new AudioPlayHistoryFragment();
    }

    /**
     * The argument only picks the select-all icon; the delete button's state is worked out
     * separately from the items' check flags.
     */
    private void updateSelectState(boolean isAllSelected) {
        // 更新全选状态
        if (isAllSelected) {
            if (allSelectIcon != null) {
                allSelectIcon.setImageResource(R.drawable.item_checked);
            }
        } else {
            if (allSelectIcon != null) {
                allSelectIcon.setImageResource(R.drawable.shape_bg_vip_item_uncheck);
            }
        }
        // For example, with three items of which two are checked, the button is enabled and its
        // text ends with the count 2. If the adapter's data is null, the button is left as it was.
        int selectedCount = 0;
        if (adapter != null && adapter.getData() != null) {
            for (XMLYAlbum item : adapter.getData()) {
                if (item.isCheck()) {
                    selectedCount++;
                }
            }
            if (selectedCount > 0) {
                if (deleteButton != null) {
                    deleteButton.setEnabled(true);
                    deleteButton.setText("删除（" + selectedCount + "）");
                    deleteButton.setTextColor(Color.parseColor("#ffffff"));
                    deleteButton.setBackgroundColor(ContextCompat.getColor(context, R.color.color_theme));
                }
            } else {
                if (deleteButton != null) {
                    deleteButton.setEnabled(false);
                    deleteButton.setText("删除");
                    deleteButton.setTextColor(ContextCompat.getColor(context, R.color.colorText));
                    deleteButton.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_pressed));
                }
            }
        }
    }
    /**
     * Must run before any other method touches the views, since they all assume these fields are
     * set.
     */
    private void initViews(View rootView) {
        emptyLayout = rootView.findViewById(R.id.emptylayout);
        smartRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.rv_list);
        allSelectLayout = rootView.findViewById(R.id.ll_all_select);
        allSelectIcon = rootView.findViewById(R.id.iv_all_select);
        deleteButton = rootView.findViewById(R.id.tv_delete);
        bottomLayout = rootView.findViewById(R.id.ll_bottom);
        // 播放记录页不使用下拉刷新和加载更多
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no data, so onResume's isEmpty check is true on first show and triggers the
        // first load.
        adapter = new AudioPlayHistoryAdapter(null);
        recyclerView.setAdapter(adapter);
        
        // 关闭 RecyclerView 的条目变化动画
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new AudioPlayHistoryAdapter.OnHistoryActionListener() {
            @Override
            public void onItemClick(XMLYAlbum item) {
                List<XMLYTrack> historyTracks = item.getHistoryTrack();
                // An album with no recorded tracks opens its detail page instead of the player.
                if (historyTracks == null || historyTracks.isEmpty()) {
                    if (getActivity() != null) {
                        ActivityNavigator.startAlbumDetail(getActivity(), item.getId());
                    }
                } else {
                    // Guards against the fragment being detached when the click is handled.
                    if (getActivity() != null) {
                        // 有播放记录时从记录中的第一条音轨开始播放
                        XMLYTrack historyTrack = historyTracks.get(0);
                        ActivityNavigator.startAudioPlayer(getActivity(), item.getId(), historyTrack.getId());
                    }
                }
            }

            @Override
            public void onItemCheck(int position) {
                // The adapter flips the flag first, so the select-all check below sees the new
                // state.
                adapter.toggleItemCheck(position);
                refreshSelectAllState();
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter1, View view, int position) {
                // Returning true consumes the long press so it is not also handled as a click.
                toggleEditMode();
                return true;
            }
        });
        allSelectLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Passes the negation of the adapter's return value to updateSelectState, which sets the icon
     * and recounts the checked items.
     */
    private void toggleSelectAll() {
        if (adapter != null) {
            boolean isAllSelected = adapter.toggleSelectAll();
            updateSelectState(!isAllSelected);
        }
    }

    /**
     * An empty or null list counts as all selected, so the icon shows checked when there are no
     * rows.
     */
    private void refreshSelectAllState() {
        if (adapter == null) {
            return;
        }
        List<XMLYAlbum> list = adapter.getData();
        boolean isAllSelected = true;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isCheck()) {
                    isAllSelected = false;
                    break;
                }
            }
        }
        updateSelectState(isAllSelected);
    }

    /**
     * Collects the checked items first so the database deletes do not depend on the adapter's list
     * while it is being read.
     */
    private void deleteSelected() {
        if (adapter == null || adapter.getData() == null) {
            return;
        }
        ArrayList<XMLYAlbum> selectedItems = new ArrayList<>();
        for (XMLYAlbum item : adapter.getData()) {
            if (item.isCheck()) {
                selectedItems.add(item);
            }
        }
        if (selectedItems.isEmpty()) {
            showShortToast("请选择要删除的记录");
            return;
        }
        // Without a logged-in user the "unknown" id is used, matching the id that loadHistory
        // queries with.
        String userId = UserManager.getInstance().hasUser() ? 
                UserManager.getInstance().getCurrentUser().getUserId() : "unknown";
        for (XMLYAlbum item : selectedItems) {
            TextbookDao.getInstance(SPUtils.getApp()).deleteAudioHistoryByAlbum(userId, item.getId());
        }
        showShortToast("已删除");
        // Other subscribers refresh from this event. This fragment's own handler also reloads, but
        // only if editMode is false.
        EventBus.getDefault().post(new ChapterEvent());
        // 刷新数据
        loadHistory();
    }

    /**
     * The result arrives asynchronously through showAlbumList or showHistoryAlbumsError.
     */
    private void loadHistory() {
        if (presenter != null) {
            String userId = UserManager.getInstance().hasUser() ? 
                    UserManager.getInstance().getCurrentUser().getUserId() : "unknown";
            presenter.requestHistoryAlbums(userId);
        }
    }
    /**
     * Public so a host screen can switch modes too; it returns the new mode.
     */
    public boolean toggleEditMode() {
        editMode = !editMode;
        if (adapter != null) {
            adapter.setEditMode(editMode);
        }
        if (editMode) {
            // Entering edit mode on an empty list leaves the bottom bar as it was.
            if (!adapter.getData().isEmpty()) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Leaving edit mode clears every check and resets the icon and delete button, so a
            // later entry starts with nothing selected.
            bottomLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.clearSelection();
            }
            updateSelectState(false);
        }
        return editMode;
    }

    @Override
    public void showError(String error) {}

    @Override
    public void setPresenter(XmlyCategoryContract.View2 presenter) {
        // Stored for loadHistory.
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean active) {}

    @Override
    public void showHistoryAlbumsError(String msg) {
        showShortToast(msg);
    }

    @Override
    public void showAlbumList(List<XMLYAlbum> list) {
        // On an empty result the fragment also hides the bottom bar and clears any selection, but
        // editMode keeps its current value.
        if (list == null || list.isEmpty()) {
            if (adapter != null) {
                adapter.clear();
            }
            emptyLayout.setEmptyImage(R.drawable.empty_no_data);
            emptyLayout.setEmptyText("暂无播放记录");
            emptyLayout.showEmpty();
            bottomLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.clearSelection();
            }
            updateSelectState(false);
        } else {
            emptyLayout.showContent();
            if (adapter != null) {
                // Replaces the whole list; check flags come from the new items, and the bottom bar
                // is not updated here.
                adapter.setNewData(list);
            }
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    public void showEmpty(boolean empty) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events still arrive while the view is
        // destroyed but the fragment is alive.
        EventBus.getDefault().register(this);
        // The presenter is constructed with this fragment, and this fragment receives the
        // presenter object through setPresenter.
        new AlbumListPresenter2(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audio_play_history, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the list is empty; once rows are shown, reloads come from ChapterEvent
        // or a delete.
        if (adapter != null && adapter.getData().isEmpty()) {
            loadHistory();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioPlayHistory(ChapterEvent event) {
        // 编辑模式下不刷新列表
        if (!editMode) {
            // Reloading here would replace the rows and drop the user's current selection.
            loadHistory();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id because one listener serves both the select-all row and the delete
        // button.
        int viewId = v.getId();
        if (viewId == R.id.ll_all_select) {
            toggleSelectAll();
        } else if (viewId == R.id.tv_delete) {
            deleteSelected();
        }
    }
}
