package com.bytedance.ies.bullet.kit.lynx.cache

/**
 * Cache value holding a byte array; its size is the length of the array.
 */
internal class ByteArrayCacheEntry(private var bytes: ByteArray?) : SizedCacheValue {

    fun getBytes(): ByteArray? {
        return bytes
    }

    override fun size(): Int {
        return bytes?.size ?: 0
    }

    /**
     * After this, getBytes returns null and size returns 0.
     */
    override fun release() {
        bytes = null
    }


}
