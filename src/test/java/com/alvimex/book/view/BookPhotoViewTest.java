/*
 * Draws a reading page with one sentence region into an off-screen bitmap, then checks one pixel
 * to show that the playing sentence is tinted in repeat mode.
 */
package com.alvimex.book.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.alvimex.book.bean.Sentence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/**
 * Native graphics make draw write real pixels that getPixel can read, and ShadowMovie answers
 * Movie.decodeStream for the view's repeat-mark GIFs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMovie.class)
public class BookPhotoViewTest {

    @Test
    public void thePlayingSentenceShowsItsColourInRepeatMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookPhotoView page = new BookPhotoView(activity);
        Bitmap white = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        page.setImgBgBitmap(white);
        // The view is measured and laid out at 400 by 400 before draw, so it has a size to paint.
        page.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 400, 400);

        Sentence sentence = new Sentence();
        sentence.setBookId("B1");
        sentence.setSentenceId(1);
        sentence.setStartX("100");
        sentence.setStartY("100");
        sentence.setEndX("300");
        sentence.setEndY("200");
        // The region spans x 100 to 300 and y 100 to 200, so its centre (200, 150) is the pixel
        // sampled below.
        page.resetSentences(Collections.singletonList(sentence), 400, 400);
        page.setRepeatMode(true);
        page.setPlayingSentence(sentence);

        Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        // White has equal red and blue. The check needs red to exceed blue by more than 60, and it
        // prints the pixel as hex on failure.
        int pixel = shot.getPixel(200, 150);
        // the playing sentence is tinted orange, not left as the plain white page
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) - Color.blue(pixel) > 60);
    }
}
