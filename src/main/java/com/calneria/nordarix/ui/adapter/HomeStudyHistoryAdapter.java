/*
 * Binds study-history rows, each a SearchResultModel shown with a bold name, a Glide-loaded
 * thumbnail and one status marker. Rows of type "book" carry an id of the form publishing_book,
 * which is split in two and keys progressMap. While an entry exists, the row shows a pie
 * percentage; otherwise it shows a downloaded corner label when local book resources exist and the
 * constructor flag allows it. Any other type shows a video flag instead. setProgress and
 * removeProgress change the map, then use findPosition to rebind the one matching row through
 * convert.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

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

public class HomeStudyHistoryAdapter extends BaseQuickAdapter<SearchResultModel, BaseViewHolder> {

    /**
     * Download percentages keyed by makeKey. The presence of an entry, not its value, switches a
     * book row into progress mode.
     */
    private final Map<String, Integer> progressMap = new HashMap<>();

    @NonNull
    private String makeKey(String publishingId, String bookId) {
        // Joins the two ids with a hyphen, so "12" and "345" give "12-345". Writers and convert
        // both build keys here so that lookups match.
        return publishingId+"-"+bookId;
    }

    /**
     * Fixed at construction. When false, the corner label never appears, even for books whose
     * resources exist.
     */
    private final boolean showDownloadLabel;

    public HomeStudyHistoryAdapter(@Nullable List<SearchResultModel> data, boolean showDownloadLabel) {
        super(R.layout.adapter_home_study_history, data);
        this.showDownloadLabel = showDownloadLabel;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchResultModel item) {
        // Only adapter position 0 shows the left spacer. Every other row hides it explicitly
        // because holders are reused.
        View space_left = (Space) helper.getView(R.id.space_left);
        if (helper.getAdapterPosition() == 0) {
            space_left.setVisibility(View.VISIBLE);
        } else {
            space_left.setVisibility(View.GONE);
        }
        View rootView = helper.getView(R.id.ll_item_root);
        TextView tv_name = helper.getView(R.id.tv_name);
        /*设置字体加粗*/
        TextPaint paint = tv_name.getPaint();
        paint.setFakeBoldText(true);
        tv_name.setText(item.getName());
        ImageView iv_thumb = helper.getView(R.id.iv_thumb);
        String thumb = item.getThumb();
        // With no thumbnail, the pending Glide request is cleared and the drawable emptied, so a
        // reused holder does not keep another item's image.
        if (!TextUtils.isEmpty(thumb)) {
            Glide.with(SPUtils.getApp())
                    .load(thumb)
                    .into(iv_thumb);
        } else {
            Glide.with(SPUtils.getApp()).clear(iv_thumb);
            iv_thumb.setImageDrawable(null);
        }
        String type = item.getType();
        /*课本型-进度*/
        PieView progressView = helper.getView(R.id.view_progress);
        /*视频型-标记*/
        View videoFlagView = helper.getView(R.id.view_video_flag);
        CornerLabelView label = helper.getView(R.id.label);
        // type is dereferenced directly, so a null type throws here.
        if (type.equals("book")) {
            videoFlagView.setVisibility(View.GONE);
            if (item.getType().equals("book")) {
                String strId = item.getId();
                if (!TextUtils.isEmpty(strId)) {
                    // An id without exactly one underscore, such as "12_345_6" or "abc", leaves
                    // the progress view, label and enabled state as they were.
                    if (strId.split("_").length == 2) {
                        String publishingId = strId.split("_")[0];
                        String bookId = strId.split("_")[1];
                        // An id of "12_345" looks up the key "12-345".
                        Integer percentage = progressMap.get(makeKey(publishingId, bookId));
                        if (percentage != null) {
                            // A percentage of 0 disables the row's root view while the pie is
                            // still shown.
                            if (percentage == 0) {
                                rootView.setEnabled(false);
                            }
                            progressView.setVisibility(View.VISIBLE);
                            label.setVisibility(View.GONE);
                            progressView.setPercentage(percentage);
                        } else {
                            rootView.setEnabled(true);
                            progressView.setVisibility(View.GONE);
                            // BookPaths.hasBookResources decides whether the book counts as
                            // downloaded; the label needs this and showDownloadLabel.
                            if (BookPaths.hasBookResources(publishingId, bookId)) {
                                if (showDownloadLabel) {
                                    label.setVisibility(View.VISIBLE);
                                    label.setLabelText("已下载");
                                } else {
                                    label.setVisibility(View.GONE);
                                }
                            } else {
                                label.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } else {
            // Non-book rows are enabled and show only the video flag.
            rootView.setEnabled(true);
            progressView.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
            videoFlagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call stores the value and rebinds that book's row, so the pie shows the latest
     * percentage.
     */
    public void setProgress(String publishingId, String bookId, int progress) {
        progressMap.put(makeKey(publishingId, bookId), progress);
        notifyItemChanged(findPosition(publishingId, bookId));
    }

    /**
     * Without the entry, the row falls back to label mode on rebind.
     */
    public void removeProgress(String publishingId, String bookId) {
        progressMap.remove(makeKey(publishingId, bookId));
        notifyItemChanged(findPosition(publishingId, bookId));
    }

    /**
     * Linear scan that applies the same id split as convert. The first book row whose two parts
     * equal the arguments wins.
     */
    public int findPosition(String publishingId, String bookId) {
        int count = mData.size();
        for (int i = 0; i < count; i++) {
            SearchResultModel item = mData.get(i);
            if (item.getType().equals("book")) {
                String strId = item.getId();
                if (!TextUtils.isEmpty(strId)) {
                    if (strId.split("_").length == 2) {
                        String itemPublishingId = strId.split("_")[0];
                        String itemBookId = strId.split("_")[1];
                        if (itemPublishingId.equals(publishingId) && itemBookId.equals(bookId)) {
                            return i;
                        }
                    }
                }
            }
        }
        // When no row matches, 0 is returned, so the first row is the one refreshed.
        return 0;
    }
}
