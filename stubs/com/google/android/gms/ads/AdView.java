// Stand-in for the Google Mobile Ads SDK class of this name: only the members that com.qt.ad calls.
// A filled view shows a solid green block with the word Google.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import standin.StandIn;

public class AdView extends FrameLayout {
    private AdSize adSize = new AdSize(AdSize.FULL_WIDTH, 50);
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Here the size has a default and may be set again, where the real AdView accepts it only once
     * and throws in loadAd if it was never set.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        StandIn.post(() -> {
            if (!StandIn.fills(adUnitId)) {
                adListener.onAdFailedToLoad(3);
                return;
            }
            removeAllViews();
            addView(StandIn.placeholder(getContext(), Color.rgb(52, 168, 83), "Google", adSize.height));
            adListener.onAdLoaded();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
