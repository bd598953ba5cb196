// Stand-in for the TT ad SDK's reward video: a placeholder in a dialog; reward after its length, then close.
package com.bytedance.sdk.openadsdk;

import adstub.AdStub;
import android.widget.TextView;
import android.app.Activity;
import android.app.Dialog;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean verify, int amount, String name, int code, String msg);
        void onSkippedVideo();
    }

    static final long VIDEO_MS = 3000;
    private RewardAdInteractionListener l;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener l) {
        this.l = l;
    }

    public void showRewardVideoAd(Activity activity) {
        boolean[] done = {false};
        Dialog d = AdStub.dialog(activity,
                AdStub.placeholder(new TextView(activity), () -> l.onAdShow(), () -> l.onAdVideoBarClick()), () -> {
                    if (!done[0]) l.onSkippedVideo();
                    l.onAdClose();
                });
        AdStub.post(() -> {
            if (!d.isShowing()) return;
            done[0] = true;
            l.onVideoComplete();
            // Always verified with amount 1 and a blank name in this stub; the TT SDK passes the
            // verdict and the reward set for the ad.
            l.onRewardVerify(true, 1, "", 0, "");
            d.dismiss();
        }, VIDEO_MS);
    }
}
