/*
 * Loads the bundled JSON settings file on first use, then serves typed reads and builds urls from
 * it. The parsed map lives for the whole process and is mutable, so setBaseUrl changes every url
 * built afterwards.
 */
package com.landaren.combo.config

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torvinor.openapi.ComboApplication

/** The SDK settings, read once from the asset [ASSET]. */
object ConfigCenter {
    private const val ASSET = "combo_config.json"

    /**
     * lazy defers reading the asset until the first prodConfig call, so ComboApplication must have
     * a context by then. A missing asset makes that first call throw.
     */
    private val prod: ProdConfig by lazy {
        val text = ComboApplication.getContext().assets.open(ASSET).bufferedReader().use { it.readText() }
        ProdConfig(Gson().fromJson(text, object : TypeToken<MutableMap<String, Any?>>() {}.type))
    }

    @JvmStatic
    fun prodConfig(): ProdConfig = prod

    class ProdConfig(private val values: MutableMap<String, Any?>) {
        val config: Map<String, Any?> get() = values

        /** Points every url id at another server (tests use their MockWebServer). */
        fun setBaseUrl(url: String) {
            values["base_url"] = url
        }

        /**
         * Gson parses numbers in an untyped map as Double, hence the Number cast: 3.0 becomes 3,
         * and a missing or non-numeric value gives 0.
         */
        fun intValue(key: String): Int = (values[key] as? Number)?.toInt() ?: 0

        /** The full url of a url id: base url + the id's path. */
        fun url(id: String): String {
            val path = (values["url_paths"] as? Map<*, *>)?.get(id)?.toString() ?: ""
            // Exactly one slash joins the two parts, so base "b/" and path "/p" give "b/p". An
            // unknown id has an empty path, so the url is the base plus "/".
            return values["base_url"].toString().trimEnd('/') + "/" + path.trimStart('/')
        }
    }
}
