/*
 * Loads one ad of adType for slot name by falling through platforms until one succeeds. The
 * dispatcher passes itself as each platform's callback, so a failure comes back to onError.
 * onError drops that platform, takes the next one from Dispatcher.selectPlatform and loads again
 * on the main thread. isFinished is shared by load, the timeout and both callbacks, and ends the
 * chain once callback has been told.
 */
package android.ad.adapter

import android.ad.ADSize
import android.ad.Banner
import android.ad.Callback
import android.ad.IAD
import android.ad.IInterstitial
import android.ad.IPlatform
import android.ad.IRewardedVideo
import android.ad.ISplash
import android.ad.adapter.cfg.AdConfig
import android.ad.adapter.cfg.AdType
import android.ad.adapter.ext.runInMain
import android.ad.adapter.ext.runInMainDelayed
import android.app.Activity
import android.view.ViewGroup

class SupplementDispatcher<T : IAD>(
    val act: Activity,
    val name: String,
    val adType: AdType,
    var lastIPlatform: IPlatform?,
    val platforms: ArrayList<IPlatform>,
    val callback: Callback<T>,
    val timeOut: Long = -1L,
    val container: ViewGroup? = null,//Splash only
    val adSize: ADSize = ADSize.BIG
) : Callback<T> {

    /**
     * Set once callback has been given a result or an error. After that, errors only reach
     * Statistics and late ads go to the cache.
     */
    private var isFinished = false
    /**
     * Names of the failed platforms in order, such as "A -> B -> ", passed to selectPlatform so it
     * knows the path so far.
     */
    private var chain = ""

    init {
        load()
        if (timeOut > 0L) {
            // Fires 1000 after timeOut, so a timeOut of 3000 waits 4000. With the default of -1 no
            // timeout is set, and only the platforms can end the chain.
            runInMainDelayed(timeOut + 1000) {
                if (!isFinished) {
                    isFinished = true
                    callback.onError("time out")
                }
            }
        }
    }

    override fun onLoaded(ad: T): Boolean {
        lastIPlatform?.apply {
            Statistics.platform(this.name ?: "NULL", "loaded")
        }
        // An ad that arrives after the timeout or a final error is not handed to callback. It is
        // cached under name, unless it is a splash that can't be cached, and true is returned.
        if (!isFinished) {
            isFinished = true
            return callback.onLoaded(ad)
        } else if (ad is ISplash && !ad.canCache()) {
            return true
        } else {
            Statistics.global("ad_cached_by_timeout", name)
            Dispatcher.putCache(name, ad)
            return true
        }
    }

    override fun onError(msg: String) {
        lastIPlatform?.apply {
            Statistics.platform(this.name ?: "NULL", "error", msg)
        }
        if (!isFinished) {
            lastIPlatform?.apply {
                // Inside apply, name is the platform's name, not the slot name that selectPlatform
                // gets below.
                chain += "$name -> "
                platforms.remove(this)
            }
            // A null result here makes the next load end the chain with "no success platform".
            lastIPlatform = Dispatcher.selectPlatform(name, adType, chain, platforms)

            // Loading is posted to the main thread rather than run inside the platform's error
            // callback.
            runInMain {
                load()
            }
        }
    }

    /**
     * Each platform tried needs an ad unit ID for name in AdConfig, and splash loads also need
     * container. The casts only change the callback's declared type.
     */
    private fun load() {
        if (null != lastIPlatform) {
            when (adType) {
                AdType.INTERSTITIAL -> {
                    lastIPlatform?.loadInterstitial(
                        act,
                        AdConfig.getAdUnitID(name, lastIPlatform!!)!!,
                        this as Callback<IInterstitial>
                    )
                }
                AdType.REWARDED_VIDEO -> {
                    lastIPlatform?.loadRewardVideo(
                        act,
                        AdConfig.getAdUnitID(name, lastIPlatform!!)!!,
                        this as Callback<IRewardedVideo>
                    )
                }
                AdType.SPLASH -> {
                    lastIPlatform?.loadSplash(
                        act, AdConfig.getAdUnitID(name, lastIPlatform!!)!!,
                        container!!,
                        timeOut,
                        this as Callback<ISplash>
                    )
                }
                AdType.BANNER -> {
                    lastIPlatform?.loadBanner(
                        act, AdConfig.getAdUnitID(name, lastIPlatform!!)!!,
                        adSize,
                        this as Callback<Banner>
                    )
                }
                else -> {
                    // An unsupported adType counts as this platform failing, so onError removes it
                    // and the next platform is tried.
                    this.onError("not find load ${adType.name} ad method")
                }
            }
        } else {
            isFinished = true
            callback.onError("no success platform")
        }
    }
}
