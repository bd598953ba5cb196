/*
 * Adapts the Toutiao SDK to IPlatform: init configures the SDK from the app's parameters, and each
 * load method creates a new adapter object for one ad and starts its load. Results go straight to
 * the caller's callback; the platform keeps no ad state, only the manager returned by init.
 */
package android.ad.tt

import android.ad.ADSize
import android.ad.Banner
import android.ad.Callback
import android.ad.IInterstitial
import android.ad.IPlatform
import android.ad.IRewardedVideo
import android.ad.ISplash
import android.ad.adapter.ext.isDebug
import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import java.util.HashMap

/**
 * Toutiao advertising platform
 */
class TTPlatform : IPlatform {

    private var adManager: TTAdManager? = null

    override val name: String = "tt"

    /**
     * Requires the tt_id parameter; without it the SDK is not initialised and the callback gets
     * false. With it, the callback gets true right after the init call returns.
     */
    override fun init(app: Application, params: HashMap<String, String>, callback: (Boolean) -> Unit) {
        val id = params["tt_id"]
        if (id != null) {
            adManager = TTAdSdk.init(
                app, TTAdConfig.Builder()
                    .appId(id)
                    .useTextureView(false)
                    .appName(
                        app.applicationContext
                            .applicationInfo
                            .loadLabel(app.packageManager)
                            .toString()
                    )
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(true)
                    .debug(app.isDebug())
                    //----SDK中关于网络的配置----
                    .directDownloadNetworkType()
                    .supportMultiProcess(true)
                    .build()
            )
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
        // The requested timeout is passed on unchanged.
        TTSplashView(act).loadSplashView(id, container, callback, timeOut)
    }

    override fun loadBanner(act: Activity, id: String, adSize: ADSize, callback: Callback<Banner>) {
        TTNativeView(act).loadNativeView(id, adSize, callback)
    }

    override fun loadInterstitial(
        act: Activity,
        id: String,
        callback: Callback<IInterstitial>
    ) {
        // The activity goes both to the constructor, which show uses, and to the load call, which
        // creates the loader.
        TTInterstitialView(act).loadInterstitialView(act, id, callback)
    }

    override fun loadRewardVideo(act: Activity, id: String, callback: Callback<IRewardedVideo>) {
        TTRewardedVideoView(act).loadRewardVideoView(id, callback)
    }

}
