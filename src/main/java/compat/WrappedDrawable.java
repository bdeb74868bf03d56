package compat;

/**
 * Marks a drawable that wraps another one.
 */
public interface WrappedDrawable {
}
