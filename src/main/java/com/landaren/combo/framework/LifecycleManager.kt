/*
 * Fans activity lifecycle events out through a single java.util.Observable, delivering them
 * synchronously on the caller's thread.
 */
package com.landaren.combo.framework

import java.util.Observable
import java.util.Observer

/** Hands each [ActivityStatus] that ComboApplication sees to the registered observers. */
object LifecycleManager {
    private val activityObservable = object : Observable() {
        fun send(status: ActivityStatus) {
            // java.util.Observable delivers nothing unless setChanged was called first, and
            // notifyObservers clears that flag, so each send must set it again.
            setChanged()
            notifyObservers(status)
        }
    }

    @JvmStatic
    fun registerActivityObserver(observer: Observer) {
        // Adding the same observer twice registers it only once.
        activityObservable.addObserver(observer)
    }

    @JvmStatic
    fun notifyActivityStatus(status: ActivityStatus) {
        activityObservable.send(status)
    }
}
