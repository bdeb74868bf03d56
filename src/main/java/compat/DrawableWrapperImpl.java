/*
 * Wraps a Drawable and forwards drawing, bounds, alpha, color filter, opacity and tint to it, so a
 * tint set on the wrapper lands on the wrapped drawable. prepare() fills the static isProjected
 * method that isProjected() later invokes by reflection. Until prepare() has run, isProjected()
 * answers false.
 */
package compat;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Draws the drawable it wraps and hands on to it its state and tint.
 */
public class DrawableWrapperImpl extends Drawable implements WrappedDrawable {

    /**
     * Shared by every instance, and null wherever the lookup failed or prepare() has not run.
     */
    public static Method isProjectedMethod;
    /**
     * Set after the first prepare() whether or not the lookup worked, so a failed lookup is not
     * tried again.
     */
    public static boolean isProjectedFetched;

    private final Drawable drawable;

    public DrawableWrapperImpl(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Before M, Drawable#isProjected() is hidden: it is looked up once, even when that fails.
     */
    public static void prepare() {
        if (!isProjectedFetched) {
            try {
                isProjectedMethod = Drawable.class.getDeclaredMethod("isProjected");
                isProjectedMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.i("DrawableWrapper", "Failed to retrieve isProjected() method", e);
            }
            isProjectedFetched = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Passing the bounds on from onBoundsChange keeps both drawables the same size whenever
        // setBounds is called on the wrapper.
        drawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void setTint(int tint) {
        drawable.setTint(tint);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        drawable.setTintList(tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        drawable.setTintMode(tintMode);
    }

    @Override
    public boolean isProjected() {
        if (isProjectedMethod != null) {
            try {
                // An exception from the call or from unboxing its result is logged, and the method
                // then answers false.
                return (Boolean) isProjectedMethod.invoke(drawable);
            } catch (Exception e) {
                Log.i("DrawableWrapper", "Failed to invoke isProjected() via reflection", e);
            }
        }
        return false;
    }
}
