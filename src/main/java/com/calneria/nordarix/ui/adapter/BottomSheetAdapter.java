/*
 * Shows audio as an expandable two-level list: level 0 rows are books and level 1 rows are lessons
 * under them, told apart by the item's view type. Tapping a book row expands or collapses its
 * lessons through the base adapter. Book and lesson rows report delete and play actions to one
 * optional listener. Highlight flags stored on the items decide which rows are drawn in the theme
 * color, and updateHighlight recomputes those flags for a given audio before redrawing the whole
 * list.
 */
package com.calneria.nordarix.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.Level0Item;

import java.util.List;

/**
 * 按书籍分组的音频列表
 */

public class BottomSheetAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    private OnLessonActionListener listener;


    public BottomSheetAdapter(@Nullable List<MultiItemEntity> data) {
        super(data);
        addItemType(TYPE_LEVEL_0, R.layout.adapter_bottom_sheet_level_0);
        addItemType(TYPE_LEVEL_1, R.layout.adapter_bottom_sheet_level_1);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case TYPE_LEVEL_0: {
                // Items of type 0 must be Level0Item and items of type 1 must be AudioModel,
                // because each case casts without a check.
                final Level0Item lv0 = (Level0Item) item;
                TextView tvBookName = holder.getView(R.id.tv_name);
                if (lv0.isHightLight()) {
                    tvBookName.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.color_theme));
                } else {
                    tvBookName.setTextColor(Color.parseColor("#737982"));
                }
                tvBookName.setText(lv0.getTitle());
                holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onBookDelete(lv0.getPublishingId(),lv0.getBookId(),lv0.getBookName());
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind time,
                        // because expanding or collapsing other books shifts this row's index.
                        int pos = holder.getAdapterPosition();
                        if (lv0.isExpanded()) {
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    }
                });
            }
            break;
            case TYPE_LEVEL_1:
                final AudioModel audio = (AudioModel) item;
                final String publishingId = audio.getPublishingId();
                final String bookId = audio.getBookId();
                final String lessonId = audio.getLessonID();
                TextView tvLessonName = holder.getView(R.id.tv_name);
                LogUtils.e("DEV",audio.getLessonName()+" | "+audio.isHightLight());
                if (audio.isHightLight()) {
                    tvLessonName.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.color_theme));
                } else {
                    tvLessonName.setTextColor(Color.parseColor("#737982"));
                }
                tvLessonName.setText(TextUtils.isEmpty(audio.getLessonName()) ? "" : audio.getLessonName());
                final ImageView deleteView = holder.getView(R.id.iv_delete);
                // A lesson row without a lesson id stands for the book as a whole: it has no
                // delete button, and a tap reports only the publishing id and book id through
                // onBookClick. Any other lesson row is playable, and its tap and delete both
                // report the AudioModel itself.
                if (TextUtils.isEmpty(lessonId)) {
                    deleteView.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onBookClick(publishingId, bookId);
                            }
                        }
                    });
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                    holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAudioDelete(audio);
                            }
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAudioClick(audio);
                            }
                        }
                    });
                }
                break;
        }
    }

    public void updateHighlight(AudioModel audioModel) {
        if (mData == null) {
            return;
        }
        if (mData.isEmpty()) {
            return;
        }
        // A book row is highlighted when its publishing id and book id both equal those of the
        // given audio. A lesson row also needs its lesson id to match, and every other row is
        // cleared. For example, passing lesson L2 of book B highlights B's book row and the L2 row
        // and unhighlights all the rest. Ids on the list items must be non-null because equals is
        // called on them.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof Level0Item) {
                Level0Item level0Item = (Level0Item) mData.get(i);
                String publishingId = level0Item.getPublishingId();
                String bookId = level0Item.getBookId();

                boolean isEqual = publishingId.equals(audioModel.getPublishingId())
                        && bookId.equals(audioModel.getBookId());
                level0Item.setHightLight(isEqual);
            } else if (mData.get(i) instanceof AudioModel) {
                AudioModel audio = (AudioModel) mData.get(i);
                String publishingId = audio.getPublishingId();
                String bookId = audio.getBookId();
                String lessonId = audio.getLessonID();
                boolean isEqual = publishingId.equals(audioModel.getPublishingId())
                        && bookId.equals(audioModel.getBookId())
                        && lessonId.equals(audioModel.getLessonID());
                audio.setHightLight(isEqual);
            }
        }
        // A full redraw is needed because any row's highlight may have changed.
        notifyDataSetChanged();
    }

    public void setListener(OnLessonActionListener listener) {
        this.listener = listener;
    }

    /**
     * Book-level callbacks carry ids only, while lesson-level callbacks carry the whole
     * AudioModel. onBookDelete comes from book rows, and onBookClick comes from lesson rows that
     * have no lesson id.
     */
    public interface OnLessonActionListener {
        void onBookDelete(String publishingId,String bookId,String bookName);

        void onAudioClick(AudioModel audio);

        void onAudioDelete(AudioModel audio);
        void onBookClick(String publishingId,String bookId);
    }
}
