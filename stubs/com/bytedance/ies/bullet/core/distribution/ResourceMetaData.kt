// Stand-in for the container framework's resource metadata: a URI and what was found for it
// (a file or an open stream).
package com.bytedance.ies.bullet.core.distribution

import android.net.Uri
import java.io.File
import java.io.InputStream
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory

class ResourceMetaData(val uri: Uri) {
    var metaInfo: MetaInfo? = null

    fun asFileMeta(): FileMetaInfo? = metaInfo as? FileMetaInfo

    fun asStreamMeta(): StreamMetaInfo? = metaInfo as? StreamMetaInfo
}

abstract class MetaInfo

class FileMetaInfo(val file: File, var from: ResourceFrom? = null) : MetaInfo() {
    var isCache: Boolean = false
    var channelVersion: Long = 0L
}

class StreamMetaInfo(val stream: InputStream, val from: ResourceFrom?, val streamPathUri: Uri?) : MetaInfo()

enum class ResourceFrom { GECKO, BUILTIN, CDN }

enum class ResourceType { DISK, ASSET }

class ResourcePipelineInfo(val srcUri: Uri, val factory: ContextProviderFactory?) {
    var filePath: String? = null
    var type: ResourceType? = null
    var from: ResourceFrom? = null
}

class CdnRejectException(val httpStatus: Int, val errorCode: Int, msg: String) : Exception(msg)

/** local_file://absolute/<path> */
fun makeAbsoluteUri(path: String): Uri = Uri.Builder().scheme("local_file").authority("absolute").path("/$path").build()

/** local_file://relative/<path> */
fun makeRelativeUri(path: String): Uri = Uri.Builder().scheme("local_file").authority("relative").path(path).build()
