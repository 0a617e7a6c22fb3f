/*
 * Gson models of the real-name answer; each SerializedName ties a property to its snake_case JSON
 * key, and every property defaults to false, zero or null.
 */
package com.landaren.platform.account.sdk.login.realname

import com.google.gson.annotations.SerializedName

/** The page's answer after real-name verification: the account's new state. */
class RealNameEntity(
    @SerializedName("need_real_person") val needRealPerson: Boolean = false,
    @SerializedName("token") val tokenEntity: TokenEntity? = null,
    @SerializedName("user_info") val userInfoEntity: UserInfoEntity? = null,
)

class TokenEntity(
    @SerializedName("token_type") val tokenType: Int = 0,
    @SerializedName("token") val token: String? = null,
)

class UserInfoEntity(@SerializedName("mid") val mid: String? = null)
