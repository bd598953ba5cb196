/*
 * Requests a rewarded video for one slot and exposes show and release through IRewardedVideo.
 * Loading passes this object and the caller's callback to a RewardVideoLoadListener, and show does
 * nothing while rewardedVideoAd is null.
 */
package android.ad.tt

import android.ad.Callback
import android.ad.IRewardedVideo
import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

class TTRewardedVideoView(private val activity: Activity) : IRewardedVideo {
    override var onClick: (() -> Unit)? = null
    override var onShown: (() -> Unit)? = null
    override var onReward: ((Boolean) -> Unit)? = null
    /**
     * Nothing in this class assigns the ad, so it must be set from outside; release clears it back
     * to null, after which show does nothing.
     */
    var rewardedVideoAd: TTRewardVideoAd? = null

    fun loadRewardVideoView(slotId: String, callback: Callback<IRewardedVideo>) {
        //创建TTAdNative对象,用于调用广告请求接口
        val adNativeLoader: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        //激励视频广告参数
        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(slotId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .setMediaExtra("media_extra")
            .setOrientation(activity.resources.configuration.orientation)
            .build()
        //请求广告，调用激励视频广告异步请求接口
        adNativeLoader.loadRewardVideoAd(adSlot, RewardVideoLoadListener(this, callback))
    }

    override fun show() {
        rewardedVideoAd?.showRewardVideoAd(activity)
    }

    override fun release() {
        rewardedVideoAd = null
    }
}
