package android.ad

import android.app.Activity

interface ISplash : IAD {
    var onClose: (() -> Unit)?

    // A splash is shown at once, so it is not kept for later
    fun canCache(): Boolean = false

    // The platforms show the splash in its container as it loads
    fun show(activity: Activity) {}
}
