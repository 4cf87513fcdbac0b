/*
 * Builds Fresco image requests and the bitmap cache keys that NiuImageLruCache uses. It also
 * resolves resource URLs to local file paths through a loader pipeline. Requests turn off Fresco's
 * own memory cache, so bitmaps are kept in the separate LRU. In low-quality mode, a postprocessor
 * redraws the decoded bitmap into an RGB_565 copy. Keys come from the pipeline's
 * postprocessed-bitmap key factory with a fixed caller-context string.
 */
package com.bytedance.ug.sdk.niu.bullet.api.resource

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import com.bytedance.ies.bullet.core.distribution.IResourceLoaderPipeline
import com.bytedance.ug.sdk.niu.bullet.api.initialize.NiuResourceLoaderPipeline
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuImageLruCache.MODULE
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import com.facebook.cache.common.CacheKey
import com.facebook.common.references.CloseableReference
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory
import com.facebook.imagepipeline.request.BasePostprocessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

object NiuImageResourceLoader {

    /**
     * Created on the first loadResourceSync call and then reused.
     */
    private val loaderPipeline: IResourceLoaderPipeline by lazy {
        NiuResourceLoaderPipeline()
    }

    const val KEY_QUALITY = "quality"

    const val VAL_QUALITY_LOW = "0"

    const val VAL_QUALITY_DEFAULT = "1"

    fun loadResourceSync(url: String): String? {
        val info = loaderPipeline.loadSync(url)
        // Null when the pipeline returns no info or the info has no file path.
        return info?.filePath
    }

    /**
     * Always uses the default, non-low-quality request, so the key depends only on the Uri.
     */
    fun makeBitmapCacheKey(uri: Uri) = makeBitmapCacheKey(makeDefaultRequest(uri))

    fun makeBitmapCacheKey(request: ImageRequest): CacheKey {
        val imagePipeline = Fresco.getImagePipeline()
        return imagePipeline
            .cacheKeyFactory
            .getPostprocessedBitmapCacheKey(request, "NiuImageResourceLoader")
    }

    fun makeDefaultRequest(uri: Uri, lowQuality: Boolean=false): ImageRequest
            = ImageRequestBuilder.newBuilderWithSource(uri).also { builder ->

        // 关闭fresco的内存缓存
        builder.disableMemoryCache()

        if (lowQuality) {
            BulletLogger.d(MODULE, "use low quality image RGB565")
            builder.setPostprocessor(object : BasePostprocessor() {
                // Returns one open reference to an RGB_565 bitmap of the same size. On any error
                // it returns the base postprocessor's result.
                override fun process(sourceBitmap: Bitmap, bitmapFactory: PlatformBitmapFactory): CloseableReference<Bitmap> {
                    var rgb565BmpRef: CloseableReference<Bitmap>? = null
                    var result: CloseableReference<Bitmap>? = null
                    try {
                        // 新建一个rgb565的bmp
                        rgb565BmpRef = bitmapFactory.createBitmapInternal(sourceBitmap.width, sourceBitmap.height, Bitmap.Config.RGB_565)
                        // Drawing at the origin on a canvas of the same size copies the whole
                        // image and drops its alpha channel.
                        Canvas(rgb565BmpRef.get()).drawBitmap(sourceBitmap, 0f, 0f, null)
                        // The clone keeps the bitmap alive after finally closes rgb565BmpRef,
                        // leaving exactly one open reference, which is returned.
                        result = CloseableReference.cloneOrNull(rgb565BmpRef)
                    } catch (t: Throwable) {
                        BulletLogger.e(MODULE, "error occur when convert ARGB8888 to RGB565", t)
                        // The finally block still runs and closes any bitmap already created.
                        return super.process(sourceBitmap, bitmapFactory)
                    } finally {
                        CloseableReference.closeSafely(rgb565BmpRef)
                    }
                    // Null only when the clone fails, and then it falls back to the base
                    // processing.
                    return result ?: super.process(sourceBitmap, bitmapFactory)
                }
            })
        }
    }.build()

}
