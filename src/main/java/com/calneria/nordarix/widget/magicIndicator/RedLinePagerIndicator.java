/*
 * Draws the pager indicator line as a rounded rectangle filled with a two-colour linear gradient
 * across the line's bounds, and does not call the inherited onDraw.
 */
package com.calneria.nordarix.widget.magicIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

/**
 * 橙红色线性指示器
 */

public class RedLinePagerIndicator extends LinePagerIndicatorEx {


    public RedLinePagerIndicator(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        /**
         * 线性渐变效果
         */
        LinearGradient linearGradient = new LinearGradient(getLineRect().left, getLineRect().top,
                getLineRect().right, getLineRect().bottom,
                new int[]{0xFFFF9D42, 0xFFFF5708}, null, Shader.TileMode.CLAMP);

        // A fresh gradient per draw keeps the colours aligned with the current line rectangle as
        // it moves and resizes.
        getPaint().setShader(linearGradient);

        canvas.drawRoundRect(getLineRect(), getRoundRadius(), getRoundRadius(), getPaint());
    }
}
