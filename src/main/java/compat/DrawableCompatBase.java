package compat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Tinting through Drawable's own tint methods, which a wrapped drawable passes on.
 */
public final class DrawableCompatBase {

    /**
     * Never built; every method is static.
     */
    private DrawableCompatBase() {
    }

    public static void setTint(Drawable drawable, int tint) {
        // Passed straight to the drawable; a wrapper such as DrawableWrapperImpl hands the tint on
        // to the drawable it holds.
        drawable.setTint(tint);
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        drawable.setTintList(tint);
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        drawable.setTintMode(tintMode);
    }
}
