// Stand-in for the TT ad SDK's loader: answers on the main looper, an error for a blank code id.
package com.bytedance.sdk.openadsdk;

import adstub.AdStub;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    public interface NativeExpressAdListener {
        void onError(int code, String message);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);
        void onTimeout();
        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener l) {
        loadNativeExpressAd(slot, l);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener l) {
        AdStub.post(() -> {
            if (TTAdSdk.blank(slot)) { l.onError(TTAdSdk.NO_AD, TTAdSdk.NO_AD_MSG); return; }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) ads.add(new TTNativeExpressAd(context));
            l.onNativeExpressAdLoad(ads);
        }, 0);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener l) {
        AdStub.post(() -> {
            if (TTAdSdk.blank(slot)) l.onError(TTAdSdk.NO_AD, TTAdSdk.NO_AD_MSG);
            else l.onRewardVideoAdLoad(new TTRewardVideoAd());
        }, 0);
    }

    /**
     * timeoutMs is ignored and onTimeout is never called in this stub, unlike the TT SDK, which
     * calls onTimeout when loading exceeds it.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener l, int timeoutMs) {
        AdStub.post(() -> {
            if (TTAdSdk.blank(slot)) l.onError(TTAdSdk.NO_AD, TTAdSdk.NO_AD_MSG);
            else l.onSplashAdLoad(new TTSplashAd(context));
        }, 0);
    }
}
