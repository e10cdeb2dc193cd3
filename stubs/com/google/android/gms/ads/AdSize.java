// Stand-in for Google Mobile Ads, which no registry here serves: a banner's size in dp.
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
