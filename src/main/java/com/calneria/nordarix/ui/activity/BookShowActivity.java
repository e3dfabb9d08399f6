/*
 * Shows one book's cover, name and description with actions to read, listen, see words, collect
 * and buy. The activity is the callback target of BookPresenter3: it issues requests through the
 * presenter field and receives results through its contract callbacks, which update the labels and
 * the held book. Reading opens the reader directly when the book's resources are on disk.
 * Otherwise it records the book as a download and asks the presenter, and the download dialog from
 * requestPurchaseAuth opens the reader when it completes. Ownership is checked only for a
 * signed-in user, and again after a successful login or purchase.
 */
package com.calneria.nordarix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.dialog.DownloadBookDialog;
import com.nordarix.ui.presenter.BookPresenter3;

import java.util.List;

import contract.BookPurchaseContract;

/**
 * Book detail page: cover and info, collect, start reading (downloading the pack first),
 * listening, word list and buying. Ownership is what the server answers for the production.
 */
public class BookShowActivity extends BaseWhiteTitleActivity implements BookPurchaseContract.Presenter {
    private static final String BOOK_KEY = "book";
    private Book book;
    private BookPurchaseContract.View2 presenter;
    private ImageView coverView;
    private TextView nameView, descriptionView, collectView, buyView;

    public static Intent newIntent(Activity activity, Book book) {
        return new Intent(activity, BookShowActivity.class).putExtra(BOOK_KEY, book);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        book = (Book) getIntent().getSerializableExtra(BOOK_KEY);
        super.onCreate(savedInstanceState);
        coverView = findViewById(R.id.iv_cover);
        nameView = findViewById(R.id.tv_book_name);
        descriptionView = findViewById(R.id.tv_description);
        collectView = findViewById(R.id.tv_collect);
        buyView = findViewById(R.id.tv_buy);
        collectView.setOnClickListener(this);
        buyView.setOnClickListener(this);
        findViewById(R.id.tv_read).setOnClickListener(this);
        findViewById(R.id.tv_listen).setOnClickListener(this);
        findViewById(R.id.tv_words).setOnClickListener(this);
        presenter = new BookPresenter3(this);
        // Fills the views from the intent's copy first, so the page shows the book before any
        // presenter answer.
        requestPurchaseBook(book);
        presenter.showPurchaseInfo(book.getPublishingId(), book.getBookId());
        checkOwned();
    }

    /**
     * Without a signed-in user nothing is asked and the buy button keeps its layout state.
     * Otherwise updatePurchase marks the book bought and disables the button, and
     * requestPurchaseStatus restores the buy action.
     */
    private void checkOwned() {
        if (UserManager.getInstance().hasUser()) {
            presenter.showPurchaseState(book.getProductionId(), false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_read) {
            // Existing resources for the publishing and book ids skip any download. Request 1003
            // is not handled in onActivityResult, so returning from the reader changes nothing
            // here.
            if (BookPaths.hasBookResources(book.getPublishingId(), book.getBookId())) {
                ActivityNavigator.startBookDetailsForResult(this, 1003, book);
            } else {
                showLoading(true);
                TextbookDao.getInstance(this).saveDownloadBook(book);
                presenter.showPurchaseError(book.getPublishingId(), book.getBookId());
            }
        } else if (id == R.id.tv_listen) {
            ActivityNavigator.startSelectAudio(this, book);
        } else if (id == R.id.tv_words) {
            ActivityNavigator.startWordList(this, book);
        } else if (!UserManager.getInstance().hasUser()) {
            // Collecting and buying need a signed-in user.
            ActivityNavigator.startOauthLoginForResult(this, 1000);
        } else if (id == R.id.tv_collect) {
            // Sends the wanted new state, the opposite of the book's current flag. The book and
            // label change only when requestPurchaseCheck reports done.
            presenter.showPurchaseDialog(book.getPublishingId(), book.getBookId(), !book.isCollect());
        } else if (id == R.id.tv_buy) {
            ActivityNavigator.startPayBookForResult(this, 1002, book);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login (1000) or purchase (1002) rechecks ownership. A cancelled login
        // leaves the page as it was.
        if (resultCode == RESULT_OK && (requestCode == 1000 || requestCode == 1002)) {
            checkOwned();
        }
    }

    @Override
    public void requestPurchaseBook(Book book) {
        // Replaces the held book, so later clicks and requests use whatever this call was given.
        this.book = book;
        setTitleText(book.getBookName());
        nameView.setText(book.getBookName());
        descriptionView.setText(book.getDescription());
        collectView.setText(book.isCollect() ? "已收藏" : "收藏");
        Glide.with(this).load(book.getImageUrl()).into(coverView);
    }

    @Override
    public void requestPurchaseAuth(AuthUrl authUrl) {
        // Cancel just closes the dialog. Completion closes it and opens the reader, as the direct
        // path does when resources already exist.
        new DownloadBookDialog.Builder(this).setAuthUrl(authUrl)
                .setCancelListener((dialog, which) -> dialog.dismiss())
                .setCompleteListener(dialog -> {
                    dialog.dismiss();
                    ActivityNavigator.startBookDetailsForResult(this, 1003, book);
                }).create().show();
    }

    @Override
    public void updatePurchase(UserBook userBook, boolean isU) {
        // Both arguments are ignored; any call marks the book bought and blocks a second purchase.
        buyView.setText("已购买");
        buyView.setEnabled(false);
    }

    @Override
    public void requestPurchaseStatus(String message, boolean pdf) {
        // Turns the button back into an enabled buy action; the message and pdf arguments are not
        // used.
        buyView.setText("购买本书");
        buyView.setEnabled(true);
    }

    @Override
    public void requestPurchaseCheck(String publishingId, String bookId, boolean collect, boolean done) {
        // When done is false, the book's flag and label stay unchanged.
        if (done) {
            book.setCollect(collect);
            collectView.setText(collect ? "已收藏" : "收藏");
        }
    }

    @Override
    public void setPurchaseState(boolean collect) {
    }

    @Override
    public void requestPurchase(String message) {
        showToast(message);
    }

    @Override
    public void showPurchaseItems(List<GlobalConfigModel> configs, boolean isForward) {
    }

    @Override
    public void requestPurchaseInfo(String message) {
        showToast(message);
    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    @Override
    public void showProgress(boolean show) {
        showLoading(show);
    }

    @Override
    protected void onDestroy() {
        presenter.hideLoading();
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_book_show;
    }
}
