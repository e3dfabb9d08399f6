/*
 * Draws the pager indicator line as a rounded rectangle filled with a two-colour linear gradient
 * stretched across the line's bounds, and does not call the inherited onDraw.
 */
package com.calneria.nordarix.widget.magicIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

/**
 * 淡蓝色线性指示器
 */

public class BlueLinePagerIndicator extends LinePagerIndicatorEx {


    public BlueLinePagerIndicator(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        /**
         * 线性渐变效果
         */
        LinearGradient linearGradient = new LinearGradient(getLineRect().left, getLineRect().top,
                getLineRect().right, getLineRect().bottom,
                new int[]{0xFF1E90FF, 0xFF1C86EE}, null, Shader.TileMode.CLAMP);

        // A new gradient is built on every draw, so it follows the line rectangle as it moves and
        // resizes.
        getPaint().setShader(linearGradient);

        canvas.drawRoundRect(getLineRect(), getRoundRadius(), getRoundRadius(), getPaint());
    }
}
