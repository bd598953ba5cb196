/*
 * Relays reward-video events to the optional callbacks on the load listener's view; showing and
 * bar clicks pass straight through, while close, completion and video errors do nothing.
 */
package android.ad.tt

import com.bytedance.sdk.openadsdk.TTRewardVideoAd

class RewardAdInteraction(private val loadListener: RewardVideoLoadListener) :
    TTRewardVideoAd.RewardAdInteractionListener {
    override fun onAdShow() {
        loadListener.view.onShown?.invoke()
    }

    override fun onAdVideoBarClick() {
        loadListener.view.onClick?.invoke()
    }

    override fun onAdClose() {
    }

    override fun onVideoComplete() {
    }

    override fun onVideoError() {
    }

    /**
     * 奖励校验回调，通知已获得奖励
     */
    override fun onRewardVerify(
        rewardVerify: Boolean,
        rewardAmount: Int,
        rewardName: String?,
        code: Int,
        msg: String?
    ) {
        loadListener.view.onReward?.invoke(rewardVerify)
    }

    override fun onSkippedVideo() {
        // Skipping reports false, so onReward may fire from here as well as from a failed reward
        // check.
        loadListener.view.onReward?.invoke(false)
    }
}
