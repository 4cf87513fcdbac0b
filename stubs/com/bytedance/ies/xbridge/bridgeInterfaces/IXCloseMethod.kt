// Stand-in for the bridge framework's typed "close" method: turns the call into its param model and callback.
package com.bytedance.ies.xbridge.bridgeInterfaces

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.model.params.XCloseMethodParamModel
import com.bytedance.ies.xbridge.model.results.XCloseMethodResultModel

abstract class IXCloseMethod : XCoreBridgeMethod() {

    interface XCloseCallback {
        fun onSuccess(result: XCloseMethodResultModel)
        fun onFailure(code: Int, msg: String)
    }

    abstract fun handle(params: XCloseMethodParamModel, callback: XCloseCallback, type: XBridgePlatformType)

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        val model = XCloseMethodParamModel().apply {
            containerID = params.getString("containerID")
        }
        handle(model, object : XCloseCallback {
            override fun onSuccess(result: XCloseMethodResultModel) = this@IXCloseMethod.onSuccess(callback, LinkedHashMap())
            override fun onFailure(code: Int, msg: String) = this@IXCloseMethod.onFailure(callback, code, msg)
        }, type)
    }
}
