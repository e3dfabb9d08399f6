/*
 * Shows study history entries that mix books and other items. Every row gets a name and thumbnail,
 * and rows whose type is "book" also get a reading-progress pie or a "downloaded" corner label.
 * Progress values are pushed in from outside through putProgress and removeProgress into a map
 * keyed by publishingId-bookId. Book rows carry their ids joined by an underscore, which convert
 * and indexOfBook split the same way to find the map key and the row to refresh. A stored progress
 * takes precedence; without one, the label depends on local resources and on the constructor flag.
 */
package com.calneria.nordarix.ui.adapter;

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
import com.calneria.nordarix.widget.CornerLabelView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyHistoryAdapter3 extends BaseQuickAdapter<SearchResultModel, BaseViewHolder> {
    /**
     * When false, books with local resources show no "downloaded" label.
     */
    private final boolean showDownloadLabel;

    // <publishingId-bookId, progress>
    private final Map<String, Integer> progressMap = new HashMap<>();

    public StudyHistoryAdapter3(@Nullable List<SearchResultModel> data, boolean showDownloadLabel) {
        super(R.layout.adapter_study_history3, data);
        this.showDownloadLabel = showDownloadLabel;
    }

    @NonNull
    private String buildKey(String publishingId, String bookId) {
        // Joins the ids with a hyphen, for example "p1" and "b2" give "p1-b2", the same form
        // putProgress and removeProgress use.
        return publishingId + "-" + bookId;
    }

    @Override
    protected void convert(BaseViewHolder helper, final SearchResultModel item) {
        LinearLayout itemRoot = helper.getView(R.id.ll_item_root);

        helper.setText(R.id.tv_name, item.getName());
        ImageView ivImage = helper.getView(R.id.iv_image);

        if (!TextUtils.isEmpty(item.getThumb())) {
            Glide.with(SPUtils.getApp()).load(item.getThumb()).into(ivImage);
        } else {
            // Clears the image view so a recycled row does not keep the previous thumbnail.
            ivImage.setImageDrawable(null);
        }

        String type = item.getType();
        PieView view = helper.getView(R.id.view_progress);
        View videoFlagView = helper.getView(R.id.view_video_flag);
        CornerLabelView labelView = helper.getView(R.id.label);

        // Rows whose type is not "book" hide the pie and the label and show the video flag.
        if (type.equals("book")) {
            videoFlagView.setVisibility(View.GONE);
            if (item.getType().equals("book")) {
                // id 格式：publishingId_bookId
                String id = item.getId();
                // The id must split on underscores into exactly two parts: "p1_b2" gives
                // publishingId p1 and bookId b2, while "p1_b2_c3" ends binding here.
                if (TextUtils.isEmpty(id) || id.split("_").length != 2) {
                    return;
                }
                String idItems[] = id.split("_");
                String publishingId = idItems[0];
                String bookId = idItems[1];
                Integer progress = progressMap.get(buildKey(publishingId, bookId));
                // A stored progress shows the pie with that value and hides the label; a progress
                // of 0 disables the row root.
                if (progress != null) {
                    itemRoot.setEnabled(progress != 0);
                    view.setVisibility(View.VISIBLE);
                    labelView.setVisibility(View.GONE);
                    view.setPercentage(progress);
                } else {
                    itemRoot.setEnabled(true);
                    view.setVisibility(View.GONE);
                    // Without stored progress, the label appears only when local resources exist
                    // and the adapter was built with showDownloadLabel.
                    if (BookPaths.hasBookResources(publishingId, bookId)) {
                        if (showDownloadLabel) {
                            labelView.setVisibility(View.VISIBLE);
                            labelView.setLabelText("已下载");
                        } else {
                            labelView.setVisibility(View.GONE);
                        }
                    } else {
                        labelView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            view.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);
            videoFlagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses each book id the same way as convert and returns the first matching position, or -1
     * when none matches or the list is empty.
     */
    public int indexOfBook(String publishingId, String bookId) {
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            SearchResultModel model = mData.get(i);
            if (model.getType().equals("book")) {
                // id 格式：publishingId_bookId
                String id = model.getId();
                if (TextUtils.isEmpty(id) || id.split("_").length != 2) {
                    continue;
                }
                String idItems[] = id.split("_");
                String pid = idItems[0];
                String bid = idItems[1];
                if (pid.equals(publishingId) && bid.equals(bookId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Removing the entry sends the row back to the download-label branch when it rebinds; only a
     * row that is present in the list is refreshed.
     */
    public void removeProgress(String publishingId, String bookId) {
        progressMap.remove(buildKey(publishingId, bookId));
        int index = indexOfBook(publishingId, bookId);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Overwrites any earlier value for the same book. The entry is kept even when the book is not
     * listed, so it applies once a matching row binds.
     */
    public void putProgress(String publishingId, String bookId, int progress) {
        progressMap.put(buildKey(publishingId, bookId), progress);
        int index = indexOfBook(publishingId, bookId);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }
}
