// Stand-in for the x-element set-up singleton that holds the configuration.
package com.bytedance.ies.xelement

class XElementInitializerLite private constructor() {
    private var config: XElementConfigLite? = null

    fun setConfig(config: XElementConfigLite) {
        this.config = config
    }

    companion object {
        private val instance = XElementInitializerLite()

        @JvmStatic
        fun getInstance(): XElementInitializerLite = instance
    }
}
