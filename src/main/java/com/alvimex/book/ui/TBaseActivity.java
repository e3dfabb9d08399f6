/*
 * Base activity that pads the content frame's bottom by the system bar height each time window
 * insets are dispatched, and keeps that height in bottomInset. The listener is installed in
 * onCreate and consumes the insets.
 */
package com.alvimex.book.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

public class TBaseActivity extends FragmentActivity {
    /**
     * Zero until the first insets dispatch; after that it holds the latest bottom system bar
     * height in pixels.
     */
    int bottomInset;

    // 内容区底部留出系统栏高度，并记录该高度
    private void applyWindowInsets() {
        final View content = findViewById(android.R.id.content);
        // Without a content view no listener is installed, so no padding is applied and
        // bottomInset stays zero.
        if (content == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Left, top and right padding are set to zero, replacing any earlier values. Returning
            // CONSUMED stops the insets from reaching child views.
            v.setPadding(0, 0, 0, bars.bottom);
            bottomInset = bars.bottom;
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyWindowInsets();
    }
}
