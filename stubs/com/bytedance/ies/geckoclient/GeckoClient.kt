// Stand-in for the offline-package client, working on disk only: each channel is a directory
// <rootDir>/<channel>/ holding the package files, with its version as a decimal number in
// <rootDir>/<channel>/.version (no file: version 0). There is no server, so a check for updates only
// looks at what is on disk.
package com.bytedance.ies.geckoclient

import com.bytedance.ies.geckoclient.listener.ICheckUpdateListener
import java.io.File
import kotlin.concurrent.thread

class GeckoClient(rootDir: String) {

    val rootDir: File = File(rootDir)

    /** The channel's package as found on disk. */
    class ChannelPackage(val channel: String, val version: Long, val dir: File)

    fun checkIfExist(channel: String): Boolean = File(rootDir, channel).isDirectory

    /** The channel's package, or null when its directory is missing. */
    fun getPackageInfo(channel: String): ChannelPackage? {
        val dir = File(rootDir, channel)
        if (!dir.isDirectory) return null
        val versionFile = File(dir, VERSION_FILE)
        val version = if (versionFile.isFile) versionFile.readText().trim().toLongOrNull() ?: 0L else 0L
        return ChannelPackage(channel, version, dir)
    }

    /**
     * Checks on a background thread and reports to [listener]: success when the root directory
     * exists and, if [target] is given, the channel named by its first path segment does too.
     * [flag] selects nothing here.
     */
    fun checkUpdate(target: String?, flag: Int, listener: ICheckUpdateListener) {
        thread(name = "gecko-check-update", isDaemon = true) {
            val channel = target?.trim('/')?.substringBefore('/')
            when {
                !rootDir.isDirectory -> listener.onUpdateFailed("no package directory $rootDir", null)
                !channel.isNullOrEmpty() && !checkIfExist(channel) ->
                    listener.onUpdateFailed("channel $channel not found in $rootDir", null)
                else -> listener.onUpdateSuccess()
            }
        }
    }

    companion object {
        const val VERSION_FILE = ".version"
    }
}
