/*
 * Shows words on the same row layout as the selectable list, without checkboxes, icon or
 * animation. The English text is bolded per word, the Chinese line is hidden when empty, and the
 * divider is hidden on the first row. The last row gets a 100dp bottom margin. Item clicks are
 * handled by the base adapter through setOnItemClickListener.
 */
package com.alvimex.book.ui.adapter;

import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Word;
import com.alvimex.book.utils.common.ScreenUtils;

import java.util.List;

import com.alvimex.book.R;

public class WordListAdapter2 extends BaseQuickAdapter<Word, BaseViewHolder> {
    private OnItemClickListener itemClickListener;

    public WordListAdapter2(@Nullable List<Word> data) {
        super(R.layout.textbook_adapter_word_list, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Word word) {
        RelativeLayout ll_item_root = holder.getView(R.id.ll_item_root);
        int adapterPosition = holder.getAdapterPosition();

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ll_item_root.getLayoutParams();
        // For example, with 5 words row 4 gets 100dp and rows 0 to 3 get 0; the reset to 0 is
        // needed because holders are recycled.
        if (adapterPosition == getData().size() - 1) {
            layoutParams.bottomMargin = ScreenUtils.dpToPx(100.0F);
        } else {
            layoutParams.bottomMargin = 0;
        }

        ll_item_root.setLayoutParams(layoutParams);

        //分割线
        View divider = holder.getView(R.id.view_line);
        if (adapterPosition == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        //英文
        TextView tv_en_word = holder.getView(R.id.tv_en_word);
        TextPaint paint = tv_en_word.getPaint();
        // Fake bold is set on the view's own paint on every bind, so it follows each word's bold
        // flag.
        paint.setFakeBoldText(word.isBold());
        tv_en_word.setText(word.getEnWord());

        //中文
        TextView tv_cn_word = holder.getView(R.id.tv_cn_word);
        // Hidden when the Chinese text is empty, and made visible again otherwise, because holders
        // are recycled.
        if (TextUtils.isEmpty(word.getCnWord())) {
            tv_cn_word.setVisibility(View.GONE);
        } else {
            tv_cn_word.setVisibility(View.VISIBLE);
            tv_cn_word.setText(word.getCnWord());
        }
    }


    @Override
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        super.setOnItemClickListener(itemClickListener);
    }
}
