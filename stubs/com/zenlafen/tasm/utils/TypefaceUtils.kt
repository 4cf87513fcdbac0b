// Stand-in for the template engine's typeface helper: makes a typeface from font file bytes.
package com.zenlafen.tasm.utils

import android.graphics.Typeface
import com.zenlafen.tasm.behavior.LynxContext
import java.io.File

object TypefaceUtils {
    /** Null when the bytes are not a font. */
    @JvmStatic
    fun createFromBytes(context: LynxContext?, bytes: ByteArray): Typeface? {
        val file = File.createTempFile("font", ".ttf", context?.cacheDir)
        return try {
            file.writeBytes(bytes)
            runCatching { Typeface.createFromFile(file) }.getOrNull()
        } finally {
            file.delete()
        }
    }
}
