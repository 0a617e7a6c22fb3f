package com.landaren.combo.net

import com.landaren.combo.common.ComboResponseCallback

/** One prepared request whose reply's data is parsed into T. */
interface ICall<T> {
    /** Runs the request on this thread; a non-zero retcode throws APIException. */
    fun execute(): T?

    /** Runs the request off the main thread and answers on the main looper. */
    fun enqueue(callback: ComboResponseCallback<T>)
}
