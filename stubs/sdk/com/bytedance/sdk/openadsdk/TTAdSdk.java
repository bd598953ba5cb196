// Stand-in for the TT ad SDK (entry point and the helpers of this stand-in); no network.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTAdSdk {
    static final int NO_AD = 40001;
    static final String NO_AD_MSG = "blank code id";
    private static TTAdManager manager;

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

    static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    // The placeholder ad: one colour, "AD"; shown (posted) once on screen, clicked on a tap
    static TextView placeholder(Context c, Runnable shown, Runnable clicked) {
        TextView v = new TextView(c);
        v.setText("AD");
        v.setGravity(Gravity.CENTER);
        v.setMinHeight(200);
        v.setBackgroundColor(Color.LTGRAY);
        v.setOnClickListener(x -> clicked.run());
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View x) {
                post(shown, 0);
            }

            public void onViewDetachedFromWindow(View x) {
            }
        });
        return v;
    }

    static Dialog dialog(Activity a, View v, Runnable closed) {
        Dialog d = new Dialog(a);
        d.setContentView(v);
        d.setOnDismissListener(x -> closed.run());
        d.show();
        return d;
    }
}
