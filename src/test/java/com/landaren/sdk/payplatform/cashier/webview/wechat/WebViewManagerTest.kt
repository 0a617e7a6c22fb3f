/*
 * Checks WebViewManager, a singleton that sets up WebViews for the pay pages. getWebview applies
 * its settings to a given WebView and returns that same instance, and getWebView(context) builds
 * one already configured. cacheUrl loads a URL into a new WebView and returns null for an empty
 * URL. By default it destroys that WebView once its page has finished; passing false keeps it and
 * sets no client.
 */
package com.landaren.sdk.payplatform.cashier.webview.wechat

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = WebViewManager.getInstance()

    @Test
    fun settingsApplied() {
        val own = WebView(context)
        // The given instance is returned, configured in place.
        assertSame(own, manager.getWebview(own))
        val settings = own.settings
        assertEquals(View.OVER_SCROLL_NEVER, own.overScrollMode)
        assertTrue(settings.javaScriptEnabled)
        assertTrue(settings.domStorageEnabled)
        assertFalse(settings.allowFileAccessFromFileURLs)
        assertFalse(settings.allowUniversalAccessFromFileURLs)
        assertEquals(100, settings.textZoom)
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.mixedContentMode)
        // A WebView built from a context gets the same settings.
        assertTrue(manager.getWebView(context).settings.javaScriptEnabled)
    }

    @Test
    fun cacheUrlLoadsAndSingleDestroysWhenFinished() {
        // An empty URL gives no WebView at all.
        assertNull(manager.cacheUrl(context, ""))

        val single = manager.cacheUrl(context, "https://cashier.example/a")
        val shadow = shadowOf(single)
        assertEquals("https://cashier.example/a", shadow.lastLoadedUrl)
        assertFalse(shadow.wasDestroyCalled())
        // Firing onPageFinished through the installed client must trigger destroy.
        shadow.webViewClient.onPageFinished(single, "https://cashier.example/a")
        assertTrue(shadow.wasDestroyCalled())

        val kept = manager.cacheUrl(context, "https://cashier.example/b", false)
        assertEquals("https://cashier.example/b", shadowOf(kept).lastLoadedUrl)
        // With false no client is attached, so nothing destroys the WebView when its page
        // finishes.
        assertNull(shadowOf(kept).webViewClient)
    }
}
