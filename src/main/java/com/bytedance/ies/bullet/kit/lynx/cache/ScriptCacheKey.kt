/*
 * Data-class equality makes keys with equal channel and bundle path match.
 */
package com.bytedance.ies.bullet.kit.lynx.cache

data class ScriptCacheKey(private val channel: String, private val bundlePath: String)
