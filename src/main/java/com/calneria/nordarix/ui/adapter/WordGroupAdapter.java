/*
 * Lists word groups with their translations. When there are more than five groups, it shows only
 * the first five plus a footer that switches between the short list and the full list. setNewData
 * fills allGroups and collapsedGroups. showCollapsed or showExpanded then hands one of them to the
 * base adapter and records the choice in expanded, and the footer's click handler reads that flag
 * to pick the next state. Tapping an English word passes it to the WordClickListener.
 */
package com.calneria.nordarix.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.EnglishModel;

import java.util.ArrayList;
import java.util.List;

public class WordGroupAdapter extends BaseQuickAdapter<EnglishModel.WordGroup, BaseViewHolder> {


    /**
     * The first MAX_VISIBLE_COUNT groups, filled only when the data is longer than that.
     */
    private final List<EnglishModel.WordGroup> collapsedGroups = new ArrayList<>();
    private final List<EnglishModel.WordGroup> allGroups = new ArrayList<>();
    /**
     * True while allGroups is the list on screen; the footer toggle decides its next state from
     * this flag.
     */
    private boolean expanded = false;
    private WordClickListener wordClickListener;
    private final Context context;
    /**
     * Parent used when inflating the footer, so the footer gets layout params that fit this list.
     */
    private final RecyclerView recyclerView;

    private static final int MAX_VISIBLE_COUNT = 5;

    public interface WordClickListener {
        void onWordClick(String word);
    }

    /**
     * context and recyclerView are assigned before setNewData runs, because the overriding
     * setNewData inflates the footer with both of them.
     */
    public WordGroupAdapter(Context context, @Nullable List<EnglishModel.WordGroup> data, RecyclerView recyclerView) {
        super(R.layout.adapter_item_word_group, data);
        this.context = context;
        this.recyclerView = recyclerView;
        setNewData(data);
    }

    private void showCollapsed() {
        expanded = false;
        super.setNewData(collapsedGroups);
    }

    private void showExpanded() {
        expanded = true;
        super.setNewData(allGroups);
    }

    @Override
    protected void convert(BaseViewHolder helper, EnglishModel.WordGroup wordGroup) {
        String wordEN = wordGroup.getWordGroup();
        if (!TextUtils.isEmpty(wordEN)) {
            TextView wordENView = helper.getView(R.id.tv_word_en);
            // Bold comes from the paint's fake-bold flag rather than from a typeface.
            wordENView.getPaint().setFakeBoldText(true);
            wordENView.setText(wordEN);
            // The listener is set on every bind and reads wordClickListener at tap time, so a
            // listener set later still gets taps.
            wordENView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wordClickListener != null) {
                        wordClickListener.onWordClick(wordEN);
                    }
                }
            });
        }
        String wordCN = wordGroup.getTranslation();
        // When the translation is empty, this bind leaves tv_word_cn untouched.
        if (!TextUtils.isEmpty(wordCN)) {
            helper.setText(R.id.tv_word_cn, wordCN);
        }
    }


    public void setOnWordClickListener(WordClickListener wordClickListener) {
        this.wordClickListener = wordClickListener;
    }


    @Override
    public void setNewData(@Nullable List<EnglishModel.WordGroup> data) {
        // Null or empty data returns early, keeping the current lists, footer and state as they
        // were.
        if (data == null || data.isEmpty()) return;
        // A new list replaces the groups of the previous call.
        allGroups.clear();
        collapsedGroups.clear();

        // Example: 8 groups put all 8 in allGroups and the first 5 in collapsedGroups, so 5 rows
        // show above the footer. With 5 or fewer groups, this branch is skipped and no footer is
        // set.
        if (data.size() > MAX_VISIBLE_COUNT) {
            allGroups.addAll(data);
            collapsedGroups.addAll(data.subList(0, MAX_VISIBLE_COUNT));
            showCollapsed(); // 折叠状态初始展示

            // 初始化 Footer
            View footer = LayoutInflater.from(context)
                    .inflate(R.layout.footer_word_group_show_more, recyclerView, false);
            if (footer != null) {
                LinearLayout llFooter = footer.findViewById(R.id.ll_footer);
                ImageView ivArrow = footer.findViewById(R.id.iv_arrow);
                TextView tvShowMore = footer.findViewById(R.id.tv_show_more);
                tvShowMore.setText("查看更多");
                ivArrow.setImageResource(R.drawable.icon_double_arrow_down);

                llFooter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap swaps between the two lists and sets the label and arrow
                        // direction to match the state just entered.
                        if (expanded) {
                            // 收起
                            showCollapsed();
                            tvShowMore.setText("查看更多");
                            ivArrow.setImageResource(R.drawable.icon_double_arrow_down);
                        } else {
                            // 展开
                            showExpanded();
                            tvShowMore.setText("收起更多");
                            ivArrow.setImageResource(R.drawable.icon_double_arrow_up);


                        }
                    }
                });

                // Replaces the footer of a previous call, so only one footer shows.
                setFooterView(footer);
            }

        } else {
            // Nothing is held back here, so the full list is shown and collapsedGroups stays
            // empty.
            allGroups.addAll(data);
            showExpanded();
        }
    }

}
