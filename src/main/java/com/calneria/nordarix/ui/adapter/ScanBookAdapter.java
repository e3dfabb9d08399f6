/*
 * Shows a grid of book cards plus an add card, choosing each layout by item type. Card size comes
 * from the screen width so that three columns fit. An edit-mode flag decides whether tapping a
 * card opens the book or only its edit button reacts. Taps are reported to one
 * OnBookActionListener, and setEditMode rebinds every row so a mode change shows at once.
 */
package com.calneria.nordarix.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.alvimex.book.utils.common.DebouncedClickListener;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.util.BitmapUtils;
import com.calneria.nordarix.util.BookFileStore;

import java.util.List;

public class ScanBookAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * View type ids registered in the constructor; the items' reported types must match them for
     * the right layout to be chosen.
     */
    public static final int BOOK_ITEM_TYPE = -1003216490;
    public static final int ADD_ITEM_TYPE = 1;
    /**
     * Card width is the screen width minus three 16 dp gaps, divided by three, plus 4 dp. With a
     * 1080 px screen where 16 dp is 48 px and 4 dp is 12 px, that is (1080 - 144) / 3 + 12 = 324
     * px.
     */
    private final int itemWidth = (int) ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(SPUtils.getApp(), 16) * 3) / 3.0F) + DensityUtil.dip2px(SPUtils.getApp(), 4);
    /**
     * Read in convert for every book card; change it only through setEditMode so that rows are
     * redrawn.
     */
    private boolean editMode;
    private OnBookActionListener listener;


    public ScanBookAdapter(@Nullable List<MultiItemEntity> list) {
        super(list);
        addItemType(BOOK_ITEM_TYPE, R.layout.adapter_scan_book);
        addItemType(ADD_ITEM_TYPE, R.layout.adapter_scan_book_add);
    }

    @NonNull
    private String makeKey(String bookId, String bookNo) {
        return bookId + "-" + bookNo;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        // Only Book items are bound, including the add card, whose Book is what onAddClick
        // receives. Any other entity leaves its row as laid out.
        if (item instanceof Book) {
            Book book = (Book) item;
            switch (holder.getItemViewType()) {
                case BOOK_ITEM_TYPE:
                    CardView rlCover = holder.getView(R.id.rl_cover);
                    ViewGroup.LayoutParams params = rlCover.getLayoutParams();
                    params.width = itemWidth;
                    // Cover keeps a fixed aspect ratio plus a small margin
                    params.height = (int) (itemWidth * 1.3461539F) + DensityUtil.dip2px(SPUtils.getApp(), 8);
                    rlCover.setLayoutParams(params);


                    // An empty name writes an empty string so a reused card does not show the
                    // previous title.
                    String bookName = book.getBookName();
                    if (!TextUtils.isEmpty(bookName)) {
                        TextView tvBookName = holder.getView(R.id.tv_bookName);
                        tvBookName.getPaint().setFakeBoldText(true);

                        holder.setText(R.id.tv_bookName, bookName);

                    } else {
                        holder.setText(R.id.tv_bookName, "");
                    }

                    ImageView ivImage = holder.getView(R.id.iv_image);
                    // Book types 4 and 5 use a locally stored thumbnail decoded with BitmapFactory
                    // on this thread. If the file cannot be decoded, decodeFile yields null and
                    // the image is cleared.
                    if (book.getBookType() == 4 || book.getBookType() == 5) {
                        Bitmap bitmap = BitmapFactory.decodeFile(BookFileStore.getTextbookThumbPath(book.getBookId()));
                        ivImage.setImageBitmap(bitmap);
                    } else {
                        if (!TextUtils.isEmpty(book.getImageUrl())) {
                            BitmapUtils.loadImage(ivImage, book.getImageUrl());
                        } else {
                            ivImage.setImageDrawable(null);
                        }
                    }

                    View viewCover = holder.getView(R.id.view_cover);
                    View llEdit = holder.getView(R.id.ll_edit);
                    // In edit mode the overlay and edit button show, the card itself has no click
                    // listener, and only the edit button reports onEditClick. Otherwise the whole
                    // card reports onBookClick and the edit button is hidden.
                    if (editMode) {
                        viewCover.setVisibility(View.VISIBLE);
                        llEdit.setVisibility(View.VISIBLE);
                        holder.itemView.setOnClickListener(null);

                        llEdit.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                if (listener != null) {
                                    listener.onEditClick(book);
                                }
                            }
                        });
                    } else {
                        viewCover.setVisibility(View.GONE);
                        llEdit.setVisibility(View.GONE);

                        holder.itemView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                if (listener != null) {
                                    listener.onBookClick(book);
                                }
                            }
                        });
                    }

                    TextView tvTag = holder.getView(R.id.tv_tag);
                    // The tag label appears only for a non-empty tag.
                    if (!TextUtils.isEmpty(book.getBookTag())) {
                        tvTag.setVisibility(View.VISIBLE);
                        tvTag.setText(book.getBookTag());
                    } else {
                        tvTag.setVisibility(View.GONE);
                    }

                    break;
                case ADD_ITEM_TYPE:
                    // The add card uses the same width and height formula as the book covers so it
                    // lines up in the grid.
                    CardView cvAdd = holder.getView(R.id.cardView);
                    ViewGroup.LayoutParams params2 = cvAdd.getLayoutParams();
                    params2.width = itemWidth;
                    params2.height = (int) (itemWidth * 1.3461539F) + DensityUtil.dip2px(SPUtils.getApp(), 8);
                    cvAdd.setLayoutParams(params2);

                    holder.itemView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            if (listener != null) {
                                listener.onAddClick(book);
                            }
                        }
                    });
                    break;
            }
        }

    }

    /**
     * Delegates unchanged to the base adapter's type lookup.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Stores the flag and rebinds all rows, since each card's overlay and click target are decided
     * in convert.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Read when a click happens, so it may be set or replaced after binding; null makes clicks do
     * nothing.
     */
    public void setListener(OnBookActionListener listener) {
        this.listener = listener;
    }

    public interface OnBookActionListener {
        void onAddClick(Book book);

        void onBookClick(Book book);

        void onEditClick(Book book);
    }
}
