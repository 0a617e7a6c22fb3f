/*
 * The server environments the caller can pick; LasionConfig defaults to PROD.
 */
package com.landaren.sdk.payplatform.caller

/**
 * Server environment the pay platform runs against.
 */
enum class LasionEnv {
    DEV, PRE, HOT_FIX, PROD, SANDBOX, BETA, BETA_PRE, PRESS_TEST
}
