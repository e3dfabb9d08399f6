/*
 * Shows a bottom-anchored dialog for editing one sentence, with two panels switched by tabs: a
 * text editor and a three-column grid of voice timbres. Builder.build inflates the layout, binds
 * the views, sets up the editor and grid, then attaches the click and text handlers. The public
 * setters therefore work only on a dialog obtained from build. Edits, timbre picks, save, discard
 * and dismissal all go to one EditSentenceListener field that each handler reads when it fires, so
 * replacing it later takes effect at once.
 */
package com.alvimex.book.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvimex.book.bean.VoiceTimbre;
import com.alvimex.book.ui.adapter.VoiceTimbreAdapter;
import com.alvimex.book.utils.common.ScreenUtils;

import com.alvimex.book.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑句子的 BottomSheet 弹窗
 */
public class EditSentenceBottomSheetDialog extends AppCompatDialog {

    /**
     * setTimbres hands this same list to the adapter, so the click handler can index it by the
     * adapter position.
     */
    private final VoiceTimbreAdapter timbreAdapter = new VoiceTimbreAdapter();
    private final List<VoiceTimbre> timbres = new ArrayList<>();

    private TextView tabEditText;
    private TextView tabVoice;
    private LinearLayout textEditPanel;
    private LinearLayout voicePanel;
    private EditText sentenceEdit;
    private RecyclerView voiceTimbreRecycler;

    /**
     * Lets the tab click handlers ignore a tap on the tab already shown; showTextTab sets it
     * without that check.
     */
    private int tabIndex = 0; // 0=文本编辑, 1=语音

    private EditSentenceListener listener;

    public EditSentenceBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    /**
     * Every other method uses these fields, so build calls this right after setting the content
     * view.
     */
    private void bindViews(View root) {
        tabEditText = root.findViewById(R.id.bsTabEditText);
        tabVoice = root.findViewById(R.id.bsTabVoice);

        textEditPanel = root.findViewById(R.id.bsTextEditPanel);
        voicePanel = root.findViewById(R.id.bsVoicePanel);

        sentenceEdit = root.findViewById(R.id.bsSentenceTextEdit);
        voiceTimbreRecycler = root.findViewById(R.id.bsVoiceTimbreRecycler);
    }

    /**
     * Must run after bindViews because it dereferences the bound views; the listener may still be
     * null here, since each handler checks it only when triggered.
     */
    private void setupListeners(View view) {
        // ========== 语音音色 RecyclerView 逻辑 ==========
        timbreAdapter.setOnItemClickListener((position) -> {
            // An out-of-range position from the adapter is ignored rather than throwing.
            if (position < 0 || position >= timbres.size()) return;
            // Single selection: tapping position 2 clears every timbre, checks only timbres[2],
            // redraws the grid and reports that timbre's id.
            for (VoiceTimbre t : timbres) {
                t.setCheck(false);
            }
            timbres.get(position).setCheck(true);
            timbreAdapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onTimbreSelected(timbres.get(position).getId());
            }
        });

        // ========== Tab 切换：文本编辑 / 语音 ==========
        tabEditText.setOnClickListener(v -> {
            // Focusing the editor here does not open the soft keyboard, because
            // setupEditorAndTimbres turned off soft input on focus.
            if (tabIndex == 0) return;
            tabIndex = 0;
            tabEditText.setTextColor(0xFFFF9500);
            tabEditText.setTypeface(null, android.graphics.Typeface.BOLD);
            tabVoice.setTextColor(0x80FFFFFF);
            tabVoice.setTypeface(null, android.graphics.Typeface.NORMAL);

            textEditPanel.setVisibility(View.VISIBLE);
            voicePanel.setVisibility(View.GONE);

            sentenceEdit.requestFocus();
            sentenceEdit.setCursorVisible(true);
        });

        tabVoice.setOnClickListener(v -> {
            // Switches colors and panels the other way but leaves the editor's focus alone.
            if (tabIndex == 1) return;
            tabIndex = 1;
            tabEditText.setTextColor(0x80FFFFFF);
            tabEditText.setTypeface(null, android.graphics.Typeface.NORMAL);
            tabVoice.setTextColor(0xFFFF9500);
            tabVoice.setTypeface(null, android.graphics.Typeface.BOLD);

            textEditPanel.setVisibility(View.GONE);
            voicePanel.setVisibility(View.VISIBLE);
        });
        sentenceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every change, including the setText in setSentenceText, so the
                // listener always gets the full current text.
                if(listener != null){
                    listener.onTextChanged2(s.toString());
                }
            }
        });
        // ========== 文本编辑按钮 ==========
        view.findViewById(R.id.bsBtnDiscard).setOnClickListener(v -> {
            // The listener is told before dismiss, so onDiscard or onSave arrives ahead of
            // onDismiss2 from the dismiss listener set in build.
            if (listener != null) listener.onDiscard();
            dismiss();
        });
        view.findViewById(R.id.bsBtnSave).setOnClickListener(v -> {
            if (listener != null) listener.onSave();
            dismiss();
        });

        // ========== 语音面板按钮 ==========
        view.findViewById(R.id.bsBtnVoiceDiscard).setOnClickListener(v -> {
            if (listener != null) listener.onDiscard();
            dismiss();
        });
        view.findViewById(R.id.bsBtnVoiceSave).setOnClickListener(v -> {
            if (listener != null) listener.onSave();
            dismiss();
        });
    }
    private void setupEditorAndTimbres(Context context) {
        // Focus alone never raises the keyboard; it opens only from the touch handler below, on
        // ACTION_UP.
        sentenceEdit.setShowSoftInputOnFocus(false);
        sentenceEdit.setCursorVisible(true);
        sentenceEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(sentenceEdit, 0);
            }
            // Returning false lets the EditText still handle the touch, so taps keep placing the
            // cursor.
            return false;
        });

        voiceTimbreRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        voiceTimbreRecycler.setAdapter(timbreAdapter);
    }
    /**
     * The keyboard stays closed until the user taps the field, since soft input on focus is off.
     */
    public void focusEditor() {
        sentenceEdit.requestFocus();
        sentenceEdit.setCursorVisible(true);
    }

    /**
     * Unlike the tab click, this applies the text-tab state even when it is already current, and
     * it does not move focus.
     */
    public void showTextTab() {
        tabIndex = 0;
        tabEditText.setTextColor(0xFFFF9500);
        tabEditText.setTypeface(null, android.graphics.Typeface.BOLD);
        tabVoice.setTextColor(0x80FFFFFF);
        tabVoice.setTypeface(null, android.graphics.Typeface.NORMAL);

        textEditPanel.setVisibility(View.VISIBLE);
        voicePanel.setVisibility(View.GONE);
    }

    /**
     * Unchecks every timbre without calling onTimbreSelected.
     */
    public void clearTimbreSelection() {
        for (VoiceTimbre t : timbres) {
            t.setCheck(false);
        }
        timbreAdapter.notifyDataSetChanged();
    }


    public void setListener(EditSentenceListener listener) {
        this.listener = listener;
    }

    /**
     * Null becomes an empty field, and the cursor goes to the end; for "Hello" the selection is 5.
     * The text watcher reports this text too.
     */
    public void setSentenceText(String text) {
        sentenceEdit.setText(text == null ? "" : text);
        sentenceEdit.setSelection(sentenceEdit.getText().length());
    }

    /**
     * Copies the caller's list, so later adds or removes on it are not seen; null leaves the grid
     * empty.
     */
    public void setTimbres(List<VoiceTimbre> timbres) {
        this.timbres.clear();
        if (timbres != null) this.timbres.addAll(timbres);
        timbreAdapter.setTimbres(this.timbres);
    }

    // ===== 回调接口 =====
    public interface EditSentenceListener {
        void onSave();
        void onDiscard();
        void onTimbreSelected(String voiceId);
        void onDismiss2();
        void onTextChanged2(String text);
    }

    // ===== Builder =====
    public static class Builder {

        private final Context context;
        private EditSentenceListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The views must be bound before setupEditorAndTimbres and setupListeners use them.
         */
        public EditSentenceBottomSheetDialog build() {
            EditSentenceBottomSheetDialog dialog =
                    new EditSentenceBottomSheetDialog(
                            context,
                            R.style.dialogCommon
                    );

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(
                    R.layout.textbook_bottom_sheet_edit_sentence,
                    null
            );

            dialog.setContentView(view);

            dialog.bindViews(view);
            dialog.setupEditorAndTimbres(context);
            dialog.setupListeners(view);

            dialog.listener = listener;
            // This callback reads the dialog's current listener when the dialog is dismissed, so
            // the dialog's setListener changes it too.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EditSentenceListener current = ((EditSentenceBottomSheetDialog) dialog).listener;
                    if (current != null) {
                        current.onDismiss2();
                    }
                }
            });

            // Anchors the dialog to the bottom with the slide animation style and stretches it to
            // screen width; the height is left as the window already has it.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.BottomDialog_Animation);

                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ScreenUtils.getScreenWidth();
                dialog.getWindow().setAttributes(params);
            }


            return dialog;
        }

        public Builder setListener(EditSentenceListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
