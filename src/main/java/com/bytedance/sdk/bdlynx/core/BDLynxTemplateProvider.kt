/*
 * Loads a template from a URL on a background thread through ResourceLoader, reads it fully into a
 * byte array, and delivers success or failure to the callback on the main thread.
 * BDLynxDepend.context is read on every load.
 */
package com.bytedance.sdk.bdlynx.core

import com.bytedance.bdp.service.net.resource.model.TemplateFetcher
import com.bytedance.sdk.bdlynx.base.util.ResourceLoader
import com.bytedance.sdk.bdlynx.base.util.ThreadDispatcher
import com.zenlafen.tasm.provider.AbsTemplateProvider
import java.io.IOException

class BDLynxTemplateProvider : AbsTemplateProvider() {
    override fun loadTemplate(url: String, callback: Callback?) {
        ThreadDispatcher.runBackground {
            val context = BDLynxDepend.context
            // When the context is null, onFailed is called directly on the background thread,
            // unlike every other outcome.
            if (context != null) {
                var stream: TemplateFetcher? = null
                var err: Throwable? = null
                // Any Throwable from the load is kept so that its message reaches onFailed. A null
                // fetcher with no error gives "Request fail".
                try {
                    stream = ResourceLoader.load(context, url)
                } catch (tr: Throwable) {
                    err = tr
                }
                if (stream == null) {
                    ThreadDispatcher.runMain {
                        callback?.onFailed(err?.message ?: "Request fail")
                    }
                } else {
                    // The whole template is read into memory. A null input stream or a failed read
                    // is reported as a failure, not as empty data.
                    val data = try {
                        stream.inputStream()?.use { it.readBytes() }
                    } catch (e: IOException) {
                        err = e
                        null
                    }
                    if (data != null) {
                        ThreadDispatcher.runMain {
                            callback?.onSuccess(data)
                        }
                    } else {
                        ThreadDispatcher.runMain {
                            callback?.onFailed(err?.message ?: "byteArray is null")
                        }
                    }
                }
            } else {
                callback?.onFailed("Context null")
            }
        }
    }
}
