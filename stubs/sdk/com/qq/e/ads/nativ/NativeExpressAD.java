// Stand-in for the GDT ad SDK's express ad loader: answers on the main looper.
package com.qq.e.ads.nativ;

import adstub.AdStub;
import android.content.Context;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);
        void onRenderFail(NativeExpressADView view);
        void onRenderSuccess(NativeExpressADView view);
        void onADExposure(NativeExpressADView view);
        void onADClicked(NativeExpressADView view);
        void onADClosed(NativeExpressADView view);
        void onADLeftApplication(NativeExpressADView view);
        void onNoAD(AdError error);
        void onADOpenOverlay(NativeExpressADView view);
        void onADCloseOverlay(NativeExpressADView view);
    }

    private final Context context;
    private final String id;
    private final NativeExpressADListener l;

    /**
     * The size is ignored here; the GDT SDK lays out the express ad by it.
     */
    public NativeExpressAD(Context context, ADSize size, String id, NativeExpressADListener l) {
        this.context = context;
        this.id = id;
        this.l = l;
    }

    /**
     * Ignored in this stub; the GDT SDK applies these options to video ads.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void loadAD(int count) {
        AdStub.post(() -> {
            if (GDTADManager.blank(id)) { l.onNoAD(GDTADManager.noAd()); return; }
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < count; i++) views.add(new NativeExpressADView(context, l));
            l.onADLoaded(views);
        }, 0);
    }
}
