// Stand-in for the Google Mobile Ads SDK class of this name: only the members that com.qt.ad calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
