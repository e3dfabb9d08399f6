/*
 * Shows a horizontal strip of up to three overlapping round icons from a list of image URLs, and
 * rotates the strip by one icon every 3000 ms on a main-thread timer. setIconData copies the list,
 * fills the three-item window and restarts the timer. Each tick drops the front icon and appends
 * the icon three places after it in the full list, wrapping at the end. Every change is made both
 * to visibleIcons and to the adapter's own list so the two stay in step. pause, resume and release
 * stop or restart the timer; once release has run, the timer cannot be started again.
 */
package com.alvimex.book.view.autoscrollicon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvimex.book.utils.common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import com.alvimex.book.R;

public class AutoScrollIconView extends LinearLayout {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private IconAdapter adapter;
    /**
     * Private copy of the full URL list. It is null until setIconData is called and again after
     * release, and rotation happens only while it holds more than three entries.
     */
    private List<String> iconData;
    private Handler handler;
    private Runnable scrollRunnable;

    /**
     * Delay in milliseconds between two rotation steps; it is also the first delay after
     * startAutoScroll.
     */
    private final long interval = 3000;
    private static final long SCROLL_DURATION = 300;

    // 内部维护的可见列表
    private final List<String> visibleIcons = new ArrayList<>();

    public AutoScrollIconView(Context context) {
        this(context, null);
    }

    public AutoScrollIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The layout and the timer task are built once, but the task is
     * posted only after data with more than three icons arrives.
     */
    public AutoScrollIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initScrollTask();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(
                R.layout.textbook_layout_auto_scroll_icon, this, true);

        recyclerView = findViewById(R.id.rv_icons);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new IconAdapter();
        recyclerView.setAdapter(adapter);

        // 禁用整个 RecyclerView 的滑动特性
        recyclerView.setHorizontalScrollBarEnabled(false);
        // Consuming every touch event stops the user from dragging the list, so only the timer
        // moves it.
        recyclerView.setOnTouchListener((v, event) -> true);
    }

    private void initScrollTask() {
        // Bound to the main looper so each tick can change the adapter and views directly.
        handler = new Handler(Looper.getMainLooper());
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // With three or fewer icons nothing rotates, but the task posts itself again and
                // keeps ticking at the same interval.
                if (iconData == null || iconData.size() <= 3) {
                    handler.postDelayed(this, interval);
                    return;
                }

                // 删除第一个元素
                String removedItem = visibleIcons.remove(0);
                adapter.removeItem(0);

                // The next icon is the one three places after the dropped icon, wrapping at the
                // end. With URLs A..E and the window [A,B,C], dropping A (index 0) picks index 3,
                // D, giving [B,C,D]; two ticks later, dropping C (index 2) picks (2+3)%5 = 0, A,
                // giving [D,E,A].
                int removedIndex = iconData.indexOf(removedItem);
                int nextIndex = (removedIndex + 3) % iconData.size();
                String nextItem = iconData.get(nextIndex);

                visibleIcons.add(nextItem);
                adapter.addItem(nextItem);

                // 重新绑定已有元素以更新左边距
                adapter.notifyRangeChanged(0, visibleIcons.size() - 1);
                handler.postDelayed(this, interval);
            }
        };
    }

    public void startAutoScroll() {
        // Posts only when there is something to rotate. A caller that may already have a tick
        // pending must call stopAutoScroll first, as setIconData does, or two chains of ticks
        // would run per interval.
        if (handler != null && scrollRunnable != null && iconData != null && iconData.size() > 3) {
            handler.postDelayed(scrollRunnable, interval);
        }
    }

    public void stopAutoScroll() {
        if (handler != null && scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
        }
    }

    public void pause() {
        stopAutoScroll();
    }

    public void resume() {
        startAutoScroll();
    }

    /**
     * removeCallbacksAndMessages(null) also clears anything else still queued on this handler.
     * Once the handler is null, startAutoScroll and resume do nothing.
     */
    public void release() {
        stopAutoScroll();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        iconData = null;
        visibleIcons.clear();
    }

    /**
     * The argument must be non-null. It is copied, so later changes by the caller do not reach the
     * strip, and a list of three or fewer icons is shown in full without rotating.
     */
    public void setIconData(List<String> iconData) {
        this.iconData = new ArrayList<>(iconData);
        visibleIcons.clear();
        if (iconData.size() >= 3) {
            visibleIcons.addAll(this.iconData.subList(0, 3));
        } else {
            visibleIcons.addAll(this.iconData);
        }
        // The adapter gets its own copy because each tick removes and appends on visibleIcons and
        // on the adapter separately.
        adapter.setItems(new ArrayList<>(visibleIcons));
        // Stopping first removes any pending tick, so the restart leaves exactly one tick
        // scheduled.
        stopAutoScroll();
        startAutoScroll();
    }

    /**
     * Holds its own copy of the visible items. Each change is paired with the matching per-item
     * notify call, so RecyclerView updates only the affected rows.
     */
    private static class IconAdapter extends RecyclerView.Adapter<IconViewHolder> {
        private List<String> items = new ArrayList<>();

        @NonNull
        @Override
        public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.textbook_item_icon, parent, false);
            return new IconViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
            LinearLayout layout = holder.itemView.findViewById(R.id.ll_root);
            // The cast assumes ll_root is the item root given to the RecyclerView, whose layout
            // params are RecyclerView.LayoutParams; any other view here would throw
            // ClassCastException.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) layout.getLayoutParams();
            if (position > 0) {  // 第一个以外的图标左边距为负值
                // The margin depends on the row's position, which is why the view rebinds rows
                // after each shift.
                layoutParams.leftMargin = -ScreenUtils.dpToPx(6.0F);
            } else {
                layoutParams.leftMargin = 0;
            }
            layout.setLayoutParams(layoutParams);
            holder.loadIcon(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void addItem(String item) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }

        public void removeItem(int position) {
            // A position out of range, including any position on an empty list, is ignored and
            // triggers no notify call.
            if (position >= 0 && position < items.size()) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }

        /**
         * The second argument is an item count, not an end position.
         */
        public void notifyRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

    }

    private static class IconViewHolder extends RecyclerView.ViewHolder {
        private final CircleRingImageView iconView;

        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
        }

        /**
         * circleCrop makes the bitmap round before CircleRingImageView clips it and draws its
         * ring.
         */
        public void loadIcon(String url) {
            Glide.with(iconView.getContext())
                    .load(url)
                    .circleCrop()
                    .into(iconView);
        }
    }
}
