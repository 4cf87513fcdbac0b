// Stand-in for the bridge framework's typed "open" method: turns the call into its param model and callback.
package com.bytedance.ies.xbridge.bridgeInterfaces

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.model.params.XOpenMethodParamModel
import com.bytedance.ies.xbridge.model.results.XOpenMethodResultModel

abstract class IXOpenMethod : XCoreBridgeMethod() {

    interface XOpenCallback {
        fun onSuccess(result: XOpenMethodResultModel)
        fun onFailure(code: Int, msg: String)
    }

    abstract fun handle(params: XOpenMethodParamModel, callback: XOpenCallback, type: XBridgePlatformType)

    override fun handle(params: XReadableMap, callback: XBridgeMethod.Callback, type: XBridgePlatformType) {
        val model = XOpenMethodParamModel().apply {
            schema = params.getString("schema") ?: ""
            replace = params.getBoolean("replace")
        }
        handle(model, object : XOpenCallback {
            override fun onSuccess(result: XOpenMethodResultModel) = this@IXOpenMethod.onSuccess(callback, LinkedHashMap())
            override fun onFailure(code: Int, msg: String) = this@IXOpenMethod.onFailure(callback, code, msg)
        }, type)
    }
}
