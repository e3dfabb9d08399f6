/*
 * Binds two switches to two boolean preferences, both defaulting to true. Each toggle writes its
 * value at once and sets RESULT_OK, so the caller learns that a setting changed.
 */
package com.calneria.nordarix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.util.AppConstants;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * 教材设置：点读页的提示框与翻译
 */
public class SettingTextbookActivity extends BaseWhiteTitleActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, SettingTextbookActivity.class);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_setting_textbook;
    }

    @Override
    protected String getTitleText() {
        return "教材设置";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reader pages read the same keys with the same defaults.
        SwitchButton touchTips = findViewById(R.id.switch_touch_tips);
        // The state is set before the listener is attached, so filling in the saved value neither
        // writes it back nor sets a result.
        touchTips.setChecked(SPUtils.getPreference(AppConstants.SHOW_TOUCH_TIPS_PREF_KEY, true));
        touchTips.setOnCheckedChangeListener((button, checked) -> {
            SPUtils.setPreference(AppConstants.SHOW_TOUCH_TIPS_PREF_KEY, checked);
            // Any toggle sets RESULT_OK with no data, even one that flips the switch back to its
            // starting value.
            setResult(RESULT_OK);
        });
        SwitchButton translation = findViewById(R.id.switch_translation);
        translation.setChecked(SPUtils.getPreference(AppConstants.TRANSLATION_PREF_KEY, true));
        translation.setOnCheckedChangeListener((button, checked) -> {
            SPUtils.setPreference(AppConstants.TRANSLATION_PREF_KEY, checked);
            // Same rule as the other switch: save at once, then report a change to the caller.
            setResult(RESULT_OK);
        });
    }
}
