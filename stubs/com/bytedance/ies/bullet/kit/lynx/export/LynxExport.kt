// Stand-in for the engine kit's export types: bundles a host registers, the settings provider
// base and the error handed to client delegates.
package com.bytedance.ies.bullet.kit.lynx.export

import com.bytedance.ies.bullet.core.IPackageBundle
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.ILynxKitContainerApi
import com.bytedance.ies.bullet.kit.lynx.ILynxKitDelegatesProvider
import com.bytedance.ies.bullet.kit.lynx.ILynxKitGlobalSettingsProvider
import com.bytedance.ies.bullet.kit.lynx.ILynxKitSettingsProvider

/** Supplies the constants a page gets as its global props. */
open class BaseLynxKitSettingsProvider : ILynxKitSettingsProvider {
    open fun getConstants(instance: ILynxKitContainerApi, providerFactory: ContextProviderFactory): Map<String, Any?> = emptyMap()
}

class BulletLynxError(val msg: String?, val errorCode: Int) {
    var templateLoadFrom: String? = null
    var templateFilePath: String? = null

    override fun toString() = "BulletLynxError(code=$errorCode, msg=$msg, from=$templateLoadFrom)"
}

interface ILynxGlobalSettingsBundle {
    fun createLynxGlobalSettingsProvider(providerFactory: ContextProviderFactory): ILynxKitGlobalSettingsProvider
}

interface ILynxRegistryPackageBundle : IPackageBundle {
    fun createLynxSettingsProvider(providerFactory: ContextProviderFactory): ILynxKitSettingsProvider

    fun createLynxDelegatesProvider(providerFactory: ContextProviderFactory): ILynxKitDelegatesProvider
}
