/*
 * Handles confirmation from the dictation settings sheet. Once dictation has finished, it accepts
 * the change at once and closes the sheet. Otherwise it asks the user first, because applying a
 * mode restarts dictation from the first word. Confirming rebuilds the word order, drops pending
 * replay and page-advance messages, zeroes the elapsed time and play counter, pauses audio and
 * rebuilds the pager.
 */
package com.alvimex.book.ui;

import android.content.DialogInterface;

import com.alvimex.book.view.dialog.DictationSettingBottomSheetDialog;
import com.alvimex.book.view.dialog.TwoButtonDialog;

import java.util.ArrayList;
import java.util.Collections;

class DictationModeChangeListener implements DictationSettingBottomSheetDialog.ConfirmListener {

    final TBWordDictateActivity activity;

    DictationModeChangeListener(TBWordDictateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, String mode,
                          DictationSettingBottomSheetDialog.ConfirmCallback callback) {
        // After the last word's repeats end or exit is confirmed, there is nothing to restart, so
        // the change is reported as accepted with true and no prompt is shown.
        if (activity.finished) {
            if (callback != null) {
                callback.onResult(true);
            }
            dialog.dismiss();
            return;
        }
        new TwoButtonDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("模式调整后将从头开始，确认调整吗？")
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Cancelling reports false and leaves the list, pager and player
                        // untouched.
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                })
                .setConfirmButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (callback != null) {
                            callback.onResult(true);
                        }
                        // Any mode other than "order" shuffles the current list in place. "order"
                        // restores a fresh copy of originalWords, so later shuffles never reorder
                        // the saved list.
                        if (mode.equals("order")) {
                            activity.words = new ArrayList<>(activity.originalWords);
                        } else {
                            Collections.shuffle(activity.words);
                        }
                        // Clearing these messages keeps a replay or page turn scheduled for the
                        // old list from firing against the rebuilt pager.
                        activity.handler.removeMessages(TBWordDictateActivity.MSG_REPLAY);
                        activity.handler.removeMessages(TBWordDictateActivity.MSG_NEXT_PAGE);
                        activity.elapsedSeconds = 0;
                        activity.playedCount = 0;
                        activity.player.pausePlayback();
                        activity.setupPager(activity.words);
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }
}
