// Stand-in for the GDT ad SDK's manager; no network.
package com.qq.e.comm.managers;

import android.content.Context;
import com.qq.e.comm.util.AdError;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here; the GDT SDK sets itself up with the app id.
     */
    public void initWith(Context context, String appId) {
    }

    public static boolean blank(String id) {
        return id == null || id.trim().isEmpty();
    }

    public static AdError noAd() {
        return new AdError(5004, "blank slot id");
    }
}
