package com.valvinor.music

import com.valvinor.music.repo.IApi
import com.valvinor.music.repo.MusicApi
import com.valvinor.music.repo.pojo.Ret
import com.valvinor.toRet
import io.reactivex.Single

val service: IApi get() = MusicApi

/**
 * Builds the call lazily, so it runs only when subscribed.
 */
fun <T> action(block: () -> Single<Ret<T>>): Single<Ret<T>> = Single.defer(block)

/**
 * The service's answer or error as a Ret.
 */
fun <T> tryService(call: () -> Single<T>): Single<Ret<T>> = Single.defer(call).toRet()
