// Stand-in for the x-element resource loader contract that hosts implement.
package com.bytedance.ies.xelement.api

interface IXResourceLoader<T> {
    fun loadResource(resUrl: String, resolve: (T) -> Unit, reject: (reason: Throwable, isFallback: Boolean) -> Unit)
}
