/*
 * Groups reply types of the sign-in server; LoginVerifyEntity keeps uid, token and guest flag and
 * can hand them out as a map.
 */
package com.torvinor.module.platform

/** Replies of the platform's sign-in server. */
object PlatformApiServer {
    /** A verified sign-in; toMap is what the game gets with the pay result after a guest binds. */
    class LoginVerifyEntity(val uid: String?, val token: String?, val guest: Boolean) {
        fun toMap(): Map<String, Any?> = mapOf("uid" to uid, "token" to token, "guest" to guest)
    }
}
