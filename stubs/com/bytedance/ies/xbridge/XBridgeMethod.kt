// Stand-in for the bridge framework's method contract: a named method that handles a call.
package com.bytedance.ies.xbridge

import com.bytedance.ies.xbridge.model.context.XContextProviderFactory

interface XBridgeMethod {
    val name: String
    val access: Access

    /** Set by the dispatcher before [handle] runs. */
    var contextProviderFactory: XContextProviderFactory?

    fun handle(params: XReadableMap, callback: Callback, type: XBridgePlatformType)

    enum class Access { PUBLIC, PROTECT, PRIVATE }

    /** Receives the result map: `code` (1 on success), `msg`, and `data` on success. */
    fun interface Callback {
        fun invoke(data: Map<String, Any?>)
    }
}
