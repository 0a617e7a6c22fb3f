/*
 * Finds the SDK font in the app's private files directory and answers only when a regular file is
 * already there; a directory of that name counts as absent.
 */
package com.landaren.combo.font

import android.content.Context
import java.io.File

object ComboFontManager {
    private const val FONT_FILE = "combo_font/combo_font.ttf"

    /** The path of the SDK font file when it is there, else null. */
    @JvmStatic
    fun getFontEntirePathOnlyReady(context: Context): String? =
        File(context.filesDir, FONT_FILE).takeIf { it.isFile }?.absolutePath
}
