/*
 * Hook interface for redirected methods: isRedirect answers per method index, and
 * invocationDispatch runs that index with its receiver and arguments.
 */
package com.landaren.hotfix.runtime.patch

/** Handed in by the hotfix runtime: a redirected method index is run by the patch instead. */
interface RuntimeDirector {
    fun isRedirect(index: Int): Boolean

    fun invocationDispatch(index: Int, receiver: Any?, vararg args: Any?): Any?
}
