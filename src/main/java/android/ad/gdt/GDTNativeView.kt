/*
 * Shows a GDT native express ad as a Banner, loading ads in batches and sharing the leftovers
 * across instances through companion-object maps. loadNativeView first takes a cached ad view for
 * the slot, or else starts a NativeExpressAD, keeps the first returned view and caches the rest.
 * Either way the view is added as a child, registered in gdtNativeViewMap and adRequestMap, and
 * rendered. A cached view still reports to the listener of the load that fetched it, so render
 * results are looked up by ad view, not by the instance that started the load.
 */
package android.ad.gdt

import android.ad.Banner
import android.ad.Callback
import android.ad.adapter.logi
import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import java.util.ArrayList
import java.util.HashMap

class GDTNativeView(context: Context) : Banner(context) {
    private var adView: NativeExpressADView? = null
    override var onShown: (() -> Unit)? = null
    override var onClick: (() -> Unit)? = null

    /**
     * Also reached from onADClosed through the ad view's parent.
     */
    override fun release() {
        removeAllViews()
        adView?.destroy()
    }

    fun loadNativeView(slotId: String, callback: Callback<Banner>) {
        var list = adCache[slotId]
        // Reuse an ad view left over from an earlier batch load for this slot
        if (!list.isNullOrEmpty()) {
            logi("gdt", "use cache $slotId: ${adCache[slotId]?.size}")
            adView = adCache[slotId]?.removeAt(0)
            val adView = this@GDTNativeView.adView!!
            adRequestMap[adView] = callback
            // Once the last cached view is taken, the cache entry and its loader are both dropped,
            // so the next request for this slot starts a new batch.
            if (adCache[slotId]!!.isEmpty()) {
                adCache.remove(slotId)
                loaders.remove(slotId)
            }
            addView(
                this@GDTNativeView.adView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            )
            // Registered so that onRenderSuccess, running in the fetching loader's listener, hands
            // back this view and not the one that fetched the ad.
            gdtNativeViewMap[adView] = this@GDTNativeView
            this@GDTNativeView.adView?.render()
            return
        }
        val nativeExpressAD = NativeExpressAD(
            context,
            ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
            slotId,
            object : NativeExpressAD.NativeExpressADListener {
                override fun onADLoaded(adViews: List<NativeExpressADView>) {
                    // Copied into a mutable list so the first view can be taken off; for example,
                    // 5 returned views give 1 shown here and 4 cached.
                    val list = ArrayList(adViews)
                    adView = list.removeAt(0)
                    gdtNativeViewMap[adView!!] = this@GDTNativeView
                    adRequestMap[adView!!] = callback
                    // The loader stays in loaders while its views are cached and is removed only
                    // when nothing is left over.
                    if (list.isNotEmpty()) {
                        Log.i("StarAD-GDT", "save cache $slotId: ${list.size}")
                        adCache.getOrPut(slotId) { ArrayList() }.addAll(list)
                    } else {
                        loaders.remove(slotId)
                    }
                    addView(adView, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ))
                    adView?.render()
                }

                // Reports the failure to the request that owns this view, then destroys the view
                // and unregisters it; getCallback has already cleared its adRequestMap entry.
                override fun onRenderFail(adView: NativeExpressADView) {
                    getCallback(adView).onError("onRenderFail")
                    adView.destroy()
                    gdtNativeViewMap.remove(adView)
                }

                // Removing the view from both maps means each render result is reported once, and
                // the banner handed over is whichever GDTNativeView holds the ad.
                override fun onRenderSuccess(adView: NativeExpressADView) {
                    getCallback(adView).onLoaded(gdtNativeViewMap.remove(adView)!!)
                }

                // Reported to the view that holds the ad view, which for a cached ad is not this one.
                override fun onADExposure(adView: NativeExpressADView) {
                    (adView.parent as? GDTNativeView)?.onShown?.invoke()
                }

                override fun onADClicked(adView: NativeExpressADView) {
                    (adView.parent as? GDTNativeView)?.onClick?.invoke()
                }

                // A banner closed by the user is taken down, not reported as a click.
                override fun onADClosed(adView: NativeExpressADView) {
                    (adView.parent as? GDTNativeView)?.release()
                }

                override fun onADLeftApplication(adView: NativeExpressADView) {
                }

                // A failed batch goes straight to this request's callback, and the loader is
                // dropped.
                override fun onNoAD(error: AdError) {
                    callback.onError("${error.errorCode}:${error.errorMsg}")
                    loaders.remove(slotId)
                }

                override fun onADOpenOverlay(adView: NativeExpressADView) {
                }

                override fun onADCloseOverlay(nativeExpressView: NativeExpressADView) {
                }
            })
        // Kept in the companion so the loader stays referenced while its ads are pending or
        // cached.
        loaders[slotId] = nativeExpressAD
        nativeExpressAD.setVideoOption(
            VideoOption.Builder()
                .setAutoPlayPolicy(1).setAutoPlayMuted(true)
                .build()
        )
        nativeExpressAD.setVideoPlayPolicy(1)
        nativeExpressAD.setVideoOption(
            VideoOption.Builder()
                .setAutoPlayMuted(false)
                .build()
        )
        // Asks for five ad views in one load; views beyond the first feed adCache for later
        // banners on the same slot.
        nativeExpressAD.loadAD(5)
    }

    companion object {
        /**
         * Unshown ad views per slot id, taken from the front.
         */
        val adCache = HashMap<String, ArrayList<NativeExpressADView>>()
        var loaders = HashMap<String, NativeExpressAD>()
        /**
         * The pending request callback for each ad view, removed when its render result is
         * reported.
         */
        val adRequestMap = HashMap<NativeExpressADView, Callback<Banner>>()
        /**
         * Which GDTNativeView holds each ad view until rendering finishes.
         */
        val gdtNativeViewMap = HashMap<NativeExpressADView, GDTNativeView>()

        // Takes the pending request callback for this ad view out of the map
        fun getCallback(adView: NativeExpressADView): Callback<Banner> {
            // Throws if no callback is registered, so each render result must match exactly one
            // earlier registration.
            return adRequestMap.remove(adView)!!
        }
    }
}
