/*
 * Loads a splash ad into a caller-supplied container and implements ISplash, leaving canCache and
 * show to the interface defaults. A SplashAdLoadListener receives this view, the callback and the
 * container, and nothing in this class assigns ttSplashAd.
 */
package android.ad.tt

import android.ad.Callback
import android.ad.ISplash
import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd

class TTSplashView(val activity: Activity) : ISplash {
    override var onClick: (() -> Unit)? = null
    override var onClose: (() -> Unit)? = null
    override var onShown: (() -> Unit)? = null
    lateinit var ttSplashAd: TTSplashAd

    override fun canCache(): Boolean {
        return super.canCache()
    }

    override fun show(activity: Activity) {
        super.show(activity)
    }

    /**
     * 加载开屏广告
     * @param slotId  代码位ID
     * @param container 用于显示广告的容器
     * @param callback  开屏广告
     * @param timeOut  超时时间ms
     */
    fun loadSplashView(
        slotId: String,
        container: ViewGroup, callback: Callback<ISplash>,
        timeOut: Long = 6000L
    ) {
        // The timeout is narrowed with toInt for the SDK call, so the 6000 ms default passes as
        // 6000; Long.toInt keeps only the low 32 bits of larger values.
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(
            AdSlot.Builder()
            .setCodeId(slotId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .build(),
            SplashAdLoadListener(
                this,
                callback,
                container
            ),
            timeOut.toInt()
        )
    }

    override fun release() {
        // Clears the ad's interaction listener; ttSplashAd is lateinit, so it must have been
        // stored before release is called.
        ttSplashAd.setSplashInteractionListener(null)
    }
}
