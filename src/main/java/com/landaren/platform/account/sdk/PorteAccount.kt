/*
 * Account state keyed by mid. update always overwrites needRealPerson, but replaces the token and
 * user info only when non-null values come in.
 */
package com.landaren.platform.account.sdk

import com.landaren.platform.account.sdk.login.realname.TokenEntity
import com.landaren.platform.account.sdk.login.realname.UserInfoEntity

/** A signed-in account of the account SDK. */
class PorteAccount(
    val mid: String,
    var needRealPerson: Boolean = false,
    var tokenEntity: TokenEntity? = null,
    var userInfoEntity: UserInfoEntity? = null,
) {
    fun update(needRealPerson: Boolean, tokenEntity: TokenEntity?, userInfoEntity: UserInfoEntity?) {
        this.needRealPerson = needRealPerson
        // Null keeps the old value, so update(true, null, info) changes the flag and the user info
        // and leaves the token as it was.
        tokenEntity?.let { this.tokenEntity = it }
        userInfoEntity?.let { this.userInfoEntity = it }
    }
}
