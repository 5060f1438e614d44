// Stand-in for the Google Mobile Ads SDK class of this name: only the members that com.qt.ad calls.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onUserEarnedReward(RewardItem rewardItem) {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }

    public void onRewardedAdClosed() {
    }
}
