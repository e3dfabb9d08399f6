/*
 * Collects a four-entry SMS code through one EditText and shows each entry in its own TextView.
 * Each typed chunk is moved from the EditText into the codes list and the field is cleared, while
 * the delete key removes the last entry. Both paths call updateCodeViews, which refreshes the four
 * views, highlights the next slot and reports to the listener whether the code is complete. The
 * codes list is the one state shared by the watcher, the key listener, the display and
 * getPhoneCode.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneria.nordarix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义短信验证码输入布局
 * 支持自动聚焦输入框和验证码完成监听
 */
public class SMSCodeLayout extends RelativeLayout {

    /**
     * 输入监听器接口
     */
    public interface InputListener {
        /**
         * 验证码输入完成时回调
         * @param code 输入的验证码
         */
        void onCodeEntered(String code);

        /**
         * 验证码输入不完整时回调
         */
        void onCodeIncomplete();
    }

    /**
     * Ordered entries, at most four; each holds the text that arrived in one change, usually one
     * character but longer if several arrive at once.
     */
    private final List<String> codes = new ArrayList<>();
    private final Context context;
    private EditText codeInput;
    private TextView codeView1;
    private TextView codeView2;
    private TextView codeView3;
    private TextView codeView4;
    private InputMethodManager inputMethodManager;
    private InputListener inputListener;

    public SMSCodeLayout(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public SMSCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    /**
     * 检查验证码是否输入完成并触发相应回调
     */
    private void checkComplete() {
        // Without a listener nothing is reported, and setting one later does not replay the
        // current state.
        if (inputListener == null) {
            return;
        }
        // Any change that leaves fewer than four entries, including a deletion from a full code,
        // calls onCodeIncomplete, so it can fire many times in a row.
        if (codes.size() == 4) {
            inputListener.onCodeEntered(getPhoneCode());
        } else {
            inputListener.onCodeIncomplete();
        }
    }

    /**
     * 初始化输入监听器
     */
    private void initInputListeners() {
        // 设置输入框自动聚焦并获取焦点
        codeInput.setFocusable(true);
        // Focus is requested at once so key input reaches this field; showKeyboard still has to be
        // called to open the soft keyboard.
        codeInput.setFocusableInTouchMode(true);
        codeInput.requestFocus();

        // 监听文本变化
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable text) {
                // Clearing the field calls this method again with empty text, which the length
                // check ignores, so each input is handled once.
                if (text != null && text.length() > 0) {
                    codeInput.setText("");
                    // Input that arrives when four entries already exist is cleared and dropped.
                    if (codes.size() < 4) {
                        codes.add(text.toString());
                        updateCodeViews();
                    }
                }
            }
        });

        // 监听删除键
        codeInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down of delete is handled, so one press removes one entry; when the
                // list is empty it returns false and the EditText handles the key as usual.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (codes.size() > 0) {
                        codes.remove(codes.size() - 1);
                        updateCodeViews();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 绑定布局中的视图控件
     */
    private void bindViews(View layout) {
        codeView1 = layout.findViewById(R.id.tv_code1);
        codeView2 = layout.findViewById(R.id.tv_code2);
        codeView3 = layout.findViewById(R.id.tv_code3);
        codeView4 = layout.findViewById(R.id.tv_code4);
        codeInput = layout.findViewById(R.id.et_code);
    }

    /**
     * 初始化控件
     */
    private void initialize() {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflating with this view as root attaches the layout here, and the views must be bound
        // before the listeners that use them are installed.
        View layout = LayoutInflater.from(context).inflate(R.layout.sms_code_layout, this);
        bindViews(layout);
        initInputListeners();
    }

    /**
     * 更新验证码显示背景
     */
    private void updateBackgrounds() {
        codeView1.setBackgroundResource(R.drawable.bg_text_normal);
        codeView2.setBackgroundResource(R.drawable.bg_text_normal);
        codeView3.setBackgroundResource(R.drawable.bg_text_normal);
        codeView4.setBackgroundResource(R.drawable.bg_text_normal);

        // Highlights the slot the next entry will fill: with 2 entries the third view is marked,
        // and at 3 or 4 entries the fourth stays marked, since there is no fifth view.
        if (codes.size() == 0) {
            codeView1.setBackgroundResource(R.drawable.bg_text_checked);
        }
        if (codes.size() == 1) {
            codeView2.setBackgroundResource(R.drawable.bg_text_checked);
        }
        if (codes.size() == 2) {
            codeView3.setBackgroundResource(R.drawable.bg_text_checked);
        }
        if (codes.size() >= 3) {
            codeView4.setBackgroundResource(R.drawable.bg_text_checked);
        }
    }

    /**
     * 更新所有验证码显示控件
     */
    private void updateCodeViews() {
        // Slots past the end of the list are blanked, which is how a deletion clears its view.
        String code1 = codes.size() >= 1 ? codes.get(0) : "";
        String code2 = codes.size() >= 2 ? codes.get(1) : "";
        String code3 = codes.size() >= 3 ? codes.get(2) : "";
        String code4 = codes.size() >= 4 ? codes.get(3) : "";

        codeView1.setText(code1);
        codeView2.setText(code2);
        codeView3.setText(code3);
        codeView4.setText(code4);

        updateBackgrounds();
        // Runs after the display update, so the listener sees views that already match codes.
        checkComplete();
    }

    /**
     * 获取输入的验证码
     * @return 验证码字符串
     */
    public String getPhoneCode() {
        // Joins the entries in order: entries 1, 2, 3 give 123, so it also works before the code
        // is complete.
        StringBuilder result = new StringBuilder();
        for (String code : codes) {
            result.append(code);
        }
        return result.toString();
    }

    /**
     * 显示软键盘
     */
    public void showKeyboard() {
        if (inputMethodManager != null && codeInput != null) {
            // Delayed 200 ms on the view's handler; the null checks make it do nothing before
            // initialize has set these fields.
            codeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(codeInput, 0);
                }
            }, 200);
        }
    }

    /**
     * 设置输入监听器
     * @param listener 监听器实例
     */
    public void setOnInputListener(InputListener listener) {
        this.inputListener = listener;
    }
}
