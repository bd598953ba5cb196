// Stand-in for the GDT ad SDK's interstitial: a placeholder in a dialog.
package com.qq.e.ads.interstitial2;

import adstub.AdStub;
import android.app.Activity;
import android.widget.TextView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTADManager;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String id;
    private final UnifiedInterstitialADListener l;

    public UnifiedInterstitialAD(Activity activity, String id, UnifiedInterstitialADListener l) {
        this.activity = activity;
        this.id = id;
        this.l = l;
    }

    public void setVideoPlayPolicy(int policy) {
    }

    /**
     * Video options are ignored here, unlike the GDT SDK, which applies them to video
     * interstitials.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
        AdStub.post(() -> {
            if (GDTADManager.blank(id)) l.onNoAD(GDTADManager.noAd());
            else l.onADReceive();
        }, 0);
    }

    public void show() {
        l.onADOpened();
        AdStub.dialog(activity,
                AdStub.placeholder(new TextView(activity), l::onADExposure, l::onADClicked), l::onADClosed);
    }

    public void destroy() {
    }
}
