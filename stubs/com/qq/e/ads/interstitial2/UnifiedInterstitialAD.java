// Stand-in for the GDT SDK class of this name: only the members that com.qt.ad calls.
// A shown ad opens and closes at once, like a user who closes it.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

import standin.StandIn;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.post(() -> {
            if (StandIn.fills(posId)) {
                listener.onADReceive();
            } else {
                listener.onNoAD(new AdError(5004, "no ad"));
            }
        });
    }

    /**
     * onADExposure never comes from this stub, though the real ad reports it when shown.
     */
    public void show() {
        StandIn.post(() -> listener.onADOpened());
        StandIn.post(() -> listener.onADClosed());
    }
}
