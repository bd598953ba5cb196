// Stand-in for the GDT ad SDK's express ad view: the placeholder itself.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.TextView;
import com.qq.e.comm.managers.GDTADManager;

public class NativeExpressADView extends TextView {
    private final NativeExpressAD.NativeExpressADListener l;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener l) {
        super(context);
        this.l = l;
        GDTADManager.placeholder(this, () -> l.onADExposure(this), () -> l.onADClicked(this));
    }

    public void render() {
        GDTADManager.post(() -> l.onRenderSuccess(this), 0);
    }

    public void destroy() {
    }
}
