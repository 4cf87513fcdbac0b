// Stand-in for the bridge framework's base method: context holder and result helpers.
package com.bytedance.ies.xbridge.bridgeInterfaces

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory

abstract class XCoreBridgeMethod : XBridgeMethod {
    abstract override val name: String

    override val access: XBridgeMethod.Access
        get() = XBridgeMethod.Access.PRIVATE

    override var contextProviderFactory: XContextProviderFactory? = null

    abstract override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType)

    fun onSuccess(callback: XBridgeMethod.Callback, data: Map<String, Any?>, msg: String = "") {
        callback.invoke(mapOf("code" to 1, "msg" to msg, "data" to data))
    }

    fun onFailure(callback: XBridgeMethod.Callback, code: Int, msg: String = "") {
        callback.invoke(mapOf("code" to code, "msg" to msg))
    }
}
