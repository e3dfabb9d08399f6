/*
 * Binds pages into a thumbnail menu in which each cell shows an image, a page number and a
 * highlight when its page is checked. When AppFileUtils.isValidRecordId accepts the book id, the
 * image comes from a local thumbnail file. Otherwise it comes from a cached file derived from the
 * page URL, and Glide loads the URL when no cached file exists. The checked state is kept on the
 * Page objects: selectPage sets it and notifies only the rows that changed, and convert reads it
 * to choose the colors.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Page;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.ScreenUtils;

import java.io.File;
import java.util.List;

import com.alvimex.book.R;

/**
 * 点读绘本：页列表
 */
public class PictureBookPageMenuAdapter extends BaseQuickAdapter<Page, BaseViewHolder> {
    private int itemSize = 0;

    public PictureBookPageMenuAdapter(@Nullable List<Page> pages) {
        super(R.layout.textbook_adapter_picture_book_page_menu, pages);
        float width = ScreenUtils.getScreenWidth();
        itemSize = (int) (width / 5f);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Page item) {
        ImageView imageView = helper.getView(R.id.iv_page);
        // The page number shown is pageNo + 1, so a page with pageNo 0 is labelled 1.
        TextView tvPageNo = helper.getView(R.id.tv_pageNo);

        //缩略图
        if (AppFileUtils.isValidRecordId(item.getBookId())) {
            // This branch never uses Glide, so a missing file clears the image view directly.
            File thumbnailFile = AppFileUtils.getThumbnailHashFile(item.getBookId(), item.getPageNo());
            // A missing thumbnail clears the view.
            if (thumbnailFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageDrawable(null);
            }

        } else {
            String imageUrl = item.getUrl();
            // An empty URL clears the view.
            if (!TextUtils.isEmpty(imageUrl)) {
                File localFile = AppFileUtils.getThumbnailCacheFile(item.getBookId(), item.getPageNo(), imageUrl);
                if (localFile.exists() && localFile.length() > 0) {
                    // The pending Glide request for this recycled view is cancelled first, so a
                    // late network result cannot replace the cached bitmap set below.
                    Glide.with(mContext).clear(imageView);
                    Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                    imageView.setImageBitmap(bitmap);
                } else {
                    //显示网络图片
                    Glide.with(mContext).load(imageUrl).into(imageView);
                }
            } else {
                // With no URL, any pending request is cancelled and the image cleared, so the
                // recycled cell does not show another page's picture.
                Glide.with(mContext).clear(imageView);
                imageView.setImageDrawable(null);
            }
        }
        //设置页码
        tvPageNo.setText(String.valueOf(item.getPageNo() + 1));

        //当前页
        boolean isCheck = item.isCheck();
        LinearLayout rootView = helper.getView(R.id.ll_root);
        // Both branches set the background and the text color because recycled rows keep whatever
        // colors were applied last.
        if (isCheck) {
            rootView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.textbook_color_theme));
            tvPageNo.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        } else {
            rootView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
            tvPageNo.setTextColor(ContextCompat.getColor(mContext, R.color.colorText));
        }
    }

    /**
     * 选择第几页
     *
     * @param position 0开始
     */
    @SuppressLint("NotifyDataSetChanged")
    public void selectPage(int position) {
        // Example: page 0 is checked and position 2 is selected; page 0 is unchecked and notified,
        // page 2 is checked and notified, and the rest are not touched. A position outside the
        // list, such as -1, unchecks every page.
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                Page page = mData.get(i);
                if (i == position) {
                    // Only rows whose flag actually changes are notified, so selecting the page
                    // that is already current redraws nothing.
                    if (!page.isCheck()) {
                        page.setCheck(true);
                        notifyItemChanged(i);
                    }
                } else {
                    if (page.isCheck()) {
                        page.setCheck(false);
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }
}
