// Stand-in for the downloader's task: a real HTTP GET (HttpURLConnection) on a background thread into
// savePath/name, written through a temporary file, with listener callbacks posted on the main thread.
// A file already in place is reused (success by cache) unless expiredRedownload is on and its Expires
// time, as sent with the download that made it, has passed.
package com.ss.android.socialbase.downloader.downloader

import android.os.Handler
import android.os.Looper
import com.ss.android.socialbase.downloader.constants.ListenerType
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener
import com.ss.android.socialbase.downloader.exception.BaseException
import com.ss.android.socialbase.downloader.model.DownloadInfo
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class DownloadTask internal constructor() {
    private var url: String? = null
    private var name: String? = null
    private var savePath: String? = null
    private var addListenerToSameTask = false
    private var retryCount = 0
    private var expiredRedownload = false
    private val listeners = mutableListOf<AbsDownloadListener>()

    fun url(url: String) = apply { this.url = url }

    fun name(name: String) = apply { this.name = name }

    fun savePath(savePath: String) = apply { this.savePath = savePath }

    /** When the same url is already being downloaded to the same file, join that download. */
    fun addListenerToSameTask(add: Boolean) = apply { addListenerToSameTask = add }

    /** Accepted for the call form; no content check is made, so there is nothing to delete. */
    fun deleteCacheIfCheckFailed(delete: Boolean) = apply { }

    /** How often a failed connection or transfer is tried again. */
    fun retryCount(count: Int) = apply { retryCount = count }

    /** Download again a file in place whose Expires time has passed. */
    fun expiredRedownload(redownload: Boolean) = apply { expiredRedownload = redownload }

    fun addDownloadListener(id: Int, listener: AbsDownloadListener, type: ListenerType, flag: Boolean) = apply {
        listeners.add(listener)
    }

    /** Starts the download and returns its id. */
    fun download(): Int {
        val target = File(savePath ?: "", name ?: "")
        val id = "${url}|${target.path}".hashCode()
        synchronized(running) {
            val joined = running[id]
            if (joined != null && addListenerToSameTask) {
                joined.addAll(listeners)
                return id
            }
            running[id] = listeners.toMutableList()
        }
        val info = DownloadInfo(id, url, savePath, name)
        thread(name = "downloader-$id", isDaemon = true) {
            val error = fetch(info, target)
            val toCall = synchronized(running) { running.remove(id) ?: mutableListOf() }
            Handler(Looper.getMainLooper()).post {
                toCall.forEach { if (error == null) it.onSuccessed(info) else it.onFailed(info, error) }
            }
        }
        return id
    }

    /** Null on success, else the failure. */
    private fun fetch(info: DownloadInfo, target: File): BaseException? {
        val expires = synchronized(expiries) { expiries[target.path] } ?: 0L
        if (target.isFile && !(expiredRedownload && expires in 1 until System.currentTimeMillis())) {
            info.isSuccessByCache = true
            info.targetFilePath = target.path
            return null
        }
        var last: IOException? = null
        for (attempt in 0..retryCount) {
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                try {
                    info.httpStatusCode = conn.responseCode
                    if (info.httpStatusCode !in 200..299) {
                        return BaseException(BaseException.ERROR_HTTP_STATUS, "http status ${info.httpStatusCode}")
                    }
                    info.lastModified = conn.lastModified
                    info.cacheExpiredTime = conn.expiration
                    target.parentFile?.mkdirs()
                    val temp = File(target.path + ".tmp")
                    conn.inputStream.use { input -> temp.outputStream().use { input.copyTo(it) } }
                    if (target.exists()) target.delete()
                    if (!temp.renameTo(target)) throw IOException("cannot move ${temp.path} to ${target.path}")
                    info.targetFilePath = target.path
                    synchronized(expiries) { expiries[target.path] = info.cacheExpiredTime }
                    return null
                } finally {
                    conn.disconnect()
                }
            } catch (e: IOException) {
                last = e
            }
        }
        return BaseException(BaseException.ERROR_IO, last?.toString(), last)
    }

    private companion object {
        const val TIMEOUT_MS = 15_000
        /** Listeners of the downloads in progress, by id. */
        val running = HashMap<Int, MutableList<AbsDownloadListener>>()
        /** Expires time (ms, 0 when none) of each file downloaded, by path. */
        val expiries = HashMap<String, Long>()
    }
}
