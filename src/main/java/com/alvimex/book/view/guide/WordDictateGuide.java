/*
 * Supplies a guide component that inflates a fixed layout with no text to fill in; radius and
 * gravity come from the constructor and are returned unchanged.
 */
package com.alvimex.book.view.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.alvimex.book.view.guideview.GuideComponent;

import com.alvimex.book.R;

/**
 * 引导
 */
public class WordDictateGuide implements GuideComponent {
    private int radius;
    private int gravity;

    public WordDictateGuide(int radius, int gravity) {
        this.radius = radius;
        this.gravity = gravity;
    }

    @Override
    public int getGravity() {
        return gravity;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.textbook_guide_word_dictate, null);
        // The empty listener makes the root clickable, so taps on the guide view are consumed with
        // no action.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return v;
    }

    @Override
    public int getRadius() {
        return radius;
    }

    /**
     * The horizontal offset is always -20. The vertical one is -20 only for gravity ANCHOR_TOP,
     * otherwise 0.
     */
    @Override
    public int getOffsetX() {
        return -20;
    }

    @Override
    public int getOffsetY() {
        if (gravity == ANCHOR_TOP) {
            return -20;
        } else {
            return 0;
        }
    }
}
