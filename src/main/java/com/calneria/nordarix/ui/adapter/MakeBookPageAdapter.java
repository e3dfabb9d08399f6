/*
 * Shows the pages of a book being made. Each row loads its page image from BookFileStore during
 * bind and summarizes the sentence count and the count of page audio files. Delete-icon taps and
 * row taps go to a single OnPageActionListener.
 */
package com.calneria.nordarix.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.makebook.MakeBookPageModel;
import com.calneria.nordarix.util.BookFileStore;

import java.io.File;
import java.util.List;

public class MakeBookPageAdapter extends BaseQuickAdapter<MakeBookPageModel, BaseViewHolder> {
    public MakeBookPageAdapter(@Nullable List<MakeBookPageModel> data) {
        super(R.layout.adapter_make_book_page, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder helper, MakeBookPageModel item) {
        ImageView iv_page_image = helper.getView(R.id.iv_page_image);
        File pageImageFile = BookFileStore.getPageImageFile(item.getBookId(), item.getPageId());
        // A missing or zero-length file clears the image, so a reused row does not show an earlier
        // page.
        if (pageImageFile.exists() && pageImageFile.length() > 0L) {
            // Decoded again on every bind; this adapter keeps no cache.
            Bitmap bitmap = BitmapFactory.decodeFile(pageImageFile.getAbsolutePath());
            iv_page_image.setImageBitmap(bitmap);
        } else {
            iv_page_image.setImageDrawable(null);
        }
        TextView tv_info = helper.getView(R.id.tv_info);
        List<?> sentenceList = item.getSentenceList();
        if (sentenceList != null) {
            // The audio count comes from files on disk, separately from the sentence list, so the
            // two numbers can differ, for example 3 reading points and 2 audio clips.
            int pageAudioCount = BookFileStore.countPageAudioFiles(item.getBookId(), item.getPageId());
            tv_info.setText("共" + sentenceList.size() + "处点读，" + "共" + pageAudioCount + "段音频");
        } else {
            // A null sentence list shows zero for both counts without checking audio files.
            tv_info.setText("共0处点读，共0段音频");
        }
        ImageView iv_delete_page = helper.getView(R.id.iv_delete_page);
        // The listener is read at click time, so setListener may be called before or after
        // binding.
        iv_delete_page.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete(item);
            }
        });
        helper.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
    }

    private OnPageActionListener listener;

    public void setListener(OnPageActionListener listener) {
        this.listener = listener;
    }

    /**
     * A delete tap calls onDelete and a row tap calls onItemClick, each with the bound item.
     */
    public interface OnPageActionListener {
        void onDelete(MakeBookPageModel item);

        void onItemClick(MakeBookPageModel item);
    }
}
