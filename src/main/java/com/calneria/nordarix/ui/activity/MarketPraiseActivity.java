/*
 * Shows a store-review guide and lets the user pick a store from a spinner and a screenshot, then
 * uploads a scaled-down copy through the presenter. The screenshot comes either from a content Uri
 * or from a file in the app's pictures directory. showPraiseGuide fills the title, guide rows and
 * store spinner. When a previous submission exists, showPraise2 restores its store, remote image,
 * status icon and result text. Its status decides whether the submit button, spinner and delete
 * icon are unlocked. bitmap holds a locally picked image and imageUrl a remote one; both are
 * package-visible so PictureSaveListener can read them. Any EnabledEvent reloads the guide.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.SelectPictureBaseActivity;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.model.MarketPraiseGuideModel;
import com.calneria.nordarix.model.MarketPraiseModel;
import com.nordarix.ui.presenter.MarketPraisePresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.ImageSizeUtil;
import com.calneria.nordarix.util.LinkUtils;
import com.calneria.nordarix.util.PictureFileManager;
import com.calneria.nordarix.util.UserManager;
import com.calneria.permission.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import contract.MarketPraiseContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for submitting a store review screenshot and showing its review status. The object built
 * in onCreate is not kept here. The field is filled only through showData, and every presenter
 * call is skipped while it is null.
 */
public class MarketPraiseActivity extends SelectPictureBaseActivity implements MarketPraiseContract.Presenter {

    private MarketPraiseContract.View2 presenter;
    private TextView activityTitleView;
    private TextView subTitleView;
    private RecyclerView guideRecycler;
    private GuideAdapter guideAdapter;
    private Spinner marketSpinner;
    private MarketAdapter marketAdapter;
    private RelativeLayout pictureLayout;
    private ImageView pictureImage;
    private ImageView deleteImage;
    private TextView submitButton;
    /**
     * Locally picked image. Only setPicture sets it and only resetPicture recycles and clears it.
     * PictureSaveListener also reads it.
     */
    Bitmap bitmap = null;
    //文件地址
    String imageUrl = null;
    private TextView resultText;
    private ImageView statusImage;
    /**
     * Last submission from the guide. While it is non-null, its status alone decides the submit
     * background in updateSubmitButton.
     */
    private MarketPraiseModel praise;
    /**
     * Index 0 is never accepted for submit. The entries are matched against the server's market
     * string in showPraise2 and give the market name sent on upload.
     */
    private String[] marketNames = {"请选择", "华为", "oppo", "vivo", "小米", "应用宝", "荣耀", "百度", "360", "其他"};
    /**
     * Stays at -1 until the spinner reports a selection. Any position below 1 blocks submit.
     */
    int selectedMarketIndex = -1;

    @Override
    protected String getTitleText() {
        return "活动详情";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_market_praise;
    }

    @Override
    public void showEmpty(boolean show) {

    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void showData(MarketPraiseContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on create and unregistered in onDestroy, so EnabledEvent is only delivered
        // while the screen exists.
        EventBus.getDefault().register(this);
        // loadGuide below only requests anything if this constructor has already passed an object
        // back through showData; otherwise presenter is still null.
        new MarketPraisePresenter(this);
        // Views are looked up first because showPraiseGuide uses guideAdapter and marketSpinner
        // without null checks.
        initViews();
        loadGuide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MarketPraiseActivity.class);
    }

    /**
     * Alias of createIntent.
     */
    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    private void loadGuide() {
        if (presenter != null) {
            presenter.loadPraiseGuide();
        }
    }

    private void initViews() {
        statusImage = findViewById(R.id.iv_status);
        activityTitleView = findViewById(R.id.tv_activity_title);
        subTitleView = findViewById(R.id.tv_activity_sub_title);

        guideRecycler = findViewById(R.id.rv_guide);
        guideRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Starts with null data; showPraiseGuide supplies the rows later.
        guideAdapter = new GuideAdapter(null);
        guideRecycler.setAdapter(guideAdapter);

        marketSpinner = findViewById(R.id.spinner);
        pictureLayout = findViewById(R.id.rl_picture);
        pictureImage = findViewById(R.id.iv_picture);
        deleteImage = findViewById(R.id.iv_delete);

        pictureLayout.setOnClickListener(view -> {
            if (bitmap != null || !TextUtils.isEmpty(imageUrl)) {//有图片了，申请权限后预览，否则选择图片
                PermissionHelper.requestStorageReadWrite(this, new PictureSaveListener(this));

            } else {
                // With no image yet, the tap goes to the base class's showPermissionDialog, tagged
                // "marketPraise".
                showPermissionDialog("marketPraise");
            }
        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting clears both the local and the remote image, then recomputes the button
                // background.
                resetPicture();
                updateSubmitButton();
            }
        });
        submitButton = findViewById(R.id.tv_submit);
        // Starts with the disabled background. updateSubmitButton later changes only the
        // background, never the enabled flag.
        submitButton.setBackgroundResource(R.drawable.shape_bg_submit_button_unable);
        submitButton.setOnClickListener(view -> {
            // Checks run in order: store, then local bitmap, then login. A remote imageUrl alone
            // fails the bitmap check, so a restored submission needs a newly picked image before
            // it can be sent again.
            if (selectedMarketIndex < 1) {
                showToast("请选择应用市场名称");
            } else if (bitmap == null) {
                showToast("请选择好评截图");
            } else {
                // The name comes from the spinner's current position; for example, position 4
                // gives marketNames[4].
                String marketName = marketNames[marketSpinner.getSelectedItemPosition()];
                if (UserManager.getInstance().hasUser()) {
                    if (presenter != null) {
                        // The upload gets a copy sampled down toward 600x600, not the original
                        // bitmap.
                        presenter.uploadPraiseScreenshot(marketName, compressBitmap(bitmap));
                    }
                } else {
                    // Not logged in: OAuth login starts with request code 1000. onActivityResult
                    // here ignores that code; only an EnabledEvent reloads the guide.
                    ActivityNavigator.startOauthLoginForResult(MarketPraiseActivity.this, 1000);
                }
            }
        });

        resultText = findViewById(R.id.tv_result);
    }

    @Override
    public void showPraise(MarketPraiseModel praiseModel) {
        showPraise2(praiseModel);
    }

    @Override
    public void showProgress(boolean show) {
        showLoading(show);
    }

    private void showPraise2(MarketPraiseModel praiseModel) {
        //市场名称
        String market = praiseModel.getMarket();
        // An unknown market falls back to index 0. equals is called on the array entry, so a null
        // market simply matches nothing.
        int spinnerIndex = 0;
        for (int i = 0; i < marketNames.length; i++) {
            if (marketNames[i].equals(market)) {
                spinnerIndex = i;
                break;
            }
        }
        if (marketSpinner != null) {
            marketSpinner.setSelection(spinnerIndex);
        }
        //加载截图
        String imgUrl = praiseModel.getImageUrl();
        // A remote screenshot is shown through Glide and kept in imageUrl, while bitmap keeps
        // whatever it held.
        if (!TextUtils.isEmpty(imgUrl)) {
            this.imageUrl = imgUrl;
            Glide.with(this)
                    .load(imgUrl)
                    .into(pictureImage);
        }
        //状态图片
        int status = praiseModel.getStatus();
        String result = praiseModel.getExplain();
        if (statusImage != null) {
            // Statuses 0, 1 and 2 each get an icon; any other value leaves the current icon as it
            // is.
            if (status == 0) {
                statusImage.setImageResource(R.drawable.icon_market_praise_waiting);
            } else if (status == 1) {
                statusImage.setImageResource(R.drawable.icon_market_praise_pass);
            } else if (status == 2) {
                statusImage.setImageResource(R.drawable.icon_market_praise_reject);
            }
        }
        //如果是审核中和已通过，不可提交，并隐藏删除按钮
        if (submitButton != null) {
            // Statuses 0 and 1 lock the button, spinner and delete icon. Every other status,
            // unknown ones included, unlocks them.
            if (status == 0 || status == 1) {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.shape_bg_submit_button_unable);
                deleteImage.setVisibility(View.GONE);
            } else {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.shape_bg_home_video_play_button);
                deleteImage.setVisibility(View.VISIBLE);
            }
        }

        if (marketSpinner != null) {
            if (status == 0 || status == 1) {
                marketSpinner.setEnabled(false);
            } else {
                marketSpinner.setEnabled(true);
            }
        }

        if (resultText != null) {
            // The explain text is treated as HTML after the fixed prefix. A null explain turns
            // into the text "null" through string concatenation.
            resultText.setText(Html.fromHtml("审核结果：" + result));
            LinkUtils linkUtils = new LinkUtils();
            linkUtils.makeLinksClickable(resultText);
        }
    }

    @Override
    public void showPraiseGuide(MarketPraiseGuideModel guideModel) {
        // Title and subtitle change only when the new value is non-empty, so otherwise the earlier
        // text stays.
        String title = guideModel.getTitle();
        if (!TextUtils.isEmpty(title) && activityTitleView != null) {
            activityTitleView.setText(title);
        }
        String content = guideModel.getSubTitle();
        if (!TextUtils.isEmpty(content) && subTitleView != null) {
            subTitleView.setText(content);
        }
        List<String> guideList = guideModel.getGuideList();
        // A null or empty guide list leaves the adapter's previous rows in place.
        if (guideList != null && !guideList.isEmpty()) {
            guideAdapter.setNewData(guideList);
        }
        List<MarketPraiseGuideModel.Market> markets = guideModel.getMarkets();
        if (markets != null && !markets.isEmpty()) {
            // A new adapter and listener are set each time markets arrive, for example after every
            // reload from an EnabledEvent.
            marketAdapter = new MarketAdapter(this, markets);
            marketSpinner.setAdapter(marketAdapter);

            marketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the spinner position, which later indexes marketNames, rather than an
                    // id from the markets list.
                    selectedMarketIndex = position;
                    updateSubmitButton();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // praise is overwritten even with null, which switches updateSubmitButton over to the
        // store-and-image rule.
        praise = guideModel.getPraise();
        if (praise != null) {
            showPraise2(praise);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {
        // Any non-null EnabledEvent refetches the guide, which can replace the spinner contents
        // and the praise state.
        if (event != null) {
            loadGuide();
        }
    }

    private void updateSubmitButton() {
        // With an existing praise, status 0 or 1 greys the background and anything else lights it,
        // whatever store or image is chosen.
        if (praise != null) {
            int status = praise.getStatus();
            if (status == 0 || status == 1) {//审核中和已通过
                if (submitButton != null) {
                    submitButton.setBackgroundResource(R.drawable.shape_bg_submit_button_unable);
                }
            } else {
                if (submitButton != null) {
                    submitButton.setBackgroundResource(R.drawable.shape_bg_home_video_play_button);
                }
            }
        } else {
            // Without a praise, the button lights up when a store above index 0 is chosen and
            // either image source is present, for example index 3 with a picked bitmap.
            if (selectedMarketIndex > 0 && (bitmap != null || !TextUtils.isEmpty(imageUrl))) {
                if (submitButton != null) {
                    submitButton.setBackgroundResource(R.drawable.shape_bg_home_video_play_button);
                }
            } else {
                if (submitButton != null) {
                    submitButton.setBackgroundResource(R.drawable.shape_bg_submit_button_unable);
                }
            }
        }
    }

    private Bitmap compressBitmap(Bitmap srcBitmap) {
        // Target box handed to ImageSizeUtil, which picks the inSampleSize.
        int width = 600;
        int height = 600;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes to JPEG at quality 100 only to get bytes that BitmapFactory can measure and then
        // decode with sampling.
        srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        int sampleSize = ImageSizeUtil.calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels. BitmapFactory uses a power-of-two inSampleSize, so
        // for example 4 turns a 2400x1800 image into 600x450.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and the current picture stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Code 1 carries a content Uri. requireNonNull throws if the result came back
                    // without an Intent.
                    Uri uri = Objects.requireNonNull(data).getData();
                    Bitmap pickedBitmap = decodeUriToBitmap(this, uri);
                    setPicture(pickedBitmap);
                    break;
                case 2:
                    // Code 2 reads the picture from feedback.jpg in the app's external pictures
                    // directory.
                    File tempFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "feedback.jpg");
                    Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getPath());
                    setPicture(bitmap);
                    break;
            }
        }
    }

    private void setPicture(Bitmap bitmap) {
        // A failed decode yields null, which keeps the old picture but still refreshes the button.
        if (bitmap != null) {
            this.bitmap = bitmap;
            //设置图片控件参数
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pictureImage.getLayoutParams();
            // The picture fills the width at its own height.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pictureImage.setLayoutParams(layoutParams);
            //设置图片
            pictureImage.setImageBitmap(this.bitmap);
            //显示删除按钮
            deleteImage.setVisibility(View.VISIBLE);
        }
        updateSubmitButton();
    }

    private void resetPicture() {
        if (this.bitmap != null) {
            // The bitmap is recycled before the reference is dropped, so nothing may draw this
            // instance afterwards. The feedback.jpg file found by PictureFileManager is deleted
            // too.
            this.bitmap.recycle();
            this.bitmap = null;
            PictureFileManager pictureFileManager = new PictureFileManager(this);
            File file = pictureFileManager.findIconFile("feedback.jpg");
            FileUtils.deleteFileOrDir(file);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // Set to empty, which updateSubmitButton and the click handlers treat as no remote
            // image.
            imageUrl = "";
        }
        //设置图片控件参数
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pictureImage.getLayoutParams();
        // Back to the 40dp placeholder icon size.
        layoutParams.height = DensityUtil.dip2px(40.0F);
        layoutParams.width = DensityUtil.dip2px(40.0F);
        pictureImage.setLayoutParams(layoutParams);
        pictureImage.setImageResource(R.drawable.upload_picture);
        deleteImage.setVisibility(View.GONE);
    }


    /**
     * Each guide row is rendered as HTML with clickable links.
     */
    public static class GuideAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public GuideAdapter(@Nullable List<String> data) {
            super(R.layout.adapter_market_praise_guide, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, String item) {
            TextView textView = helper.getView(R.id.tv_guide);
            textView.setText(Html.fromHtml(item));
            LinkUtils linkUtils = new LinkUtils();
            linkUtils.makeLinksClickable(textView);
        }
    }

    /**
     * Shows the server's markets in the spinner. The empty default list is kept only when the
     * constructor gets null or an empty list.
     */
    private class MarketAdapter extends BaseAdapter {
        private Context context;
        private List<MarketPraiseGuideModel.Market> markets = new ArrayList<>();

        public MarketAdapter(Context context, List<MarketPraiseGuideModel.Market> markets) {
            this.context = context;
            if (markets != null && !markets.isEmpty()) {
                this.markets = markets;
            }
        }

        /**
         * Keeps the old list when given null, but notifies either way.
         */
        public void setMarkets(List<MarketPraiseGuideModel.Market> markets) {
            if (markets != null) {
                this.markets = markets;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (markets == null) {
                return 0;
            } else {
                return markets.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (markets == null) {
                return "";
            } else {
                return markets.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so layout params from the row's root element are
                // not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_market_praise, null);
                holder.nameView = convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are reused through the tag, so the name is set on every call.
            holder.nameView.setText(markets.get(position).getName());
            return convertView;
        }
    }

    /**
     * Holds the inflated row's name view for reuse.
     */
    public class ViewHolder {
        TextView nameView;
    }
}
