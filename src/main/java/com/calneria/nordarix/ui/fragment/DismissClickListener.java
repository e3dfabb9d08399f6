/*
 * Cancel handler for the mobile-network warning. It closes the warning itself, then the fragment's
 * download dialog, so the user returns to the lesson list and no download starts.
 */
package com.calneria.nordarix.ui.fragment;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final DownloadClickListener downloadClick;

    DismissClickListener(DownloadClickListener downloadClick) {
        this.downloadClick = downloadClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        downloadClick.fragment.downloadDialog.dismiss();
    }
}
