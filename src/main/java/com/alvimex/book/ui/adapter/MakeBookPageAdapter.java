package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Page;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.common.AppFileUtils;

import java.io.File;
import java.util.List;

import com.alvimex.book.R;

/**
 * 自制课本：制作课本课时页列表
 */
public class MakeBookPageAdapter extends BaseQuickAdapter<Page, BaseViewHolder> {
    private PageActionListener listener;

    public MakeBookPageAdapter(@Nullable List<Page> pageList) {
        super(R.layout.textbook_adapter_make_book_page, pageList);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder helper, Page page) {
        ImageView ivPageImage = helper.getView(R.id.iv_page_image);
        // The image is shown only when the file exists, is non-empty and decodes to a bitmap.
        // Otherwise the view is cleared.
        File imgFile = BookFiles.getMakeBookPageImageFile(page.getBookId(), page.getPageId());
        Bitmap bitmap = null;
        if (imgFile.exists() && imgFile.length() > 0) {
            bitmap = AppFileUtils.decodeEncryptedBitmap(imgFile);
        }
        ivPageImage.setImageBitmap(bitmap);

        //点读数、音频数
        TextView tvInfo = helper.getView(R.id.tv_info);
        List<?> sentences = page.getSentences();
        // Audio files are counted only when the sentence list exists. For example, 3 sentences and
        // 2 audios show "共3处点读，共2段音频". A null list shows zero for both without calling
        // countMakeBookPageAudioFiles.
        if (sentences != null) {
            int audioCount = BookFiles.countMakeBookPageAudioFiles(page.getBookId(), page.getPageId());
            tvInfo.setText("共" + sentences.size() + "处点读，共" + audioCount + "段音频");
        } else {
            tvInfo.setText("共0处点读，共0段音频");
        }

        //删除页按钮
        helper.getView(R.id.iv_delete_page).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeletePage(page);
            }
        });
        //点击页
        helper.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPageClick(page);
            }
        });
    }

    public void setPageActionListener(PageActionListener listener) {
        this.listener = listener;
    }

    public interface PageActionListener {
        //删除第几页
        void onDeletePage(Page page);

        //点击某页
        void onPageClick(Page page);
    }
}
