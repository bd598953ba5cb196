/*
 * Passes a TT rewarded video load to the Callback, storing the ad on the view and wiring its
 * interaction listener before onLoaded.
 */
package android.ad.tt

import android.ad.Callback
import android.ad.IRewardedVideo
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

class RewardVideoLoadListener(
    val view: TTRewardedVideoView,
    private val callback: Callback<IRewardedVideo>
) : TTAdNative.RewardVideoAdListener {
    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        view.rewardedVideoAd = ad
        ad.setRewardAdInteractionListener(RewardAdInteraction(this))
        callback.onLoaded(view)
    }

    override fun onError(code: Int, message: String?) {
        // Code and message become one string; code 5 with no message gives 5:null.
        callback.onError("$code:$message")
    }
}
