/*
 * Fills a strip of page thumbnails, each with a one-based page number and a highlight when
 * checked. If the page's book id is a valid record id, the image comes from a local hash file.
 * Otherwise it comes from a cache file for the page URL, then from Glide loading the URL, then
 * from an add-book placeholder when there is no URL. Clicks go to the OnPageMenuListener given
 * through setListener. A page tap reports the page and its position, and a tap on the leading
 * spacer asks to dismiss. selectPage moves the check flag and redraws only the rows that changed.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

public class BookPageMenuAdapter extends BaseQuickAdapter<Page, BaseViewHolder> {
    /**
     * Width of the spacer placed before the first page, converted once from 100dp in the
     * constructor.
     */
    private int startSpaceWidth = 0;
    /**
     * Inset applied only around the placeholder icon, converted once from 24dp.
     */
    private int pagePadding = 0;
    private OnPageMenuListener listener;

    public BookPageMenuAdapter(@Nullable List<Page> data) {
        super(R.layout.textbook_adapter_book_page_menu, data);
        startSpaceWidth = ScreenUtils.dpToPx(100.0F);
        pagePadding = ScreenUtils.dpToPx(24.0F);
    }


    @Override
    protected void convert(@NonNull BaseViewHolder holder, final Page item) {
        View view = holder.getView(R.id.view_space_start);
        // Only the row at adapter position 0 shows the spacer; every other row hides it because
        // views are recycled.
        if (holder.getAdapterPosition() == 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = startSpaceWidth;
            view.setLayoutParams(layoutParams);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        // The listener is read at click time, so one set after binding still receives the dismiss.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.dismiss();
                }
            }
        });
        // 图片
        ImageView imageView = holder.getView(R.id.iv_page);
        // 页脚
        TextView tvPageNo = holder.getView(R.id.tv_pageNo);

        // 先尝试从本地缓存中读取，同时要判断关联的课本是否有效
        if (AppFileUtils.isValidRecordId(item.getBookId())) {
            // Padding is reset here because the placeholder branch adds padding, and a recycled
            // view may carry it.
            imageView.setPadding(0, 0, 0, 0);
            File destFile = AppFileUtils.getThumbnailHashFile(item.getBookId(), item.getPageNo());
            // A missing file leaves the image empty; this branch never loads from the network.
            if (destFile.exists()) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(destFile.getAbsolutePath()));
            } else {
                imageView.setImageDrawable(null);
            }
        } else {
            imageView.setPadding(0, 0, 0, 0);
            String url = item.getUrl();
            if (!TextUtils.isEmpty(url)) {
                File destFile = AppFileUtils.getThumbnailCacheFile(item.getBookId(), item.getPageNo(), url);
                // A zero-length cache file counts as missing. Glide is cleared first so that a
                // pending load for this recycled view cannot later overwrite the decoded bitmap.
                if (destFile.exists() && destFile.length() > 0) {
                    Glide.with(mContext).clear(imageView);
                    imageView.setImageBitmap(BitmapFactory.decodeFile(destFile.getAbsolutePath()));
                } else {
                    Glide.with(mContext).load(url).into(imageView);
                }
            } else {
                // With no URL, a padded placeholder is shown, and any Glide request on the view is
                // cancelled.
                imageView.setPadding(pagePadding, pagePadding, pagePadding, pagePadding);
                Glide.with(mContext).clear(imageView);
                imageView.setImageResource(R.drawable.icon_add_book);
            }
        }

        // Page numbers are zero-based, so pageNo 0 displays 1.
        tvPageNo.setText(String.valueOf(item.getPageNo() + 1));
        boolean check = item.isCheck();
        LinearLayout llRoot = holder.getView(R.id.ll_root);
        if (check) {
            llRoot.setBackgroundColor(ContextCompat.getColor(mContext, R.color.textbook_color_theme));
            tvPageNo.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            llRoot.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
            tvPageNo.setTextColor(ContextCompat.getColor(mContext, R.color.colorText));
        }

        llRoot.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when tapped, not when bound, so it reflects any moves made
                // since binding.
                listener.onPageClick(item, holder.getAdapterPosition());
            }
        });

    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectPage(int position) {
        // Every row except position is unchecked, so a position outside the list unchecks all
        // rows. Only rows whose flag flips are notified: moving from 2 to 5 redraws just those
        // two.
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                Page page = mData.get(i);
                if (i == position) {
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

    public void setListener(OnPageMenuListener listener) {
        this.listener = listener;
    }

    public interface OnPageMenuListener {
        void onPageClick(Page page, int position);

        void dismiss();
    }

}
