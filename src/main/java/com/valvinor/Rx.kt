package com.valvinor

import android.os.Handler
import android.os.Looper
import com.valvinor.music.loge
import com.valvinor.music.repo.pojo.Ret
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.FutureTask

private val mainHandler = Handler(Looper.getMainLooper())

fun runInMain(block: () -> Unit) {
    mainHandler.post(block)
}

/**
 * The returned task tells whether it has run (isDone) and can be cancelled before it does.
 */
fun runInMainDelayed(ms: Long, block: () -> Unit): FutureTask<Unit> {
    val task = FutureTask(block)
    mainHandler.postDelayed(task, ms)
    return task
}

/**
 * Runs at once when already on the main thread, otherwise posts to it.
 */
fun uiThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else runInMain(block)
}

fun <T> single(block: (emi: SingleEmitter<T>) -> Unit): Single<T> = Single.create(block)

fun <T> Single<T>.subscribeOnIO(): Single<T> = subscribeOn(Schedulers.io())

/**
 * Errors are logged, never thrown.
 */
fun <T> subBy(single: Single<T>, callback: (T) -> Unit): Disposable =
    single.subscribe(callback, { loge("subBy", "$it") })

@JvmName("subscribeBy")
fun <T> Single<T>.subBy(callback: (T) -> Unit): Disposable = subBy(this, callback)

/**
 * Wraps the value or the error in a Ret, so the callback gets both.
 */
fun <T> Single<T>.toRet(): Single<Ret<T>> = map { Ret<T>(it) }.onErrorReturn { Ret<T>(null, it) }

/**
 * Subscribes on the IO scheduler and delivers a Ret on the main thread.
 */
fun <T> io2MainSubBy(single: Single<T>, callback: (Ret<T>) -> Unit): Disposable =
    subBy(single.subscribeOnIO().toRet().observeOn(AndroidSchedulers.mainThread()), callback)

/**
 * Delivers the Ret off the main thread.
 */
fun <T> Single<Ret<T>>.single(callback: (Ret<T>) -> Unit): Disposable =
    subBy(subscribeOnIO(), callback)
