/*
 * Shrinks a picked page photo until its JPEG size is at most 1 MiB, sends the file to
 * BookRepository.scanBook, and shows the scanned page on a PageEditContract view. scanPageImage
 * runs compressImage on the io scheduler, then scanImage uploads the result, also on io. Each
 * outcome turns loading off and hides the loading view on the main thread. Subscriptions live in
 * one CompositeDisposable that onLoadFinish clears.
 */
package com.alvimex.book.ui.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvimex.book.data.BookRepository;
import com.alvimex.book.utils.common.NetworkUtils;
import com.alvimex.book.utils.common.NullChecks;
import com.alvimex.book.utils.TextbookSdk;

import book.contract.PageEditContract;

import schedulers.AppSchedulers;
import schedulers.SchedulerProvider;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**扫书
 *
 */
public class ScanBookPresenter implements PageEditContract.Presenter {

    /**
     * Lower bound, in pixels, for both sides during the stepped scaling, and the target length for
     * the longest side in the final step.
     */
    private static final int maxSideLength = 1200;
    /**
     * 1 * 1024 * 1024 = 1,048,576 bytes, the largest file or JPEG buffer accepted.
     */
    private static final long maxFileSize = 1 * 1024 * 1024;

    @NonNull
    private final BookRepository repository;

    @NonNull
    private final PageEditContract.View2 view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public ScanBookPresenter(@NonNull PageEditContract.View2 tasksView) {
        this.repository = BookRepository.getInstance(TextbookSdk.getAppContext());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = NullChecks.requireNonNullWithMessage(AppSchedulers.getInstance(), "schedulerProvider cannot be null");

        this.view = NullChecks.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        this.view.onDataLoaded(this);
    }

    private Uri compressImage(Uri rawPicUri) {
        // 检查文件是否存在
        File rawPicture = new File(rawPicUri.getPath());
        // The Uri path is treated as a local file path; a missing file yields null, which the
        // caller reports as a processing failure.
        if(!rawPicture.exists()){
            return null;
        }

        //判断文件大小
        long size = rawPicture.length();
        if (size <= maxFileSize) {
            // A file already within the limit is returned as is, with no temporary copy.
            return rawPicUri;
        }


        // 解析图片为Bitmap，使用RGB_565节省内存
        Bitmap originalBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            originalBitmap = BitmapFactory.decodeFile(rawPicture.getPath(), options);
            if (originalBitmap == null) {
                return null;
            }

            // 阶梯式质量压缩：从92%逐步降到83%，每次降3%
            int minQuality = 83;
            // Tries qualities 92, 89, 86 and 83, four full-size encodes, and returns the first
            // result at or under 1,048,576 bytes.
            for (int quality = 92; quality >= minQuality; quality -= 3) {
                Uri fileUri = compressBitmapToUri(originalBitmap, quality); // 调用封装的压缩逻辑
                if (fileUri != null) {
                    return fileUri;
                }
            }

            // 质量已到下限仍不达标，按比例缩小尺寸，宽高均不得低于1200px
            int originWidth = originalBitmap.getWidth();
            int originHeight = originalBitmap.getHeight();
            // 缩放比例：从0.9逐步降到0.5，每次0.1
            for (int step = 9; step >= 5; step--) {
                // For a 4000x3000 photo this tries 3600x2700 down to 2000x1500; for 2000x1500 it
                // tries 1800x1350 and 1600x1200, then 0.7 gives 1400x1050 and the loop stops.
                float scale = step / 10f;
                int newWidth = Math.round(originWidth * scale);
                int newHeight = Math.round(originHeight * scale);

                // 确保缩放后宽高均不低于1200px
                if (newWidth < maxSideLength || newHeight < maxSideLength) {
                    // Later steps are only smaller, so stopping at the first side under 1200 skips
                    // every remaining scale.
                    break;
                }

                // 按比例缩小图片
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                        originalBitmap, newWidth, newHeight, true);
                Uri fileUri;
                try {
                    fileUri = compressBitmapToUri(scaledBitmap, 85);
                } finally {
                    // The scaled copy is recycled once its JPEG bytes exist, whether or not they
                    // fit.
                    scaledBitmap.recycle(); // 释放临时缩放Bitmap
                }
                if (fileUri != null) {
                    return fileUri;
                }
            }

            // 仍不达标，将最长边缩小到1200px，再以70%质量压缩
            float lastScale = (float) maxSideLength / Math.max(originWidth, originHeight);
            // lastScale is 1200 over the longer side: 4000x3000 gives 0.3, so a 1200x900 bitmap is
            // encoded at quality 70.
            int lastWidth = Math.round(originWidth * lastScale);
            int lastHeight = Math.round(originHeight * lastScale);

            Bitmap lastScaledBitmap = Bitmap.createScaledBitmap(
                    originalBitmap, lastWidth, lastHeight, true);
            Uri targetFileUri;
            try {
                targetFileUri = compressBitmapToUri(lastScaledBitmap, 70);
            } finally {
                lastScaledBitmap.recycle(); // 释放临时缩放Bitmap
            }
            if (targetFileUri != null) {
                return targetFileUri;
            }

            // 所有方案均失败，返回null
            return null;

        } catch (Exception e) {
            // Any exception from a bitmap or file call makes the method return null; the finally
            // block still recycles the decoded bitmap.
            e.printStackTrace();
            return null;
        } finally {
            // 最终释放原图Bitmap资源
            if (originalBitmap != null) {
                originalBitmap.recycle();
            }
        }
    }

    /**
     * 封装：将Bitmap按指定质量压缩并保存到本地，按需转换为Uri
     * @param bitmap 待压缩的Bitmap
     * @param quality 压缩质量，取值0-100
     * @return 符合大小要求时返回Uri，否则返回null
     */
    @Nullable
    private Uri compressBitmapToUri(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 按指定质量压缩Bitmap
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // byteArray.length is the exact size the JPEG file will have, because writeTempFile writes
        // these bytes unchanged.
        byte[] byteArray = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception ignored) {
            // 忽略关闭流异常
        }

        // 仅当压缩后大小符合要求时，才执行磁盘IO并返回Uri
        if (byteArray.length <= maxFileSize) {
            // A null from writeTempFile also counts as a miss, so the caller moves on to the next
            // quality or scale.
            return writeTempFile(byteArray);
        }
        return null;
    }

    /**
     * Writes the data to a new, uniquely named file in the cache directory and returns null on any
     * failure. These files are deleted once the scan finishes.
     */
    private Uri writeTempFile(byte[] data) {
        // createTempFile inserts a generated part between prefix and suffix, so each call gets a
        // new file.
        FileOutputStream fos = null;
        try {
            // 1. 创建临时文件，放在应用缓存目录
            File tempFile = File.createTempFile(
                    "upload_compressed_",
                    ".jpg",
                    TextbookSdk.getAppContext().getCacheDir()
            );

            // 2. 将压缩数据写入文件
            fos = new FileOutputStream(tempFile);
            fos.write(data);
            fos.flush();

            // 3. 直接返回文件Uri，无需重新解码，避免中间Bitmap
            return Uri.fromFile(tempFile);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                    // 忽略关闭流异常
                }
            }
        }
    }
    private void deleteTempFile(File file) {
        // Deletes only files whose name starts with the temp prefix and whose parent equals the
        // cache directory, so an original picture returned unchanged by compressImage is left in
        // place.
        File parent = file.getParentFile();
        if (file.getName().startsWith("upload_compressed_") && parent != null
                && parent.equals(TextbookSdk.getAppContext().getCacheDir())) {
            file.delete();
        }
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {
        if (disposables != null) {
            // clear cancels compression and upload but keeps the container open for later scans.
            disposables.clear();
        }
    }

    @Override
    public void scanPageImage(String book,  Uri picture) {
        if (picture == null) {
            // A null picture returns before any loading state is set, so the view gets no callback
            // at all.
            return;
        }
        view.showLoading();
        // Both loading signals are undone with setLoading(false) and hideLoading in each callback
        // below and in scanImage.
        view.setLoading(true);
        // fromCallable defers compressImage until subscription, so decoding and encoding run on
        // the io scheduler.
        Single<Uri> compressionSingle = Single.fromCallable(() -> compressImage(picture));
        disposables.add(
                compressionSingle.subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.mainThread())
                        .subscribe(
                                compressedPic -> {
                                    if (compressedPic != null) {
                                        // scanImage is called on the main thread and leaves
                                        // loading on until the upload finishes.
                                        scanImage(book, compressedPic);
                                    } else {
                                        view.setLoading(false);
                                        view.hideLoading();
                                        view.showMessage("图片处理失败");
                                    }
                                },
                                throwable -> {
                                    view.setLoading(false);
                                    view.hideLoading();
                                    view.showMessage("图片处理失败");
                                }));
    }

    private void scanImage(String book, Uri imageFile) {
        File file = new File(imageFile.getPath());
        if (!file.exists()) {
            view.setLoading(false);
            view.hideLoading();
            view.showMessage("图片文件不存在");
            return;
        }

        disposables.add(repository.scanBook(book, file)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        scan -> {
                            view.setLoading(false);
                            view.hideLoading();
                            // The file is removed after the response in both callbacks, but only
                            // when it is a temporary copy.
                            deleteTempFile(file);
                            if (scan != null) {
                                view.showPage(scan);
                            } else {
                                view.showError("扫描结果为空");
                            }                        },
                        throwable -> {
                            view.setLoading(false);
                            view.hideLoading();
                            deleteTempFile(file);
                            try {
                                // A throwing network check is caught so that its own message is
                                // shown instead.
                                if (NetworkUtils.isNetworkAvailable(TextbookSdk.getAppContext())) {
                                    view.showError(throwable.getMessage());
                                } else {
                                    view.showError("网络不可用");
                                }
                            } catch (Exception exception) {
                                view.showError(exception.getMessage());
                            }
                        }));
    }
}
