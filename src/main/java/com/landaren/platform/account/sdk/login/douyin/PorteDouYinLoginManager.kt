/*
 * Declares the callbacks of the two DouYin cloud sign-in steps: pre-login ends in a token, a
 * failure or a cancel, and the game-code step ends in a game code with both open ids, or a
 * failure.
 */
package com.landaren.platform.account.sdk.login.douyin

/** Callbacks of the DouYin cloud sign-in steps. */
object PorteDouYinLoginManager {

    /** The cloud host's pre-login: its sign-in token, a failure or the player's cancel. */
    interface PreLoginCallback {
        fun onSuccess(token: String)

        fun onFailed(code: Int, msg: String?)

        fun onCancel()
    }

    /** The passport's game code for the DouYin account, with the account's and DouYin's open ids. */
    interface GetGameCodeCallback {
        fun onSuccess(gameCode: String, accountOpenId: String, douyinOpenId: String)

        fun onFailed(code: Int, msg: String?)
    }
}
