/*
 * Contract for one ad platform: init reports readiness through its callback, and each load method
 * answers through a Callback typed to its ad kind.
 */
package android.ad

import android.app.Activity
import android.app.Application
import android.view.ViewGroup

interface IPlatform {
    val name: String

    // callback reports whether the platform is ready
    fun init(app: Application, params: HashMap<String, String>, callback: (Boolean) -> Unit)

    fun loadSplash(act: Activity, id: String, container: ViewGroup, timeOut: Long, callback: Callback<ISplash>)

    /**
     * adSize gives the banner width in pixels.
     */
    fun loadBanner(act: Activity, id: String, adSize: ADSize, callback: Callback<Banner>)

    fun loadInterstitial(act: Activity, id: String, callback: Callback<IInterstitial>)

    fun loadRewardVideo(act: Activity, id: String, callback: Callback<IRewardedVideo>)
}
