/*
 * Starts image preloading for a page. It reads page_id from a schema URI, looks up that page's URL
 * list in settings, and hands the list to a background PreloadTask. The callback gets false right
 * away if Fresco is not initialized, the schema cannot be parsed, or no config is found. Otherwise
 * PreloadTask reports the result later.
 */
package com.bytedance.ug.sdk.niu.bullet.api.resource

import android.net.Uri
import bolts.Task
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import com.facebook.drawee.backends.pipeline.Fresco

object NiuImageHelper {
    const val TAG = "preload"

    fun tryPreload(schema: String, callback: ((Boolean) -> Unit)? = null) {
        if (!Fresco.hasBeenInitialized()) {
            BulletLogger.e(TAG, "fresco not initialized when preloading $schema")
            callback?.invoke(false)
            return
        }

        val preloadUrls = mutableListOf<String>()
        // A parse failure is swallowed. A missing page_id or missing config leaves the list empty.
        runCatching { Uri.parse(schema) }.getOrNull()?.let { uri ->
            uri.getQueryParameter("page_id")?.let { pageId ->
                NiuBulletSettingsParser.getPreloadConfig(pageId)?.let { configList ->
                    for (item in configList) {
                        preloadUrls.add(item)
                    }
                }
            }
        }

        if (preloadUrls.isEmpty()) {
            BulletLogger.e(TAG, "config not found when preloading $schema")
            callback?.invoke(false)
            return
        }

        Task.callInBackground(PreloadTask(preloadUrls, callback))
    }

    /**
     * True only when the quality parameter is exactly "0": "?quality=0" gives true, while
     * "?quality=00" or a parse error gives false.
     */
    internal fun requireLowQuality(uri: String): Boolean = runCatching {
        Uri.parse(uri).getQueryParameter("quality") == "0"
    }
        .getOrDefault(false)
}
