/*
 * Every constructor calls init, so banners made in code and from XML get the same loop time and
 * indicator.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

/**
 * 首页轮播图: loops every 3 s with round dots centred under the pictures.
 */
public class HomeBanner extends Banner {

    public HomeBanner(Context context) {
        super(context);
        init(context);
    }

    public HomeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs after the Banner constructor, so these settings replace the library defaults. Later
     * calls on the instance can still change them.
     */
    private void init(Context context) {
        setLoopTime(3000);
        setIndicator(new CircleIndicator(context));
        // 居中
        setIndicatorGravity(IndicatorConfig.Direction.CENTER);
    }
}
