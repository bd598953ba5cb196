/*
 * Provides a Toutiao express feed ad as a Banner view. loadNativeView first takes an ad cached for
 * the slot id; otherwise it requests three ads sized to the banner width, uses the first and
 * caches the rest in the shared mediaCache. Either path goes through initializeListener, which
 * renders the ad and, on success, adds the rendered view to this banner before calling onLoaded.
 * Click and show events reach the onClick and onShown hooks, and a render failure reports an error
 * and destroys the ad.
 */
package android.ad.tt

import android.ad.ADSize
import android.ad.Banner
import android.ad.Callback
import android.ad.adapter.ext.px2dp
import android.ad.adapter.logi
import android.content.Context
import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

class TTNativeView(context:Context) : Banner(context) {

    override var onShown: (() -> Unit)? = null
    override var onClick: (() -> Unit)? = null

    /**
     * The ad shown by this view, taken from the cache or from a fresh request.
     */
    var nativeExpressAd:TTNativeExpressAd? = null

    override fun release() {
        nativeExpressAd?.destroy()
    }

    fun loadNativeView(slotId: String, adSize: ADSize, callback: Callback<Banner>) {
        // Example: a request returns 3 ads, one is shown and 2 are cached; the next two loads for
        // this slot reuse them without a request, the second of them removes the now empty key,
        // and the fourth load requests again.
        if (mediaCache.containsKey(slotId) && mediaCache[slotId]!!.isNotEmpty()) {
            logi("tt", "头条模板广告复用： $slotId : ${mediaCache[slotId]?.size}")
            val ad = mediaCache[slotId]!!.removeAt(0)
            nativeExpressAd = ad
            // Empty lists are removed so that the containsKey check above means ads are waiting.
            if (mediaCache.containsKey(slotId) && mediaCache[slotId]!!.isEmpty()) mediaCache.remove(slotId)
            initializeListener(ad, callback)
            return
        }
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        val adSlot = AdSlot.Builder()
            .setCodeId(slotId)
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(context.px2dp(adSize.width), 0f)
            .setAdCount(3)
            .build()
        mTTAdNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                if (ads?.isNotEmpty() == true) {
                    // Copied so the cached list is an ArrayList this class owns rather than the
                    // SDK's list.
                    val adList = ArrayList(ads)
                    val ad = adList.removeAt(0)
                    nativeExpressAd = ad
                    if (adList.isNotEmpty()) {
                        // Added to what another load for this slot may have cached meanwhile, so
                        // no ad is lost.
                        mediaCache.getOrPut(slotId) { ArrayList() }.addAll(adList)
                        Log.i("StarAD-TTNativeView", "头条模板广告存储： ${adList.size}")
                    }
                    initializeListener(ad, callback)
                    return
                }
                // A null or empty list is reported as an error.
                callback.onError("Request native view ad null!")
            }

            override fun onError(code: Int, message: String) {
                callback.onError("Request native view ad error: $code : $message")
            }
        }
        )
    }

    /**
     * Shared by the cached and the fresh path, so both report loading only after a successful
     * render.
     */
    private fun initializeListener(ad: TTNativeExpressAd, callback: Callback<Banner>) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                onClick?.invoke()
            }

            override fun onAdShow(view: View, type: Int) {
                onShown?.invoke()
            }

            override fun onAdDismiss() {
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                Log.e("TTInterstitial", "头条信息流模板广告渲染失败: $code : $msg")
                callback.onError("Reader native express ad fail: $code : $msg")
                release()

            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                Log.e("TTInterstitial", "头条信息流模板广告渲染成功!")
                // The rendered express view becomes the content of this banner.
                addView(view)
                callback.onLoaded(this@TTNativeView)
            }
        })
        ad.render()

    }

    companion object {
        /**
         * Shared by every TTNativeView in the process and keyed by slot id; holds ads fetched but
         * not yet shown.
         */
        val mediaCache = HashMap<String, ArrayList<TTNativeExpressAd>>()
    }

}
