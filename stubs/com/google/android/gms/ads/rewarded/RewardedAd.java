// Stand-in for the Google Mobile Ads SDK class of this name: only the members that com.qt.ad calls.
// A shown ad plays like a user who watches to the end: opened, reward, closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import standin.StandIn;

public class RewardedAd {
    private final String adUnitId;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        StandIn.post(() -> {
            if (StandIn.fills(adUnitId)) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(3);
            }
        });
    }

    /**
     * onRewardedAdFailedToShow is never called here, even if show comes before a fill, unlike the
     * real RewardedAd.
     */
    public void show(Activity activity, RewardedAdCallback callback) {
        StandIn.post(() -> callback.onRewardedAdOpened());
        StandIn.post(() -> callback.onUserEarnedReward(new RewardItem()));
        StandIn.post(() -> callback.onRewardedAdClosed());
    }
}
