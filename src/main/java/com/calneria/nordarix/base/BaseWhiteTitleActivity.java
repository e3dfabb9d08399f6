/*
 * Provides a white title bar for subclasses. onCreate inflates a shared layout, binds the back
 * button, title and right-side controls, places the subclass layout in a ViewStub, and then
 * applies status-bar and title-bar settings from overridable hooks. refreshRightButton turns the
 * RightButtonBean from getRightButton into either an image button or a text button, and subclasses
 * can call it again later to update it.
 */
package com.calneria.nordarix.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.model.RightButtonBean;
import com.calneria.nordarix.util.ScreenUtils;

public abstract class BaseWhiteTitleActivity extends BaseActivity implements View.OnClickListener {

	public ImageView rightImage;
	public TextView rightText;
	private TextView titleView;
	protected ImageView backButton;
	private RelativeLayout titleBar;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title text comes from getTitleText before the subclass content is inflated; a
		// content layout id of -1 inflates nothing.
		setContentView(R.layout.activity_base_white_title);

		// 初始化共用的标题栏控件
		titleBar = findViewById(R.id.rl_title);
		backButton = findViewById(R.id.iv_back);
		titleView = findViewById(R.id.tv_title);
		rightImage = findViewById(R.id.iv_right);
		rightText = findViewById(R.id.tv_right);

		// 绑定共用事件
		backButton.setOnClickListener(this);

		// 设置标题文字
		titleView.setText(getTitleText());

		// 调整标题栏顶部避免遮挡
		ScreenUtils.adjustForStatusBar(titleBar);

		// 加载子类布局
		int contentLayoutId = getContentLayoutId();
		if (contentLayoutId != -1) {
			ViewStub stub = findViewById(R.id.viewstub_content);
			stub.setLayoutResource(contentLayoutId);
			stub.inflate();
		}

		// 设置状态栏颜色和文字颜色
		ScreenUtils.setStatusBarColor(this, getStatusBarColor());
		if (shouldUseLightStatusBar()) {
			// 状态栏文字颜色黑色
			ScreenUtils.setLightStatusBar(this, true);
		}

		// 子类可控制titleBar显示隐藏
		if (null != titleBar){
			if (shouldShowTitleBar()){
				titleBar.setVisibility(View.VISIBLE);
			}else {
				titleBar.setVisibility(View.GONE);
			}
		}

		// 设置右侧icon
		refreshRightButton();
	}

	/**
	 * Resolves the text through the application context and does nothing if the title view was not
	 * found.
	 */
	@Override
	public void setTitle(int titleId) {
		if (null != titleView){
			titleView.setText(SPUtils.getApp().getText(titleId));
		}
	}

	/**
	 * Null or empty titles are ignored, so this method cannot clear the title.
	 */
	public void setTitleText(String title) {
		if (null != titleView && !TextUtils.isEmpty(title)){
			titleView.setText(title);
		}
	}

	/**
	 * Changes only text that is already visible; it never makes rightText visible.
	 */
	public void setRightText(String text) {
		if (null != rightText){
			if (rightText.getVisibility() == View.VISIBLE){
				rightText.setText(text);
			}
		}
	}

	/**
	 * An image wins over text. A non-empty URL is loaded with Glide; otherwise a resId other than
	 * -1 is used; only when neither exists is the name shown as text. Example: empty URL, resId -1
	 * and name set give the text button; if the name is empty too, both views keep their previous
	 * state. A null bean hides only the image, and a null listener keeps any earlier listener.
	 */
	public void refreshRightButton() {
		RightButtonBean rightButton = getRightButton();
		if (rightButton == null) {
			rightImage.setVisibility(View.GONE);
		} else {
			String imgUrl = rightButton.getUrl();
			if (!TextUtils.isEmpty(imgUrl) || rightButton.getResId() != -1) {
				rightImage.setVisibility(View.VISIBLE);
				rightText.setVisibility(View.GONE);
				// 显示图片优先级大于文字
				if (!TextUtils.isEmpty(imgUrl)){
					Glide.with(this).load(imgUrl).into(rightImage);
				}else if (rightButton.getResId() != -1){
					rightImage.setImageResource(rightButton.getResId());
				}
				View.OnClickListener listener = rightButton.getListener();
				if (listener != null) {
					rightImage.setOnClickListener(listener);
				}
			} else {
				String name = rightButton.getName();
				if (!TextUtils.isEmpty(name)) {
					rightImage.setVisibility(View.GONE);
					rightText.setVisibility(View.VISIBLE);
					rightText.setText(name);
					int textColorResId = rightButton.getTextColorResId();
					// A value of -1 or lower keeps the layout's text color.
					if (textColorResId > -1){
						rightText.setTextColor(ContextCompat.getColor(this, textColorResId));
					}
					View.OnClickListener listener = rightButton.getListener();
					if (listener != null) {
						rightText.setOnClickListener(listener);
					}
				}

			}

		}
	}

	/**
	 * Only the back button is handled here; a subclass that overrides onClick keeps back handling
	 * only by calling super.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.iv_back) {
			onBackClicked();
		}
	}

	protected void onBackClicked() {
		onBackPressed();
	}

	protected boolean shouldShowTitleBar() {
		return true;
	}

	protected int getStatusBarColor() {
		return ContextCompat.getColor(this, R.color.white);
	}

	protected boolean shouldUseLightStatusBar() {
		return true;
	}

	protected String getTitleText() {
		return "";
	}

	// 子类提供右侧按钮
	protected RightButtonBean getRightButton() {
		return null;
	}

	protected abstract int getContentLayoutId();
}
