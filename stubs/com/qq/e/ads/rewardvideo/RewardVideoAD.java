// Stand-in for the GDT SDK class of this name: only the members that com.qt.ad calls.
// A shown ad plays like a user who watches to the end: show, reward, close. A fill expires after 30 minutes.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import standin.StandIn;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean shown = false;
    private long expireTimestamp = 0;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.post(() -> {
            if (!StandIn.fills(posId)) {
                listener.onError(new AdError(5004, "no ad"));
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
            listener.onADLoad();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    /**
     * onVideoCached, onADExpose and onVideoComplete never come from this stub, though the real ad
     * sends them.
     */
    public void showAD() {
        shown = true;
        StandIn.post(() -> listener.onADShow());
        StandIn.post(() -> listener.onReward());
        StandIn.post(() -> listener.onADClose());
    }
}
