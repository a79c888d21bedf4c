// Stand-in for Google Mobile Ads' AdSize (the real SDK is not available here): only the BANNER
// (320x50 dp) and MEDIUM_RECTANGLE (300x250 dp) sizes that callers pass to AdView.setAdSize.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
