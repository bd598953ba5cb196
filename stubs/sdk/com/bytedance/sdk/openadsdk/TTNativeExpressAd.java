// Stand-in for the TT ad SDK's express ad: a placeholder view, in a dialog as an interstitial.
package com.bytedance.sdk.openadsdk;

import adstub.AdStub;
import android.widget.TextView;
import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
        void onAdDismiss();
    }

    private AdInteractionListener l;
    private View view;

    TTNativeExpressAd(Context context) {
        view = AdStub.placeholder(new TextView(context), () -> l.onAdShow(view, 1), () -> l.onAdClicked(view, 1));
    }

    public void setExpressInteractionListener(AdInteractionListener l) {
        this.l = l;
    }

    public void render() {
        // Reports a 0 by 0 size in this stub, where the TT SDK passes the rendered view's size.
        AdStub.post(() -> l.onRenderSuccess(view, 0, 0), 0);
    }

    public void showInteractionExpressAd(Activity activity) {
        AdStub.dialog(activity, view, () -> l.onAdDismiss());
    }

    public void destroy() {
    }
}
