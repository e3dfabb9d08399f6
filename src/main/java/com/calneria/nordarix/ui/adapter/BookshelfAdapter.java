/*
 * Shows the bookshelf grid with two kinds of cells, book covers and an add tile, chosen by the
 * item's view type. Both kinds are sized from one computed width and one height formula so they
 * line up in three columns. A shared edit flag switches every book cell between browse mode, where
 * a tap opens the book, and edit mode, where an overlay with delete and edit buttons appears and a
 * tap on the cell does nothing. All actions go to one optional listener, and nothing happens when
 * none is set.
 */
package com.calneria.nordarix.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.util.BitmapUtils;
import com.calneria.nordarix.util.BookFileStore;

import java.util.List;

/**
 * App name：MY_TEXTBOOK
 * Describe：书籍列表
 */
public class BookshelfAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final int TYPE_BOOK = -1003216490;
    public static final int TYPE_ADD = 1;//添加图书

    private OnBookActionListener listener;
    private boolean editMode;//是否处于编辑状态

    /**
     * Width of one cell: the screen width minus three 16dp gaps, split into three columns, plus
     * 4dp. For a 1080px screen at density 3 (16dp = 48px, 4dp = 12px), this is (1080 - 144) / 3 +
     * 12 = 324px. It is computed once at construction, so later screen-size changes do not affect
     * it.
     */
    private final int itemWidth = (int) ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(
            SPUtils.getApp(), 16) * 3) / 3F) + DensityUtil.dip2px(
            SPUtils.getApp(), 4);

    public BookshelfAdapter(@Nullable List<MultiItemEntity> data) {
        super(data);
        addItemType(TYPE_BOOK, R.layout.adapter_bookshelf);
        addItemType(TYPE_ADD, R.layout.adapter_bookshelf_add);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    private String joinWithDash(String a, String b) {
        return a + "-" + b;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Items that are not Book instances are skipped entirely. The add tile must therefore also
        // be backed by a Book for its click handlers to be bound, and that Book is what onAddClick
        // and onAddLongClick receive.
        if (!(item instanceof Book)) {
            return;
        }
        Book book = (Book) item;
        switch (helper.getItemViewType()) {
            case TYPE_BOOK:
                CardView cardView = helper.getView(R.id.rl_cover);
                ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                layoutParams.width = itemWidth;
                // Cover height is the width times a fixed ratio plus 8dp, the same formula the add
                // tile uses, so both cell kinds have the same height.
                layoutParams.height = (int) (itemWidth * 1.3461539F) + DensityUtil.dip2px(
                        SPUtils.getApp(), 8);
                cardView.setLayoutParams(layoutParams);

                String bookName = book.getBookName();
                if (!TextUtils.isEmpty(bookName)) {
                    TextView tv = helper.getView(R.id.tv_bookName);
                    TextPaint tp = tv.getPaint();
                    tp.setFakeBoldText(true);
                    helper.setText(R.id.tv_bookName, bookName);
                } else {
                    helper.setText(R.id.tv_bookName, "");
                }
                ImageView iv = helper.getView(R.id.iv_image);
                // 书籍类型 4、5 使用本地缩略图
                if (book.getBookType() == 4 || book.getBookType() == 5) {
                    // decodeFile returns null when the thumbnail file is missing or cannot be
                    // decoded, which leaves the image view empty.
                    iv.setImageBitmap(BitmapFactory.decodeFile(
                            BookFileStore.getTextbookThumbPath(book.getBookId())));
                } else if (!TextUtils.isEmpty(book.getImageUrl())) {
                    BitmapUtils.loadImage(iv, book.getImageUrl());
                } else {
                    iv.setImageDrawable(null);
                }

                View viewCover = helper.getView(R.id.view_cover);
                View llEdit = helper.getView(R.id.ll_edit);
                ImageView ivDelete = helper.getView(R.id.iv_delete);
                ImageView ivEdit = helper.getView(R.id.iv_edit);
                // Listeners are rebound on every bind because view holders are recycled, and each
                // lambda captures the Book from this bind. setEditMode rebinds all cells so they
                // pick up the new mode.
                if (editMode) {
                    viewCover.setVisibility(View.VISIBLE);
                    llEdit.setVisibility(View.VISIBLE);
                    ivDelete.setOnClickListener(v -> {
                        if (null != listener) {
                            listener.onDelete(book);
                        }
                    });
                    ivEdit.setOnClickListener(v -> {
                        if (null != listener) {
                            listener.onEdit(book);
                        }
                    });
                    // An empty listener replaces the open-book listener left from an earlier
                    // browse-mode bind, so tapping a cell in edit mode does nothing.
                    helper.itemView.setOnClickListener(v -> {
                    });
                } else {
                    viewCover.setVisibility(View.GONE);
                    llEdit.setVisibility(View.GONE);
                    helper.itemView.setOnClickListener(v -> {
                        if (null != listener) {
                            listener.onItemClick(book);
                        }
                    });
                }
                TextView tvSelectTag = helper.getView(R.id.tv_tag);
                if (!TextUtils.isEmpty(book.getBookTag())) {
                    tvSelectTag.setVisibility(View.VISIBLE);
                    tvSelectTag.setText(book.getBookTag());
                } else {
                    tvSelectTag.setVisibility(View.GONE);
                }

                break;
            case TYPE_ADD:
                CardView cvAdd = helper.getView(R.id.cardView);
                ViewGroup.LayoutParams lp = cvAdd.getLayoutParams();
                lp.width = itemWidth;
                lp.height = (int) (itemWidth * 1.3461539F) + DensityUtil.dip2px(
                        SPUtils.getApp(), 8);
                cvAdd.setLayoutParams(lp);
                helper.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAddClick(book);
                    }
                });
                helper.itemView.setOnLongClickListener(view -> {
                    if (listener != null) {
                        listener.onAddLongClick(book);
                    }
                    // Returning true consumes the long press, so the normal click listener does
                    // not also fire.
                    return true;
                });
                break;
        }
    }

    /**
     * 进入/退出编辑模式
     *
     * @param editMode 是否处于编辑模式
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setEditMode(boolean editMode) {
        // Every cell is redrawn because the flag changes the overlay and the click behavior of
        // each book cell.
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setListener(OnBookActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for bookshelf actions. Delete and edit come only from edit mode, item click comes
     * only from browse mode, and the two add callbacks come only from the add tile.
     */
    public interface OnBookActionListener {
        void onDelete(Book book);

        void onItemClick(Book book);

        void onAddClick(Book book);

        void onEdit(Book book);

        void onAddLongClick(Book book);
    }
}
