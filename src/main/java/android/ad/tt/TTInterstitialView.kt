/*
 * Loads one Toutiao express interstitial, renders it, and reports it through a
 * Callback<IInterstitial> only once rendering succeeds. The loaded ad is kept in nativeExpressAd,
 * which show and release then use. Its interaction listener forwards dismiss, click and show
 * events to the onClose, onClick and onShown hooks. On a request or render failure the callback
 * gets an error and any held ad is destroyed.
 */
package android.ad.tt

import android.ad.Callback
import android.ad.IInterstitial
import android.app.Activity
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

class TTInterstitialView(private val activity: Activity):IInterstitial{

    override var onShown: (() -> Unit)? = null
    override var onClick: (() -> Unit)? = null
    override var onClose: (() -> Unit)? = null

    /**
     * Null until a load returns an ad, and null again after release.
     */
    var nativeExpressAd:TTNativeExpressAd? = null

    fun loadInterstitialView(activity:Activity, slotId:String, callback: Callback<IInterstitial>) {
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        // Asks for a single ad; the loader is created from the activity passed to this method, not
        // the constructor one.
        mTTAdNative.loadInteractionExpressAd(AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .build(), object : TTAdNative.NativeExpressAdListener {

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                if (ads?.isNotEmpty() == true) {
                    // Only the first ad in the list is used.
                    val ad = ads.removeAt(0)
                    nativeExpressAd = ad
                    ad.setExpressInteractionListener(object :TTNativeExpressAd.AdInteractionListener{
                        override fun onAdDismiss() {
                            onClose?.invoke()
                        }

                        override fun onAdClicked(view: View, type: Int) {
                            onClick?.invoke()
                        }

                        override fun onAdShow(view: View, type: Int) {
                            onShown?.invoke()
                        }

                        override fun onRenderFail(view: View, msg: String, code: Int) {
                            callback.onError("Reader interstitial ad fail: $code : $msg")
                            release()
                        }


                        override fun onRenderSuccess(view: View, width: Float, height: Float) {
                            // Loading is reported after rendering, not when the request returns.
                            callback.onLoaded(this@TTInterstitialView)
                        }
                    })
                    ad.render()
                }
            }

            override fun onError(code: Int, message: String?) {
                callback.onError("Request interstitial ad error: $code : $message")
                release()
            }
        }
        )
    }

    /**
     * Does nothing when no ad is held.
     */
    override fun show() {
        nativeExpressAd?.showInteractionExpressAd(activity)
    }

    override fun release() {
        nativeExpressAd?.destroy()
        // Cleared so that a second release or a later show does nothing.
        nativeExpressAd = null
    }

}
