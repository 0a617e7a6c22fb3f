// Stand-in for the init module that tells the game's real-name listeners: it keeps the uids it was told of.
package com.landaRen.sdk.platform.module.init

object InitManager {
    val realNameUids = mutableListOf<String?>()

    fun callRealNameCallback(uid: String?) {
        realNameUids.add(uid)
    }
}
