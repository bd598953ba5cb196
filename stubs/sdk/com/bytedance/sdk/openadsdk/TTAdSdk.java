// Stand-in for the TT ad SDK (entry point); no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    static final int NO_AD = 40001;
    static final String NO_AD_MSG = "blank code id";
    private static TTAdManager manager;

    /**
     * Config is ignored in this stub; the TT SDK initializes with its app id.
     */
    public static TTAdManager init(Context context, TTAdConfig config) {
        manager = new TTAdManager();
        return manager;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }

    static boolean blank(AdSlot slot) {
        return slot.codeId == null || slot.codeId.trim().isEmpty();
    }
}
