/*
 * Shows sentences in a RecyclerView, with each row holding an index label, the text, a voice
 * (timbre) name, a VIP mark, an edit control and a play button. Selection lives in each Sentence's
 * check flag. The playing row is the adapter's playingPosition, which removeAt and moveItem shift
 * so it keeps pointing at the same sentence. In editable mode the full text shows with an inline
 * pencil icon; otherwise one ellipsized line shows with a separate edit icon. Play, timbre and
 * edit clicks go to the SentenceActionListener, each with the position read when clicked.
 */
package com.alvimex.book.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.alvimex.book.R;

public class SentenceAdapter extends RecyclerView.Adapter<SentenceAdapter.SentenceViewHolder> {
    private final List<Sentence> sentences = new ArrayList<>();
    /**
     * -1 means no row is playing; the row whose position equals this value shows the play
     * animation.
     */
    private int playingPosition = -1;
    private boolean editable;
    private SentenceActionListener listener;

    @SuppressLint("NotifyDataSetChanged")
    public void clearSelection() {
        // The playing mark is reset even for an empty list, but rows are refreshed only when there
        // are sentences.
        this.playingPosition = -1;
        if (!sentences.isEmpty()) {
            for (Sentence sentence : sentences) {
                sentence.setCheck(false);
            }
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public SentenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.textbook_item_sentence_list, parent, false);
        return new SentenceViewHolder(view);
    }

    /**
     * A sentence with an empty book id never has audio; record ids need a non-empty local file,
     * and other sentences need an English audio URL.
     */
    private boolean hasAudio(Sentence sentence) {
        if (sentence == null || TextUtils.isEmpty(sentence.getBookId())) {
            return false;
        }
        // 录制句子判断本地录音是否存在且有效
        if (AppFileUtils.isValidRecordId(sentence.getBookId())) {
            // The local file is found by book id, page number and sentence id, and must exist with
            // a length above zero.
            File file = AppFileUtils.getPageAudioFileByTime(sentence.getBookId(), sentence.getPageNo(), sentence.getSentenceId());
            return null != file && file.exists() && file.length() > 0;
        }
        // 非录制句子：判断是否存在英文播放链接，有就允许播放
        return !TextUtils.isEmpty(sentence.getDisplayEnUrl());
    }

    @Override
    public void onBindViewHolder(@NonNull SentenceViewHolder holder, int position) {
        Sentence sentence = sentences.get(position);
        boolean isSelectedItem = sentence.isCheck();
        if (isSelectedItem) {
            // Unselected rows get background 0 so a reused view does not keep another row's
            // highlight.
            holder.itemView.setBackgroundResource(R.drawable.textbook_shape_sentence_item_highlight);
        } else {
            holder.itemView.setBackgroundResource(0);
        }
        // Reads the position at click time, like the other listeners.
        holder.itemView.setOnClickListener(view -> {
            // The position is read at click time so the listener is still correct after moves or
            // removals.
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                select(pos);
            }
        });
        // The label is one-based, so position 0 shows "句子 1".
        holder.indexView.setText("句子 " + (position + 1));
        // --- 音色VIP 显示 ---
        if (sentence.isTimbreVip()) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }
        String displayEN = sentence.getDisplayEN();
        // Empty text is shown as a grey placeholder prompt instead.
        if (TextUtils.isEmpty(displayEN)) {
            holder.textView.setTextColor(Color.parseColor("#919191"));
            displayEN = "请输入句子文本内容";
        } else {
            holder.textView.setTextColor(Color.parseColor("#333333"));
        }
        // --- 文本与编辑状态 ---
        if (editable) {
            holder.editIcon.setVisibility(View.GONE);
            // Max lines and ellipsize are set in both branches because a reused view may come from
            // the other mode.
            holder.textView.setMaxLines(Integer.MAX_VALUE);
            holder.textView.setEllipsize(null);
            SpannableStringBuilder builder = new SpannableStringBuilder(displayEN);
            // Two spaces are appended, and the span replaces only the last one: "Hi" becomes "Hi
            // " with length 4, so the icon covers index 3 to 4 and the first space stays as a gap.
            builder.append("  ");
            Drawable drawable = ContextCompat.getDrawable(holder.textView.getContext(), R.drawable.icon_edit_pencil);
            if (drawable != null) {
                // The icon is drawn as a 14dp square at the text baseline.
                int iconSize = ScreenUtils.dp2px(holder.textView.getContext(), 14f);
                drawable.setBounds(0, 0, iconSize, iconSize);
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                int startIndex = builder.length() - 1;
                int endIndex = builder.length();
                builder.setSpan(imageSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.textView.setText(builder);
        } else {
            holder.editIcon.setVisibility(View.VISIBLE);
            holder.textView.setMaxLines(1);
            holder.textView.setEllipsize(TextUtils.TruncateAt.END);
            holder.textView.setText(displayEN);
            // 单行模式时点击编辑按钮触发编辑事件
            holder.editIcon.setOnClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onEditClick(pos);
                }
            });
        }
        // 点击文本进入编辑模式
        holder.textView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onEditClick(pos);
            }
        });
        // --- 播放按钮状态 ---
        final boolean hasAudio = hasAudio(sentence);
        // The row plays only when its current position equals playingPosition.
        final boolean playing = (position == playingPosition);
        // Any animation left from an earlier binding of this view is stopped before the image is
        // replaced.
        stopAnimation(holder);
        if (playing) {
            // The animated drawable is started only if the resource really loads as an
            // AnimationDrawable.
            holder.audioIcon.setImageResource(R.drawable.textbook_animation_play_audio);
            Drawable drawable = holder.audioIcon.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        } else {
            // The still icon is tinted one color when audio exists and grey when it does not.
            holder.audioIcon.setImageResource(R.drawable.icon_play_audio3);
            if (hasAudio) {
                holder.audioIcon.setColorFilter(Color.parseColor("#FFB400"));
            } else {
                holder.audioIcon.setColorFilter(Color.parseColor("#BDBDBD"));
            }
        }
        // The button is disabled when there is no audio, and the click handler checks the same
        // flag again.
        holder.audioIcon.setEnabled(hasAudio);
        holder.audioIcon.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();

            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            // 没音频就不处理点击
            if (!hasAudio) {
                // hasAudio is the value captured at bind time, not checked again on click.
                return;
            }

            // 有音频才允许播放，通知上层开始播放当前句子
            if (listener != null) {
                listener.onPlayClick(pos);
            }
        });
        holder.timbreView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            if (listener != null) {
                listener.onTimbreClick(pos);
            }
        });
        // 更新音色名称
        holder.timbreView.setText(sentence.getTimbreName() != null ? sentence.getTimbreName() : "默认音色");
    }

    private void stopAnimation(SentenceViewHolder holder) {
        Drawable drawable = holder.audioIcon.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    @Override
    public int getItemCount() {
        return sentences.size();
    }

    @Override
    public void onViewRecycled(@NonNull SentenceViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops the animation so a recycled view does not keep animating.
        stopAnimation(holder);
    }

    /**
     * A null list is treated as empty, and the adapter keeps its own copy of the elements.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<Sentence> newSentences) {
        // Clears the list in place because the list object is final.
        sentences.clear();
        if (newSentences != null) {
            sentences.addAll(newSentences);
        }
        notifyDataSetChanged();
    }

    /**
     * Every row is rebound because the edit layout changes for all of them.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    /**
     * Checks only the sentence at the given position and unchecks all others; an out-of-range
     * position unchecks every row, and playingPosition is not touched.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void select(int selectedPosition) {
        for (int i = 0; i < sentences.size(); i++) {
            sentences.get(i).setCheck(selectedPosition == i);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it are not notified.
     */
    public List<Sentence> getData() {
        return sentences;
    }

    /**
     * Returns null for a bad position. Otherwise playingPosition keeps following its sentence:
     * with 5 playing, removing 2 makes it 4, and removing the playing row itself clears it to -1.
     */
    public Sentence removeAt(int pos) {
        if (pos < 0 || pos >= sentences.size()) return null;
        Sentence removed = sentences.remove(pos);
        if (pos == playingPosition) {
            playingPosition = -1;
        } else if (pos < playingPosition) {
            playingPosition--;
        }
        notifyItemRemoved(pos);
        return removed;
    }

    /**
     * Ignores out-of-range positions and moves onto the same spot.
     */
    public void moveItem(int from, int to) {
        if (from < 0 || from >= sentences.size() || to < 0 || to >= sentences.size() || from == to)
            return;

        Sentence item = sentences.remove(from);
        sentences.add(to, item);
        // With 3 playing, moving 1 to 4 shifts it down to 2, and moving 5 to 1 shifts it up to 4.
        if (playingPosition == from) {
            playingPosition = to;
        } else if (from < playingPosition && to >= playingPosition) {
            playingPosition--;
        } else if (from > playingPosition && to <= playingPosition) {
            playingPosition++;
        }

        notifyItemMoved(from, to);
    }


    public void setListener(SentenceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only the old and new rows are rebound, and only when they are in range; an unchanged
     * position does nothing.
     */
    public void setPlayingPosition(int position) {
        if (this.playingPosition == position) return;

        int oldPosition = this.playingPosition;
        this.playingPosition = position;

        // 刷新旧位置
        if (oldPosition >= 0 && oldPosition < sentences.size()) {
            notifyItemChanged(oldPosition);
        }
        // 刷新新位置
        if (position >= 0 && position < sentences.size()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Out-of-range positions are ignored; otherwise the sentence's timbre id, name and VIP flag
     * are set and that row is rebound.
     */
    public void updateTimbre(int pos, String timbreId, String timbreName, boolean isVip) {
        if (sentences.isEmpty() || pos < 0 || pos >= sentences.size()) return;
        Sentence sentence = sentences.get(pos);
        sentence.setTimbreId(timbreId);
        sentence.setTimbreName(timbreName);
        sentence.setTimbreVip(isVip);
        notifyItemChanged(pos);
    }

    /**
     * Finds each row view once, when the holder is created, so binding does not search again.
     */
    static class SentenceViewHolder extends RecyclerView.ViewHolder {
        boolean selected;
        boolean loading;
        TextView indexView;
        RelativeLayout timbreLayout;
        ImageView playIcon;
        TextView timbreView;
        ImageView vipIcon;
        TextView textView;
        ImageView editIcon;
        ImageView audioIcon;

        SentenceViewHolder(@NonNull View itemView) {
            super(itemView);
            selected = false;
            loading = false;
            indexView = itemView.findViewById(R.id.tvSentenceIndex);
            timbreLayout = itemView.findViewById(R.id.rlTimbre);
            playIcon = itemView.findViewById(R.id.ivPlayIcon);
            timbreView = itemView.findViewById(R.id.tvTimbre);
            vipIcon = itemView.findViewById(R.id.ivVip);
            textView = itemView.findViewById(R.id.tvSentenceText);
            editIcon = itemView.findViewById(R.id.ivEdit);
            audioIcon = itemView.findViewById(R.id.ivAudio);
        }
    }

    /**
     * Each callback receives the binding-adapter position read when the click happened, never
     * NO_POSITION.
     */
    public interface SentenceActionListener {
        void onPlayClick(int position);

        void onTimbreClick(int position);

        void onEditClick(int position);
    }
}
