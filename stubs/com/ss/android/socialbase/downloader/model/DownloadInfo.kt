// Stand-in for the downloader's record of one download.
package com.ss.android.socialbase.downloader.model

class DownloadInfo(
    val id: Int,
    val url: String?,
    val savePath: String?,
    val name: String?
) {
    /** The downloaded file, once it is in place. */
    var targetFilePath: String? = null

    /** HTTP status of the last response, 0 before one arrived. */
    var httpStatusCode: Int = 0

    /** The response's Last-Modified time in ms (0 when absent). */
    var lastModified: Long = 0L

    /** The response's Expires time in ms (0 when absent). */
    var cacheExpiredTime: Long = 0L

    /** True when the file came from an earlier download instead of the network. */
    var isSuccessByCache: Boolean = false

    override fun toString(): String = "DownloadInfo(id=$id, url=$url, target=$targetFilePath, status=$httpStatusCode)"
}
