/*
 * A list, which may be null, paired with an integer total.
 */
package com.valvinor.music.repo.pojo

data class ListRet<T>(val list: List<T>?, val total: Int)
