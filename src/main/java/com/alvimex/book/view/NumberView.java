/*
 * Shows a number of up to three digits as drawable images, with a loading spinner that can stand
 * in for them. The static digit helpers split the number, and getDigitIcon maps each digit to a
 * drawable. setNumber hides leading zeros and shows only the last three digits, so 1612 renders as
 * 612. setLoading(true) hides the digits, and setLoading(false) does not bring them back, so
 * setNumber has to follow it.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvimex.book.R;

import com.github.ybq.android.spinkit.SpinKitView;

/**
 * 数字
 */
public class NumberView extends FrameLayout {

    private SpinKitView loadingView;
    private ImageView hundredsView;
    private ImageView tensView;
    private ImageView singleView;
    private ImageView lineView;

    public NumberView(@NonNull Context context) {
        this(context, null);
    }

    public NumberView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * 1612 -> 1612 / 100 % 10 = 16 % 10 = 6
     */
    public static int hundredsDigit(int num) {
        return num / 100 % 10;
    }

    /**
     * Maps 0 to 9 to their digit drawables, and any other value returns -1.
     */
    private int getDigitIcon(int digit) {
        switch (digit) {
            case 0:
                return R.drawable.icon_number_0;
            case 1:
                return R.drawable.icon_number_1;
            case 2:
                return R.drawable.icon_number_2;
            case 3:
                return R.drawable.icon_number_3;
            case 4:
                return R.drawable.icon_number_4;
            case 5:
                return R.drawable.icon_number_5;
            case 6:
                return R.drawable.icon_number_6;
            case 7:
                return R.drawable.icon_number_7;
            case 8:
                return R.drawable.icon_number_8;
            case 9:
                return R.drawable.icon_number_9;
            default:
                break;
        }
        return -1;
    }

    /**
     * 1612 -> 1612 / 10 % 10 = 161 % 10 = 1
     */
    public static int tensDigit(int num) {
        return num / 10 % 10;
    }

    /**
     * 1612 -> 1612 % 10 = 2
     */
    public static int singleDigit(int num) {
        // Only the ones digit takes the absolute value, so -7 gives 7 here.
        return Math.abs(num) % 10;
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.textbook_number_view, this, true);

        loadingView = findViewById(R.id.loading);
        hundredsView = findViewById(R.id.iv_hundreds_place);
        tensView = findViewById(R.id.iv_tens_place);
        singleView = findViewById(R.id.iv_single_digit);
        lineView = findViewById(R.id.iv_line);
    }

    /**
     * 显示 / 隐藏加载中View
     */
    public void setLoading(boolean isLoading) {
        // Showing the loader hides every digit view and the line. Hiding it brings back only the
        // line, and the digit views stay hidden until setNumber runs.
        if (isLoading) {
            loadingView.setVisibility(VISIBLE);
            hundredsView.setVisibility(GONE);
            tensView.setVisibility(GONE);
            singleView.setVisibility(GONE);
            lineView.setVisibility(GONE);
        } else {
            loadingView.setVisibility(GONE);
            lineView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置数字
     */
    public void setNumber(int number) {
        int part;
        // 百位
        if ((part = NumberView.hundredsDigit(number)) > 0) {
            hundredsView.setVisibility(VISIBLE);
            hundredsView.setImageResource(getDigitIcon(part));
        } else {
            hundredsView.setVisibility(GONE);
        }
        // 十位
        part = NumberView.tensDigit(number);
        // The tens digit is hidden only as a leading zero. For 7, both hundreds and tens are
        // hidden, while 105 shows 1, 0 and 5 because its hundreds digit is non-zero.
        if (0 == part && 0 == NumberView.hundredsDigit(number)) {
            tensView.setVisibility(GONE);
        } else {
            tensView.setVisibility(VISIBLE);
            tensView.setImageResource(getDigitIcon(part));
        }
        // 个位
        part = NumberView.singleDigit(number);
        // singleDigit never returns a negative value, so the ones digit is always shown, including
        // a lone 0 when the number is 0.
        if (part >= 0) {
            singleView.setVisibility(VISIBLE);
            singleView.setImageResource(getDigitIcon(part));
        }
    }


}
