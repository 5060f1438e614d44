// Stand-in for the GDT SDK class of this name: only the members that com.qt.ad calls.
// A filled view shows a solid blue block with the word GDT.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.StandIn;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * setRefresh is ignored here, so the banner never reloads itself as the real view does.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        StandIn.post(() -> {
            if (!StandIn.fills(posId)) {
                listener.onNoAD(new AdError(5004, "no ad"));
                return;
            }
            removeAllViews();
            addView(StandIn.placeholder(getContext(), Color.rgb(26, 115, 232), "GDT", 50));
            listener.onADReceive();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
