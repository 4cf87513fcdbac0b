// Stand-in for the web kit's export types.
package com.bytedance.ies.bullet.kit.web.export

import com.bytedance.ies.bullet.core.IPackageBundle
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory

open class BaseWebKitSettingsProvider {
    open fun createOfflineCacheWrapper(providerFactory: ContextProviderFactory): Any? = null
}

interface IWebGlobalSettingsBundle

/** A package's web kit providers (the web counterpart of ILynxRegistryPackageBundle). */
interface IWebRegistryPackageBundle : IPackageBundle {
    fun createWebSettingsProvider(providerFactory: ContextProviderFactory): BaseWebKitSettingsProvider
}
