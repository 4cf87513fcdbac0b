/*
 * A single shared in-memory cache of script bytes, keyed by channel and bundle path and backed by
 * a size-bounded LRU that releases what it drops. init must run before putScript or getScript,
 * because the cache field is lateinit.
 */
package com.bytedance.ies.bullet.kit.lynx.cache

/**
 * Lynx Script 的内存缓存，初始化后可使用。
 */
@Suppress("WeakerAccess")
class ScriptCacheHolder private constructor() {

    private lateinit var memoryLruCache: ReleasingLruCache<ScriptCacheKey, ByteArrayCacheEntry>
    var initialized = false
        private set

    fun init(sizeLimits: Int) {
        memoryLruCache = ReleasingLruCache(sizeLimits)
        initialized = true
    }

    fun putScript(channel: String, bundlePath: String, bytes: ByteArray?) {
        val key = ScriptCacheKey(channel, bundlePath)
        // A null payload deletes any cached script for the key instead of storing an empty entry.
        if (bytes == null) {
            memoryLruCache.remove(key)
        } else {
            memoryLruCache.put(key, ByteArrayCacheEntry(bytes))
        }
    }

    fun getScript(channel: String, bundlePath: String): ByteArray? {
        return memoryLruCache[ScriptCacheKey(channel, bundlePath)]?.getBytes()
    }

    companion object {

        internal object ScriptCacheFactory : () -> ScriptCacheHolder {
            override fun invoke(): ScriptCacheHolder {
                return ScriptCacheHolder()
            }
        }

        /**
         * Built on first access by the lazy delegate.
         */
        val instance: ScriptCacheHolder by lazy(ScriptCacheFactory)
    }
}
