/*
 * Calls the three WebviewH5Log report methods once each and reads what they handed to H5LogProxy.
 * Each call must add exactly one record, and no value may keep a ticket= or token= query.
 */
package com.torvinor.support.basewebview.h5log

import com.landaren.combo.trace.H5LogProxy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebviewH5LogTest {
    @Test
    fun eachCallWritesOneRecordWithoutTicketsOrTokens() {
        // H5LogProxy.records is shared across tests, so only entries added after this count are
        // examined.
        val before = H5LogProxy.records.size
        WebviewH5Log.h5Report("open", null, mapOf("url" to "https://a.example.com/p?x=1&ticket=abc&next=https://b.example.com/q?y=2", "n" to null))
        WebviewH5Log.jsReport("GetBgmVolumeBridge", "https://B.example.com/q?token=t", "https://a.example.com/p?ticket=1", "cb")
        WebviewH5Log.alarm(7, "broken", mapOf("k" to "v"))

        val records = H5LogProxy.records.drop(before)
        assertEquals(3, records.size)
        val h5 = records[0]
        assertEquals("activity", h5["webview_type"])
        val param = JSONObject(h5["combo_param"] as String)
        assertEquals("https://a.example.com/p", param.getString("url"))
        assertEquals("null", param.getString("n"))
        assertEquals("", param.getString("webview_name"))

        val js = records[1]
        // The message pairs the page host with the target host, lowercased, so B.example.com is
        // logged as b.example.com.
        assertEquals("a.example.com -> b.example.com", js["tk_message"])
        assertEquals("GetBgmVolumeBridge", js["function"])
        assertTrue(records[2].values.any { "$it".contains("broken") })
        assertFalse(records.any { r -> r.values.any { "$it".contains("ticket=") || "$it".contains("token=") } })
    }
}
