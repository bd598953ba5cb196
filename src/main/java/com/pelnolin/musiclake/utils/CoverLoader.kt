/*
 * Loads a cover image from a url into an ImageView without blocking the main thread.
 */
package com.pelnolin.musiclake.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL

object CoverLoader {
    /**
     * Shows defaultRes, then the image at url; a failed load or decode keeps the default.
     */
    fun loadImageView(context: Context, url: String?, defaultRes: Int, imageView: ImageView) {
        imageView.setImageResource(defaultRes)
        // A null or empty url leaves just the default image.
        if (url.isNullOrEmpty()) return
        // Download and decode run on the IO scheduler; the bitmap is set on the main thread.
        Single.fromCallable<Bitmap> {
            val bytes = URL(url).readBytes()
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ imageView.setImageBitmap(it) }, {})
    }
}
