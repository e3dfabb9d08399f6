/*
 * Confirm handler for the dictation settings sheet opened from the word list screen: it always
 * reports a successful result to the sheet's callback and then closes the dialog.
 */
package com.alvimex.book.ui;

import android.content.DialogInterface;

import com.alvimex.book.view.dialog.DictationSettingBottomSheetDialog;

class DictationSettingCallback implements DictationSettingBottomSheetDialog.ConfirmListener {
    final TBWordListActivity activity;

    DictationSettingCallback(TBWordListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(DialogInterface dialog, String value, DictationSettingBottomSheetDialog.ConfirmCallback callback) {
        callback.onResult(true);
        dialog.dismiss();
    }
}
