// Stand-in for the engine set-up's template fetcher: reads a URL from the app's assets
// (asset:// or assets://), a file (file:// or an absolute path) or over HTTP(S).
package com.bytedance.sdk.bdlynx.base.util

import android.content.Context
import android.net.Uri
import com.bytedance.bdp.service.net.resource.model.TemplateFetcher
import java.io.File
import java.io.InputStream
import java.net.URL

object ResourceLoader {
    /** The bytes at [url], or null for a missing file or an unknown scheme; a failed read throws. */
    fun load(context: Context, url: String): TemplateFetcher? {
        val uri = Uri.parse(url)
        val stream: InputStream = when (uri.scheme) {
            "asset", "assets" -> context.assets.open("${uri.host.orEmpty()}${uri.path.orEmpty()}".trimStart('/'))
            "http", "https" -> URL(url).openStream()
            "file", null -> File(uri.path ?: url).takeIf { it.isFile }?.inputStream() ?: return null
            else -> return null
        }
        return TemplateFetcher(stream.use { it.readBytes() })
    }
}
