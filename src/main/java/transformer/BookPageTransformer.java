package transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Page-turn animation chosen by type, numbered as in PageTransformerDialog: 0 none, 1 cube
 * inside, 2 cube outside, 3 depth, 4 fade slide, 5 fan, 6 gate, 7 rotate down, 8 rotate up,
 * 9 scale, 10 side by side, 11 stack bottom, 12 stack top, 13 zoom in, 14 zoom out.
 */
public class BookPageTransformer implements ViewPager2.PageTransformer {

    private final int type;

    public BookPageTransformer(int type) {
        this.type = type;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        float w = page.getWidth(), h = page.getHeight(), abs = Math.abs(position);
        // reset what another position may have left behind
        page.setAlpha(1f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setRotation(0f);
        page.setRotationY(0f);
        page.setTranslationX(0f);
        page.setTranslationZ(0f);
        page.setPivotX(w * 0.5f);
        page.setPivotY(h * 0.5f);
        switch (type) {
            case 1: // cube inside
                page.setCameraDistance(20000);
                page.setPivotX(position > 0 ? 0 : w);
                page.setRotationY(-90f * position);
                break;
            case 2: // cube outside
                page.setCameraDistance(20000);
                page.setPivotX(position < 0 ? w : 0);
                page.setRotationY(90f * position);
                break;
            case 3: // depth: the next page rises from behind
                if (position > 0 && position <= 1) {
                    page.setAlpha(1f - position);
                    page.setTranslationX(-w * position);
                    float scale = 0.75f + 0.25f * (1f - position);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                }
                break;
            case 4: // fade slide
                page.setAlpha(Math.max(0f, 1f - abs));
                break;
            case 5: // fan: pages swing around the bottom centre
                page.setPivotY(h);
                page.setRotation(30f * position);
                break;
            case 6: // gate: the pages open like two wings
                page.setCameraDistance(20000);
                page.setTranslationX(-w * position);
                page.setPivotX(position < 0 ? 0 : w);
                page.setRotationY(90f * position);
                break;
            case 7: // rotate down
                page.setPivotY(h);
                page.setRotation(-15f * position);
                break;
            case 8: // rotate up
                page.setPivotY(0);
                page.setRotation(15f * position);
                break;
            case 9: // scale
                float s = Math.max(0.8f, 1f - 0.2f * abs);
                page.setScaleX(s);
                page.setScaleY(s);
                break;
            case 11: // stack bottom: the next page waits underneath
                if (position > 0) {
                    page.setTranslationX(-w * position);
                    page.setTranslationZ(-1f);
                }
                break;
            case 12: // stack top: the current page stays while the next slides over it
                if (position < 0) {
                    page.setTranslationX(-w * position);
                    page.setTranslationZ(-1f);
                }
                break;
            case 13: // zoom in
                float in = position < 0 ? position + 1f : Math.abs(1f - position);
                page.setScaleX(in);
                page.setScaleY(in);
                page.setAlpha(abs > 1f ? 0f : 1f);
                break;
            case 14: // zoom out
                float out = 1f + abs;
                page.setScaleX(out);
                page.setScaleY(out);
                page.setAlpha(abs > 1f ? 0f : 1f - (out - 1f));
                break;
            default: // 0 none, 10 side by side: the plain slide
                break;
        }
    }
}
