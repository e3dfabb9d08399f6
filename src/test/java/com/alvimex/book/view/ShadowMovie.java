// Test shadow for android.graphics.Movie, which Robolectric does not implement (its native decoder
// answers null). BookPhotoView decodes its animated repeat-mark GIFs with Movie.decodeStream; this
// reads the GIF's logical screen size from the header and plays a fixed one-second clip.
package com.alvimex.book.view;

import android.graphics.Canvas;
import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;

@Implements(Movie.class)
public class ShadowMovie {
    private int width;
    private int height;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        byte[] head = new byte[10];
        try {
            if (is == null || is.read(head) < 10 || head[0] != 'G' || head[1] != 'I' || head[2] != 'F') {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
        ShadowMovie shadow = org.robolectric.shadow.api.Shadow.extract(movie);
        shadow.width = (head[6] & 0xff) | (head[7] & 0xff) << 8;
        shadow.height = (head[8] & 0xff) | (head[9] & 0xff) << 8;
        return movie;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return 1000;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
    }
}
