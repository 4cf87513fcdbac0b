/*
 * Downloads a remote file into an app-cache subdirectory through the socialbase Downloader and
 * reports the outcome through the caller's resolve or reject callback. The local file name comes
 * from the URL's MD5 hash plus its extension, so the same URL always maps to the same file. The
 * task saves into the same directory and name as targetFile, and the success listener checks and
 * wraps exactly that file. A successful wrap is a ResourceMetaData marked as coming from the CDN.
 * A failure is turned into a CdnRejectException.
 */
package com.bytedance.ug.sdk.niu.bullet.api.resource

import android.net.Uri
import com.bytedance.common.utility.DigestUtils
import com.bytedance.ies.bullet.core.distribution.CdnRejectException
import com.bytedance.ies.bullet.core.distribution.FileMetaInfo
import com.bytedance.ies.bullet.core.distribution.ResourceFrom
import com.bytedance.ies.bullet.core.distribution.ResourceMetaData
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import com.bytedance.ug.sdk.niu.bullet.api.utils.FileUtils
import com.ss.android.socialbase.downloader.constants.ListenerType
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener
import com.ss.android.socialbase.downloader.downloader.Downloader
import com.ss.android.socialbase.downloader.exception.BaseException
import com.ss.android.socialbase.downloader.model.DownloadInfo
import java.io.File
import java.io.IOException

object NiuDownloadHelper {

    private const val DOWNLOAD_DIR_NAME = "rn_source_offline"

    fun downloadUrl(
        url: String,
        isDebug: Boolean,
        resolve: (ResourceMetaData) -> Unit,
        reject: (Throwable) -> Unit
    ) {
        //判断下载目录在不在
        val downloadDir = File(NiuBulletEnv.getApplication()?.cacheDir, DOWNLOAD_DIR_NAME)
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }

        // Example: a URL ending in "/main.js" gives "<md5 of the URL>.js"; a URL with no dot in
        // its last segment gives the ".jsbundle" suffix.
        val fileName = "${DigestUtils.md5Hex(url)}${extractFileExtension(url)}"
        val targetFile = File(downloadDir, fileName)
        //创建文件夹
        try {

            // Only an IOException from this step rejects; the download is then not started.
            if(!FileUtils.isFileExists(downloadDir.path)){
                FileUtils.mkFile(downloadDir.path, false)
            }

        } catch (e: IOException) {
            reject(Throwable(e.message))
            return
        }
        // 进行下载
        val downloadListener = object : AbsDownloadListener() {
            override fun onSuccessed(entity: DownloadInfo?) {
                BulletLogger.d(
                    "downloader",
                    "[cdn] download cdn file success with info:$entity, " +
                            "expiredTime:${entity?.cacheExpiredTime}, lastModified:${entity?.lastModified}, " +
                            "isCache:${entity?.isSuccessByCache}"
                )
                if (entity == null) {
                    reject(Throwable("entity is null"))
                    return
                }
                //判断下载结果的文件路径
                if (entity.targetFilePath == null) {
                    reject(Throwable("file is null"))
                    return
                }
                // The check uses targetFile, the path built above, rather than
                // entity.targetFilePath. That field only has to be non-null.
                if (targetFile.exists()) {
                    resolve.run {
                        val uri = Uri.parse(url)
                        val metaData = ResourceMetaData(uri).apply {
                            metaInfo =
                                FileMetaInfo(targetFile, ResourceFrom.CDN).apply {
                                    // Carries the downloader's flag that says whether the result
                                    // was served from its cache.
                                    isCache = entity.isSuccessByCache
                                    from = ResourceFrom.CDN
                                }
                        }
                        invoke(metaData)
                    }
                    BulletLogger.d("use cdn success")
                } else {
                    reject(Throwable("${targetFile.path} not found"))
                }
            }


            override fun onFailed(entity: DownloadInfo?, e: BaseException?) {
                reject(
                    CdnRejectException(
                        entity?.httpStatusCode ?: 0, e?.errorCode ?: 0, "download failed, ${e?.message}"
                    )
                )
            }

        }

        // The name and savePath must match fileName and downloadDir, or the existence check on
        // targetFile will fail even after a successful download.
        val downloadTask = Downloader.with(NiuBulletEnv.getApplication())
            .url(url)
            .name(fileName)
            .savePath(downloadDir.path)
            .addListenerToSameTask(true)
            .deleteCacheIfCheckFailed(true)
            .retryCount(4)
            .expiredRedownload(true)

        BulletLogger.d("[cdn] start to download:$url")
        downloadTask.addDownloadListener(
            downloadListener.hashCode(),
            downloadListener,
            ListenerType.MAIN,
            false
        )
        downloadTask.download()
    }


    private fun extractFileExtension(url: String): String {
        return try {
            val name = Uri.parse(url).lastPathSegment!!
            // With no dot, lastIndexOf gives -1 and substring throws, so the catch returns
            // ".jsbundle". A null last path segment fails on !! and also lands in the catch.
            // Otherwise the result keeps the dot, as in ".js".
            val index = name.lastIndexOf(".")
            name.substring(index)
        } catch (e: Exception) {
            ".jsbundle"
        }
    }
}
