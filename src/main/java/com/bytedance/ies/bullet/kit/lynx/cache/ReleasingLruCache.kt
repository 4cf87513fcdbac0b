/*
 * An LruCache that counts each entry's own size() against the limit and releases a value once the
 * cache drops or replaces it.
 */
package com.bytedance.ies.bullet.kit.lynx.cache

import android.util.LruCache

internal class ReleasingLruCache<K, V : SizedCacheValue>(sizeLimits: Int) : LruCache<K, V>(sizeLimits) {
    override fun entryRemoved(evicted: Boolean, key: K, oldValue: V?, newValue: V?) {
        onEvicted(evicted, key, oldValue, newValue)
    }

    override fun sizeOf(key: K, value: V): Int {
        return entrySize(key, value)
    }

    protected fun entrySize(key: K, value: V?): Int {
        return value?.size() ?: 0
    }

    protected fun onEvicted(evicted: Boolean, key: K, oldValue: V?, newValue: V?) {
        super.entryRemoved(evicted, key, oldValue, newValue)
        // Runs on remove() and on replacement by put(), not only on eviction.
        oldValue?.release()
    }
}
