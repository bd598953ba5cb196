/*
 * Serves splash, banner, interstitial and rewarded-video requests for a named placement, first
 * trying an unexpired ad from the per-name cache and otherwise picking one registered platform by
 * configured weight and handing the load to SupplementDispatcher. A load result is wrapped so that
 * an ad the caller's onLoaded declines (returns false) is stored back in the cache under the same
 * name for a later request. Cache entries map each ad to the time it was stored, and expiry is
 * checked lazily whenever the cache is read. platforms, random and adCaches are singleton state
 * shared by every load call.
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
import android.app.Activity
import android.view.ViewGroup

import java.util.Random

object Dispatcher {
    private const val TAG = "Dispatcher"

    /**
     * Default candidate list for selectPlatform; each load hands SupplementDispatcher its own copy
     * of it.
     */
    val platforms = ArrayList<IPlatform>()

    val random = Random()

    /**
     * Keyed by placement name; each inner LinkedHashMap maps ad to store time in ms in insertion
     * order, so its first key is the oldest surviving ad.
     */
    val adCaches = HashMap<String, LinkedHashMap<IAD, Long>>()

    // Drops and releases entries older than the configured cache expiry (in minutes)
    fun <T> checkInvalidate(map: LinkedHashMap<T, Long>?): Boolean {
        if (map == null)
            return false
        // Survivors are collected into a fresh map instead of being removed mid-iteration. With
        // cache_expire 30, entries older than 1,800,000 ms are released and dropped, and the rest
        // are copied back in their original order.
        val map2 = linkedMapOf<T, Long>()
        map.forEach {
            if (System.currentTimeMillis() - it.value < AdConfig.cache_expire * 60 * 1000L) {
                map2[it.key] = it.value
            } else (it.key as? IAD)?.release()
        }
        map.clear()
        map.putAll(map2)
        // True when at least one fresh entry remains; a null map gives false.
        return !map.isEmpty()
    }

    /**
     * Creates the inner map on first use for a name; putting an ad already present updates its
     * timestamp but keeps its original position.
     */
    internal fun <T : IAD> putCache(name: String, ad: T) {
        adCaches.getOrPut(name) {
            linkedMapOf()
        }.put(ad, System.currentTimeMillis())
    }

    /**
     * Purges expired entries, then removes and returns the oldest remaining ad, so each cached ad
     * is handed out at most once; a null or empty map yields null.
     */
    private fun <T :IAD> popCached(map: LinkedHashMap<T, Long>?): T? {
        if (map == null)
            return null
        checkInvalidate(map)
        val ad = map.keys.firstOrNull()
        if (ad != null) {
            loge(
                tag = TAG,
                msg = "cache hit -> ${ad.javaClass.simpleName}"
            )
            map.remove(ad)
        }
        return ad
    }

    /**
     * chain only decorates the log lines; an empty candidate list yields null.
     */
    fun selectPlatform(
        name: String,
        adType: AdType,
        chain: String = "",
        list: List<IPlatform> = platforms
    ): IPlatform? {
        if (list.isEmpty()) {
            loge(
                tag = TAG,
                msg = "$name selected $chain platforms not fill"
            )
            return null
        }
        // A set singlePlatform bypasses weights and ad-unit checks, returning the first candidate
        // with that name or null.
        AdAdapter.singlePlatform?.let { pn ->
            return list.firstOrNull {
                it.name == pn
            }
        }
        // Only platforms with an ad unit for this name compete; a zero total (none left, or all
        // weights zero) yields null.
        val ads = list.filter {
            AdConfig.getAdUnitID(name, it) != null
        }
        val total = ads.fold(0) { sum, it ->
            sum + AdConfig.getAdUnitWeight(name, it)
        }
        if (total == 0) {
            loge(
                tag = TAG,
                msg = "$name selected $chain no enable platform"
            )
            return null
        }
        // Weighted random pick among platforms that have an ad unit configured
        val select = random.nextInt(total)
        var sum = 0
        var index = 0
        // Walks cumulative weights until they exceed select: with weights 3 and 1 (total 4),
        // select 0–2 picks the first platform and 3 picks the second.
        while (index < ads.size) {
            sum += AdConfig.getAdUnitWeight(name, ads[index])
            if (sum > select) {
                break
            }
            index++
        }
        // Index reaches ads.size only if the running sum never exceeded select.
        if (index < ads.size) {
            val plat = ads[index]
            logw(
                tag = TAG,
                msg = "$name selected $chain ${plat.name}"
            )
            return plat
        }
        loge(
            tag = TAG,
            msg = "$name selected $chain null"
        )
        return null
    }

    /**
     * Splash loads pass timeOut (6000 ms by default) and the container to SupplementDispatcher.
     */
    fun loadSplash(
        activity: Activity,
        name: String,
        container: ViewGroup,
        callback: Callback<ISplash>,
        timeOut: Long = 6000L
    ) {
        // A cache hit is delivered synchronously and skips platform selection entirely.
        popCached(adCaches[name])?.let {
            Statistics.global("ad_use_cached", name)
            callback.onLoaded(it as ISplash)
            return
        }
        val plat = selectPlatform(
            name,
            AdType.SPLASH
        ) ?: return callback.onError("no platform")
        SupplementDispatcher(
            activity,
            name,
            AdType.SPLASH,
            plat,
            platforms = ArrayList(platforms),
            callback = object : Callback<ISplash> {
                override fun onError(msg: String) {
                    callback.onError(msg)
                }

                // Errors pass straight through, while a loaded ad goes to the caller first and is
                // kept only when the caller declines it.
                override fun onLoaded(ad: ISplash): Boolean {
                    if (!callback.onLoaded(ad)) {
                        // Splash ads are cached only when canCache allows.
                        if (ad.canCache()) {
                            Statistics.global("ad_cached_by_not_use", name)
                            putCache(name, ad)
                        }
                    }
                    // Returns true whether the caller took the ad or it went to the cache.
                    return true
                }
            },
            timeOut = timeOut,
            container = container
        )
    }

    /**
     * Same cache-then-select flow as loadSplash, with adSize forwarded and no timeout passed.
     */
    fun loadBanner(
        act: Activity,
        name: String,
        adSize: ADSize,
        callback: Callback<Banner>
    ) {
        popCached(adCaches[name])?.let {
            Statistics.global("ad_use_cached", name)
            callback.onLoaded(it as Banner)
            return
        }
        val adType= AdType.BANNER
        val plat = selectPlatform(name, adType) ?: return callback.onError("no platform")
        SupplementDispatcher(
            act,
            name,
            adType,
            plat,
            platforms = ArrayList(platforms),
            callback = object : Callback<Banner> {
                override fun onError(msg: String) {
                    callback.onError(msg)
                }

                override fun onLoaded(ad: Banner): Boolean {
                    // Declined banners are cached unconditionally, unlike splash ads.
                    if (!callback.onLoaded(ad)) {
                        Statistics.global("ad_cached_by_not_use", name)
                        putCache(name, ad)
                    }
                    return true
                }
            },
            adSize = adSize
        )
    }

    /**
     * Same flow as loadSplash; wait (5000 ms by default) becomes SupplementDispatcher's timeOut.
     */
    fun loadInterstitial(
        act: Activity,
        name: String,
        callback: Callback<IInterstitial>,
        wait: Long = 5000L
    ) {
        popCached(adCaches[name])?.let {
            Statistics.global("ad_use_cached", name)
            callback.onLoaded(it as IInterstitial)
            return
        }
        val adType= AdType.INTERSTITIAL
        val plat = selectPlatform(name, adType) ?: return callback.onError("no platform")
        SupplementDispatcher(
            act,
            name,
            adType,
            plat,
            platforms = ArrayList(platforms),
            callback = object : Callback<IInterstitial> {
                override fun onError(msg: String) {
                    callback.onError(msg)
                }

                override fun onLoaded(ad: IInterstitial): Boolean {
                    if (!callback.onLoaded(ad)) {
                        Statistics.global("ad_cached_by_not_use", name)
                        putCache(name, ad)
                    }
                    return true
                }
            },
            timeOut = wait
        )
    }

    /**
     * Same flow as loadInterstitial, with rewarded videos cached back under name when the caller
     * declines them.
     */
    fun loadRewardVideo(
        act: Activity,
        name: String,
        callback: Callback<IRewardedVideo>,
        wait: Long = 5000L
    ) {
        popCached(adCaches[name])?.let {
            Statistics.global("ad_use_cached", name)
            callback.onLoaded(it as IRewardedVideo)
            return
        }
        val adType= AdType.REWARDED_VIDEO
        val plat = selectPlatform(name, adType) ?: return callback.onError("no platform")
        SupplementDispatcher(
            act,
            name,
            adType,
            plat,
            platforms = ArrayList(platforms),
            callback = object : Callback<IRewardedVideo> {
                override fun onError(msg: String) {
                    callback.onError(msg)
                }

                override fun onLoaded(ad: IRewardedVideo): Boolean {
                    if (!callback.onLoaded(ad)) {
                        Statistics.global("ad_cached_by_not_use", name)
                        putCache(name, ad)
                    }
                    return true
                }
            },
            timeOut = wait
        )
    }

}
