/*
 * Checks ScriptCacheHolder lookups keyed by channel and path, and the size-bounded
 * ReleasingLruCache with ByteArrayCacheEntry values, whose budget counts entry bytes.
 */
package com.bytedance.ies.bullet.kit.lynx.cache

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScriptCacheHolderTest {
    /**
     * init(10) on the shared singleton caps it at 10 bytes for these cases.
     */
    private val cache = ScriptCacheHolder.instance.apply { init(10) }

    @Test
    fun putThenGetByChannelAndPath() {
        cache.putScript("demo", "main.js", byteArrayOf(1, 2))
        assertArrayEquals(byteArrayOf(1, 2), cache.getScript("demo", "main.js"))
        assertNull(cache.getScript("other", "main.js"))
    }

    @Test
    fun pastTheBudgetTheLeastRecentAreDroppedAndReleased() {
        val entries = ReleasingLruCache<ScriptCacheKey, ByteArrayCacheEntry>(10)
        val a = ByteArrayCacheEntry(ByteArray(4))
        entries.put(ScriptCacheKey("c", "a"), a)
        entries.put(ScriptCacheKey("c", "b"), ByteArrayCacheEntry(ByteArray(4)))
        // Reading a makes b the least recent entry; adding d brings the total to 12, over 10, so b
        // is evicted.
        entries.get(ScriptCacheKey("c", "a"))
        entries.put(ScriptCacheKey("c", "d"), ByteArrayCacheEntry(ByteArray(4)))
        assertNull(entries.get(ScriptCacheKey("c", "b")))
        assertEquals(4, entries.get(ScriptCacheKey("c", "a"))?.size())

        // An 11-byte entry exceeds the whole budget and is not kept; by then a has been released
        // and reports size 0.
        entries.put(ScriptCacheKey("c", "big"), ByteArrayCacheEntry(ByteArray(11)))
        assertNull(entries.get(ScriptCacheKey("c", "big")))
        assertEquals(0, a.size())

        cache.putScript("c", "x", ByteArray(6))
        // Putting null for an existing key leaves no script behind.
        cache.putScript("c", "x", null)
        assertNull(cache.getScript("c", "x"))
    }
}
