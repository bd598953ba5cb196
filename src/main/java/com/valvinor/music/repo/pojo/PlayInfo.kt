/*
 * Holds a single optional url.
 */
package com.valvinor.music.repo.pojo

data class PlayInfo(val url: String?)
