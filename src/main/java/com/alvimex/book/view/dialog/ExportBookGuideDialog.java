/*
 * Builds a modal guide dialog that pages through four picture-and-caption steps in a ViewPager,
 * with left and right arrows, a close button, an optional title and optional cancel and confirm
 * buttons. Callers set text, colors and listeners on the Builder and then call create(). create()
 * inflates the layout, binds its views into Builder fields, wires the pager and arrows, applies
 * the stored options and sizes the window to a share of the screen. GuidePagerAdapter turns each
 * drawable into a page and pairs it with the caption at the same index. The Builder holds the
 * selected page index, which the pager listener updates and the arrow clicks read.
 */
package com.alvimex.book.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvimex.book.utils.common.ScreenUtils;

import com.alvimex.book.R;

public class ExportBookGuideDialog extends Dialog {
    public ExportBookGuideDialog(@NonNull Context context) {
        super(context);
    }

    public ExportBookGuideDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Collects options that create() reads once, so setters must be called before create(); each
     * setter returns this for chaining.
     */
    public static class Builder {
        private final Context context;

        private String title;
        private String cancelText;
        /**
         * cancelColor and confirmColor are passed to Color.parseColor, which throws
         * IllegalArgumentException on a format it does not recognise, so any non-empty value must
         * be one it accepts.
         */
        private String cancelColor;
        private DialogInterface.OnClickListener cancelListener;
        private String confirmText;
        private String confirmColor;
        private DialogInterface.OnClickListener confirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Views of the inflated layout, null until bindViews() runs inside create(); the listeners
         * installed by create() read these fields, not local copies.
         */
        private TextView titleView;
        private ImageView leftView;
        private ImageView rightView;
        private ViewPager viewPager;
        private Space buttonSpace;
        private TextView cancelView;
        private TextView confirmView;
        private ImageView closeView;

        /**
         * Must run right after inflation, because every later step in create() dereferences these
         * fields.
         */
        private void bindViews(View layout) {
            titleView = layout.findViewById(R.id.tv_title);
            leftView = layout.findViewById(R.id.iv_left);
            rightView = layout.findViewById(R.id.iv_right);
            viewPager = layout.findViewById(R.id.viewPager);
            cancelView = layout.findViewById(R.id.tv_cancle);
            buttonSpace = layout.findViewById(R.id.space_btn);
            confirmView = layout.findViewById(R.id.tv_confirm);
            closeView = layout.findViewById(R.id.iv_close);
        }

        /**
         * Selected pager index; it starts at 0 like the ViewPager and is changed only in
         * onPageSelected, so the arrows step from the page actually shown.
         */
        private int currentPage;
        /**
         * pageIcons and pageTexts are parallel arrays: index i pairs the i-th drawable with the
         * i-th caption, and the page count comes from pageIcons, so pageTexts needs at least as
         * many entries.
         */
        private int[] pageIcons = new int[]{R.drawable.icon_export_book_guide1, R.drawable.icon_export_book_guide2, R.drawable.icon_export_book_guide3, R.drawable.icon_export_book_guide4};
        private String[] pageTexts = new String[]{"第一步：选择“download”文件夹", "第二步：选择“makebook”文件夹", "第三步：点击“使用此文件夹”", "第四步：允许访问makebook文件夹中的文件"};
        private GuidePagerAdapter pagerAdapter;

        /**
         * Builds and configures the dialog but does not show it; the caller calls show() on the
         * result.
         */
        public ExportBookGuideDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ExportBookGuideDialog dialog = new ExportBookGuideDialog(context, R.style.dialogCommon);
            // Inflated with no parent, so the sizing comes from the LayoutParams given to
            // addContentView and not from the XML root.
            View layout = inflater.inflate(R.layout.textbook_dialog_export_book, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bindViews(layout);
            // pager适配器
            pagerAdapter = new GuidePagerAdapter(context, pageIcons, pageTexts);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // With four pages, position 0 disables the left arrow, position 3 (pageCount -
                    // 1) disables the right one, and positions 1 and 2 enable both; a disabled
                    // arrow gets the first tint and an enabled one the second.
                    currentPage = position;
                    int pageCount = pageIcons.length;
                    if (currentPage == 0) {
                        leftView.setColorFilter(Color.parseColor("#DCDCDC"));
                        rightView.setColorFilter(Color.parseColor("#FF8D4A"));
                        leftView.setEnabled(false);
                        rightView.setEnabled(true);
                    } else if (currentPage == pageCount - 1) {
                        leftView.setColorFilter(Color.parseColor("#FF8D4A"));
                        rightView.setColorFilter(Color.parseColor("#DCDCDC"));
                        leftView.setEnabled(true);
                        rightView.setEnabled(false);
                    } else {
                        leftView.setColorFilter(Color.parseColor("#FF8D4A"));
                        rightView.setColorFilter(Color.parseColor("#FF8D4A"));

                        leftView.setEnabled(true);
                        rightView.setEnabled(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // A disabled arrow does not deliver clicks, so once onPageSelected has set the arrow
            // states these steps stay within 0..pageCount-1.
            leftView.setOnClickListener(view -> {
                viewPager.setCurrentItem(currentPage - 1);
            });
            rightView.setOnClickListener(view -> {
                viewPager.setCurrentItem(currentPage + 1);
            });
            // Only the close button dismisses here; cancel and confirm just forward to their
            // listeners, which decide whether to dismiss.
            closeView.setOnClickListener(v -> dialog.dismiss());
            // The title shows only for non-null, non-empty text and is drawn bold through its
            // paint's fake-bold flag; otherwise GONE removes it from the layout.
            if (!TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.getPaint().setFakeBoldText(true);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            // Null cancelText hides both the cancel button and the space beside it, but an empty
            // string still shows the button. Without a listener the button shows and no click
            // handler is set.
            if (cancelText != null) {
                cancelView.setVisibility(View.VISIBLE);
                buttonSpace.setVisibility(View.VISIBLE);
                cancelView.setText(cancelText);
                if (!TextUtils.isEmpty(cancelColor)) {
                    cancelView.setTextColor(Color.parseColor(cancelColor));
                }
                if (cancelListener != null) {
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击取消不销毁弹窗
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                cancelView.setVisibility(View.GONE);
                buttonSpace.setVisibility(View.GONE);
            }
            // The confirm view's visibility is never changed here: with null confirmText it keeps
            // its layout text and gets no listener.
            if (confirmText != null) {
                confirmView.setText(confirmText);
                if (!TextUtils.isEmpty(confirmColor)) {
                    confirmView.setTextColor(Color.parseColor(confirmColor));
                }
                if (confirmListener != null) {
                    confirmView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击确定不销毁弹窗
                            confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // The multiplication comes before the division to keep integer precision: a 1080
                // by 1920 screen gives an 864 by 1344 window.
                params.width = ScreenUtils.getScreenWidth() * 80 / 100;
                params.height = ScreenUtils.getScreenHeight() * 70 / 100;
                dialog.getWindow().setAttributes(params);
            }

            return dialog;
        }

        /**
         * The Res setters cast context.getText() to String, so the resource must be plain text;
         * styled text comes back as a non-String CharSequence and the cast throws
         * ClassCastException.
         */
        public Builder setNegativeButtonRes(int textId, final DialogInterface.OnClickListener listener) {
            this.cancelText = (String) context.getText(textId);
            this.cancelListener = listener;
            return this;
        }

        public Builder setNegativeButtonResWithColor(int textId, String textColor, final DialogInterface.OnClickListener listener) {
            this.cancelText = (String) context.getText(textId);
            this.cancelListener = listener;
            this.cancelColor = textColor;
            return this;
        }

        /**
         * Setters without a color leave any color set earlier in place; null text makes create()
         * hide the cancel button.
         */
        public Builder setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public Builder setNegativeButtonWithColor(String text, String textColor, final DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            this.cancelColor = textColor;
            return this;
        }

        /**
         * A null listener leaves the confirm button with no click handler set by create().
         */
        public Builder setPositiveButtonRes(int textId, final DialogInterface.OnClickListener listener) {
            this.confirmText = (String) context.getText(textId);
            this.confirmListener = listener;
            return this;
        }

        public Builder setPositiveButtonResWithColor(int textId, String textColor, final DialogInterface.OnClickListener listener) {
            this.confirmText = (String) context.getText(textId);
            this.confirmColor = textColor;
            this.confirmListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public Builder setPositiveButtonWithColor(String text, String textColor, final DialogInterface.OnClickListener listener) {
            this.confirmText = text;
            this.confirmColor = textColor;
            this.confirmListener = listener;
            return this;
        }

        public Builder setTitleRes(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * A null or empty title makes create() hide the title view.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Uses each page's root view as its own key: instantiateItem adds the view and returns it,
     * isViewFromObject compares by identity, and destroyItem removes that same view from the
     * container.
     */
    public static class GuidePagerAdapter extends PagerAdapter {

        private Context context;
        private String[] texts;
        private int[] imageIds;

        public GuidePagerAdapter(Context context, int[] imageIds, String[] texts) {
            this.context = context;
            this.imageIds = imageIds;
            this.texts = texts;
        }

        @Override
        public int getCount() {
            // The page count comes from imageIds alone; if texts is shorter, instantiateItem
            // throws ArrayIndexOutOfBoundsException for the extra positions.
            return imageIds.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated with attachToRoot false so the container's layout params apply, then added
            // explicitly, because PagerAdapter expects instantiateItem to add the page itself.
            View view = LayoutInflater.from(context).inflate(R.layout.textbook_item_pager, container, false);
            ImageView imageView = view.findViewById(R.id.iv_help);
            imageView.setImageResource(imageIds[position]);
            TextView textView = view.findViewById(R.id.tv_help);
            textView.setText(texts[position]);
            container.addView(view);
            return view;
        }
    }
}
