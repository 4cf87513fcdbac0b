// Stand-in for the downloader's listener kinds; MAIN listeners are called on the main thread.
package com.ss.android.socialbase.downloader.constants

enum class ListenerType {
    MAIN
}
