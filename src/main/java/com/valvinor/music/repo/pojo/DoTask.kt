/*
 * Data holder with a single integer coins field.
 */
package com.valvinor.music.repo.pojo

data class DoTask(val coins: Int)
