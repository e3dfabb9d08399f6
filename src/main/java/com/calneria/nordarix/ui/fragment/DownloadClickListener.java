/*
 * Confirm handler for the book download dialog; it decides whether a download may start and how.
 * Without a network it only shows a toast. On a mobile network it first asks through a two-button
 * dialog, whose handlers either start the download or close both dialogs. On any other connection
 * it calls startDownload at once.
 */
package com.calneria.nordarix.ui.fragment;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.widget.dialog.DownloadDataDialog;

class DownloadClickListener implements DownloadDataDialog.OnDownloadDataConfirmListener {

    final SelectAudioFragment fragment;
    final Book book;

    DownloadClickListener(SelectAudioFragment fragment, Book book) {
        this.fragment = fragment;
        this.book = book;
    }

    @Override
    public void onConfirm(Dialog dialog, TextView v, ProgressBar downloadView, TextView progressText) {
        if (!NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
            fragment.showShortToast(SPUtils.getApp().getString(R.string.network_not_available));
            return;
        }

        if (NetworkUtils.isMobileNetwork(SPUtils.getApp())) {
            // The continue handler keeps v, downloadView and progressText, so the views of the
            // original download dialog still get the progress once the user agrees.
            new TwoButtonDialog.Builder(fragment.getActivity())
                    .setTitle("提示")
                    .setMessage(SPUtils.getApp().getString(R.string.download_net_tips))
                    .setConfirmButton("继续下载", new ContinueDownloadClickListener(this, v,
                            downloadView, progressText))
                    .setCancelButton("稍后下载", new DismissClickListener(this)).build()
                    .show();
        } else {
            fragment.startDownload(v, downloadView, progressText, book);
        }
    }
}
