package com.bytedance.ies.bullet.kit.lynx

import android.net.Uri
import com.bytedance.ies.bullet.core.distribution.ResourceMetaData
import com.bytedance.ies.bullet.core.kit.bridge.IBridgeRegistry
import com.zenlafen.tasm.provider.AbsTemplateProvider
import java.io.ByteArrayOutputStream

internal class BridgeHost {

    /**
     * Function object that returns the host's bridge registry wherever a (BridgeHost) ->
     * IBridgeRegistry is needed.
     */
    internal object BridgeRegistryGetter : (BridgeHost) -> IBridgeRegistry {
        override fun invoke(host: BridgeHost): IBridgeRegistry {
            return host.bridgeRegistry
        }
    }

    /**
     * No-op for callers that require a metadata callback.
     */
    internal object ResourceMetaIgnorer: (ResourceMetaData) -> Unit {
        override fun invoke(metaData: ResourceMetaData) {
            // ignore
        }
    }

    internal object ThrowableIgnorer: (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            // ignore
        }
    }

    /**
     * Buffers the whole stream in memory before handing it over; with a null callback both
     * outcomes are silent.
     */
    internal class ResourceStreamLoader(val source: String, val callback: AbsTemplateProvider.Callback?): (Uri, ResourceMetaData) -> Unit {

        override fun invoke(uri: Uri, resourceMetaData: ResourceMetaData) {
            try {
                // Missing stream meta throws here and is reported like any read error; both
                // streams are closed either way.
                resourceMetaData.asStreamMeta()!!.stream.use { inputStream ->
                    ByteArrayOutputStream().use { outputStream ->
                        inputStream.copyTo(outputStream)
                        // An exception from onSuccess is also caught below and reported through
                        // onFailed.
                        callback?.onSuccess(outputStream.toByteArray())
                    }
                }
            } catch (e: Throwable) {
                callback?.onFailed("stream write error, ${e.message}")
            }
        }
    }

    internal class TemplateLoadErrorHandler(val source: String, val callback: AbsTemplateProvider.Callback?): (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            callback?.onFailed("template load error, ${throwable.message}")
        }
    }

}
