/*
 * The four ad kinds, one per IPlatform load method.
 */
package android.ad.adapter.cfg

enum class AdType { SPLASH, BANNER, INTERSTITIAL, REWARDED_VIDEO }
