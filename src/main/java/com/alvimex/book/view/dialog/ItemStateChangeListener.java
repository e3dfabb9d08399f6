/*
 * Tints a sentence row translucent dark while it is dragged, and when the drag ends with a holder
 * supplied, clears the tint and has the shared controller renumber and report the sentence order.
 */
package com.alvimex.book.view.dialog;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

class ItemStateChangeListener implements OnItemStateChangedListener {

    final SentenceListBottomSheetDialog.SentenceListController controller;

    ItemStateChangeListener(SentenceListBottomSheetDialog.SentenceListController controller) {
        this.controller = controller;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int state) {
        if (state == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            // 拖拽时的视觉反馈
            viewHolder.itemView.setBackgroundColor(0x33000000); // 半透明黑色
        } else if (state == ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
            // 拖拽结束后
            viewHolder.itemView.setBackgroundResource(0);

            // Posted so the save and its full rebind run after this callback returns rather than
            // inside the touch helper's drop handling.
            controller.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    controller.saveSentenceOrder();
                }
            });
        }
    }

}
