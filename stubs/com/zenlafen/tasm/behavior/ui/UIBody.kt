// Stand-in for the template engine's page body: the root size and root font size that relative
// units resolve against.
package com.zenlafen.tasm.behavior.ui

class UIBody(var width: Int, var height: Int) {
    var fontSize: Float = DEFAULT_FONT_SIZE

    companion object {
        const val DEFAULT_FONT_SIZE = 14f
    }
}
