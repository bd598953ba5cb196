/*
 * Passes a TT splash load to the Callback: the ad is stored on the view, wired to its interaction
 * listener and added to the container before onLoaded runs.
 */
package android.ad.tt

import android.ad.Callback
import android.ad.ISplash
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd

class SplashAdLoadListener(
    val view: TTSplashView,
    private val callback: Callback<ISplash>,
    private val container: ViewGroup
) : TTAdNative.SplashAdListener {
    override fun onSplashAdLoad(ad: TTSplashAd) {
        view.ttSplashAd = ad
        ad.setSplashInteractionListener(SplashAdInteraction(this))
        container.addView(ad.splashView)
        callback.onLoaded(view)
    }

    override fun onError(code: Int, message: String?) {
        callback.onError("$code:$message")
    }

    override fun onTimeout() {
        // A timeout reaches the caller as an ordinary error.
        callback.onError("time out")
    }
}
