/*
 * One object with no fields answers both the engine-kit and web-kit registry calls. The bridges
 * and the web settings receive the container's factory, while the two engine-kit providers ignore
 * it.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.ILynxKitDelegatesProvider
import com.bytedance.ies.bullet.kit.lynx.ILynxKitSettingsProvider
import com.bytedance.ies.bullet.kit.lynx.export.ILynxRegistryPackageBundle
import com.bytedance.ies.bullet.kit.web.export.IWebRegistryPackageBundle

/**
 * The niu package for every container: its constants, its delegates, its web settings, and the niu bridges, which
 * are made for each new container with that container's provider factory.
 */
class NiuPackageBundle : ILynxRegistryPackageBundle, IWebRegistryPackageBundle {

    /**
     * Ignores providerFactory and returns a new provider on each call.
     */
    override fun createLynxSettingsProvider(providerFactory: ContextProviderFactory): ILynxKitSettingsProvider {
        return NiuLynxKitSettingsProvider()
    }

    /**
     * Also ignores providerFactory; each call returns a new delegates provider.
     */
    override fun createLynxDelegatesProvider(providerFactory: ContextProviderFactory): ILynxKitDelegatesProvider {
        return NiuLynxKitDelegatesProvider()
    }

    override fun createBridges(providerFactory: ContextProviderFactory) = NiuDefaultBridges.createBridges(providerFactory)

    /**
     * Builds a new web settings provider that is handed the container's factory.
     */
    override fun createWebSettingsProvider(providerFactory: ContextProviderFactory) = NiuWebKitSettingsProvider(providerFactory)
}
