package com.xy.xyyou.lib.network

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Runs the request on the IO scheduler and delivers its result to the subscriber on the main
 * thread.
 */
fun <T> asyncNetworkSubscribe(observable: Observable<T>, subscriber: Subscriber<T>) {
    observable.asyncNetworkSubscribe(subscriber)
}

@JvmName("asyncNetworkSubscribeOn")
fun <T> Observable<T>.asyncNetworkSubscribe(subscriber: Subscriber<in T>) {
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber)
}
