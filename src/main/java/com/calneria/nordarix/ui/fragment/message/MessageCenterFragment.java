/*
 * Shows a paged list of messages for one category string, loaded through a message presenter that
 * reports back through the view callbacks in this class. onCreate reads the category and builds
 * the presenter. onCreateView wires the list, and onActivityCreated asks for page 1. showMessages
 * and showLoadMessagesError then fill the list or show the empty view, and keep the shared page
 * counter in step. markAllRead either asks the presenter to delete the category's messages or
 * stores the newest creation time as a read marker, which later loads send back to the presenter.
 */
package com.calneria.nordarix.ui.fragment.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alvimex.book.utils.common.ToastHelper;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.manager.UrlSchemeHandler;
import com.calneria.nordarix.model.MessageModel;
import com.calneria.nordarix.ui.adapter.MessageCenterAdapter;
import com.calneria.nordarix.widget.EmptyLayout;
import com.nordarix.ui.presenter.MessagePresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import contract.MessageContract;

public class MessageCenterFragment extends MessageFragment implements MessageContract.View2 {

    /**
     * Bundle key for the category, used both in the fragment arguments and in the saved instance
     * state.
     */
    public static final String ARGUMENT_TYPE = "com.calneria.nordarix.argument_type";

    private EmptyLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MessageCenterAdapter adapter;
    private MessageContract.Presenter presenter;

    public static MessageCenterFragment newInstance(String argumentType) {
        MessageCenterFragment fragment = new MessageCenterFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TYPE, argumentType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Category passed to the presenter and appended to the read-marker preference key. A value of
     * "user" makes markAllRead delete instead of marking.
     */
    public String argumentType;
    /**
     * 1-based page of the latest request. Load-more raises it before asking, and a failed load
     * lowers it again.
     */
    private int page = 1;
    /**
     * Page reached before a pull-to-refresh reset page to 1. A failed refresh restores it while
     * older items are still listed.
     */
    private int pageBeforeRefresh = 1;
    private void initViews(@NonNull View view) {
        emptyLayout = view.findViewById(R.id.emptylayout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.rv_list);

        // Both gestures stay off until showMessages receives a non-empty list, so an empty first
        // result offers neither refresh nor load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Saved before the reset so showLoadMessagesError can return to it.
                pageBeforeRefresh = page;
                page = 1;
                loadMessages();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page++;
                loadMessages();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(this.adapter = new MessageCenterAdapter(null));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only MessageModel entries with a non-empty link react to a click. Other taps do
                // nothing.
                Object item = adapter.getData().get(position);
                if (item instanceof MessageModel) {
                    MessageModel msg = (MessageModel) item;
                    if (!TextUtils.isEmpty(msg.getLink())) {
                        UrlSchemeHandler.handleUrlInCurrentActivity(msg.getLink());

                    }
                }
            }
        });

        // Turning off change animations stops RecyclerView from cross-fading items that are
        // rebound in place.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            animator.setSupportsChangeAnimations(false);
        }
    }
    private void loadMessages() {
        if (presenter != null) {
            // Per-category read marker written by markAllRead. An empty string is sent when none
            // has been stored yet.
            String readCreateAt = SPUtils.getPreference("com.calneria.nordarix.pref_key_message_" + argumentType, "");
            presenter.loadMessages(argumentType, readCreateAt, page);
        }
    }

    @Override
    public void setPresenter(MessageContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessages(List<MessageModel> messages, String tip) {
        if (messages != null && !messages.isEmpty()) {
            // A second, category-independent preference keeps the newest creation time seen. The
            // first message of each non-empty page is taken as the newest, and it is stored only
            // when nothing is stored yet or it is strictly later.
            String storedCreateAt = SPUtils.getPreference("key_pref_recently_msg_createat", "");
            if (TextUtils.isEmpty(storedCreateAt)) {
                SPUtils.setPreference("key_pref_recently_msg_createat",messages.get(0).getCreateAt());
            } else {
                // Both strings must match this pattern. A ParseException is rethrown unchecked and
                // ends the callback there, before the list is updated.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                try {
                    Date date = format.parse(messages.get(0).getCreateAt());
                    Date storedDate = format.parse(storedCreateAt);
                    if (date.after(storedDate)) {
                        SPUtils.setPreference("key_pref_recently_msg_createat",messages.get(0).getCreateAt());
                    }
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
            emptyLayout.showContent();
            // Page 1 (first load or refresh) replaces the list, and any later page is appended.
            if (page == 1) {
                if (adapter != null) {
                    adapter.setNewData(messages);
                }
            } else {
                if (adapter != null) {
                    adapter.addData(messages);
                }
            }
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);
        }else {
            // An empty first page shows the empty view with the presenter's tip or a default text.
            // An empty later page only marks the footer as having no more data.
            if (page == 1) {
                emptyLayout.setEmptyImage(R.drawable.empty_no_message);
                emptyLayout.setEmptyText(TextUtils.isEmpty(tip) ? "暂无消息！" : tip);
                emptyLayout.showEmpty();
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        // Both indicators are finished whichever gesture started the load.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void showLoadMessagesError(String message) {
        // Only with nothing listed does the error take over the screen and load-more get disabled.
        // Otherwise the current items stay and the message is shown by showMessage below.
        if (adapter.getData().isEmpty()) {
            emptyLayout.setEmptyImage(R.drawable.empty_no_message);
            emptyLayout.setEmptyText(message);
            emptyLayout.showEmpty();
            refreshLayout.setEnableLoadMore(false);
        }

        showMessage(message);
        // Undoes the optimistic page++ from load-more. A failed page 3 returns to 2, so the next
        // load-more asks for 3 again. A failed refresh with items still shown returns to the page
        // reached before it; otherwise a failed page 1 stays at 1.
        if (page == 1 && !adapter.getData().isEmpty()) {
            page = pageBeforeRefresh;
        } else {
            page = Math.max(--page, 1);
        }

        if (refreshLayout != null) {
            // Passing false reports the load as failed to the refresh layout.
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showDeleteMessagesError(String message) {
        new ToastHelper().makeToast(message).show();
    }

    @Override
    public void showProgress(boolean active) {

    }

    @Override
    public void showMessagesDeleted(String message) {
        // Called after the presenter confirms deletion. The list is cleared and the empty view
        // shown with a fixed text.
        new ToastHelper().makeToast(message).show();
        if (adapter != null) {
            adapter.clear();
            emptyLayout.setEmptyImage(R.drawable.empty_no_message);
            emptyLayout.setEmptyText("暂时没有最新消息哦～");
            emptyLayout.showEmpty();
        }
    }
    /**
     * "user" is matched case-insensitively and deleted through the presenter, up to the newest
     * listed creation time. Nothing happens if the presenter is unset. Other categories are only
     * marked read locally: the newest time becomes the marker sent with later loads, and the list
     * is cleared.
     */
    public void markAllRead() {
        if ("user".equalsIgnoreCase(argumentType)) {
            if(presenter != null)
                presenter.deleteMessages(argumentType, getLatestCreateAt());
        } else {
            if (adapter != null) {
                SPUtils.setPreference("com.calneria.nordarix.pref_key_message_" + argumentType, getLatestCreateAt());
                adapter.clear();
                emptyLayout.setEmptyImage(R.drawable.empty_no_message);
                emptyLayout.setEmptyText("暂时没有最新消息哦～");
                emptyLayout.showEmpty();
            }
        }
    }
    /**
     * Creation time of the first listed item, or null for an empty list. It relies on the adapter
     * from initViews, so it may only be called after the view exists. Every item is cast to
     * MessageModel.
     */
    public String getLatestCreateAt() {
        if (adapter.getData().size() > 0) {
            MessageModel model = (MessageModel) adapter.getData().get(0);
            if (model != null) {
                return model.getCreateAt();
            }
        }
        return null;
    }

    @Override
    public void showEmpty(boolean active) {

    }

    @Override
    public void setRefreshing(boolean active) {

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load, with page still 1, once the views and adapter exist.
        loadMessages();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter field is filled only through setPresenter. loadMessages does nothing while
        // it is null.
        new MessagePresenter(this);

        if (savedInstanceState == null) {
            if (getArguments() != null) {
                argumentType = getArguments().getString(ARGUMENT_TYPE);
            }
        } else {
            argumentType = savedInstanceState.getString(ARGUMENT_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message_center, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Restored by onCreate when the fragment is recreated.
        outState.putSerializable(ARGUMENT_TYPE, argumentType);
        super.onSaveInstanceState(outState);
    }
}
