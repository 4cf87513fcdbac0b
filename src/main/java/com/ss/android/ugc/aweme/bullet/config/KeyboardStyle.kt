/*
 * Holds a keyboard mode, "center" by default, and a distance, 0 by default.
 */
package com.ss.android.ugc.aweme.bullet.config

data class KeyboardStyle(
    val mode: String = "center",

    val distance: Int = 0
)
