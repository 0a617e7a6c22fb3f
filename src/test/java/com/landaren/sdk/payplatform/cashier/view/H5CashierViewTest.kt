/*
 * Inflates the H5 cashier layout, whose root is a RelativeLayout, and checks that
 * H5CashierWebViewClient returns false from shouldOverrideUrlLoading for both an https link and a
 * weixin link, so the WebView loads every URL itself.
 */
package com.landaren.sdk.payplatform.cashier.view

import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.RelativeLayout
import com.landaren.sdk.payplatform.lasion.databinding.FragmentLasionPayH5CashierBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class H5CashierViewTest {
    @Test
    fun layoutInflatesAndClientLeavesUrlsToTheWebView() {
        val context = RuntimeEnvironment.getApplication()
        val binding = FragmentLasionPayH5CashierBinding.inflate(LayoutInflater.from(context))
        // An exact class comparison, so a subclass root would fail.
        assertEquals(RelativeLayout::class.java, binding.root.javaClass)

        val webView = WebView(context)
        val client = H5CashierWebViewClient()
        webView.webViewClient = client
        binding.root.addView(webView)
        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://cashier.example/pay"))
        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"))
        webView.loadUrl("https://cashier.example/pay")
        // With nothing intercepted, the loaded URL reaches the WebView unchanged.
        assertEquals("https://cashier.example/pay", shadowOf(webView).lastLoadedUrl)
    }
}
