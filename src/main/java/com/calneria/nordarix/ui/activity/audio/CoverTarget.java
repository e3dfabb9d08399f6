/*
 * Receives the cover bitmap that loadCover requests from Glide and shows blurred copies of it in
 * the player's rootImage and topImage.
 */
package com.calneria.nordarix.ui.activity.audio;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.wasabeef.blurry.Blurry;

class CoverTarget extends CustomTarget<Bitmap> {
    final AudioPlayerActivity activity;

    CoverTarget(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // The views are changed on the main thread. Each one gets its own asynchronous blur of
        // radius 300, faded in over 100 ms, and a null view is skipped.
        activity.runOnUiThread(() -> {
            if (activity.rootImage != null) {
                Blurry.with(activity).radius(300).async().animate(100).from(resource).into(activity.rootImage);
            }
            if (activity.topImage != null) {
                Blurry.with(activity).radius(300).async().animate(100).from(resource).into(activity.topImage);
            }
        });
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {

    }

}
