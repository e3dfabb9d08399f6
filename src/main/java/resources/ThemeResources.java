/*
 * Static helpers that load colour lists and drawables by resource id for a context; the private
 * constructor blocks instantiation.
 */
package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;

public final class ThemeResources {
    private ThemeResources(){}

    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        // Loads through AppCompat's drawable manager rather than the context, and may return null,
        // as annotated.
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }
}
