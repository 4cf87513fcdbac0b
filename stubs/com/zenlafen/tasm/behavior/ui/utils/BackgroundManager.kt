// Stand-in for the template engine's background manager: makes the UI's background drawable when a
// background colour is set and puts it on the UI's view.
package com.zenlafen.tasm.behavior.ui.utils

import com.zenlafen.tasm.behavior.ui.LynxUI

class BackgroundManager(private val ui: LynxUI<*>) {
    private var drawable: BackgroundDrawable? = null

    /** Null until a background colour has been set. */
    fun getDrawable(): BackgroundDrawable? = drawable

    fun setBackgroundColor(color: Int) {
        val bd = drawable ?: BackgroundDrawable().also {
            drawable = it
            ui.view.background = it
        }
        bd.color = color
    }
}
