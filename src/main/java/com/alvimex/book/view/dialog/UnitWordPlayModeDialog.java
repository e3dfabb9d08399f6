/*
 * Shows a bottom sheet of three play modes and marks the one saved in preferences. On a tap it
 * stores the chosen mode, moves the check mark, notifies an optional listener and closes. The
 * shared state is the int under one preference key: it is read when the views are built and
 * written on each selection. Both constructors build the views immediately, so the sheet reflects
 * the preference as it was at construction.
 */
package com.alvimex.book.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alvimex.book.utils.common.PreferenceHelper;

public class UnitWordPlayModeDialog extends BottomSheetDialog {

    /**
     * These ids are the values that get persisted, so changing them changes the meaning of values
     * already saved.
     */
    public static final int MODE_SPLIT = 0;
    public static final int MODE_PHONICS = 1;
    public static final int MODE_WORD = 2;

    public interface PlayModeListener {
        void onPlayModeSelected(int mode);
    }

    /**
     * Optional; it may be set after construction, since it is read only when a row is tapped.
     */
    private PlayModeListener listener;

    public UnitWordPlayModeDialog(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The imported R is the Material library's, so app resources use their full package name
        // while design_bottom_sheet resolves to Material's id.
        setContentView(com.alvimex.book.R.layout.textbook_dialog_unit_word_play_mode);
        
        // Set BottomSheetDialog background to transparent
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        
        // Remove internal background of design_bottom_sheet
        View bottomSheet = findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundResource(android.R.color.transparent);
        }

        // With no saved value, the phonics mode is checked.
        int currentMode = PreferenceHelper.getIntPref("key_pref_unit_word_default_play_mode", MODE_PHONICS);

        ImageView ivCheckSplit = findViewById(com.alvimex.book.R.id.iv_check_split);
        ImageView ivCheckPhonics = findViewById(com.alvimex.book.R.id.iv_check_phonics);
        ImageView ivCheckWord = findViewById(com.alvimex.book.R.id.iv_check_word);

        updateCheckIcons(ivCheckSplit, ivCheckPhonics, ivCheckWord, currentMode);

        findViewById(com.alvimex.book.R.id.ll_play_mode_split).setOnClickListener(v -> {
            selectPlayMode(MODE_SPLIT, ivCheckSplit, ivCheckPhonics, ivCheckWord);
        });

        findViewById(com.alvimex.book.R.id.ll_play_mode_phonics).setOnClickListener(v -> {
            selectPlayMode(MODE_PHONICS, ivCheckSplit, ivCheckPhonics, ivCheckWord);
        });

        findViewById(com.alvimex.book.R.id.ll_play_mode_word).setOnClickListener(v -> {
            selectPlayMode(MODE_WORD, ivCheckSplit, ivCheckPhonics, ivCheckWord);
        });
    }

    /**
     * The preference is written before the listener is notified, so a listener that reads it sees
     * the new mode. dismiss() comes last.
     */
    private void selectPlayMode(int mode, ImageView ivCheckSplit, ImageView ivCheckPhonics, ImageView ivCheckWord) {
        PreferenceHelper.putIntPref("key_pref_unit_word_default_play_mode", mode);
        updateCheckIcons(ivCheckSplit, ivCheckPhonics, ivCheckWord, mode);
        
        if (listener != null) {
            listener.onPlayModeSelected(mode);
        }
        
        dismiss();
    }

    /**
     * For 0 to 2, exactly one icon is visible; any other stored value hides all three.
     */
    private void updateCheckIcons(ImageView ivCheckSplit, ImageView ivCheckPhonics, ImageView ivCheckWord, int currentMode) {
        ivCheckSplit.setVisibility(currentMode == MODE_SPLIT ? View.VISIBLE : View.GONE);
        ivCheckPhonics.setVisibility(currentMode == MODE_PHONICS ? View.VISIBLE : View.GONE);
        ivCheckWord.setVisibility(currentMode == MODE_WORD ? View.VISIBLE : View.GONE);
    }

    public void setPlayModeListener(PlayModeListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is assigned before initViews, although it is used only when a row is tapped.
     */
    public UnitWordPlayModeDialog(@NonNull Context context, PlayModeListener listener) {
        super(context);
        this.listener = listener;
        initViews();
    }
}
