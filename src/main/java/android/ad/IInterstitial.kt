/*
 * An IAD with a show call and an optional onClose handler.
 */
package android.ad

interface IInterstitial : IAD {
    var onClose: (() -> Unit)?
    fun show()
}
