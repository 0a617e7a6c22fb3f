/*
 * The cashier kinds an A/B test can choose, with their string values.
 */
package com.torvinor.module.pay.platform

enum class ABTestCashierType(val value: String) {
    OLD("old"),
    NATIVE("native")
}
