// Stand-in for the template engine's read-only map of page values.
package com.zenlafen.react.bridge

import androidx.collection.ArrayMap

open class ReadableMap(private val values: Map<String, Any>) {
    /** A fresh copy of the entries. */
    fun toArrayMap(): ArrayMap<String, Any> = ArrayMap<String, Any>(values.size).also { it.putAll(values) }
}
