package com.bytedance.ug.sdk.niu.bullet.api.initialize

import android.annotation.SuppressLint
import android.net.Uri
import android.text.TextUtils
import bolts.Task
import com.bytedance.ies.bullet.core.distribution.FileMetaInfo
import com.bytedance.ies.bullet.core.distribution.IResourceLoader
import com.bytedance.ies.bullet.core.distribution.ResourceFrom
import com.bytedance.ies.bullet.core.distribution.ResourceMetaData
import com.bytedance.ies.bullet.core.distribution.StreamMetaInfo
import com.bytedance.ies.bullet.core.distribution.makeAbsoluteUri
import com.bytedance.ies.geckoclient.listener.ICheckUpdateListener
import com.bytedance.ug.sdk.niu.api.bullet.NiuBulletEnv
import com.bytedance.ug.sdk.niu.api.manager.NiuSDKApiManager
import com.bytedance.ug.sdk.niu.bullet.api.debug.NiuBulletDebugLeverage
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuBulletSettingsParser
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuDownloadHelper
import com.bytedance.ug.sdk.niu.bullet.api.resource.NiuGeckoHelper
import com.bytedance.ug.sdk.niu.bullet.api.utils.BulletLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.Callable

/**
 *
 *
 * 牛顿资源下载类
 *
 *
 */
class NiuResourceLoader : IResourceLoader {

    companion object {
        const val SCHEMA_HTTP = "http"
        const val SCHEMA_HTTPS = "https"
        const val NIU_OFFLINE_DIR = "niu_build_in"
    }

    /**
     * Returns whatever NiuGeckoHelper reports for the channel; no update check happens here.
     */
    override fun checkResourceByChannel(channel: String): Boolean {
        return NiuGeckoHelper.isChannelExist(channel)
    }

    /**
     * Bullet调用此接口检查这个资源的meta是否准备好，准备好之后在shouldLoadResourceByMetaFile/shouldLoadResourceByMetaStream中再真正下载
     * @param uri
     * @param resolve
     * @param reject
     * @see IResourceLoader
     */
    override fun shouldCheckUpdateByMeta(uri: Uri, resolve: (ResourceMetaData) -> Unit, reject: (Throwable) -> Unit) {
        when {
            // Only local_file URIs with the relative authority get a Gecko update check; for any
            // other URI neither resolve nor reject is called.
            uri.scheme == "local_file" && uri.authority == "relative" -> requestGeckoFile(uri, resolve, reject)
            else -> Unit
        }
    }

    /**
     * When Gecko is disabled by settings, reject runs at once on the caller's thread, not on the
     * UI thread.
     */
    private fun requestGeckoFile(uri: Uri, resolve: (ResourceMetaData) -> Unit, reject: (Throwable) -> Unit) =
        if (!NiuBulletSettingsParser.isEnableGecko()) {
            val message = "online settings not allow gecko with $uri"
            BulletLogger.d(message)
            reject(FileNotFoundException(message))
        } else {
            requestGeckoFileInner(uri, resolve, reject)
        }

    @Suppress("OverridingDeprecatedMember")
    @SuppressLint("WrongThread")
    private fun requestGeckoFileInner(uri: Uri, resolve: (ResourceMetaData) -> Unit, reject: (Throwable) -> Unit) {
        // The key is the path minus one leading slash, so "/chanA" gives "chanA" and "/a/b" gives
        // "a/b"; a path of "/" or "" leaves accessKey null.
        var path = uri.path ?: ""
        var accessKey: String? = null
        if (path.length > 1 && path.startsWith("/")) {
            path = path.substring(1)
            accessKey = path
        }
        val geckoClient = NiuSDKApiManager.getInstance().normalGeckoClient
        if (geckoClient != null) {
            geckoClient.checkUpdate(accessKey, 0, object : ICheckUpdateListener {
                override fun onUpdateSuccess() {
                    BulletLogger.d("Gecko onUpdateSuccess() called")

                    // A missing channel directory falls back to an empty string, so the resolved
                    // metadata can point at File("").
                    val geckoDir = NiuGeckoHelper.getChannelDirPath(accessKey ?: "") ?: ""
                    val geckoVersion = NiuGeckoHelper.getLatestChannelVersion(accessKey)

                    // A blocked version is sent through this listener's own onUpdateFailed, so the
                    // caller sees the same generic rejection on the UI thread.
                    if (NiuGeckoHelper.isBlockedVersion(accessKey, geckoVersion)) {
                        BulletLogger.e("Gecko [$accessKey][$geckoVersion] blocked")
                        onUpdateFailed("blocked $accessKey and $geckoVersion", null)
                        return
                    }

                    // Resolve is posted to the UI thread executor instead of running on the
                    // listener's callback thread.
                    Task.call(Callable {
                        resolve(ResourceMetaData(uri).also { metaData ->
                            val geckoFile = File(geckoDir)
                            val metaInfo = FileMetaInfo(geckoFile, ResourceFrom.GECKO)
                            metaInfo.channelVersion = geckoVersion
                            metaData.metaInfo = metaInfo
                        })
                    }, Task.UI_THREAD_EXECUTOR)
                }

                override fun onUpdateFailed(errorMsg: String?, e: Exception?) {
                    if (errorMsg != null) {
                        BulletLogger.d(errorMsg)
                    }
                    // The original message and exception are only logged; reject always receives a
                    // new generic Exception.
                    Task.call(Callable {
                        reject(Exception("gecko update failed"))
                    }, Task.UI_THREAD_EXECUTOR)
                }
            })
        } else {
            // Without a Gecko client the rejection is synchronous.
            reject(NullPointerException("GeckoClient is null"))
        }
    }

    /**
     * 此接口有可能被同步调用（被Stream的回调内部调用，不单独调用）
     * @param uri
     * @param resolve
     * @param reject
     * @see IResourceLoader
     */
    override fun shouldLoadResourceByMetaFile(
        uri: Uri,
        resolve: (ResourceMetaData) -> Unit,
        reject: (Throwable) -> Unit
    ) {
        // Only http/https is downloaded here; other schemes fall back to the IResourceLoader
        // default.
        when (uri.scheme) {
            SCHEMA_HTTP, SCHEMA_HTTPS -> requestCdnFile(uri, resolve, reject)
            else -> super.shouldLoadResourceByMetaFile(uri, resolve, reject)
        }
    }

    /**
     * @param uri
     * @param resolve
     * @param reject
     * @see IResourceLoader
     */
    override fun shouldLoadResourceByMetaStream(
        uri: Uri,
        resolve: (Uri?, ResourceMetaData) -> Unit,
        reject: (Throwable) -> Unit
    ) {
        when (uri.scheme) {
            // A CDN stream is built by downloading to a file first and then opening it; the !!
            // assumes the download callback always supplies file metadata.
            SCHEMA_HTTP, SCHEMA_HTTPS -> shouldLoadResourceByMetaFile(uri, { metaData ->
                val metaFileInfo = metaData.asFileMeta()
                val cacheFile = metaFileInfo!!.file
                // The resolved URI points at the local cache file, not the original remote URL.
                val currentUri = makeAbsoluteUri(cacheFile.path ?: "")
                resolve(currentUri, ResourceMetaData(uri).also {
                    it.metaInfo = StreamMetaInfo(FileInputStream(cacheFile), metaFileInfo.from, currentUri)
                })
            }, reject)
            else -> super.shouldLoadResourceByMetaStream(uri, resolve, reject)
        }
    }

    private fun requestCdnFile(
        uri: Uri,
        resolve: (ResourceMetaData) -> Unit,
        reject: (Throwable) -> Unit
    ) {
        // Logging here happens only in debuggable builds; the download itself runs either way.
        if (NiuBulletEnv.debuggable) {
            BulletLogger.d("request cdn file for $uri")
        }
        requestCdnFileInner(uri, resolve, reject)
    }

    private fun requestCdnFileInner(uri: Uri, resolve: (ResourceMetaData) -> Unit, reject: (Throwable) -> Unit) {
        // On success the load is recorded for debug display before resolve; failures go straight
        // to reject.
        NiuDownloadHelper.downloadUrl(
            uri.toString(),
            NiuBulletEnv.debuggable,
            { file ->
                BulletLogger.d("$uri load from cdn")
                // update debug info
                NiuBulletDebugLeverage.updateResourceLoadRecord(uri.toString())
                resolve(file)
            },
            reject
        )
    }

    override fun shouldLoadResourceByMetaFileSync(uri: Uri): ResourceMetaData {
        // Only the local_file scheme resolves; any other scheme or authority falls through to the
        // FileNotFoundException at the end.
        when (uri.scheme) {
            "local_file" -> {
                when (uri.authority) {
                    "relative" -> {
                        val metaData = getFileFromGecko(uri, uri.path ?: "")
                        val fileMetaInfo = metaData.asFileMeta()
                        val cacheFile = fileMetaInfo!!.file
                        // The metadata is returned even when the Gecko file is missing; only the
                        // debug record depends on it existing.
                        if (cacheFile.exists()) {
                            BulletLogger.d("$uri load from gecko")
                            // update debug
                            NiuBulletDebugLeverage.updateResourceLoadRecord(uri.path, uri)
                        }
                        return metaData
                    }

                    "absolute" -> {
                        return ResourceMetaData(uri).also {
                            // No existence check is made for absolute paths; a missing file
                            // surfaces only when it is opened.
                            it.metaInfo = FileMetaInfo(File(uri.path))
                        }
                    }
                }
            }

            else -> {}
        }

        throw FileNotFoundException("$uri not found")
    }

    /**
     * Throws FileNotFoundException when Gecko is disabled, when the channel version is blocked, or
     * when no channel directory is found.
     */
    private fun getFileFromGecko(originUri: Uri, path: String): ResourceMetaData {
        if (!NiuBulletSettingsParser.isEnableGecko()) {
            val message = "online settings not allow gecko with $originUri"
            BulletLogger.d(message)
            throw FileNotFoundException("online settings not allow gecko with $path")
        }
        val geckoDir = NiuGeckoHelper.getChannelDirPath(path)
        val pathArray: List<String> = path.split("/")
        // The access key is the second path segment: "/chan/a.js" splits to ["", "chan", "a.js"]
        // and gives "chan". "/chan" splits to only two parts and gives "".
        val geckoAccessKey = if (pathArray.size > 2) pathArray[1] else ""
        // The blocked-version check runs before the empty-directory check, so a blocked channel
        // reports as blocked even when its directory is missing.
        val version = NiuGeckoHelper.getLatestChannelVersion(geckoAccessKey)

        if (NiuGeckoHelper.isBlockedVersion(geckoAccessKey, version)) {
            BulletLogger.e("Gecko [$geckoAccessKey][$version] blocked")
            throw FileNotFoundException("Gecko [$geckoAccessKey][$version] blocked")
        }

        if (TextUtils.isEmpty(geckoDir)) {
            throw FileNotFoundException("$path not found")
        }
        val geckoFile = File(geckoDir!!)
        return ResourceMetaData(originUri).also { metaData ->
            val metaInfo = FileMetaInfo(geckoFile, ResourceFrom.GECKO)
            metaInfo.channelVersion = version
            metaData.metaInfo = metaInfo
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The appended separator stops
     * "/base2/x" from matching base "/base".
     */
    private fun isInsideDir(baseDir: String, path: String): Boolean {
        val base = File(baseDir).canonicalFile.path
        val target = File(path).canonicalFile.path
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return target == base || target.startsWith(prefix)
    }

    override fun shouldLoadResourceByMetaStreamSync(uri: Uri): ResourceMetaData {
        when (uri.scheme) {
            "assets" -> {
                if (!NiuBulletSettingsParser.isEnableAsset(uri)) {
                    throw RuntimeException("online settings not allow builtin with $uri")
                }
                // The built-in path is the base directory with the URI path appended directly, so
                // the URI path must supply its own leading separator.
                val buildInBaseDir = "${NiuGeckoHelper.buildInBaseDir}"
                val buildInPath = "$buildInBaseDir${uri.path}"
                // Paths that escape the built-in directory, such as "/../other", are rejected here
                // before any file is opened.
                if (!isInsideDir(buildInBaseDir, buildInPath)) {
                    throw FileNotFoundException("$uri not found")
                }
                val absoluteUri = makeAbsoluteUri(
                    buildInPath
                )
                // The built-in file goes through the sync file lookup on its absolute URI. The
                // stream is tagged BUILTIN with the absolute URI as its location.
                return shouldLoadResourceByMetaFileSync(
                    absoluteUri
                ).asFileMeta()!!.let {
                    ResourceMetaData(uri).also { metaData ->
                        metaData.metaInfo = StreamMetaInfo(FileInputStream(it.file), ResourceFrom.BUILTIN, absoluteUri)
                    }
                }.also {
                    BulletLogger.d("$uri load from assets")
                    // update debug info
                    NiuBulletDebugLeverage.updateResourceLoadRecord(uri.path, uri)
                }
            }

            else -> {
                // Other schemes reuse the sync file lookup, so they throw FileNotFoundException
                // unless they are local_file; a FileInputStream on a missing file also throws
                // here.
                return shouldLoadResourceByMetaFileSync(uri).asFileMeta()!!.let {
                    val currentUri = makeAbsoluteUri(it.file.path ?: "")
                    ResourceMetaData(uri).also { metaData ->
                        metaData.metaInfo = StreamMetaInfo(FileInputStream(it.file), ResourceFrom.BUILTIN, currentUri)
                    }
                }.also {
                    // The log line and debug record run only after the stream was created without
                    // throwing.
                    BulletLogger.d("$uri load from builtin")
                    // update debug info
                    NiuBulletDebugLeverage.updateResourceLoadRecord(uri.path, uri)
                }
            }
        }
    }
}
