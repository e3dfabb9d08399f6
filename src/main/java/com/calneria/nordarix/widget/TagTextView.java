package com.calneria.nordarix.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calneria.nordarix.R;

import java.util.List;

/**
 * Text led by rounded tags (drawn by {@link RoundTagSpan}), e.g. a course name after its label.
 */
public class TagTextView extends AppCompatTextView {

    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentAndTags(String content, List<String> tags) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (tags != null) {
            for (String tag : tags) {
                int start = builder.length();
                // One placeholder character that the span draws as the tag.
                builder.append('T');
                builder.setSpan(new RoundTagSpan(getContext(), R.color.color_theme, tag), start,
                        builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(' ');
            }
        }
        if (content != null) {
            builder.append(content);
        }
        setText(builder);
    }
}
