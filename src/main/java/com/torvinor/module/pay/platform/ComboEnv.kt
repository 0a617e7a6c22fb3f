/*
 * Same names as LasionEnv but in another order, so their ordinals differ.
 */
package com.torvinor.module.pay.platform

/** The SDK environment as SDKInfo.getEnvInfo().env gives it. */
enum class ComboEnv(val value: Int) {
    PROD(0),
    DEV(1),
    PRE(2),
    HOT_FIX(3),
    SANDBOX(4),
    BETA(5),
    BETA_PRE(6),
    PRESS_TEST(7)
}
