/*
 * Shows a dialog that walks through export steps as four swipeable pages, each an image with a
 * caption, with left and right arrows, an optional title and up to two text buttons.
 * MyPagerAdapter builds each page by position from the images and help arrays. The Builder's
 * create() inflates the layout, binds its views through initView, attaches the adapter and a page
 * listener, then wires the arrows, the close icon, the title and the buttons. The page listener
 * stores the selected position in curIndex and restyles and enables the arrows, and each arrow
 * click moves the pager one step from that stored index. The window is then sized to 80% of the
 * screen width and 70% of its height.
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvimex.book.R;
import com.calneria.baselibrary.utils.DensityUtil;

/**
 * 导出书籍的帮助引导对话框
 */
public class TBExportBookHelpDialog extends Dialog {


    public TBExportBookHelpDialog(Context context) {
        super(context);
    }

    public TBExportBookHelpDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 引导页的pager适配器
     */
    public static class MyPagerAdapter extends PagerAdapter {
        /**
         * Both arrays are read with the same position, but getCount uses only images.length, so
         * helps needs at least as many entries or instantiateItem throws
         * ArrayIndexOutOfBoundsException.
         */
        private Context context;
        private int[] images;
        private String[] helps;

        public MyPagerAdapter(Context context, int[] images, String[] helps) {
            this.context = context;
            this.images = images;
            this.helps = helps;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated with attachToRoot false and then added by hand, because a
            // PagerAdapter must add the page to the container itself and return a key for it.
            View view = LayoutInflater.from(context).inflate(R.layout.textbook_item_pager, container, false);
            ImageView iv_help = view.findViewById(R.id.iv_help);
            TextView tv_help = view.findViewById(R.id.tv_help);
            iv_help.setImageResource(images[position]);
            tv_help.setText(helps[position]);
            container.addView(view);
            // The page view itself is the key, which is why isViewFromObject compares by identity
            // and destroyItem casts the key back to a View.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Takes the page view out of the container when the pager drops that position; without
            // this, removed pages would pile up as children of the pager.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * Holds the settings and, after create(), the bound views and the pager's current index;
     * curIndex is shared by the page listener and both arrow clicks.
     */
    public static class Builder {
        private final Context context;
        private ViewPager viewPager;
        private String titleText;
        private String positiveButtonText;
        private String positiveButtonTextColor;
        private String negativeButtonText;
        private String negativeButtonTextColor;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private TextView tv_title;
        private ImageView iv_left;
        private ImageView iv_right;
        private TextView tv_cancle;
        private Space space_btn;
        private TextView tv_confirm;
        private ImageView iv_close;
        private MyPagerAdapter pagerAdapter;

        /**
         * Starts at 0 and changes only in onPageSelected, so it holds the last page that the pager
         * reported as selected.
         */
        private int curIndex;// viewpager的当前index

        /**
         * Page images in display order; the length of this array is the page count and decides
         * which index counts as last for the arrows.
         */
        private int[] images = new int[]{R.drawable.icon_export_book_guide1,
                R.drawable.icon_export_book_guide2, R.drawable.icon_export_book_guide3,
                R.drawable.icon_export_book_guide4};

        /**
         * Captions paired by index with images; both arrays hold four entries, so the adapter
         * finds a caption for every page.
         */
        private String[] help = new String[]{"第一步：选择“download”文件夹", "第二步：选择“makebook”文件夹", "" +
                "第三步：点击“使用此文件夹”", "第四步：允许访问makebook文件夹中的文件"};


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * As with the other setters taking a resource id, the text is cast to String, so the
         * resource must be plain text.
         */
        public Builder setTitle(int titleId) {
            this.titleText = (String) context.getText(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.titleText = title;
            return this;
        }

        /**
         * The listener receives the dialog and BUTTON_POSITIVE; the dialog is not dismissed for
         * it, so the listener must dismiss it if needed.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * The color string later goes through Color.parseColor in create(), so a string that does
         * not parse throws IllegalArgumentException there.
         */
        public Builder setPositiveButton(int positiveButtonText, String buttonTextColor,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonTextColor = buttonTextColor;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, String buttonTextColor,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonTextColor = buttonTextColor;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, String buttonTextColor,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            this.negativeButtonTextColor = buttonTextColor;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, String buttonTextColor,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            this.negativeButtonTextColor = buttonTextColor;
            return this;
        }

        /**
         * The layout is inflated and initView binds the fields before the pager, arrows and
         * buttons are wired; the window size is applied last, once the content is set.
         */
        public TBExportBookHelpDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final TBExportBookHelpDialog dialog = new TBExportBookHelpDialog(context,
                    R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.textbook_dialog_export_book, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            initView(layout);
            // The adapter is built from the Builder's two arrays and attached before the page
            // listener, and both come before the arrow clicks that read curIndex.
            pagerAdapter = new MyPagerAdapter(context, images, help);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // With four images, count - 1 is 3: page 0 disables the left arrow, page 3
                    // disables the right one, and pages 1 and 2 enable both. A disabled arrow gets
                    // the "#DCDCDC" filter and an enabled one gets "#FF8D4A".
                    curIndex = position;
                    int count = images.length;
                    if (curIndex == 0) {
                        iv_left.setColorFilter(Color.parseColor("#DCDCDC"));
                        iv_right.setColorFilter(Color.parseColor("#FF8D4A"));
                        // A disabled arrow does not deliver clicks, so after any page change the
                        // arrow clicks cannot ask for a page before the first or past the last.
                        iv_left.setEnabled(false);
                        iv_right.setEnabled(true);
                    } else if (curIndex == count - 1) {
                        iv_left.setColorFilter(Color.parseColor("#FF8D4A"));
                        iv_right.setColorFilter(Color.parseColor("#DCDCDC"));
                        iv_left.setEnabled(true);
                        iv_right.setEnabled(false);
                    } else {
                        iv_left.setColorFilter(Color.parseColor("#FF8D4A"));
                        iv_right.setColorFilter(Color.parseColor("#FF8D4A"));
                        iv_left.setEnabled(true);
                        iv_right.setEnabled(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

            });
            // 切换图片
            iv_left.setOnClickListener(v -> {
                // Steps from the stored index instead of asking the pager, so it depends on
                // onPageSelected keeping curIndex current; on page 2 this asks for page 1.
                viewPager.setCurrentItem(curIndex - 1);
            });
            iv_right.setOnClickListener(v -> {
                viewPager.setCurrentItem(curIndex + 1);
            });
            // set the close
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // set the title
            if (!TextUtils.isEmpty(titleText)) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.getPaint().setFakeBoldText(true);//字体加粗
                tv_title.setText(titleText);
            } else {
                tv_title.setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                tv_cancle.setVisibility(View.VISIBLE);
                space_btn.setVisibility(View.VISIBLE);
                tv_cancle.setText(negativeButtonText);
                if (!TextUtils.isEmpty(negativeButtonTextColor)) {
                    tv_cancle.setTextColor(Color.parseColor(negativeButtonTextColor));
                }
                if (negativeButtonClickListener != null) {
                    tv_cancle.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The anonymous class reads the Builder field when the tap happens, so
                            // a later setNegativeButton on the same Builder changes what this
                            // dialog calls.
                            negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no cancel button, hide it and its spacer
                tv_cancle.setVisibility(View.GONE);
                space_btn.setVisibility(View.GONE);
            }
            // set the confirm button
            if (positiveButtonText != null) {
                tv_confirm.setText(positiveButtonText);
                if (!TextUtils.isEmpty(positiveButtonTextColor)) {
                    tv_confirm.setTextColor(Color.parseColor(positiveButtonTextColor));
                }
                if (positiveButtonClickListener != null) {
                    tv_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }
            // Sets the same inflated view again as the whole content before the window attributes
            // are changed.
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (window != null) {
                // On a 1080 x 1920 px screen this gives 864 x 1344 px; each value is multiplied
                // before it is divided, so integer division truncates only the final result.
                WindowManager.LayoutParams params = window.getAttributes();
                // 设置窗口宽度为屏幕宽度的80%
                params.width = DensityUtil.getScreenWidth() * 80 / 100;
                // 设置窗口高度为屏幕高度的70%
                params.height = DensityUtil.getScreenHeight() * 70 / 100;
                // 将属性设置给窗体
                dialog.getWindow().setAttributes(params);
            }

            return dialog;
        }

        /**
         * Binds each child view by id from the freshly inflated layout; create() uses all of them
         * without null checks, so the layout must define tv_cancle and every other id looked up
         * here.
         */
        private void initView(View layout) {
            // 标题
            tv_title = layout.findViewById(R.id.tv_title);
            iv_left = layout.findViewById(R.id.iv_left);
            iv_right = layout.findViewById(R.id.iv_right);
            viewPager = layout.findViewById(R.id.viewPager);
            // 底部按钮
            tv_cancle = layout.findViewById(R.id.tv_cancle);
            space_btn = layout.findViewById(R.id.space_btn);
            tv_confirm = layout.findViewById(R.id.tv_confirm);
            // 关闭按钮
            iv_close = layout.findViewById(R.id.iv_close);
        }

    }

}
