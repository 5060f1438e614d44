// Stand-in for the Google Mobile Ads SDK class of this name: only the members that com.qt.ad calls.
// A shown ad opens and closes at once, like a user who closes it.
package com.google.android.gms.ads;

import android.content.Context;

import standin.StandIn;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loading = false;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        StandIn.post(() -> {
            loading = false;
            loaded = StandIn.fills(adUnitId);
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(3);
            }
        });
    }

    /**
     * show fires opened and closed even when nothing is loaded, while the real InterstitialAd
     * shows nothing then.
     */
    public void show() {
        loaded = false;
        StandIn.post(() -> adListener.onAdOpened());
        StandIn.post(() -> adListener.onAdClosed());
    }
}
