// Stand-in for the TT ad SDK's splash ad: a placeholder view that times over after its countdown.
package com.bytedance.sdk.openadsdk;

import adstub.AdStub;
import android.widget.TextView;
import android.content.Context;
import android.view.View;

public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }

    static final long COUNTDOWN_MS = 5000;
    private AdInteractionListener l;
    private View view;

    /**
     * There is no skip button on this placeholder, so onAdSkip is never called, unlike the TT
     * SDK's splash skip button.
     */
    TTSplashAd(Context context) {
        view = AdStub.placeholder(new TextView(context), () -> {
            if (l != null) l.onAdShow(view, 1);
            AdStub.post(() -> {
                if (l != null) l.onAdTimeOver();
            }, COUNTDOWN_MS);
        }, () -> {
            if (l != null) l.onAdClicked(view, 1);
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener l) {
        this.l = l;
    }
}
