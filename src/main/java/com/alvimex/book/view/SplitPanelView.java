/*
 * Shows a card with a list of sub-sentences and original, play-mode, play/pause and close buttons,
 * and forwards taps to a single SplitListener rather than acting on them. bindSentences builds a
 * fresh LongSentenceSplitPlayAdapter and wires every click handler, so it must run before
 * updatePlayState, highlightSentence or scrolling have a list to act on. The play/pause state
 * lives in a Boolean view tag on the button. A tap flips that tag locally and reports the new
 * value, while updatePlayState lets the owner overwrite it along with the playing row and the
 * play-mode label. setMaxHeight and setShowDisplayCN adjust list height and Chinese display
 * independently of binding.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alvimex.book.R;

import com.alvimex.book.bean.SubSentence;
import com.alvimex.book.ui.adapter.LongSentenceSplitPlayAdapter;
import com.alvimex.book.utils.common.DebouncedClickListener;

import java.util.List;

/**
 * 卡片容器：只负责
 * - 使用 LongSentenceSplitPlayAdapter 渲染子句列表
 * - 原文、顺序/单句播放、播放/暂停、关闭的 UI 与事件回传
 */
public class SplitPanelView extends FrameLayout {
    private final LinearLayout splitCard;
    private final MaxHeightRecyclerView subListView;
    private final LinearLayout splitBtnRow;
    private final LinearLayout originalButton;
    private final LinearLayout playModeButton;
    private final ImageView playModeIcon;
    private final LinearLayout playOrPauseButton;
    private final ImageView playOrPauseIcon;
    private final TextView playOrPauseText;
    private final LinearLayout closeButton;
    private final TextView playModeLabel;

    /**
     * Recreated on every bindSentences call and null until the first one, which is why each update
     * method checks it first.
     */
    private LongSentenceSplitPlayAdapter adapter;

    //默认显示中文
    private boolean isCN = true; // Show Chinese
    /**
     * Last pixel cap handed to the list, derived in setMaxHeight.
     */
    private int maxHeight;
    /**
     * Resource id used as the key for the Boolean tag on playOrPauseButton; that tag, not a field,
     * is the state the click handler reads and flips.
     */
    private final int playOrPauseTagKey;//tag key

    //////////////////////////////////////回调//////////////////////////////////////
    public interface SplitListener {
        void onSentenceClicked(int position);// 子句被点击
        void onPlayModeClicked();// 播放方式按钮被点击
        void onOriginalClicked();// 原文按钮被点击
        void onPlayPauseToggled(boolean isPlaying);// 播放/暂停 (点击后当前 UI 已切换)
        void onCloseRequested();// 关闭按钮被点击
    }
    /////////////////////////////////

    private SplitListener splitListener;

    public SplitPanelView(Context context) { this(context, null); }
    public SplitPanelView(Context context, @Nullable AttributeSet attrs) { this(context, attrs, 0); }

    public SplitPanelView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        playOrPauseTagKey = R.id.key_tag_play_or_pause;
        // Inflating with attachToRoot true makes this FrameLayout the parent, so the findViewById
        // calls below resolve inside the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.textbook_view_split_panel, this, true);
        // splitCard is made clickable at the end of the constructor, so taps on the card
        // background are consumed instead of reaching views behind the panel.
        splitCard = findViewById(R.id.split_card);
        subListView = findViewById(R.id.rvSubList);
        // 局部关闭 RecyclerView 的默认动画
        RecyclerView.ItemAnimator animator = subListView.getItemAnimator();
        // Only a SimpleItemAnimator exposes this switch; any other animator keeps its change
        // animations.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false); // 关闭"改变"动画
        }
        splitBtnRow = findViewById(R.id.split_btn_row);
        originalButton = findViewById(R.id.llLongSentenceOriginal);
        playModeButton = findViewById(R.id.llPlayMode);
        playModeIcon = findViewById(R.id.ivPlayMode);
        playOrPauseButton = findViewById(R.id.llPlayOrPause);
        playOrPauseIcon = findViewById(R.id.ivPlayOrPause);
        // These views must be found before the initial state is applied below, which stores TRUE
        // in the button tag and shows the pause icon and text, so the first tap reports
        // onPlayPauseToggled(false).
        playOrPauseText = findViewById(R.id.tvPlayOrPause);
        // 保存 tag isPlaying
        playOrPauseButton.setTag(playOrPauseTagKey, Boolean.TRUE);
        // 初始为播放状态
        setPlayOrPauseUI(true);
        closeButton = findViewById(R.id.llClose);
        playModeLabel = findViewById(R.id.tvPlayModeLabel);
        // 卡片自身可点击，拦截触摸
        splitCard.setClickable(true);
    }

    public void setSplitListener(SplitListener l) { this.splitListener = l; }

    /**
     * Rounds to the nearest pixel, e.g. 100dp at density 2.75 gives 275px.
     */
    private int dpToPx(float dp) { return Math.round(dp * getResources().getDisplayMetrics().density); }
    /**
     * Scrolls only to an existing row: with no adapter or layout manager, an empty list, or a
     * position such as -1 or itemCount, it returns without scrolling.
     */
    private void scrollToItem(int position) {
        // 前提判断
        if (adapter == null || subListView.getLayoutManager() == null) return;
        int itemCount = adapter.getItemCount();
        if (itemCount <= 0 || position < 0 || position >= itemCount) return;
        // 方案：无论是否可见，均使用 smoothScrollToPosition
        subListView.smoothScrollToPosition(position);
    }
    /////////////////////////////////////
    // 【界面更新】
    /////////////////////////////////////
    /**
     * 播放/暂停图标以及文字
     * @param playing true代表播放,false则是暂停
     */
    private void setPlayOrPauseUI(boolean playing) {
        if (playing) {
            // 正在播放：显示暂停按钮
            playOrPauseIcon.setImageResource(R.drawable.icon_long_sentence_pause);
            playOrPauseText.setText("暂停");
        } else {
            // 已暂停：显示播放按钮
            playOrPauseIcon.setImageResource(R.drawable.icon_long_sentence_play);
            playOrPauseText.setText("播放");
        }
        // 保存当前状态到 tag
        playOrPauseButton.setTag(playOrPauseTagKey, playing);
    }
    /**
     * 绑定子句与基础行为（播放方式、播放/暂停、关闭、点击子句）
     * 无缓存：不保存 sentences/item 数据；依赖 Adapter/Holder 传参驱动 UI。
     */
    public void bindSentences(@Nullable List<SubSentence> sentences, int initialPlayModeIcon, boolean showChineseInitially) {
        /////////RecycleView初始化显示////////////
        ViewGroup.LayoutParams lp = subListView.getLayoutParams();
        // WRAP_CONTENT lets the list grow with its rows up to the cap from setMaxHeight; the
        // params are reassigned only when they differ, which avoids a needless layout request.
        if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
            subListView.setLayoutParams(lp);
        }
        // A new layout manager and adapter replace any from an earlier call.
        subListView.setLayoutManager(new LinearLayoutManager(getContext()));

        ///////RecycleView内部Adapter////////////////
        adapter = new LongSentenceSplitPlayAdapter(sentences);
        subListView.setAdapter(adapter);
        // Applies the last value from setShowDisplayCN, which is true by default.
        adapter.setShowChinese(isCN);

        // 子项点击：仅分发事件
        adapter.setListener(new LongSentenceSplitPlayAdapter.OnSentenceActionListener() {
            // Only the position reaches SplitListener; the item itself is not passed on.
            @Override public void onSentenceClick(SubSentence item, int position) {
                if (splitListener != null) splitListener.onSentenceClicked(position);
            }
            @Override public void onPlayStateChanged(SubSentence item, boolean isPlaying, int position) {
                // 不处理
            }
        });

        // 按钮事件
        originalButton.setOnClickListener(new DebouncedClickListener() {
            // setOnClickListener replaces the handler from an earlier bindSentences call, so
            // rebinding never stacks handlers on these debounced buttons.
            @Override public void onDebouncedClick(View v) {
                if (splitListener != null) splitListener.onOriginalClicked();
            }
        });
        playModeButton.setOnClickListener(new DebouncedClickListener() {
            @Override public void onDebouncedClick(View v) {
                if (splitListener != null) splitListener.onPlayModeClicked();
            }
        });
        playOrPauseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // 使用资源 ID 作为 key，避免魔法数
                Object tag = playOrPauseButton.getTag(playOrPauseTagKey);
                // A missing or non-Boolean tag makes the tap do nothing. The tag and UI flip
                // before the listener runs, so onPlayPauseToggled gets the new state: a tap while
                // pause is shown (tag TRUE) sends false.
                if (tag instanceof Boolean) {
                    Boolean currentPlaying = (Boolean) tag;

                    // 切换为相反状态
                    boolean nextPlaying = !currentPlaying;

                    // 立即更新 UI
                    setPlayOrPauseUI(nextPlaying);

                    // 通知监听者
                    if (splitListener != null) {
                        splitListener.onPlayPauseToggled(nextPlaying);
                    }
                }
            }
        });
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override public void onDebouncedClick(View v) {
                if (splitListener != null) splitListener.onCloseRequested();
            }
        });
    }

    /**
     * 更新 UI + 刷新播放状态
     **/
    public void updatePlayState(int position, boolean isPlaying, boolean sequential) {
        // 1) 更新适配器播放态
        if (adapter != null) adapter.setPlayingPosition(position, isPlaying);
        // 2) 更新播放/暂停按钮 UI
        setPlayOrPauseUI(isPlaying);
        // 3) 更新播放方式标签与图标
        if (playModeLabel != null) {
            // The owner's isPlaying overwrites whatever a local tap stored in the button tag, and
            // position also drives scrollToItem, which ignores out-of-range values.
            playModeLabel.setText(sequential ? "单句循环" : "顺序播放");
        }
        if (playModeIcon != null) {
            // sequential true selects the single-loop text and icon, and false selects the order
            // text and icon; onVisibilityChanged restores the false pair.
            playModeIcon.setImageResource(sequential ? R.drawable.icon_long_sentence_single_loop : R.drawable.icon_long_sentence_order);
        }
        // 4) 当子句切换的时候跟上
        scrollToItem(position);
    }

    /**
     * 播放子句后更新适配器中的播放进度
     */
    public void highlightSentence(@Nullable SubSentence s, int pos) {
        // Forwards pos as the adapter's play progress; a call before bindSentences does nothing.
        if (adapter != null) adapter.setPlayProgress(pos);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This also fires when an ancestor's visibility changes. Comparing changedView with this
        // limits the reset to this panel becoming INVISIBLE or GONE.
        if (changedView == this && visibility != VISIBLE) {
            // 面板隐藏时重置播放方式显示
            if (playModeLabel != null) playModeLabel.setText("顺序播放");
            if (playModeIcon != null) {
                playModeIcon.setImageResource(R.drawable.icon_long_sentence_order);
            }
        }
    }

    /**
     * @param containerHeight 容器高度(px)
     */
    public void setMaxHeight(int containerHeight) {
        // Keeps 100dp for the buttons with an 80dp floor. At density 2, a 800px container gives
        // max(160, 600) = 600px, and a 300px container gives max(160, 100) = 160px.
        int reserveForButtons = dpToPx(100);
        maxHeight = Math.max(dpToPx(80), containerHeight - reserveForButtons);
        subListView.setMaxHeight(maxHeight);
    }

    /** 同步 Show Chinese */
    public void setShowDisplayCN(boolean show) {
        // The flag is stored even without an adapter, so the next bindSentences applies it.
        isCN = show;
        if (adapter != null) {
            adapter.setShowChinese(isCN);
        }
    }
}
