/*
 * Shared volume values, each 100 until the game sets another.
 */
package com.torvinor.support.basewebview

/** The volumes the game last set, handed to pages that ask for them. */
object WebViewVolume {
    var webViewAudioEffectsVolume: Int = 100
    var webViewBgmVolume: Int = 100
}
