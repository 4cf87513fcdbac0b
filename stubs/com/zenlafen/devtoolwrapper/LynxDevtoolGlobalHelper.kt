// Stand-in for the template engine's devtool helper: keeps the card listeners.
package com.zenlafen.devtoolwrapper

import java.util.concurrent.CopyOnWriteArrayList

class LynxDevtoolGlobalHelper private constructor() {
    private val listeners = CopyOnWriteArrayList<LynxDevtoolCardListener>()

    fun registerCardListener(listener: LynxDevtoolCardListener) {
        if (listener !in listeners) listeners += listener
    }

    companion object {
        private val INSTANCE = LynxDevtoolGlobalHelper()

        @JvmStatic
        fun getInstance(): LynxDevtoolGlobalHelper = INSTANCE
    }
}
