// Stand-in for the common network helper: the kind of the active network connection.
package com.bytedance.common.utility

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    enum class NetworkType {
        NONE, WIFI, MOBILE, ETHERNET, UNKNOWN
    }

    /** NONE without a context or a connected network; UNKNOWN when the state cannot be read. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getNetworkType(context: Context?): NetworkType {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NetworkType.NONE
        val info = try {
            cm.activeNetworkInfo
        } catch (e: SecurityException) {
            return NetworkType.UNKNOWN
        }
        if (info == null || !info.isConnected) return NetworkType.NONE
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
            ConnectivityManager.TYPE_MOBILE -> NetworkType.MOBILE
            ConnectivityManager.TYPE_ETHERNET -> NetworkType.ETHERNET
            else -> NetworkType.UNKNOWN
        }
    }
}
