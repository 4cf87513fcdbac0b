// Stand-in for the downloader's failure: an error code and a message.
package com.ss.android.socialbase.downloader.exception

class BaseException(val errorCode: Int, message: String?, cause: Throwable? = null) : Exception(message, cause) {
    companion object {
        /** The server answered with a status outside 2xx. */
        const val ERROR_HTTP_STATUS = 1004
        /** Connecting, reading or writing failed (after the retries). */
        const val ERROR_IO = 1000
    }
}
