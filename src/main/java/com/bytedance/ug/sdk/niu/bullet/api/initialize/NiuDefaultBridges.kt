/*
 * Builds the bridge methods for a Bullet container on top of XBridge. The three built-in methods
 * and any classes offered by NiuBulletEnv.sdkDepend are first registered with XBridge under bid
 * "Niu". A global XContextProviderFactory is then filled with the container's Context and its
 * ContextProviderFactory, and XBridgeBulletStarter turns the registrations into IBridgeMethod
 * instances with a Lynx data processor.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import android.content.Context

import com.bytedance.ies.bullet.core.kit.bridge.IBridgeMethod
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.xbridge.XBridge
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.ies.xbridge.platform.bullet.utils.XBridgeBulletStarter
import com.bytedance.ies.xbridge.platform.lynx.LynxPlatformDataProcessor
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.bullet.api.bridge.NiuXCloseMethod
import com.bytedance.ug.sdk.niu.bullet.api.bridge.NiuXOpenMethod
import com.bytedance.ug.sdk.niu.bullet.api.bridge.NiuXPopupReadyMethod

object NiuDefaultBridges {

    fun createBridges(providerFactory: ContextProviderFactory): List<IBridgeMethod> {
        val bridgeList = mutableListOf<IBridgeMethod>()
        bridgeList.addAll(registerXBridgeModuleBridge(providerFactory))
        return bridgeList
    }

    /**
     * XBridge内置到SDK的Bridge有哪些
     */
    private fun getBuiltInXBridgeMethodList(): List<Class<out XBridgeMethod>> {
        return listOf(
            NiuXCloseMethod::class.java, NiuXOpenMethod::class.java, NiuXPopupReadyMethod::class.java
        )
    }

    /**
     * 将内置到SDK的Bridge桥接到XBridge的桥接体系
     */
    private fun registerXBridgeModuleBridge(providerFactory: ContextProviderFactory): List<IBridgeMethod> {
        getBuiltInXBridgeMethodList().forEach {
            XBridge.registerMethod(it, bid = "Niu")
        }

        // When sdkDepend or its class list is null, only the built-in methods are registered.
        NiuBulletEnv.sdkDepend?.getNiuBridgeMethodClasses()?.forEach {
            XBridge.registerMethod(it, bid = "Niu")
        }

        val globalProviderFactory = XContextProviderFactory()
        val context = providerFactory.provideInstance(Context::class.java)
        // Exposes the Context and the original factory through the global factory that is handed
        // to XBridgeBulletStarter.
        globalProviderFactory.registerHolder(Context::class.java, context)
        globalProviderFactory.registerHolder(
            ContextProviderFactory::class.java, providerFactory
        )
        // The bid here matches the one used in the registrations above.
        return XBridgeBulletStarter.registerXBridgeModuleBridge(
            globalProviderFactory,
            providerFactory,
            listOf(LynxPlatformDataProcessor()),
            bid = "Niu"
        )
    }
}
