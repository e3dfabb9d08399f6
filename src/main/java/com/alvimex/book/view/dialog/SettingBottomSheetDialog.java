/*
 * Builds and shows a full-width settings panel anchored to the bottom of the screen for a book
 * reader. Builder inflates the layout and binds its views. It then fills each control from
 * PreferenceHelper values and from the PlayerManager2 playback speed. Its listeners write changes
 * back to preferences, post EventBus events, or hand row clicks to a DialogActionListener. The
 * listener and the translation flag are read only when a click or toggle happens, so setListener
 * and setTranslationEnabled take effect whether they are called before or after build().
 */
package com.alvimex.book.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.ScreenUtils;
import com.alvimex.book.utils.common.PreferenceHelper;
import com.alvimex.book.view.CircleSeekBar;
import com.alvimex.book.view.SwitchButton;

import holders.ProtectEyeModeEvent;
import holders.BooleanBox;
import holders.TouchHitEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import com.alvimex.book.R;

/**
 * A dialog type with nothing but constructors; all content, state and listeners are set up by the
 * nested Builder.
 */
public class SettingBottomSheetDialog extends AppCompatDialog {

    public SettingBottomSheetDialog(Context context) {
        super(context);
    }

    /**
     * build() uses this constructor with R.style.dialogCommon so the dialog gets its custom style.
     */
    public SettingBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each callback receives the dialog so the handler can decide whether to dismiss it; the
     * dialog does not dismiss itself on these clicks.
     */
    public interface DialogActionListener {
        void onClearCacheClick(DialogInterface dialog);
        void onFunctionGuideClick(DialogInterface dialog);
        void onPageFlipClick(DialogInterface dialog);
    }

    /**
     * The view fields are rebound by every build() call, so after a second build they point at the
     * newest dialog's views.
     */
    public static class Builder {
        private final Context context;
        /**
         * Decides whether the clear-cache row is shown; see the visibility rule in build().
         */
        private final String bookId;
        private ImageView backButton;
        private CircleSeekBar speedSeekBar;
        private SwitchButton touchTipsSwitch;
        private SwitchButton translationSwitch;
        private SwitchButton soundEffectSwitch;
        private SwitchButton playAudioBeforeSpeechSwitch;
        private LinearLayout speechEvaluationTimeLayout;
        private TextView speechEvaluationTimeText;
        private LinearLayout eyeModeLayout;
        private SwitchButton eyeModeSwitch;
        private LinearLayout functionGuideLayout;
        private LinearLayout pageFlipLayout;
        private LinearLayout clearCacheLayout;
        private SwitchButton unusedSwitch;
        private DialogActionListener listener;
        /**
         * Combined with the translation switch state when the BooleanBox event is posted; it
         * defaults to false until setTranslationEnabled is called.
         */
        private boolean mTranslationEnabled = false;


        public Builder(Context context, String bookId) {
            this.context = context;
            this.bookId = bookId;
        }

        /**
         * findViewById returns null for an id missing from the layout. Only the clear-cache,
         * function-guide and page-flip rows are null-checked later; build() dereferences every
         * other field directly, so the layout must contain them.
         */
        private void bindViews(View contentView) {
            backButton = contentView.findViewById(R.id.iv_back);
            speedSeekBar = contentView.findViewById(R.id.seek_bar_speed);
            touchTipsSwitch = contentView.findViewById(R.id.sb_touch_tips);
            translationSwitch = contentView.findViewById(R.id.sb_translation);
            soundEffectSwitch = contentView.findViewById(R.id.sb_sound_effect);
            playAudioBeforeSpeechSwitch = contentView.findViewById(R.id.sb_play_audio_before_speech);
            speechEvaluationTimeLayout = contentView.findViewById(R.id.ll_speech_evaluation_time);
            speechEvaluationTimeText = contentView.findViewById(R.id.tv_speech_evaluation_time_multiplier);
            eyeModeLayout = contentView.findViewById(R.id.ll_eye_mode);
            eyeModeSwitch = contentView.findViewById(R.id.sb_eye);
            functionGuideLayout = contentView.findViewById(R.id.ll_function_guide);
            pageFlipLayout = contentView.findViewById(R.id.ll_page_flip);
            clearCacheLayout = contentView.findViewById(R.id.ll_clear_cache);

        }

        /**
         *  Create the custom dialog
         */
        public SettingBottomSheetDialog build () {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Instantiate the dialog with the custom style
            final SettingBottomSheetDialog dialog = new SettingBottomSheetDialog(context,  R.style.dialogCommon);
            // Inflate the dialog layout
            View baseView = inflater.inflate(R.layout.textbook_dialog_setting_bottom_sheet, null);
            dialog.addContentView(baseView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            bindViews(baseView);

            // Row visibility: a null or empty bookId hides the row, an id that
            // AppFileUtils.isValidRecordId accepts hides it, and any other id shows it.
            if (!TextUtils.isEmpty(bookId)) {
                if (clearCacheLayout != null) {
                    clearCacheLayout.setVisibility(AppFileUtils.isValidRecordId(bookId) ? View.GONE : View.VISIBLE);
                }
            } else {
                if (clearCacheLayout != null) {
                    clearCacheLayout.setVisibility(View.GONE);
                }
            }

            backButton.setOnClickListener(v -> dialog.dismiss());

            speedSeekBar.setDrawStyle(0);
            // The five labels line up in order with the five progress buckets handled below.
            List<String> list = new ArrayList<>();
            list.add("0.5x");
            list.add("0.75x");
            list.add("1.0x");
            list.add("1.25x");
            list.add("1.5x");
            speedSeekBar.setScaleList(list);
            speedSeekBar.setDrawText(true);
            speedSeekBar.setColorRes(R.color.color_switch_check, R.color.textTools);
            speedSeekBar.setColors(Color.parseColor("#F3CA5D"), Color.parseColor("#FAE8CF"));
            speedSeekBar.setShowTopOfThumb(true);
            speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags move the thumb. The setProgress calls below re-enter this method
                    // with fromUser false, so they cause no loop and no second setSpeed. For
                    // example, a drag to 47 falls in the 41–60 bucket, snaps to 50 and sets speed
                    // 1.0.
                    if (fromUser) {
                        // Snap the thumb to the nearest speed step
                        if (progress >= 0 && progress <= 20) {
                            seekBar.setProgress(10);
                            PlayerManager2.getInstance(context).setSpeed(0.5f);
                        } else if (progress > 20 && progress <= 40) {
                            seekBar.setProgress(30);
                            PlayerManager2.getInstance(context).setSpeed(0.75f);
                        } else if (progress > 40 && progress <= 60) {
                            seekBar.setProgress(50);
                            PlayerManager2.getInstance(context).setSpeed(1f);
                        } else if (progress > 60 && progress <= 80) {
                            seekBar.setProgress(70);
                            PlayerManager2.getInstance(context).setSpeed(1.25f);
                        } else if (progress > 80 && progress <= 100) {
                            seekBar.setProgress(90);
                            PlayerManager2.getInstance(context).setSpeed(1.5f);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Uses exact float comparison against the five supported speeds. Any other stored
            // speed leaves the seek bar at its default progress. Because fromUser is false here,
            // restoring the thumb does not call setSpeed again.
            float speedValue = PlayerManager2.getInstance(context).getSpeed();
            if (speedValue == 0.5f) {
                speedSeekBar.setProgress(10);
            } else if (speedValue == 0.75f) {
                speedSeekBar.setProgress(30);
            } else if (speedValue == 1) {
                speedSeekBar.setProgress(50);
            } else if (speedValue == 1.25f) {
                speedSeekBar.setProgress(70);
            } else if (speedValue == 1.5f) {
                speedSeekBar.setProgress(90);
            }

            // Each switch is checked before its listener is attached, so restoring state cannot
            // write preferences or post events. These four default to true when unset.
            Boolean showTouchTipsPref = PreferenceHelper.getBooleanPref("key_pref_show_touch_tips", true);
            touchTipsSwitch.setChecked(showTouchTipsPref);
            Boolean translationPref = PreferenceHelper.getBooleanPref("key_pref_translation", true);
            translationSwitch.setChecked(translationPref);
            Boolean soundEffectPref = PreferenceHelper.getBooleanPref("key_pref_sound_effect", true);
            soundEffectSwitch.setChecked(soundEffectPref);
            Boolean playAudioBeforeSpeechPref = PreferenceHelper.getBooleanPref("key_pref_play_audio_before_speech_evaluation", true);
            playAudioBeforeSpeechSwitch.setChecked(playAudioBeforeSpeechPref);
            touchTipsSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    PreferenceHelper.putBooleanPref("key_pref_show_touch_tips", isChecked);
                    // TouchHitEvent carries no data, so the preference is written first for any
                    // subscriber that reads it.
                    EventBus.getDefault().post(new TouchHitEvent());
                }
            });
            translationSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    PreferenceHelper.putBooleanPref("key_pref_translation", isChecked);
                    // Only the raw switch state is stored, but the posted value is true only when
                    // the switch is on and the builder flag is set. For example, turning the
                    // switch on with the flag false posts false.
                    EventBus.getDefault().post(new BooleanBox(isChecked && mTranslationEnabled));
                }
            });
            soundEffectSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    PreferenceHelper.putBooleanPref("key_pref_sound_effect", isChecked);
                }
            });
            playAudioBeforeSpeechSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    PreferenceHelper.putBooleanPref("key_pref_play_audio_before_speech_evaluation", isChecked);
                }
            });

            //Default 2 times
            int multiplier = PreferenceHelper.getIntPref("key_pref_speech_evaluation_time_multiplier", 2);
            // Shows the stored multiplier with the "倍" suffix, for example "2倍" for the default.
            speechEvaluationTimeText.setText(multiplier + "倍");
            speechEvaluationTimeLayout.setOnClickListener(v -> {
                // Re-reads the preference on every click rather than keeping a local copy, so the
                // value always reflects what is stored.
                int speechTimeMultiplier = PreferenceHelper.getIntPref("key_pref_speech_evaluation_time_multiplier", 2);
                // Cycles 1 → 2 → 3 → 1. Any stored value of 3 or more wraps to 1, and a value
                // below 3 is simply incremented, for example 0 becomes 1.
                int result = speechTimeMultiplier < 3 ? speechTimeMultiplier + 1 : 1;
                PreferenceHelper.putIntPref("key_pref_speech_evaluation_time_multiplier", result);
                speechEvaluationTimeText.setText(result + "倍");
            });
            // Forces the eye-mode row visible whatever the layout declares. Unlike the other
            // switches, this one defaults to off.
            eyeModeLayout.setVisibility(View.VISIBLE);
            Boolean protectEyeModePref = PreferenceHelper.getBooleanPref("key_pref_protect_eye_mode", false);
            eyeModeSwitch.setChecked(protectEyeModePref);
            eyeModeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    PreferenceHelper.putBooleanPref("key_pref_protect_eye_mode", isChecked);
                    // As with the touch-tips switch, the preference is saved before the data-less
                    // event is posted.
                    EventBus.getDefault().post(new ProtectEyeModeEvent());
                }
            });

            // These optional rows are skipped if absent from the layout. Their clicks do nothing
            // while no listener is set, because listener is read at click time.
            if (functionGuideLayout != null) {
                functionGuideLayout.setOnClickListener(v -> {
                    if (listener != null) listener.onFunctionGuideClick(dialog);
                });
            }

            if (clearCacheLayout != null) {
                clearCacheLayout.setOnClickListener(v -> {
                    if (listener != null) listener.onClearCacheClick(dialog);
                });
            }

            if (pageFlipLayout != null) {
                pageFlipLayout.setOnClickListener(v -> {
                    if (listener != null) listener.onPageFlipClick(dialog);
                });
            }

            dialog.setContentView(baseView);

            // getWindow() may return null, so sizing and placement only apply when a window
            // exists. It is anchored to the bottom with the slide animation style, and its width
            // is set to the full screen width so the sheet spans edge to edge.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.BottomDialog_Animation);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ScreenUtils.getScreenWidth();
                dialog.getWindow().setAttributes(lp);
            }

            return dialog;
        }

        /**
         * Returns the builder for chaining.
         */
        public Builder setListener(DialogActionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns the builder for chaining. The value is read each time the translation switch
         * toggles, so changing it after build() still affects later events.
         */
        public Builder setTranslationEnabled(boolean translationEnabled) {
            this.mTranslationEnabled = translationEnabled;
            return this;
        }

    }

}
