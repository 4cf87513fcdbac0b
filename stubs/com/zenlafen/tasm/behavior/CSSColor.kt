// Stand-in for the template engine's CSS colour parser: hex, rgb()/rgba(), "transparent" and the
// basic colour names, to a packed ARGB int.
package com.zenlafen.tasm.behavior

import android.graphics.Color

object CSSColor {
    /** Returned for a value that is not a colour. */
    const val INVALID = 1

    @JvmStatic
    fun getColor(value: String?): Int {
        val s = value?.trim()?.lowercase() ?: return INVALID
        return runCatching {
            when {
                s == "transparent" -> Color.TRANSPARENT
                s.startsWith("#") -> parseHex(s.substring(1))
                s.startsWith("rgba(") && s.endsWith(")") -> parseRgb(s.substring(5, s.length - 1), true)
                s.startsWith("rgb(") && s.endsWith(")") -> parseRgb(s.substring(4, s.length - 1), false)
                else -> Color.parseColor(s)
            }
        }.getOrDefault(INVALID)
    }

    /** #rgb, #rgba, #rrggbb and #rrggbbaa (alpha last, as in CSS). */
    private fun parseHex(hex: String): Int {
        val full = if (hex.length == 3 || hex.length == 4) hex.map { "$it$it" }.joinToString("") else hex
        val v = full.toLong(16)
        return when (full.length) {
            6 -> (0xFF000000 or v).toInt()
            8 -> ((v and 0xFF) shl 24 or (v ushr 8)).toInt()
            else -> throw IllegalArgumentException(hex)
        }
    }

    private fun parseRgb(args: String, withAlpha: Boolean): Int {
        val parts = args.split(",").map { it.trim() }
        require(parts.size == if (withAlpha) 4 else 3)
        val rgb = parts.take(3).map { channel(it) }
        val alpha = if (withAlpha) (parts[3].toFloat().coerceIn(0f, 1f) * 255 + 0.5f).toInt() else 255
        return Color.argb(alpha, rgb[0], rgb[1], rgb[2])
    }

    private fun channel(s: String): Int =
        if (s.endsWith("%")) (s.dropLast(1).toFloat().coerceIn(0f, 100f) * 2.55f + 0.5f).toInt()
        else s.toFloat().toInt().coerceIn(0, 255)
}
