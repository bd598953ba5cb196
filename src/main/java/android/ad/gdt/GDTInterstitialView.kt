/*
 * Wraps a GDT UnifiedInterstitialAD behind the IInterstitial interface. loadInterstitialView
 * creates the ad with a listener that reports the load result once through the supplied Callback.
 * Later exposure, click and close events go to the onShown, onClick and onClose hooks the caller
 * sets. show should follow a successful load, and after release drops the ad, show does nothing.
 */
package android.ad.gdt

import android.ad.Callback
import android.ad.IInterstitial
import android.app.Activity
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError

class GDTInterstitialView : IInterstitial {
    private var unifiedInterstitialAD: UnifiedInterstitialAD? = null
    override var onClose: (() -> Unit)? = null
    override var onShown: (() -> Unit)? = null
    override var onClick: (() -> Unit)? = null

    override fun release() {
        unifiedInterstitialAD?.destroy()
        unifiedInterstitialAD = null
    }

    fun loadInterstitialView(activity: Activity, slotId: String, callback: Callback<IInterstitial>) {
        unifiedInterstitialAD = UnifiedInterstitialAD(activity, slotId, object : UnifiedInterstitialADListener {
            override fun onADReceive() {
                callback.onLoaded(this@GDTInterstitialView)
            }

            override fun onVideoCached() {
            }

            override fun onNoAD(error: AdError?) {
                // The error text is "code:message", so code 123 with message X gives "123:X"; a
                // null error gives "unknown".
                callback.onError(if (error != null) "${error.errorCode}:${error.errorMsg}" else "unknown")
            }

            override fun onADOpened() {
            }

            override fun onADExposure() {
                onShown?.invoke()
            }

            override fun onADClicked() {
                onClick?.invoke()
            }

            override fun onADLeftApplication() {
            }

            override fun onADClosed() {
                onClose?.invoke()
            }
        })
        // Playback settings are applied after construction but before loadAD, with autoplay not
        // muted.
        unifiedInterstitialAD?.setVideoPlayPolicy(1)
        unifiedInterstitialAD?.setVideoOption(
            VideoOption.Builder()
                .setAutoPlayMuted(false)
                .build()
        )
        unifiedInterstitialAD?.loadAD()
    }

    override fun show() {
        unifiedInterstitialAD?.show()
    }
}
