/*
 * Shows a GDT splash ad in a given container and maps its SDK callbacks to the ISplash hooks and a
 * Callback<ISplash>. load registers an activity lifecycle observer, then fetches and shows the ad
 * in one call. The observer and the SDK listener share the paused and clicked flags: a click sets
 * clicked and a pause sets paused. A dismissal then closes the splash either after a short delay,
 * when the app never paused, or on the next resume.
 */
package android.ad.gdt

import android.ad.Callback
import android.ad.ISplash
import android.ad.adapter.ActivityLifecycle
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

/**
 * 类描述：腾讯广点通-开屏 <br></br>
 */
class GDTSplash(val activity: Activity) : ISplash {

    override var onShown: (() -> Unit)? = null
    override var onClick: (() -> Unit)? = null
    override var onClose: (() -> Unit)? = null

    /**
     * Set by onPause and cleared by onResume; read by the delayed dismissal check.
     */
    var paused = false
    /**
     * Set on an ad click and cleared when onClose fires for that click, from either the delayed
     * check or onResume.
     */
    var clicked = false

    fun load(
        slotId: String,
        container: ViewGroup,
        callback: Callback<ISplash>,
        timeOut: Long = 5000
    ) {
        // Tracks pause and resume so a dismissal can tell whether a click took the user out of the
        // app. A splash clicked away closes when the user returns.
        object : ActivityLifecycle(activity) {
            override fun onResume() {
                super.onResume()
                paused = false
                if (clicked) {
                    clicked = false
                    onClose?.invoke()
                }
            }

            override fun onPause() {
                super.onPause()
                paused = true
            }
        }
        // The timeout is clamped to 3000–5000 ms: 8000 gives 5000, 1000 gives 3000, and 4000 stays
        // 4000.
        SplashAD(activity, slotId, object : SplashADListener {
            override fun onADDismissed() {
                // Wait briefly so a click that leaves the app can pause first
                if (clicked) Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        // If the app is paused, the close is left to onResume, which still sees
                        // clicked set.
                        if (!paused) {
                            clicked = false
                            onClose?.invoke()
                        }
                    }
                }, 500)
                else onClose?.invoke()
            }

            override fun onNoAD(error: AdError?) {
                // Errors are reported as code:message, or as unknown when the SDK gives no
                // AdError.
                callback.onError(error?.let { "${it.errorCode}:${it.errorMsg}" } ?: "unknown")
            }

            // Load can be reported here or in onADLoaded.
            override fun onADPresent() {
                if (!isCalledLoaded) {
                    isCalledLoaded = true
                    callback.onLoaded(this@GDTSplash)
                }
            }

            override fun onADClicked() {
                clicked = true
                onClick?.invoke()
            }

            override fun onADExposure() {
                onShown?.invoke()
            }

            override fun onADLoaded(expireTimestamp: Long) {
                if (!isCalledLoaded) {
                    isCalledLoaded = true
                    callback.onLoaded(this@GDTSplash)
                }
            }

            override fun onADTick(millisUntilFinished: Long) {

            }

            // Both onADPresent and onADLoaded report a load; this flag lets callback.onLoaded fire
            // only for whichever comes first.
            var isCalledLoaded = false

        }, (Math.max(Math.min(timeOut, 5000), 3000)).toInt()).fetchAndShowIn(container)

    }
}
