/*
 * Lets a signed-in user send a feedback or report message with an optional contact and at most one
 * picture. onCreate reads the title from the intent or the saved state, and a title that the fixed
 * word 举报 contains switches the page to report mode, which changes the labels and the type passed
 * to the picture permission dialog. A picture arrives through onActivityResult and is kept in the
 * picture field and shown, and the delete icon recycles it. On submit the form is checked and the
 * button disabled, then the presenter either uploads the text with a downsampled copy of the
 * picture or submits the model alone; showError re-enables the button and showFeedbackResult
 * closes the page.
 */
package com.calneria.nordarix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.SelectPictureBaseActivity;
import com.calneria.nordarix.model.FeedbackModel;
import com.calneria.nordarix.model.UserBean;
import com.nordarix.ui.presenter.FeedbackPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.ImageSizeUtil;
import com.calneria.nordarix.util.PhoneUtils;
import com.calneria.nordarix.util.PictureFileManager;
import com.calneria.nordarix.util.UserManager;

import contract.FeedbackContract;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Objects;

public class FeedbackActivity extends SelectPictureBaseActivity implements FeedbackContract.View2 {

    /**
     * The same key serves as the intent extra and the saved-instance entry, so readTitle finds the
     * title either way.
     */
    private static final String EXTRA_TITLE_KEY = "com.calneria.nordarix.intent_extra_param_key_title";

    private static final int REQUEST_CODE_ALBUM = 4;
    private static final int REQUEST_CODE_CAMERA = 5;
    private static final int REQUEST_CODE_CROP = 6;

    /**
     * Name looked up through PictureFileManager when the attached picture is removed.
     */
    private static final String PICTURE_FILE_NAME = "feedback.png";

    private String title;

    private TextView titleTextView;

    private EditText ideaEditText;

    private EditText contactEditText;

    private TextView countTextView;

    private RelativeLayout pictureLayout;

    private TextView pictureCountTextView;

    private ImageView pictureImageView;

    private ImageView deletePictureImageView;

    private Button submitButton;

    private FeedbackContract.Presenter presenter;

    /**
     * Currently attached bitmap; non-null means one picture is attached. Submit sends it, and
     * resetPicture and onDestroy recycle it.
     */
    private Bitmap picture = null;

    private String picturePath;

    private Uri pictureUri;

    /**
     * Passed to showPermissionDialog; onCreate changes it to report when the title selects report
     * mode.
     */
    private String feedbackType = "feedback";

    /**
     * Produces a smaller bitmap for upload. The original is encoded as JPEG at quality 100, a
     * bounds-only decode reads the size, and the sample size chosen for a 400x400 target is used
     * to decode the same bytes again. With a sample size of 4, for example, a 1600x1200 picture
     * decodes at 400x300. The original bitmap is left as it is.
     */
    private Bitmap sampleBitmap(Bitmap original) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        original.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] jpegBytes = baos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);
        options.inSampleSize = ImageSizeUtil.calculateInSampleSize(options, 400, 400);
        // Must be reset, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);
    }

    /**
     * Removes the attached picture and restores the empty placeholder. Files are deleted only when
     * a picture was attached, but the view reset runs every time, so calling it with no picture
     * only redraws the placeholder.
     */
    private void resetPicture() {
        if (picture != null) {
            // recycle bitmap
            picture.recycle();
            // Cleared after recycling so submit and onDestroy no longer reach the recycled bitmap.
            picture = null;

            // delete picture(s)
            File pictureFile = new PictureFileManager(this).findIconFile(PICTURE_FILE_NAME);
            FileUtils.deleteFileOrDir(pictureFile);
            if (!TextUtils.isEmpty(picturePath)) {
                FileUtils.deleteFileOrDir(new File(picturePath));
            }
        }

        // reset UI
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pictureImageView.getLayoutParams();
        // The placeholder icon shrinks back to 40dp square; showPicture had stretched the view to
        // fill its layout.
        layoutParams.height = DensityUtil.dip2px(40.0F);
        layoutParams.width = DensityUtil.dip2px(40.0F);
        pictureImageView.setLayoutParams(layoutParams);
        pictureImageView.setImageResource(R.drawable.upload_picture);
        // At most one picture: the counter reads 0 of 1 here and 1 of 1 in showPicture.
        pictureCountTextView.setText("0/1张");
        deletePictureImageView.setVisibility(View.GONE);
    }

    /**
     * An empty or null title is not put into the intent, so readTitle gets null and onCreate keeps
     * the layout's labels and the feedback type.
     */
    public static Intent createIntent(Context ctx, String title) {
        Intent intent = new Intent(ctx, FeedbackActivity.class);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(EXTRA_TITLE_KEY, title);
        }
        return intent;
    }

    public static Intent newIntent(Context ctx, String title) {
        return createIntent(ctx, title);
    }

    private void initViews() {
        titleTextView = findViewById(R.id.tv_content_title);
        ideaEditText = findViewById(R.id.et_idea);
        contactEditText = findViewById(R.id.et_contact);
        countTextView = findViewById(R.id.tv_count);
        pictureCountTextView = findViewById(R.id.tv_picture_count);
        pictureLayout = findViewById(R.id.rl_picture);
        pictureImageView = findViewById(R.id.iv_picture);
        deletePictureImageView = findViewById(R.id.iv_delete);
        submitButton = findViewById(R.id.btn_submit);
    }

    /**
     * A fresh start reads the intent extra; after recreation the value stored by
     * onSaveInstanceState is used instead.
     */
    private void readTitle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            title = getIntent().getStringExtra(EXTRA_TITLE_KEY);
        } else {
            title = savedInstanceState.getString(EXTRA_TITLE_KEY);
        }
    }

    /**
     * Gives the base class the fixed 举报 text; onCreate later calls setTitleText with the title
     * from the intent.
     */
    @Override
    protected String getTitleText() {
        return "举报";
    }

    @Override
    public void setTitleText(String title) {
        super.setTitleText(title);
    }

    /**
     * A null bitmap, such as a failed decode, leaves the current picture and views untouched.
     * Otherwise the bitmap becomes the attached picture and the image view is stretched to fill
     * its layout.
     */
    private void showPicture(Bitmap bitmap) {
        if (bitmap != null) {
            picture = bitmap;

            // update imageView
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pictureImageView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pictureImageView.setLayoutParams(layoutParams);
            pictureImageView.setImageBitmap(picture);
            pictureCountTextView.setText("1/1张");
            deletePictureImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFeedbackResult(String result) {
        // Success path: the message is shown and the page closes.
        showToast(result);
        finish();
    }

    @Override
    public void showError(String error) {
        // Re-enables submit, which the click handler disabled before calling the presenter, so the
        // user can retry.
        showToast(error);
        submitButton.setEnabled(true);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_feedback;
    }

    // setup UI
    public void bindListeners() {
        // Shows the current character count against 100; typing 37 characters shows 37/100字.
        ideaEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text resets the counter to zero.
                if (!TextUtils.isEmpty(s.toString())) {
                    int count = s.length();
                    countTextView.setText(count + "/100字");
                } else {
                    countTextView.setText("0/100字");
                }
            }
        });

        pictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the base class permission dialog with the current feedback type.
                showPermissionDialog(feedbackType);
            }
        });
        deletePictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPicture();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is required; the contact field is optional.
                if (TextUtils.isEmpty(ideaEditText.getText())) {
                    showToast("请输入您的意见");
                    return;
                }

                FeedbackModel feedbackModel = new FeedbackModel();
                feedbackModel.setContent(ideaEditText.getText().toString());

                // check contacts
                String contacts = contactEditText.getText().toString();
                // An empty contact is allowed and left unset; a non-empty one must pass the email
                // or mobile check, or submission stops with a toast.
                if (!TextUtils.isEmpty(contacts)) {
                    if (PhoneUtils.isEmail(contacts) || PhoneUtils.isMobile(contacts)) {
                        feedbackModel.setContacts(contacts);
                    } else {
                        showToast("请输入正确的邮箱或手机号码");
                        return;
                    }
                }

                // Only a logged-in user can submit; otherwise the OAuth login screen opens with
                // request code 1000 and the form stays as it is.
                if (UserManager.getInstance().hasUser()) {
                    UserBean currentUser = UserManager.getInstance().getCurrentUser();
                    // The user id is copied only when non-empty.
                    if (!TextUtils.isEmpty(currentUser.getUserId())) {
                        feedbackModel.setUserId(currentUser.getUserId());
                    }

                    // Disabled before the request so a second tap can't submit again while it
                    // runs; showError turns it back on.
                    submitButton.setEnabled(false);

                    if (presenter != null) {
                        // With a picture, the content and contacts go with a downsampled copy
                        // through uploadFeedbackImage; without one, the whole model goes through
                        // submitFeedback.
                        if (picture != null) {
                            Bitmap bitmap = sampleBitmap(picture);
                            if (bitmap != null) {
                                presenter.uploadFeedbackImage(feedbackModel.getContent(), feedbackModel.getContacts(), bitmap);
                            }

                        } else {
                            presenter.submitFeedback(feedbackModel);
                        }
                    }

                } else {
                    ActivityNavigator.startOauthLoginForResult(FeedbackActivity.this, 1000);
                }
            }
        });
    }

    @Override
    public void setPresenter(FeedbackContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean show) {
        showLoading(show);
    }

    // region Override Activity's Methods
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // ignore results that are not OK
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request code 1 is the album pick and 2 the camera capture; any other code, including the
        // login request 1000, falls through with no effect.
        switch (requestCode) {
            // requireNonNull throws a NullPointerException if an OK result arrives without an
            // intent; decodeUriToBitmap comes from the base class.
            case 1:
                // picture picked from the album
                Uri pickedUri = Objects.requireNonNull(intent).getData();
                Bitmap pickedBitmap = decodeUriToBitmap(this, pickedUri);

                showPicture(pickedBitmap);
                break;

            case 2:
                // The camera result is read from feedback.jpg in the app's external Pictures
                // directory; a missing or undecodable file makes decodeFile return null, which
                // showPicture ignores.
                File cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "feedback.jpg");
                Bitmap bitmap = BitmapFactory.decodeFile(cameraFile.getPath());

                showPicture(bitmap);
                break;
        }
    }
    // endregion

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read title
        readTitle(savedInstanceState);

        // new presenter
        presenter = new FeedbackPresenter(this);

        // Views are looked up before listeners are attached, and both happen before the title
        // block below touches titleTextView and ideaEditText.
        initViews();
        bindListeners();

        // setup views
        setTitleText(title);
        // Needed because every string contains the empty string, so an empty title would otherwise
        // select report mode.
        if (!TextUtils.isEmpty(title)) {
            // The fixed word is tested for containing the title, not the reverse, so 举报 or 举
            // selects report mode while a longer title such as 举报内容 matches neither branch.
            if ("举报".contains(title)) {
                feedbackType = "report";

                titleTextView.setText("举报内容");
                ideaEditText.setHint("请描述所举报内容，我们尽快核实！");

            } else if ("反馈".contains(title)) {
                feedbackType = "feedback";

                titleTextView.setText("您的意见");
                ideaEditText.setHint("您的意见是我们前进的动力！");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (picture != null) {
            // Frees the attached bitmap's pixel memory as the page goes away.
            picture.recycle();
        }

        if (presenter != null) {
            // Tells the presenter to hide its loading state as the page goes away.
            presenter.hideLoading();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under the extra key so readTitle restores it after recreation.
        outState.putString(EXTRA_TITLE_KEY, title);
        super.onSaveInstanceState(outState);
    }

    /**
     * setRefreshing and showEmpty are required by the view contract and do nothing on this page.
     */
    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void showEmpty(boolean empty) {

    }
}
