/*
 * Holds a width and height pair that cannot change after construction; only code in this package
 * can create one.
 */
package com.lorlevex.util;

public final class Size {

    private int width;
    private int height;
    
    Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
