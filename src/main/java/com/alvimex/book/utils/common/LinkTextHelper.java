/*
 * Swaps each URLSpan in a TextView's text for a clickable span that passes the link's URL to a
 * LinkClickListener, and can recolor the link text. Both public methods set LinkMovementMethod so
 * that spans receive taps. They copy the text into a SpannableStringBuilder, put the new spans
 * over the same ranges and set the builder back on the view.
 */
package com.alvimex.book.utils.common;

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

public class LinkTextHelper {

    public void interceptLinks(TextView textView, LinkClickListener listener) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = textView.getText();
        // Text that is not Spannable, such as a plain String, is left as it is, though the
        // movement method is already set.
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            URLSpan[] spans = spannable.getSpans(0, text.length(), URLSpan.class);

            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            for (URLSpan span : spans) {
                String url = span.getURL();
                builder.removeSpan(span);

                builder.setSpan(
                        new LinkClickableSpan(url, null, listener),
                        spannable.getSpanStart(span),
                        spannable.getSpanEnd(span),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                );
            }
            textView.setText(builder);
        }
    }

    /**
     * The color must be a string that Color.parseColor accepts, such as "#3366FF", or drawing the
     * link throws; null or empty keeps the default link look.
     */
    public void interceptLinksWithColor(TextView textView, String color, LinkClickListener listener) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            URLSpan[] spans = spannable.getSpans(0, text.length(), URLSpan.class);

            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            for (URLSpan span : spans) {
                String url = span.getURL();
                builder.removeSpan(span);

                builder.setSpan(
                        new LinkClickableSpan(url, color, listener),
                        spannable.getSpanStart(span),
                        spannable.getSpanEnd(span),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                );
            }

            textView.setText(builder);
        }
    }


    public interface LinkClickListener {
        void onLinkClick(View view, String url);
    }

    private static class LinkClickableSpan extends ClickableSpan {

        private final String url;
        private LinkClickListener listener;
        private String color;

        LinkClickableSpan(String url, String color, LinkClickListener listener) {
            this.url = url;
            this.color = color;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            // With a null listener a tap does nothing.
            if (listener != null) {
                listener.onLinkClick(widget, url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // A given color also removes the underline; with no color, the default style set by
            // super stays.
            if (!TextUtils.isEmpty(color)) {
                ds.setColor(Color.parseColor(color));
                ds.setUnderlineText(false);
            }
        }
    }
}
