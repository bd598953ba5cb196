/*
 * Wraps a GDT RewardVideoAD behind IRewardedVideo. loadRewardVideoView creates the ad, whose
 * listener reports the load result through the Callback and later exposure, click and reward
 * through the hooks the caller sets. show plays the ad once the load has succeeded.
 */
package android.ad.gdt

import android.ad.Callback
import android.ad.IRewardedVideo
import android.app.Activity
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

class GDTRewardedVideoView : IRewardedVideo {
    private var rewardVideoAD: RewardVideoAD? = null
    override var onShown: (() -> Unit)? = null
    override var onClick: (() -> Unit)? = null
    override var onReward: ((Boolean) -> Unit)? = null

    fun loadRewardVideoView(activity: Activity, slotId: String, callback: Callback<IRewardedVideo>) {
        rewardVideoAD = RewardVideoAD(activity, slotId, object : RewardVideoADListener {
            override fun onADLoad() {
                callback.onLoaded(this@GDTRewardedVideoView)
            }

            override fun onVideoCached() {
            }

            override fun onADShow() {
            }

            override fun onADExpose() {
                onShown?.invoke()
            }

            // Any reward notification counts as earned, and the args map is not read.
            override fun onReward(args: Map<String, Any>) {
                onReward?.invoke(true)
            }

            override fun onADClick() {
                onClick?.invoke()
            }

            override fun onVideoComplete() {
            }

            override fun onADClose() {
            }

            override fun onError(error: AdError?) {
                // Uses the same "code:message" text as the other wrappers, or "unknown" for a null
                // error.
                callback.onError(if (error != null) "${error.errorCode}:${error.errorMsg}" else "unknown")
            }
        }, true)
        rewardVideoAD?.loadAD()
    }

    /**
     * Does nothing if called before loadRewardVideoView.
     */
    override fun show() {
        rewardVideoAD?.showAD()
    }
}
