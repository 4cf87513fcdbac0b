// Stand-in for the container framework's resource loader interface (implemented by the host);
// the async forms default to the sync ones.
package com.bytedance.ies.bullet.core.distribution

import android.net.Uri
import java.io.FileNotFoundException

interface IResourceLoader {
    fun checkResourceByChannel(channel: String): Boolean

    fun shouldCheckUpdateByMeta(uri: Uri, resolve: (ResourceMetaData) -> Unit, reject: (Throwable) -> Unit)

    fun shouldLoadResourceByMetaFile(uri: Uri, resolve: (ResourceMetaData) -> Unit, reject: (Throwable) -> Unit) {
        runCatching { shouldLoadResourceByMetaFileSync(uri) ?: throw FileNotFoundException("$uri") }.fold(resolve, reject)
    }

    fun shouldLoadResourceByMetaStream(
        uri: Uri,
        successCallback: (Uri?, ResourceMetaData) -> Unit,
        failedCallback: (Throwable) -> Unit
    ) {
        runCatching { shouldLoadResourceByMetaStreamSync(uri) ?: throw FileNotFoundException("$uri") }
            .fold({ successCallback(it.asStreamMeta()?.streamPathUri, it) }, failedCallback)
    }

    fun shouldLoadResourceByMetaFileSync(uri: Uri): ResourceMetaData?

    fun shouldLoadResourceByMetaStreamSync(uri: Uri): ResourceMetaData?
}

interface IResourceCallback {
    fun onResourceResult(uri: Uri, from: String, version: String = "")
}
