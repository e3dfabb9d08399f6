/*
 * Lists the phonemes of an evaluated word. Each row shows the rounded accuracy score and the phone
 * text, both in a color chosen by score band.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.SpeechEvaluationBean;

import java.util.List;

import com.alvimex.book.R;

public class WordPhoneAdapter extends BaseQuickAdapter<SpeechEvaluationBean.PhoneInfo, BaseViewHolder> {

    public WordPhoneAdapter(@Nullable List<SpeechEvaluationBean.PhoneInfo> data) {
        super(R.layout.textbook_adapter_word_phone, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder helper, SpeechEvaluationBean.PhoneInfo item) {
        TextView tvScore = helper.getView(R.id.tvScore);
        TextView tvPhone = helper.getView(R.id.tvPhone);
        // Rounds half up, so 85.4 becomes 85 and 85.5 becomes 86.
        int score = (int) Math.round(item.getPronAccuracy());
        // The default text color remains only for negative scores, which match none of the bands
        // below.
        int color = ContextCompat.getColor(mContext, R.color.colorText33);
        // 0 to 50 gets the first color, 51 to 85 the second and above 85 the third, so 85 is
        // mid-band and 86 is top-band.
        if (score >= 0 && score <= 50) {
            color = Color.parseColor("#fe555c");
        } else if (score > 50 && score <= 85) {
            color = Color.parseColor("#feb368");
        } else if (score > 85) {
            color = Color.parseColor("#00d1a4");
        }
        tvScore.setTextColor(color);
        tvScore.setText(score + "");
        tvPhone.setTextColor(color);
        tvPhone.setText(item.getPhone());
    }
}
