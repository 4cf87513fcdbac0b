/*
 * Runs in a background task over the preload URL list. Each URL is resolved to a local file path,
 * turned into a file URI and a request, and fetched through Fresco's pipeline unless the bitmap
 * cache already holds it. The callback gets true on the UI thread once all requests are issued,
 * not when they finish. An exception ends the loop and is swallowed, and then the callback is not
 * invoked.
 */
package com.bytedance.ug.sdk.niu.bullet.api.resource

import android.net.Uri
import bolts.Task
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import java.util.concurrent.Callable
import java.util.concurrent.Executor

internal class PreloadTask(
    private val preloadUrls: List<String>,
    private val callback: ((Boolean) -> Unit)?
) : Callable<Any> {

    override fun call(): Any = runCatching {
        BulletLogger.d(NiuImageHelper.TAG, "preload perf background task start ${System.currentTimeMillis()}")

        for (resource in preloadUrls) {
            val lowQuality = NiuImageHelper.requireLowQuality(resource)
            // URLs that cannot be resolved to a local path are skipped.
            val path = NiuImageResourceLoader.loadResourceSync(resource) ?: continue
            val fileUri = Uri.Builder()
                .scheme("file")
                .path(path)
                .build()
            val req = NiuImageResourceLoader.makeDefaultRequest(fileUri, lowQuality)
            val key = NiuImageResourceLoader.makeBitmapCacheKey(fileUri);
            // The reference returned by the lookup is closed at once; only its presence matters.
            if (NiuImageLruCache.get(key)?.also { it.close() } != null) {
                BulletLogger.d(NiuImageHelper.TAG, "image is cached, will not preload, src = $fileUri")
                continue
            }
            Fresco.getImagePipeline()
                .getDataSourceSupplier(req, null, ImageRequest.RequestLevel.FULL_FETCH).get()
                .subscribe(PreloadSubscriber(fileUri, lowQuality, NiuImageHelper), Executor { runnable -> runnable.run() })
        }

        Task.call(object : Callable<Unit> {
            override fun call() {
                callback?.invoke(true)
            }
        }, Task.UI_THREAD_EXECUTOR)

        BulletLogger.d(NiuImageHelper.TAG, "preload perf background task end ${System.currentTimeMillis()}")
    }
}
