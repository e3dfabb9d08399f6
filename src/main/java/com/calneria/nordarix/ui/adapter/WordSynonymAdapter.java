/*
 * Shows each synonym entry as a translation line and a line of English synonyms, where each
 * synonym is a clickable span that passes its text to the SynonymClickListener. convert joins the
 * list with " , ", and buildClickableSynonyms splits that string on commas and places one span per
 * piece.
 */
package com.calneria.nordarix.ui.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.EnglishModel;

import java.util.List;

public class WordSynonymAdapter extends BaseQuickAdapter<EnglishModel.Synonym, BaseViewHolder> {


    public WordSynonymAdapter(@Nullable List<EnglishModel.Synonym> data) {
        super(R.layout.adapter_item_synonym, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EnglishModel.Synonym synonym) {
        String wordCN = synonym.getTranslation();
        // An empty translation is set to an empty string, so a recycled row does not keep the
        // previous entry's text.
        if (!TextUtils.isEmpty(wordCN)) {
            helper.setText(R.id.tv_word_cn, wordCN);
        } else {
            helper.setText(R.id.tv_word_cn, "");
        }
        List<String> synonymlist = synonym.getSynonymList();
        // With no synonyms, the English view is cleared.
        if (synonymlist != null && !synonymlist.isEmpty()) {
            // Example: big and large are joined into "big , large".
            StringBuilder synonym_en = new StringBuilder();
            for (int i = 0; i < synonymlist.size(); i++) {
                synonym_en.append(synonymlist.get(i));
                if (i < synonymlist.size() - 1) {
                    synonym_en.append(" , ");
                }
            }
            TextView wordENView = helper.getView(R.id.tv_word_en);
            wordENView.getPaint().setFakeBoldText(true);
            wordENView.setText(buildClickableSynonyms(synonym_en.toString()));
            // LinkMovementMethod routes taps on the TextView to its ClickableSpans; without it the
            // spans get no clicks.
            wordENView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            helper.setText(R.id.tv_word_en, "");
        }
    }


    /**
     * Pieces keep the spaces around each comma. For "big , large", the spans cover "big " from 0
     * to 4 and " large" from 5 to 11, and the listener receives those texts with their spaces.
     */
    private SpannableString buildClickableSynonyms(String synonyms) {
        SpannableString spannableString = new SpannableString(synonyms);

        String[] splitList = synonyms.split(","); // 用逗号分割

        if (splitList.length > 0) {
            for (String synonym : splitList) {
                // 查找该同义词的索引
                int start = synonyms.indexOf(synonym);
                // indexOf returns the first occurrence, so a piece whose text also appears earlier
                // in the string gets its span at that earlier spot.
                if (start != -1) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // The listener field is read at tap time, so it may be set after the
                            // row is bound.
                            if (synonymClickListener != null) {
                                synonymClickListener.onSynonymClick(synonym);
                            }
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            // Spans use the theme color with no underline; mContext is the base
                            // adapter's context.
                            ds.setColor(ContextCompat.getColor(mContext, R.color.color_theme));
                            ds.setUnderlineText(false);
                        }
                    };

                    spannableString.setSpan(clickableSpan, start, start + synonym.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return spannableString;
    }

    private SynonymClickListener synonymClickListener;

    public void setOnSynonymClickListener(SynonymClickListener synonymClickListener) {
        this.synonymClickListener = synonymClickListener;
    }

    public interface SynonymClickListener {
        void onSynonymClick(String synonym);
    }
}
