/*
 * Three shared values that stay 0 until a test run sets them.
 */
package com.torvinor.support.basewebview.autotest

/** Memory and start time noted when a UI auto-test run began; the memory bridge hands them on as they are. */
object AutoTestConfig {
    var beginMemory: Long = 0L
    var beginJavaHeapMemory: Long = 0L
    var beginTime: Long = 0L
}
