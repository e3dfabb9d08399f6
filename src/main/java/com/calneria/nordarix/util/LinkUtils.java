/*
 * Rewrites the URL spans in a TextView so that taps go to UrlSchemeHandler with the activity on
 * top of ActivityStack, and can recolor links and drop their underline. Both entry points are
 * instance methods, so a LinkUtils object is needed to call them.
 */
package com.calneria.nordarix.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.alvimex.book.manager.ActivityStack;
import com.calneria.nordarix.manager.UrlSchemeHandler;

public class LinkUtils {

    /**
     * Text that is not a Spannable, such as a plain String, gets the movement method but no
     * clickable links. Each URLSpan is removed from a builder copy and replaced by a
     * UrlClickableSpan over the same range, read from the original text.
     */
    public void makeLinksClickable(TextView textView) {

        textView.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = textView.getText();

        if (text instanceof Spannable) {

            Spannable spannable = (Spannable) text;
            URLSpan[] spans = spannable.getSpans(0, text.length(), URLSpan.class);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

            for (URLSpan span : spans) {
                spannableStringBuilder.removeSpan(span);
                // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right after a link become part of
                // it.
                spannableStringBuilder.setSpan(new UrlClickableSpan(span.getURL(), null),
                        spannable.getSpanStart(span),
                        spannable.getSpanEnd(span),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            textView.setText(spannableStringBuilder);

        }

    }

    /**
     * The color is passed to Color.parseColor at draw time, for example "#FF8800"; an unparseable
     * value throws IllegalArgumentException when the text is drawn, not here.
     */
    public void makeLinksClickableWithColor(TextView textView, String color) {

        textView.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = textView.getText();

        if (text instanceof Spannable) {

            Spannable spannable = (Spannable) text;
            URLSpan[] spans = spannable.getSpans(0, text.length(), URLSpan.class);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

            for (URLSpan span : spans) {
                spannableStringBuilder.removeSpan(span);
                spannableStringBuilder.setSpan(new UrlClickableSpan(span.getURL(), color),
                        spannable.getSpanStart(span),
                        spannable.getSpanEnd(span),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            textView.setText(spannableStringBuilder);

        }

    }

    private static class UrlClickableSpan extends ClickableSpan {

        private final String url;

        private String color;

        UrlClickableSpan(String url, String color) {
            this.url = url;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            // The context is the activity ActivityStack reports on top at click time, which may
            // not be the one that owned the view.
            UrlSchemeHandler.handleUrl(ActivityStack.getInstance().top(), this.url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // With no color, the default link color and underline from super are kept; with a
            // color, both are overridden.
            if (!TextUtils.isEmpty(this.color)) {
                ds.setColor(Color.parseColor(this.color));
                ds.setUnderlineText(false);
            }
        }
    }

}
