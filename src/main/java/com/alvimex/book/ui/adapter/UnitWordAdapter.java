/*
 * Shows a two-level checklist: each Lesson row has a check icon, the unit name, a word count and a
 * nested list bound by a new UnitWordListAdapter on every bind. Check flags live on the Lesson and
 * Word objects, and both adapters read and write those same objects. Checking a lesson sets all
 * its words. Toggling words can set or clear the lesson's flag. The bulk methods walk mData lesson
 * by lesson and skip lessons whose word list is null or empty. Events go out through
 * OnUnitWordListener.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.SpeechEvaluationBean;
import com.alvimex.book.bean.Word;
import com.alvimex.book.bean.WordPhonics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alvimex.book.R;

/**
 * 单元词汇Item-列表
 */
public class UnitWordAdapter extends BaseQuickAdapter<Lesson, BaseViewHolder> {

    /**
     * Each call site checks this for null, so with no listener set, clicks still change check
     * flags but nothing outside is told.
     */
    private OnUnitWordListener listener;

    public UnitWordAdapter(@Nullable List<Lesson> data) {
        super(R.layout.textbook_adapter_unit_word, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder holder, Lesson lesson) {

        LinearLayout ll_root = holder.getView(R.id.ll_root);
        // Both branches set a background, so a recycled holder never keeps the previous row's
        // look; only the first row gets the drawable.
        if (holder.getAdapterPosition() == 0) {
            ll_root.setBackgroundResource(R.drawable.textbook_shape_bg_unit_word_list);
        } else {
            ll_root.setBackgroundColor(Color.parseColor("#f6faf9"));
        }

        //勾选图标
        ImageView iv_check = holder.getView(R.id.iv_check);
        if (lesson.isCheck()) {
            iv_check.setImageResource(R.drawable.icon_unit_word_check);
        } else {
            iv_check.setImageResource(R.drawable.icon_unit_word_uncheck);
        }

        // A row click flips the lesson flag and copies the new value to every word. For example, a
        // checked lesson with 3 words ends up unchecked with 3 unchecked words.
        holder.itemView.setOnClickListener(v -> {
            lesson.setCheck(!lesson.isCheck());
            //设置全选
            List<Word> words = lesson.getWords();
            if (null != words && !words.isEmpty()) {
                for (int i = 0; i < words.size(); i++) {
                    words.get(i).setCheck(lesson.isCheck());
                }
            }
            // Rebinding this row rebuilds the nested adapter from the updated Word flags, so the
            // word icons follow the lesson icon.
            notifyItemChanged(holder.getAdapterPosition());

            if (null != listener) {
                listener.onLessonClick(lesson, holder.getAdapterPosition());
            }
        });

        //课程名
        TextView tv_unit_name = holder.getView(R.id.tv_unit_name);
        //词汇个数
        TextView tv_count = holder.getView(R.id.tv_count);
        //词汇列表
        RecyclerView rv_word = holder.getView(R.id.rv_word);

        ((SimpleItemAnimator) rv_word.getItemAnimator()).setSupportsChangeAnimations(false);

        //课程名
        String unitName = lesson.getUnitName();
        tv_unit_name.setText(unitName);

        // Clearing the count and detaching the nested adapter stops a recycled holder from showing
        // the previous lesson's words. The early return also skips attaching the word listener.
        List<Word> words = lesson.getWords();
        //词汇列表
        if (null == words || words.isEmpty()) {
            tv_count.setText("");
            rv_word.setAdapter(null);
            return;
        }
        //词汇个数
        tv_count.setText("共" + words.size() + "个");
        // The nested adapter is given the lesson's own word list, so word toggles inside it change
        // the Lesson's Word objects directly.
        rv_word.setLayoutManager(new LinearLayoutManager(mContext));
        UnitWordListAdapter unitWordListAdapter = new UnitWordListAdapter(words, lesson.isCheck());
        rv_word.setAdapter(unitWordListAdapter);
        unitWordListAdapter.setOnWordClickListener(new UnitWordListAdapter.OnWordClickListener() {
            @Override
            public void onWordCheckChanged(Word word, int position) {
                // The flag from before the flip sets the delta: unchecked to checked reports +1,
                // checked to unchecked reports -1.
                boolean oldCheck = word.isCheck();
                word.setCheck(!oldCheck);
                unitWordListAdapter.notifyItemChanged(position);

                // Checked words are counted after the flip. For example, 4 of 4 checked sets the
                // lesson checked, 0 of 4 clears it, and 2 of 4 leaves it unchanged.
                List<Word> data = unitWordListAdapter.getData();
                if (!data.isEmpty()) {
                    int num = 0;
                    for (Word w : data) {
                        if (w.isCheck()) {
                            num++;
                        }
                    }
                    //当1级列表item未选中,2级列表都选中,设置为选中
                    if (num == data.size()) {
                        // The outer row is rebound only when the lesson flag actually changes,
                        // because that rebind also rebuilds the nested list.
                        if (!lesson.isCheck()) {
                            lesson.setCheck(true);
                            notifyItemChanged(holder.getAdapterPosition());
                        }
                    }

                    //当1级列表item为选中, 2级列表都未选中,设置为未选中
                    if (num == 0) {
                        // Unlike the all-checked branch, this clears the flag and rebinds even
                        // when the lesson was already unchecked.
                        lesson.setCheck(false);
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                }

                // Fires once for every word toggle, whether or not the lesson flag changed.
                if (null != listener) {
                    listener.onLessonCheckChanged(oldCheck ? -1 : 1);
                }

            }

            @Override
            public void onWordClick(Word word, int position) {
                if (null != listener) {
                    // A click on the word body only forwards the word with its owning lesson; no
                    // check flag changes.
                    listener.onLessonWordClick(lesson, word);
                }
            }
        });

    }

    /**
     * 获取词汇个数
     */
    public int getWordCount() {
        // Adds up the list sizes and treats null or empty lists as 0. For example, lessons with 3
        // words, null and 5 words give 8.
        int count = 0;
        if (mData.isEmpty()) {
            return count;
        }

        for (Lesson lesson : mData) {
            List<Word> words = lesson.getWords();
            if (null == words || words.isEmpty()) {
                continue;
            }
            count += words.size();
        }

        return count;
    }

    /**
     * 获取选中的Words
     */
    public ArrayList<Word> getCheckedWords() {
        // Returns the adapter's own Word objects, in lesson order and then word order, so changing
        // them changes what is shown. The result is an empty list when nothing is checked.
        ArrayList<Word> checkWords = new ArrayList<>();

        if (mData.isEmpty()) {
            return checkWords;
        }

        for (Lesson lesson : mData) {
            List<Word> words = lesson.getWords();
            if (null == words || words.isEmpty()) {
                continue;
            }
            for (Word w : words) {
                if (w.isCheck()) {
                    checkWords.add(w);
                }
            }
        }

        return checkWords;
    }

    /**
     * 全选相关
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setAllChecked(boolean isSelect) {
        if (mData.isEmpty()) {
            return;
        }
        // Sets the flag on each lesson and on each of its words, then rebinds everything so every
        // nested adapter is rebuilt with the new flags.
        for (Lesson lesson : mData) {
            lesson.setCheck(isSelect);
            List<Word> words = lesson.getWords();
            if (null == words || words.isEmpty()) {
                continue;
            }
            for (Word w : words) {
                w.setCheck(isSelect);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnUnitWordListener(OnUnitWordListener listener) {
        this.listener = listener;
    }

    /**
     * 更新词汇发音评测数据
     */
    public void updateWordSpeech(Word word) {
        // A word without an evaluation makes this a no-op. Words match when bookId and lessonId
        // are equal by equals and wordId is equal by ==.
        if (mData.isEmpty() || null == word.getSpeechEvaluation()) {
            return;
        }
        for (int i = 0; i < mData.size(); i++) {
            Lesson lesson = mData.get(i);
            List<Word> words = lesson.getWords();
            if (null == words || words.isEmpty()) {
                continue;
            }
            for (int j = 0; j < words.size(); j++) {
                Word lessonWord = words.get(j);
                if (lessonWord.getBookId().equals(word.getBookId())
                        && lessonWord.getLessonId().equals(word.getLessonId())
                        && lessonWord.getWordId() == word.getWordId()) {
                    // The evaluation goes onto the first matching word only, and then the method
                    // stops.
                    lessonWord.setSpeechEvaluation(word.getSpeechEvaluation());
                    // The lesson's row position is rebound, which rebuilds its nested list so the
                    // new score appears.
                    notifyItemChanged(i);
                    return;
                }
            }

        }
    }

    /**
     * onLessonClick is called after the lesson's flag and its words' flags have been flipped.
     * onLessonWordClick reports a tap on a word body.
     */
    public interface OnUnitWordListener {
        void onLessonClick(Lesson lesson, int position);

        /**
         * delta is +1 or -1 for a single word, not a total.
         */
        void onLessonCheckChanged(int delta);

        void onLessonWordClick(Lesson lesson, Word word);
    }

    /**
     * 词汇Item-列表
     */
    public static class UnitWordListAdapter extends BaseQuickAdapter<Word, BaseViewHolder> {
        /**
         * Set through setOnWordClickListener; the outer adapter sets it on each bind.
         */
        private OnWordClickListener listener;

        public UnitWordListAdapter(@Nullable List<Word> data, boolean isCheck) {
            super(R.layout.textbook_adapter_unit_word_list, data);
        }

        /**
         * 创建彩色文本效果
         */
        private SpannableString createColoredText(String text, int color) {
            // Wraps the text in one foreground color span that covers every character, from 0 to
            // the text length.
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, Word word) {
            //英文 + 彩色字母
            TextView tv_enWord = holder.getView(R.id.tv_enWord);
            //中文
            TextView tv_cnWord = holder.getView(R.id.tv_cnWord);
            // Each phonics split gets a color by its index, #eb6b60 for even splits and #60ceb5
            // for odd ones. Each listed index colors the one character at [index, index+1).
            String enWord = word.getEnWord();
            // With an empty English word, the TextView text is cleared on this bind.
            if (!TextUtils.isEmpty(enWord)) {
                SpannableString textSpan = new SpannableString(enWord);
                List<WordPhonics> splits = word.getSplits();
                if (null != splits && !splits.isEmpty()) {

                    // The first split that lists an index keeps that character's color. For
                    // example, splits [0,1] and [1,2] color 0 and 1 in the first color and 2 in
                    // the second.
                    Set<Integer> processedIndices = new HashSet<>();
                    int wordLength = enWord.length();

                    for (int i = 0; i < splits.size(); i++) {
                        WordPhonics wordPhonics = splits.get(i);
                        int color = Color.parseColor(i % 2 == 0 ? "#eb6b60" : "#60ceb5");

                        List<Integer> indexs = wordPhonics.getIndexs();
                        if (null != indexs && !indexs.isEmpty()) {
                            for (Integer index : indexs) {
                                // 检查索引是否在边界内且未被处理
                                if (index >= 0 && index <= wordLength && !processedIndices.contains(index)) {
                                    processedIndices.add(index);
                                    int endIndex = Math.min(wordLength, index + 1);
                                    textSpan.setSpan(new ForegroundColorSpan(color), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                }

                tv_enWord.setText(textSpan);
            } else {
                tv_enWord.setText("");
            }

            //中文
            tv_cnWord.setText(word.getCnWord());

            //勾选图标
            ImageView iv_check = holder.getView(R.id.iv_check);
            // Both branches set an image, so a recycled holder never shows the previous word's
            // icon.
            if (word.isCheck()) {
                iv_check.setImageResource(R.drawable.icon_unit_word_check);
            } else {
                iv_check.setImageResource(R.drawable.icon_unit_word_uncheck);
            }

            // Only the check icon toggles checking. The position is read at click time, and the
            // outer listener flips the flag and rebinds.
            iv_check.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onWordCheckChanged(word, holder.getAdapterPosition());
                }
            });

            //分数
            TextView tvScore = holder.getView(R.id.tvScore);
            SpeechEvaluationBean evaluation = word.getSpeechEvaluation();
            if (null != evaluation) {
                tvScore.setVisibility(View.VISIBLE);
                // The score is rounded to the nearest whole number and only its digits are drawn
                // 1.3 times larger. For example, 86.6 gives "87分" with "87" enlarged.
                int score = (int) Math.round(evaluation.getSuggestedScore());
                SpannableString ss = new SpannableString(score + "分");
                ss.setSpan(new RelativeSizeSpan(1.3f), 0, String.valueOf(score).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvScore.setText(ss);
            } else {
                // Hidden when there is no evaluation, so a recycled row never shows a stale score.
                tvScore.setVisibility(View.GONE);
            }

            // A tap anywhere else on the row reports a word click, separate from the check icon.
            holder.itemView.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onWordClick(word, holder.getAdapterPosition());
                }
            });

        }

        /**
         * 全选相关
         */
        @SuppressLint("NotifyDataSetChanged")
        public void setAllChecked(boolean isSelect) {
            // Sets every word's flag, then rebinds everything.
            if (mData.isEmpty()) {
                return;
            }
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setCheck(isSelect);
            }
            notifyDataSetChanged();
        }

        /**
         * 单个选中切换
         */
        @SuppressLint("NotifyDataSetChanged")
        public void toggleCheck(int position) {
            // Returns early when the list is empty or the position is at or past its size;
            // otherwise it flips that word and rebinds only that row.
            if (mData.isEmpty()) {
                return;
            }
            if (position >= mData.size()) {
                return;
            }
            Word word = mData.get(position);
            word.setCheck(!word.isCheck());
            notifyItemChanged(position);
        }

        /**
         * 设置Item点击监听器
         */
        public void setOnWordClickListener(OnWordClickListener listener) {
            this.listener = listener;
        }

        /**
         * Item点击监听器接口
         */
        public interface OnWordClickListener {
            /**
             * onWordClick reports a tap on the row body; onWordCheckChanged reports a tap on the
             * check icon.
             */
            void onWordClick(Word word, int position);

            void onWordCheckChanged(Word word, int position);
        }
    }

}
