// Stand-in for the TouTiao SDK class of this name: only the members that com.qt.ad calls.
// Rendering gives a solid orange block with the word TouTiao; a shown interstitial opens and is dismissed at once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import standin.StandIn;

public class TTNativeExpressAd {
    private static final int HEIGHT_DP = 50;
    private final View view;
    private final float width;
    private ExpressAdInteractionListener listener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        view = StandIn.placeholder(context, Color.rgb(230, 81, 0), "TouTiao", HEIGHT_DP);
        width = adSlot.expressViewWidth;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        // render always reports success here, where the real SDK can call onRenderFail.
        StandIn.post(() -> listener.onRenderSuccess(view, width, HEIGHT_DP));
    }

    public void showInteractionExpressAd(Activity activity) {
        StandIn.post(() -> listener.onAdShow(view, 0));
        StandIn.post(() -> ((AdInteractionListener) listener).onAdDismiss());
    }

    /**
     * destroy frees nothing here, unlike the real SDK, which releases the ad.
     */
    public void destroy() {
    }
}
