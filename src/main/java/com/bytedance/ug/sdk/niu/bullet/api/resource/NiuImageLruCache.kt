/*
 * Keeps bitmaps in an in-memory LRU keyed by Fresco cache keys, with its budget counted in bytes.
 * put stores a Fresco-managed bitmap built from the caller's one. get hands back a clone, so the
 * cache's own reference stays open until eviction, replacement or trimAll closes it. The Uri
 * overloads take their keys from NiuImageResourceLoader.makeBitmapCacheKey, so put and get agree
 * for the same Uri. The budget is fixed once, when the object is first used, from the
 * application's memory class.
 */
package com.bytedance.ug.sdk.niu.bullet.api.resource

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.LruCache
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import com.facebook.cache.common.CacheKey
import com.facebook.common.references.CloseableReference
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imageutils.BitmapUtil

object NiuImageLruCache {

    const val MODULE = "memory"

    private val mMaxCacheSize: Int = generateMaxCacheSize()

    /**
     * The capacity passed here is a byte budget, because sizeOf below reports each entry's bitmap
     * size in bytes.
     */
    private val mLruCache = object : LruCache<CacheKey, CloseableReference<Bitmap>>(mMaxCacheSize) {
        override fun entryRemoved(evicted: Boolean,
                                  key: CacheKey?,
                                  oldValue: CloseableReference<Bitmap>?,
                                  newValue: CloseableReference<Bitmap>?) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            // Runs on eviction, on put with an existing key and on evictAll, releasing the
            // reference the cache owned. Clones already handed out by get stay valid.
            oldValue?.close()
            BulletLogger.d(MODULE, "NiuImageLruCache entry removed, key = $key, currentSize = ${size()}, maxCacheSize = ${maxSize()}")
        }

        override fun sizeOf(key: CacheKey?, value: CloseableReference<Bitmap>): Int {
            return value.get().sizeInBytes
        }
    }

    val maxCacheSize: Int
        get() = mLruCache.maxSize()

    val cacheSize: Int
        get() = mLruCache.size()

    fun put(uri: Uri, bitmap: Bitmap) {
        put(NiuImageResourceLoader.makeBitmapCacheKey(uri), bitmap)
    }

    fun put(cacheKey: CacheKey, bitmap: Bitmap) {
        // The cache owns the returned reference, and the caller keeps its own bitmap.
        val rsBitmap = Fresco.getImagePipelineFactory()
            .platformBitmapFactory
            .createBitmap(bitmap)
        mLruCache.put(cacheKey, rsBitmap)
        BulletLogger.d("NiuImageLruCache cache put, key = $cacheKey, currentSize = ${mLruCache.size()}, maxCacheSize = ${mLruCache.maxSize()}")
    }

    fun get(uri: Uri): CloseableReference<Bitmap>? {
        return get(NiuImageResourceLoader.makeBitmapCacheKey(uri))
    }

    /**
     * Returns a clone of the cached reference, which the caller closes; the cache keeps its own.
     */
    fun get(cacheKey: CacheKey): CloseableReference<Bitmap>? {
        return CloseableReference.cloneOrNull(mLruCache.get(cacheKey))
    }

    private val Bitmap.sizeInBytes: Int
        get() = BitmapUtil.getSizeInBytes(this)

    private fun generateMaxCacheSize(): Int {
        val app = NiuBulletEnv.getApplication()
        val activityManager = app?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // memoryClass is in megabytes. For example, 256 gives 268435456 bytes, which takes the
        // last branch: /4 gives 64 MB, then the halving below gives 32 MB. A class of 48 gives 6
        // MB, halved to 3 MB.
        var maxCacheSize: Int = (activityManager.memoryClass * 1024 * 1024).coerceAtMost(Int.MAX_VALUE)
        maxCacheSize = when {
            maxCacheSize < 32 * 1024 * 1024 -> 4 * 1024 * 1024
            maxCacheSize < 64 * 1024 * 1024 -> 6 * 1024 * 1024
            else -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    8 * 1024 * 1024
                } else {
                    maxCacheSize / 4
                }
            }
        }
        // Halving applies to every branch, so the smallest budget is 2 MB.
        maxCacheSize /= 2
        BulletLogger.d(MODULE, "NiuImageLruCache init, maxCacheSize = $maxCacheSize")
        return maxCacheSize
    }

    fun trimAll() {
        BulletLogger.e(MODULE, "evice all lru caches")
        // Each removal goes through entryRemoved, so every cached reference is closed.
        mLruCache.evictAll()
    }

}
