// Stand-in for the container framework's kit API: what the container calls on a kit (accept a
// URI, make an instance) plus its logging helpers.
package com.bytedance.ies.bullet.core.kit

import android.util.Log
import com.bytedance.ies.bullet.core.IKitPackageRegistryBundle
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.core.model.pipeline.IProcessor

interface IKitApi<T : IKitInstanceApi, G> {
    val kitSDKVersion: String

    fun ensureKitInitialized()

    fun provideProcessor(): IProcessor<KitProcessUnit>

    fun provideInstanceApi(
        sessionInfo: SessionInfo,
        packageNames: List<String>,
        kitPackageRegistryBundle: IKitPackageRegistryBundle,
        providerFactory: ContextProviderFactory
    ): T

    fun onApiMounted(kitInstanceApi: T)

    /** Called once before first use with the global settings provider made from the registered global bundles. */
    fun onInitialized(globalSettingsProvider: G?, contextProviderFactory: ContextProviderFactory)

    fun convertToPackageProviderFactory(delegate: Any): IKitPackageProviderFactory<*, *>?

    fun convertToGlobalSettingsProvider(delegate: Any): IKitGlobalSettingsProviderFactory<G>?

    fun printLog(msg: String, level: LogLevel = LogLevel.I) {
        Log.println(if (level == LogLevel.E) Log.ERROR else Log.INFO, javaClass.simpleName, msg)
    }

    fun printReject(e: Throwable, msg: String = "") {
        Log.e(javaClass.simpleName, msg, e)
    }
}
