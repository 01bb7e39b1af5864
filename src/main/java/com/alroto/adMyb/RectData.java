/*
 * Immutable position and size of an ad in pixels, with y counted from the bottom as
 * AdWrapper.update applies it.
 */
package com.alroto.adMyb;

public class RectData {

    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public RectData(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Field-by-field equality lets AdWrapper.update skip rectangles that have not changed.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RectData))
            return false;

        RectData other = (RectData) obj;

        return x == other.x
                && y == other.y
                && width == other.width
                && height == other.height;
    }

    @Override
    public String toString() {
        return "RectData(" + x + "," + y + "," + width + "," + height + ")";
    }
}
