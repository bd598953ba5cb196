// Stand-in for the GDT ad SDK's express ad view: the placeholder itself.
package com.qq.e.ads.nativ;

import adstub.AdStub;
import android.content.Context;
import android.widget.TextView;

public class NativeExpressADView extends TextView {
    private final NativeExpressAD.NativeExpressADListener l;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener l) {
        super(context);
        this.l = l;
        AdStub.placeholder(this, () -> l.onADExposure(this), () -> l.onADClicked(this));
    }

    public void render() {
        AdStub.post(() -> l.onRenderSuccess(this), 0);
    }

    public void destroy() {
    }
}
