/*
 * Supplies web kit settings for the container by extending the base provider, and always returns
 * null when asked to create an offline cache wrapper.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.web.export.BaseWebKitSettingsProvider

class NiuWebKitSettingsProvider(
    val providerFactory: ContextProviderFactory
) : BaseWebKitSettingsProvider() {
    override fun createOfflineCacheWrapper(providerFactory: ContextProviderFactory) = null
}
