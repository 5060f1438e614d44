// Stand-in for the TouTiao SDK class of this name: only the members that com.qt.ad calls.
// The stand-in SDK reads none of the settings, so the builder keeps none.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder titleBarTheme(int titleBarTheme) {
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allowShowPageWhenScreenLock) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            return this;
        }

        /**
         * Returns an empty config; the real SDK's builder carries the app id and other settings
         * into it.
         */
        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
