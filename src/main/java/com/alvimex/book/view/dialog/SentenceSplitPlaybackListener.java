/*
 * Forwards SentencePlayer callbacks to a SentenceSplitDialog. Index changes move the row highlight
 * and finishing resets the pause button, both posted to the main looper. Progress is handed to
 * SentenceProgressHelper.
 */
package com.alvimex.book.view.dialog;

import android.os.Handler;
import android.os.Looper;

import com.alvimex.book.player.SentencePlayer;
import com.alvimex.book.player.SentenceProgressHelper;

class SentenceSplitPlaybackListener implements SentencePlayer.SentenceListener {
    final SentenceSplitDialog dialog;

    SentenceSplitPlaybackListener(SentenceSplitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onIndexChanged(final int index) {
        new Handler(Looper.getMainLooper()).post(() -> dialog.highlightItem(index));
    }

    @Override
    public void onProgress(int index, int max) {
        SentenceProgressHelper.notifyProgress(this, index, max);
    }

    @Override
    public void onFinished() {
        new Handler(Looper.getMainLooper()).post(() -> dialog.updatePauseView(false));
    }
}
