package compat;

import android.graphics.drawable.Drawable;

/**
 * Layout direction through Drawable's own methods, public from API 23.
 */
public final class DrawableCompatApi23 {

    /**
     * Static calls only; callers must be on API 23 or later, where these Drawable methods are
     * public.
     */
    private DrawableCompatApi23() {
    }

    public static int getLayoutDirection(Drawable drawable) {
        return drawable.getLayoutDirection();
    }

    public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
        return drawable.setLayoutDirection(layoutDirection);
    }
}
