// Helpers shared by the ad SDK stand-ins (GDT, TT): main-looper answers and the placeholder ad.
package adstub;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdStub {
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
