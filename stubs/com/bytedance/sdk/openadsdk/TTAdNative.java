// Stand-in for the TouTiao SDK class of this name: only the members that com.qt.ad calls.
// A code id that starts with "nofill" gets onError(20001, ...); any other fills one ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import standin.StandIn;

public class TTAdNative {
    private final Context context;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener);
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener);
    }

    private void loadExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        StandIn.post(() -> {
            if (StandIn.fills(adSlot.codeId)) {
                listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, adSlot)));
            } else {
                listener.onError(20001, "no fill");
            }
        });
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        StandIn.post(() -> {
            if (StandIn.fills(adSlot.codeId)) {
                // onRewardVideoCached never comes from this stub, though the real SDK sends it
                // once the video has downloaded.
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
            } else {
                listener.onError(20001, "no fill");
            }
        });
    }
}
