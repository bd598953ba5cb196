/*
 * Shared ad contract: optional shown and click callbacks, plus an overridable no-op release.
 */
package android.ad

interface IAD {
    var onShown: (() -> Unit)?
    var onClick: (() -> Unit)?
    fun release() {}
}
