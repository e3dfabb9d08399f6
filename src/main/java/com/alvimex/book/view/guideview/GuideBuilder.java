package com.alvimex.book.view.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the target view, the look of the mask and the components, then builds the
 * {@link Guide}. Sizes are in dp. The setters come in the several names the screens use.
 */
public class GuideBuilder {

    public interface GuideListener {
        void onShown();

        void onDismiss();
    }

    View targetView;
    int alpha = 150;
    int fadeDuration;
    int padding;
    int shape = Component.ROUNDRECT;
    int cornerRadius;
    int textOffset;
    int offsetX;
    int offsetY;
    int gravity;
    GuideListener listener;
    final List<Component> components = new ArrayList<>();

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /** Mask opacity, 0-255. */
    public GuideBuilder setFullingAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** Fade-in time of the mask in ms. */
    public GuideBuilder setAnimationDuration(int duration) {
        this.fadeDuration = duration;
        return this;
    }

    /** Room between the target and the edge of the highlight. */
    public GuideBuilder setHighlightPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public GuideBuilder setPadding(int padding) {
        return setHighlightPadding(padding);
    }

    public GuideBuilder setTargetPadding(int padding) {
        return setHighlightPadding(padding);
    }

    /** Component.ROUNDRECT or Component.CIRCLE. */
    public GuideBuilder setHighlightShape(int shape) {
        this.shape = shape;
        return this;
    }

    /** Corner radius of a round-rect highlight. */
    public GuideBuilder setRadius(int radius) {
        this.cornerRadius = radius;
        return this;
    }

    /** Gap between the highlight and the components beside it. */
    public GuideBuilder setTextOffset(int offset) {
        this.textOffset = offset;
        return this;
    }

    public GuideBuilder setOffset(int offset) {
        return setTextOffset(offset);
    }

    /** Shift added to every component. */
    public GuideBuilder setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public GuideBuilder setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    /** Anchor side for components that give none (0). */
    public GuideBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public GuideBuilder setGuideListener(GuideListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder setListener(GuideListener listener) {
        return setGuideListener(listener);
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public GuideBuilder setGuide(Component component) {
        components.clear();
        return addComponent(component);
    }

    public Guide build() {
        return new Guide(this);
    }

    public Guide createGuide() {
        return build();
    }
}
