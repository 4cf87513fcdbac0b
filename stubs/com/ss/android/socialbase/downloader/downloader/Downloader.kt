// Stand-in for the downloader's entry: Downloader.with(context) starts describing a download.
package com.ss.android.socialbase.downloader.downloader

import android.content.Context

object Downloader {
    @JvmStatic
    fun with(context: Context?): DownloadTask = DownloadTask()
}
