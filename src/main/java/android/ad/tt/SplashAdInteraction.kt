/*
 * Maps splash ad events onto the load listener's view callbacks, ignoring the view and type
 * arguments; a skip and the countdown ending both raise the same close callback.
 */
package android.ad.tt

import android.view.View
import com.bytedance.sdk.openadsdk.TTSplashAd

class SplashAdInteraction(private val loadListener: SplashAdLoadListener) :
    TTSplashAd.AdInteractionListener {
    override fun onAdClicked(view: View, type: Int) {
        loadListener.view.onClick?.invoke()
    }

    override fun onAdShow(view: View, type: Int) {
        loadListener.view.onShown?.invoke()
    }

    override fun onAdSkip() {
        loadListener.view.onClose?.invoke()
    }

    override fun onAdTimeOver() {
        loadListener.view.onClose?.invoke()
    }
}
