/*
 * Lets the user pick or photograph an image, crop it, have it compressed through the export
 * presenter, preview it, and then save it as a new page of a lesson in a locally made book. The
 * book, unit and lesson ids come from the launching intent or from saved state, and
 * onSaveInstanceState writes them back. A picked or captured image goes to startCrop, and the crop
 * result is handed to the presenter. The presenter's showFile callback decodes the compressed file
 * and stores the bitmap that savePage needs, and savePage numbers the page, writes the page list
 * to the database and then writes the image file.
 */
package com.alvimex.book.ui.makebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alvimex.book.base.SelectPictureBaseActivity;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.Page;
import com.alvimex.book.data.database.MakeBookDBHelper;
import com.alvimex.book.ui.presenter.ImageCompressPresenter;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.BitmapUtils;
import com.calneria.nordarix.util.FileSizeUtils;
import com.alvimex.book.utils.common.FileUtils;
import com.alvimex.book.utils.common.Logger;
import com.alvimex.book.utils.common.ToastHelper;

import book.contract.FileExportContract;
import com.alvimex.book.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * 功能描述：添加书本页面
 */
public class AddPageActivity extends SelectPictureBaseActivity implements FileExportContract.View2 {
    /**
     * The same key names the extra in the launch intent and the entry in the saved Bundle, so
     * readArguments can read either source with it.
     */
    public static final String INTENT_PARAM_BOOK_ID = "com.zhuiling.epb.intent_param_book_id";// 书本ID

    public static final String INTENT_PARAM_UNIT_ID = "com.zhuiling.epb.intent_param_unit_id";// 单元ID

    public static final String INTENT_PARAM_LESSON_ID = "com.zhuiling.epb.intent_param_lesson_id";// 课文ID

    private FileExportContract.Presenter presenter;

    private ImageView pageImageView;

    private TextView pageInfoView;

    private TextView cancelButton;

    private TextView confirmButton;

    private String bookId;

    private String unitId;

    private String lessonId;

    /**
     * Set only by showPageImage after a compressed image has been decoded; savePage refuses to
     * save while it is null and takes the page width and height from it.
     */
    private Bitmap pageBitmap;

    /**
     * 计算新页面的页码：若当前课文有page，则基于该lesson最后一页递增，若无，则基于前面lesson的page递增；
     * 页码不小于新页码的page依次后移
     */
    private int computeNewPageNo(List<Lesson> mLessonList, List<Page> mPageList, String mBookId, String mLessonId) {
        // Returns 0 when there are no lessons or no pages, so the first page of an empty book gets
        // number 0 and nothing is shifted.
        int pageNo = 0;
        if (mLessonList == null || mLessonList.isEmpty() || mPageList == null || mPageList.isEmpty()) {
            return pageNo;
        }
        // Groups pages under their lessons by matching both book and lesson ids, appending in
        // mPageList order, so each lesson's last appended page is the one whose number is taken as
        // that lesson's end below.
        for (Lesson mLesson : mLessonList) {
            for (Page mPage : mPageList) {
                if (mPage.getBookId().equals(mLesson.getBookId()) && mPage.getLessonId().equals(mLesson.getLessonId())) {
                    if (mLesson.getPages() == null) {
                        List<Page> pages = new ArrayList<>();
                        pages.add(mPage);
                        mLesson.setPages(pages);
                    } else {
                        mLesson.getPages().add(mPage);
                    }
                }
            }
        }

        // 找不到当前课文时按第一个课文处理
        int lessonIndex = 0;
        // If the target lesson is not found, lessonIndex stays 0. Example: lessons A, B, C with
        // target B gives index 1.
        for (int i = 0; i < mLessonList.size(); i++) {
            if (mBookId.equals(mLessonList.get(i).getBookId()) && mLessonId.equals(mLessonList.get(i).getLessonId())) {
                lessonIndex = i;
                break;
            }
        }

        // Continuing the example: if B holds pages numbered 3 and 4 the new number is 5; if B has
        // none and A's last page is 2 it is 3; if no earlier lesson has pages it stays 0.
        List<Page> lessonPages = mLessonList.get(lessonIndex).getPages();
        if (lessonPages == null || lessonPages.isEmpty()) {
            for (int j = lessonIndex - 1; j >= 0; j--) {
                List<Page> earlierPages = mLessonList.get(j).getPages();
                if (earlierPages == null || earlierPages.isEmpty()) {
                    continue;
                }
                pageNo = earlierPages.get(earlierPages.size() - 1).getPageNo() + 1;
                break;
            }
        } else {
            pageNo = lessonPages.get(lessonPages.size() - 1).getPageNo() + 1;
        }

        // Every page numbered at or above the new number moves up by one; with pages 0 to 6 and a
        // new number 5, pages 5 and 6 become 6 and 7. This changes the Page objects in mPageList
        // itself, and savePage writes them back.
        for (Page mPage : mPageList) {
            if (mPage.getPageNo() >= pageNo) {
                mPage.setPageNo(mPage.getPageNo() + 1);
            }
        }

        return pageNo;
    }

    /**
     * unitId is carried and saved along with the other ids, but savePage does not use it.
     */
    public static Intent createIntent(Context context, String bookId, String unitId, String lessonId) {
        Intent intent = new Intent(context, AddPageActivity.class);
        intent.putExtra(INTENT_PARAM_BOOK_ID, bookId);
        intent.putExtra(INTENT_PARAM_UNIT_ID, unitId);
        intent.putExtra(INTENT_PARAM_LESSON_ID, lessonId);
        return intent;
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void setPresenter(FileExportContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setLoading(boolean loading) {
        showLoading(loading);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.textbook_activity_add_page;
    }

    private void initViews() {
        // Tapping the card calls showPermissionDialog with the tag makeBook. Confirm runs
        // savePage, and cancel finishes without setting a result.
        findViewById(R.id.cardView)
                .setOnClickListener(v -> showPermissionDialog("makeBook"));

        pageImageView = findViewById(R.id.iv_page_image);

        pageInfoView = findViewById(R.id.tv_page_info);

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(v -> finish());

        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(v -> savePage());
    }

    private void readArguments(Bundle savedInstanceState) {
        // Intent extras are read only on a fresh start. After recreation the ids come from the
        // Bundle written by onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            bookId = getIntent().getStringExtra(INTENT_PARAM_BOOK_ID);
            unitId = getIntent().getStringExtra(INTENT_PARAM_UNIT_ID);
            lessonId = getIntent().getStringExtra(INTENT_PARAM_LESSON_ID);
        } else {
            bookId = savedInstanceState.getString(INTENT_PARAM_BOOK_ID);
            unitId = savedInstanceState.getString(INTENT_PARAM_UNIT_ID);
            lessonId = savedInstanceState.getString(INTENT_PARAM_LESSON_ID);
        }
    }

    private void savePage() {
        if (pageBitmap == null) {
            new ToastHelper().makeToast("请添加图片！").show();
            return;
        }

        // A missing book or lesson id ends the save silently, with no toast and no result.
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(lessonId)) {
            return;
        }

        // The page list is loaded first so computeNewPageNo renumbers these same objects before
        // they are written back together with the new page.
        List<Page> mPageList = MakeBookDBHelper.getInstance(this).queryMakeBookPage(bookId);
        int newPageNo = computeNewPageNo(MakeBookDBHelper.getInstance(this).queryMakeBookLesson(bookId), mPageList, bookId, lessonId);
        Page newPage = new Page();
        newPage.setBookId(bookId);
        newPage.setLessonId(lessonId);
        newPage.setPageId(BookFiles.appendRandomSuffix(bookId));
        newPage.setPageNo(newPageNo);
        newPage.setWidth(pageBitmap.getWidth());
        newPage.setHeight(pageBitmap.getHeight());
        // The creation time is formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String date = dateFormat.format(new Date());
        newPage.setCreateAt(date);
        // Inserted at index newPageNo; List.add throws IndexOutOfBoundsException if that index is
        // larger than the list size.
        mPageList.add(newPageNo, newPage);
        // The whole list, with shifted numbers and the new page, goes to insertMakeBookPage, and
        // only a positive result leads to writing the image.
        int result = MakeBookDBHelper.getInstance(this).insertMakeBookPage(mPageList);
        Logger.error("CHAI", "insertMakeBookPage-->" + newPageNo + " | " + result);
        if (result > 0) {// 保存图片
            // The image path is built from the book id and the new page id. The JPEG is written
            // after the rows are stored, and decryptFile is then applied to the same file.
            File file = BookFiles.getMakeBookPageImageFile(bookId, newPage.getPageId());
            BitmapUtils.saveBitmapAsJpeg(pageBitmap, file.getAbsolutePath());
            AppFileUtils.decryptFile(file);
        }
        // RESULT_OK is set whatever insertMakeBookPage returned.
        setResult(RESULT_OK);
        finish();
    }

    @SuppressLint("SetTextI18n")
    private void showPageImage(Bitmap bitmap, String fileSizeText) {
        pageBitmap = bitmap;
        pageImageView.setImageBitmap(pageBitmap);
        // The text shows the formatted file size and the pixel dimensions, with hair spaces around
        // the multiplication sign.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        pageInfoView.setTextColor(Color.parseColor("#8c8c8c"));
        pageInfoView.setText("大小：" + fileSizeText + "\n尺寸：" + width + "\u200A×\u200A" + height);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Requests 1 (gallery) and 2 (camera) both lead to
        // startCrop, and only the REQUEST_CROP result reaches the presenter.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:// 选择图片
                    // A successful gallery result must carry an Intent, or requireNonNull throws
                    // NullPointerException.
                    Objects.requireNonNull(data);
                    Uri uri = data.getData();
                    if (uri != null) {
                        startCrop(uri, null, null);
                    }
                    break;
                case 2:// 拍照
                    // The camera output is feedback.jpg in the app's external pictures directory;
                    // a missing or empty file means no photo, so nothing is cropped.
                    File photosDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    File photoFile = new File(photosDir, "feedback.jpg");
                    if (!photoFile.exists() || photoFile.length() <= 0) break;
                    Uri photoUri = null;
                    // From Android N on, file URIs may not be passed to other apps, so a
                    // FileProvider content URI under the package's .fileprovider authority is
                    // used; older versions use a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", photoFile);
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }
                    if (photoUri != null) {
                        startCrop(photoUri, null, null);
                    }
                    break;
                case REQUEST_CROP:// 裁剪
                    File cropImageFile = getCropFile();
                    // Crop output that is missing, empty or a directory is dropped. Otherwise
                    // compression runs and its outcome comes back through showFile.
                    if (!cropImageFile.exists() || cropImageFile.isDirectory() || cropImageFile.length() <= 0)
                        break;

                    if (presenter != null) {
                        presenter.compressImage(null, cropImageFile);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);
        initViews();
        // The instance is not kept here, and presenter is only set through
        // setPresenter. Until then crop results are dropped.
        new ImageCompressPresenter(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(INTENT_PARAM_BOOK_ID, bookId);
        outState.putString(INTENT_PARAM_UNIT_ID, unitId);
        outState.putString(INTENT_PARAM_LESSON_ID, lessonId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showFile(File file, String message) {
        // A null file shows the presenter's message, or a default failure text when that is empty.
        if (file == null) {
            new ToastHelper().makeToast(TextUtils.isEmpty(message) ? "获取图片失败" : message).show();
            return;
        }

        Bitmap bitmap = FileUtils.decodeBitmap(file);
        // A file that fails to decode is ignored without a message, and any earlier preview and
        // pageBitmap stay in place.
        if (bitmap != null) {
            showPageImage(bitmap, FileSizeUtils.formatFileSize(FileSizeUtils.getFileSize(file)));
        }
    }

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "添加书本页面";
    }

    @Override
    public void onDataChanged(boolean isChanged) {

    }

    @Override
    public void onRefreshState(boolean isRefresh) {

    }
}
