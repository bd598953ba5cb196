/*
 * DEBUG is a fixed constant here, and logi in this package checks it.
 */
package com.valvinor.music

object BuildConfig {
    const val DEBUG = true
}
