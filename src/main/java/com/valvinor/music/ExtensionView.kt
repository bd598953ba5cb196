/*
 * View helpers: a click listener that ignores repeat taps for a time window and logs a click
 * statistic, a depth-first walk over all descendant views, and a render of a laid-out view into a
 * downscaled bitmap.
 */
package com.valvinor.music

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.applyCanvas
import androidx.core.view.ViewCompat

fun View.antiShakeClick(callback: (view: View) -> Unit) {
    antiShakeClick(200, callback)
}

fun View.antiShakeClick(timeout: Long, callback: (view: View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            // Turning clickability off blocks further taps until postDelayed turns it back on, so
            // taps inside the window are dropped; the event uses the view id's resource entry
            // name.
            if (isEnabled && isClickable) {
                isClickable = false
                try {
                    callback(v)
                    Statistics.event(
                        StatEvent.CLICK,
                        mapOf("activity" to (App.currentActivity?.javaClass?.simpleName ?: "null"), "id" to resources.getResourceEntryName(id))
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                // Scheduled even when the callback or logging threw, so the view always becomes
                // clickable again.
                postDelayed({
                    isClickable = true
                }, timeout)
            }
        }
    })
}

/**
 * Post-order: every descendant of a child gets the callback before that child does.
 */
fun ViewGroup.traverseChildViews(callback: (View) -> Unit) {
    val count = childCount
    for (i in 0 until count) {
        val childView = getChildAt(i)
        if (childView is ViewGroup) {
            childView.traverseChildViews(callback)
        }
        callback(childView)
    }
}

fun View.drawToBitmapWithScale(
    scale: Int = 1,
    config: Bitmap.Config = Bitmap.Config.RGB_565
): Bitmap {
    if (!ViewCompat.isLaidOut(this)) {
        throw IllegalStateException("View needs to be laid out before calling drawToBitmap()")
    }
    // Integer division: a 1080x1920 view at scale 2 gives a 540x960 bitmap, and the 0.5 canvas
    // scale fits the whole view into it; the translate offsets the scroll position, and the
    // default RGB_565 has no alpha.
    return Bitmap.createBitmap(width / scale, height / scale, config).applyCanvas {
        scale(1f / scale, 1f / scale)
        translate(-scrollX.toFloat(), -scrollY.toFloat())
        draw(this)
    }
}
