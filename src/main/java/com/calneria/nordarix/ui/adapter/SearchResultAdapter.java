/*
 * Binds search results that are either books or videos: name, joined-learner count, thumbnail,
 * description, collect icon, and for books a download progress pie or a downloaded label. Book ids
 * have the form bookId_bookNo. progressMap, keyed by bookId-bookNo, holds progress for books being
 * downloaded; setProgress and removeProgress update it and rebind the matching row found by
 * findPosition. setBookCollect and setVideoCollect change an item's collect flag in place, and
 * row, collect and share taps go to one listener.
 */
package com.calneria.nordarix.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import az.plainpie.PieView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.SearchResultModel;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.StringUtils;
import com.calneria.nordarix.widget.CornerLabelView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends BaseQuickAdapter<SearchResultModel, BaseViewHolder> {

    /**
     * An entry exists only while a progress value has been set and not yet removed; the value goes
     * straight to the pie as a percentage.
     */
    private final Map<String, Integer> progressMap = new HashMap<>();
    /**
     * Fixed at construction. When false, books whose resources exist locally get no downloaded
     * label.
     */
    private final boolean showDownloaded;
    private OnSearchResultListener listener;

    public SearchResultAdapter(@Nullable List<SearchResultModel> data, boolean showDownloaded) {
        super(R.layout.adapter_search_result, data);
        this.showDownloaded = showDownloaded;
    }

    /**
     * Builds the progress key: bookId "42" and bookNo "3" give "42-3".
     */
    @NonNull
    private String makeKey(String bookId, String bookNo) {
        return bookId + "-" + bookNo;
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchResultModel model) {
        // Re-enabled on every bind because a stored progress of 0 disables it and rows are reused.
        View itemRootView = (LinearLayout) holder.getView(R.id.ll_item_root);
        itemRootView.setEnabled(true);
        holder.setText(R.id.tv_name, model.getName());
        holder.setText(R.id.tv_clickTotal, StringUtils.formatCount(String.valueOf(model.getClickTotal()), false) + "人已经加入学习");

        ImageView ivImage = holder.getView(R.id.iv_image);
        String thumb = model.getThumb();
        // An empty thumb clears any pending Glide request for this view before blanking it, so a
        // late load from the previous item cannot appear.
        if (!TextUtils.isEmpty(thumb)) {
            Glide.with(SPUtils.getApp())
                    .load(thumb)
                    .into(ivImage);
        } else {
            Glide.with(SPUtils.getApp()).clear(ivImage);
            ivImage.setImageDrawable(null);
        }

        String description = model.getDescription();
        // Falls back to the name when there is no description.
        if (!TextUtils.isEmpty(description)) {
            holder.setText(R.id.tv_desc, description);
        } else {
            holder.setText(R.id.tv_desc, model.getName());
        }

        ImageView ivCollect = holder.getView(R.id.iv_collect);
        // Any non-zero collect value counts as collected; setBookCollect and setVideoCollect write
        // 1 or 0.
        if (model.getCollect() != 0) {
            ivCollect.setImageResource(R.drawable.icon_collect2);
            ivCollect.setColorFilter(Color.parseColor("#C93420"));
        } else {
            ivCollect.setImageResource(R.drawable.icon_uncollect2);
            ivCollect.setColorFilter(Color.parseColor("#9C9E9D"));
        }


        String resultType = model.getType();
        PieView pieView = holder.getView(R.id.view_progress);
        CornerLabelView tagIcon = holder.getView(R.id.label);
        // Only book results can show progress or the downloaded label; all other types hide both.
        if (resultType.equals("book")) {
            if (model.getType().equals("book")) {
                String resultId = model.getId();
                // The id must split on underscores into exactly two parts: "42_3" gives bookId 42
                // and bookNo 3. An id such as "42" or "42_3_1" skips this block and leaves the pie
                // and label visibility untouched.
                if (!TextUtils.isEmpty(resultId) && resultId.split("_").length == 2) {
                    String bookId = resultId.split("_")[0];
                    String bookNo = resultId.split("_")[1];

                    Integer progress = progressMap.get(makeKey(bookId, bookNo));
                    if (progress != null) {
                        // A stored progress of exactly 0 disables the root view. For any stored
                        // value the pie is shown and the label hidden.
                        if (progress == 0) {
                            itemRootView.setEnabled(false);
                        }

                        pieView.setVisibility(View.VISIBLE);
                        tagIcon.setVisibility(View.GONE);

                        pieView.setPercentage(progress);
                    } else {
                        itemRootView.setEnabled(true);

                        pieView.setVisibility(View.GONE);
                        // Without stored progress, the label shows the downloaded text only when
                        // the book's resources exist and showDownloaded is set.
                        if (BookPaths.hasBookResources(bookId, bookNo)) {
                            if (showDownloaded) {
                                tagIcon.setVisibility(View.VISIBLE);
                                tagIcon.setLabelText("已下载");
                            } else {
                                tagIcon.setVisibility(View.GONE);
                            }
                        } else {
                            tagIcon.setVisibility(View.GONE);
                        }
                    }
                }

            }
        } else {
            pieView.setVisibility(View.GONE);
            tagIcon.setVisibility(View.GONE);
        }

        holder.getView(R.id.iv_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollectClick(model);
                }
            }
        });

        holder.getView(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(model);
                }
            }
        });

        // Book and video ids go to different callbacks. The book id is passed unsplit, and any
        // other type does nothing on tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = model.getType();
                String id = model.getId();
                if (type.equals("book")) {
                    if (listener != null) {
                        listener.onBookClick(id);
                    }
                } else if (type.equals("video")) {
                    if (listener != null) {
                        listener.onVideoClick(id);
                    }
                }

            }
        });
    }


    /**
     * Linear scan over book results comparing both id parts. It returns 0 when no item matches, so
     * its callers then rebind row 0.
     */
    public int findPosition(String bookId, String bookNo) {
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            SearchResultModel result = mData.get(i);
            if (result.getType().equals("book")) {
                String id = result.getId();
                if (!TextUtils.isEmpty(id) && id.split("_").length == 2) {
                    String itemBookId = id.split("_")[0];
                    String itemBookNo = id.split("_")[1];
                    if (itemBookId.equals(bookId) && itemBookNo.equals(bookNo)) {
                        return i;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Dropping the entry makes the row fall back to the downloaded-label logic on its next bind.
     */
    public void removeProgress(String bookId, String bookNo) {
        progressMap.remove(makeKey(bookId, bookNo));

        notifyItemChanged(findPosition(bookId, bookNo));
    }


    /**
     * For example, setProgress("42", "3", 60) stores "42-3" → 60 and rebinds the row whose id is
     * "42_3", whose pie then shows 60.
     */
    public void setProgress(String bookId, String bookNo, int progress) {
        progressMap.put(makeKey(bookId, bookNo), progress);

        notifyItemChanged(findPosition(bookId, bookNo));
    }

    public void setListener(OnSearchResultListener listener) {
        this.listener = listener;
    }


    /**
     * Updates only the first book whose id splits into these two parts, stores 1 or 0, and rebinds
     * just that row. An empty list or no match does nothing.
     */
    public void setBookCollect(String bookId, String bookNo, boolean collect) {
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).getType().equals("book")) {
                    String id = mData.get(i).getId();
                    String[] split = id.split("_");
                    if (split.length == 2) {
                        if (split[0].equals(bookId) && split[1].equals(bookNo)) {
                            mData.get(i).setCollect(collect ? 1 : 0);
                            notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Works like setBookCollect but for videos, matching the whole id against videoId.
     */
    public void setVideoCollect(String videoId, boolean collect) {
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).getType().equals("video") && mData.get(i).getId().equals(videoId)) {
                    mData.get(i).setCollect(collect ? 1 : 0);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    public interface OnSearchResultListener {
        void onBookClick(String id);

        void onVideoClick(String id);

        void onCollectClick(SearchResultModel model);

        void onShareClick(SearchResultModel model);
    }


}
