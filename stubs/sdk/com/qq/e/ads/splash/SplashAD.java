// Stand-in for the GDT ad SDK's splash: a placeholder in the container, dismissed after its countdown.
package com.qq.e.ads.splash;

import adstub.AdStub;
import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;
import com.qq.e.comm.managers.GDTADManager;

public class SplashAD {
    static final long COUNTDOWN_MS = 5000;
    private final Activity activity;
    private final String id;
    private final SplashADListener l;

    /**
     * fetchDelayMs is ignored here; the GDT SDK uses it as the longest wait for an ad.
     */
    public SplashAD(Activity activity, String id, SplashADListener l, int fetchDelayMs) {
        this.activity = activity;
        this.id = id;
        this.l = l;
    }

    public void fetchAndShowIn(ViewGroup container) {
        AdStub.post(() -> {
            if (GDTADManager.blank(id)) { l.onNoAD(GDTADManager.noAd()); return; }
            l.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
            container.addView(AdStub.placeholder(new TextView(activity), () -> {
                l.onADExposure();
                AdStub.post(l::onADDismissed, COUNTDOWN_MS);
            }, l::onADClicked));
            l.onADPresent();
        }, 0);
    }
}
