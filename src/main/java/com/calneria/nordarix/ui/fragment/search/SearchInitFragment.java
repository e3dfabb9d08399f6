/*
 * Shows the search start screen: a section of hot-word tags and a section of past searches, each a
 * TagFlowLayout that is hidden when it has nothing to show. Once the activity is created, the
 * presenter is asked for hot words and for the "video" search history. Its answers come back
 * through showHotWords and showSearchHistory, which rebuild the matching section. A tapped tag's
 * word and tab type go to the host Activity when it implements OnHotWordSelectedListener. The
 * clear icon deletes the stored history and hides that section.
 */
package com.calneria.nordarix.ui.fragment.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.HotWordModel;
import com.nordarix.ui.presenter.HotWordPresenter;

import java.util.List;

import contract.HotWordContract;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchInitFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchInitFragment extends MessageFragment implements HotWordContract.View2,
        View.OnClickListener {
    /**
     * Callback for a tapped tag, which may come from either section; tabType comes from the tapped
     * HotWordModel.
     */
    public interface OnHotWordSelectedListener {
        void onHotWordSelected(String hotWord, String tabType);
    }

    /**
     * Set only in onAttach, and only when the host context implements the interface. It stays null
     * otherwise, and tag taps then do nothing.
     */
    private OnHotWordSelectedListener listener;

    private TagFlowLayout hotWordFlowLayout;
    private TagFlowLayout historyFlowLayout;
    private TextView hotWordTitle;
    private TextView historyTitle;
    private ImageView clearIcon;
    private LinearLayout hotWordLayout;
    private LinearLayout historyLayout;
    /**
     * Assigned only through setPresenter; every call on it is guarded by a null check, so a
     * missing presenter means nothing loads.
     */
    private HotWordContract.Presenter presenter;

    public SearchInitFragment() {
        // Required empty public constructor
    }

    /**
     * 清空历史
     */
    private void clearHistory() {
        // Removes only stored history of the "video" type, the same type passed to
        // requestSearchHistory. The section is hidden, but its tags are not rebuilt.
        TextbookDao.getInstance(SPUtils.getApp()).deleteSearchHistory("video");
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchInitFragment.
     */
    public static SearchInitFragment newInstance() {
        SearchInitFragment fragment = new SearchInitFragment();
        // No arguments are stored; the bundle is empty.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        hotWordLayout = view.findViewById(R.id.ll_hot_word);
        historyLayout = view.findViewById(R.id.ll_search_history);
        hotWordTitle = view.findViewById(R.id.tv_hot_word);
        historyTitle = view.findViewById(R.id.tv_history);
        clearIcon = view.findViewById(R.id.iv_clear);
        // Fake bold is set on the Paint, so the section titles render bold without a bold
        // typeface.
        hotWordTitle.getPaint().setFakeBoldText(true);
        historyTitle.getPaint().setFakeBoldText(true);

        hotWordFlowLayout = view.findViewById(R.id.flowlayout_hotword);
        historyFlowLayout = view.findViewById(R.id.flowlayout_history);

        // The fragment is the click listener; onClick tells clicks apart by view id.
        clearIcon.setOnClickListener(this);
    }

    /**
     * Requests only the "video" search history, not hot words; the result arrives in
     * showSearchHistory.
     */
    public void loadHotWords() {
        if (presenter != null) {
            presenter.requestSearchHistory("video");
        }
    }

    @Override
    public void setPresenter(HotWordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showProgress(boolean isShow) {

    }

    @Override
    public void showSearchHistory(final List<HotWordModel> hotWords) {
        // On null or empty input the section is hidden, but the earlier adapter and its tags are
        // kept in the layout.
        if (hotWords == null || hotWords.isEmpty()) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            // Each non-empty result installs a new adapter, so the tags are replaced rather than
            // appended.
            historyFlowLayout.setAdapter(new TagAdapter<HotWordModel>(hotWords) {
                @Override
                public View getView(FlowLayout parent, int position, HotWordModel o) {
                    View view = getLayoutInflater().
                            inflate(R.layout.adapter_flowlayout_search_item, hotWordFlowLayout, false);
                    ((TextView) view.findViewById(R.id.tv_zuci)).setText(o.getHotword());
                    return view;
                }
            });

            historyFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    if (listener != null) {
                        // The tag position indexes the same list the adapter was built from, so it
                        // maps to the HotWordModel that was tapped.
                        listener.onHotWordSelected(hotWords.get(position).getHotword(), hotWords.get(position).getTabType());
                    }
                    // Returning true marks the tap as handled by this listener.
                    return true;
                }
            });
        }
    }

    @Override
    public void setRefreshing(boolean isShow) {

    }

    @Override
    public void showEmpty(boolean visible) {

    }

    @Override
    public void showHotWords(final List<HotWordModel> hotWords) {
        // Same rule as the history section: an empty list hides the hot-word section and leaves
        // its old tags in place.
        if (hotWords == null || hotWords.isEmpty()) {
            hotWordLayout.setVisibility(View.GONE);
        } else {
            hotWordLayout.setVisibility(View.VISIBLE);
            hotWordFlowLayout.setAdapter(new TagAdapter<HotWordModel>(hotWords) {
                @Override
                public View getView(FlowLayout parent, int position, HotWordModel o) {
                    View view = getLayoutInflater().
                            inflate(R.layout.adapter_flowlayout_search_item, hotWordFlowLayout, false);
                    ((TextView) view.findViewById(R.id.tv_zuci)).setText(o.getHotword());
                    return view;
                }
            });

            hotWordFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    if (listener != null) {
                        // Hot-word taps report through the same callback as history taps, so the
                        // host cannot tell which section the tag came from.
                        listener.onHotWordSelected(hotWords.get(position).getHotword(), hotWords.get(position).getTabType());
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both requests run here, after onCreate has built the presenter and onCreateView has set
        // up the views that the results fill.
        if (null != presenter) {
            presenter.requestHotWords();
            presenter.requestSearchHistory("video");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnHotWordSelectedListener) {
            listener = (OnHotWordSelectedListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the clear icon is handled; clicks on any other view fall through with no effect.
        switch (v.getId()) {
            case R.id.iv_clear:
                //点击清空搜索历史
                clearHistory();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new presenter is given this fragment as its view; the presenter field is filled only
        // if setPresenter is called.
        new HotWordPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_init, container, false);
        // Views are looked up before the layout is returned, because the show methods and
        // clearHistory use these fields.
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != presenter) {
            // Lets the presenter drop any loading state when the fragment is destroyed.
            presenter.hideLoading();
        }
    }
}
