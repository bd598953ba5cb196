/*
 * Entry point for ad mediation. init stores the application, applies the JSON config, starts
 * statistics, tracks the current activity through lifecycle callbacks, and reflectively loads each
 * class named in Constant.PLATFORMS. Only platforms whose init reports success join
 * Dispatcher.platforms. The load methods wrap Dispatcher callbacks in RxJava Singles and record a
 * statistics event for every load and every error. init must run before context is read or any ad
 * is loaded, because mApplication is lateinit.
 */
package android.ad.adapter

import android.ad.ADSize
import android.ad.Banner
import android.ad.Callback
import android.ad.IInterstitial
import android.ad.IPlatform
import android.ad.IRewardedVideo
import android.ad.ISplash
import android.ad.adapter.cfg.AdConfig
import android.ad.adapter.ext.isDebug
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup

import io.reactivex.Single

import java.io.File

import kotlin.jvm.JvmStatic

import org.json.JSONObject

object AdAdapter {
    private lateinit var mApplication: Application
    /**
     * Set on create and resume, and cleared on destroy only if the destroyed activity is still the
     * tracked one. An older activity destroyed after a newer one resumed therefore leaves the
     * newer one in place.
     */
    var curActivity: Activity? = null
    private val TAG = "Mediation"

    /**
     * Falls back to the application when no activity is tracked, and throws
     * UninitializedPropertyAccessException if read before init.
     */
    val context: Context get() = curActivity ?: mApplication

    /**
     * Written only through setSinglePlatformMode, which also accepts null.
     */
    var singlePlatform: String? = null
        private set

    @JvmStatic
    fun setSinglePlatformMode(name: String?) {
        singlePlatform = name
    }

    @JvmStatic
    fun init(application: Application, jsonConfig: JSONObject) {
        mApplication = application
        AdConfig.setConfig(jsonConfig)
        Statistics.init(application)
        mApplication.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                curActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (curActivity == activity) curActivity = null
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                curActivity = activity
            }

            override fun onActivityStopped(activity: Activity) {}
        })
        setLogable(application.isDebug())
        // Outside debug builds, logging can be switched on by a marker file
        if (!isLogable()) {
            try {
                // Reading external storage may throw, for example without storage permission; any
                // such failure leaves logging off.
                setLogable(File("/sdcard/logable.txt").exists())
            } catch (ex: Throwable) {
            }
        }
        initPlatforms()
    }

    /**
     * Needs a public no-argument constructor. A missing class, a failed construction or a class
     * that is not an IPlatform all yield null, so the platform is skipped.
     */
    private fun loadPlatform(name: String): IPlatform? {
        return try {
            Class.forName(name).newInstance() as IPlatform
        } catch (ex: Throwable) {
            null
        }
    }

    private fun initPlatforms() {
        Constant.PLATFORMS.forEach { clsName ->
            val platform = loadPlatform(clsName)
            if (platform != null) {
                logi(TAG, "use platform ${platform.name}")
                // Success arrives through a callback, so a platform joins Dispatcher.platforms
                // only if and when that callback fires with true. A failed init is only logged.
                platform.init(mApplication, AdConfig.params) {
                    if (it) {
                        logi(TAG, "init success platform ${platform.name}")
                        Dispatcher.platforms.add(platform)
                    } else {
                        loge(TAG, "init failed platform ${platform.name}")
                    }
                }
            } else {
                logi(TAG, "not use platform $clsName")
            }
        }
    }

    @JvmStatic
    fun releaseCache() {
        // Each slot maps to an inner map whose keys are ads. Every such ad is released before the
        // whole cache is emptied.
        Dispatcher.adCaches.values.forEach {
            it.keys.forEach {
                it.release()
            }
        }
        Dispatcher.adCaches.clear()
    }

    @JvmStatic
    fun isAdCached(slot: String): Boolean {
        // Passes null when the slot has no cache entry; the result is whatever checkInvalidate
        // returns for it.
        return Dispatcher.checkInvalidate(Dispatcher.adCaches[slot])
    }

    @JvmStatic
    fun loadSplash(activity: Activity, name: String, container: ViewGroup, timeOut: Long = 5000): Single<ISplash> {
        // No request is made until subscription, and each new subscription starts a separate
        // Dispatcher load.
        return Single.create { emi ->
            Dispatcher.loadSplash(activity, name, container, object : Callback<ISplash> {
                override fun onLoaded(ad: ISplash): Boolean {
                    Statistics.adEvent(name, "loaded")
                    val ok = !emi.isDisposed
                    // A disposed emitter means the caller stopped waiting. The ad is then neither
                    // emitted nor shown, and false tells the Dispatcher callback it was not taken.
                    if (ok) {
                        emi.onSuccess(ad)
                        // Only splash ads are shown here, right after emission. The other loaders
                        // leave showing to the caller.
                        ad.show(activity)
                    }
                    return ok
                }

                override fun onError(msg: String) {
                    Statistics.adEvent(name, "error", msg)
                    // If the emitter is already disposed, RxJava sends this error to its global
                    // error handler instead of a subscriber.
                    emi.onError(IllegalStateException(msg))
                }
            }, timeOut)
        }
    }

    @JvmStatic
    fun loadBanner(activity: Activity, name: String, adSize: ADSize): Single<Banner> {
        // Uses the same rule as loadSplash: the ad is emitted only while the subscriber is
        // attached, and errors become IllegalStateException.
        return Single.create { emi ->
            Dispatcher.loadBanner(activity, name, adSize, object : Callback<Banner> {
                override fun onLoaded(ad: Banner): Boolean {
                    Statistics.adEvent(name, "loaded")
                    val ok = !emi.isDisposed
                    if (ok) {
                        emi.onSuccess(ad)
                    }
                    return ok
                }

                override fun onError(msg: String) {
                    Statistics.adEvent(name, "error", msg)
                    emi.onError(IllegalStateException(msg))
                }
            })
        }
    }

    @JvmStatic
    fun loadInterstitial(act: Activity, name: String, wait: Long = 5000): Single<IInterstitial> {
        return Single.create { emi ->
            Dispatcher.loadInterstitial(act, name, object : Callback<IInterstitial> {
                override fun onLoaded(ad: IInterstitial): Boolean {
                    Statistics.adEvent(name, "loaded")
                    val ok = !emi.isDisposed
                    if (ok) {
                        emi.onSuccess(ad)
                    }
                    return ok
                }

                override fun onError(msg: String) {
                    Statistics.adEvent(name, "error", msg)
                    emi.onError(IllegalStateException(msg))
                }
            }, wait)
        }
    }

    @JvmStatic
    fun loadRewardVideo(act: Activity, name: String, wait: Long = 5000): Single<IRewardedVideo> {
        return Single.create { emi ->
            Dispatcher.loadRewardVideo(act, name, object : Callback<IRewardedVideo> {
                override fun onLoaded(ad: IRewardedVideo): Boolean {
                    Statistics.adEvent(name, "loaded")
                    val ok = !emi.isDisposed
                    if (ok) {
                        emi.onSuccess(ad)
                    }
                    return ok
                }

                override fun onError(msg: String) {
                    Statistics.adEvent(name, "error", msg)
                    emi.onError(IllegalStateException(msg))
                }
            }, wait)
        }
    }


}
