package android.ad

interface IRewardedVideo : IAD {
    // true when the reward is earned, false when the video was skipped
    var onReward: ((Boolean) -> Unit)?
    fun show()
}
