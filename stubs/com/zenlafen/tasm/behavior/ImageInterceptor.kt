// Stand-in for the template engine's image interceptor; only its completion handler is used.
package com.zenlafen.tasm.behavior

interface ImageInterceptor {
    /** Receives the loaded image (a bitmap or drawable) or the failure. */
    fun interface CompletionHandler {
        fun imageLoadCompletion(result: Any?, error: Throwable?)
    }
}
