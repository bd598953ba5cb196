/*
 * Serves as the entry point for the GDT ad platform. init starts the SDK with the application id
 * taken from params. Each load method builds a fresh wrapper for one ad type and starts its load,
 * and the wrapper reaches the caller only through Callback.onLoaded.
 */
package android.ad.gdt

import android.ad.ADSize
import android.ad.Banner
import android.ad.Callback
import android.ad.IInterstitial
import android.ad.IPlatform
import android.ad.IRewardedVideo
import android.ad.ISplash
import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import com.qq.e.comm.managers.GDTADManager
import java.util.HashMap

class GDTPlatform : IPlatform {
    override val name: String = "gdt"

    override fun init(app: Application, params: HashMap<String, String>, callback: (Boolean) -> Unit) {
        // Without a "gdt_id" entry the SDK is not started and the callback receives false.
        if (params.containsKey("gdt_id")) {
            GDTADManager.getInstance().initWith(app, params["gdt_id"])
            // Success is reported as soon as initWith returns.
            callback(true)
        } else {
            callback(false)
        }
    }

    override fun loadSplash(
        act: Activity,
        id: String,
        container: ViewGroup,
        timeOut: Long,
        callback: Callback<ISplash>
    ) {
        GDTSplash(act).load(id, container, callback, timeOut)
    }

    override fun loadBanner(act: Activity, id: String, adSize: ADSize, callback: Callback<Banner>) {
        GDTNativeView(act).loadNativeView(id, callback)
    }

    override fun loadInterstitial(act: Activity, id: String, callback: Callback<IInterstitial>) {
        GDTInterstitialView().loadInterstitialView(act, id, callback)
    }

    override fun loadRewardVideo(act: Activity, id: String, callback: Callback<IRewardedVideo>) {
        GDTRewardedVideoView().loadRewardVideoView(act, id, callback)
    }
}
