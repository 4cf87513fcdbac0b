// Stand-in for the bridge framework's link to the container framework: gives the container one
// bridge method per method registered under a bid.
package com.bytedance.ies.xbridge.platform.bullet.utils

import com.bytedance.ies.bullet.core.kit.bridge.IBridgeMethod
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.xbridge.XBridge
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.ies.xbridge.platform.lynx.LynxPlatformDataProcessor

object XBridgeBulletStarter {

    /**
     * Returns one container bridge method per method registered under [bid], each calling with
     * [contextProviderFactory] as its context.
     */
    fun registerXBridgeModuleBridge(
        contextProviderFactory: XContextProviderFactory,
        providerFactory: ContextProviderFactory,
        processors: List<LynxPlatformDataProcessor>,
        bid: String
    ): List<IBridgeMethod> {
        val type = processors.firstOrNull()?.platformType ?: XBridgePlatformType.LYNX
        return XBridge.getMethodList(bid).map {
            XBridgeBulletMethod(it.getDeclaredConstructor().newInstance().name, bid, type, contextProviderFactory)
        }
    }

    /** A registered method as the container sees it: calling it dispatches through [XBridge]. */
    class XBridgeBulletMethod(
        override val name: String,
        private val bid: String,
        private val type: XBridgePlatformType,
        private val contextProviderFactory: XContextProviderFactory
    ) : IBridgeMethod {
        override fun handle(params: Map<String, Any?>, callback: (Map<String, Any?>) -> Unit) {
            XBridge.call(name, params, { callback(it) }, bid, type, contextProviderFactory)
        }
    }
}
