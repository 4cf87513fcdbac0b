// Stand-in for the container framework's parameter bundles: values parsed from the query of the
// loaded URI.
package com.bytedance.ies.bullet.core.params

import android.net.Uri

open class ParamsBundle {
    private val params = mutableListOf<Param<*>>()

    /** A query parameter; value is its text converted by the given function, or null. */
    inner class Param<T>(val key: String, private val convert: (String) -> T) {
        var value: T? = null
            private set

        init {
            params += this
        }

        internal fun read(uri: Uri) {
            value = uri.getQueryParameter(key)?.let(convert)
        }
    }

    fun <T> parse(clazz: Class<T>, value: T) {
        if (value is Uri) params.forEach { it.read(value) }
    }
}

interface IParamParseResolve {
    fun getExtendParam(): Any?
}
