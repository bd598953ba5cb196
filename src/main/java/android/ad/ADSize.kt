package android.ad

import android.content.res.Resources

/**
 * Width in pixels.
 */
class ADSize(val width: Int) {
    companion object {
        // The full screen width
        val BIG = ADSize(Resources.getSystem().displayMetrics.widthPixels)
    }
}
