// Stand-in for the TouTiao SDK class of this name: only the members that com.qt.ad calls.
// A shown ad plays like a user who watches to the end: show, reward verified, close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.StandIn;

public class TTRewardVideoAd {
    private final AdSlot adSlot;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    TTRewardVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * onVideoComplete never comes from this stub, though the real ad sends it after a full play.
     */
    public void showRewardVideoAd(Activity activity) {
        StandIn.post(() -> listener.onAdShow());
        StandIn.post(() -> listener.onRewardVerify(true, adSlot.rewardAmount, adSlot.rewardName));
        StandIn.post(() -> listener.onAdClose());
    }
}
