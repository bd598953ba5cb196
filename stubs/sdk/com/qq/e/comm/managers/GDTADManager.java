// Stand-in for the GDT ad SDK's manager, with the helpers of this stand-in; no network.
package com.qq.e.comm.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import com.qq.e.comm.util.AdError;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void initWith(Context context, String appId) {
    }

    public static boolean blank(String id) {
        return id == null || id.trim().isEmpty();
    }

    public static AdError noAd() {
        return new AdError(5004, "blank slot id");
    }

    public static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    // The placeholder ad: one colour, "AD"; shown (posted) once on screen, clicked on a tap
    public static <T extends TextView> T placeholder(T v, Runnable shown, Runnable clicked) {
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

    public static Dialog dialog(Activity a, View v, Runnable closed) {
        Dialog d = new Dialog(a);
        d.setContentView(v);
        d.setOnDismissListener(x -> closed.run());
        d.show();
        return d;
    }
}
