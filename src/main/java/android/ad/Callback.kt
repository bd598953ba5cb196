package android.ad

interface Callback<T> {
    /**
     * Returns whether the ad was taken; a declined ad may go to the cache.
     */
    fun onLoaded(ad: T): Boolean

    fun onError(msg: String)
}
