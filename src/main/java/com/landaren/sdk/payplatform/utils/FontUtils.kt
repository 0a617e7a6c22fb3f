/*
 * Loads the font file named in LasionConfig.fontPath and applies it to view trees: createTypeface
 * returns null instead of throwing, applyFont walks a tree depth-first and sets the font on every
 * TextView, and changeButtonStyle italicises every Button.
 */
package com.landaren.sdk.payplatform.utils

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.landaren.sdk.payplatform.LasionConfig
import java.io.File

/**
 * The game's font (Lasion.setFontPath) for the cashier's views.
 */
object FontUtils {

    /**
     * The typeface of the configured font file, or null when no path is set, the file is not
     * there or it cannot be read as a font.
     */
    @Suppress("UNUSED_PARAMETER")
    fun createTypeface(context: Context): Typeface? {
        val path = LasionConfig.fontPath
        // The isFile check turns away a missing path or a directory before createFromFile is
        // tried.
        if (path.isNullOrEmpty() || !File(path).isFile) return null
        return try {
            Typeface.createFromFile(path)
        } catch (e: RuntimeException) {
            LasionLog.w("createTypeface failed $path ${e.message}")
            null
        }
    }

    /**
     * Sets the typeface on the view, or on every text view under it.
     */
    fun applyFont(view: View, typeface: Typeface) {
        // TextView is matched first; Button extends TextView, so buttons get the font too, while
        // other leaf views are left alone.
        when (view) {
            is TextView -> view.typeface = typeface
            is ViewGroup -> for (i in 0 until view.childCount) applyFont(view.getChildAt(i), typeface)
        }
    }

    /**
     * Makes the text of the view, or of every button under it, italic.
     */
    fun changeButtonStyle(view: View) {
        // The button's current typeface is kept as the base for the italic style.
        when (view) {
            is Button -> view.setTypeface(view.typeface, Typeface.ITALIC)
            is ViewGroup -> for (i in 0 until view.childCount) changeButtonStyle(view.getChildAt(i))
        }
    }
}
