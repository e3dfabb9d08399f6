/*
 * Runs the pre-dictation countdown for TBWordDictateActivity. Each tick writes the whole seconds
 * left and turns the setting view into a skip control. Finishing and skipping both hand control to
 * startDictating.
 */
package com.alvimex.book.ui;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.View;

class DictateCountDownTimer extends CountDownTimer {

    final TBWordDictateActivity activity;

    DictateCountDownTimer(TBWordDictateActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.startDictating();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 5400 ms left shows 5.
        long secondsLeft = millisUntilFinished / 1000L;
        activity.countDownView.setText(String.valueOf(secondsLeft));
        activity.settingView.setVisibility(View.VISIBLE);
        // Skip cancels the timer first so that onFinish cannot call startDictating a second time.
        activity.settingView.setOnClickListener(view -> {
            if (activity.countDownTimer != null) {
                activity.countDownTimer.cancel();
            }
            activity.startDictating();
        });
    }
}
