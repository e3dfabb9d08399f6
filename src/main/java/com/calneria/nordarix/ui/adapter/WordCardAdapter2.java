/*
 * Builds one word card per WordModel for a ViewPager. Each card shows the word with a trailing
 * detail icon, its pronunciation between slashes when present, its translation, and a position
 * counter. Tapping the word passes its text to an optional listener. instantiateItem stores each
 * card's play icon in playIconViews under its position, so setPlaying can later start or stop that
 * card's frame animation. The pager adds and removes cards through instantiateItem and
 * destroyItem, and isViewFromObject matches a page to its card view by identity.
 */
package com.calneria.nordarix.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.calneria.nordarix.R;
import com.calneria.nordarix.model.WordModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordCardAdapter2 extends PagerAdapter {
    private final Context context;

    /**
     * Starts as an empty list, which the constructor keeps when it receives null or an empty list.
     */
    private List<WordModel> words = new ArrayList<>();

    private OnWordClickListener listener;

    /**
     * Filled in instantiateItem, and destroyItem leaves entries in place. A later card created at
     * the same position overwrites the entry.
     */
    private final Map<Integer, ImageView> playIconViews = new HashMap<>();


    public WordCardAdapter2(Context context, List<WordModel> words) {
        this.context = context;
        if (words != null && !words.isEmpty()) {
            this.words = words;
        }
    }


    public List<WordModel> getWords() {
        return words;
    }

    public void setOnWordClickListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the animation drawable again on every call so the cast to AnimationDrawable holds.
     * Stopping switches to a static icon, so a later start begins from a fresh drawable. A
     * position with no stored icon is ignored.
     */
    public void setPlaying(boolean play,int pos) {
        ImageView view = playIconViews.get(pos);
        if (view != null) {
            view.setImageResource(R.drawable.button_play_animation);
            AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
            if (play)
                animationDrawable.start();
            else {
                animationDrawable.stop();
                view.setImageResource(R.drawable.icon_play_word3);
            }
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,
                            @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return words == null ? 0 : words.size();
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with a null parent because the card is attached explicitly by addView further
        // down.
        View cardView = View.inflate(context, R.layout.adapter_item_word_card, null);
        TextView enword = cardView.findViewById(R.id.tv_enWord);
        TextView phonetic = cardView.findViewById(R.id.tv_pron);
        TextView cnword = cardView.findViewById(R.id.tv_cnWord);
        TextView count = cardView.findViewById(R.id.tv_count);
        ImageView play = cardView.findViewById(R.id.iv_play_anim);
        playIconViews.put(position, play);

        WordModel word = words.get(position);

        // A trailing space is appended so the image span can cover the last character. For "apple"
        // the text becomes "apple " with length 6, and the span covers index 5 to 6.
        SpannableString spanEnword = new SpannableString(word.getEnword() + " ");
        int length = spanEnword.length();
        Drawable detailDrawable = ContextCompat.getDrawable(context, R.drawable.icon_word_detail);
        // ImageSpan draws the drawable within its bounds, so the bounds are set to its intrinsic
        // size first.
        detailDrawable.setBounds(0, 0, detailDrawable.getIntrinsicWidth(), detailDrawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(detailDrawable, ImageSpan.ALIGN_BASELINE);
        spanEnword.setSpan(span, length - 1, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        enword.setText(spanEnword);

        enword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a listener set after the card was created
                // still receives clicks.
                if (listener != null) {
                    listener.onWordClicked(word.getEnword());
                }
            }
        });

        String pron = word.getPron();
        if (!TextUtils.isEmpty(pron)) {
            phonetic.setVisibility(View.VISIBLE);
            phonetic.setText("／" + pron + "／");
        } else phonetic.setVisibility(View.GONE);

        cnword.setText(word.getCnword());

        if (words == null || words.isEmpty()) {
            count.setVisibility(View.GONE);
        } else {
            count.setVisibility(View.VISIBLE);
            // Shows a one-based counter, so the first of 10 cards reads 1/10.
            count.setText((position + 1) + "/" + words.size());
        }

        // The pager expects instantiateItem to attach the view itself. The returned object is that
        // same view, and isViewFromObject compares it by identity.
        container.addView(cardView);

        //返回当前填充的对象
        return cardView;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }


    /**
     * Replaces the list by reference. Unlike the constructor, this accepts null, which getCount
     * then reports as zero.
     */
    public void setData(List<WordModel> words) {
        this.words = words;
        notifyDataSetChanged();
    }

    public interface OnWordClickListener {
        void onWordClicked(String word);
    }

}
