/*
 * Confirm handler for the mobile-network warning dialog. On tap it passes the download button,
 * progress bar and progress text it was built with, plus the book held by the originating
 * DownloadClickListener, to the fragment's startDownload.
 */
package com.calneria.nordarix.ui.fragment;

import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

class ContinueDownloadClickListener implements DialogInterface.OnClickListener {
    final DownloadClickListener downloadClick;
    final TextView view;
    final ProgressBar bar;
    final TextView text;

    ContinueDownloadClickListener(DownloadClickListener downloadClick, TextView view, ProgressBar bar, TextView text) {
        this.downloadClick = downloadClick;
        this.view = view;
        this.bar = bar;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        downloadClick.fragment.startDownload(view, bar, text, downloadClick.book);
    }
}
