/*
 * Declares what a package or global bundle supplies to the engine kit: per-page delegates,
 * kit-wide settings, a marker for per-page settings and one for default client delegates, plus two
 * value classes. Methods with a default body return null, so an implementation only has to write
 * the rest. LynxGlobalSettings defaults its script cache to 5 * 1024 * 1024 = 5,242,880 bytes.
 */
package com.bytedance.ies.bullet.kit.lynx

import com.bytedance.ies.bullet.core.kit.IKitDelegatesProvider
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.platform.ILynxBehaviorBundle
import com.bytedance.ies.bullet.kit.lynx.platform.ILynxNavigationProcessor
import com.bytedance.sdk.bdlynx.base.LynxClassWarmer
import com.bytedance.sdk.bdlynx.view.BDLynxView

/**
 * A package's delegates for each page: client delegate, behaviours, navigation and (from
 * IKitDelegatesProvider) instance lifecycle.
 */
interface ILynxKitDelegatesProvider : IKitDelegatesProvider {
    /**
     * Takes the page's factory, so the delegate it returns can look up that page's services.
     */
    fun createClientDelegate(providerFactory: ContextProviderFactory): ILynxClientDelegate?

    fun createLynxBehaviorBundle(providerFactory: ContextProviderFactory): ILynxBehaviorBundle?

    fun createLynxNavigationProcessor(providerFactory: ContextProviderFactory): ILynxNavigationProcessor? = null
}

/**
 * The kit-wide settings from a registered global bundle; only the initializer is required.
 */
interface ILynxKitGlobalSettingsProvider {
    fun createLynxInitializer(providerFactory: ContextProviderFactory): ILynxInitializer?

    fun createLynxBehaviorBundle(providerFactory: ContextProviderFactory): ILynxBehaviorBundle? = null

    /**
     * The only method here without a provider factory argument.
     */
    fun createLynxClassWarmers(): List<LynxClassWarmer>? = null

    fun createLynxGlobalSettings(providerFactory: ContextProviderFactory): LynxGlobalSettings? = null
}

/** A package's per-page settings (see BaseLynxKitSettingsProvider for the constants). */
interface ILynxKitSettingsProvider

/** A client delegate registered as the default service of a page. */
interface ILynxKitDefaultClientDelegate : ILynxClientDelegate

/** Kit-wide settings; the script cache is sized from maxScriptCacheSizeInBytes. */
class LynxGlobalSettings(val maxScriptCacheSizeInBytes: Int = 5 * 1024 * 1024)

/** A loaded template and the container view to render it in. */
class LynxLoadResult(val view: BDLynxView, val template: ByteArray?)
