// Stand-in for the GDT ad SDK (com.qq.e.*): the size asked for a native express ad.
package com.qq.e.ads.nativ;

/**
 * Width and height in dp; AUTO_HEIGHT (-2) lets the ad take the height its content needs.
 */
public class ADSize {
    public static final int AUTO_HEIGHT = -2;
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
