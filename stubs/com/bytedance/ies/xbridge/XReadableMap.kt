// Stand-in for the bridge framework's read-only call parameters.
package com.bytedance.ies.xbridge

interface XReadableMap {
    fun getString(key: String): String?
    fun getBoolean(key: String): Boolean
}

/** Call parameters backed by a plain map. */
class DefaultXReadableMapImpl(private val map: Map<String, Any?>) : XReadableMap {
    override fun getString(key: String): String? = map[key]?.toString()
    override fun getBoolean(key: String): Boolean = map[key] as? Boolean ?: false
}
