// Stand-in for the GDT ad SDK's reward video: a placeholder in a dialog; reward after its length, then close.
package com.qq.e.ads.rewardvideo;

import adstub.AdStub;
import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import com.qq.e.comm.managers.GDTADManager;
import java.util.HashMap;

public class RewardVideoAD {
    static final long VIDEO_MS = 3000;
    private final Activity activity;
    private final String id;
    private final RewardVideoADListener l;

    /**
     * volumeOn is ignored in this stub; the GDT SDK sets the video's sound by it.
     */
    public RewardVideoAD(Activity activity, String id, RewardVideoADListener l, boolean volumeOn) {
        this.activity = activity;
        this.id = id;
        this.l = l;
    }

    public void loadAD() {
        AdStub.post(() -> {
            if (GDTADManager.blank(id)) { l.onError(GDTADManager.noAd()); return; }
            l.onADLoad();
            l.onVideoCached();
        }, 0);
    }

    public void showAD() {
        l.onADShow();
        Dialog d = AdStub.dialog(activity,
                AdStub.placeholder(new TextView(activity), l::onADExpose, l::onADClick), l::onADClose);
        AdStub.post(() -> {
            if (!d.isShowing()) return;
            l.onVideoComplete();
            l.onReward(new HashMap<>());
            d.dismiss();
        }, VIDEO_MS);
    }
}
