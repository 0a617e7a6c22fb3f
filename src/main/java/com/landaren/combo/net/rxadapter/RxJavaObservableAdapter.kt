/*
 * Turns a blocking ICall into a cold RxJava 1 Observable: nothing runs until subscription, and
 * each new subscription runs the request again.
 */
package com.landaren.combo.net.rxadapter

import android.os.Handler
import android.os.Looper
import com.landaren.combo.net.ICall
import rx.Observable
import rx.Scheduler
import rx.schedulers.Schedulers

/**
 * An APIException or IOException thrown by execute reaches onError, also on the main looper.
 */
object RxJavaObservableAdapter {
    /** Delivers on the main looper. */
    private val mainThread: Scheduler = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }

    /** Runs the call on the io scheduler and delivers its data on the main looper. */
    @JvmStatic
    fun <T> adapt(call: ICall<T>): Observable<T> =
        @Suppress("UNCHECKED_CAST")
        Observable.fromCallable { call.execute() as T }
            .subscribeOn(Schedulers.io())
            .observeOn(mainThread)
}
