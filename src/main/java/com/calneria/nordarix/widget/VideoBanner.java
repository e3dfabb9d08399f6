/*
 * A banner from the youth banner library with rotation defaults: every constructor runs init,
 * which sets a 5000 ms loop interval, a rectangle indicator and right-aligned indicator placement,
 * so the view gets the same setup whether built in code or from a layout.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.RectangleIndicator;

/**
 * 轮播视频
 */
public class VideoBanner extends Banner {


    public VideoBanner(Context context) {
        super(context);
        init(context);
    }

    public VideoBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        //设置轮播的时间间隔  毫秒为单位
        setLoopTime(5000);
        //设置指示器
        setIndicator(new RectangleIndicator(context));
        //右对齐
        setIndicatorGravity(IndicatorConfig.Direction.RIGHT);
    }
}
