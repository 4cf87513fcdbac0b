// Stand-in for the downloader's listener base: the outcome of a download.
package com.ss.android.socialbase.downloader.depend

import com.ss.android.socialbase.downloader.exception.BaseException
import com.ss.android.socialbase.downloader.model.DownloadInfo

abstract class AbsDownloadListener {
    open fun onSuccessed(entity: DownloadInfo?) {}

    open fun onFailed(entity: DownloadInfo?, e: BaseException?) {}
}
