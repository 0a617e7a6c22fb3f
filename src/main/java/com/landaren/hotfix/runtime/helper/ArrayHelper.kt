/*
 * Shared zero-length array, so callers need not allocate a new empty one.
 */
package com.landaren.hotfix.runtime.helper

object ArrayHelper {
    @JvmField
    val EMPTY: Array<Any?> = arrayOf()
}
