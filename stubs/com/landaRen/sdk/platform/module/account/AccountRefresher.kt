// Stand-in for the sign-in server's account refresh: answers with the signed-in account as the store
// holds it, or fails when no one is signed in.
package com.landaRen.sdk.platform.module.account

import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import rx.Observable

object AccountRefresher {
    fun refresh(): Observable<PhoneLoginEntity> {
        val account = MDKAccountManager.getCurrentAccount()
            ?: return Observable.error(IllegalStateException("not signed in"))
        return Observable.just(PhoneLoginEntity(account))
    }
}
