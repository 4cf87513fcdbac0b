// Stand-in for the template engine's script data buffer; only its debug switch is used.
package com.zenlafen.tasm.common

object LepusBuffer {
    @Volatile
    private var debug = false

    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun isDebug(): Boolean = debug
}
