// Stand-in for the template engine's view client: the page-load callbacks a view reports to.
package com.zenlafen.tasm

import android.content.Context
import com.zenlafen.tasm.behavior.ImageInterceptor
import javax.xml.transform.Transformer

open class LynxViewClient {
    open fun onPageStart(url: String?) {}

    open fun onLoadSuccess() {}

    open fun onFirstScreen() {}

    open fun onPageUpdate() {}

    open fun onLoadFailed(errorMsg: String?) {}

    open fun onReceivedError(error: LynxError?) {}

    open fun onFirstLoadPerfReady(metric: LynxPerfMetric) {}

    open fun onUpdatePerfReady(metric: LynxPerfMetric) {}

    open fun onRuntimeReady() {}

    /** The URL to load instead of [url], or null to load it as is. */
    open fun shouldRedirectImageUrl(url: String?): String? = null

    /** The engine has no image loader of its own, so an image nobody else loads fails. */
    open fun loadImage(
        context: Context,
        cacheKey: String?,
        src: String?,
        width: Float,
        height: Float,
        transformer: Transformer?,
        handler: ImageInterceptor.CompletionHandler
    ) {
        handler.imageLoadCompletion(null, IllegalStateException("no image loader for $src"))
    }
}
