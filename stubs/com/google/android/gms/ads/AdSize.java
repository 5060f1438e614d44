// Stand-in for the Google Mobile Ads SDK class of this name: only the members that com.qt.ad calls.
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;

    final int height;

    public AdSize(int width, int height) {
        // The width is dropped here; the real AdSize keeps it.
        this.height = height;
    }
}
