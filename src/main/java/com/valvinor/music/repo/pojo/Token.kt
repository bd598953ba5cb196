/*
 * Wraps a single token string in an immutable data class.
 */
package com.valvinor.music.repo.pojo

data class Token(val token: String)
