/*
 * Inflates a subclass layout into a shared status-bar layout, shifts the first child of that
 * layout below the status bar, and applies the bar color and icon style from overridable hooks.
 */
package com.calneria.nordarix.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvimex.book.utils.common.StatusBarUtils;
import com.calneria.nordarix.R;

public abstract class BaseStatusActivity extends BaseActivity {

	private View fakeStatusBar;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_status);

		fakeStatusBar = findViewById(R.id.fake_status_bar);

		ViewStub stub = findViewById(R.id.viewstub_content);
		// getContentLayoutId must return a real layout id here; this class has no -1 case.
		stub.setLayoutResource(getContentLayoutId());
		View inflated = stub.inflate();
		if (inflated instanceof ViewGroup) {
			ViewGroup rootView = (ViewGroup) inflated;
			if (rootView.getChildCount() > 0) {
				View contentView = rootView.getChildAt(0);
				StatusBarUtils.adjustForStatusBar(contentView);
			}
		}
		StatusBarUtils.setStatusBarColor(this, getStatusBarColor());
        // This only turns light icons on; returning false leaves the current style unchanged.
        if (isLightStatusBar()) {
            StatusBarUtils.setLightStatusBar(this, true);
        }
	}

	protected int getStatusBarColor(){
		return ContextCompat.getColor(this, R.color.white);
	}

    protected boolean isLightStatusBar() {
        return false;
    }

	protected abstract int getContentLayoutId();

}
