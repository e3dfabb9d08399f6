package com.alvimex.book.ui;

import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.Logger;

import java.io.File;

/**
 * Runs on AppExecutor after a page image download completes. It writes a compressed copy of the
 * downloaded file into the thumbnail cache for that book, page index and image name.
 */
class TBBookDetailsActivity$PageImageDownloadListener$SaveImageRunnable implements Runnable {
    final TBBookDetailsActivity$PageImageDownloadListener outer;
    @Override
    public void run() {
        Logger.error("CHAI", "downloadPageImage----->2222---->" + Thread.currentThread().getName());
        File file = outer.file;
        AppFileUtils.compressImageFile(file, AppFileUtils.getThumbnailCacheFile(outer.outer.bookId, outer.pageIndex, outer.imageName));
    }

    TBBookDetailsActivity$PageImageDownloadListener$SaveImageRunnable(final TBBookDetailsActivity$PageImageDownloadListener outer) {
        this.outer = outer;
    }
}
