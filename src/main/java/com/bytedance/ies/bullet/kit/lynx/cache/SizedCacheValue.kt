package com.bytedance.ies.bullet.kit.lynx.cache

import com.bytedance.ies.bullet.core.model.IReleasable

/**
 * Interface for cache values with definable size.
 * This interface is used by [ReleasingLruCache] to handle cache entry size.
 */
internal interface SizedCacheValue : IReleasable {
    /**
     * Weight used by the cache; must not change while the entry is cached, or the size total
     * drifts.
     */
    fun size(): Int
}
