// Stand-in for the TT ad SDK's init config; the stand-in reads none of it.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public static class Builder {
        public Builder appId(String id) { return this; }
        public Builder useTextureView(boolean on) { return this; }
        public Builder appName(String name) { return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder allowShowNotify(boolean on) { return this; }
        public Builder allowShowPageWhenScreenLock(boolean on) { return this; }
        public Builder debug(boolean on) { return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public Builder supportMultiProcess(boolean on) { return this; }
        /**
         * Drops every setting in this stub; the TT SDK's config carries them to init.
         */
        public TTAdConfig build() { return new TTAdConfig(); }
    }
}
