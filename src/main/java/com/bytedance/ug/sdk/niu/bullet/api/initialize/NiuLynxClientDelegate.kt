/*
 * Serves Lynx image loads only from the preloaded image cache. A hit goes straight to the handler.
 * A miss or failed lookup is logged and reported as a custom event through the hosting Lynx view,
 * if the container has one. The handler then gets a null image and a null error.
 */
package com.bytedance.ug.sdk.niu.bullet.api.initialize

import android.content.Context
import android.net.Uri

import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.kit.lynx.ILynxClientDelegate
import com.bytedance.ies.bullet.kit.lynx.ILynxKitContainerApi
import com.bytedance.sdk.bdlynx.view.BDLynxView
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuImageLruCache
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger

import javax.xml.transform.Transformer

import org.json.JSONObject

class NiuLynxClientDelegate(providerFactory: ContextProviderFactory) :
    ILynxClientDelegate.Base() {
    override fun loadImage(
        instance: ILynxKitContainerApi,
        context: Context,
        cacheKey: String?,
        src: String?,
        width: Float,
        height: Float,
        transformer: Transformer?,
        handler: (Any?, Throwable?) -> Unit
    ) {
        BulletLogger.d("preload", "load image start ${System.currentTimeMillis()}")
        // Holds any exception thrown while parsing src or reading the cache. It stays null on a
        // plain miss or a null src.
        var error: Throwable? = null
        if (src != null) {
            try {
                val cacheResult = NiuImageLruCache.get(Uri.parse(src))
                if (cacheResult != null) {
                    BulletLogger.d("preload", "cache hit, src = $src")
                    handler(cacheResult, null)
                    BulletLogger.d("preload", "load image end ${System.currentTimeMillis()}")
                    return
                }
            } catch (e: Throwable) {
                error = e
            }
        }
        // A null src or a clean miss gets a synthetic "cache missed" exception, so the log and the
        // report always carry a message.
        if (error == null) {
            error = IllegalStateException("cache missed")
        }
        BulletLogger.e(
            "preload",
            "cache missed, src = $src, error = ${error?.message}"
        )
        // Report the cache miss through the Lynx view, if the container hosts one
        ((instance.firstViewComponent?.view as? BDLynxView)?.lynxView)?.let {
            NiuCustomReporter.reportCustomEvent(
                view = it,
                eventName = "preload_image_cached_missed",
                metric = JSONObject().apply {
                    // runCatching stops a JSONObject.put failure from aborting the report; fields
                    // added before the failure remain.
                    runCatching {
                        // src.toString() turns a null src into the text "null".
                        put("preloadUrl", src.toString())
                        error?.message?.let { errorMessage ->
                            put("errorMsg", errorMessage)
                        }
                    }
                },
                category = JSONObject().apply {
                    runCatching {
                        put("maxCacheSize", NiuImageLruCache.maxCacheSize)
                        put("curCacheSize", NiuImageLruCache.cacheSize)
                    }
                }
            )
        }
        // The error captured above is not passed on; every miss, including a thrown lookup,
        // answers with null for both arguments.
        handler(null, null)
        BulletLogger.d("preload", "load image end ${System.currentTimeMillis()}")
    }
}
