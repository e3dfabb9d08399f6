/*
 * Runs on AppExecutor after a page image finishes downloading. It compresses the downloaded file
 * into the thumbnail cache file for the activity's bookId, the page index and the image name.
 */
package com.alvimex.book.ui;

import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.Logger;

import java.io.File;

class SaveImageRunnable implements Runnable {
    final BookPageImageDownloadListener outer;
    @Override
    public void run() {
        Logger.error("CHAI", "downloadPageImage----->2222---->" + Thread.currentThread().getName());
        File file = outer.file;
        AppFileUtils.compressImageFile(file, AppFileUtils.getThumbnailCacheFile(outer.outer.bookId, outer.pageIndex, outer.imageName));
    }

    SaveImageRunnable(final BookPageImageDownloadListener outer) {
        this.outer = outer;
    }
}
