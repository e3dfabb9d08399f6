/*
 * Checks that a PlayButtonView measured first at 12 px and then at 120 px draws at the second
 * size, by rendering it into a bitmap and reading the centre pixel.
 */
package com.calneria.nordarix.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayButtonViewTest {

    /** Measured small first and then at its final size, the button draws its play triangle in its middle. */
    @Test
    public void remeasuredButtonDrawsAtItsFinalSize() {
        PlayButtonView button = new PlayButtonView(RuntimeEnvironment.getApplication(), null);
        int small = View.MeasureSpec.makeMeasureSpec(12, View.MeasureSpec.EXACTLY);
        int size = View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY);
        // A view that kept sizes from this first pass would draw its shape too small to cover the
        // centre pixel checked below.
        button.measure(small, small);
        button.measure(size, size);
        button.layout(0, 0, 120, 120);
        Bitmap shot = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(shot));

        // (60, 60) is the centre of the 120 px square, where the play triangle has to be painted.
        assertEquals(0xFFFD5655, shot.getPixel(60, 60));
    }
}
