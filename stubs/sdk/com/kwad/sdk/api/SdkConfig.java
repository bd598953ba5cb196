// Stand-in for the KuaiShou content SDK's set-up (not served); written from the app's calls.
package com.kwad.sdk.api;

public class SdkConfig {
    String appId, appKey, nightTheme;
    boolean showNotification, debug;

    public static class Builder {
        private final SdkConfig c = new SdkConfig();

        public Builder appId(String v) { c.appId = v; return this; }
        public Builder appKey(String v) { c.appKey = v; return this; }
        public Builder nightThemeStyleAssetsFileName(String v) { c.nightTheme = v; return this; }
        public Builder showNotification(boolean v) { c.showNotification = v; return this; }
        public Builder debug(boolean v) { c.debug = v; return this; }
        public SdkConfig build() { return c; }
    }
}
