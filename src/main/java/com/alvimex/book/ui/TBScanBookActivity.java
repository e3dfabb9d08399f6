package com.alvimex.book.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alvimex.book.bean.Page;
import com.alvimex.book.ui.presenter.ScanBookPresenter;
import com.alvimex.book.utils.BookFiles;
import com.alvimex.book.view.ScanCursorView;
import com.calneria.nordarix.base.SelectPictureBaseActivity;

import book.contract.PageEditContract;
import holders.BookListRefreshEvent2;
import com.alvimex.book.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫描书本：拍照或选取一页图片，裁剪后上传识别；识别出的页面交给识别结果页编辑，
 * 本页以 RESULT_OK 结束，调用方据此刷新。
 */
public class TBScanBookActivity extends SelectPictureBaseActivity implements PageEditContract.View2 {

    public static final String EXTRA_BOOK_ID = "make_book_id";

    private static final int REQUEST_SCAN_CROP = 3;

    private PageEditContract.Presenter presenter;
    private ImageView pageImage;
    private ScanCursorView scanCursor;
    private String bookId;

    /**
     * 新建扫描书本：书本编号由本页生成。
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, TBScanBookActivity.class);
    }

    public static Intent createIntentWithBookId(Context context, String bookId) {
        return createIntent(context).putExtra(EXTRA_BOOK_ID, bookId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        if (TextUtils.isEmpty(bookId)) {
            bookId = savedInstanceState != null ? savedInstanceState.getString(EXTRA_BOOK_ID) : BookFiles.generateUniqueId();
        }
        pageImage = findViewById(R.id.iv_scan_image);
        scanCursor = findViewById(R.id.scanCursorView);
        findViewById(R.id.tv_scan_select).setOnClickListener(v -> showPermissionDialog("scanBook"));
        new ScanBookPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE && data != null && data.getData() != null) {
            startActivityForResult(TBScanBookCropActivity.createIntent(this, data.getData()), REQUEST_SCAN_CROP);
        } else if (requestCode == REQUEST_CAMERA) {
            File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "feedback.jpg");
            if (photo.length() > 0) {
                startActivityForResult(TBScanBookCropActivity.createIntent(this, Uri.fromFile(photo)), REQUEST_SCAN_CROP);
            }
        } else if (requestCode == REQUEST_SCAN_CROP && data != null) {
            Uri cropped = data.getParcelableExtra(TBScanBookCropActivity.EXTRA_RESULT_URI);
            if (cropped != null && presenter != null) {
                pageImage.setImageBitmap(BitmapFactory.decodeFile(cropped.getPath()));
                presenter.scanPageImage(bookId, cropped);
            }
        }
    }

    @Override
    public void onDataLoaded(PageEditContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        scanCursor.startScan();
    }

    @Override
    public void hideLoading() {
        scanCursor.stopScan();
    }

    @Override
    public void setLoading(boolean loading) {
        showLoading(loading);
    }

    @Override
    public void showPage(Page page) {
        EventBus.getDefault().post(new BookListRefreshEvent2());
        startActivity(TBScanBookResultActivity.createIntent(this, page));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showError(String msg) {
        showMessage(TextUtils.isEmpty(msg) ? "识别失败" : msg);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_BOOK_ID, bookId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onLoadFinish();
        }
    }

    @Override
    protected String getTitleText() {
        return "扫描书本";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.textbook_activity_scan_book;
    }
}
