// Stand-in for the TouTiao SDK class of this name: only the members that com.qt.ad calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    /**
     * init ignores its arguments here, unlike the real SDK, which sets itself up from them.
     */
    public static void init(Context context, TTAdConfig adConfig) {
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
