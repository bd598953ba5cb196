// Stand-in for the KuaiShou content SDK entry point (not served); written from the app's calls.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static boolean sInited;

    public static boolean init(Context context, SdkConfig config) {
        sInited = !isBlank(config.appId) && !isBlank(config.appKey);
        return sInited;
    }

    /** A content page (the video feed) for the scene; needs a successful init. */
    public static KsContentPage loadContentPage(long sceneId) {
        if (!sInited) throw new IllegalStateException("KsAdSDK not inited");
        return new KsContentPage(sceneId);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
