// Stand-in for the bridge framework's registry: keeps method classes per bid and dispatches a call by name.
package com.bytedance.ies.xbridge

import com.bytedance.ies.xbridge.model.context.XContextProviderFactory

object XBridge {
    const val DEFAULT_BID = "DEFAULT"

    private val methods = mutableMapOf<String, MutableList<Class<out XBridgeMethod>>>()

    @Synchronized
    fun registerMethod(clazz: Class<out XBridgeMethod>, bid: String = DEFAULT_BID) {
        val list = methods.getOrPut(bid) { mutableListOf() }
        if (clazz !in list) list.add(clazz)
    }

    @Synchronized
    fun getMethodList(bid: String = DEFAULT_BID): List<Class<out XBridgeMethod>> = methods[bid]?.toList() ?: emptyList()

    /**
     * Calls the method registered under [bid] whose `name` is [name]: a new instance gets
     * [contextProviderFactory] and handles [params]; its result reaches [callback].
     * Returns false, without calling back, when no such method is registered.
     */
    fun call(
        name: String,
        params: Map<String, Any?>,
        callback: XBridgeMethod.Callback,
        bid: String = DEFAULT_BID,
        type: XBridgePlatformType = XBridgePlatformType.LYNX,
        contextProviderFactory: XContextProviderFactory? = null
    ): Boolean {
        val method = getMethodList(bid).asSequence()
            .map { it.getDeclaredConstructor().newInstance() }
            .firstOrNull { it.name == name } ?: return false
        method.contextProviderFactory = contextProviderFactory
        method.handle(DefaultXReadableMapImpl(params), callback, type)
        return true
    }
}
